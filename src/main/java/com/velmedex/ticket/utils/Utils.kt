package com.velmedex.ticket.utils

import android.content.Context
import android.content.Intent
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private fun ymd() = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

fun formateDate2YMD(date: Date): String = ymd().format(date)

fun string2Calendar(date: String): Calendar = Calendar.getInstance().apply { time = ymd().parse(date) }

fun calendar2String(calendar: Calendar): String = formateDate2YMD(calendar.time)

/** "yyyy-MM-dd" to the month and day, such as "12月18日". */
fun formateDate(date: String): String = SimpleDateFormat("MM月dd日", Locale.CHINA).format(ymd().parse(date))

/** Calendar.DAY_OF_WEEK to 周日..周六. */
fun formatWeek(dayOfWeek: Int) = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[dayOfWeek - 1]

/** "yyyy-MM-dd" to month, day and weekday, such as "12月18日 周五". */
fun formateDate2MDW(date: String) = formateDate(date) + " " + formatWeek(string2Calendar(date).get(Calendar.DAY_OF_WEEK))

/** The search history as JSON, "" when nothing is saved. */
fun getHis(context: Context): String = context.getSharedPreferences("his", Context.MODE_PRIVATE).getString("his", "")!!

fun saveHis(context: Context, json: String) {
    context.getSharedPreferences("his", Context.MODE_PRIVATE).edit().putString("his", json).apply()
}

fun showToast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

@JvmName("toast")
fun Context.showToast(text: String) = showToast(this, text)

fun startAct(context: Context, cls: Class<*>) {
    context.startActivity(Intent(context, cls))
}
