/*
 * Android screen for identity verification that collects a name, a country and an ID or passport
 * number, then takes one of two paths. If liveAvailable() is true, the number is checked through
 * the view model and the user is sent to a live face check. Otherwise the user must upload three
 * photos before the form is submitted directly. Photo slots are driven by tagAdd: picker result,
 * setPhoto, bitmap load and save, upload, and the view model's upload LiveData, which fills
 * imageA/B/C and the slot icons. The fields countryCode, identityType, authenticationType,
 * imageA/B/C and Preferences.authenticationLiveTimes are read together by displayForm and
 * checkSubmitEnable, so both are re-run whenever any of them changes.
 */
package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.apis.Header
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.bean.SelectCountryCodeBean
import com.zenbeto.ngdes.dialogs.SingleChoiceDialog
import com.zenbeto.ngdes.experimental.afterTextChanged
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.IdentityAuthenticationExhibitionViewModel
import com.zenbeto.ngdes.model.service.HttpService
import com.zenbeto.ngdes.utils.ImageUtils
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig
import com.zenbeto.ngdes.utils.subscribeBy
import com.zenbeto.ngdes.utils.toast
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class IdentityAuthenticationEditActivity : SkinBaseActivity() {

    /**
     * Lifecycle scope for AutoDispose, so the auth-level request in startAuthenticate is disposed
     * when the activity's lifecycle ends; built lazily because it needs the activity itself.
     */
    private val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this)
    }

    /**
     * Country code and document type start as "86" and national ID; displayCountryInfo and
     * selectCertificateType replace them, and both feed checkIdNumber and liveAvailable.
     */
    private var countryCode = "86"
    private var identityType = IDENTITYTYPE_ID

    /**
     * The two identity type numbers are sent as strings to submitIdentifyAuth and to
     * TestingActivity. AUTHENTICATION_TYPE is the intent extra key, and only AUTHENTICATION_FIRST
     * lets the live path be chosen.
     */
    companion object {
        val IDENTITYTYPE_ID = 1
        val IDENTITYTYPE_PASSPORT = 6
        val AUTHENTICATION_TYPE = "AUTHENTICATION_TYPE"
        val AUTHENTICATION_FIRST = 0
        val AUTHENTICATION_SECONDE = 1
    }

    private val viewModel: IdentityAuthenticationExhibitionViewModel by lazy {
        getViewModel(this, IdentityAuthenticationExhibitionViewModel::class.java)
    }

    private var authenticationType = AUTHENTICATION_FIRST

    override fun setLayout(): Int = R.layout.identity_edit_layout

    override fun init() {
        // A caller that omits the extra gets AUTHENTICATION_FIRST, which keeps the live path
        // possible.
        authenticationType = intent.getIntExtra(AUTHENTICATION_TYPE, AUTHENTICATION_FIRST)

        findViewById<TextView>(R.id.page_title_text).text = getString(R.string.labelAuthorize)

        // Each example image is loaded only if the layout contains that view, picking the night or
        // day picture from GlobalValue.isNight().
        if (findViewById<ImageView>(R.id.identity_edit_hold_front_photo_examples) != null) {
            Glide.with(findViewById<ImageView>(R.id.identity_edit_hold_front_photo_examples))
                .load(
                    if (GlobalValue.isNight()!!) R.mipmap.hold_front_examples_night else R.mipmap
                        .hold_front_examples
                )
                .into(findViewById<ImageView>(R.id.identity_edit_hold_front_photo_examples))
        }

        if (findViewById<ImageView>(R.id.identity_edit_front_photo_examples) != null) {
            Glide.with(findViewById<ImageView>(R.id.identity_edit_front_photo_examples))
                .load(
                    if (GlobalValue.isNight()!!) R.mipmap.front_examples_night else R.mipmap.front_examples
                )
                .into(findViewById<ImageView>(R.id.identity_edit_front_photo_examples))
        }

        if (findViewById<ImageView>(R.id.identity_edit_ID_side_photo_examples) != null) {
            Glide.with(findViewById<ImageView>(R.id.identity_edit_ID_side_photo_examples))
                .load(
                    if (GlobalValue.isNight()!!) R.mipmap.side_examples_night else R.mipmap.side_examples
                )
                .into(findViewById<ImageView>(R.id.identity_edit_ID_side_photo_examples))
        }

        // Listeners and observers are wired before displayForm, so the submit button's tap action
        // matches the initial live or photo mode.
        widgetListener()
        viewModelUpdataListener()
        displayForm()
    }

    /**
     * A null code keeps the previous countryCode. For a display name with a dialling suffix, such
     * as "China +86", only the part before "+" is shown, trimmed to "China". The form is then
     * redrawn because the country decides between live and photo mode.
     */
    private fun displayCountryInfo(countryInfo: SelectCountryCodeBean) {
        countryInfo.code?.let { countryCode = it }
        countryInfo.name?.let {
            var name = it
            if (name.contains("+")) {
                name = name.substring(0, name.indexOf("+")).trim()
            }
            findViewById<TextView>(R.id.identity_edit_select_country_tv).text = name
        }
        displayForm()
        checkSubmitEnable()
    }

    /**
     * Uploaded photo URLs: imageA is the hand-held front photo (slot 0), imageB the front photo
     * (slot 1), and imageC the ID side photo (slot 2). An empty string means the slot has no
     * successful upload.
     */
    var imageA = ""
    var imageB = ""
    var imageC = ""

    /**
     * Switches between the two modes. Live mode hides the document type and photo sections and
     * makes submit start the face check. Photo mode shows them and makes submit call checkForm
     * with an empty token.
     */
    private fun displayForm() {
        if (liveAvailable()) {
            findViewById<LinearLayout>(R.id.identity_edit_certificate_type_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.identity_edit_photo_layout).visibility = View.GONE
            findViewById<Button>(R.id.identity_edit_submit_btn).text =
                getString(R.string.submit)
            findViewById<Button>(R.id.identity_edit_submit_btn).onTap {
                startTesting()
            }
        } else {
            findViewById<LinearLayout>(R.id.identity_edit_certificate_type_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.identity_edit_photo_layout).visibility = View.VISIBLE
            findViewById<Button>(R.id.identity_edit_submit_btn).text =
                getString(R.string.label_complete)
            findViewById<Button>(R.id.identity_edit_submit_btn).onTap {
                checkForm("")
            }
        }
    }

    /**
     * Re-validates at tap time the same rules checkSubmitEnable uses for the button. In live mode
     * the photos are not required; in photo mode all three URLs must be non-empty.
     */
    private fun checkForm(token: String) {
        val nameStr = findViewById<EditText>(R.id.identity_edit_name_et).text.toString().trim()
        val formId = findViewById<EditText>(R.id.identity_edit_ID_et).text.toString().trim()

        if (liveAvailable()) {
            if (!checkName(nameStr)
                || !checkIdNumber(formId)
            ) {
                toast(R.string.tips_identity_authenticate_form_error)
                return
            }
        } else {
            if (!checkName(nameStr) || !checkIdNumber(formId) || imageA.isEmpty() || imageB.isEmpty() ||
                imageC.isEmpty()
            ) {
                toast(R.string.tips_identity_authenticate_form_error)
                return
            }
        }

        val phone = findViewById<TextView>(R.id.identity_edit_select_country_tv).text.toString()
        // The photos are passed in the order front (imageB), ID side (imageC), then hand-held
        // (imageA). The value in the last position is the text of the country selector, that is,
        // the shown country name.
        viewModel.submitIdentifyAuth(
            token,
            nameStr,
            identityType.toString(),
            formId,
            "",
            "",
            imageB,
            imageC,
            imageA,
            "",
            phone
        )
    }

    /**
     * An empty number always fails. Only a national ID under country "86" has a length rule: 15 or
     * 18 characters pass, so "110105194912310" (15) passes and a 16-character entry fails.
     * Passports, or any other country, pass once non-empty.
     */
    private fun checkIdNumber(formID: String): Boolean {
        if (formID.isEmpty()) return false

        if (countryCode == "86" && identityType == IDENTITYTYPE_ID)
            return formID.length == 15 || formID.length == 18

        return true
    }

    /**
     * The name must be at least 2 characters after trimming by the callers; a single-character
     * entry fails.
     */
    private fun checkName(name: String) = name.length >= 2

    private fun widgetListener() {
        findViewById<LinearLayout>(R.id.back).onTap { finish() }

        findViewById<LinearLayout>(R.id.identity_edit_certificate_type_select_layout).onTap {
            selectCertificateType()
        }

        findViewById<LinearLayout>(R.id.identity_edit_select_country_layout).onTap {
            toSelectCountryCodeActivity()
        }

        // Tags 0, 1 and 2 select the hold-front, front and ID side slots; the same numbers are
        // used by photoRemove, setPhoto and the upload observers.
        findViewById<RelativeLayout>(R.id.identity_edit_hold_front_photo_add).onTap {
            gotoPickFaceImage(0)
        }

        findViewById<RelativeLayout>(R.id.identity_edit_front_photo_add).onTap {
            gotoPickFaceImage(1)
        }

        findViewById<RelativeLayout>(R.id.identity_edit_ID_side_photo_add).onTap {
            gotoPickFaceImage(2)
        }

        findViewById<Button>(R.id.identity_edit_hold_front_photo_remove).onTap {
            photoRemove(0)
        }

        findViewById<Button>(R.id.identity_edit_front_photo_remove).onTap {
            photoRemove(1)
        }

        findViewById<Button>(R.id.identity_edit_ID_side_photo_remove).onTap {
            photoRemove(2)
        }

        findViewById<EditText>(R.id.identity_edit_name_et).afterTextChanged { checkSubmitEnable() }
        // Besides re-checking the button, this applies extra rules for a national ID under country
        // "86" while the user types.
        findViewById<EditText>(R.id.identity_edit_ID_et).afterTextChanged {
            checkSubmitEnable()

            if (it != null) {
                try {
                    if (countryCode == "86" && identityType == IDENTITYTYPE_ID) {
                        // At 17 characters all must be digits, since only the 18th may be a
                        // letter; for example, "1101051949123100a" shows the error toast.
                        if (it.length == 17 && !TextUtils.isDigitsOnly(it.toString())) {
                            toast(R.string.tips_identity_authenticate_form_error)
                            return@afterTextChanged
                        }

                        // A trailing lowercase x at 18 characters is rewritten to upper case.
                        // After setText the last character is 'X', so this branch does not fire
                        // again.
                        if (it.length == 18 && (it[it.lastIndex] == 'x')) {
                            findViewById<EditText>(R.id.identity_edit_ID_et)
                                .setText(it.toString().replace('x', 'X'))
                        }
                    }
                } catch (ex: Exception) {
                    // Any exception while checking or rewriting the text is swallowed, and the
                    // input is left as typed.
                    return@afterTextChanged
                }
            }
        }
    }

    /**
     * Position 0 of the certificate_type array means national ID, and any other position means
     * passport. The ID title and hint follow the choice, and the number field is cleared because a
     * number typed under one type's rules is not carried over to the other.
     */
    private fun selectCertificateType() {
        val items = resources.getStringArray(R.array.certificate_type).toList()
        SingleChoiceDialog.newInstance("", ArrayList(items), object : SingleChoiceDialog.OnSelectedListener {
            override fun selected(position: Int) {
                identityType = if (position == 0) {
                    findViewById<TextView>(R.id.identity_edit_ID_title).text =
                        getString(R.string.label_ID_number)
                    findViewById<EditText>(R.id.identity_edit_ID_et).hint =
                        getString(R.string.tips_input_ID_num)
                    IDENTITYTYPE_ID
                } else {
                    findViewById<TextView>(R.id.identity_edit_ID_title).text =
                        getString(R.string.label_passport_number)
                    findViewById<EditText>(R.id.identity_edit_ID_et).hint =
                        getString(R.string.tips_input_PassPort_num)
                    IDENTITYTYPE_PASSPORT
                }
                findViewById<TextView>(R.id.identity_edit_certificate_type_select_tv).text =
                    items[position]
                findViewById<EditText>(R.id.identity_edit_ID_et).setText("")
            }
        }, Gravity.BOTTOM).show(supportFragmentManager)
    }

    /**
     * Mirrors checkForm: live mode needs only a valid name and number, while photo mode also needs
     * all three uploaded URLs.
     */
    private fun checkSubmitEnable() {
        findViewById<Button>(R.id.identity_edit_submit_btn).isEnabled = if (liveAvailable()) {
            checkName((findViewById<EditText>(R.id.identity_edit_name_et).text
                .toString().trim()))
                && checkIdNumber((findViewById<EditText>(R.id.identity_edit_ID_et).text
                .toString().trim()))
        } else {
            checkName((findViewById<EditText>(R.id.identity_edit_name_et).text
                .toString().trim()))
                && checkIdNumber((findViewById<EditText>(R.id.identity_edit_ID_et).text
                .toString().trim()))
                && imageA.isNotEmpty() && imageB.isNotEmpty() && imageC.isNotEmpty()
        }
    }

    /**
     * Live mode needs three things: country "86", a first-time authentication and at least one
     * remaining face check in Preferences. Because the count is read on every call, displayForm
     * must run again after it changes, as onActivityResult does.
     */
    private fun liveAvailable() = countryCode == "86" && authenticationType ==
            AUTHENTICATION_FIRST && Preferences.authenticationLiveTimes > 0

    /**
     * Any tag other than 0 or 1 clears the ID side slot. The slot's view is reset and its URL
     * emptied, which disables submit in photo mode.
     */
    private fun photoRemove(tagRemove: Int) {
        when (tagRemove) {
            0 -> {
                resetHoldFront()
                imageA = ""
            }
            1 -> {
                resetEditFront()
                imageB = ""
            }
            else -> {
                resetEditID()
                imageC = ""
            }
        }
        checkSubmitEnable()
    }

    /**
     * The slot the picker was opened for; -1 until a slot is tapped. It is read once by setPhoto
     * when the picker returns.
     */
    var tagAdd = -1

    /**
     * The slot is remembered before launching, because the picker result carries only the picture
     * address and not which slot asked for it.
     */
    private fun gotoPickFaceImage(tag: Int) {
        tagAdd = tag

        val intent = Intent(this, CameraAndAlbumActivity::class.java)
        // request code for picking a photo
        startActivityForResult(intent, 67)
    }

    /**
     * Wires every view model LiveData to the screen; each observer runs on the main thread for as
     * long as this activity is active.
     */
    private fun viewModelUpdataListener() {
        viewModel.countryBeanUpadata.observe(this, Observer {
            if (it != null) {
                setCountry()
            }
        })

        // A null URL means the hand-held upload failed: the slot is reset, the failed hint shown
        // and imageA emptied. A non-empty URL marks success. An empty string only empties imageA,
        // with no change to the slot's look.
        viewModel.uploadSuccessUrlHold.observe(this, Observer {
            imageA = it ?: run {
                resetHoldFront()
                setHandleState(-1)
                ""
            }
            it?.let {
                if (it != "") {
                    setHandleState(1)
                }
            }
            checkSubmitEnable()
        })

        // Same handling as the hand-held slot, applied to the front photo and imageB.
        viewModel.uploadSuccessUrlFront.observe(this, Observer {
            imageB = it ?: run {
                resetEditFront()
                setFrontState(-1)
                ""
            }
            it?.let {
                if (it != "") {
                    setFrontState(1)
                }
            }
            checkSubmitEnable()
        })

        // Same handling as the hand-held slot, applied to the ID side photo and imageC.
        viewModel.uploadSuccessUrlBack.observe(this, Observer {
            imageC = it ?: run {
                resetEditID()
                setBackState(-1)
                ""
            }
            it?.let {
                if (it != "") {
                    setBackState(1)
                }
            }
            checkSubmitEnable()
        })

        viewModel.message.observe(this, Observer {
            if (it != null) {
                toast(it)
            }
        })

        viewModel.isLoading.observe(this, Observer {
            if (it) {
                progressShow()
            } else {
                progressDismis()
            }
        })

        // -1 is treated as "no message", so only other resource ids are shown.
        viewModel.resourceId.observe(this, Observer {
            if (it != null) {
                if (it != -1) {
                    toast(it)
                }
            }
        })

        viewModel.submitResult.observe(this, Observer {
            if (it) {
                finish()
            }
        })

        // A passed ID number check moves on to the live face check; false leaves the screen as it
        // is.
        viewModel.detectIdResult.observe(this, Observer {
            if (it) {
                goForLiveIdentity()
            }
        })
    }

    /**
     * Returns the hand-held slot to its empty, tappable look with the night or day add icon and no
     * remove button; used both on removal and on upload failure.
     */
    private fun resetHoldFront() {
        findViewById<RelativeLayout>(R.id.identity_edit_hold_front_photo_add).isEnabled = true
        findViewById<RelativeLayout>(R.id.identity_edit_hold_front_photo_add)
            .setBackgroundResource(
                if (GlobalValue.isNight()!!) R.color.background_F8F9FA_night
                else R.color.background_F8F9FA
            )
        findViewById<ImageView>(R.id.identity_edit_hold_front_photo_iv).setImageBitmap(null)
        findViewById<Button>(R.id.identity_edit_hold_front_photo_remove).visibility = View.GONE
        findViewById<ImageView>(R.id.identity_edit_hold_front_state_iv).visibility = View.VISIBLE
        Glide.with(findViewById<ImageView>(R.id.identity_edit_hold_front_state_iv))
            .load(
                if (!GlobalValue.isNight()!!) R.mipmap.icon_add else R.mipmap.icon_add_night
            )
            .into(findViewById<ImageView>(R.id.identity_edit_hold_front_state_iv))
    }

    /**
     * Same reset as resetHoldFront, for the front photo slot.
     */
    private fun resetEditFront() {
        findViewById<RelativeLayout>(R.id.identity_edit_front_photo_add).isEnabled = true
        findViewById<RelativeLayout>(R.id.identity_edit_front_photo_add)
            .setBackgroundResource(
                if (GlobalValue.isNight()!!) R.color.background_F8F9FA_night
                else R.color.background_F8F9FA
            )
        findViewById<ImageView>(R.id.identity_edit_front_photo_iv).setImageBitmap(null)
        findViewById<ImageView>(R.id.identity_edit_front_state_iv).visibility = View.VISIBLE
        Glide.with(findViewById<ImageView>(R.id.identity_edit_front_state_iv))
            .load(
                if (!GlobalValue.isNight()!!) R.mipmap.icon_add else R.mipmap.icon_add_night
            )
            .into(findViewById<ImageView>(R.id.identity_edit_front_state_iv))
        findViewById<Button>(R.id.identity_edit_front_photo_remove).visibility = View.GONE
    }

    /**
     * Same reset as resetHoldFront, for the ID side slot.
     */
    private fun resetEditID() {
        findViewById<RelativeLayout>(R.id.identity_edit_ID_side_photo_add).isEnabled = true
        findViewById<RelativeLayout>(R.id.identity_edit_ID_side_photo_add)
            .setBackgroundResource(
                if (GlobalValue.isNight()!!) R.color.background_F8F9FA_night
                else R.color.background_F8F9FA
            )

        findViewById<ImageView>(R.id.identity_edit_ID_side_photo_state_iv).visibility = View.VISIBLE
        Glide.with(findViewById<ImageView>(R.id.identity_edit_ID_side_photo_state_iv))
            .load(
                if (!GlobalValue.isNight()!!) R.mipmap.icon_add else R.mipmap.icon_add_night
            )
            .into(findViewById<ImageView>(R.id.identity_edit_ID_side_photo_state_iv))

        findViewById<ImageView>(R.id.identity_edit_ID_side_photo_iv).setImageBitmap(null)
        findViewById<Button>(R.id.identity_edit_ID_side_photo_remove).visibility = View.GONE
    }

    private fun setCountry() {
        // Does nothing if the view model has no country bean.
        viewModel.getCountryBean()?.let { displayCountryInfo(it) }
    }

    /**
     * The uri argument is not used; only the path string is. A null path does nothing, and any tag
     * other than 0 or 1 goes to the ID side slot.
     */
    private fun setPhoto(uri: Uri, path: String?) {
        val tag = tagAdd
        path?.let {
            when (tag) {
                0 -> {
                    // Each branch shows the saved copy in its slot, puts the slot into the
                    // uploading state (0), then uploads the saved file path.
                    getImageLocalPath(findViewById(R.id.identity_edit_hold_front_photo_iv),
                        findViewById(R.id.identity_edit_hold_front_photo_remove), it) {
                        setHandleState(0)

                        // tag is captured when the picked result arrives, so the upload keeps
                        // the slot the picker was opened for.
                        viewModel.uploadFile(it, tag)
                    }
                }
                1 -> {
                    getImageLocalPath(findViewById(R.id.identity_edit_front_photo_iv),
                        findViewById(R.id.identity_edit_front_photo_remove), it) {
                        setFrontState(0)

                        viewModel.uploadFile(it, tag)
                    }
                }
                else -> {
                    getImageLocalPath(
                        findViewById(R.id.identity_edit_ID_side_photo_iv),
                        findViewById(R.id.identity_edit_ID_side_photo_remove), it
                    ) {
                        setBackState(0)

                        viewModel.uploadFile(it, tag)
                    }
                }
            }
        }
    }

    /**
     * Binds the front slot's views to setUploadState; the hand-held and ID side helpers below do
     * the same for their slots.
     */
    private fun setFrontState(state: Int) {
        setUploadState(
            state,
            findViewById(R.id.identity_edit_front_photo_add),
            findViewById(R.id.identity_edit_front_photo_iv),
            findViewById(R.id.identity_edit_front_state_iv),
            findViewById(R.id.identity_edit_front_tips),
            findViewById(R.id.identity_edit_front_photo_remove)
        )
    }

    private fun setHandleState(state: Int) {
        setUploadState(
            state,
            findViewById(R.id.identity_edit_hold_front_photo_add),
            findViewById(R.id.identity_edit_hold_front_photo_iv),
            findViewById(R.id.identity_edit_hold_front_state_iv),
            findViewById(R.id.identity_edit_hold_front_tips),
            findViewById(R.id.identity_edit_hold_front_photo_remove)
        )
    }

    private fun setBackState(state: Int) {
        setUploadState(
            state,
            findViewById(R.id.identity_edit_ID_side_photo_add),
            findViewById(R.id.identity_edit_ID_side_photo_iv),
            findViewById(R.id.identity_edit_ID_side_photo_state_iv),
            findViewById(R.id.identity_edit_ID_side_photo_tips),
            findViewById(R.id.identity_edit_ID_side_photo_remove)
        )
    }

    /**
     * Loads the picked image as a bitmap, saves it to a new JPEG named from the current time in
     * milliseconds, shows it with Glide and hands the saved path to foo. The button is re-checked
     * after foo starts the upload, while that slot's URL is still empty.
     */
    private fun getImageLocalPath(image: ImageView, removebtn: Button, path: String, foo:
    (String) -> Unit) {
        getBitmap(path) {
            it?.let {
                val mFilePath = ImageUtils.saveImage(
                    applicationContext,
                    "${System.currentTimeMillis()}sideA.jpeg",
                    it
                )

                Glide.with(image).load(mFilePath).into(image)
                foo(mFilePath)

                checkSubmitEnable()
            } ?: kotlin.run {
                ToastUtil.showMessage(R.string.errorMessageWrongImage)
            }
        }
    }

    private fun getBitmap(path: String?, foo: (Bitmap?) -> Unit) {
        path ?: foo(null)

        // The bitmap reaches the callback only after initNetWorkImage finishes in the background;
        // a failed load is reported there with a toast and foo is not called.
        initNetWorkImage(path!!, this@IdentityAuthenticationEditActivity) {
            foo(it)
        }
    }

    /**
     * Glide is asked for a bitmap sized 500 × scale on both sides. For example, a screen 1080 px
     * wide gives a scale of 1.44 and a 720 × 720 target. The blocking get() runs in
     * doInBackground, and the result or error toast is delivered in onPostExecute on the main
     * thread.
     */
    fun initNetWorkImage(imgUrl: String, context: Context, foo: (Bitmap) -> Unit) {
        // scale relative to a 750px wide screen
        val scale: Float = GlobalValue.point.x / 750f
        // 网络加载图片是子线程执行、显示需要在UI线程
        object : AsyncTask<Void?, Void?, Bitmap?>() {
            override fun doInBackground(vararg params: Void?): Bitmap? {
                var bitmap: Bitmap? = null
                try {
                    bitmap = Glide.with(context).asBitmap().load(imgUrl)
                        .submit(
                            (500f * scale).toInt(),
                            (500f * scale).toInt()
                        ).get() //设置高宽
                } catch (e: Exception) {
                    // A load failure is only printed, and null is returned so onPostExecute shows
                    // the wrong-image toast.
                    e.printStackTrace()
                }
                return bitmap
            }

            override fun onPostExecute(result: Bitmap?) {
                if (result != null){
                    foo(result)
                } else {
                    ToastUtil.showMessage(R.string.errorMessageWrongImage)
                }
            }
        }.execute()

    }

    /**
     * Asks for camera and external storage together. RxPermissions emits true only if every
     * requested permission is granted. The returned Disposable is not kept by startTesting.
     */
    private fun requestStoragePermissions(foo: (Boolean) -> Unit): Disposable =
        RxPermissions(this@IdentityAuthenticationEditActivity)
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribeBy(
                onError = defaultErrorAction,
                onNext = foo
            )

    //开始检测
    private fun startTesting() {
        // The ID number check runs only after the permission request answers and
        // GlobalValue.checkHaveNet invokes its callback.
        requestStoragePermissions {
            GlobalValue.checkHaveNet({
                // Here it is the permission result from requestStoragePermissions.
                if (it) {
                    val formId = findViewById<EditText>(R.id.identity_edit_ID_et).text.toString().trim()

                    detectIdNumber(formId)
                } else {
                    ToastUtil.showMessage(R.string.tips_permissions)
                }
            })
        }
    }

    //用于活体实名
    private fun goForLiveIdentity() {
        // Passes the trimmed name and number, the shown country text and the identity type as a
        // string to TestingActivity under fixed extra keys.
        val nameStr = findViewById<EditText>(R.id.identity_edit_name_et).text.toString().trim()
        val formId = findViewById<EditText>(R.id.identity_edit_ID_et).text.toString().trim()
        val intent = Intent(this, TestingActivity::class.java)
        intent.putExtra("TAG_NAME", nameStr)
        intent.putExtra("TAG_IDNO", formId)
        intent.putExtra("TAG_COUNTRY", findViewById<TextView>(R.id.identity_edit_select_country_tv).text)
        intent.putExtra("TAG_IDENTITY_TYPE", identityType.toString())
        // request code for the live identity check
        startActivityForResult(intent, ActivityRequestCodeConfig.REQUEST_AUTHENTICATION_LIVE)
    }

    /**
     * The verdict comes back through viewModel.detectIdResult, which opens the live check on true.
     */
    private fun detectIdNumber(idNumber: String) {
        viewModel.detectIdentityNo(idNumber)
    }

    private fun toSelectCountryCodeActivity() {
        startActivityForResult(
            Intent(this, SelectCountryCodeActivity::class.java),
            SelectCountryCodeActivity.SELECT_COUNTRY_CODE
        )
    }

    /**
     * Only RESULT_OK results are handled here; any other result code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VerificationActivity.LOGIN_VERIFICATION_RESULT) {
                finish()
            } else if (requestCode == SelectCountryCodeActivity.SELECT_COUNTRY_CODE) {
                data?.getSerializableExtra(SelectCountryCodeActivity.COUNTRY_BEAN)?.let {
                    // The selected bean goes to the view model. The screen changes only when
                    // countryBeanUpadata emits a non-null value, which calls setCountry and then
                    // displayCountryInfo.
                    viewModel.setNewCountryBean(it as SelectCountryCodeBean)
                }
            } else if (requestCode == 67) {
                setPhoto(
                    Uri.parse(data?.getStringExtra(
                        "PICTURE_ADDRESS")),
                    data?.getStringExtra(
                        "PICTURE_ADDRESS")
                )
            } else if (requestCode == ActivityRequestCodeConfig.REQUEST_AUTHENTICATION_LIVE) {
                // A non-empty token from the live check ends the screen. Without one, the
                // remaining face-check count is fetched again before the form is redrawn.
                val token = data?.getStringExtra("TAG_TOKEN")
                Timber.d("---onActivityResult: token present = ${!token.isNullOrEmpty()}")
                if (token.isNullOrEmpty() || token.isEmpty()) {
                    // Submit stays disabled until startAuthenticate succeeds and re-checks it. For
                    // example, if the server reports 0 remaining face checks, liveAvailable
                    // becomes false and displayForm switches to photo mode with the submit action
                    // set to checkForm("").
                    findViewById<Button>(R.id.identity_edit_submit_btn).isEnabled = false
                    startAuthenticate {
                        displayForm()
                        checkSubmitEnable()
                    }
                } else {
                    finish()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The request runs on the io scheduler and delivers on the main thread, and doFinally hides
     * the progress on success or error. If the response is not a success, block is skipped and the
     * stored count is left as it was.
     */
    private fun startAuthenticate(block: () -> Unit) {
        progressShow()
        HttpService.mHttpApi.getAuthLevelStatus(mapOf(), Header.tokenHeader)
            .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
            .doFinally {
                progressDismis()
            }
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribeBy(onError = defaultErrorAction) {
                if (it.success()) {
                    Preferences.authenticationLiveTimes = it.data.remainingFaceCount

                    block()
                }
            }
    }

    /**
     * Updates one photo slot for a state (failed, uploading or succeeded); every view is nullable
     * and any other state changes nothing. Uploading and success both disable the slot's
     * background so it cannot reopen the picker, and only the remove button, via photoRemove,
     * makes it tappable again. Failure re-enables it and shows the tips text.
     */
    private fun setUploadState(
        state: Int,
        imageBg: RelativeLayout?,
        imageView: ImageView?,
        imageState: ImageView?,
        tips: TextView?,
        closeBt: View?
    ) {
        // -1: upload failed, 0: uploading, 1: upload succeeded
        when (state) {
            0 -> {
                // While uploading, the photo is hidden and the state icon shows the progress
                // drawable.
                imageBg?.let {
                    it.isEnabled = false
                    it.setBackgroundResource(R.color.colorLightDark)
                }
                imageView?.visibility = View.GONE
                imageState?.let {
                    it.visibility = View.VISIBLE
                    Glide.with(it).load(R.drawable.btn_progress).into(it)
                }
                tips?.visibility = View.GONE
                closeBt?.visibility = View.GONE
            }
            1 -> {
                // On success the picked photo is shown, the state icon is hidden and reset to the
                // add icon, and only the remove button is offered.
                imageBg?.let {
                    it.isEnabled = false
                    it.setBackgroundResource(
                        if (!GlobalValue.isNight()!!) R.color.background_F8F9FA
                        else R.color.background_F8F9FA_night
                    )
                }

                imageView?.visibility = View.VISIBLE
                imageState?.let {
                    it.visibility = View.GONE
                    Glide.with(it).load(
                        if (!GlobalValue.isNight()!!) R.mipmap.icon_add
                        else R.mipmap.icon_add_night
                    )
                        .into(it)
                }
                tips?.visibility = View.GONE
                closeBt?.visibility = View.VISIBLE
            }
            -1 -> {
                // On failure the slot is tappable again, the photo hidden and the tips text shown;
                // the state icon gets the add icon, and its visibility is left unchanged.
                imageBg?.let {
                    it.isEnabled = true
                    it.setBackgroundResource(
                        if (!GlobalValue.isNight()!!) R.color.background_F8F9FA
                        else R.color.background_F8F9FA_night
                    )
                }
                imageView?.visibility = View.GONE
                imageState?.let {
                    Glide.with(it).load(
                        if (!GlobalValue.isNight()!!) R.mipmap.icon_add
                        else R.mipmap.icon_add_night
                    )
                        .into(it)
                }
                tips?.visibility = View.VISIBLE
                closeBt?.visibility = View.GONE
            }
        }
    }
}
