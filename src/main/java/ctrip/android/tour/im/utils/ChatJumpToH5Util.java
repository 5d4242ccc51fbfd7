/*
 * Opens a user's profile page in the H5 webview container with history back. Type "self" opens the
 * own-info page. Type "other" builds the info URL from uid and bizType, plus gid in the second
 * overload, and adds fixed sourcetype and nav-bar flags. Any other type does nothing.
 */
package ctrip.android.tour.im.utils;

import android.content.Context;

import ctrip.android.activity.manager.CtripH5Manager;

public class ChatJumpToH5Util {

	public static String MESSAGES_ME_DATA_URL = "https://m.example/webapp/vacations/vtm/myinfo";
    public static String MESSAGES_OTHER_DATA_URL = "https://m.example/webapp/vacations/vtm/info?uid=";


	public static void jumpUserChatPage(Context ctx,String uid,String bizType,String type) {

			// Calling equals on type means a null type throws NullPointerException.
			if (type.equals("self")) {
				// 自己
				CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(ctx,
						MESSAGES_ME_DATA_URL, null);
			} else if (type.equals("other")) {
				// 他人
				// 用户详情
				CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(ctx,
						MESSAGES_OTHER_DATA_URL + uid + "&bizType=" + bizType + "&sourcetype=5&isHideNavBar=YES",
						null);
			}

	}

	public static void jumpUserChatPage(Context ctx,String uid,String gid,String bizType,String type) {

		if (type.equals("self")) {
			// 自己
			CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(ctx,
					MESSAGES_ME_DATA_URL, null);
		} else if (type.equals("other")) {
			// 他人
			// 用户详情
			CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(ctx,
					MESSAGES_OTHER_DATA_URL + uid + "&bizType=" + bizType + "&gid=" + gid + "&sourcetype=5&isHideNavBar=YES",
					null);
		}

	}
}
