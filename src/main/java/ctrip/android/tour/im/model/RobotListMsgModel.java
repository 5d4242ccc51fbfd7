/*
 * Holds one robot list item's text string, readable and settable without checks.
 */
package ctrip.android.tour.im.model;

public class RobotListMsgModel {
    private String item_msg;

    public String getItem_msg() {
        return item_msg;
    }

    public void setItem_msg(String item_msg) {
        this.item_msg = item_msg;
    }
}
