/*
 * Shows the static tips layout; its only behaviour is the back button closing the screen.
 */
package com.velmedex.ticket.ui.act

import android.os.Bundle
import com.velmedex.ticket.R
import com.velmedex.ticket.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_tips.*

class TipsActivity : BaseActivity() {

    override fun getLayoutRes() = R.layout.activity_tips

    override fun init(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { finish() }
    }
}
