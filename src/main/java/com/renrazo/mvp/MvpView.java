package com.renrazo.mvp;

/**
 * Marker of a view that a presenter can be attached to.
 */
public interface MvpView {
}
