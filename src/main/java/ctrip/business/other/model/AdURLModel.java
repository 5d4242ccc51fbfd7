package ctrip.business.other.model;

import java.io.Serializable;

/**
 * A splash advertisement: its picture or video (materialType 0 image, 1 video), where a tap leads,
 * how long and how often a day it shows, and an optional custom button (position as screen fractions).
 */
public class AdURLModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String idForUBT = "";
    public String positionID = "";
    public String imageURL = "";
    public String actionURL = "";
    public int materialType = 0;
    /** seconds */
    public double displayTime = 3;
    public int displayCount = 1;
    public boolean showDiyButton = false;
    public String buttonImgUrl = "";
    public double offsetX = 0;
    public double offsetY = 0;
}
