/*
 * Shows an update prompt for the VersionInfo passed in the intent. On confirmation it asks for
 * storage permissions, downloads the APK with FileDownloader and opens the system package
 * installer. The path runs from showUpdateInfo to requestAllPermissions, then download and
 * downApk, whose listener callbacks feed updateProgress and checkDownloadProgress. When
 * downloadProgress reaches 100, a Handler message runs installAPK one second later, and
 * isStartUpdataApp stops a second schedule. Failed downloads restart until the fifth failure,
 * which ends the process. Compulsory versions hide every cancel control and consume the back key.
 */
package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.bean.VersionInfo
import com.zenbeto.ngdes.downloader.Downloader
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ToastUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

import timber.log.Timber

class UpdateAppActivity : FragmentActivity() {
    /**
     * Whole-number percent from 0 to 100; only the value 100 makes checkDownloadProgress schedule
     * the install.
     */
    private var downloadProgress = 0
    /**
     * The caller must put a VersionInfo under FLAG_VERSION; the non-null cast throws on first
     * access in showUpdateInfo otherwise.
     */
    private val version by lazy {
        intent.getSerializableExtra(FLAG_VERSION) as VersionInfo
    }
    /**
     * Blocks a second concurrent download; only fail() clears it before retrying.
     */
    private var isDownloading = false
    private var failFrequency = 0 //下载失败次数，超过一定次数，则退出应用

