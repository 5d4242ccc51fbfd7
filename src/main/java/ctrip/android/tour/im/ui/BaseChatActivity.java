/*
 * Provides the shared chat-screen behaviour that subclasses build on. It listens for location and
 * sync broadcasts and routes them to overridable hooks, inserts emoji into the message editor, and
 * shows a per-message popup with copy, delete and forward actions. onCreate registers the
 * broadcast receiver and gets the cache. onDestroy unregisters the receiver and releases the chat
 * client for channel "TL01". The last popup shown is kept in popupWindow, so
 * dismissOperationWindow and the back key can close it. If a deleted message is the one recorded
 * as playing, the client is stopped and released before onDeleteMessageSuccessful receives the
 * list position.
 */
package ctrip.android.tour.im.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.ChatAdapter;
import ctrip.android.imkit.widget.emoji.EmojiItemInfo;
import ctrip.android.imkit.widget.emoji.EmojiOperationListener;
import ctrip.android.imkit.widget.emoji.EmojiUtils;
import ctrip.android.tour.im.utils.ACache;
import ctrip.android.tour.im.utils.ChatCopyManager;
import ctrip.android.tour.im.widget.ActionSheet;
import ctrip.android.imkit.widget.chat.ChatEditText;
import ctrip.business.chat.CTChatClientProxy;

public class BaseChatActivity extends BaseActivity {

    protected InputMethodManager mInputManager;
    protected NotificationManager mNotificationManager;

    protected ChatEditText mEditText;// 消息编辑器
    protected ImageButton mEmojiIcon;  // 表情按钮
    protected FrameLayout mEmojiLayout; // 表情列表面板

    protected ACache aCache;
    protected PopupWindow popupWindow;
    protected View popupWindowView;


    /**
     * ChannelCode is public, static and not final, but the methods below pass the literal "TL01"
     * to CTChatClientProxy instead of reading this field.
     */
    public static String ChannelCode = "TL01";
    /**
     * Request code used when starting NewChatShareActivity to forward a message, so a subclass can
     * match the result in onActivityResult.
     */
    public final static int ACTIVITY_RESULT_CODE_SEND_MESSAGE = 1001;

    /**
     * The three permission request codes (101 to 102 to 103) are distinct so a permission-result
     * callback can tell which request it is answering.
     */
    protected final int PERMISSION_REQUEST_CODE_CAMER = 101;   // 请求拍照机权限
    protected final int PERMISSION_REQUEST_CODE_STORAGE = 102;  // 请求读写SD卡权限
    protected final int PERMISSION_REQUEST_CODE_AUDIO = 103;  // 请求录音权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Both filters register the same receiver object, and its onReceive tells the two
        // broadcasts apart by their action string.
        IntentFilter fitler = new IntentFilter();
        fitler.addAction("CHAT_ACTION_LOCATION_INFO");
        registerReceiver(locationReceiver, fitler);

        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction("CHAT_NOTIFICATION_SYNC");
        registerReceiver(locationReceiver, syncFilter);

