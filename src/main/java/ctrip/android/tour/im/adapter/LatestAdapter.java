/*
 * Binds a list of chat conversations to swipeable list rows and deletes a conversation when the
 * row's delete control is tapped. generateView inflates a row and tags it with a ViewHolder, and
 * fillValues fills that holder with the unread badge, title, last text message, time, avatar and
 * subtitle, then wires the delete click. A delete shows the host activity's progress bar, asks the
 * chat client to delete by partner id, and posts the result back onto the row view. On success the
 * row collapses; when that animation ends, the item leaves the shared list, open swipe items close
 * and the observer gets the new count. The context must be a LatestActivity, because the click and
 * result handlers cast it.
 */
package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.ui.LatestActivity;
import ctrip.android.tour.im.ui.swipe.BaseSwipeAdapter;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.TimeUtil;

import java.util.List;

public class LatestAdapter extends BaseSwipeAdapter {

    /**
     * Length of the row collapse animation in milliseconds, as passed to Animation.setDuration.
     */
    private static final int DURATION = 300;
    private static final String SUCCESS = "Success";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy, so the removal in deleteCell also shrinks the
     * list the caller passed in.
     */
    private List<CTConversationInfo> data;
    private String ownerId;

    public LatestAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        ownerId = ChatLoginUtil.getLoginUid();
    }

    /**
     * A null list is allowed: getCount then reports zero rows and getItem returns null.
     */
    public void setDataSource(List<CTConversationInfo> convs) {
        data = convs;
        notifyDataSetChanged();
    }

    /**
     * needInflate is false when setViewHolder builds the holder and is set to true once the row
     * has been collapsed by a delete.
     */
    public static class ViewHolder {
        TextView tvUnread = null;
        ImageView ivImageShielding = null;
        TextView tvTitle = null;
        TextView tvSubTitle = null;
        TextView tvLastMessage = null;
        TextView tvTimestamp = null;
        ImageView ivAvatar = null;
        public boolean needInflate;
        RelativeLayout rlDelete = null;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // attachToRoot is false so the list view, not the inflater, attaches the row to the
        // parent.
        View v = inflater.inflate(R.layout.cttour_chat_chat_latest_list_item, parent, false);
        setViewHolder(v);
        return v;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        final CTConversationInfo conversationInfo = getItem(position);
        // The tag is set in setViewHolder from generateView, so every view passed here must come
        // from generateView.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (conversationInfo != null) {
            int count = conversationInfo.getUnReadCount();
            // For example, a count of 5 shows "5" and a count of 100 or more shows "99+"; zero or
            // a negative count hides the badge.
            if (count > 0) {
                viewHolder.tvUnread.setVisibility(View.VISIBLE);
                if (count >= 100) {
                    viewHolder.tvUnread.setText("99+");
                } else {
                    viewHolder.tvUnread.setText(count + "");
                }
            } else {
                viewHolder.tvUnread.setVisibility(View.GONE);
            }

            String title = conversationInfo.getTitle();
            if (TextUtils.isEmpty(title)) {
                // 私聊对方和群聊名称为空时，对id进行加密操作
                viewHolder.tvTitle.setText(ChatCommonFunction.encryptUID(conversationInfo.getPartnerId()));
            } else {
                viewHolder.tvTitle.setText(title);
            }

            // Prefix that marks a message mentioning the current user; it is tested against the
            // start of the last text message.
            String reminidStr = context.getResources().getString(
                    R.string.cttour_chat_somebody_at_me);
            CTChatMessage message = conversationInfo.getChatMessage();
            // Rows are reused, so these fields are cleared first; otherwise a row whose
            // conversation has no message, or a non-text message, would keep the previous
            // conversation's text.
            viewHolder.tvLastMessage.setText("");
            viewHolder.tvTimestamp.setText("");
            viewHolder.tvSubTitle.setText("");
            if (message != null) {
                CTChatMessageContent ctChatMessageContent = message.getContent();
                // Only text messages fill tvLastMessage. Other content types leave it cleared.
                if (ctChatMessageContent != null && ctChatMessageContent instanceof CTChatTextMessage) {
                    String contentMessage = ((CTChatTextMessage) ctChatMessageContent).getContent();
                    // A mention that is still unread shows the full text with its prefix in red.
                    // Once read, only the part after the first ":" is shown: "A:hi" becomes "hi",
                    // and text with no colon stays whole because indexOf gives -1 and adding 1
                    // starts at 0.
                    if (!TextUtils.isEmpty(contentMessage) && contentMessage.startsWith(reminidStr)) {
                        if (message.getReceivedStatus() == MessageReceivedStatus.UNREAD) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(contentMessage);
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                            // The red span covers characters from 0 up to the prefix length.
                            // EXCLUSIVE_INCLUSIVE means text inserted at the span's end would also
                            // turn red.
                            builder.setSpan(redSpan, 0, reminidStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            viewHolder.tvLastMessage.setText(builder);
                        } else {
                            viewHolder.tvLastMessage.setText(contentMessage.substring(contentMessage.indexOf(":") + 1, contentMessage.length()));
                        }

                    } else {
                        viewHolder.tvLastMessage.setText(contentMessage);
                    }

                }
                // Only a positive received time is formatted; zero or a negative time leaves the
                // field empty.
                if (message.getReceivedTime() > 0) {
                    viewHolder.tvTimestamp.setText(TimeUtil.buildSimpleTimeString(convertView.getContext(), message.getReceivedTime()));
                } else {
                    viewHolder.tvTimestamp.setText("");
                }
            }

            String avatarURL = conversationInfo.getAvatarUrl();
            int defaultAvatarResId = R.drawable.cttour_chat_icon_user;
            // Types other than "groupchat" get the single-user icon, so the "chat" branch picks
            // the same icon as the starting value.
            if ("groupchat".equals(conversationInfo.getType())) {
                defaultAvatarResId = R.drawable.cttour_chat_chat_group_default;
            } else if ("chat".equals(conversationInfo.getType())) {
                defaultAvatarResId = R.drawable.cttour_chat_icon_user;
            }
            if (TextUtils.isEmpty(avatarURL)) {
                viewHolder.ivAvatar.setImageResource(defaultAvatarResId);
            } else {
                // The stub, empty-URL and failure images are all the default avatar. Images are
                // cached in memory and on disc, and RGB_565 uses 2 bytes per pixel instead of the
                // 4 bytes of ARGB_8888.
                DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                optsBuilder.showStubImage(defaultAvatarResId)
                        .showImageForEmptyUri(defaultAvatarResId)
                        .showImageOnFail(defaultAvatarResId).cacheInMemory(true).cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance()
                        .displayImage(avatarURL, viewHolder.ivAvatar, optsBuilder.build());
            }
            // The listener is set again on each bind, so it captures this bind's position, row
            // view and partner id.
            final String partnerId = conversationInfo.getPartnerId();
            /**
             * 用户点击删除会话
             */

            viewHolder.rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LatestActivity) context).showProgressBar();
                    deleteConversation(partnerId, position, convertView);
                }
            });
            // The subtitle, cleared above, is written only when thread info has a non-empty subject.
            if (conversationInfo.getMessageThreadInfo() != null) {
                String subTitle = conversationInfo.getMessageThreadInfo().getSubject();
                if (!TextUtils.isEmpty(subTitle)) {
                    viewHolder.tvSubTitle.setText(subTitle);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public CTConversationInfo getItem(int position) {
        // A position outside the list throws from List.get.
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when a row is removed.
        return position;
    }

    /**
     * deleteCell(gesture slidein "Delete" remove)
     */
    private void deleteCell(final View v, final int index) {
        // The item leaves the list only after the collapse finishes, so the row stays backed by
        // data while it animates.
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg) {
                // Removes by the index captured when the row was bound, using the int overload of
                // List.remove.
                data.remove(index);
                ViewHolder vh = (ViewHolder) v.getTag();
                vh.needInflate = true;
                // Closes every swipe item that is still open, so no other row stays slid open
                // after the delete.
                close();
                // The observer is optional and stays null until setObersever is called.
                if (obersever != null) {
                    obersever.onDataCountChanged(data.size());
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        collapse(v, al);
    }

    /**
     * True only when the open-item list is non-null, non-empty and holds no -1 entry.
     */
    public boolean isOpen() {
        List<Integer> openItems = getOpenItems();
        return openItems != null && openItems.size() > 0 && !openItems.contains(-1);
    }

    /**
     * Calls closeItem on each index that getOpenItems returns.
     */
    public void close() {
        List<Integer> openItems = getOpenItems();
        for (Integer i : openItems) {
            closeItem(i);
        }
    }

    /**
     * Shrinks the row's height linearly over DURATION. With a starting height of 120 and an
     * interpolated time of 0.25, the height becomes 120 - 30 = 90; at time 1 the row is hidden
     * with GONE instead of being given height 0.
     */
    private void collapse(final View v, Animation.AnimationListener al) {
        // The measured height is read once, before the animation starts, and every later frame is
        // computed from it.
        final int initialHeight = v.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that this animation changes the view's
                // bounds.
                return true;
            }
        };
        if (al != null) {
            anim.setAnimationListener(al);
        }
        anim.setDuration(DURATION);
        v.startAnimation(anim);
    }

    private DataObersever obersever;

    public interface DataObersever {
        void onDataCountChanged(int count);
    }

    public void setObersever(DataObersever obersever) {
        this.obersever = obersever;
    }

    /**
     * 初始化viewholder
     */
    private void setViewHolder(View v) {
        // Looks up the row's child views once and stores them in the tag, so fillValues can use
        // them without findViewById.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.needInflate = false;
        viewHolder.ivAvatar = (ImageView) v.findViewById(R.id.chat_avatar);
        viewHolder.tvTitle = (TextView) v.findViewById(R.id.contact_name);
        viewHolder.tvSubTitle = (TextView) v.findViewById(R.id.sub_title);
        viewHolder.tvUnread = (TextView) v.findViewById(R.id.contact_unread_cnt);
        viewHolder.ivImageShielding = (ImageView) v.findViewById(R.id.contact_unread_iamge_shielding);
        viewHolder.tvLastMessage = (TextView) v.findViewById(R.id.contact_last_msg);
        viewHolder.tvTimestamp = (TextView) v.findViewById(R.id.chat_contact_timestamp);
        viewHolder.rlDelete = (RelativeLayout) v.findViewById(R.id.chat_delete);
        v.setTag(viewHolder);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever its position.
        return R.id.chat_swipe;
    }

    /**
     * 根据对话ID(partnerid) 删除一个对话
     */
    private void deleteConversation(final String partnerId, final int position, final View view) {

        // The client instance is looked up with a fixed key string.
        CTChatClient chatClient = CTChatClient.getInstance("TL01");
        // Each result branch hides the progress bar inside view.post, so the views are touched on
        // the UI thread. SUCCESS collapses the row; FAILED and every other code show the failure
        // toast.
        chatClient.deleteConversation(partnerId, new CTChatResultCallBack() {
            @Override
            public void onResult(CTChatResultCallBack.ErrorCode errorCode, Object object, Exception e) {
                if (errorCode == CTChatResultCallBack.ErrorCode.SUCCESS) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ((LatestActivity) context).dissProgressBar();
                            deleteCell(view, position);
                        }
                    });

                } else if (errorCode == CTChatResultCallBack.ErrorCode.FAILED) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ((LatestActivity) context).dissProgressBar();
                            toastDelConFail(view);
                        }
                    });

                } else {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ((LatestActivity) context).dissProgressBar();
                            toastDelConFail(view);
                        }
                    });

                }
            }
        });
    }

    /**
     * Posts again onto the view: it hides the progress bar and shows a long toast with the failure
     * string.
     */
    private void toastDelConFail(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                ((LatestActivity) context).dissProgressBar();
                Toast.makeText(context, R.string.cttour_chat_del_converation_fail,
                        Toast.LENGTH_LONG).show();
            }
        });

    }
}
