package ctrip.android.login.view.thirdlogin.binder;

/**
 * 微信授权后账号未绑定时打开的绑定页面，就是 AccountBindActivity 的绑定流程
 * （账号+密码绑定到三方账号并登录）。
 */
public class ToAccountBindActivity extends AccountBindActivity {
}
