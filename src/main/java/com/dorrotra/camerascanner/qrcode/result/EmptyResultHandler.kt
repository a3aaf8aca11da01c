/*
 * Provides one shared ResultHandler instance that offers no buttons, so callers asking it for
 * buttons get nothing to show or run.
 */
package com.dorrotra.camerascanner.qrcode.result

import android.annotation.SuppressLint
import com.google.zxing.client.android.result.ResultHandler

/**
 * Every override returns 0 or does nothing.
 */
@SuppressLint("StaticFieldLeak")
object EmptyResultHandler : ResultHandler() {

    override fun getButtonCount(): Int = 0

    override fun getButtonText(index: Int): Int = 0

    override fun handleButtonPress(index: Int) {}
}
