/*
 * Receives a value of type T through its single setPresenter method.
 */
package com.dorrotra.camerascanner.base;

public interface Callback<T> {
    void setPresenter(T result);
}
