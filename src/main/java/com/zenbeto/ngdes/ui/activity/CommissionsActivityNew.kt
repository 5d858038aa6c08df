/*
 * Shows the signed-in user's referral code, referral link and a QR code for that link, and lets
 * the user copy them or share a generated poster. Account data comes from AccountInfoViewModel,
 * which is fetched on every resume. Its success update fills the text views and asks
 * MyQrCodeViewModel for a QR bitmap, which is kept in qrCode. The share button inflates a sheet
 * once, where the user picks one of the template images in mList. The chosen template is loaded
 * into the poster view with the QR code, drawn to a bitmap and written to MediaStore, then shared
 * through a chooser or saved. The share and save paths do nothing until qrCode has arrived.
 */
package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.GlobalValue
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.base.SkinBaseActivity
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.model.AccountInfoViewModel
import com.zenbeto.ngdes.model.MyQrCodeViewModel
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.utils.Preferences
import com.zenbeto.ngdes.utils.ShareToPlatform
import com.zenbeto.ngdes.utils.ShareType
import com.zenbeto.ngdes.utils.ToastUtil
import com.zenbeto.ngdes.utils.signinDialog
import com.zenbeto.ngdes.utils.toast
import com.zenbeto.ngdes.views.viewPager.CoverFlowViewPager
import com.zenbeto.ngdes.views.viewPager.OnPageSelectListener
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class CommissionsActivityNew : SkinBaseActivity() {
    /**
     * Collects the subscription for the storage-permission request made in checkPermission.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Both view models are created on first access through the base class's getViewModel, which
     * happens when init registers the observers.
     */
    internal val viewModelAccountInfo: AccountInfoViewModel by lazy {
        getViewModel(this@CommissionsActivityNew, AccountInfoViewModel::class.java)
    }
    internal val myQrCodeViewModel: MyQrCodeViewModel by lazy {
        getViewModel(this@CommissionsActivityNew, MyQrCodeViewModel::class.java)
    }

    /**
     * The base class calls this to get the layout and switches the status bar mode as a side
     * effect.
     */
    override fun setLayout(): Int {
        setStatusBarLightMode(false)
        return R.layout.commissions_new_layout
    }

    /**
     * Observers are registered before the view listeners, so the first fetch in onResume already
     * has its observers in place.
     */
    override fun init() {
        viewModelUpdataListener()
        widgetListener()
    }

    /**
     * Refetching on every resume refreshes the code, the link and the QR code each time the screen
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        viewModelAccountInfo.fetchAccountInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycles the QR bitmap when the screen is destroyed for good; on a configuration change
        // the view model still holds it. No view of this activity may draw it after this.
        if (!isChangingConfigurations) qrCode?.recycle()
    }

    /**
     * Resource ids of the three poster templates, chosen once by language on first access. Index p
     * matches view pager page p, so selectPosition indexes straight into this list.
     */
    val mList by lazy {
        val mList = arrayListOf<Int>()
        if (Preferences.language.isChinese) {
            mList.add(R.mipmap.commissions_screen_share_icon2)
            mList.add(R.mipmap.commissions_screen_share_icon1)
            mList.add(R.mipmap.commissions_screen_share_icon3)
        } else {
            mList.add(R.mipmap.commissions_screen_share_icon2_en)
            mList.add(R.mipmap.commissions_screen_share_icon1_en)
            mList.add(R.mipmap.commissions_screen_share_icon3_en)
        }
        mList
    }

    // viewmodel监听viewmodel
    private fun viewModelUpdataListener() {
        // Shows or hides the base class's progress dialog as the view model reports loading state.
        viewModelAccountInfo.progressUpdate.observe(this@CommissionsActivityNew, Observer { isShow ->
            if (isShow) {
                progressShow()
            } else {
                progressDismis()
            }
        })

        // The sign-in dialog appears only when the error asks for login and the user is not
        // already logged in. Its callback closes this screen.
        viewModelAccountInfo.accountInfoErrorUpdate.observe(this@CommissionsActivityNew,
            Observer { isNeedLogin ->
                if (isNeedLogin && !GlobalValue.isLogin()) {
                    signinDialog {
                        finish()
                        return@signinDialog
                    }
                }
            })

        viewModelAccountInfo.accountInfoSuccessUpdate.observe(this@CommissionsActivityNew,
            Observer {
                if (it) {
                    // A success flag with a null accountInfo leaves the views unchanged.
                    val accountData = viewModelAccountInfo.accountInfo
                    if (null != accountData) {
                        // 接受唯一邀请码
                        findViewById<TextView>(R.id.commissions_invitation_code).text =
                            accountData.recommendCode
                        // 接受唯一邀请连接
                        findViewById<TextView>(R.id.commissions_link).text =
                            accountData.recommendUrl
                        // 生成二维码
                        accountData.recommendUrl?.run {
                            // Each delivered bitmap is shown in the QR view and stored in qrCode,
                            // which the share and save paths read later.
                            myQrCodeViewModel.generate(resources, this)
                            myQrCodeViewModel.bitmapLiveData.observe(this@CommissionsActivityNew,
                                Observer {
                                    findViewById<ImageView>(R.id.commissions_qr_iv).setImageBitmap(
                                        it
                                    )
                                    qrCode = it
                                })
                        }
                    }
                }
            })
    }

    private fun widgetListener() {
        // Read once here, so the top image uses the language that was active when the screen was
        // built.
        val lan = Preferences.language

        // 顶部
        findViewById<ImageView?>(R.id.commissions_top_img)?.let {
            // The target height keeps an 870:1125 ratio to the view width. For example, a 1080 px
            // width gives 1080 * 870 / 1125 = 835 px with integer division.
            Glide.with(it).load(
                if (lan.isChinese) R.mipmap.commissions_background
                else R.mipmap.commissions_background_en
            ).override(it.width, it.width * 870 / 1125) // 自适应
                .into(it)
        }

        // 复制链接
        findViewById<LinearLayout>(R.id.commissions_link_copy).onTap {
            val textView = findViewById<TextView>(R.id.commissions_link)
            // The text is trimmed before it goes onto the clipboard under the given label.
            copy("Ontrade-MyLink", textView.text.toString().trim())
        }

        // 复制code
        findViewById<LinearLayout>(R.id.commissions_invitation_code_layout).onTap {
            val textView = findViewById<TextView>(R.id.commissions_invitation_code)
            copy("Ontrade-MyCode", textView.text.toString().trim())
        }

        // 顶部返回
        findViewById<LinearLayout>(R.id.commissions_top_back).onTap {
            finish()
        }

        // 一键分享
        findViewById<Button>(R.id.commissions_confirm_btn).onTap {
            // Any exception while building or showing the sheet is caught and dropped, so the tap
            // then has no effect.
            try {
                // 初始化一键分享界面
                if (isInitViewPager == false) {
                    // A ViewStub can be inflated only once, because it replaces itself in the
                    // hierarchy. This flag limits inflation and listener setup to the first tap.
                    isInitViewPager = true

                    // 初始化界面
                    findViewById<ViewStub>(R.id.commissions_screen_layout).inflate()
                    // 初始化 view pager 列表数据
                    findViewById<CoverFlowViewPager>(R.id.commissions_screen_view_pager).setViewList(
                        mList
                    )
                    // 分页选择监听
                    findViewById<CoverFlowViewPager>(R.id.commissions_screen_view_pager).setOnPageSelectListener(
                        object : OnPageSelectListener {
                            override fun select(position: Int) {
                                // Records the latest selected page in the activity's position
                                // field.
                                this@CommissionsActivityNew.position = position
                            }

                        })

                    // 背景 onTap
                    findViewById<View>(R.id.commissions_screen_background_view).onTap {
                        // Tapping outside the carousel hides both the poster layout and the sheet.
                        findViewById<LinearLayout>(R.id.commissions_share_top_layout).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.commissions_screen_root_layout).visibility =
                            View.GONE
                    }

                    // 分享二维码
                    findViewById<Button>(R.id.commissions_screen_share_btn).onTap {
                        // 选择分享 item
                        val position = findViewById<CoverFlowViewPager>(R.id.commissions_screen_view_pager).selectPosition
                        // A value of -1 means no page is selected, so the user gets a message and
                        // nothing is shared.
                        if (position == -1) {
                            ToastUtil.showMessage("请选择一个分享的图片")
                            return@onTap
                        }

                        // shareBySystem runs only after the template bitmap is set into the poster
                        // view, so the drawn poster already contains the chosen template.
                        getTopBitmap(mList.get(position)) {
                            shareBySystem()
                        }
                        findViewById<LinearLayout>(R.id.commissions_share_top_layout).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.commissions_screen_root_layout).visibility =
                            View.GONE
                    }
                }

                // The poster layout is made INVISIBLE rather than GONE. It keeps its layout size
                // this way, and drawToBitmap can render it later without it being shown.
                findViewById<LinearLayout>(R.id.commissions_share_top_layout).visibility =
                    View.INVISIBLE
                findViewById<RelativeLayout>(R.id.commissions_screen_root_layout).visibility =
                    View.VISIBLE

                // 微信分享
                findViewById<LinearLayout>(R.id.share_wechat_ll).onTap {
                    // Each platform row passes its own ShareType to share, which builds the
                    // matching intent.
                    share(ShareType.PACKAGE_WECHAT)
                }
                // 微信朋友圈
                findViewById<LinearLayout>(R.id.share_circle_ll).onTap {
                    share(ShareType.PACKAGE_WECHAT_CIRCLE)
                }
                // QQ 分享
                findViewById<LinearLayout>(R.id.share_qq_ll).onTap {
                    share(ShareType.PACKAGE_MOBILE_QQ)
                }
                // 保存图片
                findViewById<LinearLayout>(R.id.share_save_ll).onTap {

                    // 选择分享 item
                    val position =
                        findViewById<CoverFlowViewPager>(R.id.commissions_screen_view_pager).selectPosition
                    // Unlike the share button, saving returns without a message when nothing is
                    // selected.
                    if (position == -1) {
                        return@onTap
                    }

                    // The poster is drawn and saved only after the template image has loaded into
                    // it.
                    getTopBitmap(mList.get(position)) {
                        saveShareImg()
                    }
                    findViewById<LinearLayout>(R.id.commissions_share_top_layout).visibility =
                        View.GONE
                    findViewById<RelativeLayout>(R.id.commissions_screen_root_layout).visibility =
                        View.GONE
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 物理返回键
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed on release. If the sheet was never inflated, the screen closes.
        // If the sheet is hidden, the screen also closes. Otherwise only the sheet and poster are
        // hidden.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            // 关闭窗口 or activity
            if (findViewById<RelativeLayout?>(R.id.commissions_screen_root_layout) == null) {
                finish()
                return true
            }
            if (findViewById<RelativeLayout>(R.id.commissions_screen_root_layout).visibility == View.GONE) {
                finish()
            } else {
                findViewById<LinearLayout>(R.id.commissions_share_top_layout).visibility =
                    View.GONE
                findViewById<RelativeLayout>(R.id.commissions_screen_root_layout).visibility =
                    View.GONE
            }
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * qr code
     */
    var qrCode: Bitmap? = null

    /**
     * 是否初始化 view pager
     */
    var isInitViewPager = false

    /**
     * 当前显示的页码
     */
    var position = 0

    /**
     * 获取top图片bitmap
     */
    internal fun getTopBitmap(imageUrl: Int, foo: () -> Unit) {
        // Loads the template resource, puts the bitmap into the poster's top image, then runs foo
        // on the main thread. If loading fails, foo is never called.
        initNetWorkImage(
            imageUrl,
            findViewById<ImageView>(R.id.commissions_share_top_iv).context
        ) {
            findViewById<ImageView>(R.id.commissions_share_top_iv).setImageBitmap(
                it
            )
            foo()
        }
    }

    /**
     * 加载图片
     */
    fun initNetWorkImage(imgUrl: Int, context: Context, foo: (bitmap: Bitmap) -> Unit) {
        // Scales the requested size to the screen width held in GlobalValue.point. For example, a
        // width of 1080 gives scale 1.44, so the request is 1080 x 1716 px.
        val scale: Float = GlobalValue.point.x / 750.0f

        // Glide's submit().get() blocks until the bitmap is ready, so it runs in doInBackground,
        // and the callback is delivered in onPostExecute on the main thread.
        object : AsyncTask<Void, Void, Bitmap>() {
            override fun doInBackground(vararg p0: Void?): Bitmap? {
                var bitmap: Bitmap? = null
                try {
                    bitmap = Glide.with(context)
                        .asBitmap()
                        .load(imgUrl)
                        .submit((750.0f * scale).toInt(), (1192.0f * scale).toInt())
                        .get()
                } catch (e: Exception) {
                    // On a load failure the stack trace is printed and null is returned.
                    e.printStackTrace()
                }
                return bitmap
            }

            override fun onPostExecute(result: Bitmap?) {
                // A null result skips the callback without any message.
                result?.let {
                    foo(it)
                }
            }
        }.execute()
    }

    /**
     * 保存到本地
     */
    internal fun saveShareImg() {
        // Without a QR code nothing happens. Otherwise the QR code is placed into the poster, and
        // the whole poster layout, template and QR together, is drawn to a bitmap for saving.
        qrCode?.let { qr ->
            findViewById<ImageView>(R.id.share_bottom_qr_code).setImageBitmap(qr)
            checkPermission(
                //分享控件bitmap
                findViewById<LinearLayout>(R.id.commissions_share_top_layout).drawToBitmap()
            )
        }
    }

    /**
     * 分享分享圖片 shareBySystem
     */
    internal fun shareBySystem() {

        try {
            // With no QR code yet, nothing is shared. Exceptions from inserting or sharing go to
            // the default error action.
            qrCode?.let { qr ->
                findViewById<ImageView>(R.id.share_bottom_qr_code).setImageBitmap(qr)

                // The poster is written to MediaStore under a timestamp title, and the returned
                // content URI string is what the share intent attaches.
                val uri = MediaStore.Images.Media.insertImage(
                    NgdesApplication.instance.contentResolver,
                    //分享控件bitmap
                    findViewById<LinearLayout>(R.id.commissions_share_top_layout).drawToBitmap(),
                    System.currentTimeMillis().toString(),
                    "description"
                )

                // A generic image send intent, opened through a chooser so the user picks the
                // receiving app.
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))

                startActivity(Intent.createChooser(intent, getString(R.string.labelShare)))
            }
        } catch (e: Exception) {
            defaultErrorAction(e)
            toast(R.string.labelImageSavedFailed)
        }
    }

    /**
     * 分享按钮 onclick
     */
    internal fun share(shareType: ShareType) {

        // 选择分享 item
        val position =
            findViewById<CoverFlowViewPager>(R.id.commissions_screen_view_pager).selectPosition
        // With no selected page, the method returns silently.
        if (position == -1) {
            return
        }

        // Sharing always reloads the selected template first, so the poster drawn below matches
        // the current carousel page.
        getTopBitmap(mList.get(position)) {
            qrCode?.let { qr ->
                findViewById<ImageView>(R.id.share_bottom_qr_code).setImageBitmap(qr)

                // If MediaStore returns no URI, the let block ends without sharing, but the sheet
                // is still hidden below.
                val uri = MediaStore.Images.Media.insertImage(
                    NgdesApplication.instance.contentResolver,
                    //分享控件bitmap
                    findViewById<LinearLayout>(R.id.commissions_share_top_layout).drawToBitmap(),
                    System.currentTimeMillis().toString(),
                    "description"
                ) ?: return@let

                // ShareToPlatform builds the intent for the given type and may return null, in
                // which case nothing is started.
                val intent = ShareToPlatform(shareType, uri, NgdesApplication.instance)
                if (null != intent) {
                    startActivity(Intent.createChooser(intent, getString(R.string.labelShare)))
                }
            }

            // 分享后隐藏
            findViewById<LinearLayout>(R.id.commissions_share_top_layout).visibility = View.GONE
            // Hiding happens after the template loads, whether or not the share intent was
            // started.
            findViewById<RelativeLayout>(R.id.commissions_screen_root_layout).visibility = View.GONE
        }
    }

    /**
     * 复制
     */
    private fun copy(label: String, context: String) {
        // Copies plain text with the given label and confirms with a toast.
        val systemService = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        systemService.setPrimaryClip(ClipData.newPlainText(label, context))
        toast(R.string.labelCopied)
    }

    /**
     * 检查存储权限
     */
    private fun checkPermission(image: Bitmap) {
        // When the permission is not held it is requested; when it is held the image is saved
        // directly.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // requestEachCombined emits one combined result for the permission. If granted, the
            // image is saved. If denied, a toast is shown. Stream errors go to defaultErrorAction.
            compositeDisposable.add(
                RxPermissions(this).requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribeBy(defaultErrorAction, onNext = {
                        if (it.granted) {
                            saveToLocal(image)
                        } else {
                            toast(R.string.labelNoStoragePermission)
                        }
                    })
            )
        } else {
            saveToLocal(image)
        }
    }

    /**
     * 图片保存到本地
     */
    private fun saveToLocal(resource: Bitmap) {
        // Inserts the bitmap into MediaStore under a timestamp title. A null result shows the
        // failure toast and stops.
        val cr = NgdesApplication.instance.contentResolver
        val path = MediaStore.Images.Media.insertImage(
            cr,
            resource,
            System.currentTimeMillis().toString(),
            "description"
        ) ?: run { toast(R.string.labelImageSavedFailed); return }
        var cursor: Cursor? = null
        try {
            //查询数据
            cursor = cr.query(Uri.parse(path), arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            if (cursor != null) {
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                //获取第一张
                cursor.moveToFirst()
                // Reads the path from the first row of the cursor.
                val imgPath = cursor.getString(column_index)
                //返回图片地址
                toast(getString(R.string.labelImageSavedSuccessfullyAndPath, imgPath))
            } else {
                // With no cursor, the success toast is shown without a path.
                toast(getString(R.string.labelImageSavedSuccessfully))
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading the column
            // throws.
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
    }
}
