/*
 * Supplies the chat extension holder. For any requested class it builds a new
 * CTProductChatExtendHolder with the context, card-send callback and contact id captured at
 * construction.
 */
package ctrip.android.tour.viewmodel.im;

import android.content.Context;

import ctrip.android.imkit.extend.ChatExtendBaseHolder;
import ctrip.android.imkit.extend.ChatExtendHolderFactory;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;

public class CTChatExtendHolderFactory implements ChatExtendHolderFactory {

    private Context context;
    private CTChatSendCardCallBack ctChatSendCardCallBack;
    private String contactId;


    /**
     * targetId is stored as contactId and handed unchanged to every holder this factory creates.
     */
    public CTChatExtendHolderFactory(Context context,
    								CTChatSendCardCallBack ctChatSendCardCallBack,String targetId){
    	this.context = context ;
        this.ctChatSendCardCallBack = ctChatSendCardCallBack;
        this.contactId = targetId;
    }



    @Override
    public ChatExtendBaseHolder getItemHolder(Class clazz) {
    	CTProductChatExtendHolder ctProductChatExtendHolder = new CTProductChatExtendHolder(context,ctChatSendCardCallBack,contactId);
        return ctProductChatExtendHolder;
    }

}
