package ctrip.android.imlib.listener;

public interface OnSyncMessagsStatusChangedListener {

    enum SyncStatus {
        START, LOADING, FINISHED, FINISHED_SUCCESS, FINISHED_FAILED
    }

    void onChanged(SyncStatus status);
}
