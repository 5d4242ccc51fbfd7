/*
 * Supplies system-message holders to the chat kit and carries the context and contact id given at
 * construction into each one. getItemHolder ignores the requested class and builds a new
 * CTSystemChatExtendHolder on every call.
 */
package ctrip.android.tour.im.viewmodel;

import android.content.Context;

import ctrip.android.imkit.extend.ChatExtendBaseHolder;
import ctrip.android.imkit.extend.ChatExtendHolderFactory;

/**
 * 系统消息
 */

public class CTSystemChatExtendHolderFactory implements ChatExtendHolderFactory {
    private Context context;
    private String contactId;

    public CTSystemChatExtendHolderFactory(Context _context, String contactIdStr) {
        this.context = _context;
        this.contactId = contactIdStr;
    }

    @Override
    public ChatExtendBaseHolder getItemHolder(Class clazz) {
        CTSystemChatExtendHolder ctSystemChatExtendHolder = new CTSystemChatExtendHolder(context, contactId);
        return ctSystemChatExtendHolder;
    }
}
