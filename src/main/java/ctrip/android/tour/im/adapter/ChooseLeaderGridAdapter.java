/*
 * Backs a grid from which one chat member can be picked. Each cell shows the member's avatar and
 * nickname. A parallel Vector of flags, sized to the list at construction, records which cell is
 * chosen, and changeState keeps at most one flag true by clearing the previously toggled position.
 * getView draws a chosen cell at full opacity with the "on" marker and black text, and every other
 * cell at half opacity with the "off" marker.
 */
package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.tour.R;
import ctrip.android.tour.im.model.ChatMsgModel;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.im.widget.RoundImageView;

import java.util.List;
import java.util.Vector;

public class ChooseLeaderGridAdapter extends BaseAdapter {
    private int pos;
    private LayoutInflater inflater;
    private List<ChatMsgModel> list;
    private Context mContext;
    /**
     * Holds one flag per list item, aligned by index with list; it is filled only in the
     * constructor, so the list must keep its size for elementAt to stay in range.
     */
    private Vector<Boolean> vector = new Vector<Boolean>();
    /**
     * The position toggled last, or -1 before any toggle; it is the only index whose flag can be
     * true.
     */
    private int lastPosition = -1;

    public ChooseLeaderGridAdapter(Context c, List<ChatMsgModel> list) {
        mContext = c;
        this.list = list;
        inflater = LayoutInflater.from(c);
        for (int i = 0; i < list.size(); i++) {
            vector.add(false);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Cells are inflated once and then reused through convertView, so each call sets every
        // view property below again.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.cttour_chat_chat_chooseleader_gridview,
                    null);
        RoundImageView imageButton = (RoundImageView) convertView.findViewById(R.id.chat_picture);
        TextView chat_text_grid = (TextView) convertView.findViewById(R.id.chat_text_grid);
        ImageView img_choose = (ImageView) convertView.findViewById(R.id.img_choose);
        ChatMsgModel messagePreview = list.get(position);
        // The portrait URL comes from the user info for the row's uid; missing info or an empty
        // URL puts the default user icon in place directly.
        CTChatUserInfo userInfo = CommonUtils.getUserInfo(messagePreview.getUid());
        String portraitUrl = "";
        if (userInfo != null) {
            portraitUrl = userInfo.getPortraitUrl();
        }
        if (!TextUtils.isEmpty(portraitUrl)) {
            // The stub, empty-URI and failure cases all show the default icon; images are cached
            // in memory and on disc.
            DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
            DisplayImageOptions opts = optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user)
                    .showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                    .showImageOnFail(R.drawable.cttour_chat_icon_user)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(portraitUrl, imageButton, optsBuilder.build());
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.cttour_chat_icon_user);
            imageButton.setImageDrawable(drawable);
        }
        chat_text_grid.setText(messagePreview.getNickName());
        if (vector.elementAt(position)) {
            img_choose.setImageResource(R.drawable.cttour_chat_choose_leader_on);
            imageButton.setAlpha(1.0f);
            chat_text_grid.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            img_choose.setImageResource(R.drawable.cttour_chat_choose_leader_off);
            imageButton.setAlpha(.5f);
            chat_text_grid.setTextColor(mContext.getResources().getColor(R.color.week_common));
        }


        return convertView;
    }

    /**
     * Example: tapping 2 sets flag 2 and makes lastPosition 2; tapping 5 then clears 2 and sets 5;
     * tapping 5 again clears it while lastPosition stays 5, leaving nothing chosen.
     */
    public void changeState(int position) {
        if (position == lastPosition) {
            vector.setElementAt(!vector.elementAt(lastPosition), position);
        } else {
            if (lastPosition != -1)
                vector.setElementAt(false, lastPosition);
            vector.setElementAt(!vector.elementAt(position), position);
            lastPosition = position;
        }
        // Redraws every cell, so the previously chosen one is dimmed as well.
        notifyDataSetChanged();
    }

    /**
     * Reports whether a position is chosen; indexes outside the size the list had at construction
     * throw.
     */
    public boolean isClickState(int pos) {
        return vector.elementAt(pos);
    }

}
