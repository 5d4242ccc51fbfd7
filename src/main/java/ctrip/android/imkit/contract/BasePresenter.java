/*
 * Empty marker type that the presenter interfaces of these contracts extend.
 */
package ctrip.android.imkit.contract;

public interface BasePresenter {

}
