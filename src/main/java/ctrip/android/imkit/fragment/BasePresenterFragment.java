package ctrip.android.imkit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * A fragment driven by a presenter, created once in onCreate.
 */
public abstract class BasePresenterFragment<P> extends BaseFragment {

    protected P mPresenter;

    protected abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }
}
