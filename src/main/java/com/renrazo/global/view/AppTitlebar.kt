/*
 * Custom title bar that inflates its own layout into itself and exposes the toolbar, title text,
 * back icon and settings icon for callers to configure. Setters check that the child view exists
 * before changing it, so they do nothing if the layout lacks that id.
 */
package com.renrazo.global.view

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorrotra.camerascanner.R

class AppTitlebar : RelativeLayout {
    var mToolbar: Toolbar? = null
    var mTextView: TextView? = null
    var mBackView: AppCompatImageView? = null
    var mSettingView: AppCompatImageView? = null
    val toolbar: Toolbar? get() = mToolbar

    /**
     * Only the two-argument constructor exists, so creating it needs an AttributeSet such as one
     * supplied during layout inflation.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

        initViews()
    }

    private fun initViews() {
        // Inflating with this as root attaches the layout as children and returns this view, so
        // the lookups below search those children.
        val view = View.inflate(context, R.layout.layout_title, this)
        mToolbar = view.findViewById<Toolbar>(R.id.toolbar)
        mTextView = view.findViewById<TextView>(R.id.title_text)
        mBackView = view.findViewById<AppCompatImageView>(R.id.iv_back)
        mSettingView = view.findViewById<AppCompatImageView>(R.id.title_settings)
    }

    fun setTitle(title: CharSequence?) {
        if (mTextView != null) {
            // A null title clears the text rather than being ignored.
            mTextView!!.text = title?:""
        }
    }

    fun setTitle(title: Int) {
        if (mTextView != null) {
            mTextView!!.setText(title)
        }
    }

    fun setBackDrawble(drawble: Int) {
        if (mBackView != null) {
            // Setting an icon also forces it visible.
            mBackView!!.visibility = View.VISIBLE
            mBackView!!.setImageDrawable(resources.getDrawable(drawble))
        }
    }

    fun setSettingDrawble(drawble: Int) {
        if (mSettingView != null) {
            mSettingView!!.visibility = View.VISIBLE
            mSettingView!!.setImageDrawable(resources.getDrawable(drawble))
        }
    }

    fun setTitleSize(size: Float) {
        if (mTextView != null) {
            mTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        }
    }

}