        // The cache is created only when the field is still null, so a subclass that assigned
        // aCache before calling super.onCreate keeps its own instance.
        if (aCache == null) {
            aCache = ACache.get(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The work is posted to the UI thread so background callbacks can call this method. The
     * keyboard is hidden only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and
     * some view has focus, because the focused view supplies the window token.
     */
    protected void hideKeyboard() {
        // 隐藏软键盘
        runOnUiThread(new Runnable() {
            public void run() {
                if (BaseChatActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (BaseChatActivity.this.getCurrentFocus() != null)
                        mInputManager.hideSoftInputFromWindow(BaseChatActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }
    /**
     * 消息列表是否在底部
     * @param adapter
     * @param listView
     * @return
     */
    protected boolean isListBottom(ChatAdapter adapter, ListView listView) {
        // A missing adapter or list counts as being at the bottom.
        if(adapter == null || listView== null){
            return true;
        }
        // The list counts as at the bottom when the last visible position is within two of the
        // item count. For example, with 50 items a last visible position of 48 gives 2 and returns
        // true, while 47 gives 3 and returns false.
        return (adapter.getCount() - listView.getLastVisiblePosition()) <= 2;
    }

    /**
     * Empty hook that subclasses override to send the location string carried by a
     * CHAT_ACTION_LOCATION_INFO broadcast.
     */
    protected void sendLocationMessage(String location) {

    }

    /**
     * Empty hook that runs when a CHAT_NOTIFICATION_SYNC broadcast arrives.
     */
    protected void pullMessagesError() {

    }

    /**
     * A location broadcast passes its "location_info" extra, which is null when the extra is
     * absent, to sendLocationMessage. A sync broadcast calls pullMessagesError, and any other
     * action is ignored.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CHAT_ACTION_LOCATION_INFO".equals(intent.getAction())) {
                String location = intent.getStringExtra("location_info");
                sendLocationMessage(location);
            } else if ("CHAT_NOTIFICATION_SYNC".equals(intent.getAction())) {
                pullMessagesError();
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate; after that, the chat client
        // for channel "TL01" is released.
        unregisterReceiver(locationReceiver);
        CTChatClientProxy.getInstance("TL01").release();
    }

    /**
     * Callback for the emoji panel that edits mEditText and does nothing while that field is still
     * null.
     */
    public EmojiOperationListener listener = new EmojiOperationListener() {
        @Override
        public void selectedEmoji(EmojiItemInfo bean) {
            String value = bean.getValue();
            if (mEditText != null && !TextUtils.isEmpty(value)) {
                // The emoji goes in at the cursor. When getSelectionStart is negative or at the
                // end of the text, it is appended instead. For example, with "hi" and the cursor
                // at 1 it lands between the letters, and with the cursor at 2 it is appended.
                int start = mEditText.getSelectionStart();
                Editable editable = mEditText.getEditableText();
                if (start < 0 || start >= editable.length()) {
                    editable.append(value);
                } else {
                    editable.insert(start, value);
                }
            }
        }

        @Override
        public void selectedBackSpace() {
            if (mEditText != null) {
                // The deletion itself is left to EmojiUtils.backspace, so the editor's handling of
                // emoji stays in one place.
                EmojiUtils.backspace(mEditText);
            }
        }
    };

    /**
     * Each call inflates a new popup and replaces popupWindow, anchored to view. position goes to
     * onDeleteMessageSuccessful and idname goes to the share screen. For a content type not listed
     * below, the method returns before anything is shown or any listener is attached.
     */
    protected void showOperationWindow(View view, final CTChatMessage message, final int position, final String idname) {

        popupWindowView = View.inflate(this, R.layout.cttour_chat_chat_message_operation_window, null);
        TextView tvMessageCopy = (TextView) popupWindowView.findViewById(R.id.btn_chat_message_copy);
        LinearLayout llMessageForward = (LinearLayout) popupWindowView.findViewById(R.id.ll_chat_message_forward);
        TextView tvMessageForward = (TextView) llMessageForward.findViewById(R.id.btn_chat_message_forward);
        ImageView ivMessageForward = (ImageView) llMessageForward.findViewById(R.id.iv_chat_message_forward);
        LinearLayout llMessageDelete = (LinearLayout) popupWindowView.findViewById(R.id.ll_chat_message_delete);
        TextView tvMessageDelete = (TextView) llMessageDelete.findViewById(R.id.btn_chat_message_delete);
        ImageView ivMessageDelete = (ImageView) llMessageDelete.findViewById(R.id.iv_chat_message_delete);

        // Text and remind messages show copy, forward and delete. Image, card and location
        // messages hide copy and the forward icon. Audio and custom messages hide copy, forward
        // and the delete icon, leaving only the delete text.
        if (message.getContent() instanceof CTChatTextMessage) {
            tvMessageCopy.setVisibility(View.VISIBLE);
            llMessageForward.setVisibility(View.VISIBLE);
            llMessageDelete.setVisibility(View.VISIBLE);
        } else if (message.getContent() instanceof CTChatRemindMessage) {
            tvMessageCopy.setVisibility(View.VISIBLE);
            llMessageForward.setVisibility(View.VISIBLE);
            llMessageDelete.setVisibility(View.VISIBLE);
        } else if (message.getContent() instanceof CTChatImageMessage) {
            tvMessageCopy.setVisibility(View.GONE);
            ivMessageForward.setVisibility(View.GONE);
            llMessageForward.setVisibility(View.VISIBLE);
            llMessageDelete.setVisibility(View.VISIBLE);
        } else if (message.getContent() instanceof CTChatCardMessage) {
            tvMessageCopy.setVisibility(View.GONE);
            llMessageForward.setVisibility(View.VISIBLE);
            ivMessageForward.setVisibility(View.GONE);
            llMessageDelete.setVisibility(View.VISIBLE);
        } else if (message.getContent() instanceof CTChatLocationMessage) {
            tvMessageCopy.setVisibility(View.GONE);
            llMessageForward.setVisibility(View.VISIBLE);
            ivMessageForward.setVisibility(View.GONE);
            llMessageDelete.setVisibility(View.VISIBLE);
        } else if (message.getContent() instanceof CTChatAudioMessage) {
            tvMessageCopy.setVisibility(View.GONE);
            llMessageForward.setVisibility(View.GONE);
            llMessageDelete.setVisibility(View.VISIBLE);
            ivMessageDelete.setVisibility(View.GONE);
        } else if (message.getContent() instanceof CTChatCustomMessage) {
            tvMessageCopy.setVisibility(View.GONE);
            llMessageForward.setVisibility(View.GONE);
            llMessageDelete.setVisibility(View.VISIBLE);
            ivMessageDelete.setVisibility(View.GONE);
        } else {
            return;
        }

        // The layout is measured with UNSPECIFIED so the popup can be sized to its content,
        // because that width and height are needed to position it below.
        popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(),
                popupWindowView.getMeasuredHeight());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup is centred over the anchor and placed 5 pixels above it. For example, an
        // anchor at x=100 with width 200 and a popup 120 wide gives x=(200-120)/2+100=140, and an
        // anchor top of 500 with a popup 60 high gives y=500-60-5=435.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (view.getWidth() - popupWindow.getWidth()) / 2 + location[0], location[1] - popupWindow.getHeight() - 5);

        // Text and remind content is copied to the system clipboard as plain text. Image content
        // is handed to ChatCopyManager instead, and any other type does nothing here.
        tvMessageCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (message.getContent() instanceof CTChatTextMessage) {
                    String copyText = ((CTChatTextMessage) message.getContent()).getContent();
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(null, copyText);
                    cm.setPrimaryClip(clipData);
                } else if (message.getContent() instanceof CTChatRemindMessage) {
                    String copyText = ((CTChatRemindMessage) message.getContent()).getContent();
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(null, copyText);
                    cm.setPrimaryClip(clipData);
                } else if (message.getContent() instanceof CTChatImageMessage) {
                    ChatCopyManager.getInstance(getApplicationContext()).setCTChatMessage(message);
                }

            }
        });

        // Deleting needs confirmation through an ActionSheet whose only other button is "删除", so
        // it is reported as index 0.
        tvMessageDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ActionSheet.createBuilder(
                        getApplicationContext(),
                        getSupportFragmentManager()).setDescription("删除该消息将不会出现在你的消息记录中")
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("删除")
                        .setCancelableOnTouchOutside(true)
                        .setListener(
                                new ActionSheet.ActionSheetListener() {

                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        if (index == 0) {
                                            // The follow-up runs only when the client reports the
                                            // delete succeeded. If the deleted message equals the
                                            // one ChatCopyManager records as playing, playback is
                                            // stopped, the client released and the record reset,
                                            // so no reference to the removed message is kept.
                                            if (CTChatClientProxy.getInstance("TL01").deleteMessage(message)) {

                                                CTChatMessage ctChatMessage = ChatCopyManager.getInstance(getApplication()).getPlayMessage();
                                                if (ctChatMessage != null && ctChatMessage.equals(message)) {
                                                    CTChatClientProxy.getInstance("TL01").stop();
                                                    CTChatClientProxy.getInstance("TL01").release();
                                                    ChatCopyManager.getInstance(getApplication()).resetPlayMessage();
                                                }
                                                // Subclasses override onDeleteMessageSuccessful to
                                                // remove the item at this list position from their
                                                // own data.
                                                onDeleteMessageSuccessful(position);

                                            }
                                        }
                                    }
                                }).show();

            }
        });
        // Forwarding starts NewChatShareActivity with the message and idname as extras, and the
        // result comes back under ACTIVITY_RESULT_CODE_SEND_MESSAGE.
        tvMessageForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                Intent intent = new Intent();
                intent.setClass(BaseChatActivity.this, NewChatShareActivity.class);
                intent.putExtra("share_message", message);
                intent.putExtra("idname", idname);

                startActivityForResult(intent, ACTIVITY_RESULT_CODE_SEND_MESSAGE);
            }
        });

    }

    /**
     * Can be called when no popup was ever created or when it is already closed; it does nothing
     * in those cases.
     */
    protected void dismissOperationWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    protected void onDeleteMessageSuccessful(int position) {

    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Back closes an open popup and consumes the event, otherwise it goes to super. The volume
        // keys raise or lower the music stream with sound and UI feedback and are consumed by
        // returning true. All other keys go to super.
        boolean result = true;
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                result = super.onKeyDown(keyCoder, event);
            }
        } else if (keyCoder == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
        } else if (keyCoder == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
        } else {
            result = super.onKeyDown(keyCoder, event);
        }
        return result;
    }
}
