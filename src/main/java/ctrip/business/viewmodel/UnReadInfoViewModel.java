package ctrip.business.viewmodel;

import ctrip.business.ViewModel;

/** Unread counts of the signed-in user (messages, orders). */
public class UnReadInfoViewModel extends ViewModel {
    public int unReadMessageCount = 0;
    public int unReadOrderCount = 0;
}
