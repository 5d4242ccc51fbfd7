package ctrip.base.logical.component.controler;

/** Told when the notice list was fetched (succ) or failed. */
public interface GetNoticeListener {
    void getNotice(boolean succ);
}
