package ctrip.android.imkit.presenter;

/**
 * Base of the imkit presenters: holds the view they drive.
 */
public class BasePresenter<V> {

    protected V mView;

    public BasePresenter(V view) {
        this.mView = view;
    }
}
