/*
 * Lists the follow-up menu items embedded under a robot answer. Each row shows an item's question
 * parsed as HTML, with a divider under every row except the last. The chat adapter builds one per
 * message, and only when the item list is non-empty. Taps are handled by that adapter's item click
 * listener, not here.
 */
package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.tour.R;
import ctrip.android.tour.im.model.MenuInfoDTO;

import java.util.List;

public class RobotTextListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MenuInfoDTO> menuInfoDTOList;
    private LayoutInflater inflater;

    public RobotTextListAdapter(Context context, List<MenuInfoDTO> menuInfoDTOList) {
        this.mContext = context;
        this.menuInfoDTOList = menuInfoDTOList;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There is no null check, so the list must be non-null; the chat adapter only passes a
        // non-empty list.
        return menuInfoDTOList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuInfoDTOList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuInfoDTO menuInfoDTO = menuInfoDTOList.get(position);
        RobotListHolder robotListHolder;
        if (convertView == null) {
            robotListHolder = new RobotListHolder();
            convertView = inflater.inflate(R.layout.cttour_chat_chat_robot_text_list_item, parent, false);
            robotListHolder.chat_message_text = (TextView) convertView.findViewById(R.id.chat_message_text);
            robotListHolder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
            robotListHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
            robotListHolder.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(robotListHolder);
        } else {
            robotListHolder = (RobotListHolder) convertView.getTag();
        }
        robotListHolder.chat_message_text.setText(Html.fromHtml(menuInfoDTO.getQuestion()));
        // Measuring with 0, the unspecified spec, gives the row's natural height, but the value is
        // only logged.
        convertView.measure(0,0);
        int height = convertView.getMeasuredHeight();
        System.out.println("height------------>" + height);
        robotListHolder.chat_message_text.setGravity(Gravity.CENTER_VERTICAL);

        // The divider visibility is set on every bind, because a recycled last row may come back
        // as a middle row.
        if (position == menuInfoDTOList.size() - 1) {
            robotListHolder.view_line.setVisibility(View.GONE);
        } else {
            robotListHolder.view_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class RobotListHolder {
        LinearLayout linear;
        TextView chat_message_text;
        ImageView imageview;
        View view_line;
    }
}
