/*
 * Base activity that, after each setContentView, finds the first AppTitlebar in the view tree,
 * makes its toolbar the support action bar, colors the status bar from the titlebar's plain-color
 * background, and routes title, back and settings clicks through one overridable handler. The
 * titlebar field is shared state: once found it is kept, so later content changes reuse it. Title
 * setters forward to it and are ignored until it is found. Views can also be looked up through a
 * per-activity id cache.
 */
package com.renrazo.global.base

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.dorrotra.camerascanner.R
import com.gyf.barlibrary.ImmersionBar
import com.renrazo.global.view.AppTitlebar
import com.renrazo.mvp.MvpActivity
import com.renrazo.mvp.MvpPresenter
import com.renrazo.mvp.MvpView

abstract class TitleBarActivity<P : MvpPresenter<V>, V : MvpView> : MvpActivity<P, V>() {
    var titlebar: AppTitlebar? = null
    private var statusBarManager: ImmersionBar? = null

    open val isStatusBarTintEnabled: Boolean
        get() = true

    private var viewCache: HashMap<Int, View?>? = null

    private val toolbar: Toolbar?
        get() {
            if (titlebar != null) {
                return titlebar!!.toolbar
            }
            return null
        }

    override fun setTitle(titleId: Int) {
        if (titlebar != null) {
            titlebar!!.setTitle(titleId)
        }
    }

    override fun setTitle(charSequence: CharSequence?) {
        if (titlebar != null) {
            titlebar!!.setTitle(charSequence)
        }
    }

    override fun setTitleColor(colorId: Int) {
        if (titlebar != null) {
            titlebar!!.mTextView?.setTextColor(resources.getColor(colorId))
        }
    }

    /**
     * Each setContentView variant runs initSystemUi after the layout is attached, since the
     * titlebar search needs the inflated views.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initSystemUi()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        initSystemUi()
    }

    override fun setContentView(view: View?, layoutParams: ViewGroup.LayoutParams?) {
        super.setContentView(view, layoutParams)
        initSystemUi()
    }

    private fun initSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above, drops translucent bars and lets the window draw the status
            // bar background itself so a color can be set on it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        val rootView = findViewById<View>(android.R.id.content)

        // Order matters: setupToolbar, applyStatusBarTint and bindTitlebarClicks all do nothing
        // while titlebar is still null.
        findTitlebar(rootView)
        setupToolbar()
        applyStatusBarTint()
        bindTitlebarClicks()
    }

    private fun setupToolbar() {
        if (titlebar != null && toolbar != null) {
            setSupportActionBar(toolbar)
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                supportActionBar!!.setDisplayShowTitleEnabled(false)
                supportActionBar!!.setDisplayShowCustomEnabled(true)
            }
        }
    }

    /**
     * @return to transfer the event
     */
    open fun handleTitlebarClick(view: View): Boolean {
        // Only the back icon has built-in behavior; subclasses can override to handle the title
        // text or settings icon, and the returned value is ignored by bindTitlebarClicks.
        if (view.id == R.id.iv_back) {
            onBackPressed()
        }
        return true
    }

    private fun bindTitlebarClicks() {
        if (titlebar != null) {
            val listener = View.OnClickListener { view -> handleTitlebarClick(view) }
            titlebar?.mTextView?.setOnClickListener(listener)
            titlebar?.mBackView?.setOnClickListener(listener)
            titlebar?.mSettingView?.setOnClickListener(listener)
        }
    }

    private fun applyStatusBarTint() {
        // Set up status bar tint
        if (isStatusBarTintEnabled) {
            val titlebar = titlebar
            if (titlebar != null) {
                statusBarManager = ImmersionBar.with(this)
                // On this one LG brand and model the color step is skipped, but ImmersionBar is
                // still initialised.
                if (!isBuggyLgDevice) {
                    val titlebarBackground = titlebar.background
                    // Only a ColorDrawable yields a color; a gradient or image background gets no
                    // status bar color set.
                    if (titlebarBackground is ColorDrawable) {
                        val color = titlebarBackground.color
                        if (statusBarManager != null) {
                            statusBarManager!!.statusBarColorInt(color)?.statusBarDarkFont(true, 0.5f)
                        }
                    }
                }

                statusBarManager?.init()
            }
        }
    }

    private val isBuggyLgDevice: Boolean
        get() = "lge".equals(Build.BRAND, ignoreCase = true) && "LGM-G600K".equals(Build.MODEL, ignoreCase = true)

    private fun findTitlebar(view: View) {
        // Depth-first search that stops at the first AppTitlebar; the early return also keeps a
        // titlebar found by an earlier setContentView call.
        if (titlebar != null) {
            return
        }
        if (view is AppTitlebar) {
            titlebar = view
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                findTitlebar(child)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home item closes the activity outright; other items fall through to the default
        // handling.
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * @param id the identifier of the view to find
     */
    fun findCachedView(id: Int): View? {
        // Lazily created cache; a miss falls back to findViewById and stores the result, but a
        // stored null reads back as a miss, so absent ids are searched on every call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!!.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
