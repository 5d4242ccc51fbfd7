/*
 * Empty view and presenter pair that only inherits the base contracts.
 */
package ctrip.android.imkit.contract;

public interface ConversationListContact {

    interface View extends BaseView {
    }

    interface Presenter extends BasePresenter {

    }
}
