package com.renrazo.global.base

import android.app.Activity
import android.view.View
import com.renrazo.global.utils.ContextUtils
import com.renrazo.mvp.MvpFragment
import com.renrazo.mvp.MvpPresenter
import com.renrazo.mvp.MvpView

abstract class BaseFragment<P : MvpPresenter<V>, V : MvpView> : MvpFragment<P, V>() {
    private var cachedViews: HashMap<Int, View>? = null

    /**
     * Null when ContextUtils rejects the current activity, so callers must handle a detached or
     * invalid host.
     */
    val hostActivity: Activity?
        get() = if (ContextUtils.isValidContext(activity)) activity else null

    open fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    /**
     * Invoked when the fragment's view is removed.
     * The fragment itself is still around, but its view hierarchy is destroyed.<br></br>
     * <br></br>
     * The default implementation removes any cached views using [.clearCachedViews]
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
