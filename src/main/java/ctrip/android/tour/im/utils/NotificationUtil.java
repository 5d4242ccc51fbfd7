/*
 * Turns an incoming chat message into a system notification. notificationChatMessage builds the
 * notification through buildNotification, which picks a tap target by conversation type:
 * buildChatIntent for one-to-one chat, and buildGroupChatIntent for group chat and
 * group-membership system messages. It then hands the result to sendNotification, which adds LED
 * blinking and the default sound. The notification is posted under an id that
 * MessageCenter.getNotifyId derives from the partner jid. isAllowNotification is a separate filter
 * for deciding whether a message should be notified at all.
 */
package ctrip.android.tour.im.utils;

import ctrip.android.imlib.utils.StringUtils;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import ctrip.android.imlib.MessageCenter;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.activity.CTGroupChatActivity;
import ctrip.android.tour.activity.CTSingleChatActivity;
import ctrip.android.tour.im.receiver.MessageReceiver;
import ctrip.base.core.bus.Bus;

public class NotificationUtil
{
    
    /**
     * 在通知栏显示消息内容
     * @param context
     * @param message
     *            消息
     * @param contentTitle
     *            通知标题
     * @param contentText
     *            通知内容
     * @param foreground
     * @param from
     */
    public static void notificationChatMessage(Context context, CTChatMessage message, String contentTitle, String contentText, boolean foreground, String from)
    {
        Notification notification = buildNotification(context, message, contentTitle, contentText, from);
        // The notification id and the PendingIntent request codes both come from getNotifyId of
        // the same partner jid, so one partner maps to one notification slot.
        sendNotification(context, MessageCenter.getNotifyId(message.getPartnerJId()), notification, true);
    }
    
    
    
