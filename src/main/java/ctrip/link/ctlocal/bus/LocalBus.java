/*
 * Bus endpoint whose doDataJob sends string commands to a business request executor, to
 * MainActivity, or to login follow-up work, while the URL and async entry points do no work.
 * Callers reach it only by command name, matched against the literals in doDataJob.
 */
package ctrip.link.ctlocal.bus;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.base.core.bus.BusObject;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.clientinfo.CTPushManager;
import ctrip.link.ctlocal.activity.MainActivity;
import ctrip.link.ctlocal.sender.HomeRegisterDeviceTokenSender;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessExecCommand;

public class LocalBus extends BusObject {
    /**
     * Command name for running a business request; its single parameter must be the request
     * entity.
     */
    public static final String ExecCommand = "local/ExecCommand";

    public LocalBus(String busId) {
        super(busId);
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    /**
     * Commands match case-insensitively. ExecCommand returns its response, and the home keys (this
     * bus also answers host "home") return MainActivity; the others run for their side effects.
     * They, like an empty or unknown command, return null.
     */
    @Override
    public Object doDataJob(Context context, String command, Object... params) {
        BusinessResponseEntity responseEntity = null;
        if (!TextUtils.isEmpty(command)) {
            if (ExecCommand.equalsIgnoreCase(command)) {
                // params[0] is cast without checks, so an empty params array or an argument of
                // another type throws here instead of returning null.
                responseEntity = LocalToneBusinessExecCommand.getInstance().execCommand((BusinessRequestEntity) params[0]);
            }else if(command.equalsIgnoreCase("home/GET_HOME_CLASSNAME")||command.equalsIgnoreCase("home/NEW_GUIDE_PAGE")){
                return MainActivity.class;
            }else if(command.equalsIgnoreCase("local/goMain")){
                Intent i=new Intent(context, MainActivity.class);
                context.startActivity(i);
            }else if(command.equalsIgnoreCase("local/logined_do_something")){
                // Links the device to the current user, then registers push with the user ID read
                // from CtripLoginManager's current user model, so this command expects a logged-in
                // user.
                new HomeRegisterDeviceTokenSender().Send("A");// 设备关联到当前用户
                CTPushManager.registerPush(context, CtripLoginManager.getUserModel().userID);

            }

        }
        return responseEntity;
    }

    @Override
    public void doAsyncDataJob(Context context, String command, BusObject.AsyncCallResultListener resultListener, Object... params) {


    }

    @Override
    public void doAsyncURLJob(Context context, String url, BusObject.AsyncCallResultListener resultListener) {

    }

}
