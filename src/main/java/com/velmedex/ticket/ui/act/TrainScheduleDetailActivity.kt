/*
 * Shows one train ticket that arrives as a sticky EventBus event, and lets the user share a
 * screenshot of the screen. init wires the two buttons, builds the seat list and then registers
 * for events. The sticky event is consumed once: its fields fill the text views and its prices
 * fill the adapter. Sharing needs the storage permission group: screenShot captures the decor
 * view, savePic writes a PNG inside a coroutine, and buildSendFile turns that file into a content
 * URI for an ACTION_SEND chooser. onDestroy undoes the registration made in init.
 */
package com.velmedex.ticket.ui.act

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.velmedex.ticket.adapter.SeatAdapter
import com.velmedex.ticket.domain.TicketBean
import com.velmedex.ticket.event.TrainScheduleDetailEvent
import com.velmedex.ticket.ui.base.BaseActivity
import com.velmedex.ticket.utils.showToast
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.velmedex.ticket.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.android.synthetic.main.activity_train_schedule_detail.*
import kotlinx.coroutines.experimental.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TrainScheduleDetailActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()

            R.id.btnShare -> {
                checkPer()
            }
        }
    }


    /**
     * share runs only when every requested permission is granted (isAll). A denial opens the
     * settings screen only when quick is true; any other denial does nothing.
     */
    private fun checkPer() {
        XXPermissions.with(this@TrainScheduleDetailActivity)
            .permission(Permission.Group.STORAGE)
            .request(object : OnPermission {
                override fun hasPermission(granted: MutableList<String>?, isAll: Boolean) {
                    if (isAll) {
                        share()
                    }
                }

                override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                    if (quick) {
                        showToast("请打开存储权限")
                        XXPermissions.gotoPermissionSettings(this@TrainScheduleDetailActivity)
                    }
                }

            })
    }


    // Takes a screenshot, saves it in the background and offers it through the share chooser
    private fun share() {
        showLoading()
        // PNG encoding runs off the main thread; showLoading() and the screenshot come first on
        // the main thread.
        var bitmap = screenShot()
        launch(block = {
            var file: File? = null
            try {
                // If saving throws, file stays null, so no chooser starts and the catch block
                // alone dismisses the loading dialog.
                file  =  savePic(bitmap)
            } catch (e: IOException) {
                e.printStackTrace()
                runOnUiThread { disLoading(); showToast("截图保存失败") }
            }

            if (file != null) {
                startActivity(Intent.createChooser(buildSendFile(file), "分享截图"))
            }
        })
    }

    /**
     * The directory and file name are fixed, so each share overwrites the previous screenshot; if
     * the directory cannot be created, opening the stream throws IOException, which share catches.
     */
    @Throws(IOException::class)
    internal fun savePic(bitmap: Bitmap): File {
        val picDirPath = Environment.getExternalStorageDirectory().path + "/GDTDOWNLOAD"
        val picDir = File(picDirPath)
        if (!picDir.exists()) {
            picDir.mkdirs()
        }

        val picPath = picDir.path + File.separator + "train_screenshot.png"
        val picFile = File(picPath)

        // use closes the stream even when compress throws; PNG is lossless, so the quality value
        // of 100 has no effect.
        FileOutputStream(picFile).use { fout ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)

            fout.flush()
        }
        return picFile
    }


    /**
     * Copies the drawing cache into a new bitmap of the measured size, because the cached bitmap
     * itself is released by destroyDrawingCache.
     */
    internal fun screenShot(): Bitmap {
        val decorView = window.decorView
        decorView.isDrawingCacheEnabled = true
        decorView.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(decorView.drawingCache, 0, 0, decorView.measuredWidth, decorView.measuredHeight)
        decorView.isDrawingCacheEnabled = false
        decorView.destroyDrawingCache()
        return bitmap
    }


    internal fun buildSendFile(file: File): Intent {
        // Called on the background thread from share(), so the loading dialog is dismissed before
        // the chooser starts.
        disLoading()
        // The authority must match a FileProvider declared for this app; the resulting content URI
        // lets the receiving app read the file.
        val shareUri = FileProvider.getUriForFile(this,"com.housekeeper.booking.fileProvider",file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type ="image/*"
        intent.putExtra(Intent.EXTRA_STREAM, shareUri)
        return intent
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_train_schedule_detail
    }

    override fun init(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        setupRv()
        // EventBus delivers a pending sticky event during register, so registering after setupRv
        // ensures mAdapter already exists when showData runs.
        EventBus.getDefault().register(this)
    }

    private var mAdapter: SeatAdapter? = null

    private fun setupRv() {
        rv.layoutManager = LinearLayoutManager(this)
        mAdapter = SeatAdapter()
        rv.adapter = mAdapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onTrainScheduleDetailEvent(e: TrainScheduleDetailEvent) {
        // Removing the sticky event means a later registration does not receive the same ticket
        // again.
        EventBus.getDefault().removeStickyEvent(e)
        showData(e.ticket)
    }


    @SuppressLint("SetTextI18n")
    private fun showData(ticket: TicketBean.ListBeanX) {
        tvTrainNum.text = ticket.trainNum
        tvStart.text = ticket.departStationName
        tvEnd.text = ticket.destStationName
        tvStartDate.text = ticket.departDepartTime
        tvEndDate.text = ticket.destArriveTime
        tvDuaration.text = ticket.durationStr
        mAdapter?.replaceData(ticket.prices)
        // For durationDay 3 the label reads "+2"; at 1 or less tvplus keeps its layout text.
        if (ticket.durationDay - 1 > 0) {
            tvplus.text = "+" + (ticket.durationDay - 1)
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching views that are being
        // torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
