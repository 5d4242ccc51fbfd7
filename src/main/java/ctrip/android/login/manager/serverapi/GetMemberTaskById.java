/*
 * Request and response for fetching a member task by uid and scene type. The request always goes
 * over HTTPS with a 3-second timeout and a fixed "NATIVE" platform. The response carries parent
 * and child task types, a return code and message, plus a user information model and a widget type
 * of the same types that GetMemberTaskEvent holds.
 */
package ctrip.android.login.manager.serverapi;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;
import ctrip.business.cache.SessionCache;
import ctrip.business.viewmodel.UserInfoViewModel;

public class GetMemberTaskById {
    public static class GetMemberTaskByIdResponse extends BaseHTTPResponse{
        public int pid;

        /**
         * 父级任务类型
         */
        public String taskType;
        /**
         * 子级任务类型
         */
        public String subTaskType;
        public int returnCode;
        public String message;
        public String taskDesc;
        public UserInfoViewModel userInformationModel;
        public SessionCache.LoginWidgetTypeEnum logWidgetTypeEnum;
    }

    public static class GetMemberTaskByIdRequest extends BaseHTTPRequest{
        @Override
        public String getPath() {
            return "11464/getMemberTaskByUID.json";
        }

        /**
         * 使用场景
         */
        private String sceneType;

        private String uid;

        /**
         * 平台
         */
        private String platform = "NATIVE";

        public GetMemberTaskByIdRequest(String uid,String sceneType){
            this.uid = uid;
            this.sceneType = sceneType;
            setHttps(true);
            // 3 * 1000 gives 3000 ms, far shorter than the other requests here.
            setTimeout(3 * 1000);
        }
    }
}
