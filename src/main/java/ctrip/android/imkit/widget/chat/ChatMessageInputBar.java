/*
 * A chat input bar that holds a text field, a send button and three panels (a grid of extra
 * actions, an emoji panel and an audio record button), of which at most one is shown at a time
 * alongside the soft keyboard. Typed text goes through clickOnSendText to the host's
 * OnSendMessageListener, either as plain text or, when mentions are stored in atUserMap, with
 * their user ids. Picked images and finished recordings are posted to the UI thread before being
 * handed to the same listener. Camera, gallery and recording first pass a permission check, whose
 * grant callback starts the action. The host context must be an Activity, because init and the
 * permission code cast it.
 */
package ctrip.android.imkit.widget.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.OnChooseCallback;
import ctrip.android.imkit.extend.ChatExtendViewListener;
import ctrip.android.imkit.location.LocationChooseActivity;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.utils.InputMethodUtils;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.utils.Utils;
import ctrip.android.imkit.widget.emoji.ChatEmojiPan;
import ctrip.android.imkit.widget.emoji.EmojiItemInfo;
import ctrip.android.imkit.widget.emoji.EmojiUtils;
import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.picupload.ImagePicker;
import ctrip.base.logical.picupload.ImagePickerCallback;
import ctrip.business.util.AppInfoUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance registers itself as the focus, click, touch, key, long-click and text listener of
 * its own children, and as the emoji and member-choice callback, so every input event lands in a
 * method of this class.
 */
