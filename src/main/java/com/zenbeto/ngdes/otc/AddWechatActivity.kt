/*
 * Runs the screen for adding or editing a WeChat payment entry made of an account ID, a name and
 * an optional QR-code image. The EXTRA_MODE value decides the path. Mode 1 fetches the stored
 * payments and fills the form from the WeChat entry. Other modes fetch account info to prefill the
 * name. On save, mode 0 calls addWechatByHttp and any other mode calls modifyWechatByHttp. Picked
 * or downloaded images are decoded off the main thread and saved to a local file, whose path is
 * shared through qrCodeImagePath and sent with the save. View-model LiveData drives toasts,
 * progress, the KYC redirect and finishing with RESULT_OK.
 */
package com.zenbeto.ngdes.otc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.dialogs.VerifyOfPassDialog
import com.zenbeto.ngdes.experimental.decorate
import com.zenbeto.ngdes.experimental.onRefresh
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.ui.activity.CameraAndAlbumActivity
import com.zenbeto.ngdes.utils.ImageUtils
import com.zenbeto.ngdes.utils.compress
import com.zenbeto.ngdes.utils.kyc1
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.toast

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.acticity_add_wechat.*

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

import timber.log.Timber

class AddWechatActivity : SkinBaseActivity() {
    /**
     * Holds the QR download started in loadQrCode; onDestroy clears it so a late result no longer
     * reaches the views.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Local path returned by ImageUtils.saveImage for the current QR image; null when none was
     * chosen or after the remove link is tapped.
     */
    private var qrCodeImagePath: String? = null
    /**
     * Read from EXTRA_MODE in initMode; saveWechat treats 0 as add and every other value as
     * modify.
     */
    private var mode = 0
    private var curPaymentId = 0L
    /**
     * Each view model is created on first use and scoped to this activity through
     * ViewModelProviders.
     */
    private val accountViewModel: AccountInfoViewModel by lazy {
        ViewModelProviders.of(this)[AccountInfoViewModel::class.java]
    }
    private val paymentsViewModel: PaymentsViewModel by lazy {
        ViewModelProviders.of(this)[PaymentsViewModel::class.java]
    }
    private val wechatViewModel: AddWechatViewModel by lazy {
        ViewModelProviders.of(this)[AddWechatViewModel::class.java]
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick keeps the current image and path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 67 is the request code chooseImage starts CameraAndAlbumActivity with; that
                // screen returns the picture location as the "PICTURE_ADDRESS" string extra,
                // parsed here into a Uri.
                67 -> {
                    val str = data?.getStringExtra("PICTURE_ADDRESS")?.let { Uri.parse(it) }
                    showPickedPassportNew(str)
                }
                // For this request code the image Uri comes from the result Intent's data instead
                // of an extra.
                118 -> showPickedQrCode(data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checks the KYC level whenever the screen returns to the foreground, so the
        // authLevelStatus observer can close it.
        accountViewModel.getKycLevel()
    }

    /**
     * LiveData hands an observer its latest value once the observer is active, so the fetches
     * started in initMode are not lost by registering observers afterwards.
     */
    override fun init() {
        initMode()
        subscribeImageViewBack()
        subscribeRemoveImg()
        subscribeAccountViewModel()
        subscribeSwipeRefreshLayout()
        subscribeChooseImage()
        subscribeButtonSave()
        subscribeSaveResult()
        subscribePayments()
        setTextChangedListener()
    }

    private fun subscribeRemoveImg() {
        // Clears the stored path so no image is sent, restores the placeholder and hides the
        // remove link; the save button depends only on the text fields, so it is left alone.
        findViewById<TextView>(R.id.payment_remove_img).onClick {
            qrCodeImagePath = null
            imageViewAddQrCode.setImageResource(R.drawable.ic_add_payment)
            payment_remove_img.visibility = View.GONE
        }
    }

    private fun setTextChangedListener() {
        // In this file isSelected true is always paired with isEnabled false, giving the disabled
        // look until both fields have text.
        buttonSave.isSelected = true
        buttonSave.isEnabled = false

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setButtonSaveStata()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        editTextAccount.addTextChangedListener(watcher)
        editTextName.addTextChangedListener(watcher)
    }

    /**
     * Enables save only when both trimmed fields are non-empty; e.g. account "  " with name "abc"
     * leaves it disabled.
     */
    private fun setButtonSaveStata() {
        val contentAccount = editTextAccount.text.toString().trim()
        if (contentAccount != null && contentAccount != "") {
            val contentName = editTextName.text.toString().trim()
            if (contentName != null && contentName != "") {
                buttonSave.isSelected = false
                buttonSave.isEnabled = true
            } else {
                buttonSave.isSelected = true
                buttonSave.isEnabled = false
            }
        } else {
            buttonSave.isSelected = true
            buttonSave.isEnabled = false
        }
    }


    override fun setLayout(): Int {
        return R.layout.acticity_add_wechat
    }


    /**
     * 获取用户真实姓名和认证信息
     */
    private fun getUserInfo() {
        // The result arrives through the accountInfoSuccessUpdate observer.
        accountViewModel.fetchAccountInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    private fun subscribeImageViewBack() {
        common_title_back.onClick { onBackPressed() }
    }

    private fun subscribeSaveResult() {
        wechatViewModel.apply {
            // Empty messages are skipped; a resourceId of -1 means there is nothing to show.
            message.observe(this@AddWechatActivity, Observer {
                if (!it.isNullOrEmpty()) toast(it)
            })
            resourceId.observe(this@AddWechatActivity, Observer {
                if (it == -1) return@Observer
                toast(it)
            })
            // A completed save returns RESULT_OK to the caller and closes this screen.
            isDone.observe(this@AddWechatActivity, Observer {
                if (!it) return@Observer
                setResult(Activity.RESULT_OK)
                finish()
            })
            isLoading.observe(this@AddWechatActivity, Observer {
                if (it) progressShow() else progressDismis()
            })
        }
    }

    private fun subscribeButtonSave() {
        buttonSave.decorate {
            onTap { checkForm() }
        }
    }

    fun checkForm() {
        val paymentId = paymentsViewModel.payments.value?.wechat?.paymentId
        // When not in mode 0 and the WeChat paymentId has not loaded, this refetches payments and
        // returns, so the user must tap save again.
        if (mode != 0 && paymentId == null) { paymentsViewModel.fetchPayments(); return }
        val account = editTextName.text.toString().trim()
        val wechatId = editTextAccount.text.toString()

        when {
            // The name is checked first, and an empty name shows the KYC label rather than a field
            // hint.
            account.isEmpty() -> toast(R.string.labelNeedKYC1)
            wechatId.isEmpty() -> toast(R.string.hintWechatAccount)
            else -> {
                // The dialog passes the entered password to this callback, which hides the
                // keyboard and starts the save.
                val dialog = VerifyOfPassDialog.newInstance {
                    UIUtil.hideKeyboard(this, buttonSave)
                    saveWechat(paymentId, account, wechatId, qrCodeImagePath, it)
                }
                dialog.show(supportFragmentManager)
            
            }
        }
    }

    private fun saveWechat(paymentId: Long?, account: String, wechatId: String, qrCodeImage: String?, password: String) {
        UIUtil.hideKeyboard(this, editTextAccount)
        if (0 == mode) {  //新增
            wechatViewModel.addWechatByHttp(account, wechatId, qrCodeImage,password)
        } else {
            // Editing needs the loaded payments to hold a WeChat entry; checkForm fetches them
            // again instead of saving while paymentId is null.
            wechatViewModel.modifyWechatByHttp(paymentId!!.toString(), account, wechatId, qrCodeImage, password)
        }
    }

    private fun showPickedPassportNew(data: Uri?) {
        // A null Uri returns early; an empty string is ignored below.
        val path = data?.toString() ?: return
        if (path.isNotEmpty()) {
            getBitmap(path) { bitmap: Bitmap ->
                qrCodeImagePath = ImageUtils.saveImage(applicationContext, "qrCode.jpeg", bitmap)
                imageViewAddQrCode.setImageBitmap(bitmap)
                payment_remove_img.visibility = View.VISIBLE
                // The save-button state is recomputed only when saving the image produced a
                // non-empty path.
                qrCodeImagePath.takeUnless { it.isNullOrEmpty() }?.run {
                    setButtonSaveStata()
                }


            }
        }

    }

    private fun showPickedQrCode(data: Intent?) {
        val photoUri = data?.data
        // A result Intent without data returns early.
        val path = photoUri?.toString() ?: return
        if (path.isNotEmpty()) {
            getBitmap(path) { bitmap: Bitmap ->
                qrCodeImagePath = ImageUtils.saveImage(applicationContext, "qrCode.jpeg", bitmap)
                imageViewAddQrCode.setImageBitmap(bitmap)
                payment_remove_img.visibility = View.VISIBLE
                qrCodeImagePath.takeUnless { it.isNullOrEmpty() }?.run {
                    setButtonSaveStata()
                }

            }
        }
    }

    private fun getBitmap(path: String, block: (Bitmap) -> Unit) {
        // Scales the 500-pixel target by GlobalValue.point.x / 750; e.g. 1080 gives rate 1.44 and
        // a 720×720 request.
        val rate = GlobalValue.point.x / 750.0f
        @SuppressLint("StaticFieldLeak")
        val async = object : AsyncTask<Void, Void, Bitmap?>() {
            // Glide's submit().get() blocks until the image is loaded, so it runs in
            // doInBackground; any exception becomes a null result.
            override fun doInBackground(vararg args: Void?): Bitmap? = try {
                Glide.with(this@AddWechatActivity)
                    .asBitmap()
                    .load(path)
                    .submit((500 * rate).toInt(), (500 * rate).toInt())
                    .get()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // Runs on the main thread, so the callback can update views; a null bitmap only shows
            // the wrong-image toast.
            override fun onPostExecute(bitmap: Bitmap?) {
                if (bitmap != null) {
                    block(bitmap)
                } else {
                    toast(R.string.errorMessageWrongImage)
                }
            }
        }
        async.execute()
    }

    private fun loadQrCode(path: String?) {
        // A null URL skips loading, leaving the placeholder image.
        path?.run {
            val usable = Single.create<Bitmap> { emitter: SingleEmitter<Bitmap> ->
                try {
                    val bitmap = this@AddWechatActivity.compress(path)
                    if (bitmap != null) {
                        emitter.onSuccess(bitmap)
                        return@create
                    }
                    // A null bitmap from compress is turned into an error so the failure branch
                    // shows the wrong-image toast.
                    emitter.onError(IllegalStateException())
                } catch (e: Exception) {
                    emitter.onError(e)
                }
                // Returns Unit explicitly so the lambda's result type matches what Single.create
                // expects.
                Unit
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap: Bitmap ->
                    qrCodeImagePath = ImageUtils.saveImage(applicationContext, "qrCode.jpeg", bitmap)
                    imageViewAddQrCode.setImageBitmap(bitmap)
                    payment_remove_img.visibility = View.VISIBLE
                    qrCodeImagePath.takeUnless { it.isNullOrEmpty() }?.run {
                        setButtonSaveStata()
                    }
                }, { error: Throwable ->
                    toast(R.string.errorMessageWrongImage)
                    Timber.e(error)
                })

            // Registered so onDestroy disposes a download that is still running.
            compositeDisposable.add(usable)
        }

    }

    private fun subscribeChooseImage() {
        imageViewAddQrCode.onClick { chooseImage() }
    }

    private fun chooseImage() {
        startActivityForResult(Intent(this, CameraAndAlbumActivity::class.java), 67)
    }

    private fun initMode() {
        // A missing Intent or extra falls back to mode 0; swipe-to-refresh calls this again,
        // repeating the fetch.
        mode = this.intent?.getIntExtra("EXTRA_MODE", 0) ?: 0
        if (mode == 1) paymentsViewModel.fetchPayments() else getUserInfo()
    }


    private fun subscribePayments() {
        paymentsViewModel.payments.observe(this, Observer {
            // A null payments value is ignored, and without a WeChat entry the fields stay as they
            // are.
            if (null == it) return@Observer
            it.wechat?.run {
                editTextAccount.setText(account)
                editTextName.setText(name)
                loadQrCode(qrPicUrl)
                curPaymentId = paymentId
                // Requested after the fields are filled, so the account-info observer, which fills
                // the name only when it is empty, keeps the loaded name.
                getUserInfo()
                setButtonSaveStata()
            }

        })
    }

    private fun subscribeSwipeRefreshLayout() {
        // In modes other than 1, initMode already calls getUserInfo, so account info is requested
        // twice per refresh.
        swipeRefreshLayout.onRefresh {
            accountViewModel.getKycLevel()
            initMode()
            getUserInfo()
        }
    }

    private fun subscribeAccountViewModel() {
        accountViewModel.apply {
            isLoading.observe(this@AddWechatActivity, Observer {
                // The account view model's loading flag drives only the pull-to-refresh spinner.
                swipeRefreshLayout.isRefreshing = it
            })
            authLevelStatus.observe(this@AddWechatActivity, Observer {
                // Status "0", "1" or "3" shows the unauthorized toast, calls kyc1 and closes; null
                // or any other value does nothing.
                when (it?.identityAuthStatus) {
                    "0", "1", "3" ->
                        toast(R.string.labelKYCLevel1Unauthorized).also {
                            kyc1()
                            finish()
                        }
                }
            })
            accountInfoSuccessUpdate.observe(this@AddWechatActivity, Observer {
                if (!it) return@Observer
                val accountInfo = accountViewModel.accountInfo ?: return@Observer
                // The name field is filled only when empty, so typed or loaded text is kept.
                editTextName.takeIf { it.text.isNullOrEmpty() }?.run {
                    setText(accountInfo.clientName)
                }

                // The name stays editable only when isOtcMerchant is true.
                editTextName.isEnabled = accountInfo.isOtcMerchant
            })
            progressUpdate.observe(this@AddWechatActivity, Observer {
                // Shares the progress dialog with the WeChat view model's isLoading.
                if (it) progressShow() else progressDismis()
            })
        }
    }
}
