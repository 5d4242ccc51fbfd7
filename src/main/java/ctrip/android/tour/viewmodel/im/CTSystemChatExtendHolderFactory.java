/*
 * Supplies chat list holders for system messages. getItemHolder ignores the requested class and
 * returns a fresh CTSystemChatExtendHolder bound to the context and contactId given at
 * construction, so each call inflates a new view.
 */
package ctrip.android.tour.viewmodel.im;

import android.content.Context;

import ctrip.android.imkit.extend.ChatExtendBaseHolder;
import ctrip.android.imkit.extend.ChatExtendHolderFactory;

public class CTSystemChatExtendHolderFactory implements ChatExtendHolderFactory {
    private Context context;
    private String contactId;

    public CTSystemChatExtendHolderFactory(Context context, String contactId) {
        this.context=context;
        this.contactId=contactId;
    }


    @Override
    public ChatExtendBaseHolder getItemHolder(Class clazz) {
        CTSystemChatExtendHolder ctSystemChatExtendHolder = new CTSystemChatExtendHolder(context,contactId);
        return ctSystemChatExtendHolder;
    }
}
