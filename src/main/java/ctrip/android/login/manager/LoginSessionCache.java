/*
 * Holds login session values in memory as a process-wide singleton map keyed by string, with the
 * login status stored under LoginConfig.LOGIN_STATUS_FLAG. Every map access locks the map itself.
 * getLoginStatus treats an empty user id attribute as logged out, whatever status is stored.
 */
package ctrip.android.login.manager;

import android.content.Context;

import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class LoginSessionCache {

    public enum LoginStatusEnum {
        Logging,//登陆中
        MemberLogin,//会员登录
        NonMemberLogin,//非会员登陆
        LogOUT;//未登录
    }

    private static LoginSessionCache instance = null;
    private Context __prefContext = null;
    private HashMap<String, Object> attributeMap = null;

    private LoginSessionCache(Context ctx) {
        this.__prefContext = ctx.getApplicationContext();
        this.attributeMap = new HashMap<String, Object>();
    }

    /**
     * The first call builds the instance from the given context's application context and seeds
     * the status to LogOUT. Later calls ignore their argument and return that same instance.
     */
    public static LoginSessionCache getInstance(Context ctx) {
        if (instance == null) {
            instance = new LoginSessionCache(ctx);
            instance.put(LoginConfig.LOGIN_STATUS_FLAG, LoginStatusEnum.LogOUT);
        }

        return instance;
    }

    public void put(String key, Object value) {
        synchronized (attributeMap) {
            attributeMap.put(key, value);
            return;
        }
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public Object get(String key) {
        synchronized (attributeMap) {
            if (attributeMap.containsKey(key)) {
                return attributeMap.get(key);
            }
        }
        return null;
    }

    public void clear() {
        synchronized (attributeMap) {
            attributeMap.clear();
        }
    }

    public boolean contains(String key) {
        synchronized (attributeMap) {
            return attributeMap.containsKey(key);
        }
    }

    public void remove(String key) {
        synchronized (attributeMap) {
            if (attributeMap.containsKey(key)) {
                attributeMap.remove(key);
            }
        }
    }

    //设置登陆状态
    public void setLoginStatus(LoginStatusEnum loginStatus) {
        // Writes to the singleton; the private constructor is reached only through getInstance, so
        // that is this object.
        if(instance != null) {
            instance.put(LoginConfig.LOGIN_STATUS_FLAG, loginStatus);
        }
    }

//获取当前登录状态
    public LoginStatusEnum getLoginStatus() {
        // An empty or null user id overrides any stored status, so a stored MemberLogin still
        // reads as LogOUT. Once a user id is set, the stored status is returned, or LogOUT if none
        // is stored.
        String userID = BusinessController.getAttribute(CacheKeyEnum.user_id);

        if(StringUtil.emptyOrNull(userID))
            return LoginStatusEnum.LogOUT;

        if(instance!=null && instance.contains(LoginConfig.LOGIN_STATUS_FLAG)) {
            return (LoginStatusEnum)instance.get(LoginConfig.LOGIN_STATUS_FLAG);
        }
        return LoginStatusEnum.LogOUT;
    }
}
