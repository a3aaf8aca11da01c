package com.renrazo.mvp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Creates the view and the presenter and attaches them, sets the layout of getLayoutId(), then
 * calls bindViews() and loadContent(). The presenter is detached in onDestroy.
 */
public abstract class MvpActivity<P extends MvpPresenter<V>, V extends MvpView> extends AppCompatActivity {
    protected P presenter;

    protected abstract V createView();

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    protected abstract void bindViews();

    protected abstract void loadContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(createView());
        setContentView(getLayoutId());
        bindViews();
        loadContent();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
