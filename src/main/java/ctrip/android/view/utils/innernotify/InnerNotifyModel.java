package ctrip.android.view.utils.innernotify;

import java.io.Serializable;

/**
 * One in-app notice: kind, title, text and the address opened on a tap.
 */
public class InnerNotifyModel implements Serializable {
    public InnerNotifyType titleType;
    public String title;
    public String body;
    public String url;
    public String __xyz__;
}
