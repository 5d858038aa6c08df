/*
 * Collects Alipay payment details (an account, a name and an optional QR code image) and submits
 * them through AddAlipayViewModel, either as a new entry or as a change to the saved one,
 * depending on the "EXTRA_MODE" intent extra. init wires click handlers and LiveData observers. In
 * edit mode, PaymentsViewModel loads the saved Alipay entry, which fills the fields, loads its QR
 * image and then requests account info. Images from the picker or the saved URL are loaded off the
 * main thread with Glide and saved locally, and that path is held in qrCodeImagePath until
 * submission. Saving first asks for a capital password, and KYC status from AccountInfoViewModel
 * can close the screen.
 */
package com.zenbeto.ngdes.otc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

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
import com.zenbeto.ngdes.utils.kyc1
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.toast

import io.reactivex.disposables.CompositeDisposable

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class AddAlipayActivity : SkinBaseActivity() {

    /**
     * Each view model is created lazily through ViewModelProviders scoped to this activity, and is
     * first built when init's subscribe calls touch it.
     */
    private val accountViewModel by lazy { ViewModelProviders.of(this).get(AccountInfoViewModel::class.java) }
    private val paymentsViewModel by lazy { ViewModelProviders.of(this).get(PaymentsViewModel::class.java) }
    private val alipayViewModel by lazy { ViewModelProviders.of(this).get(AddAlipayViewModel::class.java) }

    /**
     * 0 selects the add path in saveAliPay; any other value selects the modify path and makes
     * checkForm require a payment id. Set in initMode from the intent extra.
     */
    private var mode = 0
    private var curPaymentId = 0L
    /**
     * Local path returned by ImageUtils.saveImage for the shown QR image, passed as-is to add or
     * modify; null before any image loads and after removal. Every load writes under the same name
     * "qrCode.jpeg".
     */
    private var qrCodeImagePath: String? = null
    private val compositeDisposable = CompositeDisposable()

    override fun setLayout() = R.layout.acticity_add_alipay

    /**
     * setTextChangedListener runs last; it resets the save button to disabled and attaches the
     * watchers, after which every text change re-evaluates the button.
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

    /**
     * Clearing the path means the next save sends a null image; the placeholder drawable returns
     * and the remove link stays hidden until another image loads.
     */
    private fun subscribeRemoveImg() {
        findViewById<TextView>(R.id.payment_remove_img).onClick {
            qrCodeImagePath = null
            findViewById<ImageView>(R.id.imageViewAddQrCode).setImageResource(R.drawable.ic_add_payment)
            findViewById<TextView>(R.id.payment_remove_img).visibility = View.GONE
        }
    }

    /**
     * Only RESULT_OK results are handled. 67 is the request code chooseImage uses, and its result
     * carries the picture location as a "PICTURE_ADDRESS" string extra; for 118 the URI comes from
     * the intent's data instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                67 -> showPickedPassportNew(Uri.parse(data?.getStringExtra("PICTURE_ADDRESS")))
                118 -> showPickedQrCode(data)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        accountViewModel.getKycLevel()
    }

    /**
     * isSelected and isEnabled are always set to opposite values here, so a selected save button
     * is a disabled one.
     */
    private fun setTextChangedListener() {
        findViewById<Button>(R.id.buttonSave).isSelected = true
        findViewById<Button>(R.id.buttonSave).isEnabled = false
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setButtonSaveStata()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
        findViewById<EditText>(R.id.editTextAccount).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.editTextName).addTextChangedListener(watcher)
    }

    /**
     * Enables saving only when both editTextAccount and editTextName hold non-blank text after
     * trimming. For example, account "abc" with name "   " trims to an empty name, so the button
     * stays disabled. The QR image plays no part in this check.
     */
    private fun setButtonSaveStata() {
        val name = findViewById<EditText>(R.id.editTextAccount).text.toString().trim()
        if (name.isNotEmpty()) {
            val bankAccount = findViewById<EditText>(R.id.editTextName).text.toString().trim()
            if (bankAccount.isNotEmpty()) {
                findViewById<Button>(R.id.buttonSave).isSelected = false
                findViewById<Button>(R.id.buttonSave).isEnabled = true
                return
            }
        }
        findViewById<Button>(R.id.buttonSave).isSelected = true
        findViewById<Button>(R.id.buttonSave).isEnabled = false
    }

    private fun getUserInfo() {
        accountViewModel.fetchAccountInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.compositeDisposable.clear()
    }

    private fun subscribeImageViewBack() {
        findViewById<LinearLayout>(R.id.common_title_back).onClick(this::onBackPressed)
    }

    /**
     * A non-empty message string, or a resource id other than -1, is shown as a toast. isDone true
     * returns RESULT_OK to the caller and closes the screen, and isLoading toggles the progress
     * dialog.
     */
    private fun subscribeSaveResult() {
        alipayViewModel.apply {
            message.observe(this@AddAlipayActivity, Observer {
                if (!it.isNullOrEmpty()) toast(it)
            })
            resourceId.observe(this@AddAlipayActivity, Observer {
                if (it != -1) toast(it)
            })
            isDone.observe(this@AddAlipayActivity, Observer {
                if (it) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
            isLoading.observe(this@AddAlipayActivity, Observer {
                if (it) progressShow() else progressDismis()
            })
        }

    }

    private fun subscribeButtonSave() {
        findViewById<Button>(R.id.buttonSave).decorate {
            onTap {
                checkForm()
            }
        }
    }

    /**
     * The block runs from the dialog's callback with the entered password, so saving happens only
     * from there.
     */
    private fun verifyCapitalPass(block: (String) -> Unit) {
        VerifyOfPassDialog
            .newInstance { block(it) }
            .show(supportFragmentManager)
    }

    /**
     * In modify mode a missing payment id triggers a new fetch and returns, so the user must tap
     * again after payments arrive. Name is trimmed but account is not, so an account of only
     * spaces passes the empty check here. On success the keyboard is hidden and saveAliPay gets
     * the id read at this moment.
     */
    internal fun checkForm() {
        val id = paymentsViewModel.payments.value?.alipay?.paymentId
        if (mode != 0 && id == null) {
            paymentsViewModel.fetchPayments()
            return
        }

        val name = findViewById<EditText>(R.id.editTextName).text.toString().trim()
        val account = findViewById<EditText>(R.id.editTextAccount).text.toString()
        when {
            name.isEmpty() -> toast(R.string.labelNeedKYC1)
            account.isEmpty() -> toast(R.string.hintWechatAccount)
            else -> verifyCapitalPass {
                UIUtil.hideKeyboard(this, findViewById<Button>(R.id.buttonSave))
                saveAliPay(
                    id,
                    name,
                    account,
                    qrCodeImagePath,
                    it
                )
            }
        }
    }

    /**
     * The modify branch converts paymentId to a string; checkForm's early return when mode is not
     * 0 keeps it non-null on this path.
     */
    private fun saveAliPay(
        paymentId: Long?,
        name: String,
        account: String,
        qrCodeImage: String?,
        capitalPass: String
    ) {
        if (mode == 0) {
            alipayViewModel.addAlipayByHttp(name, account, qrCodeImage, capitalPass)
        } else {
            alipayViewModel.modifyAlipayByHttp(
                paymentId!!.toString(),
                name,
                account,
                qrCodeImage,
                capitalPass
            )
        }
    }


    /**
     * Loads the picker's URI string through getBitmap; a null or empty URI does nothing. On
     * success it saves the bitmap, shows it, reveals the remove link and re-evaluates the save
     * button when the save returned a non-empty path.
     */
    private fun showPickedPassportNew(data: Uri?) {
        data?.let {
            it.toString().takeIf { (it?.isNotEmpty() == true) }?.let { path ->
                path.getBitmap(findViewById<TextView>(R.id.payment_remove_img).context) { bitmap ->
                    qrCodeImagePath =
                        ImageUtils.saveImage(applicationContext, "qrCode.jpeg", bitmap)
                    findViewById<ImageView>(R.id.imageViewAddQrCode).setImageBitmap(bitmap)
                    findViewById<TextView>(R.id.payment_remove_img).visibility = View.VISIBLE
                    if (qrCodeImagePath.isNullOrEmpty().not()) {
                        setButtonSaveStata()
                    }
                }
            }
        }

    }

    /**
     * Same flow as showPickedPassportNew, but the URI is read from the result intent's data.
     */
    private fun showPickedQrCode(data: Intent?) {
        data?.data?.let {
            it.toString().takeIf { (it?.isNotEmpty() == true) }?.let { path ->
                path.getBitmap(findViewById<TextView>(R.id.payment_remove_img).context) { bitmap ->
                    qrCodeImagePath =
                        ImageUtils.saveImage(applicationContext, "qrCode.jpeg", bitmap)
                    findViewById<ImageView>(R.id.imageViewAddQrCode).setImageBitmap(bitmap)
                    findViewById<TextView>(R.id.payment_remove_img).visibility = View.VISIBLE
                    if (qrCodeImagePath.isNullOrEmpty().not()) {
                        setButtonSaveStata()
                    }
                }
            }
        }
    }

    /**
     * Glide loads the string synchronously with submit().get() inside doInBackground, so the
     * blocking wait stays off the main thread, while onPostExecute runs foo on the main thread
     * where it can touch views. Target size is 500 scaled by GlobalValue.point.x / 750: with 1080,
     * onePx is 1.44 and the request is 720 by 720 pixels. Any exception yields null.
     */
    private fun String.getBitmap(context: Context, foo: (Bitmap) -> Unit) {
        val onePx = GlobalValue.point.x / 750F
        object : AsyncTask<Void, Void, Bitmap?>() {
            override fun doInBackground(vararg params: Void?): Bitmap? = try {
                Glide.with(context)
                    .asBitmap()
                    .load(this@getBitmap).submit((500 * onePx).toInt(), (500 * onePx).toInt()).get()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            /**
             * When loading fails, the callback is never called, so the previous image and
             * qrCodeImagePath stay as they are, and the wrong-image toast is shown.
             */
            override fun onPostExecute(result: Bitmap?) {
                if (result !== null) {
                    foo(result)

                } else {
                    toast(R.string.errorMessageWrongImage)
                }
            }
        }.execute()

    }

    /**
     * Used for the saved entry's qrPicUrl, and a null url skips loading. The remote image is also
     * saved locally, so an unchanged edit resubmits it as a local file path.
     */
    private fun loadQrCode(url: String?) {
        url?.getBitmap(findViewById<TextView>(R.id.payment_remove_img).context) { bitmap ->
            qrCodeImagePath = ImageUtils.saveImage(applicationContext, "qrCode.jpeg", bitmap)
            findViewById<ImageView>(R.id.imageViewAddQrCode).setImageBitmap(bitmap)
            findViewById<TextView>(R.id.payment_remove_img).visibility = View.VISIBLE
            if (qrCodeImagePath.isNullOrEmpty().not()) {
                setButtonSaveStata()
            }
        }
    }

    private fun subscribeChooseImage() {
        findViewById<ImageView>(R.id.imageViewAddQrCode).onClick(this::chooseImage)
    }

    private fun chooseImage() {
        startActivityForResult(Intent(this, CameraAndAlbumActivity::class.java), 67)
    }

    /**
     * Runs again on every swipe refresh. Add mode fetches only account info; edit mode fetches
     * payments, and subscribePayments then requests account info.
     */
    private fun initMode() {
        mode = intent?.getIntExtra("EXTRA_MODE", 0) ?: 0
        // mode 1 edits the existing Alipay payment
        if (mode == 1) {
            paymentsViewModel.fetchPayments()
        } else {
            getUserInfo()
        }
    }

    /**
     * Runs on every new payments value, including after a refresh, overwriting whatever the user
     * typed. Account is always set and name only when non-null. Because the account-info observer
     * fills the name only into an empty field, a name from the payment wins when it is set first.
     */
    private fun subscribePayments() {
        paymentsViewModel.payments.observe(this, Observer {
            it?.alipay?.let { alipay ->
                findViewById<EditText>(R.id.editTextAccount).setText(alipay.account)
                alipay.name?.let {
                    findViewById<EditText>(R.id.editTextName).setText(it)
                }
                curPaymentId = alipay.paymentId
                loadQrCode(alipay.qrPicUrl)
                getUserInfo()
                setButtonSaveStata()

            }
        })
    }

    /**
     * Pull-to-refresh re-requests the KYC level and account info, then reruns initMode, which in
     * edit mode also refetches payments.
     */
    private fun subscribeSwipeRefreshLayout() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).onRefresh {
            accountViewModel.getKycLevel()
            getUserInfo()
            initMode()

        }
    }

    /**
     * isLoading drives the swipe spinner, and progressUpdate toggles the progress dialog.
     */
    private fun subscribeAccountViewModel() {
        accountViewModel.apply {
            isLoading.observe(this@AddAlipayActivity, Observer {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = it
            })
            accountInfoSuccessUpdate.observe(this@AddAlipayActivity, Observer {
                if (it) {
                    accountViewModel.accountInfo?.let { account ->
                        findViewById<EditText>(R.id.editTextName).takeIf { it.text.isNullOrEmpty() }?.apply {
                            setText(account.clientName)
                        }
                        // The name field is editable only when the account is an OTC merchant;
                        // otherwise it keeps the filled-in value.
                        findViewById<EditText>(R.id.editTextName).isEnabled = account.isOtcMerchant
                    }
                }
            })
            progressUpdate.observe(this@AddAlipayActivity, Observer {
                if (it) progressShow() else progressDismis()
            })

            // onResume requests the KYC level each time the screen returns, so this check reruns
            // then. When identityAuthStatus is "0", "1" or "3", it shows a toast, calls kyc1 and
            // closes this screen.
            authLevelStatus.observe(this@AddAlipayActivity, Observer { status ->
                status?.run {
                    if (identityAuthStatus == "0" || identityAuthStatus == "1" || identityAuthStatus == "3") {
                        toast(R.string.labelKYCLevel1Unauthorized)
                        this@AddAlipayActivity.kyc1()
                        finish()
                    }
                }
            })

        }
    }


}
