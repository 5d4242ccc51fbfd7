package ctrip.android.view.gallery;

/**
 * Where a thumbnail sits on screen, for the open/close animation of the gallery.
 */
public class ThumbImgPosition {
    public int leftX;
    public int leftY;
    public int height;
    public int widght;
}
