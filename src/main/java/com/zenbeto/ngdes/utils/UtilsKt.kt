/*
 * Collects top-level helpers shared by activities and fragments: hex digests, RSA encryption with
 * an embedded public key, password masking, multipart image upload parts, and navigation to the
 * login, browser, binding and identity screens. Most navigation helpers come as a BaseActivity
 * form and a Fragment form that build the same Intent, and several attach GlobalValue.loginBean as
 * account info. Dialog helpers show a confirm or alert dialog whose listener calls back into those
 * navigation helpers: confirm opens the matching screen, and cancel or dismiss runs the caller's
 * lambda. The image helpers block the calling thread until Glide returns a bitmap.
 */
package com.zenbeto.ngdes.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.method.HideReturnsTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.apis.network.AppClient
import com.zenbeto.ngdes.base.BaseActivity
import com.zenbeto.ngdes.dialogs.AuthenticatorDialog
import com.zenbeto.ngdes.dialogs.SecurityAuthenticDialog
import com.zenbeto.ngdes.dialogs.alert.NgdesAlertDialog
import com.zenbeto.ngdes.dialogs.confirm.BaseConfirmDialog
import com.zenbeto.ngdes.dialogs.confirm.SimpleConfirmDialog
import com.zenbeto.ngdes.i18n.Language
import com.zenbeto.ngdes.ui.activity.BindingGoogleActivity
import com.zenbeto.ngdes.ui.activity.BindingPhoneOrMailboxActivity
import com.zenbeto.ngdes.ui.activity.BrowserActivity
import com.zenbeto.ngdes.ui.activity.IdentityAuthenticationExhibitionActivity
import com.zenbeto.ngdes.ui.activity.LoginActivity
import com.zenbeto.ngdes.ui.activity.PersonalVerificationSettingActivity
import com.zenbeto.ngdes.ui.activity.SettingCapitalPasswordActivity
import com.zenbeto.ngdes.utils.config.ActivityRequestCodeConfig
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.ExecutionException
import javax.crypto.Cipher
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.apache.commons.codec.binary.Base64
import timber.log.Timber

/**
 * Returns "" for empty text, or when digesting throws (the error is logged through Timber).
 * Otherwise it returns the 32-character lowercase hex of the MD5 of the text's UTF-8 bytes.
 */
fun md5(text: String) = if (text.isEmpty()) {
  ""
} else try {
  val md5 = MessageDigest.getInstance("MD5")
  val byteArray = md5.digest(text.toByteArray())
  toHex(byteArray)
} catch (e: Exception) {
  Timber.e(e)
  ""
}

/**
 * The extension compiles to a static method taking a String, which would clash with md5(String) on
 * the JVM, so it gets a distinct JVM name.
 */
@JvmName("md5Of")
fun String.md5() = md5(this)

/**
 * Masking with 0xFF stops negative bytes from sign-extending, and single digits are zero-padded,
 * so the output is always two characters per byte. For example, byte -1 becomes 255 and gives
 * "ff", while byte 10 gives "a" and is written as "0a".
 */
private fun toHex(byteArray: ByteArray): String {
  var result = ""
  byteArray.forEach {
    val temp = Integer.toHexString(it.toInt() and 0xFF)

    result += if (temp.length == 1) {
      "0$temp"
    } else {
      temp
    }
  }
  return result
}

/**
 * Works like md5 but with SHA-256, so the result is 64 hex characters. Only
 * NoSuchAlgorithmException is caught here, and appending "" leaves the text unchanged.
 */
fun sha256(text: String) = if (text.isEmpty()) {
  ""
} else try {
  val md5 = MessageDigest.getInstance("SHA-256")
  val byteArray = md5.digest((text + "").toByteArray())
  toHex(byteArray)
} catch (e: NoSuchAlgorithmException) {
  Timber.e(e)
  ""
}

/**
 * Salts the digest by appending account to text before hashing, so text "abc" with account "u1"
 * hashes "abcu1". An empty text returns "" even when account is not empty.
 */