    /**
     * Returns false for a custom system message with action CBZ02 after triggering the
     * registerP2PCall bus call, whatever the other flags are. Otherwise a message that is not
     * online is always allowed. An online one is allowed only when its content is text, image,
     * remind, card, location, custom or audio, so other online content, including system messages,
     * is suppressed.
     */
    public static boolean isAllowNotification(Context context, String partnerId, boolean isGroupChat, boolean isAtMessage, boolean isOnlineMessage, CTChatMessageContent content)
    {
    	if (content instanceof CTChatCustomSysMessage){
			if(TextUtils.equals("CBZ02", ((CTChatCustomSysMessage) content).getAction())){
				Bus.callData(context,"call/registerP2PCall");
				return  false;
			}
		}
        if (!isOnlineMessage
                || (content instanceof CTChatTextMessage || content instanceof CTChatImageMessage
                        || content instanceof CTChatRemindMessage || content instanceof CTChatCardMessage
                        || content instanceof CTChatLocationMessage || content instanceof CTChatCustomMessage || content instanceof CTChatAudioMessage))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private static Notification buildNotification(Context context, CTChatMessage message, String contentTitle,
            String contentText, String from)
    {
        CTChatMessageContent mc = message.getContent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String jid =  message.getPartnerJId();
        builder.setTicker(contentText);
        builder.setSmallIcon(R.drawable.local_push_launcher_round);
        // An empty or null title falls back to the chat_ctrip string resource.
        builder.setContentTitle(TextUtils.isEmpty(contentTitle) ? context.getString(R.string.chat_ctrip) : contentTitle);
        
        if(message.getConversationType() == ConversationType.chat ){
         
            builder.setContentIntent(buildChatIntent(context, jid, message.getBizType(), from, message.getThreadId()));

        }else if(message.getConversationType() == ConversationType.group_chat){
        	
            builder.setContentIntent(buildGroupChatIntent(context, jid, message.getBizType(), from, message.getThreadId()));
            String currentUID = message.getSenderJId(); 
          
        }else if(mc != null && (mc instanceof CTChatSysMessage || mc instanceof CTChatCustomSysMessage)){
        	  // 入群、退群、被踢出群的系统消息点击后进入群聊
        	  boolean isAddedOrInviteOrQuitGroup = false;
        	  // Only invite, quit and kick system messages open the group chat, while any custom
        	  // system message does. Messages matching none of the branches get no content intent.
        	  if (mc instanceof CTChatSysMessage) {
      			SysMessageType type = ((CTChatSysMessage) mc).getType();
    			if (type == SysMessageType.SYS_MUC_INVITE || type==SysMessageType.SYS_MUC_QUIT ||type==SysMessageType.SYS_MUC_KICK) {
    				isAddedOrInviteOrQuitGroup = true;
    			}
     		} else if (mc instanceof CTChatCustomSysMessage) {
     			isAddedOrInviteOrQuitGroup = true;
     		}
        	  
        	  if(isAddedOrInviteOrQuitGroup){
        		  builder.setContentIntent(buildGroupChatIntent(context, jid, message.getBizType(), from, message.getThreadId()));
                  String currentUID = message.getSenderJId(); 

        	  }
        }
        builder.setContentText(contentText);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Vibration is the only default enabled here; sound and lights are added later by
        // sendNotification.
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        return builder.build();
    }

	
    private static void notifycationMessage(Context context){
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    	
    	builder.setContentTitle("测试标题")
    	.setContentText("测试内容")
    	.setTicker("测试通知来啦")
    	.setWhen(System.currentTimeMillis())
    	.setPriority(Notification.PRIORITY_DEFAULT)
    	.setOngoing(false)
    	.setDefaults(Notification.DEFAULT_VIBRATE)
    	.setSmallIcon(R.drawable.ic_launcher);
    }
    
	/**
	 * Opens CTGroupChatActivity with gid and bizType, where bizType is parsed to int with 0 as the
	 * fallback. NEW_TASK is set because the activity is launched from outside any activity.
	 */
	private static PendingIntent buildGroupChatIntent(Context context, String gid, String messageType, String from,
                                                 String threadId)
    {
    	Intent clickIntent = new Intent(context,
    			CTGroupChatActivity.class);
    	
    	clickIntent.putExtra("gid", gid);
    	clickIntent.putExtra("bizType", StringUtils.toInt(messageType, 0));
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       
    	 // Using the group's notify id as the request code keeps one PendingIntent per group.
    	 // FLAG_UPDATE_CURRENT replaces its extras with those of the newest message instead of
    	 // keeping the first.
    	 PendingIntent	pendingIntent = PendingIntent.getActivity(context, MessageCenter.getNotifyId(gid), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
    	
        
        return pendingIntent;
    }    
    
    /**
     * Same scheme as buildGroupChatIntent, but targets CTSingleChatActivity, passes the partner as
     * uid, and also sets the click_maidian extra.
     */
    private static PendingIntent buildChatIntent(Context context, String uid, String bizType, String from,
                                                 String threadId)
    {
    
    	Intent clickIntent = new Intent(context,
    			CTSingleChatActivity.class);
    	Log.e("www", "MessageReceiver.id=" + MessageReceiver.id+"    partnerId=" + uid);
    	  
    	if(clickIntent !=null){    
    		clickIntent.putExtra("uid", uid);
        	clickIntent.putExtra("bizType", StringUtils.toInt(bizType, 0));
        	clickIntent.putExtra("click_maidian", "click_maidian");
        	
        	clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
   
    	 PendingIntent	pendingIntent = PendingIntent.getActivity(context, MessageCenter.getNotifyId(uid), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
    	
        
        return pendingIntent;
    }
    
	private static void sendNotification(Context context, int id, Notification notification,
            boolean makeSound)
    {

    	// The LED blinks 1000 ms on and 1000 ms off, and FLAG_SHOW_LIGHTS is what makes the led
    	// fields take effect. makeSound attaches the system default notification sound.
    	notification.ledARGB = 0xff0000ff;   
    	   notification.ledOnMS = 1000; //闪烁时间   
    	   notification.ledOffMS = 1000;//暂停时间   
    	   notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        
        if (makeSound)
        {
            notification.sound = Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling before notify removes the earlier notification for the same partner and posts
        // a fresh one under the same id, so each partner shows at most one.
        mNotificationManager.cancel(id);
        mNotificationManager.notify(id, notification);
    }
}
