/*
 * Callback told whether auto-login succeeded once it finishes.
 */
package ctrip.base.logical.component.controler;

public interface AutoLoginChangeListener {
	/**
	 * 登陆状态变化时，会触发此接口的回调方法
	 */
	void autoLoginFinish(boolean result);
}
