package ctrip.base.core.util;

public class WeixinAuthConstant {
}
