/*
 * EditText that takes over paste. When ChatMessageManager holds a copied chat message, both a
 * context-menu paste and a click on a menu item using this view as listener pass that message to
 * the paused listener. In that case the normal text paste does not happen; otherwise paste behaves
 * as usual.
 */
package ctrip.android.imkit.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.EditText;

import ctrip.android.imkit.manager.ChatMessageManager;
import ctrip.android.imlib.service.CTChatMessage;

/**
 * ChatEditText. listen on text long clicked on get the message
 * 
 */
public class ChatEditText extends EditText implements MenuItem.OnMenuItemClickListener {

    private boolean sOnTextContextMenuItemWorks;
    private OnCTChatMessagePausedListener pausedListener;
    private Context mContext = null;

    public ChatEditText(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
    }

    public ChatEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        init();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        sOnTextContextMenuItemWorks = true;
        // Paste is consumed whenever a held message exists, even if no listener is set. Only when
        // none exists does the normal text paste run.
        if (id == android.R.id.paste && doCopyImage()) {
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * Only one listener is kept, so each call replaces the previous one.
     */
    public void addOnCTChatMessagePausedListener(OnCTChatMessagePausedListener listener) {
        pausedListener = listener;
    }

    /**
     * OnCTChatMessagePausedListener callback
     */
    public interface OnCTChatMessagePausedListener {
        void onPause(CTChatMessage chatMessage);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return doCopyImage();
    }

    private boolean doCopyImage() {
        boolean success = false;

        CTChatMessage message = ChatMessageManager.instance().getCTChatMessage();
        if (message != null) {
            if (pausedListener != null)
                pausedListener.onPause(message);
            // Success depends only on a held message being present, not on whether a listener
            // received it.
            success = true;
        }

        return success;
    }

    public OnCTChatMessagePausedListener getPausedListener() {

        return pausedListener;
    }

}
