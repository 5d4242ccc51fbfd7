/*
 * Registration record that ties a message content class and an optional action string to a view
 * type and a holder factory. Equality depends only on the message class and the action. The view
 * type and factory are ignored, so two records for the same class and action count as equal. This
 * suits lookups such as List.contains or indexOf. Both constructors just store the values through
 * the setters.
 */
package ctrip.android.imkit.extend;

import android.text.TextUtils;

import ctrip.android.imlib.model.CTChatMessageContent;

public class ChatExtendObject<T extends CTChatMessageContent> {
    private int viewType;
    private Class<T> messageClass;
    private ChatExtendHolderFactory listener;
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public Class<T> getMessageClass() {
        return messageClass;
    }

    public void setMessageClass(Class<T> messageClass) {
        this.messageClass = messageClass;
    }

    public ChatExtendHolderFactory getListener() {
        return listener;
    }

    public void setListener(ChatExtendHolderFactory listener) {
        this.listener = listener;
    }

    /**
     * Leaves action null, and a null action matches only another null action in equals.
     */
    public ChatExtendObject(int viewType, Class<T> messageClass, ChatExtendHolderFactory listener) {
        setAction(null);
        setViewType(viewType);
        setMessageClass(messageClass);
        setListener(listener);
    }

    public ChatExtendObject(String action,int viewType, Class<T> messageClass, ChatExtendHolderFactory listener) {
        setAction(action);
        setViewType(viewType);
        setMessageClass(messageClass);
        setListener(listener);
    }


    @Override
    public boolean equals(Object o) {
        // A null or non-ChatExtendObject argument falls back to Object identity, which returns
        // false here.
        if(o == null || !(o instanceof ChatExtendObject)){
            return super.equals(o);
        }
        ChatExtendObject ob = (ChatExtendObject)o;
        // If the other record has no class, only the same instance is equal. If only this record
        // lacks one, the class comparison below returns false.
        if(ob.getMessageClass() == null){
            return super.equals(o);
        }
        // For example, two records for the same content class with actions null and null are
        // equal. With actions "a" and null they are not equal.
        return ((ChatExtendObject) o).messageClass.equals(messageClass) &&
                TextUtils.equals(ob.action,action);
    }
}