fun sha256(text: String, account: String) = if (text.isEmpty()) {
  ""
} else try {
  val md5 = MessageDigest.getInstance("SHA-256")
  val byteArray = md5.digest((text + account).toByteArray())
  toHex(byteArray)
} catch (e: NoSuchAlgorithmException) {
  Timber.e(e)
  ""
}

/**
 * Same JVM name clash as md5Of: without it, the extension would share a signature with
 * sha256(String, String).
 */
@JvmName("sha256Of")
fun String.sha256(account: String) = sha256(this, account)

/**
 * Encrypts the receiver followed by random with the embedded public key and returns the Base64 of
 * all ciphertext blocks joined together. It returns "" only if no key is produced. Each plaintext
 * chunk yields one whole RSA block, so the receiver must split the decoded bytes back into blocks.
 */
fun String.rsa(random: String) :String{
  val encryptedData = (this + random).toByteArray()
  val cipher = Cipher.getInstance(ECB_PKCS1_PADDING)
  generatePublicKey()?.let {

    cipher.init(Cipher.ENCRYPT_MODE, it)
    var index = 0
    val byteArrayOutputStream = ByteArrayOutputStream()
    var outputText: ByteArray?
    // RSA encrypts the data in blocks of at most ENCRYPT_MAX_SIZE bytes
    while ((encryptedData.size - index) > 0) {
      // The last chunk takes whatever remains. For example, 300 bytes are encrypted as chunks of
      // 117, 117 and 66 bytes starting at index 0, 117 and 234. After that the index reaches 351,
      // the remaining size goes negative and the loop ends.
      outputText = if ((encryptedData.size - index) > ENCRYPT_MAX_SIZE) {
        cipher.doFinal(encryptedData, index, ENCRYPT_MAX_SIZE)
      } else {
        cipher.doFinal(encryptedData, index, (encryptedData.size - index))
      }
      byteArrayOutputStream.write(outputText, 0, outputText.size)
      // Steps by 117, the same value as ENCRYPT_MAX_SIZE, so each chunk begins right after the
      // previous one.
      index += 117
    }
    byteArrayOutputStream.close()
    return String(Base64.encodeBase64(byteArrayOutputStream.toByteArray()))
  }
  return ""
}

const val ECB_PKCS1_PADDING: String = "RSA/ECB/PKCS1Padding"
/**
 * PKCS#1 v1.5 padding takes 11 bytes of every block, so a plaintext chunk can be at most the key's
 * modulus length minus 11.
 */
const val ENCRYPT_MAX_SIZE: Int = 117

/**
 * Decodes the Base64 X.509 SubjectPublicKeyInfo into an RSA PublicKey on every call. It throws if
 * the key bytes are not a valid spec.
 */
@Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
private fun generatePublicKey() =
    KeyFactory.getInstance("RSA").generatePublic(
        X509EncodedKeySpec(Base64.decodeBase64("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9v4U6oavpOMrnG/GssoM2B2tVxnDjdTBzXCOkjKQu3M7c/4HkDhvmb11i9NHWWvrX7oT6dizQWvFOhdUWPy5ibKqDqnq+N7cjE52v/Q1zNDpbLzDhkxgz6UASowAEglTQ5VPqMQVs/8MO12bZ5ZlympYCgl4xn9MtkhRckg+3bwIDAQAB")))


/**
 * Method replacing text with hide and show
 */
fun transformationMethod(flag: Boolean): TransformationMethod = if (flag) {
  // Passing true shows the real characters.
  HideReturnsTransformationMethod.getInstance()
} else {
  // Passing false displays the fixed text "****" whatever the input is, so the shown length does
  // not reveal the input length.
  object : SingleLineTransformationMethod() {
    override fun getTransformation(source: CharSequence?, view: View): CharSequence {
      return "****"
    }
  }
}

/**
 * Multipart parts for uploading an image file
 */
