package com.dorrotra.camerascanner.qrcode.result

import android.annotation.SuppressLint
import com.google.zxing.client.android.c.d

/**
 * Every override returns 0 or does nothing, and instance is this same object.
 */
@SuppressLint("StaticFieldLeak")
object EmptyResultHandler : d() {

    private val DEFAULT_INSTANCE: EmptyResultHandler

    init {
        DEFAULT_INSTANCE = this
    }

    fun getInstance(): EmptyResultHandler = DEFAULT_INSTANCE

    override fun b(): Int = 0

    override fun a(index: Int): Int = 0

    override fun b(index: Int) {}
}