    private var isPause = false
    private var handler: Handler? = null
    /**
     * Last byte counts reported by the listener; completed() reuses totalBytes so the bar shows
     * the full size.
     */
    var soFarBytes = 0
    var totalBytes = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.updata_app_layout)
        // The layout must be set before inflate(); after inflation the stub is replaced, so it is
        // looked up only here.
        findViewById<ViewStub>(R.id.updata_app_tips_layout).setLayoutResource(R.layout.fragment_update_version_dialog)
        findViewById<ViewStub>(R.id.updata_app_tips_layout).inflate()
        showUpdateInfo()
        setFinishOnTouchOutside(false)
        // Must run before FileDownloader.getImpl() is used in downApk.
        FileDownloader.setup(this)
    }

    override fun onResume() {
        super.onResume()
        isPause = false
        //防止进入其他页面，又被启动
        isStartUpdataApp = false
        // If the download already finished, this schedules the install again, so leaving the
        // installer and returning reopens it.
        checkDownloadProgress()
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing pending handler messages keeps installAPK from running after the activity is
        // gone.
        fileDownloader?.clearAllTaskData()
        fileDownloader?.pauseAll()
        fileDownloader?.unBindService()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onKeyUp(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        var result = true
        // Non-compulsory versions record the cancel time and finish, then defer to super.
        // Compulsory ones return true, consuming the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event
                .getAction() == KeyEvent.ACTION_UP
        ) {
            // A compulsory update swallows the back key
            if (!version.isCompulsory()!!) {
                back()
                result = super.onKeyUp(keyCode, event)
            }
        } else {
            result = super.onKeyUp(keyCode, event)
        }
        return result
    }

    private fun showUpdateInfo() {
        findViewById<TextView>(R.id.textVersionTitle).text = ("v" + version.version)
        // Release notes are rendered as HTML only when present; otherwise the layout's own text
        // stays.
        if (version.zhContent != null && !version.zhContent
                .isNullOrEmpty()
        ) {
            findViewById<TextView>(R.id.textVersionInfo).text =
                Html.fromHtml(version.zhContent!!)
        }

        val visiable: Int

        // A compulsory update hides the cancel button and its divider, and resets the stored
        // cancel time to "0".
        if (version.isCompulsory()!!) {
            visiable = View.GONE
            Preferences.updataAppCancelTime = "0"
        } else {
            visiable = View.VISIBLE
            findViewById<TextView>(R.id.buttonCancel).onTap { back() }
        }
        findViewById<TextView>(R.id.buttonCancel).setVisibility(visiable)
        findViewById<View>(R.id.buttonLine).setVisibility(visiable)
        findViewById<TextView>(R.id.buttonNow).onTap { requestAllPermissions() }
    }

    private fun showHtmlContent(
        textView: TextView,
        str: String
    ) {
        textView.text = Html.fromHtml(str)
    }

    private fun requestAllPermissions() {
        try {
            // RxPermissions emits true only when both storage permissions are granted.
            requestStoragePermissions(this) { success ->
                if (success) {
                    findViewById<ViewStub>(R.id.updata_app_updata_layout).setLayoutResource(R.layout.fragment_install_new_package)
                    // Hiding the tips layout removes buttonNow from view, so this stub is inflated
                    // only once.
                    findViewById<LinearLayout>(R.id.updataAppTipsLayout).setVisibility(View.GONE)
                    findViewById<ViewStub>(R.id.updata_app_updata_layout).inflate()
                    if (version.isCompulsory()!!) {
                        findViewById<LinearLayout>(R.id.layoutCancel).setVisibility(View.GONE)
                    } else {
                        findViewById<LinearLayout>(R.id.layoutCancel).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.textViewCancel).onTap { back() }
                    }
                    download()
                } else {
                    ToastUtil.showMessage(R.string.labelNeedPermissons)
                }
            }
        } catch (e: Exception) {
            //do nothing;
        }
    }

    internal fun download() {
        if (isDownloading) {
            return
        }
        if (version.downloadUrl == null || version.downloadUrl
                .isNullOrEmpty()
        ) {
            ToastUtil.showMessage(R.string.label_fail)
            finish()
            return
        }

        isDownloading = true
        // A null file from createApkFile reaches onError in downApk and counts as a failure.
        downApk(version.downloadUrl!!,
            Downloader().createApkFile(), { per, mSoFarBytes, mTotalBytes ->

                downloadProgress = per
                updateProgress(per, mSoFarBytes, mTotalBytes)
                // Called on every progress tick but only acts once the percent is 100.
                checkDownloadProgress()
            }, {
                failFrequency++
                fail()
            }, {
                // Set explicitly because percentages round down and may never report exactly 100.
                downloadProgress = 100
                checkDownloadProgress()
            })
    }

    private fun checkDownloadProgress() {
        // Example: completion sets 100 while the flag is false, so a message is posted for uptime
        // plus 1000 ms and the flag is set; later calls do nothing until onResume clears it.
        if (downloadProgress == 100 && !isStartUpdataApp) {
            getMHandler().sendMessageAtTime(
                Message.obtain(),
                SystemClock.uptimeMillis() + 1000
            )
            isStartUpdataApp = true
        }
    }

    private var isStartUpdataApp = false

    /**
     * Drops any pending install message and builds a new Handler on the calling thread's looper;
     * its callback runs installAPK and returns true to mark the message handled.
     */
    private fun getMHandler(): Handler {
        handler?.removeCallbacksAndMessages(null)
        handler = null
        handler = Handler(Handler.Callback {
            installAPK()
            true
        })
        return handler!!
    }

    private fun fail() {
        // failFrequency is incremented before this call, so the fifth error exits and the first
        // four restart the download at once with the progress views zeroed.
        if (failFrequency >= 5) {
            System.exit(0)
        } else {
            isDownloading = false
            updateProgress(0, 0, 0)
            download()
        }
    }

    private fun downApk(
        netPath: String,
        localFile: File?,
        downloadListener: (Int, Int, Int) -> Unit,
        onError: () -> Unit,
        onSuccess: () -> Unit
    ) {
        // Without a target file the download counts as failed.
        if (localFile == null) {
            onError()
            return
        }
        FileDownloader.getImpl()?.let { impl ->
            fileDownloader = impl
            impl.stopForeground(false)
            impl.create(netPath)
                .addHeader("Connection", "close")
                .setPath(localFile.absolutePath)
                .setForceReDownload(true)
                .setListener(object : FileDownloadListener() {

                    override fun warn(task: BaseDownloadTask) {
                    }

                    override fun completed(task: BaseDownloadTask) {
                        // onSuccess runs first and schedules the install. The following listener
                        // call also sets 100, but its checkDownloadProgress is then a no-op.
                        onSuccess()
                        downloadListener(100, totalBytes, totalBytes)
                    }

                    override fun pending(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                    }

                    override fun error(
                        task: BaseDownloadTask,
                        e: Throwable
                    ) {

                        onError()
                    }

                    override fun paused(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {

                        Timber.d("")
                    }

                    override fun progress(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {

                        // Example: 512000 of 2048000 bytes gives 0.25000000 times 100, which is
                        // 25; an unknown length (total 0 or less) shows 0.
                        downloadListener(
                            if (totalBytes > 0) BigDecimal(soFarBytes)
                                .divide(
                                    BigDecimal(totalBytes),
                                    8,
                                    RoundingMode.DOWN
                                )
                                .multiply(BigDecimal("100"))
                                .toInt() else 0,
                            soFarBytes,
                            totalBytes
                        )
                    }
                }).start()
        }
    }

    private var fileDownloader: FileDownloader? = null

    /**
     * Stores the counts and updates the bar, the percent text and a whole-KiB label; for example,
     * 1536000 of 2048000 bytes shows "1500k/2000k". The views come from the progress layout
     * inflated in requestAllPermissions.
     */
    private fun updateProgress(
        progress: Int,
        soFarBytes: Int,
        totalBytes: Int
    ) {
        this.soFarBytes = soFarBytes
        this.totalBytes = totalBytes
        findViewById<ProgressBar>(R.id.progressBarDownloading)?.setProgress(progress)
        findViewById<TextView>(R.id.textViewPercentageProgress)?.setText(
            StringBuffer().append(
                progress
            ).append("%").toString()
        )
        findViewById<TextView>(R.id.textViewLiteralProgress).text =
            (soFarBytes.toFloat() / 1024).toInt().toString() + "k" + "/" + (totalBytes / 1024)+ "k"
    }

    private fun requestStoragePermissions(
        activity: FragmentActivity,
        foo: (successed: Boolean) -> Unit
    ): Disposable {
        // Both permissions are requested together; stream errors go to defaultErrorAction.
        return RxPermissions(activity)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribeBy(
                onNext = foo,
                onError = defaultErrorAction
            )
    }

    companion object {
        const val FLAG_UPDATA = 100
        const val FLAG_VERSION = "FLAG_VERSION"
    }

    /**
     * Opens the downloaded file at Downloader.getFilePath() in the installer.
     * FLAG_ACTIVITY_NEW_TASK starts it as its own task.
     */
    private fun installAPK() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Intent.ACTION_VIEW
        val file =
            File(Downloader.getFilePath())
        // M is API 23, so this branch covers 24 and up, using a FileProvider content URI with a
        // read grant. Older versions pass a plain file URI.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) { //Android 6.0以上版本，ContentProvider方式
            val contentUri =
                FileProvider.getUriForFile(
                    this,
                    NgdesApplication.myPackageName + ".provider",
                    file
                )
            intent.setDataAndType(
                contentUri,
                "application/vnd.android.package-archive"
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        startActivity(intent)
    }

    /**
     * Preference errors are ignored so that finish() always runs.
     */
    internal fun back() {
        try {
            preservationCancelTime()
        } catch (e: Exception) { /* ignored */
        }
        finish()
    }

    /**
     * Stores epoch milliseconds as a string; the compulsory path stores "0" instead.
     */
    private fun preservationCancelTime() {
        Preferences.updataAppCancelTime = System.currentTimeMillis().toString()
    }
}
