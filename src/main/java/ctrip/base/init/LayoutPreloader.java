/*
 * Keeps one inflated View per layout ID so a screen can take a ready view instead of inflating it
 * on demand. Inflation happens on a background thread from TaskController, and getAndPrepareLayout
 * hands out a cached view at most once, then schedules a replacement. Access to the shared map is
 * synchronized on the map itself.
 */
package ctrip.base.init;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import ctrip.android.activity.task.TaskController;

import java.util.HashMap;

public final class LayoutPreloader {

    /**
     * Holds at most one view per layout ID; an entry is removed when handed out, so a view is
     * never given to two callers.
     */
    private static final HashMap<Integer, View> layouts = new HashMap<Integer, View>();

    public static void asyncPreloadLayouts(final Context context, final int... layoutsID) {

        if (layoutsID == null || layoutsID.length == 0) {
            return;
        }
        TaskController.get().executeRunnableOnThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so cached views do not keep the caller's activity
                // alive; views are inflated without a parent.
                LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
                for (int id: layoutsID) {
                    // Checked under the lock to skip needless inflation, then checked again
                    // before storing so an already cached view is kept.
                    boolean cached;
                    synchronized (layouts) {
                        cached = layouts.containsKey(id);
                    }
                    if (!cached) {
                        View v = null;
                        try {
                            v = inflater.inflate(id, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (v != null) {
                            synchronized (layouts) {
                                if (!layouts.containsKey(id)) {
                                    layouts.put(id, v);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when no view is cached yet, for example on first use or while the refill
     * started by an earlier call is still running, so callers must inflate themselves in that
     * case.
     */
    public static View getAndPrepareLayout(Context context, int layoutID) {
        View view;
        synchronized (layouts) {
            view = layouts.remove(layoutID);
        }
        asyncPreloadLayouts(context, layoutID);
        return view;
    }
}
