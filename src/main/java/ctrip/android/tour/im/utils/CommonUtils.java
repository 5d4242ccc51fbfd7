/*
 * Static helpers for the chat screens: lookups through the chat client, confirmation dialogs that
 * dial a number, join a group or open another app, and link spans that make URLs and long digit
 * runs in message text clickable. Link spans carry a "url:" or "tel:" prefix that their click
 * handlers strip; a URL opens through the H5 manager, and a number opens the call dialog of
 * creatTelDialog. Other helpers size list views, build slide animations, test the clock against a
 * daily window, read single JSON fields, count time separators, pick chat row view types, load
 * avatars and drive voice playback. The only shared state is the public static judgeLocation and
 * the avatar map each caller passes in.
 */
package ctrip.android.tour.im.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.os.Handler;
import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import ctrip.android.imlib.callback.CTChatPalyCallBack;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.business.chat.CTChatClientProxy;
import com.alibaba.fastjson.JSON;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripHandleDialogFragmentEvent;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.activity.CTGroupChatActivity;
import ctrip.android.tour.im.model.UserIdentityDTO;
import ctrip.android.tour.im.model.VtmImChatSessionSourceGetInfo;
import ctrip.android.tour.im.view.CustomDialog;
import ctrip.android.tour.im.widget.LeftSlidingMenu;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.VtmImHomeApplyJoinGroupSend;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.CtripConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 通用工具类
 *
 */
public class CommonUtils {
    public static int judgeLocation = 0;

