package com.dorrotra.camerascanner.base;

/**
 * Single-method listener that receives one result of type T.
 */
public interface Callback<T> {
    void accept2(T result);
}
