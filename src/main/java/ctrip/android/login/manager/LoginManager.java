/*
 * Keeps the app's login session in two layers, the in-memory LoginSessionCache singleton and the
 * persisted LoginSharePrefs, and sends member-task and account-unbind requests. Writes through
 * updateLoginSession and updateLoginTicket go to both layers. Reads such as getLoginTicket and
 * getLoginSessionForKey try memory first and fill it from prefs when the value is null or empty.
 * updateLoginStatus and updateUserModel write only to memory, and safeGetUserModel rebuilds that
 * state from prefs when memory has no model. Network calls go through SOAHTTPHelper and report
 * back by posting an event on CtripEventBus or through a caller callback.
 */
package ctrip.android.login.manager;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripLoginManager;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.login.manager.serverapi.GetMemberTaskById;
import ctrip.android.login.manager.serverapi.QunaerBind;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.business.cache.SessionCache;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.StringUtil;

public class LoginManager {
    /**
     * Sends the current user id with the scene code. Both callback paths end in postEvent. Success
     * means only a non-null response with returnCode 0; a response with returnCode 3 is posted
     * with succ false but still carries the response.
     */
    public static void getLoginMemberTask(final SceneType sceneType, final UserInfoViewModel userInfoViewModel, final SessionCache.LoginWidgetTypeEnum loginWidgetTypeEnum) {
        String uid = BusinessController.getAttribute(CacheKeyEnum.user_id);
        GetMemberTaskById.GetMemberTaskByIdRequest getMemberTaskById = new GetMemberTaskById.GetMemberTaskByIdRequest(uid, sceneType.getCode());
        SOAHTTPHelper.getInstance().sendRequest(getMemberTaskById, GetMemberTaskById.GetMemberTaskByIdResponse.class, new SOAHTTPHelper.HttpCallback<GetMemberTaskById.GetMemberTaskByIdResponse>() {
            @Override
            public void onSuccess(GetMemberTaskById.GetMemberTaskByIdResponse response) {
                postEvent(response != null && response.returnCode == 0, response);
            }

            @Override
            public void onFailed(BaseHTTPRequest request, Exception exception) {
                postEvent(false, null);
            }

            // The captured scene type, widget type and user model travel with the result to the
            // subscriber, alongside an empty message.
            private void postEvent(boolean succ, GetMemberTaskById.GetMemberTaskByIdResponse response) {
                LoginEvents.GetMemberTaskEvent event = new LoginEvents.GetMemberTaskEvent(succ, "", response,sceneType);
                event.setLogWidgetType(loginWidgetTypeEnum);
                event.setUserInfoViewModel(userInfoViewModel);
                CtripEventBus.post(event);
            }
        });
    }

    public static void sendBindThirdAccountService(String uid, String password, CtripBaseActivityV2 activityV2) {

    }

    private static LoginSharePrefs getSharePrefInstance() {
        return LoginSharePrefs.getInstance(BusinessController.getApplication());
    }

    private static LoginSessionCache getSessionCacheInstance() {
        return LoginSessionCache.getInstance(BusinessController.getApplication());
    }

    /**
     * When memory has no model, decodes the one saved in prefs and restores the session from it:
     * auto-login flag T, user id and name attributes, auth ticket and member status. getUserModel
     * returns null whenever the status reads LogOUT, which includes an empty user id, so a cold
     * start with only prefs data takes this branch. If decoding yields null, nothing is written
     * and null is returned.
     */
    public static UserInfoViewModel safeGetUserModel() {
        UserInfoViewModel result = getUserModel();
        if (result == null) {
            LoginSharePrefs sharePrefs = LoginSharePrefs.getInstance(BusinessController.getApplication());
            String value = sharePrefs.getSessionValueForUserModel();
            LoginUtil.getInstance();
            result = LoginUtil.DecodeUserModel(value);
            UserInfoViewModel userModel = result;
            if (userModel != null) {
                updateLoginSession("IS_AUTO_LOGIN", "T");
                CtripLoginManager.updateUserModel(userModel);
                // getLoginStatus reports LogOUT while user_id is empty, so without this attribute
                // the member status set below would not be seen.
                BusinessController.setAttribute(CacheKeyEnum.user_id, userModel.userID);
                BusinessController.setAttribute(CacheKeyEnum.user_name, userModel.userName);
                updateLoginSession("auth_ticket", userModel.authentication);
                CtripLoginManager.updateLoginStatus(1);
            }
        }
        return result;
    }

    public static boolean isLoginOut() {
        return getSessionCacheInstance().getLoginStatus() == LoginSessionCache.LoginStatusEnum.LogOUT;
    }

    public static boolean isMemberLogin() {
        return getSessionCacheInstance().getLoginStatus() == LoginSessionCache.LoginStatusEnum.MemberLogin;
    }

    public static boolean isNonMemberLogin() {
        return getSessionCacheInstance().getLoginStatus() == LoginSessionCache.LoginStatusEnum.NonMemberLogin;
    }

    public static UserInfoViewModel getUserModel() {
        UserInfoViewModel result = null;
        // A model still cached while the status reads LogOUT is not returned.
        if (!isLoginOut()) {
            Object obj = getSessionCacheInstance().get("OPTION_USERMODEL_CACHE");
            result = LoginUtil.convertInstanceOfObject(obj, UserInfoViewModel.class);
        }
        return result;
    }