    /**
     * Asks the chat client instance keyed "TL01" for the user's info. Any exception is printed and
     * swallowed, so callers get null both when the user is unknown and when the lookup fails.
     */
    public static CTChatUserInfo getUserInfo(String uid) {
        CTChatUserInfo ctUserInfo = null;
        try {
            ctUserInfo = CTChatClient.getInstance("TL01").getUserInfo(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ctUserInfo;
    }

    /**
     * Same pattern as getUserInfo: returns the member record for the group and user pair, or null
     * if the client call throws.
     */
    public static CTChatGroupMember getGroupMember(String groupId, String userId) {
        CTChatGroupMember ctChatGroupMember = null;
        try {
            ctChatGroupMember = CTChatClient.getInstance("TL01")
                    .getGroupMember(groupId, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ctChatGroupMember;
    }

    /**
     * Looks up the one-to-one (ConversationType.chat) conversation with uid; the third argument is
     * passed as null. Returns null on any exception.
     */
    public static CTConversationInfo getConversation(String uid) {
        CTConversationInfo conversationInfo = null;
        try {
            conversationInfo = CTChatClient.getInstance("TL01")
                    .getConversation(ConversationType.chat, uid, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversationInfo;
    }

    /**
     * 创建拨打电话对话框
     *
     * @param baseActivity
     * @param number
     */
    public static void creatTelDialog(CtripBaseActivityV2 baseActivity, String number) {
        // The EXCUTE dialog shows the number as its body, with call and cancel buttons taken from
        // string resources. Its tag is a fixed string, so each call builds the same kind of
        // dialog.
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder voipBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                CtripDialogType.EXCUTE, "voip common dialog");
        voipBuilder.setPostiveText(baseActivity.getString(R.string.cttour_chat_chat_call)).setDialogContext(number)
                .setNegativeText(baseActivity.getString(R.string.cttour_chat_chat_cancel));
        // The dialog can be dismissed by the business logic but not by back or by touching
        // outside, so the user has to answer through one of the two buttons.
        voipBuilder.setBussinessCancleable(true).setBackable(false).setSpaceable(false);
        // The fragment is added without a view under the tag "work" before the dialog is shown, so
        // the dialog manager has a live fragment to send button clicks to. commitAllowingStateLoss
        // avoids the exception a plain commit throws once the activity's state has been saved.
        IMCallFragment imCallFragment = new IMCallFragment();
        imCallFragment.setCallNumber(number);
        baseActivity.getSupportFragmentManager().beginTransaction()
                .add(imCallFragment, "work").commitAllowingStateLoss();
        CtripDialogManager.showDialogFragment(baseActivity.getSupportFragmentManager(),
                voipBuilder.creat(), imCallFragment, baseActivity);
    }

    /**
     * Receives the call dialog's button events. It holds only the number set by setCallNumber, so
     * that setter must run before the dialog is shown, or the tel URI is built from null.
     */
    public static class IMCallFragment extends Fragment implements CtripHandleDialogFragmentEvent {
        private String number;

        public void setCallNumber(String number) {
            this.number = number;
        }

        @Override
        public void onPositiveBtnClick(String tag) {
            Uri callUri = Uri.parse("tel:" + number);
            Intent intent;
            // In the test environment ACTION_DIAL only opens the dialer with the number filled in.
            // Elsewhere ACTION_CALL places the call at once, which Android allows only with the
            // CALL_PHONE permission.
            if (CtripConfig.isTestEnv()) {
                intent = new Intent(Intent.ACTION_DIAL, callUri);
            } else {
                intent = new Intent(Intent.ACTION_CALL, callUri);
            }
            // The intent is started from the application's current activity rather than from this
            // fragment. NEW_TASK lets it launch no matter what kind of context that activity
            // reference turns out to be.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CtripBaseApplication.getInstance().getCurrentActivity().startActivity(intent);
        }

        @Override
        public void onNegtiveBtnClick(String tag) {
        }

    }

    /**
     * 打开群聊，未在群内时先提示申请加群
     *
     * @param context
     * @param mGid     当前所在群的gid，与点击的gid相同时只提示
     * @param gid
     * @param senderJID
     * @param title
     */
    public static void startGroupActivity(final Activity context, String mGid, final String gid, final String senderJID, final String title) {
        // When the tapped group is the one already open (mGid equal to gid), only a toast is
        // shown. An empty mGid never matches, so the check below then runs.
        if (!TextUtils.isEmpty(mGid) && mGid.equals(gid)) {
            Toast.makeText(context, "您已在当前群...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Membership is asked of the client for senderJID. A member goes straight to the group
        // chat activity, with the gid and the title passed as "nickname".
        boolean isInGroup = CTChatClient.getInstance("TL01").isInGroup(gid, senderJID);
        System.out.println("judgeBean--------->" + isInGroup);
        if (isInGroup) {
            Intent intent = new Intent(context, CTGroupChatActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("nickname", title);
            context.startActivity(intent);
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setMessage("是否加入该群");
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // Confirming sends a join request for senderJID to gid. On success the group chat
            // opens; on failure a retry toast is shown, and it is posted through runOnUiThread
            // because the send callback can run off the UI thread.
            builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    VtmImHomeApplyJoinGroupSend vtmImHomeApplyJoinGroupSend = new VtmImHomeApplyJoinGroupSend(senderJID, gid);
                    vtmImHomeApplyJoinGroupSend.Send(new BaseSend.CallBackObject() {

                        @Override
                        public void CallbackFunction(boolean result, Object para) {
                            if (result) {
                                Intent intent = new Intent(context, CTGroupChatActivity.class);
                                intent.putExtra("gid", gid);
                                intent.putExtra("nickname", title);
                                context.startActivity(intent);
                            } else {
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "加群失败,请重试...", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                            }
                        }
                    });
                }
            });
            CustomDialog customDialog = builder.create();
            customDialog.show();
        }
    }


    public static void changeHttpOrTelURLView(Context context, TextView mTextView, String text) {
        SpannableString sp = new SpannableString(text);
        String fixURL = "([H|h][T|t][T|t][P|p][S|s]?" + "|[W|w]{3}\\.)" + "[^ ]*";
        Pattern pTel = Pattern.compile("\\d{5}(\\d)*");
        Pattern pHttp = Pattern.compile(fixURL);
        Matcher mTel = pTel.matcher(text);
        Matcher mHttp = pHttp.matcher(text);
        int startTel = 0;
        int startHttp = 0;
        boolean bFixHttp = false;
        // Each later search starts one character past the end of the previous match. Every match
        // gets its own span in the shared blue, and the loop stops when no match is left or the
        // index passes the end of the text.
        while (startHttp < text.length() && mHttp.find(startHttp)) {
            String jumpURL = text.substring(mHttp.start(), mHttp.end());
            ClickableSpan span = new HttpURLSpan(context, "url:" + jumpURL, Color.parseColor("#099fde"));
            sp.setSpan(span, mHttp.start(), mHttp.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // bFixHttp records that at least one URL was linked, and that alone turns off the
            // phone-number pass below.
            startHttp = mHttp.end() + 1;
            bFixHttp = true;
        }

        if (!bFixHttp) {
            // Digits get a TelURLSpan carrying the "tel:" prefix. A tap on one opens
            // creatTelDialog, which means the context must be a CtripBaseActivityV2.
            while (startTel < text.length() && mTel.find(startTel)) {
                String number = text.substring(mTel.start(), mTel.end());
                ClickableSpan span = new TelURLSpan(context, "tel:" + number, Color.parseColor("#099fde"));
                sp.setSpan(span, mTel.start(), mTel.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startTel = mTel.end() + 1;
            }
        }
        mTextView.setText(sp);
        // Spans only react to taps when the TextView has LinkMovementMethod set; without it the
        // text is styled but cannot be clicked.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 将输入的串转换成URL
     *
     * @param context
     * @param mTextView
     * @param text
     */
    public static void changeHttpURLView(Context context, TextView mTextView, String text) {
        // URL-only version of changeHttpOrTelURLView, using the same pattern and the same way of
        // stepping through matches. The color -1 is the int 0xFFFFFFFF, so the links are drawn
        // opaque white and underlined.
        SpannableString sp = new SpannableString(text);
        String fixURL = "([H|h][T|t][T|t][P|p][S|s]?" + "|[W|w]{3}\\.)" + "[^ ]*";
        Pattern p = Pattern.compile(fixURL);

        Matcher m = p.matcher(text);
        int start = 0;

        while (start < text.length() && m.find(start)) {
            String jumpURL = text.substring(m.start(), m.end());
            ClickableSpan span = new HttpURLSpan(context, "url:" + jumpURL, -1);
            sp.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = m.end() + 1;
        }
        mTextView.setText(sp);
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Clickable span that opens its URL through the H5 manager. It is built with a "url:" prefix
     * by the methods above, and with whatever URLSpan.getURL returns by goToHtml.
     */
    private static class HttpURLSpan extends ClickableSpan {
        private String jumpURL;
        private int color;
        private Context context;

        private HttpURLSpan(Context context, String number, int color) {
            this.jumpURL = number;
            this.color = color;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.isEmpty(this.jumpURL) && this.jumpURL.startsWith("url:")) {
                this.jumpURL = this.jumpURL.substring(4);
            }
            if (!TextUtils.isEmpty(this.jumpURL) && this.jumpURL.length() >= 3 && this.jumpURL.substring(0, 3).equalsIgnoreCase("www")) {
                this.jumpURL = "http://" + this.jumpURL;
            }
            CtripH5Manager.openUrl(context,
                    this.jumpURL, null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(true);
        }
    }

    /**
     * Clickable span for phone numbers. It keeps the number with its "tel:" prefix until the first
     * tap strips it.
     */
    private static class TelURLSpan extends ClickableSpan {
        private String number;
        private int color;
        private Context context;

        private TelURLSpan(Context context, String number, int color) {
            this.number = number;
            this.color = color;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.isEmpty(this.number) && this.number.startsWith("tel:")) {
                this.number = this.number.substring(4);
            }
            // The cast requires the span's context to be a CtripBaseActivityV2; any other context
            // throws ClassCastException here.
            creatTelDialog((CtripBaseActivityV2) context, this.number);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(true);
        }
    }

    /**
     * 跳转到HTML
     *
     * @param context
     * @param tv
     * @param title
     */
    public static void goToHtml(Context context, TextView tv, String title) {
        // The TextView's current text must already be a Spannable holding URLSpans. Their start
        // and end offsets are copied onto a fresh builder over title, so title has to line up with
        // the shown text character for character.
        int end = title.length();
        Spannable sp = (Spannable) tv.getText();
        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(title);
        style.clearSpans(); // should clear old spans
        for (URLSpan url : urls) {
            // Each URLSpan is swapped for an HttpURLSpan in white (-1) that opens the same URL
            // through the H5 manager. Passing the URL without the "url:" prefix still works, since
            // the prefix is only stripped when present.
            HttpURLSpan myURLSpan = new HttpURLSpan(context, url.getURL(), -1);
            style.setSpan(myURLSpan, sp.getSpanStart(url),
                    sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(style);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置listview的高度 totalHeight为每一个条目的高度+分割线的高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(Context context, ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        View listItem = null;
        // Each row is built by the adapter with no view to reuse and measured with 0,0, which is
        // MeasureSpec UNSPECIFIED for both sides, so it reports its natural height. Rows must
        // measure properly without a parent width.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers come only between rows. Example: 3 rows of 100px with 2px dividers gives 300 +
        // 2 × 2 = 304px, so every row shows without the list scrolling.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 转换px为dp
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: 300px at density 2.0
        // gives 150.0 and so 150, while 301px gives 150.5 + 0.5 = 151.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Adds an indeterminate spinner, centred, on top of the activity's android.R.id.content
     * FrameLayout. The caller owns the returned bar and must remove or hide it itself; a null
     * drawable keeps the platform default.
     */
    public static ProgressBar createProgressBar(Activity activity, Drawable customIndeterminateDrawable) {
        FrameLayout rootContainer = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setLayoutParams(lp);
        if (customIndeterminateDrawable != null) {
            progressBar.setIndeterminateDrawable(customIndeterminateDrawable);
        }
        rootContainer.addView(progressBar);
        return progressBar;
    }

    /**
     * 输入一个时间范围，判断当前时间是否在此范围内
     *
     * @param beginHour 开始时间小时
     * @param beginMin
     * @param endHour
     * @param endMin
     * @return
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        boolean result = false;
        final long aDayInMillis = 1000 * 60 * 60 * 24;
        final long currentTimeMillis = System.currentTimeMillis();

        // The three Time values hold today's date and the current seconds. Only the hour and
        // minute of the bounds are replaced, so all three compare on the same date.
        Time now = new Time();
        now.set(currentTimeMillis);

        Time startTime = new Time();
        startTime.set(currentTimeMillis);
        startTime.hour = beginHour;
        startTime.minute = beginMin;

        Time endTime = new Time();
        endTime.set(currentTimeMillis);
        endTime.hour = endHour;
        endTime.minute = endMin;

        // When the start is not before the end, the window crosses midnight. Equal bounds take
        // this branch too, and then the result is true all day.
        if (!startTime.before(endTime)) {
            // 跨天的特殊情况（比如22:00-8:00）
            startTime.set(startTime.toMillis(true) - aDayInMillis);
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
            Time startTimeInThisDay = new Time();
            startTimeInThisDay.set(startTime.toMillis(true) + aDayInMillis);
            if (!now.before(startTimeInThisDay)) {
                result = true;
            }
        } else {//正常情况
            // 普通情况(10:00-14:00)
            result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
        }
        return result;
    }

    /**
     * 根据传过来的JSON串获取不同的参数的值
     *
     * @param UriStr 数据
     * @param key    string类型的数据
     */
    public static String getJsonStr(String UriStr, String key) {
        // A null or empty input, malformed JSON, or a missing or non-string-convertible key all
        // return "". The caller cannot tell a missing value from a real empty one.
        String str = "";
        if (!TextUtils.isEmpty(UriStr)) {
            try {
                JSONObject jsonObject = new JSONObject(UriStr);
                str = jsonObject.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
                str = "";
            }
        }
        return str;
    }

    /**
     * 根据传过来的JSON串获取不同的参数的值
     *
     * @param UriStr 数据
     * @param key    int型的数据
     */
    public static int getJsonInt(String UriStr, String key) {
        // Returns 0 on empty input, bad JSON, a missing key or a value JSONObject.getInt cannot
        // convert, so a real 0 looks the same as a failure.
        int str = 0;
        if (!TextUtils.isEmpty(UriStr)) {
            try {
                JSONObject jsonObject = new JSONObject(UriStr);
                str = jsonObject.getInt(key);
            } catch (Exception e) {
                e.printStackTrace();
                str = 0;
            }
        }
        return str;
    }

    /**
     * 根据传过来的JSON串获取不同的参数的值
     *
     * @param UriStr 数据
     * @param key    Long型的数据
     */
    public static Long getJsonLong(String UriStr, String key) {
        // Same fallback as getJsonInt. The primitive is boxed on return, so the Long is never
        // null.
        long str = 0;
        if (!TextUtils.isEmpty(UriStr)) {
            try {
                JSONObject jsonObject = new JSONObject(UriStr);
                str = jsonObject.getLong(key);
            } catch (Exception e) {
                e.printStackTrace();
                str = 0;
            }
        }
        return str;
    }

    /**
     * 根据不同的业务产品线获取不同的电话号码
     *
     * @param UriStr      Uri对应的json串
     * @param RetailPhone 产品线对应的电话
     */
    public static void callService(final Activity mcontext, String UriStr,
                                   String RetailPhone, final int type,
                                   final boolean robotFlag) {
        try {
            // productLine is read from the JSON in UriStr and falls back to 0. Only the value 3 is
            // treated specially.
            int productLine = getJsonInt(UriStr, "productLine");
            CustomDialog.Builder builder = new CustomDialog.Builder(mcontext);
            String title = "";
            String phone = "";
            // The literal string "null" counts as no retail phone. With productLine 3 the fixed
            // number and message are used either way. Otherwise the retail phone is used when one
            // is given, and the fixed fallback string when it is not.
            if (!TextUtils.isEmpty(RetailPhone) && !RetailPhone.equals("null")) {
                if (productLine == 3) {
                    phone = "4000000000";
                    title = "您好，目前旅行顾问全忙，相关咨询可邮件至service@mail.example并留下手机号。紧急事件可直接致电4000000000，谢谢。";
                } else {
                    phone = RetailPhone;// 各业务对应的电话
                    title = "目前旅行顾问全忙，请您拨打" + RetailPhone + "进行产品咨询，谢谢。";
                }
            } else {
                if (productLine == 3) {
                    phone = "4000000000";
                    title = "您好，目前旅行顾问全忙，相关咨询可邮件至service@mail.example并留下手机号。紧急事件可直接致电4000000000，谢谢。";
                } else {
                    phone = "10100000,4";
                    title = "目前旅行顾问全忙，请您拨打10100000转4进行产品咨询，谢谢。";
                }
            }
            final String finalPhone = phone;

            builder.setMessage(title);
            // Cancel hides the soft keyboard, then finishes the activity when type is 1 or
            // robotFlag is set. Both conditions are tested on their own, so either one is enough.
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    try {
                        mcontext.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (type == 1) {
                        mcontext.finish();
                    }
                    if (robotFlag) {
                        mcontext.finish();
                    }
                }
            });
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed. The dialog closes itself only for type 2; for other types it stays up
            // behind the dialer.
            builder.setPositiveButton("拨打电话", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + finalPhone);
                        intent.setData(data);
                        mcontext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (type == 2) {
                        dialog.cancel();
                    }
                }
            });
            CustomDialog customDialog = builder.create();
            // Back and outside touches cannot dismiss it, so the dialog ends only through its
            // buttons.
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 非机器人时间
     *
     * @param mcontext 上下文
     * @param title    title
     * @param phone    电话号码
     * @param type     退出 1   or 电话 2
     * @param enterdt  进入时间毫秒
     * @param productId
     */
    public static void callNotTimeService(final Activity mcontext, String title,
                                          final String phone, final int type, final long enterdt, final int productId) {
        try {
            CustomDialog.Builder builder = new CustomDialog.Builder(mcontext);
            builder.setMessage(title);
            // For type 1, cancelling logs the exit trace with the product id and the current time
            // in whole seconds (milliseconds / 1000), then finishes the activity. Other types only
            // close the dialog and hide the keyboard.
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    try {
                        mcontext.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (type == 1) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("productid", productId);
                        params.put("time", System.currentTimeMillis() / 1000);
                        CtripActionLogUtil.logTrace("c_pkg_taim_exit_app", params);
                        mcontext.finish();
                    }
                }
            });
            // Dials the given phone as in callService; the dialog is dismissed only for type 2.
            builder.setPositiveButton("电话咨询", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        mcontext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (type == 2) {
                        dialog.cancel();
                    }
                }
            });
            CustomDialog customDialog = builder.create();
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 机器人挂机展示
     */
    public static void cancleCallService(final Activity mcontext, String
            title, final int type, final long enterdt, final int productId) {
        try {
            CustomDialog.Builder builder = new CustomDialog.Builder(mcontext);
            builder.setMessage(title);
            // The only button. type 1 logs the exit trace and finishes; type 2 just closes the
            // dialog; any other type finishes without logging.
            builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    try {
                        mcontext.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (type == 1) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("productid", productId);
                        params.put("time", System.currentTimeMillis() / 1000);
                        CtripActionLogUtil.logTrace("c_pkg_taim_exit_app", params);
                    }
                    if (type != 2) {
                        mcontext.finish();
                    }

                }
            });
            CustomDialog customDialog = builder.create();
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计需要显示的时间标签条数（相邻消息间隔超过一分钟计一条）
     *
     * @return
     */
    public static int getTimeMessageCount(List<CTChatMessage> messages) {
        // An empty or null list gives 0, and a non-empty one starts at 1 for its first message.
        // The first element's time is read without a null check, so it must be non-null.
        int timeMessageCount = 0;
        if (messages != null && messages.size() > 0) {
            timeMessageCount = 1;
            long lastDate = messages.get(0).getReceivedTime();
            // A message counts when its time differs by more than 60000ms from the last counted
            // one, and it then becomes the new reference. For times 0s, 30s, 90s, 100s and 200s,
            // counts happen at 90s and 200s, giving 3. Math.abs lets out-of-order times count too.
            // Null messages, null content and SYS_TIME_DEFAULT system messages are skipped and
            // never move the reference.
            for (CTChatMessage message : messages) {
                if (message != null && message.getContent() != null) {
                    if (message.getContent() instanceof CTChatSysMessage) {
                        // 去除消息类型等于系统默认的
                        if (((CTChatSysMessage) message.getContent()).getType() == (SysMessageType.SYS_TIME_DEFAULT)) {
                            continue;
                        }
                    }
                    long diff = Math.abs(message.getReceivedTime() - lastDate);
                    if (diff > 60 * 1000) {
                        lastDate = message.getReceivedTime();
                        timeMessageCount += 1;
                    }
                }
            }
        }
        return timeMessageCount;
    }

    /**
     * 字符串转成集合对象
     * 返回的是一个List<UserIdentityDTO>对象，解析失败时返回null
     */
    public static ArrayList<UserIdentityDTO> parseResponseData(String responseStr) {
        ArrayList<UserIdentityDTO> userIdentityDTOs = null;
        try {
            // The response must be a JSON object whose "RewardUserIdentitys" field is a JSON array
            // string of UserIdentityDTO. Every exception, from malformed JSON, a missing field or
            // a wrong type, is swallowed and gives null.
            String RewardUserIdentitys = JSON.parseObject(responseStr).getString("RewardUserIdentitys");
            System.out.println("VtmImGetUserIdentitySender----RewardUserIdentitys-->" + RewardUserIdentitys);
            userIdentityDTOs = (ArrayList<UserIdentityDTO>) JSON.parseArray(RewardUserIdentitys, UserIdentityDTO.class);
        } catch (Exception e) {
        }
        return userIdentityDTOs;
    }

    /**
     * 根据来源暂时设置相关信息
     *
     * @param context               上下文
     * @param conversationView      获取conversation视图
     * @param vtmSessionSourceInfo  对话详情
     */
    public static void setConversationOrigin(final Context context, View conversationView,
                                             final VtmImChatSessionSourceGetInfo vtmSessionSourceInfo) {
        // All of these view ids must exist in conversationView, or the lookups and casts fail
        // here. The clear button hides the whole LeftSlidingMenu container.
        final LeftSlidingMenu si = (LeftSlidingMenu) conversationView.findViewById(R.id.cttour_chat_ll_content);
        si.setVerticalScrollBarEnabled(false);
        TextView origintext = (TextView) conversationView
                .findViewById(R.id.cttour_chat_conversation_origintext);
        TextView constellationtext = (TextView) conversationView
                .findViewById(R.id.cttour_chat_conversation_constellationtext);
        TextView timetext = (TextView) conversationView
                .findViewById(R.id.chat_chat_conversation_timetext);
        TextView locationtext = (TextView) conversationView
                .findViewById(R.id.cttour_chat_conversation_locationtext);
        TextView detailtext = (TextView) conversationView
                .findViewById(R.id.cttour_chat_conversation_detailtext);
        ImageView cttour_chat_session_img1 = (ImageView) conversationView.findViewById(R.id.cttour_chat_session_img1);
        ImageView cttour_chat_session_img2 = (ImageView) conversationView.findViewById(R.id.cttour_chat_session_img2);
        RelativeLayout layout = (RelativeLayout) conversationView.findViewById(R.id.cttour_chat_lr);
        LinearLayout cttour_chat_l1 = (LinearLayout) conversationView.findViewById(R.id.cttour_chat_l1);
        LinearLayout cttour_chat_conversation_clearbtn = (LinearLayout) conversationView
                .findViewById(R.id.cttour_chat_conversation_clearbtn);
        cttour_chat_conversation_clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                si.setVisibility(View.GONE);
            }
        });
        // A null info leaves only the clear listener set up. Among the labels, same city overrides
        // same star, and both together give the combined label. When neither applies, the label is
        // set to an empty string.
        if (null != vtmSessionSourceInfo) {
            String labelStr = "";
            boolean IsSameStar = vtmSessionSourceInfo.isSameStar();
            boolean IsSameCity = vtmSessionSourceInfo.isSameCity();
            if (IsSameStar) {
                labelStr = "来自星座相同的旅友";
            }
            if (IsSameCity) {
                labelStr = "来自相同城市的旅友";
            }
            if (IsSameCity && IsSameStar) {
                labelStr = "来自相同城市的旅友、星座相同的旅友";
            }
            constellationtext.setText(labelStr);
            int sourceType = vtmSessionSourceInfo.getSourceType();
            // sourceType picks the layout. Values other than 1 to 5 set the label and nothing
            // else, leaving every view as inflated.
            if (sourceType == 2) {
                origintext.setText("旅友结伴");
                String time = vtmSessionSourceInfo.getTime();
                String Url = null;
                // Type 2 shows the time on one line. With no time, both the time text and its icon
                // (img1) are hidden.
                if (!TextUtils.isEmpty(time)) {
                    timetext.setText(time);
                    timetext.setSingleLine(true);
                } else {
                    cttour_chat_session_img1.setVisibility(View.GONE);
                    timetext.setVisibility(View.GONE);
                }
                String departureName = vtmSessionSourceInfo.getDepartureName();
                String destinationName = vtmSessionSourceInfo.getDestinationName();
                String location = "";
                // The location is "A - B" when both names exist, or whichever one is present. When
                // neither exists, the text and its icon (img2) are hidden.
                if (!TextUtils.isEmpty(departureName)) {
                    location = departureName;
                }
                if (!TextUtils.isEmpty(destinationName)) {
                    location = destinationName;
                }
                if (!TextUtils.isEmpty(departureName) && !TextUtils.isEmpty(destinationName)) {
                    location = departureName + " - " + destinationName;
                }
                if (!TextUtils.isEmpty(location)) {
                    locationtext.setText(location);
                } else {
                    cttour_chat_session_img2.setVisibility(View.GONE);
                    locationtext.setVisibility(View.GONE);
                }
                Url = vtmSessionSourceInfo.getUrl();
                // An empty URL hides the detail link. The click listener is still attached, but a
                // hidden view takes no taps.
                if (TextUtils.isEmpty(Url)) {
                    detailtext.setVisibility(View.GONE);
                }
                final String finalUrl2 = Url;
                detailtext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CtripH5Manager.openUrl(context, finalUrl2, null);
                    }
                });
            } else if (sourceType == 1) {
                origintext.setText("旅友圈");
                String content = vtmSessionSourceInfo.getContent();
                String Url = null;
                // Type 1 puts the post content in the time slot in up to two lines and always
                // hides img1 and the cttour_chat_l1 row. An empty content also hides the text.
                if (!TextUtils.isEmpty(content)) {
                    timetext.setText(content);
                    cttour_chat_session_img1.setVisibility(View.GONE);
                    timetext.setMaxLines(2);
                } else {
                    cttour_chat_session_img1.setVisibility(View.GONE);
                    timetext.setVisibility(View.GONE);
                }
                cttour_chat_l1.setVisibility(View.GONE);
                Url = vtmSessionSourceInfo.getUrl();
                if (TextUtils.isEmpty(Url)) {
                    detailtext.setVisibility(View.GONE);
                }
                final String finalUrl = Url;
                detailtext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CtripH5Manager.openUrl(context, finalUrl, null);
                    }
                });
            } else if (sourceType == 3) {
                origintext.setText("旅友互助");
                String title = vtmSessionSourceInfo.getTitle();
                String Url = null;
                // Type 3 mirrors type 1 but shows the title instead of the content.
                if (!TextUtils.isEmpty(title)) {
                    timetext.setText(title);
                    cttour_chat_session_img1.setVisibility(View.GONE);
                    timetext.setMaxLines(2);
                } else {
                    cttour_chat_session_img1.setVisibility(View.GONE);
                    timetext.setVisibility(View.GONE);
                }
                cttour_chat_l1.setVisibility(View.GONE);
                Url = vtmSessionSourceInfo.getUrl();
                if (TextUtils.isEmpty(Url)) {
                    detailtext.setVisibility(View.GONE);
                }
                final String finalUrl3 = Url;
                detailtext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CtripH5Manager.openUrl(context, finalUrl3, null);
                    }
                });
            } else if (sourceType == 4) {
                // Type 4 shows fixed text, left-aligned, with the icon and row hidden. Only the
                // detail link depends on the URL.
                origintext.setText("附近旅友");
                timetext.setText("来自附近旅友的会话");
                timetext.setGravity(Gravity.LEFT);
                cttour_chat_session_img1.setVisibility(View.GONE);
                cttour_chat_l1.setVisibility(View.GONE);
                String Url = vtmSessionSourceInfo.getUrl();
                if (TextUtils.isEmpty(Url)) {
                    detailtext.setVisibility(View.GONE);
                }
                final String finalUrl4 = Url;
                detailtext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CtripH5Manager.openUrl(context, finalUrl4, null);
                    }
                });
            } else if (sourceType == 5) {
                // Type 5 shows the group title as given and always hides the detail link, with no
                // URL check.
                origintext.setText("群聊");
                String title = vtmSessionSourceInfo.getTitle();
                timetext.setText(title);
                cttour_chat_session_img1.setVisibility(View.GONE);
                cttour_chat_l1.setVisibility(View.GONE);
                detailtext.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 向底部退出动画
     */
    public static TranslateAnimation moveToViewBottom() {
        // Slides the view down by its own full height (Y from 0 to 1.0 of self) over 500ms.
        // fillAfter is not set, so the caller must hide the view when it ends, or it jumps back.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * 从底部弹出动画
     */
    public static TranslateAnimation moveToViewLocation() {
        // The reverse of moveToViewBottom: the view slides up from one full height below to its
        // laid-out place over 500ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * 跳转旅行商家app
     *
     * @param mcontext
     * @param partnerJId
     */
    public static void goToVBK(final Context mcontext, final String partnerJId) {
        try {
            CustomDialog.Builder builder = new CustomDialog.Builder(mcontext);
            String title = "即将离开示例旅行\n前往旅行商家app";
            builder.setMessage(title);
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton("前往", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Launches the named activity inside the other app's package as a
                    // MAIN/LAUNCHER intent, passing the partner id as "uid". Back and outside
                    // touches are disabled, so only the two buttons close the dialog.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    ComponentName cn = new ComponentName("ctrip.vbooking.link",
                            "ctrip.android.tour.im.ui.CTSingleChatActivity");
                    intent.putExtra("uid", partnerJId);
                    intent.setComponent(cn);
                    mcontext.startActivity(intent);
                }
            });
            CustomDialog customDialog = builder.create();
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 默认位置显示居中Toast提示框
     *  @param context
     * @param title   提示文字
     */
    public static void setGravityToastCenter(Context context, String title) {
        // Same as a short toast, but centred with no offset.
        Toast toast = Toast.makeText(context, title,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Row type of a message in the older chat list (ChatAdapter): time lines 0, custom 1, other
     * system lines 2, text 3/4, image 5/6, card 7/8 (the local "counselor" card 18), remind 9/10,
     * location 11/12, custom system 15, audio 17/16 (own / other's).
     */
    public static int parseViewTypeByCTChatMessage(CTChatMessage message) {
        // The instanceof checks run in order and the first match wins, so a subclass has to be
        // tested before its parent. Null content matches none of them and gets the fallback 13.
        // The message itself must be non-null.
        CTChatMessageContent content = message.getContent();
        boolean self = message.getMessageDirection() == MessageDirection.SEND;
        if (content instanceof CTChatSysMessage) {
            return ((CTChatSysMessage) content).getType() == SysMessageType.SYS_TIME_DEFAULT ? 0 : 2;
        } else if (content instanceof CTChatCustomSysMessage) {
            return 15;
        } else if (content instanceof CTChatCustomMessage) {
            return 1;
        } else if (content instanceof CTChatTextMessage) {
            return self ? 3 : 4;
        } else if (content instanceof CTChatImageMessage) {
            return self ? 5 : 6;
        } else if (content instanceof CTChatCardMessage) {
            // The "counselor" extend value takes priority over direction, so such cards get 18
            // whether they were sent or received.
            if ("counselor".equals(message.getExtend())) {
                return 18;
            }
            return self ? 7 : 8;
        } else if (content instanceof CTChatRemindMessage) {
            return self ? 9 : 10;
        } else if (content instanceof CTChatLocationMessage) {
            return self ? 11 : 12;
        } else if (content instanceof CTChatAudioMessage) {
            return self ? 17 : 16;
        }
        return 13;
    }

    /**
     * Shows the avatar of uid: from the map of known avatars (keys lower-cased), else from the
     * chat client's user info (then kept in the map); the default user icon otherwise.
     */
    public static void setImageViewForURL(final HashMap<String, String> avatarMap, Handler handler, Activity activity,
                                          final ImageView imageView, final String uid) {
        if (imageView == null) {
            return;
        }
        // Map keys are lower-cased and a null uid maps to "". The chat client lookup still
        // receives the original uid, and since getUserInfo returns null on failure, a failed
        // lookup falls through to the default icon.
        String key = uid == null ? "" : uid.toLowerCase();
        String url = avatarMap == null ? null : avatarMap.get(key);
        if (TextUtils.isEmpty(url)) {
            CTChatUserInfo userInfo = getUserInfo(uid);
            if (userInfo != null) {
                url = userInfo.getPortraitUrl();
                // Only non-empty URLs are cached, so a user with no portrait is looked up again on
                // every call.
                if (avatarMap != null && !TextUtils.isEmpty(url)) {
                    avatarMap.put(key, url);
                }
            }
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.cttour_chat_icon_user);
            return;
        }
        final String avatarUrl = url;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The default user icon is the placeholder while loading, for an empty URI and on
                // failure. Images are cached in memory and on disk.
                DisplayImageOptions opts = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.cttour_chat_icon_user)
                        .showImageForEmptyUri(R.drawable.cttour_chat_icon_user)
                        .showImageOnFail(R.drawable.cttour_chat_icon_user)
                        .cacheInMemory(true).cacheOnDisc(true).build();
                ImageLoader.getInstance().displayImage(avatarUrl, imageView, opts);
            }
        };
        // With a handler, the load is queued on that handler's thread. Without one it runs right
        // away on the calling thread, which should then be the UI thread.
        if (handler != null) {
            handler.post(show);
        } else {
            show.run();
        }
    }

    /**
     * Plays a voice message (url or path) through the TL01 chat client; the row's animation view
     * shows while it plays. direction: 1 own message, 0 other's.
     */
    public static void playAudio(Activity activity, final int direction, final View animView, String url) {
        // Half alpha marks the row as playing until stopAudio runs. The URL or path goes to the
        // client proxy instance keyed "TL01".
        if (animView != null) {
            animView.setVisibility(View.VISIBLE);
            animView.setAlpha(0.5f);
        }
        CTChatClientProxy.getInstance("TL01").play(activity, url, new CTChatPalyCallBack() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onComplete() {
                stopAudio(direction, animView);
            }

            // Pause, resume and prepare leave the view as it is. Only complete, stop and error
            // restore the row, so a paused clip keeps its playing look.
            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStop() {
                stopAudio(direction, animView);
            }

            @Override
            public void onError() {
                stopAudio(direction, animView);
            }
        });
    }

    /** Ends the playing look of a voice row (see playAudio). */
    public static void stopAudio(int direction, final View animView) {
        // View.post queues the reset on the view's UI thread, so the playback callbacks can call
        // it from any thread. A null view is ignored.
        if (animView != null) {
            animView.post(new Runnable() {
                @Override
                public void run() {
                    animView.setAlpha(1.0f);
                    animView.setVisibility(View.GONE);
                }
            });
        }
    }
}
