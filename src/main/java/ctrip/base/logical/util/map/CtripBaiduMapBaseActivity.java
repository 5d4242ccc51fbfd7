package ctrip.base.logical.util.map;

public class CtripBaiduMapBaseActivity extends ctrip.android.activity.CtripBaseActivityV2 {
}
