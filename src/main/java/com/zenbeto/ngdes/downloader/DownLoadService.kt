/*
 * Runs one file download in a started service, shows its progress in a single ongoing
 * notification, and opens the package installer on the downloaded APK when it completes.
 * onStartCommand starts the download on an RxJava io worker, but only when none is in progress.
 * Progress updates and the final result code are posted to the main-thread handler. There,
 * updateNotification rebuilds the shared notification field and notify reposts it under
 * NOTIFICATION_ID. Reaching DOWNLOAD_FINISHED shows a success notification, starts the install
 * activity and disposes the worker, while a nonzero result code shows a failure notification
 * instead.
 */
package com.zenbeto.ngdes.downloader

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.ui.activity.NewMainActivity
import com.zenbeto.ngdes.utils.ToastUtil

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

class DownLoadService : Service() {

  companion object {
    const val NOTIFICATION_ID = 1
    const val EXTRA_URL_TAG = "EXTRA_URL_TAG"
    const val APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE = "application/vnd.android.package-archive"
    const val DOWNLOAD_FINISHED = 100
  }

  private var notificationManager: NotificationManagerCompat? = null

  private var notification: Notification? = null

  private var isDownloading: Boolean = false
  private var downloadURL: String? = null
  private var disposable: Disposable? = null
  /**
   * The worker thread posts every toast and notification change through this main-looper handler,
   * so they run on the UI thread in the order they were posted.
   */
  private val handler = Handler(Looper.getMainLooper())
  private val context = NgdesApplication.instance

  override fun onCreate() {
    super.onCreate()
    notificationManager = NotificationManagerCompat.from(this)
    // Builds a first notification so the notification field is non-null before updateProgress or
    // resultOfDownload dereference it with !!. It is only built here, not posted.
    updateNotification(getString(R.string.appName), Intent())
    isDownloading = false
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // A start request that arrives while isDownloading is true, or one with a null intent, is
    // ignored, so only one download runs at a time.
    if (!isDownloading && intent != null) {
      downloadURL = intent.getStringExtra(EXTRA_URL_TAG)
      val worker = Schedulers.io().createWorker()
      // The worker is kept as the disposable so that dispose() can cancel it from updateProgress
      // or onDestroy.
      disposable = worker
      worker.schedule {
        isDownloading = true
        handler.post {
          ToastUtil.showMessage(R.string.labelDownloading)
        }

        val downloadResultCode = Downloader()
            .downFile(downloadURL, object : Downloader.DownloadListener {
              override fun update(progress: Int) {
                updateProgress(progress.toFloat())
              }
            })
        // Runs only after downFile returns, and its post joins the same handler queue after any
        // progress posts already made, so the result is handled after them.
        resultOfDownload(downloadResultCode)
        worker.dispose()
      }
    }
    return super.onStartCommand(intent, flags, startId)
  }

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  override fun onDestroy() {
    super.onDestroy()
    notificationManager?.cancel(NOTIFICATION_ID)
    dispose()
  }

  private fun dispose() {
    if (disposable != null && !disposable!!.isDisposed) {
      disposable?.dispose()
    }
  }

  internal fun updateProgress(progress: Float) {
    handler.post {
      // For example, a progress of 100f takes this branch, while 99.5f shows the label followed by
      // "  99.5%".
      if (progress >= DOWNLOAD_FINISHED) {
        updateNotification(getString(R.string.labelDownloadSuccess), installAPK())
        isDownloading = false
        doResult()
        dispose()
      } else {
        val proceeOfDownloading = getString(R.string.labelProceeOfDownloading) + "  " + progress + "%"
        updateNotification(proceeOfDownloading, Intent())
      }
      // Both branches replace the notification field, so this posts whichever notification was
      // just built.
      notificationManager!!.notify(NOTIFICATION_ID, notification!!)
    }
  }

  internal fun resultOfDownload(result: Int) {
    handler.post {
      isDownloading = false
      // Zero leaves the current notification unchanged. Any other code shows the failure text, and
      // tapping it opens NewMainActivity with the activities above it cleared.
      if (result != 0) {
        val localIntent = Intent(this@DownLoadService.context, NewMainActivity::class.java)
        localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        updateNotification(getString(R.string.labelDownloadFail), localIntent)
      }
      notificationManager!!.notify(NOTIFICATION_ID, notification!!)
    }
  }

  private fun updateNotification(text: String, intent: Intent) {
    val channelName = getString(R.string.appName)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel id "1" must match the id given to the builder below, and creating a channel
      // with an existing id does not add a second one.
      val channel = NotificationChannel("1", channelName, NotificationManager.IMPORTANCE_LOW)
      notificationManager!!.createNotificationChannel(channel)
    }
    notification = NotificationCompat.Builder(context, "1")
        .setAutoCancel(true)
        .setContentTitle(getString(R.string.appName))
        .setContentText(text)
        .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT))
        .setSmallIcon(R.drawable.ic_notification)
        .setWhen(System.currentTimeMillis())
        .setOngoing(true)
        .build()
  }

  private fun installAPK(): Intent {
    val intent = Intent()
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.action = Intent.ACTION_VIEW

    val apkFile = File(Downloader.getFilePath())

    // From Android N onward the file is shared as a FileProvider content URI with a read grant.
    // Plain file URIs are used only on M and below.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      intent.setDataAndType(
          FileProvider.getUriForFile(this@DownLoadService.context, "com.zenbeto.ngdes.provider", apkFile),
          APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE
      )
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
      intent.setDataAndType(Uri.fromFile(apkFile), APPLICATION_VND_ANDROID_PACKAGE_ARCHIVE)
    }
    return intent
  }

  private fun doResult() {
    // Launches the installer at once, using the same kind of intent that is also attached to the
    // success notification.
    startActivity(installAPK())
  }
}
