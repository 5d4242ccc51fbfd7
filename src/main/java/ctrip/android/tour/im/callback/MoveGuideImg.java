/*
 * Notified with the group guide open state and the robot flag.
 */
package ctrip.android.tour.im.callback;

public interface MoveGuideImg {
    void onMoveImg(boolean isGroupGuideOpend, boolean isRobot);
}