    /**
     * If the memory ticket is null or empty, it is reloaded from prefs and that value is cached.
     * An empty prefs value is cached too, so the next call reads prefs again.
     */
    public static synchronized String getLoginTicket() {
        String result = (String) getSessionCacheInstance().get("auth_ticket");
        if (StringUtil.emptyOrNull(result)) {
            result = getSharePrefInstance().getSessionValueForTicket();
            getSessionCacheInstance().put("auth_ticket", result);
        }
        return result;
    }

    /**
     * Writes to both layers, so getLoginTicket finds the ticket in memory and a new memory cache
     * can refill it from prefs.
     */
    public static void updateLoginTicket(String ticket) {
        getSessionCacheInstance().put("auth_ticket", ticket);
        getSharePrefInstance().setSession("auth_ticket", ticket);
    }

    /**
     * Maps 0 to LogOUT, 1 to MemberLogin and 2 to NonMemberLogin. Any other number leaves the
     * status unchanged, and Logging is never set here.
     */
    public static void updateLoginStatus(int type) {
        switch (type) {
            case 0:
                getSessionCacheInstance().setLoginStatus(LoginSessionCache.LoginStatusEnum.LogOUT);
                break;
            case 1:
                getSessionCacheInstance().setLoginStatus(LoginSessionCache.LoginStatusEnum.MemberLogin);
                break;
            case 2:
                getSessionCacheInstance().setLoginStatus(LoginSessionCache.LoginStatusEnum.NonMemberLogin);
        }
    }

    /**
     * Stores the result of clone() instead of the caller's instance. A null model throws
     * NullPointerException.
     */
    public static void updateUserModel(UserInfoViewModel viewModel) {
        UserInfoViewModel copyModel = viewModel.clone();
        getSessionCacheInstance().remove("OPTION_USERMODEL_CACHE");
        getSessionCacheInstance().put("OPTION_USERMODEL_CACHE", copyModel);
    }

    /**
     * The user-model key is kept out of memory because getUserModel expects that slot to hold a
     * UserInfoViewModel object set by updateUserModel. Writing a string there would replace it.
     * Prefs still receive every key.
     */
    public static synchronized void updateLoginSession(String key, String value) {
        if (!"OPTION_USERMODEL_CACHE".equalsIgnoreCase(key)) {
            getSessionCacheInstance().put(key, value);
        }
        getSharePrefInstance().setSession(key, value);
    }

    /**
     * Applies the getLoginTicket lazy fill to any key: a null or empty memory value triggers a
     * prefs read, and whatever prefs return is cached.
     */
    public static synchronized String getLoginSessionForKey(String key) {
        Object obj = getSessionCacheInstance().get(key);
        String result = LoginUtil.convertInstanceOfObject(obj, String.class);
        if (StringUtil.emptyOrNull(result)) {
            result = getSharePrefInstance().getSessionValueForKey(key);
            getSessionCacheInstance().put(key, result);
        }
        return result;
    }

    /**
     * Blanks seven account-related keys in both layers. The auth ticket, user model and login
     * status are left as they are.
     */
    public static void clearLoginSession() {
        updateLoginSession("USER_ACCOUNT_NAME", "");
        updateLoginSession("USER_ID", "");
        updateLoginSession("USER_PWD", "");
        updateLoginSession("IS_OVERSEAS", "");
        updateLoginSession("IS_AUTO_LOGIN", "");
        updateLoginSession("IS_SAVE_USER_PWD", "");
        updateLoginSession("IS_SAVE_USER_ID", "");
    }

    /**
     * Unbinds using the stored user id. ReturnCode 0 maps to code 200 with its message. Any other
     * ReturnCode, or a transport failure, maps to 201. With a null callback the result is dropped.
     */
    public static void qunaerUnBindWithUID(final CtripLoginManager.QunaerUnBindCallback callback) {
        SOAHTTPHelper.getInstance().sendRequest(new QunaerBind.QunaerUnBindWithUId(BusinessController.getAttribute(CacheKeyEnum.user_id)), QunaerBind.QunaerBindResponse.class, new SOAHTTPHelper.HttpCallback<QunaerBind.QunaerBindResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest requst, Exception exception) {
                if (callback != null) {
                    callback.onResponse(new CtripLoginManager.QunaerResponse(201, "解绑失败"));
                }
            }

            @Override
            public void onSuccess(QunaerBind.QunaerBindResponse qunaerBindResponse) {
                CtripLoginManager.QunaerResponse response;
                if (qunaerBindResponse.ReturnCode == 0) {
                    response = new CtripLoginManager.QunaerResponse(200, "解绑成功");
                } else {
                    response = new CtripLoginManager.QunaerResponse(201, "解绑失败");
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Uses the same flow and code mapping as qunaerUnBindWithUID, but keys the request by the
     * given openId.
     */
    public static void qunaerUnBindWithOpenId(String openId, final CtripLoginManager.QunaerUnBindCallback callback) {
        SOAHTTPHelper.getInstance().sendRequest(new QunaerBind.QunaerUnBindWithOpenId(openId), QunaerBind.QunaerBindResponse.class, new SOAHTTPHelper.HttpCallback<QunaerBind.QunaerBindResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest requst, Exception exception) {
                if (callback != null) {
                    callback.onResponse(new CtripLoginManager.QunaerResponse(201, "解绑失败"));
                }
            }

            @Override
            public void onSuccess(QunaerBind.QunaerBindResponse qunaerBindResponse) {
                CtripLoginManager.QunaerResponse response;
                if (qunaerBindResponse.ReturnCode == 0) {
                    response = new CtripLoginManager.QunaerResponse(200, "解绑成功");
                } else {
                    response = new CtripLoginManager.QunaerResponse(201, "解绑失败");
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }
}
