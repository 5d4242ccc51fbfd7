/*
 * Supplies the IM chat extension with order-card holders. Each new CTChatOrderHolder gets the
 * stored context and, when present, the callback that CTL02 cards use on click.
 */
package ctrip.android.tour.im.viewmodel;

import android.content.Context;

import ctrip.android.imkit.extend.ChatExtendBaseHolder;
import ctrip.android.imkit.extend.ChatExtendHolderFactory;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;

/**
 * 自定义Holder 工厂类，用来配置自定义的MessageHolder
 */
public class CTChatOrderHolderFactory implements ChatExtendHolderFactory {
    private Context context;
    private CTChatSendCardCallBack ctChatSendCardCallBack;
    public CTChatOrderHolderFactory(Context context, CTChatSendCardCallBack ctChatSendCardCallBack){
        this.context = context;
        this.ctChatSendCardCallBack = ctChatSendCardCallBack;
    }

    /**
     * The argument is not consulted; every call builds a new holder, and a null callback is simply
     * left unset.
     */
    @Override
    public ChatExtendBaseHolder getItemHolder(Class BaseHolderClass) {
        CTChatOrderHolder ctChatOrderHolder = new CTChatOrderHolder(context);
        if (ctChatSendCardCallBack != null) {
            ctChatOrderHolder.setCtChatSendCardCallBack(ctChatSendCardCallBack);
        }
        return ctChatOrderHolder;
    }
}
