/*
 * Plain container of view references for a chat row, filled and read directly through public
 * fields; it has no behaviour of its own.
 */
package ctrip.android.tour.im.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseHolder {
    /**
     * 头像ImageView
     **/
    public ImageView avatar;
    /**
     * 头像上方的栏目
     **/
    public LinearLayout avatardirector;
    /**
     * 状态圆形图
     **/
    public ImageView status;
    /**
     * 出错红色圆形图
     **/
    public ImageView spareImg;
    public ImageView spare_img_self; //触发聊天起因
    /**
     * 聊天内容
     **/
    public TextView text;

}