fun getUploadImageParam(path: String): List<MultipartBody.Part> {
  // Builds a part named "file" that uses the file's own name and is typed multipart/form-data,
  // plus a plain "fileType" field. The file's contents are read when the request body is written,
  // so the file must still exist at upload time.
  val file = File(path)
  val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
  return arrayListOf(
      MultipartBody.Part.createFormData("file", file.name, requestFile),
      MultipartBody.Part.createFormData("fileType", "IMAGE/VIDEO"))
}

/**
 * 跳转登录页
 */
fun BaseActivity.signin() {
  // The result comes back to onActivityResult under REQUEST_SIGN_IN. The Intent is built with the
  // application context.
  startActivityForResult(Intent(NgdesApplication.instance, LoginActivity::class.java), ActivityRequestCodeConfig.REQUEST_SIGN_IN)
}

@JvmName("signinOf")
fun signin(activity: BaseActivity) = activity.signin()

/**
 * 跳转登录页
 */
fun Fragment.signin() {
  startActivityForResult(Intent(NgdesApplication.instance, LoginActivity::class.java), ActivityRequestCodeConfig.REQUEST_SIGN_IN)
}

/**
 * Both wrappers can share the JVM name signinOf because their parameter types differ.
 */
@JvmName("signinOf")
fun signin(fragment: Fragment) = fragment.signin()

/**
 * 客服
 */
fun BaseActivity.contractUs() {
  val intent = Intent(NgdesApplication.instance, BrowserActivity::class.java)
  // Chinese selects the CN page, and every other language falls back to the English one.
  val contractUsUrl = when (Preferences.language) {
    Language.Chinese -> AppClient.BASE_CONTRACT_US_CN
    else -> AppClient.BASE_CONTRACT_US_EN
  }
  intent.putExtra("EXTRA_URL", contractUsUrl)
  startActivity(intent)
  // Unlike the Fragment version, this closes the calling activity after launching the browser.
  finish()
}

/**
 * 客服
 */
fun Fragment.contractUs() {
  val intent = Intent(NgdesApplication.instance, BrowserActivity::class.java)
  val contractUsUrl = when (Preferences.language) {
    Language.Chinese -> AppClient.BASE_CONTRACT_US_CN
    else -> AppClient.BASE_CONTRACT_US_EN
  }
  intent.putExtra("EXTRA_URL", contractUsUrl)
  startActivity(intent)
}

fun BaseActivity.toBrowser(url: String) {
  val intent = Intent(NgdesApplication.instance, BrowserActivity::class.java)
  intent.putExtra("EXTRA_URL", url)
  startActivity(intent)
}

fun Fragment.toBrowser(url: String, title: String) {
  val intent = Intent(NgdesApplication.instance, BrowserActivity::class.java)
  intent.putExtra("EXTRA_URL", url)
  // This Fragment version also passes a title, which the BaseActivity version does not.
  intent.putExtra("EXTRA_TITLE", title)
  startActivity(intent)
}

fun BaseActivity.openAccountDialog() {
  openAccountDialog {}
}

/**
 * OK opens the contact page through contractUs, which in this BaseActivity form also finishes the
 * activity. Dismissing the dialog runs onDismiss, and cancelable lets the user back out of it.
 */
fun BaseActivity.openAccountDialog(onDismiss: () -> Unit) {
  val message = getString(R.string.labelNeedOpenAccount)
  val ok = getString(R.string.ok)
  val dialog = NgdesAlertDialog.newInstance(message = message, okText = ok, cancelable = true, listener = object : NgdesAlertDialog.OkayListener {
    override fun ok() {
      contractUs()
    }

    override fun dismiss() {
      onDismiss()
    }
  })
  dialog.show(supportFragmentManager)
}

fun Fragment.openAccountDialog() {
  openAccountDialog {}
}

