package ctrip.android.view.splash;

/**
 * Texts the splash screen rotates while it loads.
 */
public class CtripSplashStatus {
    public static String[] mSplashTips = {
            "正在加载，请稍候...",
            "发现身边的好去处",
            "当地玩乐，一键预订",
            "出发前，先看看攻略"
    };
}
