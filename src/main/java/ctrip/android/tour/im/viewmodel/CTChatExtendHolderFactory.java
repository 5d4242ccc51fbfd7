/*
 * Supplies the IM chat extension with product-card holders. Each new CTProductChatExtendHolder
 * receives the stored context, card callback and contact id.
 */
package ctrip.android.tour.im.viewmodel;

import android.content.Context;

import ctrip.android.imkit.extend.ChatExtendBaseHolder;
import ctrip.android.imkit.extend.ChatExtendHolderFactory;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;

/**
 * 自定义Holder 工厂类，用来配置自定义的MessageHolder
 */
public class CTChatExtendHolderFactory implements ChatExtendHolderFactory {
    private Context context;
    private CTChatSendCardCallBack ctChatSendCardCallBack;
    private String contactId;
    /**
     * The values are kept and handed unchanged to every holder built later.
     */
    public CTChatExtendHolderFactory(Context context,CTChatSendCardCallBack ctChatSendCardCallBack,String contactId){
        this.context = context;
        this.ctChatSendCardCallBack = ctChatSendCardCallBack;
        this.contactId = contactId;
    }

    /**
     * The requested class is not consulted; each call returns a fresh holder.
     */
    @Override
    public ChatExtendBaseHolder getItemHolder(Class BaseHolderClass) {

        CTProductChatExtendHolder ctProductChatExtendHolder = new CTProductChatExtendHolder(context,ctChatSendCardCallBack,contactId);
        return ctProductChatExtendHolder;
    }
}
