package ctrip.business.util;

import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.viewmodel.ResponseModel;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs sender tasks on worker threads. Each running token has a queue in getNowExeNames() that
 * receives its ResponseModel(s); a DataReadThread waits on that queue and hands the result on.
 */
public class ThreadPool {
    private static ThreadPool instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, ArrayBlockingQueue<ResponseModel>> nowExeNames = new ConcurrentHashMap<String, ArrayBlockingQueue<ResponseModel>>();
    private final Map<String, DataReadThread> dataThreads = new ConcurrentHashMap<String, DataReadThread>();

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    /**
     * Queues the task under its token. With isBlock a DataReadThread is started for the token; it
     * stores the result with BusinessController.putResponseModel when the task has answered.
     */
    public void executeSenderTask(String token, SenderTask task, boolean isBlock) {
        nowExeNames.put(token, new ArrayBlockingQueue<ResponseModel>(Math.max(2, task.getRequestEntityArr().length + 1)));
        ThreadStateManager.setThreadState(token, ThreadStateEnum.activite);
        if (isBlock) {
            DataReadThread readThread = new DataReadThread(token, task.getHandler(), null, null);
            dataThreads.put(token, readThread);
            readThread.start();
        }
        executor.execute(task);
    }

    /** Adds a result to the token's queue (dropped if nobody waits on the token any more). */
    void offerResponse(String token, ResponseModel model) {
        ArrayBlockingQueue<ResponseModel> queue = nowExeNames.get(token);
        if (queue != null) {
            queue.offer(model);
        }
    }

    public Map<String, ArrayBlockingQueue<ResponseModel>> getNowExeNames() {
        return nowExeNames;
    }

    public DataReadThread findDataThread(String token) {
        return token == null ? null : dataThreads.get(token);
    }

    public void removeResponseModel(String token) {
        if (token != null) {
            dataThreads.remove(token);
            nowExeNames.remove(token);
        }
    }
}
