package com.renrazo.mvp;

/**
 * Holds the attached view between attachView and detachView; view is null outside that span.
 */
public class BasePresenter<V extends MvpView> implements MvpPresenter<V> {
    protected V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