fun Fragment.openAccountDialog(onDismiss: () -> Unit = {}) {
  val message = getString(R.string.labelNeedOpenAccount)
  val ok = getString(R.string.ok)
  val dialog = NgdesAlertDialog.newInstance(message = message, okText = ok, cancelable = true, listener = object : NgdesAlertDialog.OkayListener {
    override fun ok() {
      contractUs()
    }

    override fun dismiss() {
      onDismiss()
    }
  })
  // Uses childFragmentManager, so the dialog's lifecycle is tied to this fragment.
  dialog.show(childFragmentManager)
}

/**
 * 绑定手机或邮箱跳转
 */
fun BaseActivity.boundPhoneNo() {
  // Builds the Intent with the activity itself as context, whereas the Fragment version uses the
  // application context.
  val intent = Intent(this, BindingPhoneOrMailboxActivity::class.java)
  intent.putExtra(BindingPhoneOrMailboxActivity.PAGE_FLAG, BindingPhoneOrMailboxActivity.PHONE)
  intent.putExtra(PersonalVerificationSettingActivity.TITLE_FLAG, PersonalVerificationSettingActivity.TITLE_FLAG_BIND)
  intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, GlobalValue.loginBean)
  startActivity(intent)
}

/**
 * 绑定手机或邮箱跳转
 */
fun Fragment.boundPhoneNo() {
  val intent = Intent(NgdesApplication.instance, BindingPhoneOrMailboxActivity::class.java)
  intent.putExtra(BindingPhoneOrMailboxActivity.PAGE_FLAG, BindingPhoneOrMailboxActivity.PHONE)
  intent.putExtra(PersonalVerificationSettingActivity.TITLE_FLAG, PersonalVerificationSettingActivity.TITLE_FLAG_BIND)
  intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, GlobalValue.loginBean)
  startActivity(intent)
}

/**
 * 绑定资金密码
 */
fun Fragment.boundCapitalPassword() {
  val intent = Intent(NgdesApplication.instance, SettingCapitalPasswordActivity::class.java)
  intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, GlobalValue.loginBean)
  startActivity(intent)
}

/**
 * 绑定资金密码
 */
fun BaseActivity.boundCapitalPassword() {
  val intent = Intent(NgdesApplication.instance, SettingCapitalPasswordActivity::class.java)
  intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, GlobalValue.loginBean)
  startActivity(intent)
}

/*绑定谷歌二步验证*/
fun BaseActivity.boundGoogleCode() {
  val intent = Intent(this, BindingGoogleActivity::class.java)
  intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, GlobalValue.loginBean)
  intent.putExtra(PersonalVerificationSettingActivity.TITLE_FLAG, PersonalVerificationSettingActivity.TITLE_FLAG_BIND)
  startActivity(intent)
}

/*绑定谷歌二步验证*/
fun Fragment.boundGoogleCode() {
  val intent = Intent(NgdesApplication.instance, BindingGoogleActivity::class.java)
  intent.putExtra(PersonalVerificationSettingActivity.ACCOUNTINFO, GlobalValue.loginBean)
  intent.putExtra(PersonalVerificationSettingActivity.TITLE_FLAG, PersonalVerificationSettingActivity.TITLE_FLAG_BIND)
  startActivity(intent)
}

/**
 * Confirm opens the phone-binding screen, and cancel runs onCancel, which does nothing by default.
 */
fun BaseActivity.bindPhoneDialog(onCancel: () -> Unit = {}) {
  val goBindPhone = getString(R.string.goBindPhone)
  SimpleConfirmDialog.instance(goBindPhone, object : BaseConfirmDialog.ConfirmListener {
    override fun confirm() {
      boundPhoneNo()
    }

    override fun cancel() {
      onCancel()
    }
  }).show(supportFragmentManager, "TAG_CONFIRM_BOUND_PHONE")
}

fun BaseActivity.bindGoogleDialog(onCancel: () -> Unit = {}) {
  val bindStr = getString(R.string.goBindGoogleCode)
  SimpleConfirmDialog.instance(bindStr, object : BaseConfirmDialog.ConfirmListener {
    override fun confirm() {
      boundGoogleCode()
    }

    override
    fun cancel() {
      onCancel()
    }
  }).show(supportFragmentManager, "TAG_CONFIRM_BOUND_GOOGLE")
}

