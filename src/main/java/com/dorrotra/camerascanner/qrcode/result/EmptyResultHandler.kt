package com.dorrotra.camerascanner.qrcode.result

import android.annotation.SuppressLint
import com.google.zxing.client.android.result.ResultHandler

/**
 * Every override returns 0 or does nothing, and instance is this same object.
 */
@SuppressLint("StaticFieldLeak")
object EmptyResultHandler : ResultHandler() {

    private val DEFAULT_INSTANCE: EmptyResultHandler

    init {
        DEFAULT_INSTANCE = this
    }

    fun getInstance(): EmptyResultHandler = DEFAULT_INSTANCE

    override fun getButtonCount(): Int = 0

    override fun getButtonText(index: Int): Int = 0

    override fun handleButtonPress(index: Int) {}
}
