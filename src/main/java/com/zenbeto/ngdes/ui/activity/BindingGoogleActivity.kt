/*
 * Drives the Google validator binding screen. It asks the view model for a QR code URL and key,
 * draws the QR bitmap, and lets the user copy the key or long-press to save the QR image to the
 * gallery. The next button opens phone or mailbox verification for a result. init registers
 * observers and tap listeners before requesting the URL, then reads the title flag and account
 * info from the launching intent. The account info kept on the view model goes out with that
 * verification step, comes back through onActivityResult, and is forwarded to
 * PersonalVerificationSettingActivity before this screen closes.
 */
package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import androidx.lifecycle.Observer

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.AccountInfoBean
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.dialogs.TipsDialog
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.BindingGoogleViewModel
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.toast
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class BindingGoogleActivity : SkinBaseActivity(){
    /**
     * Lazy, so the view model is only fetched on first access, from init onward.
     */
    private val viewModel by lazy {
        getViewModel(this, BindingGoogleViewModel::class.java)
    }
    /**
     * Holds the QR encoding and permission subscriptions so onDestroy can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Stays -1 until init reads it from the intent; every value except TITLE_FLAG_BIND puts the
     * screen in reset mode.
     */
    private var titleFlag = -1
    override fun setLayout(): Int = R.layout.binding_google_layout

    override fun onDestroy() {
        // Disposing here stops a late QR bitmap or permission result from reaching views after the
        // screen is torn down.
        compositeDisposable.clear()
        super.onDestroy()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the screen started with SecuritySettingActivity.FLAG, with
        // data attached, moves on; a cancel leaves this screen open.
        if(resultCode == Activity.RESULT_OK && requestCode == SecuritySettingActivity.FLAG && data != null){
            // The returned account info replaces the stored one, so the settings screen receives
            // the latest values.
            viewModel.accountInfo = data.getSerializableExtra(PersonalVerificationPhoneOrMailboxActivity.ACCOUNTINFO) as AccountInfoBean
            data.getIntExtra(PersonalVerificationPhoneOrMailboxActivity.PAGE_FLAG,-1)
            goToPersonalVerificationSettingActivity()
        }
    }

    override fun init() {
        viewModelUpdataListener()
        widgetListener()
        viewModel.getGoogleQrCodeUrl()
        intent?.let {
            titleFlag = it.getIntExtra(PersonalVerificationSettingActivity.TITLE_FLAG, -1)
            viewModel.accountInfo = it.getSerializableExtra(PersonalVerificationSettingActivity.ACCOUNTINFO) as AccountInfoBean
            findViewById<TextView>(R.id.page_title_text).apply {
                // TITLE_FLAG_BIND shows the bind title; any other value, including the -1 default,
                // shows the reset title and reveals the warning layout.
                text = if (titleFlag == PersonalVerificationSettingActivity.TITLE_FLAG_BIND) {
                    getString(R.string.title_google_validator)
                } else {
                    this@BindingGoogleActivity.findViewById<LinearLayout>(R.id.bg_warning_layout).visibility = View.VISIBLE
                    getString(R.string.title_google_validator_reset)
                }
            }
        }
    }

    private fun widgetListener() {
        findViewById<LinearLayout>(R.id.back).onTap { finish() }
        findViewById<TextView>(R.id.bg_copy).onTap {
            // Copies whatever bg_key currently shows, trimmed; before the bean arrives that is the
            // layout's initial text.
            copy(R.string.label_secrecy_key, findViewById<TextView>(R.id.bg_key).text.toString().trim())
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        findViewById<ImageView>(R.id.bg_QR_code).setOnLongClickListener {
            TipsDialog.instance("",getString(R.string.tips_binding_google_3),getString(R.string.cancel)).apply {
                listener=object : TipsDialog.OnClickListener{
                    override fun confirmClickListener() {
                        // Renders the view's current contents to an RGB_565 bitmap; if the view
                        // cannot be found, a failure toast is shown instead.
                        findViewById<ImageView>(R.id.bg_QR_code)?.let {
                            checkPermission(it.drawToBitmap(Bitmap.Config.RGB_565))
                        } ?:ToastUtil.showMessage(R.string.labelImageSavedFailed)
                    }

                    override fun cancelClickListener() {

                    }

                }
            }.show(supportFragmentManager)
            true
        }
        // Started for a result, so the verification outcome returns through onActivityResult with
        // FLAG as the request code.
        findViewById<Button>(R.id.bg_next_btn).onTap {
            Intent(this, PersonalVerificationPhoneOrMailboxActivity::class.java).apply {
                putExtra(PersonalVerificationPhoneOrMailboxActivity.PAGE_FLAG, PersonalVerificationPhoneOrMailboxActivity.GOOGLE)
                putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, viewModel.accountInfo)
                putExtra(PersonalVerificationSettingActivity.TITLE_FLAG, titleFlag)
            }.also {
                startActivityForResult(it, SecuritySettingActivity.FLAG)
            }
        }
    }

    private fun viewModelUpdataListener() {
        with(viewModel) {
            progressUpdate.observe(this@BindingGoogleActivity, Observer {
                if (it) {
                    progressShow()
                } else {
                    progressDismis()
                }
            })
            beanUpdate.observe(this@BindingGoogleActivity, Observer {
                // Both the QR image and the key are filled only when the flag is true and bean is
                // non-null.
                if (it) {
                    bean?.let {
                        initQrCode(it.url)
                        findViewById<TextView>(R.id.bg_key).text = it.key
                    }
                }
            })
        }
    }

    private fun copy(tag: Int, text: String) {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).also { cm -> cm.setPrimaryClip(ClipData.newPlainText(getString(tag), text)) }
        ToastUtil.showMessage(R.string.labelCopied)
    }

    private fun initQrCode(qrCode:String) {
        // An empty URL leaves the QR image as it is.
        if (qrCode.isNotEmpty()) {
            // The bitmap is encoded before Single.just is built, on the calling thread; only its
            // delivery to bg_QR_code goes through SingleSchedulerManger.
            compositeDisposable.add(
                Single.just(QRCodeEncoder.syncEncodeQRCode(qrCode, resources.getDimensionPixelSize(R.dimen.length_download_qr)))
                    .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
                    .subscribeBy(
                        onError = defaultErrorAction,
                        onSuccess = { bitmap -> findViewById<ImageView>(R.id.bg_QR_code).setImageBitmap(bitmap) }
                    ))
        }
    }


    fun checkPermission(image: Bitmap) {
        // -1 is PackageManager.PERMISSION_DENIED, so the runtime request is made only when storage
        // access is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
            // requestEachCombined emits one combined result for the permission; granted saves the
            // image, otherwise a no-permission toast is shown.
            compositeDisposable.add(RxPermissions(this).requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribeBy(
                    onError = defaultErrorAction,
                    onNext = {
                        if (it.granted) {
                            saveToLocal(image)
                        } else {
                            toast(R.string.labelNoStoragePermission)
                        }
                    }
                )
            )
        } else {
            saveToLocal(image)
        }
    }

    /**
     * Inserts the bitmap into MediaStore, titled with the current time in milliseconds. It then
     * queries the DATA column of the new entry so the success toast can show the file path.
     */
    private fun saveToLocal(resource: Bitmap) {
        var cursor: Cursor? = null
        try {
            val contentResolver = NgdesApplication.instance.contentResolver
            val uriPath = MediaStore.Images.Media.insertImage(contentResolver, resource, System.currentTimeMillis().toString(), "")
                ?: run { toast(R.string.labelImageSavedFailed); return }
            cursor = contentResolver.query(Uri.parse(uriPath), arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            if (cursor != null) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                toast(getString(R.string.labelImageSavedSuccessfullyAndPath, cursor.getString(columnIndex)))
            } else {
                // Without a cursor, success is still reported, just without the path.
                toast(getString(R.string.labelImageSavedSuccessfully))
            }
        } finally {
            // The safe call skips a null cursor, and an already closed cursor is not closed again.
            if (cursor?.isClosed == false) {
                cursor.close()
            }
        }

    }

    /**
     * Does nothing when accountInfo is null. Otherwise it opens the settings screen with the
     * GOOGLE page flag and finishes, so going back does not return here.
     */
    private fun goToPersonalVerificationSettingActivity(){
        viewModel.accountInfo?.let {
            Intent(this@BindingGoogleActivity,PersonalVerificationSettingActivity::class.java).apply {
                putExtra(PersonalVerificationSettingActivity.PAGE_FLAG,PersonalVerificationSettingActivity.GOOGLE)
                putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO,it)
            }.also {intent ->
                startActivity(intent)
                finish()
            }
        }
    }
}
