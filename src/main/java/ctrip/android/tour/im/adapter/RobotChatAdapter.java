/*
 * Renders a robot chat conversation in a ListView, picking one of four row layouts per message
 * from its type: a timestamp, the user's own question with their portrait, a robot text answer, or
 * a robot answer with an embedded list of follow-up menu items. Message text is parsed as HTML,
 * and its links get click handlers that open them in the in-app H5 page. Long-pressing any text
 * bubble opens a small popup above it whose only action is copy. Taps on follow-up items go to the
 * CTChatSendCardCallBack given to the constructor, which decides what happens next.
 */
package ctrip.android.tour.im.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.holder.BaseHolder;
import ctrip.android.tour.im.adapter.holder.TextHolder;
import ctrip.android.tour.im.adapter.holder.TextRobotHolder;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;
import ctrip.android.tour.im.message.ViewType;
import ctrip.android.tour.im.model.MenuInfoDTO;
import ctrip.android.tour.im.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.CommonUtils;
import ctrip.android.tour.im.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RobotChatAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Messages in display order. The constructor may replace this with null, so getCount and
     * getItem check for that.
     */
    private List<MenuInfoDTO> list = new ArrayList<>();

    /**
     * Popup from the most recent long press. The copy button dismisses whichever popup this field
     * holds when it is clicked.
     */
    protected PopupWindow popupWindow;
    protected View popupWindowView;

    private LayoutInflater inflater;
    private CTChatSendCardCallBack ctChatSendCardCallBack;
    /**
     * Avatar URL of the logged-in user, read once in the constructor. It stays empty when no user
     * info is found, and self rows then show the bundled user icon.
     */
    private String portraitUrl = "";

    public RobotChatAdapter(Context context, List<MenuInfoDTO> list, CTChatSendCardCallBack ctChatSendCardCallBack) {
        this.mContext = context;
        this.list = list;
        this.ctChatSendCardCallBack = ctChatSendCardCallBack;
        inflater = LayoutInflater.from(context);

        CTChatUserInfo ctUserInfo = CommonUtils.getUserInfo(ChatLoginUtil.getLoginUid());
        if (ctUserInfo != null) {
            portraitUrl = ctUserInfo.getPortraitUrl();
        }

    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs do not stay with a message when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Any exception while binding is printed and swallowed, and whatever convertView holds at
        // that point is returned.
        try {
            final MenuInfoDTO menuInfoDTO = list.get(position);
            // The type comes from the message itself. The ListView only recycles a view into a row
            // of the same type, so each branch can cast convertView's tag to its own holder class.
            int type = getItemViewType(position);
            System.out.println("type-------->" + type);
            // A type that matches no case leaves convertView as it was passed in.
            switch (type) {
                case ViewType.ROBOT_TIME:
                    BaseHolder holder1 = null;
                    // A new view gets its holder stored as the tag, so later reuse skips
                    // findViewById.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_common, parent, false);
                        holder1 = new BaseHolder();
                        holder1.text = (TextView) convertView.findViewById(R.id.chat_message_common);
                        convertView.setTag(holder1);
                    } else {
                        holder1 = (BaseHolder) convertView.getTag();
                    }
                    holder1.text.setText(TimeUtil.buildShortTimeString(mContext, menuInfoDTO.getTime()));
                    break;
                case ViewType.ROBOT_TEXT_SELF:
                    TextHolder textHolder = null;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_text_robotself, parent, false);
                        textHolder = new TextHolder();
                        textHolder.text = (TextView) convertView.findViewById(R.id.chat_message_text);
                        textHolder.avatar = (ImageView) convertView.findViewById(R.id.chat_image_avatar);
                        convertView.setTag(textHolder);
                    } else {
                        textHolder = (TextHolder) convertView.getTag();
                    }
                    // With a known portrait URL, the image loader fetches it and shows the default
                    // user icon while loading, for an empty URI and on failure. It caches the
                    // image in memory and on disk as RGB_565 bitmaps.
                    if (!TextUtils.isEmpty(portraitUrl)) {
                        DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                        optsBuilder.showStubImage(R.drawable.cttour_chat_icon_user).showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                                .showImageOnFail(R.drawable.cttour_chat_icon_user).cacheInMemory(true)
                                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                        ImageLoader.getInstance().displayImage(portraitUrl, textHolder.avatar, optsBuilder.build());
                    } else {
                        // With no portrait URL, the bundled user icon is set directly.
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.cttour_chat_icon_user);
                        textHolder.avatar.setImageDrawable(drawable);
                    }
                    // LinkMovementMethod is needed for the clickable spans built by
                    // getClickableHtml to receive taps.
                    textHolder.text.setText(getClickableHtml(menuInfoDTO.getQuestion()));
                    textHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
                    textHolder.text.setTextIsSelectable(true);
                    final TextView copyTxt1 = textHolder.text;
                    // Returning true marks the long press as handled. The popup copies the raw
                    // question string, not the rendered text.
                    textHolder.text.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showOperationWindow(mContext, copyTxt1, menuInfoDTO.getQuestion());
                            return true;
                        }
                    });
                    break;
                case ViewType.ROBOT_TEXT_OTHER:
                    TextHolder textHolder2 = null;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_text_robotother, parent, false);
                        textHolder2 = new TextHolder();
                        textHolder2.text = (TextView) convertView.findViewById(R.id.chat_message_text);
                        textHolder2.avatar = (ImageView) convertView.findViewById(R.id.chat_image_avatar_other);
                        convertView.setTag(textHolder2);
                    } else {
                        textHolder2 = (TextHolder) convertView.getTag();
                    }

                    // Robot answers show the title field rather than the question.
                    final String title = menuInfoDTO.getTitle();
                    System.out.println("title----------->" + title);
                    textHolder2.text.setText(getClickableHtml(title));
                    textHolder2.text.setMovementMethod(LinkMovementMethod.getInstance());

                    final TextView copyTxt2 = textHolder2.text;
                    textHolder2.text.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showOperationWindow(mContext, copyTxt2, title);
                            return true;
                        }
                    });
                    break;
                case ViewType.ROBOT_TEXT_OTHERLIST:
                    TextRobotHolder textHolder3 = null;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.cttour_chat_chat_msg_text_robotlistother, parent, false);
                        textHolder3 = new TextRobotHolder();
                        textHolder3.text = (TextView) convertView.findViewById(R.id.chat_message_text);
                        textHolder3.avatar = (ImageView) convertView.findViewById(R.id.chat_image_avatar_other);
                        textHolder3.chat_listview = (ListView) convertView.findViewById(R.id.chat_listview);
                        convertView.setTag(textHolder3);
                    } else {
                        textHolder3 = (TextRobotHolder) convertView.getTag();
                    }

                    final String title3 = menuInfoDTO.getTitle();
                    System.out.println("title----------->" + title3);
                    // When youFlag is set, two line breaks and a fixed follow-up prompt are added
                    // to the HTML, so the prompt sits just above the embedded list.
                    if (!menuInfoDTO.isYouFlag()) {
                        textHolder3.text.setText(getClickableHtml(title3));
                    } else {
                        textHolder3.text.setText(getClickableHtml(title3 + "<br/><br/>游游猜您可能还想了解：" ));
                    }
                    textHolder3.text.setMovementMethod(LinkMovementMethod.getInstance());

                    final TextView copyTxt3 = textHolder3.text;
                    textHolder3.text.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showOperationWindow(mContext, copyTxt3, title3);
                            return true;
                        }
                    });

                    // Each bind builds a fresh sub-list adapter. Setting a null adapter clears
                    // rows left over from a recycled view whose message had items.
                    final List<MenuInfoDTO> subMenuList = menuInfoDTO.getSubMenuList();
                    if (subMenuList != null && subMenuList.size() > 0) {
                        final RobotTextListAdapter robotTextListAdapter = new RobotTextListAdapter(mContext, subMenuList);
                        textHolder3.chat_listview.setAdapter(robotTextListAdapter);
                    } else {
                        textHolder3.chat_listview.setAdapter(null);
                    }
                    // item点击事件
                    textHolder3.chat_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // subMenuList is captured from this bind. Clicks only fire when an
                            // adapter was set, which needs a non-empty list, so it is not null
                            // here.
                            MenuInfoDTO menuInfoDTO = subMenuList.get(position);
                            if (menuInfoDTO != null) {
                                long menuId = menuInfoDTO.getMenuID();
                                String aid = menuInfoDTO.getAid();
                                // Routing uses the menu ID and aid. A positive ID with no aid goes
                                // to robotOnClick when the item has children of its own, and to
                                // menuOnClick otherwise. An ID of 0 with an aid goes to
                                // robotOnClick, and any other mix is ignored. For example, menu ID
                                // 12 with an empty aid and no children calls menuOnClick with that
                                // item.
                                if (menuId > 0 && TextUtils.isEmpty(aid)) {
                                    List<MenuInfoDTO> childMenuList = menuInfoDTO.getSubMenuList();
                                    if (childMenuList != null && childMenuList.size() > 0) {
                                        ctChatSendCardCallBack.robotOnClick(position, subMenuList);
                                    } else {
                                        ctChatSendCardCallBack.menuOnClick(menuInfoDTO);
                                    }
                                } else if (menuId == 0 && !TextUtils.isEmpty(aid)) {
                                    ctChatSendCardCallBack.robotOnClick(position, subMenuList);
                                }
                            }
                        }
                    });

                    // 设置listview的高度
                    CommonUtils.setListViewHeightBasedOnChildren(mContext, textHolder3.chat_listview);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The bounds check falls back to BaseAdapter's default type for a null list or a position
        // past the end.
        return list != null && position < list.size() ? list.get(position).getType() : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // The ListView keeps a recycle pool per type and expects every type from getItemViewType
        // to lie between 0 and this count minus 1.
        return 54;

    }

    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                String jumpURL = urlSpan.getURL();
                if (!TextUtils.isEmpty(jumpURL) && jumpURL.startsWith("url:")) {
                    jumpURL = jumpURL.substring(4);
                }
                // The length check keeps substring(0, 3) from throwing on hrefs shorter than three
                // characters.
                if (!TextUtils.isEmpty(jumpURL) && jumpURL.length() >= 3 && jumpURL.substring(0, 3)
                        .equalsIgnoreCase("www")) {
                    jumpURL = "http://" + jumpURL;
                }
                CtripH5Manager.openUrl(mContext, jumpURL, null);
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Parses the HTML and copies it into an editable builder so spans can be added. It then
     * attaches a click handler to every link span found over the whole text.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    /**
     * Builds a new copy-only popup on every call, sized to its content. It is centered
     * horizontally over parentView, 5 pixels above its top. For example, a view at screen x 100, y
     * 800 and 300 wide, with a popup 120 wide and 60 high, puts the popup at x 190, y 735.
     */
    protected void showOperationWindow(Context context, View parentView, final String title) {

        popupWindowView = View.inflate(mContext, R.layout.cttour_chat_chat_message_operation_window, null);
        TextView tvMessageCopy = (TextView) popupWindowView.findViewById(R.id.btn_chat_message_copy);
        LinearLayout llMessageForward = (LinearLayout) popupWindowView.findViewById(R.id.ll_chat_message_forward);
        LinearLayout llMessageDelete = (LinearLayout) popupWindowView.findViewById(R.id.ll_chat_message_delete);
        // Forward and delete are hidden, which leaves copy as the only action.
        llMessageForward.setVisibility(View.GONE);
        llMessageDelete.setVisibility(View.GONE);
        // Measuring unconstrained gives the content size, which is needed for the popup's width
        // and height and for the placement offsets.
        popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(), popupWindowView.getMeasuredHeight());
        // Outside touches plus a background drawable let a tap elsewhere dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] locations = new int[2];
        parentView.getLocationOnScreen(locations);
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, (parentView.getWidth() - popupWindow.getWidth()) / 2 + locations[0], locations[1] - popupWindow.getHeight() - 5);
        tvMessageCopy.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); // 将文本内容放到系统剪贴板里。
                // The copied text is the raw string passed in, so any HTML markup in it is copied
                // too.
                cm.setPrimaryClip(ClipData.newPlainText(null, title));
            }
        });
    }

}
