/*
 * Lists the status values, each with a display label and a drawable resource. FREE uses the same
 * label and icon as ONLINE, and STEPOUT the same as LEAVE, so each of those pairs looks the same
 * in the list.
 */
package ctrip.android.imkit.viewmodel;

import android.support.annotation.DrawableRes;

import ctrip.android.imkit.R;

public enum ChatOPStatus {
    ONLINE("在线", R.drawable.imkit_chat_list_op_status_online),
    BUSY("忙碌", R.drawable.imkit_chat_list_op_status_busy),
    FREE("在线", R.drawable.imkit_chat_list_op_status_online),
    LEAVE("离开", R.drawable.imkit_chat_list_op_status_leave),
    STEPOUT("离开", R.drawable.imkit_chat_list_op_status_leave),
    OFFLINE("下班", R.drawable.imkit_chat_list_op_status_offline);

    private String status;
    private int resID;

    ChatOPStatus(String status, @DrawableRes int resID) {
        this.status = status;
        this.resID = resID;
    }

    public String getStatus() {
        return status;
    }

    public int getResID() {
        return resID;
    }
}