public class ChatMessageInputBar extends FrameLayout implements View.OnFocusChangeListener, View.OnClickListener,
        TextWatcher, ChatEmojiPan.OnEmojiEditListener, OnChooseCallback, View.OnKeyListener, View.OnLongClickListener,
        View.OnTouchListener {


    private ChatEditText cetInput;
    private Button btSend;

    private ImageView ivVoice;

    private ImageButton ivEmoji;
    private View lMorePan;
    private ImageButton vMoreBtn;

    private ChatEmojiPan chatEmojiPan;
    private AudioRecordButton tvRecordingPan;

    private ChatMessageInputBarGridView gridView;

    private View vImage;
    private View vCamera;
    private View vLocation;

    /**
     * Read only in onClick, where it picks the group or private prefix of each logged event code.
     */
    private boolean isGroupChat;

    private OnInputTapedListener onInputTapedListener;

    private OnSendMessageListener onSendMessageListener;
    private OnPansPopListener onPansPopListener;
    private OnMorePanVisible onMorePanVisible;

    private OnChooseAtRequest onChooseAtRequest;

    /**
     * The three panels hideOtherPans switches between; filled in init after the views are found.
     */
    private View[] allPans;
    /**
     * Request codes that route permission results in permissionListener; the storage code is also
     * sent with its own listener by requestStoragePermission.
     */
    protected final int PERMISSION_REQUEST_CODE_CAMER = 101;
    protected final int PERMISSION_REQUEST_CODE_STORAGE = 102;
    protected final int PERMISSION_REQUEST_CODE_AUDIO = 103;
    /**
     * Built in init from the context cast to Activity, so a non-Activity context makes
     * construction throw ClassCastException.
     */
    private ImagePicker mImagePicker = null;
    /**
     * Maps each mentioned display name to its user id. Putting the same name again replaces the
     * earlier id. The map is emptied after a send goes through, and a name is dropped when its
     * mention is deleted.
     */
    private ArrayMap<String, String> atUserMap = new ArrayMap<>();
    private ChatExtendViewListener tourListener;

    public void setGroupChat(boolean groupChat) {
        isGroupChat = groupChat;
    }

    public ChatMessageInputBar(Context context) {
        super(context);
        init();
    }

    public ChatMessageInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //初始化
    private void init() {
        // Inflation has to come first, because every findViewById below looks up children of the
        // inflated layout.
        inflate(getContext(), R.layout.imkit_chat_message_input_bar, this);
        cetInput = (ChatEditText) findViewById(R.id.chat_input);
        lMorePan = findViewById(R.id.chat_send_group_msg_moreChoose);
        vMoreBtn = (ImageButton) findViewById(R.id.chat_btn_more);
        btSend = (Button) findViewById(R.id.chat_chat_send_button);
        chatEmojiPan = (ChatEmojiPan) findViewById(R.id.chat_emoji_pan);
        ivEmoji = (ImageButton) findViewById(R.id.chat_btn_emoji);
        tvRecordingPan = (AudioRecordButton) findViewById(R.id.recordButton);
        ivVoice = (ImageView) findViewById(R.id.chat_voice_input);
        gridView = (ChatMessageInputBarGridView) findViewById(R.id.ll_chat_send_group_msg_moreChoose);
        // A quarter of the screen width per cell gives four cells across; for example a 1080 px
        // wide screen yields 270 px cells.
        gridView.setCellWidth(AppInfoUtil.getScreenWidth() / 4);
        gridView.setCellHeight(AppInfoUtil.dip2px(getContext(), 100));
        vImage = createButton(getResources().getString(R.string.chat_send_msg_picture), R.drawable.chat_icon_pic);
        vCamera = createButton(getResources().getString(R.string.chat_send_msg_photo), R.drawable.chat_icon_photograph);
        vLocation = createButton(getResources().getString(R.string.chat_send_msg_location), R.drawable.chat_icon_location);

        // Built-in buttons get fixed ids so onClick can dispatch on the id; buttons from
        // addExtendButton get no id and are dispatched by tag instead.
        gridView.addView(R.id.chat_picture, vImage);
        gridView.addView(R.id.chat_camera, vCamera);
        gridView.addView(R.id.chat_location, vLocation);
        allPans = new View[]{lMorePan, chatEmojiPan, tvRecordingPan};
        cetInput.setOnFocusChangeListener(this);
        cetInput.setOnTouchListener(this);
        vMoreBtn.setOnClickListener(this);
        cetInput.addTextChangedListener(this);
        btSend.setOnClickListener(this);
        ivEmoji.setOnClickListener(this);
        ivVoice.setOnClickListener(this);
        chatEmojiPan.setOnEmojiEditListener(this);
        vImage.setOnClickListener(this);
        vLocation.setOnClickListener(this);
        vCamera.setOnClickListener(this);
        tvRecordingPan.setOnClickListener(this);

        mImagePicker = new ImagePicker((Activity) getContext());

        // The recorder may call back off the UI thread, so onSendAudioMessage posts the send to
        // the UI thread.
        tvRecordingPan.setAudioFinishRecorderListener(new CTChatAudioFinishRecorderCallBack() {
            @Override
            public void onFinished(float seconds, String filePath) {
                onSendAudioMessage(seconds, filePath);
            }
        });

        // When the edit text fires its paused callback with a message, a preview dialog is shown,
        // and only its click forwards the message to onPasteImage.
        cetInput.addOnCTChatMessagePausedListener(new ChatEditText.OnCTChatMessagePausedListener() {
            @Override
            public void onPause(final CTChatMessage message) {
                ChatMessageManager.instance().showImagePreviewDialog(getContext(), message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onSendMessageListener != null)
                            onSendMessageListener.onPasteImage(message);
                    }
                });
            }
        });

        cetInput.setOnLongClickListener(this);

        cetInput.setOnKeyListener(this);
    }

    public void setOnInputTapedListener(OnInputTapedListener onInputTapedListener) {
        this.onInputTapedListener = onInputTapedListener;
    }

    public void setOnSendMessageListener(OnSendMessageListener onSendMessageListener) {
        this.onSendMessageListener = onSendMessageListener;
    }

    public void setOnChooseAtRequest(OnChooseAtRequest onChooseAtRequest) {
        this.onChooseAtRequest = onChooseAtRequest;
    }

    public void setOnPansPopListener(OnPansPopListener onPansPopListener) {
        this.onPansPopListener = onPansPopListener;
    }

    public void setOnMorePanVisible(OnMorePanVisible onMorePanVisible) {
        this.onMorePanVisible = onMorePanVisible;
    }


    /**
     * Returns the bar to its resting state: no focus, no keyboard, more and emoji panels hidden,
     * default icons, and popUp(false) reported. The recording panel's visibility is left as it is.
     */
    public void resetPosition() {
        cetInput.clearFocus();
        lMorePan.setVisibility(View.GONE);
        chatEmojiPan.setVisibility(View.GONE);
        InputMethodUtils.hideSoftKeyboard(cetInput);
        ivEmoji.setImageResource(R.drawable.chat_emoji);
        ivVoice.setImageResource(R.drawable.chat_voice);

        if (onPansPopListener != null)
            onPansPopListener.onPopUp(false);

    }

    /**
     * On gaining focus, hideOtherPans(null) first reports popUp(false), then the call below
     * reports popUp(true), so the host's last value is true. Losing focus only reports status 3.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && onInputTapedListener != null) {
            onInputTapedListener.onInputTapped();
            onInputTapedListener.onTextChanged(2);
            hideOtherPans(null);
            InputMethodUtils.showSoftKeyboard(cetInput);
        }
        if (hasFocus && onPansPopListener != null)
            onPansPopListener.onPopUp(true);
        if (!hasFocus && onInputTapedListener != null)
            onInputTapedListener.onTextChanged(3);
    }

    @Override
    public void onClick(View v) {
        // Built before the tag check, so extension buttons never use it and are never logged.
        Map<String, Object> datas = new HashMap<>();
        datas.put("ChannelCode", "im");
        // Extension buttons carry their listener in the tag and are handled here, ahead of any id
        // dispatch.
        if (v.getTag() != null && v.getTag() instanceof ChatExtendViewListener) {
            ((ChatExtendViewListener) v.getTag()).onClick(v);
            return;
        }
        int vId = v.getId();
        if (vId == R.id.chat_btn_more) {
            clickOnMore();
            CtripActionLogUtil.logCode(this.isGroupChat ?
                    "im_groupchat_clickplus" : "im_privatechat_clickplus", datas);
        } else if (vId == R.id.chat_chat_send_button) {
            clickOnSendText();
        } else if (vId == R.id.chat_btn_emoji) {
            clickOnEmojiBtn();
            CtripActionLogUtil.logCode(this.isGroupChat ?
                    "im_groupchat_clickemoji" : "im_privatechat_clickemoji", datas);
        } else if (vId == R.id.chat_voice_input) {
            clickOnVoiceBtn();
            CtripActionLogUtil.logCode(this.isGroupChat ?
                    "im_groupchat_clickvioce" : "im_privatechat_clickvioce", datas);
        } else if (vId == R.id.chat_camera) {
            clickOnCamera();
            CtripActionLogUtil.logCode(this.isGroupChat ?
                    "im_groupchat_clickphoto" : "im_privatechat_clickphoto", datas);
        } else if (vId == R.id.chat_location) {
            clickOnLocationBtn();
            CtripActionLogUtil.logCode(this.isGroupChat ?
                    "im_groupchat_clicklocation" : "im_privatechat_clicklocation", datas);
        } else if (vId == R.id.chat_picture) {
            clickOnImage();
            CtripActionLogUtil.logCode(this.isGroupChat ?
                    "im_groupchat_clickpicture" : "im_privatechat_clickpicture", datas);
        } else if (vId == R.id.recordButton) {
            // The record button only triggers the permission request; when audio permission is
            // granted, permissionListener resets the button.
            requestAudioPermission();
        }
    }


    /**
     * Touching the input closes every panel. Returning false lets the edit text still take focus
     * and place the cursor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.chat_input) {
            hideOtherPans(null);
        }
        return false;
    }


    private void clickOnImage() {
        startGallery();
    }

    private void clickOnCamera() {
        startCamera();
    }

    private void doCamera() {
        // A picked photo goes to onSendImagesMessage; a cancel does nothing.
        mImagePicker.openCamera(204800, false, "im", new ImagePickerCallback() {
            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                onSendImagesMessage(picInfoList);
            }

            @Override
            public void onPickCancel() {

            }
        });
    }

    private void doImage() {
        // Same flow as doCamera, but from the gallery picker.
        mImagePicker.openImagePicker(3, 204800, false, false,
                "", "im", new ImagePickerCallback() {
                    @Override
                    public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                        onSendImagesMessage(picInfoList);
                    }

                    @Override
                    public void onPickCancel() {

                    }
                });


    }

    /**
     * The null check runs inside the runnable, so a listener set or cleared before the post runs
     * is the one that counts.
     */
    private void onSendImagesMessage(final ArrayList<ImagePicker.ImageInfo> picInfoList) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onSendMessageListener != null) {
                    onSendMessageListener.onSendImage(picInfoList);
                }
            }
        });
    }

    private void onSendAudioMessage(final float seconds, final String filePath) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onSendMessageListener != null) {
                    onSendMessageListener.onSendAudio(seconds, filePath);
                }
            }
        });
    }

    /**
     * The chosen location is not received here; this only launches the activity and closes the
     * panels.
     */
    private void clickOnLocationBtn() {
        Intent location = new Intent(getContext(), LocationChooseActivity.class);
        getContext().startActivity(location);
        hideOtherPans(null);
    }

    /**
     * Toggles voice mode. Opening hides the text field and lets hideOtherPans show the record
     * button with a keyboard icon on the voice button. Closing restores the field and icon. In
     * both cases popUp(false) is reported last, even after hideOtherPans reported true on opening.
     */
    private void clickOnVoiceBtn() {
        if (tvRecordingPan.getVisibility() == VISIBLE) {
            tvRecordingPan.setVisibility(GONE);
            cetInput.setVisibility(VISIBLE);
            ivVoice.setImageResource(R.drawable.chat_voice);
        } else {
            hideOtherPans(tvRecordingPan);
            cetInput.setVisibility(GONE);
        }
        if (onPansPopListener != null)
            onPansPopListener.onPopUp(false);
    }

    private void clickOnEmojiBtn() {
        // Made visible first, so tapping emoji while in voice mode brings the text field back.
        cetInput.setVisibility(VISIBLE);
        if (chatEmojiPan.getVisibility() == VISIBLE) {
            chatEmojiPan.setVisibility(GONE);
            ivEmoji.setImageResource(R.drawable.chat_emoji);
            if (onPansPopListener != null)
                onPansPopListener.onPopUp(false);
        } else {
            hideOtherPans(chatEmojiPan);
        }
    }

    /**
     * Both icons are reset before the toggle. onMorePanVisible fires only when opening, just
     * before the panel is shown.
     */
    private void clickOnMore() {
        cetInput.setVisibility(VISIBLE);
        ivEmoji.setImageResource(R.drawable.chat_emoji);
        ivVoice.setImageResource(R.drawable.chat_voice);
        if (lMorePan.getVisibility() == VISIBLE) {
            lMorePan.setVisibility(GONE);
            if (onPansPopListener != null)
                onPansPopListener.onPopUp(false);
        } else {
            if (onMorePanVisible != null)
                onMorePanVisible.onVisible();
            hideOtherPans(lMorePan);
        }
    }

    //只显示panel键盘消失
    private void hideOtherPans(View currentPan) {
        // A null or unknown currentPan hides all three panels.
        for (View pan : allPans) {
            if (pan == currentPan) {
                pan.setVisibility(View.VISIBLE);
            } else {
                pan.setVisibility(View.GONE);
            }
        }
        if (currentPan != null) {
            InputMethodUtils.hideSoftKeyboard(currentPan);
            // The button whose panel is open shows a keyboard icon, so tapping it again returns to
            // typing.
            if (currentPan.equals(chatEmojiPan)) {
                ivEmoji.setImageResource(R.drawable.chat_keyboard);
                ivVoice.setImageResource(R.drawable.chat_voice);
            } else if (currentPan.equals(tvRecordingPan)) {
                ivEmoji.setImageResource(R.drawable.chat_emoji);
                ivVoice.setImageResource(R.drawable.chat_keyboard);
            } else {
                ivEmoji.setImageResource(R.drawable.chat_emoji);
                ivVoice.setImageResource(R.drawable.chat_voice);
            }
        } else {
            ivVoice.setImageResource(R.drawable.chat_voice);
            ivEmoji.setImageResource(R.drawable.chat_emoji);
        }
        // Reports true only when a panel was opened here.
        if (onPansPopListener != null)
            onPansPopListener.onPopUp(currentPan != null);
    }

    private void clickOnSendText() {
        // Trimmed, so a message made only of spaces is rejected with a toast.
        String text = cetInput.getText().toString().trim();

        if (StringUtil.isEmpty(text)) {
            Toast.makeText(getContext(), "不可发空白消息", Toast.LENGTH_SHORT).show();
        } else {
            // With no listener set, nothing is sent and the text and mentions stay in place.
            if (onSendMessageListener != null) {
                if (atUserMap.isEmpty())
                    onSendMessageListener.onSendText(text);
                else {
                    // Two names mapped to the same id put that id into the values twice.
                    onSendMessageListener.onSendAt(text, atUserMap.values());
                }
                // Clearing the text runs afterTextChanged, which hides the send button and reports
                // status 3.
                cetInput.setText("");
                atUserMap.clear();
            }
        }
    }

    @Override
    public void onEmojiInput(EmojiItemInfo emoji) {
        String emojiText = emoji.getValue();
        if (cetInput == null || TextUtils.isEmpty(emojiText))
            return;

        // A cursor at the end (index equals length) or no selection (-1) appends; otherwise the
        // emoji goes in at the cursor. For example, with text "ab" a cursor at 1 gives "a" + emoji
        // + "b", while a cursor at 2 appends.
        int index = cetInput.getSelectionStart();
        Editable editable = cetInput.getEditableText();
        if (index < 0 || index >= editable.length())
            editable.append(emojiText);
        else
            editable.insert(index, emojiText);
    }

    @Override
    public void onDeleteClicked() {
        if (cetInput == null)
            return;

        // Deletion before the cursor is left to EmojiUtils.backspace.
        EmojiUtils.backspace(cetInput);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The untrimmed text is tested, so whitespace alone still shows the send button.
        boolean hasWord = !StringUtil.isEmpty(s.toString());
        btSend.setVisibility(hasWord ? VISIBLE : GONE);
        vMoreBtn.setVisibility(hasWord ? GONE : VISIBLE);
        if (!hasWord && onInputTapedListener != null) {
            onInputTapedListener.onTextChanged(3);
        } else if (onInputTapedListener != null) {
            onInputTapedListener.onTextChanged(2);
        }

        // The toast repeats on every change at or above 300 characters. Nothing here stops more
        // text from being entered.
        if (s.toString().length() >= 300) {
            Toast.makeText(getContext(), "您输入的信息长度已达到最大限制", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires only when characters were inserted and the character just before the cursor is
        // '@'.
        if (count != 0 &&
                cetInput.getSelectionStart() > 0 &&
                s.toString().substring(cetInput.getSelectionStart() - 1, cetInput.getSelectionStart()).equals("@")) {

            boolean needChoosePerson = true;
            // An ASCII letter or digit right before the '@' cancels the chooser. For example "a@"
            // opens nothing, while "@" at the start or " @" opens it.
            if (cetInput.getSelectionStart() - 2 >= 0) {
                String tempPrefix = s.toString().substring(cetInput.getSelectionStart() - 2, cetInput.getSelectionStart() - 1);
                if (('a' <= tempPrefix.charAt(0) && tempPrefix.charAt(0) <= 'z') ||
                        ('A' <= tempPrefix.charAt(0) && tempPrefix.charAt(0) <= 'Z') ||
                        ('0' <= tempPrefix.charAt(0) && tempPrefix.charAt(0) <= '9')) {
                    needChoosePerson = false;
                }
            }
            if (needChoosePerson && onChooseAtRequest != null) {
                // The host opens a member chooser and reports back through onChooseSuccess or
                // onChooseCancel on this bar.
                onChooseAtRequest.onStartChoose(this);
                InputMethodUtils.hideSoftKeyboard(cetInput);
                if (onPansPopListener != null)
                    onPansPopListener.onPopUp(false);
            }
        }
    }


    /**
     * Shared by the camera and audio requests. The camera and audio branches act only when the
     * permission array is exactly their two requested constants, in either order.
     */
    private PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onPermissionsGranted(int requestCode, int[] grantResults, String... permission) {
            if (requestCode == PERMISSION_REQUEST_CODE_CAMER) {
                if (permission != null && permission.length == 2
                        && (((permission[0] == Manifest.permission.CAMERA)
                                && (permission[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                        ((permission[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && (permission[1] == Manifest.permission.CAMERA)))) {
                    doCamera();
                }
                return;
            } else if (requestCode == PERMISSION_REQUEST_CODE_STORAGE) {
                doImage();
            } else if (requestCode == PERMISSION_REQUEST_CODE_AUDIO) {
                if (permission != null && permission.length == 2
                        && (((permission[0] == Manifest.permission.RECORD_AUDIO)
                        && (permission[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                        ((permission[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && (permission[1] == Manifest.permission.RECORD_AUDIO)))) {
                    tvRecordingPan.reset();
                }
                return;
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, int[] grantResults, String... permission) {
        }

        @Override
        public void onShowRequestPermissionRationale(final int requestCode,
                                                     boolean firsttime, final String... permission) {
            // When a rationale would be shown, the same permissions are requested again at once
            // with the same code.
            if (permission != null && permission.length > 0) {
                PermissionsDispatcher.requestPermissions((Activity) getContext(), requestCode, permission);
            }
        }

        @Override
        public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permission) {

        }
    };

    /**
     * Uses its own listener, so any grant for this request opens the gallery without checking
     * which permission was granted.
     */
    private void requestStoragePermission() {
        String[] requestPermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        PermissionsDispatcher.checkPermissions((Activity) getContext(), PERMISSION_REQUEST_CODE_STORAGE,
                new PermissionListener() {
                    @Override
                    public void onPermissionsGranted(int requestCode, int[] grantResults, String... permission) {
                        doImage();
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, int[] grantResults, String... permission) {

                    }

                    @Override
                    public void onShowRequestPermissionRationale(final int requestCode,
                                                                 boolean firsttime, final String... permission) {
                        if (permission != null && permission.length > 0) {
                            PermissionsDispatcher.requestPermissions((Activity) getContext(), requestCode, permission);
                        }
                    }

                    @Override
                    public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permission) {

                    }
                }, requestPermissions);
    }

    /**
     * Camera and storage are asked for together; the grant reaches permissionListener under code
     * 101.
     */
    private void requestCameraPermission() {
        String[] requestPermissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        PermissionsDispatcher.checkPermissions((Activity) getContext(), PERMISSION_REQUEST_CODE_CAMER, permissionListener, requestPermissions);
    }

    /**
     * Recording and storage are asked for together; the grant reaches permissionListener under
     * code 103.
     */
    private void requestAudioPermission() {
        String[] requestPermissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        PermissionsDispatcher.checkPermissions((Activity) getContext(), PERMISSION_REQUEST_CODE_AUDIO, permissionListener, requestPermissions);
    }


    private void startCamera() {
        requestCameraPermission();
    }

    private void startGallery() {
        requestStoragePermission();
    }


    @Override
    public void onChooseSuccess(CTChatGroupMember memberStr) {
        // The display name is built by Utils.getUserName from the member's id and nick;
        // chooseSuccess then stores it against the id.
        String name = Utils.getUserName(memberStr.getUserId(), memberStr.getNick());
        chooseSuccess(name, memberStr.getUserId());
    }

    public void chooseSuccess(String name, String uid) {
        cetInput.setText(cetInput.getText().toString() + name + " ");
        cetInput.setSelection(cetInput.getText().length());
        atUserMap.put(name, uid);
    }

    /**
     * Like chooseSuccess, but writes the '@' itself, for mentions that do not start from a typed
     * '@'.
     */
    public void addAtText(String userId, String text) {
        cetInput.setText(cetInput.getText().toString() + "@" + text + " ");
        cetInput.setSelection(cetInput.getText().length());
        atUserMap.put(text, userId);
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            final String currentText = cetInput.getText().toString();
            // Takes everything after the last '@'. With no '@', lastIndexOf gives -1 and the whole
            // text is looked up.
            String currentName = currentText.substring(currentText.lastIndexOf("@") + 1, currentText.length());
            String currentUID = atUserMap.get(currentName);
            // A mention is removed only when that tail equals a stored name exactly. For example
            // "hi @X" with X stored becomes "hi ", while "hi @X " misses because of the trailing
            // space.
            if (!StringUtil.isEmpty(currentUID)) {
                atUserMap.remove(currentName);
                // Posted so the replacement runs after the editor has handled the current key. An
                // '@' at index 0 clears the field; otherwise the text is cut just before the '@'
                // and the cursor goes to its end.
                cetInput.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentText.lastIndexOf("@") > 0) {
                            cetInput.setText(currentText.substring(0, currentText.lastIndexOf("@")));
                            cetInput.setSelection(currentText.substring(0, currentText.lastIndexOf("@")).length());
                        } else {
                            cetInput.setText("");
                        }
                    }
                });
            }
            // Returning false lets the editor still process the key.
            return false;
        }
        return false;
    }


    @Override
    public void onChooseCancel() {

    }

    @Override
    public boolean onLongClick(View v) {
        // Applies only to the input while the message manager holds a message. On devices whose
        // brand starts with one of the two listed prefixes, the paused callback fires directly and
        // the long click is consumed.
        if (v == cetInput && ChatMessageManager.instance().getCTChatMessage() != null) {
            if (Build.BRAND.toLowerCase().startsWith("vivo") ||
                    Build.BRAND.toLowerCase().startsWith("xiaomi")) {
                if (cetInput.getPausedListener() != null)
                    cetInput.getPausedListener().onPause(ChatMessageManager.instance().getCTChatMessage());
                return true;
            }
        }
        return false;
    }


    /**
     * Implemented by the host; onSendAt receives the full text with its mentions, plus the user
     * ids stored in atUserMap.
     */
    public interface OnSendMessageListener {
        void onSendText(String content);

        void onSendImage(ArrayList<ImagePicker.ImageInfo> picInfoList);

        void onSendAudio(float seconds, String filePath);

        void onPasteImage(CTChatMessage message);

        void onSendAt(String content, Collection<String> uids);
    }

    public interface OnChooseAtRequest {
        void onStartChoose(OnChooseCallback callback);
    }

    /**
     * onTextChanged gets 2 when the input gains focus or holds text, and 3 when it loses focus or
     * becomes empty.
     */
    public interface OnInputTapedListener {

        void onInputTapped();

        void onTextChanged(int status);

    }

    /**
     * Receives true when the keyboard comes up on focus or a panel is opened through
     * hideOtherPans, and false when the bar collapses.
     */
    public interface OnPansPopListener {
        void onPopUp(boolean isPopUp);
    }

    public interface OnMorePanVisible {
        void onVisible();
    }

    /**
     * Calls with a null icon or empty text are ignored. Each accepted call adds one grid button,
     * whose tag carries the listener so onClick routes to it.
     */
    public void addExtendButton(ChatExtendViewListener listener, Bitmap icon, String text) {
        if (icon == null || TextUtils.isEmpty(text))
            return;

        tourListener = listener;
        View view = createButton(text, icon);
        view.setOnClickListener(this);
        view.setTag(listener);
        gridView.addView(view);
    }

    private View createButton(String text, int iconID) {
        // Inflated with no parent, so the grid supplies layout parameters when the view is added.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.imkit_chat_item_input_button, null);
        ((ImageButton) view.findViewById(R.id.button_img)).setBackgroundResource(iconID);
        ((TextView) view.findViewById(R.id.button_text)).setText(text);
        return view;
    }

    private View createButton(String text, Bitmap icon) {
        // The bitmap is wrapped in a BitmapDrawable and used as the button background, as the
        // other overload does with a resource id.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.imkit_chat_item_input_button, null);
        ((ImageButton) view.findViewById(R.id.button_img)).setBackgroundDrawable(new BitmapDrawable(icon));
        ((TextView) view.findViewById(R.id.button_text)).setText(text);
        return view;
    }

}
