/*
 * Shows a floating, draggable headline badge that opens a partner link when tapped. The
 * constructor inflates the badge layout into this frame, places it near the screen bottom,
 * shortens the title and wires a close button plus a touch listener. The touch listener moves the
 * badge by rewriting its frame margins and snaps it back to the left edge on release. A release
 * within 5dp of the press counts as a tap and calls open. An optional ToutiaoViewOnClick listener
 * hears about closes and successful jumps, and setPosition and setDefaultPosition reposition the
 * badge through the same margins.
 */
package ctrip.android.view.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.business.R;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.LogUtil;

public class CtripToutiaoView extends FrameLayout {

    private View content;
    private TextView mTitle;

    private String title;
    private String partnerLink;

    /**
     * Titles longer than this many characters are cut by formateTitle.
     */
    private final int LENGHT_LIMIT = 6;//字数限制

    public CtripToutiaoView(Context mContext,String title,String partnerLink) {
        super(mContext);
        this.title = title;
        this.partnerLink = partnerLink;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = LayoutInflater.from(mContext).inflate(R.layout.common_today_head_line, null);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 0;
        // The initial top edge sits 180dp above the screen height; setDefaultPosition restores the
        // same spot.
        params.topMargin = AppInfoUtil.getScreenHeight() - DeviceInfoUtil.getPixelFromDip(180);
        content.setLayoutParams(params);
        addView(content);
        mTitle = (TextView) content.findViewById(R.id.title);
        mTitle.setText(formateTitle());
        content.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this whole frame, not only the badge.
                setVisibility(View.GONE);
                if (viewOnClick != null) {
                    viewOnClick.onToutiaoClose();
                }
            }
        });
        content.setOnTouchListener(new OnTouchListener() {
            // x and y hold the touch offset inside the badge; org_x and org_y hold the raw screen
            // point of the press, used for tap detection.
            private float x, y;
            private float org_x, org_y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LayoutParams params = (LayoutParams) content.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                        org_x = event.getRawX();
                        org_y = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Keeps the finger at the same offset inside the badge, then clamps to [0,
                        // screen width minus badge width]; e.g. offset 20 at raw X 500 gives 480,
                        // and with a 1080px screen and a 300px badge the cap is 780.
                        params.leftMargin = (int) (event.getRawX() - x);
                        params.leftMargin = params.leftMargin < 0 ? 0 : params.leftMargin;
                        int maxLeftMgin = AppInfoUtil.getScreenWidth() - content.getWidth();
                        params.leftMargin = params.leftMargin > maxLeftMgin ? maxLeftMgin : params.leftMargin;

                        // Raw Y is measured on the screen, so the status bar height is subtracted
                        // to get a margin inside this frame. The result is clamped so the badge
                        // stays between the top and the screen bottom.
                        params.topMargin = (int) (event.getRawY() - AppInfoUtil.getStatusBarHeight(getContext()) - y);
                        params.topMargin = params.topMargin < 0 ? 0 : params.topMargin;
                        int maxTopMgin = AppInfoUtil.getScreenHeight() - content.getHeight() - AppInfoUtil.getStatusBarHeight(getContext());
                        params.topMargin = params.topMargin > maxTopMgin ? maxTopMgin : params.topMargin;

                        content.requestLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        // params is the badge's own layout params object, so zeroing it here and
                        // requesting layout snaps the badge to the left edge.
                        params.leftMargin = 0;
                        requestLayout();

                        // A release within 5dp of the press on both axes counts as a tap. Because
                        // onTouch returns true and consumes the events, this is the only path that
                        // calls open.
                        int distance = DeviceInfoUtil.getPixelFromDip(5);
                        if (Math.abs(event.getRawX() - org_x) < distance
                                && Math.abs(event.getRawY() - org_y) < distance) {
                            open();
                        }
                        break;
                }
                return true;
            }
        });
    }

    private ToutiaoViewOnClick viewOnClick;

    public void setViewOnClick(ToutiaoViewOnClick viewOnClick) {
        this.viewOnClick = viewOnClick;
    }

    /**
     * Titles over LENGHT_LIMIT keep their first 6 characters plus "..."; e.g. an 8-character title
     * becomes its first 6 characters followed by "...". Null or short titles are returned
     * unchanged.
     */
    private String formateTitle(){
        if(!TextUtils.isEmpty(title)&&title.length()>LENGHT_LIMIT){
            return title.substring(0,LENGHT_LIMIT)+"...";
        }
        return title;
    }

    /**
     * Starts an ACTION_VIEW activity for partnerLink, and an empty link does nothing. If starting
     * fails (e.g. no activity handles the URI), the exception is printed and onToutiaoJump is not
     * called.
     */
    private void open() {
        LogUtil.e("toutiao open : " + partnerLink);
        if (!TextUtils.isEmpty(partnerLink)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(partnerLink));
                getContext().startActivity(intent);
                if (viewOnClick != null) {
                    viewOnClick.onToutiaoJump();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Arguments are top, then left. They overwrite the badge margins directly, with no clamping.
     */
    public void setPosition(int top, int left) {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        content.setLayoutParams(params);
    }

    public void setDefaultPosition() {
        setPosition(AppInfoUtil.getScreenHeight() - DeviceInfoUtil.getPixelFromDip(180), 0);
    }

    /**
     * Both callbacks are optional; the view null-checks the registered listener before each call.
     */
    public interface ToutiaoViewOnClick{
        void onToutiaoClose();
        void onToutiaoJump();
    }
}