fun Fragment.bindSecurityAuthentic() {
  val dialog = SecurityAuthenticDialog.newInstance()
  // fragmentManager!! throws if the fragment is not attached, so call this only while the fragment
  // is added.
  dialog.show(fragmentManager!!, "TAG_CONFIRM_SECURITY_AUTHENTIC")
}

fun Fragment.bindPhoneOrGoogleDialog() {
  val dialog = AuthenticatorDialog.newInstance()
  // Uses the same tag, "TAG_CONFIRM_BOUND_GOOGLE", as bindGoogleDialog.
  dialog.show(fragmentManager!!, "TAG_CONFIRM_BOUND_GOOGLE")
}

fun BaseActivity.bindSecurityAuthentic() {
  val dialog = SecurityAuthenticDialog.newInstance()
  dialog.show(supportFragmentManager, "TAG_CONFIRM_SECURITY_AUTHENTIC")
}

fun BaseActivity.bindPhoneOrGoogleDialog() {
  val dialog = AuthenticatorDialog.newInstance()
  dialog.show(supportFragmentManager, "TAG_CONFIRM_BOUND_GOOGLE")
}

fun Fragment.signinDialog() {
  val string = getString(R.string.goLogin)
  val dialog = SimpleConfirmDialog.instance(string, object : BaseConfirmDialog.ConfirmListener {
    override fun confirm() {
      signin()
    }

    // Cancelling this dialog has no effect beyond closing it.
    override fun cancel() {}
  })
  dialog.show(fragmentManager!!, "TAG_CONFIRM_SIGN_IN")
}

/**
 * Confirm goes to the login screen with REQUEST_SIGN_IN, and cancel invokes the caller's lambda.
 */
fun BaseActivity.signinDialog(cancel: () -> Unit = {}) {
  val goLogin = getString(R.string.goLogin)
  val confirmDialog = SimpleConfirmDialog.instance(goLogin, object : BaseConfirmDialog.ConfirmListener {
    override fun confirm() {
      signin()
    }

    override fun cancel() {
      cancel.invoke()
    }
  })
  confirmDialog.show(supportFragmentManager, "TAG_CONFIRM_SIGN_IN")
}

fun BaseActivity.kyc1Dialog(cancel: () -> Unit = {}) {
  val kycLevel1Unauthorized = getString(R.string.labelKYCLevel1Unauthorized)
  val confirmDialog = SimpleConfirmDialog.instance(kycLevel1Unauthorized, object : BaseConfirmDialog.ConfirmListener {
    override fun confirm() {
      kyc1()
    }

    override fun cancel() {
      cancel.invoke()
    }
  })
  // Shown under the sign-in tag "TAG_CONFIRM_SIGN_IN", so a lookup by that tag can find either
  // this dialog or the sign-in prompt.
  confirmDialog.show(supportFragmentManager, "TAG_CONFIRM_SIGN_IN")
}

/**
 * Opens the identity authentication screen with no extras.
 */
fun BaseActivity.kyc1() {
  startActivity(Intent(NgdesApplication.instance, IdentityAuthenticationExhibitionActivity::class.java))
}

@Throws(InterruptedException::class, ExecutionException::class)
fun Activity.compress(uri: Uri): Bitmap {
  val width: Int = 720
  val height: Int = 720
  // get() blocks until Glide has decoded a bitmap sized for a 720 by 720 target, so call this away
  // from the main thread. A failed load surfaces as ExecutionException.
  return Glide.with(this).asBitmap().load(uri).submit(width, height).get()
}

@Throws(InterruptedException::class, ExecutionException::class)
fun Activity.compress(url: String): Bitmap {
  val width: Int = 720
  val height: Int = 720
  return Glide.with(this).asBitmap().load(url).submit(width, height).get()
}

fun Activity.compress(url: String, width: Int, height: Int): Bitmap {
  return Glide.with(this).asBitmap().load(url).submit(width, height).get()
}
