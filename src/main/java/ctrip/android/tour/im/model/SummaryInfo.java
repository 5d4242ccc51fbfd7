/*
 * Serializable bundle of extra data attached to a message: a robot flag, event type code, business
 * type, product line, BuType and scene. Fields are plain storage with no validation; the numeric
 * ones default to 0 and the flag to false until set. The robot flag is read through isRobot and
 * written through setIsRobot.
 */
package ctrip.android.tour.im.model;

import java.io.Serializable;

/**
 * 附带信息对象
 */
public class SummaryInfo implements Serializable {
    private boolean IsRobot;
    private String EventTypeCode;
    private String BizType;
    private int ProductLine;
    private String BuType;
    private int Scene;

    public String getEventTypeCode() {
        return EventTypeCode;
    }

    public void setEventTypeCode(String eventTypeCode) {
        EventTypeCode = eventTypeCode;
    }

    public String getBizType() {
        return BizType;
    }

    public void setBizType(String bizType) {
        BizType = bizType;
    }

    public int getProductLine() {
        return ProductLine;
    }

    public void setProductLine(int productLine) {
        ProductLine = productLine;
    }

    public String getBuType() {
        return BuType;
    }

    public void setBuType(String buType) {
        BuType = buType;
    }

    public int getScene() {
        return Scene;
    }

    public void setScene(int scene) {
        Scene = scene;
    }

    public boolean isRobot() {
        return IsRobot;
    }

    public void setIsRobot(boolean robot) {
        IsRobot = robot;
    }
}
