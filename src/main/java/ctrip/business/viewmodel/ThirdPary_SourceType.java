package ctrip.business.viewmodel;

/** Third-party sign-in platform; its name is sent as the third type. */
public enum ThirdPary_SourceType {
    WeChat, QQ, SinaWeibo, Alipay
}
