/*
 * Keeps a registry of callbacks keyed by an owner object, such as a page instance, and by a tag
 * name, and delivers JSON payloads to them by tag. register adds a tag and callback under an
 * owner, unregister and unregisterAll remove them, and sendMessage walks every owner and invokes
 * each callback whose tag matches. All map access is synchronized on the map itself, so callbacks
 * run on the sending thread while that lock is held.
 */
package ctrip.base.core.eventbus;

import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class CtripEventCenter {

    private static CtripEventCenter mCtripMessageCenter = null;

    /**
     * Each owner maps to a set of models. Model equality uses only the tag, so an owner holds at
     * most one callback per tag.
     */
    private final HashMap<Object, HashSet<MessageModel>> mContinerMap = new HashMap<Object, HashSet<MessageModel>>();

    private CtripEventCenter() {}

    public static CtripEventCenter getInstance() {

        if (mCtripMessageCenter == null) {
            mCtripMessageCenter = new CtripEventCenter();
        }

        return mCtripMessageCenter;
    }

    public static interface OnInvokeResponseCallback{
        public void invokeResponseCallback(String tagName, JSONObject repObj);
    }

    private static class MessageModel{
        public String mTagName;// tag表示需要注册的消息标识
        public OnInvokeResponseCallback mResponseCallback;

        /**
         * Equality and hash use only mTagName. That lets unregister remove an entry with a
         * throwaway model that has the same tag and no callback.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj instanceof MessageModel
                    && mTagName != null
                    && mTagName.equals(((MessageModel) obj).mTagName)) {
                return true;
            }

            return false;
        }

        @Override
        public int hashCode() {
            if (mTagName == null) {
                return super.hashCode();
            }

            return mTagName.hashCode();
        }
    }

    /*
     * 注册监听信息
     * @param1:消息标识，可用activity实例当标识
     * @param2:监听标识
     * @param3:响应回调
     */
    public boolean register(Object msgObj, String tagName, OnInvokeResponseCallback responseCallback){
        if (msgObj == null || StringUtil.emptyOrNull(tagName) || responseCallback == null) {
            return false;
        }

        synchronized (mContinerMap) {
            HashSet<MessageModel> modelArrayList = mContinerMap.get(msgObj);
            if (modelArrayList == null) {
                modelArrayList = new HashSet<MessageModel>();
            }

            MessageModel messageModel = new MessageModel();
            messageModel.mTagName = tagName;
            messageModel.mResponseCallback = responseCallback;

            // HashSet.add keeps the existing element when an equal one is present. Registering the
            // same tag twice for one owner therefore keeps the first callback, and the call still
            // returns true.
            modelArrayList.add(messageModel);
            mContinerMap.put(msgObj, modelArrayList);
        }

        return true;
    }

    /*
     * 撤消监听信息
     * @param1:消息标识，可用activity实例当标识
     * @param2:监听标识
     */
    public void unregister(Object msgObj,String tagName){
        if (msgObj == null || StringUtil.emptyOrNull(tagName)) {
            return;
        }

        synchronized (mContinerMap) {
            // Unknown owners and unregistered tags are ignored. An owner whose set becomes empty
            // stays in the map until unregisterAll removes it.
            if (mContinerMap.containsKey(msgObj)) {
                HashSet<MessageModel> modelArrayList = mContinerMap.get(msgObj);
                if (modelArrayList == null) {
                    return;
                }

                MessageModel messageModel = new MessageModel();
                messageModel.mTagName = tagName;
                modelArrayList.remove(messageModel);
            }
        }
    }

    /*
     * 撤消对应注册的所有监听信息
     * @param:消息标识
     */
    public void unregisterAll(Object msgObj){
        if (msgObj == null) {
            return;
        }

        synchronized (mContinerMap) {
            mContinerMap.remove(msgObj);
        }
    }

    public boolean sendMessage(String tagName, JSONObject repObj/*前端回调数据*/){
        if (StringUtil.isEmpty(tagName)) {
            return false;
        }

        synchronized (mContinerMap) {
            Set<Object> keySet = mContinerMap.keySet();
            // One tag may be registered under several owners, so a single message reaches each of
            // them. The method returns true whenever the tag is nonempty, even when no callback
            // matched.
            for (Object key : keySet) {
                HashSet<MessageModel> modelArrayList = mContinerMap.get(key);
                if (modelArrayList != null) {
                    for (MessageModel messageModel : modelArrayList) {
                        if (messageModel != null && tagName.equals(messageModel.mTagName)) {
                            messageModel.mResponseCallback.invokeResponseCallback(tagName, repObj);
                        }
                    }
                }
            }
        }

        return true;
    }
}
