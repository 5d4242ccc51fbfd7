package ctrip.base.logical.util.map;

import java.io.Serializable;

/** Settings of a map view: gestures, controls, start zoom and centre. */
public class CtripBaiduMapParamModel implements Serializable {
    public boolean mNeedCompass = false;
    public boolean mNeedMapPoi = true;
    public boolean mNeedOverlookGestures = true;
    public boolean mNeedRotateGestures = true;
    public boolean mNeedScrollGestures = true;
    public boolean mNeedZoomGestures = true;
    public boolean mShowScale = false;
    public boolean mShowZoomControls = true;
    public float mZoom = 16f;
    public double mTargetLatitude;
    public double mTargetLongitude;
}
