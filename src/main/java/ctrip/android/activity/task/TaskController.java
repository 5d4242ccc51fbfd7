package ctrip.android.activity.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's background thread pool. */
public class TaskController {
    private static final TaskController INSTANCE = new TaskController();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskController get() {
        return INSTANCE;
    }

    public void executeRunnableOnThread(Runnable runnable) {
        executor.execute(runnable);
    }
}
