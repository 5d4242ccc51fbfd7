package ctrip.base.logical.model.exchangeModel;

import android.net.Uri;

import java.io.Serializable;

/**
 * How the login screen opens: loginType (1 member login, 2 non-member, 3 login for a task,
 * 4 register), the caller's tag, whether the member tab shows and the task to run afterwards.
 */
public class CtripLoginModel {
    private final LoginModelBuilder builder;

    private CtripLoginModel(LoginModelBuilder builder) {
        this.builder = builder;
    }

    public int getLoginType() {
        return builder.loginType;
    }

    public String getTag() {
        return builder.tag;
    }

    public boolean isShowMemberOrNot() {
        return builder.showMemberOrNot;
    }

    public boolean isBWithExtraTask() {
        return builder.bWithExtraTask;
    }

    public Uri getUri() {
        return builder.uri;
    }

    public boolean isBFromFlightList() {
        return builder.bFromFlightList;
    }

    public static class LoginModelBuilder implements Serializable {
        public int loginType;
        public String tag;
        private boolean showMemberOrNot = true;
        private boolean bWithExtraTask = false;
        private boolean bFromFlightList = false;
        private transient Uri uri;

        public LoginModelBuilder(int loginType) {
            this(loginType, "");
        }

        public LoginModelBuilder(int loginType, String tag) {
            this.loginType = loginType;
            this.tag = tag == null ? "" : tag;
        }

        public LoginModelBuilder setShowMemberOrNot(boolean showMemberOrNot) {
            this.showMemberOrNot = showMemberOrNot;
            return this;
        }

        public LoginModelBuilder setBWithExtraTask(boolean withExtraTask) {
            this.bWithExtraTask = withExtraTask;
            return this;
        }

        public LoginModelBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public CtripLoginModel creat() {
            return new CtripLoginModel(this);
        }
    }
}
