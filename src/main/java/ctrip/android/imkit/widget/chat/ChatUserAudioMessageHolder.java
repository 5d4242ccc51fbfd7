/*
 * Renders a voice-message bubble and drives its playback through AudioPlayManager, which calls
 * back into this holder as its OnAudioPlayCallback. setData stores the message and its audio
 * content, sizes the bubble by duration and restarts playback if the message is already marked
 * PLAYING. A tap on the bubble either stops the current playback or starts a new one. Playback
 * callbacks report the status to ChatMessageManager along with the injected audio controller, and
 * swap the icon on the UI thread. Download callbacks toggle a spinner and, on success, record the
 * local file path. setData must run before any tap or callback, because both read messageContent
 * and message.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.android.imkit.R;
import ctrip.android.imkit.contract.IAudioController;
import ctrip.android.imkit.manager.AudioPlayManager;
import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imkit.manager.CtripChatStatusManager;
import ctrip.android.imkit.manager.EventBusManager;
import ctrip.android.imkit.utils.DensityUtils;
import ctrip.android.imkit.utils.ThreadUtils;
import ctrip.android.imkit.viewmodel.ImkitChatMessage;
import ctrip.android.imkit.viewmodel.events.AudioMessageFinishedEvent;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.base.core.util.CommonUtil;
import ctrip.foundation.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class ChatUserAudioMessageHolder extends BaseChatUserMessageHolder<CTChatAudioMessage> implements
        AudioPlayManager.OnAudioPlayCallback {
    private TextView tvTime;
    private ImageView tvImage;
    private ProgressBar pbLoading;
    /**
     * Audio payload of the most recently bound message, read by the tap handler and every playback
     * callback.
     */
    private CTChatAudioMessage messageContent;
    private View contentView;
    private View readStatus;

    /**
     * Bubble width bounds in pixels, set in the constructor to 60dp and 180dp.
     */
    private int minContent;
    private int maxContent;

    /**
     * Play status captured at bind time, before this holder starts any playback; it is sent with
     * the finish event.
     */
    private MessagePlayStatus lastPlayStatus;
    private CTChatMessage message;

    /**
     * Passed to every ChatMessageManager status check and update; it stays null until
     * setAudioController is called.
     */
    private IAudioController audioController;

    public void setAudioController(IAudioController audioController) {
        this.audioController = audioController;
    }

    public ChatUserAudioMessageHolder(Context context, boolean isSelf) {
        super(context, isSelf);
        tvTime = itemView.findViewById(R.id.recorder_time);
        tvImage = itemView.findViewById(R.id.id_recorder_anim);
        pbLoading = itemView.findViewById(R.id.loading_status);
        contentView = itemView.findViewById(R.id.recorder_length);

        readStatus = itemView.findViewById(R.id.read_status);

        // The bubble takes both the tap handler below and the base class's popup long-press
        // listener.
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(onPopWindowLongClickListener);
        minContent = DensityUtils.dp2px(itemView.getContext(), 60);
        maxContent = DensityUtils.dp2px(itemView.getContext(), 180);
    }

    @Override
    public void setData(ImkitChatMessage baseMessage, CTChatAudioMessage baseMessageContent) {
        super.setData(baseMessage, baseMessageContent);
        // Shows the duration followed by a double-quote mark, so 5 is displayed as 5".
        tvTime.setText(baseMessageContent.getDuration() + "\"");
        lastPlayStatus = baseMessage.getPlayStatus();
        if (readStatus != null) {
            // The unread marker shows only while the status is UNPLAY; readStatus is null-checked
            // at each use.
            readStatus.setVisibility(baseMessage.getPlayStatus() == MessagePlayStatus.UNPLAY ? View.VISIBLE : View.GONE);
        }

        // A recycled view bound to a message already marked PLAYING restarts playback with this
        // holder as the callback, but only when a URL or a local path exists.
        if (baseMessage.getPlayStatus() == MessagePlayStatus.PLAYING) {
            if (!StringUtil.isEmpty(baseMessageContent.getUrl()) || !StringUtil.isEmpty(baseMessageContent.getPath())) {
                AudioPlayManager.instance().playAudioAnyway(itemView.getContext(), baseMessageContent.getUrl(), baseMessageContent.getPath(), this);
            }
        }

        this.messageContent = baseMessageContent;
        this.message = baseMessage;
        ViewGroup.LayoutParams lParams = contentView.getLayoutParams();
        // The width is 20dp per second, clamped to the range. For example, at density 2 one second
        // is 40px, the minimum is 120px and the maximum is 360px. A 5s clip gives 200px and is
        // kept, 2s gives 80px and is raised to 120px, and 12s gives 480px and is capped at 360px.
        lParams.width = DensityUtils.dp2px(itemView.getContext(), 20) * baseMessageContent.getDuration();
        if (lParams.width < minContent)
            lParams.width = minContent;
        if (lParams.width > maxContent)
            lParams.width = maxContent;
    }

    @Override
    public void onClick(View v) {
        if (v == contentView) {
            // The unread marker hides on tap even when no audio source exists and nothing plays.
            if (readStatus != null) {
                readStatus.setVisibility(View.GONE);
            }

            if (!StringUtil.isEmpty(messageContent.getUrl()) || !StringUtil.isEmpty(messageContent.getPath())) {
                // If ChatMessageManager reports this content as playing for the controller, the
                // tap stops it and clears the status. Otherwise playback starts, unless a P2P call
                // is active, in which case only a toast is shown.
                if (ChatMessageManager.instance().isAudioPlaying(audioController, messageContent)) {
                    //正在播放，终止播放
                    AudioPlayManager.instance().stopAnyway(itemView.getContext());
                    ChatMessageManager.instance().updateAudioStatus(audioController, messageContent, false);
                } else {
                    if (!CtripChatStatusManager.isP2PCalling(v.getContext())) {
                        AudioPlayManager.instance().playAudioAnyway(itemView.getContext(), messageContent.getUrl(), messageContent.getPath(), this);
                    } else {
                        CommonUtil.showToast("当前正在语音通话中");
                    }
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.DELETE);
    }

    @Override
    protected int contentResId() {
        return isSelf ? R.layout.imkit_chat_item_audio_right : R.layout.imkit_chat_item_audio_left;
    }

    @Override
    public void onAudioStarted() {
        // Marks the content as playing, then switches the icon to the animated drawable and starts
        // it; the cast requires that drawable to be an AnimationDrawable.
        ChatMessageManager.instance().updateAudioStatus(audioController, messageContent, true);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvImage.setBackgroundResource(isSelf ? R.drawable.chat_play_self : R.drawable.chat_play_other);
                // Get the background, which has been compiled to an AnimationDrawable object.
                AnimationDrawable frameAnimation = (AnimationDrawable) tvImage.getBackground();
                frameAnimation.start();
            }
        });

    }

    @Override
    public void onAudioStop() {
        // Clears the playing status and restores the static icon.
        ChatMessageManager.instance().updateAudioStatus(audioController, messageContent, false);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvImage.setBackgroundResource(isSelf ? R.drawable.chat_v_anim_self : R.drawable.chat_v_anim_other);
            }
        });
    }

    @Override
    public void onAudioFinished() {
        // Does the same as onAudioStop, then posts an AudioMessageFinishedEvent carrying the
        // bind-time status.
        ChatMessageManager.instance().updateAudioStatus(audioController, messageContent, false);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvImage.setBackgroundResource(isSelf ? R.drawable.chat_v_anim_self : R.drawable.chat_v_anim_other);
                EventBusManager.post(new AudioMessageFinishedEvent(message, lastPlayStatus));
            }
        });
    }

    @Override
    public void onDownloadStarted() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the spinner while the audio file downloads.
                pbLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDownloadComplete(final boolean isSuccess, final String localPath) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbLoading.setVisibility(View.GONE);
                // On failure only the spinner is hidden. On success the message becomes PLAY, the
                // content gets the local path, and the message is handed to updateMessage.
                if (!isSuccess) {
                    return;
                }
                message.setPlayStatus(MessagePlayStatus.PLAY);
                messageContent.setPath(localPath);
                ChatMessageManager.instance().updateMessage(message);
            }
        });
    }

}
