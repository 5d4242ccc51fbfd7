/*
 * Plain event holders for the login flow, each storing an outcome flag and, for some, a server
 * response or error text, with no logic beyond keeping what it is given. LoginBaseEvent and
 * GetMemberTaskEvent fix their flag and message at construction. The business bean, user view
 * model and widget type on GetMemberTaskEvent are only filled in later through setters, so a
 * reader must allow for them being null if no setter was called.
 */
package ctrip.android.login.manager.event;

import ctrip.android.login.manager.SceneType;
import ctrip.android.login.manager.serverapi.GetBindInfo;
import ctrip.android.login.manager.serverapi.GetMemberTaskById;
import ctrip.business.CtripBusinessBean;
import ctrip.business.cache.SessionCache;
import ctrip.business.viewmodel.UserInfoViewModel;

public class LoginEvents {

    /**
     * Has no constructor, so success starts false until the sender assigns it.
     */
    public static class FinishLoginActivityEvent {
        public boolean success;
    }

    public static class LoginBaseEvent {
        public boolean success;
        public String errMsg;

        public LoginBaseEvent(boolean success, String errMsg) {
            this.success = success;
            this.errMsg = errMsg;
        }
    }

    // 添加获取任务事件
    public static class GetMemberTaskEvent extends LoginBaseEvent {

        public GetMemberTaskById.GetMemberTaskByIdResponse response;
        public CtripBusinessBean ctripBusinessBean;
        private UserInfoViewModel userInfoViewModel;
        private SessionCache.LoginWidgetTypeEnum logWidgetType;
        private SceneType sceneType;

        /**
         * sceneType is set only here and has no setter, so it keeps the value passed in. The
         * response is stored as given and may be null.
         */
        public GetMemberTaskEvent(boolean sucess, String errMsg,
                                  GetMemberTaskById.GetMemberTaskByIdResponse memberTaskResponse, SceneType sceneType) {
            super(sucess, errMsg);
            this.response = memberTaskResponse;
            this.sceneType = sceneType;
        }

        public void setCtripBusinessBean(CtripBusinessBean ctripBusinessBean) {
            this.ctripBusinessBean = ctripBusinessBean;
        }

        public UserInfoViewModel getUserInfoViewModel() {
            return userInfoViewModel;
        }

        public void setUserInfoViewModel(UserInfoViewModel userInfoViewModel) {
            this.userInfoViewModel = userInfoViewModel;
        }

        public SessionCache.LoginWidgetTypeEnum getLogWidgetType() {
            return logWidgetType;
        }

        public void setLogWidgetType(SessionCache.LoginWidgetTypeEnum logWidgetType) {
            this.logWidgetType = logWidgetType;
        }

        public SceneType getSceneType() {
            return sceneType;
        }
    }

    public static class ChangePasswordEvent {
        public boolean success;
    }

    public static class GetQunarBindInfoEvent {
        public boolean success;
        public GetBindInfo.GetQunarBindResponse response;

        public GetQunarBindInfoEvent(boolean success, GetBindInfo.GetQunarBindResponse response) {
            this.success = success;
            this.response = response;
        }

        /**
         * Leaves success false and response null until the fields are assigned directly.
         */
        public GetQunarBindInfoEvent() {
        }
    }
}
