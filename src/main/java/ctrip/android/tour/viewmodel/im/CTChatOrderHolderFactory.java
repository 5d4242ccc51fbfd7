/*
 * Builds order-card holders for the chat list. Each getItemHolder call ignores clazz and returns a
 * new CTChatOrderHolder for the stored context, passing on the card callback when one was
 * supplied.
 */
package ctrip.android.tour.viewmodel.im;

import android.content.Context;

import ctrip.android.imkit.extend.ChatExtendBaseHolder;
import ctrip.android.imkit.extend.ChatExtendHolderFactory;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;

public class CTChatOrderHolderFactory implements ChatExtendHolderFactory {

    private Context context;
    private CTChatSendCardCallBack ctChatSendCardCallBack;
    
    public CTChatOrderHolderFactory(Context context, CTChatSendCardCallBack ctChatSendCardCallBack){
        this.context = context ;
        this.ctChatSendCardCallBack = ctChatSendCardCallBack;
    }



    @Override
    public ChatExtendBaseHolder getItemHolder(Class clazz) {
    	CTChatOrderHolder ctChatOrderHolder = new CTChatOrderHolder(context);
    	// Without a callback, taps on CTL02 cards in the created holder do nothing.
    	if(ctChatSendCardCallBack != null){
    		ctChatOrderHolder.setCtChatSendCardCallBack(ctChatSendCardCallBack);
    	}
        return ctChatOrderHolder;
    }

}
