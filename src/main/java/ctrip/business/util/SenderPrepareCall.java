package ctrip.business.util;

/** Runs on the sender thread before a task's requests are sent. */
public interface SenderPrepareCall {
    void prepare(SenderTask task);
}
