/*
 * Converts dp to pixels using the system display density.
 */
package com.velmedex.ticket.utils

import android.content.res.Resources

object DensityUtil {
    fun dip2px(dp: Float) = dp * Resources.getSystem().displayMetrics.density
}
