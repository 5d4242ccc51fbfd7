/*
 * Base for IM kit managers, giving subclasses the chat client registered under the fixed "imkit"
 * business code and the application context.
 */
package ctrip.android.imkit.manager;

import android.content.Context;

import ctrip.android.imlib.CTChatClient;
import ctrip.base.logical.component.CtripBaseApplication;

public class BaseBizManager {

    private static final String bizCode = "imkit";

    private CTChatClient ctChatClient;

    public CTChatClient getCtChatClient() {
        return CTChatClient.getInstance(bizCode);
    }


    /**
     * get application context.
     *
     * @return Context of the application.
     * */
    public Context getApplicationContext() {
        // Comes from the application singleton, so it is not tied to any Activity.
        return CtripBaseApplication.getInstance().getApplicationContext();
    }

}
