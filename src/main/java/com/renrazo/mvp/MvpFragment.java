package com.renrazo.mvp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Creates the view and the presenter and attaches them in onCreate; detaches in onDestroy.
 */
public abstract class MvpFragment<P extends MvpPresenter<V>, V extends MvpView> extends Fragment {
    protected P presenter;

    protected abstract V createView();

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(createView());
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
