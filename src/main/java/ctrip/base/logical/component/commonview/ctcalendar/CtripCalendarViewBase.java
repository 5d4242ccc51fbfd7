package ctrip.base.logical.component.commonview.ctcalendar;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

/** Base of the calendar pages: the cell bitmaps shared by all week rows. */
public class CtripCalendarViewBase extends Fragment {
    /** Whether working/rest day tags are drawn on the cells. */
    public boolean mShowVacationIcon = true;

    private Bitmap selectBitmap;
    private Bitmap duringBitmap;
    private Bitmap normalBitmap;
    private Bitmap selectBackBitmap;
    private Bitmap workBitmap;
    private Bitmap restBitmap;

    public Bitmap getSelectBitmap() {
        return selectBitmap;
    }

    public void setSelectBitmap(Bitmap bitmap) {
        selectBitmap = bitmap;
    }

    public Bitmap getDuringBitmap() {
        return duringBitmap;
    }

    public void setDuringBitmap(Bitmap bitmap) {
        duringBitmap = bitmap;
    }

    public Bitmap getNormalBitmap() {
        return normalBitmap;
    }

    public Bitmap getSelectBackBitmap() {
        return selectBackBitmap;
    }

    public void setSelectBackBitmap(Bitmap bitmap) {
        selectBackBitmap = bitmap;
    }

    public Bitmap getWorkBitmap() {
        return workBitmap;
    }

    public void setWorkBitmap(Bitmap bitmap) {
        workBitmap = bitmap;
    }

    public Bitmap getRestBitmap() {
        return restBitmap;
    }

    public void setRestBitmap(Bitmap bitmap) {
        restBitmap = bitmap;
    }
}
