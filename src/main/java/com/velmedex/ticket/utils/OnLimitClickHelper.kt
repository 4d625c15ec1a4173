package com.velmedex.ticket.utils

import android.os.SystemClock
import android.view.View

interface OnLimitClickListener {
    fun onClick(v: View?)
}

/**
 * Passes a click on to the listener unless it comes less than LIMIT ms after the last one passed.
 */
class OnLimitClickHelper(private val listener: OnLimitClickListener) : View.OnClickListener {
    private var lastClick = -LIMIT

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= LIMIT) {
            lastClick = now
            listener.onClick(v)
        }
    }

    companion object {
        const val LIMIT = 1000L
    }
}
