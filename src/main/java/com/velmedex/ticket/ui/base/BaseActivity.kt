package com.velmedex.ticket.ui.base

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle

/**
 * Sets getLayoutRes() as the content and hands over to init. showLoading/disLoading show and dismiss
 * a loading dialog; disLoading may be called from any thread.
 */
abstract class BaseActivity : Activity() {
    private var loading: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())
        init(savedInstanceState)
    }

    abstract fun getLayoutRes(): Int

    abstract fun init(savedInstanceState: Bundle?)

    fun showLoading() {
        if (loading == null) {
            loading = ProgressDialog(this).apply { setMessage("加载中...") }
        }
        loading?.show()
    }

    fun disLoading() {
        runOnUiThread { loading?.dismiss() }
    }
}
