/*
 * Builds a centered dialog that shows a trading position as two alternative share cards in a
 * swipeable pager, and sends the chosen card as an image through the system share sheet. The
 * PositionShareDialogData passed to newInstance is read back from the arguments in
 * onActivityCreated. The pager is then filled with the two lazily inflated card views, the cards
 * are populated with prices, a direction badge, a computed return, a slogan, an invitation code
 * and a QR code, and the buttons are wired. The pager listener keeps the position field and the
 * dot indicator in step, and the share button reads that field to decide which card to capture.
 * The QR subscription is held in a CompositeDisposable that is cleared when the dialog is
 * destroyed.
 */
package com.zenbeto.ngdes.dialogs.share

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.core.view.drawToBitmap

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.textColor
import com.zenbeto.ngdes.views.viewPager.old.CoverFlowViewPager
import com.zenbeto.ngdes.views.viewPager.OnPageSelectListener

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.dialog_position_share.*

import java.io.Serializable

/**
 * 持仓分享页
 */
class PositionShareDialog : BaseGravityDialogNew(Gravity.CENTER) {

    companion object {
        const val TAG_BEAN = "TAG_BEAN"

        /**
         * Stores the bean in the arguments Bundle as a Serializable, so the data comes back with
         * the fragment's arguments if the framework recreates the dialog; onActivityCreated reads
         * it back under TAG_BEAN.
         */
        fun newInstance(bean: PositionShareDialogData): PositionShareDialog {
            val dialog = PositionShareDialog()
            val bundle = Bundle()
            bundle.putSerializable(TAG_BEAN, bean)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Stays null until onActivityCreated copies it from the arguments; while it is null,
     * initShareView and initQrCode skip their work and the cards keep their layout defaults.
     */
    var bean: PositionShareDialogData? = null

    /**
     * Holds the QR encoding subscription so that onDestroy can dispose it.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Both cards are inflated on first access with the dialog's context and no parent, and that
     * first access happens in initViewPage. The same instances are handed to the pager and later
     * filled in and captured as bitmaps.
     */
    val shareViewLeft: LinearLayout by lazy {
        View.inflate(context, R.layout.position_share_left, null) as LinearLayout
    }
    val shareViewRight: View by lazy {
        View.inflate(context, R.layout.position_share_right, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.dialog_position_share,
            container,
            false
        )
    }

    /**
     * Order matters here: bean must be assigned before initShareView, which reads it, and the
     * pager is filled first so its page listener is in place before the user can swipe.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (arguments?.getSerializable(TAG_BEAN) as PositionShareDialogData?)?.let {
            bean = it
        }
        initViewPage()
        initShareView()
        initClick()
    }

    private fun initClick() {
        // Captures the inner layout of the selected card as a bitmap (position 0 means the left
        // card, any other value the right one), stores it in the shared image store and offers its
        // URI through a chooser. The androidx drawToBitmap call throws if the view has not been
        // laid out yet.
        position_share_share.onTap {
            val bitmapPath: String
            val bitmap = (
                    if (position == 0) shareViewLeft.findViewById<LinearLayout>(R.id.position_share_left_layout)
                    else shareViewRight.findViewById<LinearLayout>(R.id.position_share_right_layout)
                    ).drawToBitmap(
                Bitmap.Config.RGB_565
            )
            // insertImage returns the new image's content URI as a string, or null if the insert
            // fails; on null the handler returns without opening the share sheet. The current time
            // in milliseconds is used as the image title.
            bitmapPath = MediaStore.Images.Media.insertImage(
                NgdesApplication.instance.contentResolver,
                bitmap,
                System.currentTimeMillis().toString(),
                "description"
            ) ?: return@onTap
            // The image URI goes into EXTRA_STREAM of an ACTION_SEND intent, and wrapping the
            // intent in createChooser makes the system show the app picker every time.
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(bitmapPath))
            startActivity(
                Intent.createChooser(
                    intent,
                    getString(R.string.labelShare)
                )
            )
        }

        // Closing only dismisses the dialog; nothing is saved.
        position_share_close.onTap { dismiss() }
        position_share_root_layout.onClick {}
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the QR subscription, so its onSuccess cannot write bitmaps into the
        // cards after the dialog is gone.
        compositeDisposable.clear()
    }

    /**
     * Index of the page the pager last reported as selected. It starts at 0 (the left card) and is
     * changed only by the listener set in initViewPage.
     */
    var position: Int = 0

    private fun initShareView() {
        // QR encoding is started first and fills both cards' QR images whenever it completes,
        // independently of the text filled in below.
        initQrCode()
        bean?.let { shareInfo ->
            val stockName = shareInfo.instrumentName
            var profit = 0.0f
            shareViewLeft.findViewById<TextView>(R.id.position_share_left_id).text = stockName
            shareViewRight.findViewById<TextView>(R.id.position_share_right_id).text =
                stockName
            //属性
            shareViewLeft.findViewById<TextView>(R.id.position_share_left_purchase_price).text =
                shareInfo.openingPrice
            shareViewRight.findViewById<TextView>(R.id.position_share_right_purchase_price).text =
                shareInfo.openingPrice

            val currentOrCloseText: String
            if (shareInfo.isHistory) {
                currentOrCloseText = getString(R.string.labelCloseAPositionPrice)
            } else {
                currentOrCloseText = getString(R.string.labelCurrentPrice)
            }
            shareViewLeft.findViewById<TextView>(R.id.position_share_left_current_price_name).text =
                currentOrCloseText
            shareViewRight.findViewById<TextView>(R.id.position_share_right_current_price_name).text =
                currentOrCloseText

            shareViewLeft.findViewById<TextView>(R.id.position_share_left_current_price).text =
                shareInfo.markPrice
            shareViewRight.findViewById<TextView>(R.id.position_share_right_current_price).text =
                shareInfo.markPrice

            // The right card shows the revenue string from the data as given, while the left
            // card's return figure is computed below.
            shareViewRight.findViewById<TextView>(R.id.position_share_right_profit).text =
                shareInfo.revenue

            // The return is the price change relative to the opening price, times the leverage, as
            // a fraction. For example, opening 100, mark 110 and lever 10 give 10 / 100 * 10 =
            // 1.0, shown as 100 after the later * 100. A string that is not a number makes toFloat
            // throw NumberFormatException, and an opening price of 0 makes the division yield
            // infinity or NaN.
            val dec =
                shareInfo.markPrice.toFloat() - shareInfo.openingPrice.toFloat()
            val profitOrigin =
                dec / shareInfo.openingPrice.toFloat() * shareInfo.lever.toFloat()

            val mLeftDirection = shareViewLeft.findViewById<TextView>(R.id.position_share_left_direction)
            val mRightDirection = shareViewRight.findViewById<TextView>(R.id.position_share_right_direction)
            // For closed positions the key is posiDirection followed by combOffsetFlag. The first
            // character picks the badge colour ('1' red, '0' green), and each case fixes the
            // return's sign; for example, '10' gives a red sell badge and a negated return. A key
            // matching none of the six cases leaves the badges untouched and profit at 0.0.
            if (shareInfo.isHistory) {
                when (shareInfo.posiDirection + shareInfo.combOffsetFlag) {
                    "10" -> {
                        setTextAndColor(true,mLeftDirection, " " + getString(R.string.label_sell_open_out))
                        setTextAndColor(true,mRightDirection, " " + getString(R.string.label_sell_open_out))
                        profit = -profitOrigin * 100
                    }

                    "00" -> {
                        setTextAndColor(false,mLeftDirection, " " + getString(R.string.label_buy_open_in))
                        setTextAndColor(false,mRightDirection, " " + getString(R.string.label_buy_open_in))
                        profit = profitOrigin * 100
                    }
                    "11" -> {
                        setTextAndColor(true,mLeftDirection, " " + getString(R.string.label_buy_open_in) + " ")
                        setTextAndColor(true,mRightDirection, " " + getString(R.string.label_buy_open_in) + " ")
                        profit = profitOrigin * 100
                    }
                    "01" -> {
                        setTextAndColor(false,mLeftDirection, " " + getString(R.string.label_sell_open_out) + " ")
                        setTextAndColor(false,mRightDirection, " " + getString(R.string.label_sell_open_out) + " ")
                        profit = -profitOrigin * 100
                    }
                    "12" -> {
                        setTextAndColor(true,mLeftDirection, " " + getString(R.string.label_force_close_buy))
                        setTextAndColor(true,mRightDirection, " " + getString(R.string.label_force_close_buy))
                        profit = profitOrigin * 100
                    }
                    "02" -> {
                        setTextAndColor(false,mLeftDirection, " " + getString(R.string.label_force_close_sell))
                        setTextAndColor(false,mRightDirection, " " + getString(R.string.label_force_close_sell))
                        profit = -profitOrigin * 100
                    }
                }
            } else {
                // For open positions, only posiDirection "2" gets the green buy badge and keeps
                // the return's sign. Every other value gets the red sell badge and a negated
                // return, so 1.0 becomes -100.
                if(shareInfo.posiDirection == "2") {
                    profit = profitOrigin * 100
                    mLeftDirection.setBackgroundResource(R.mipmap.btn_background_green)
                    mLeftDirection.text = " " + getString(R.string.label_buy_open_in) + " "
                    mRightDirection.setBackgroundResource(R.mipmap.btn_background_green)
                    mRightDirection.text = " " + getString(R.string.label_buy_open_in) + " "
                }
                else {
                    profit = profitOrigin * -100
                    mLeftDirection.setBackgroundResource(R.mipmap.btn_background_red)
                    mLeftDirection.text = " " + getString(R.string.label_sell_open_out) + " "
                    mRightDirection.setBackgroundResource(R.mipmap.btn_background_red)
                    mRightDirection.text = " " + getString(R.string.label_sell_open_out) + " "
                }
            }

            // The sign picks the colours, the head icon and the slogan set. A profit of exactly 0
            // takes the positive branch, while NaN fails the comparison and takes the negative
            // one.
            if (profit >= 0) {
                //正收益
                shareViewLeft.findViewById<TextView>(R.id.position_share_left_profit).text =
                    formatDecimalNoComma(profit.toString(),2)
                shareViewLeft.findViewById<TextView>(R.id.position_share_left_profit)
                    .textColor(R.color.colorPositive)
                shareViewLeft.findViewById<TextView>(R.id.position_share_left_profit_sign)
                    .textColor(R.color.colorPositive)
                shareViewRight.findViewById<TextView>(R.id.position_share_right_profit)
                    .textColor(R.color.colorPositive)
                shareViewRight.findViewById<TextView>(R.id.position_share_right_profit_symbol)
                    .textColor(R.color.colorPositive)
                shareViewLeft.findViewById<ImageView>(R.id.position_share_left_big_head_icon)
                    .setImageResource(R.mipmap.my_position_share_laugh_background)
                val sloganArray = arrayOf(
                    getString(R.string.tips_share_str1),
                    getString(R.string.tips_share_str2),
                    getString(R.string.labelSloganPositive)
                )
                // random() is called separately for each card, so the two cards can show different
                // slogans from the same set.
                shareViewLeft.findViewById<TextView>(R.id.position_share_left_tips).text =
                    sloganArray.random()
                shareViewRight.findViewById<TextView>(R.id.position_share_right_tips).text =
                    sloganArray.random()
            } else {
                //负收益
                shareViewLeft.findViewById<TextView>(R.id.position_share_left_profit).text =
                    formatDecimalNoComma(profit.toString(),2)
                shareViewLeft.findViewById<TextView>(R.id.position_share_left_profit)
                    .textColor(R.color.colorNegative)
                shareViewLeft.findViewById<TextView>(R.id.position_share_left_profit_sign)
                    .textColor(R.color.colorNegative)
                shareViewRight.findViewById<TextView>(R.id.position_share_right_profit)
                    .textColor(R.color.colorNegative)
                shareViewRight.findViewById<TextView>(R.id.position_share_right_profit_symbol)
                    .textColor(R.color.colorNegative)
                shareViewLeft.findViewById<ImageView>(R.id.position_share_left_big_head_icon)
                    .setImageResource(R.mipmap.my_position_share_cry_background)
                shareViewRight.findViewById<ImageView>(R.id.position_share_right_big_head_icon)
                    .setImageResource(R.mipmap.my_position_share_cry_background)
                val sloganArray = arrayOf(
                    getString(R.string.tips_share_str3),
                    getString(R.string.tips_share_str4),
                    getString(R.string.labelSloganNegitive)
                )
                shareViewLeft.findViewById<TextView>(R.id.position_share_left_tips).text =
                    sloganArray.random()
                shareViewRight.findViewById<TextView>(R.id.position_share_right_tips).text =
                    sloganArray.random()
            }
            // The invitation code is written only on the left card.
            shareViewLeft.findViewById<TextView>(R.id.position_share_left_invitation_code).text = shareInfo.invitationCode
        }

    }

    /**
     * Hands the two cards to the pager in order, so page 0 is the left card and page 1 the right
     * card, matching what the share button and setDotPosition expect.
     */
    private fun initViewPage() {
        val list = ArrayList<View>()
        list.add(shareViewLeft)
        list.add(shareViewRight)
        position_share_vp.setViewList(list)
        position_share_vp.setOnPageSelectListener(object : OnPageSelectListener {
            override fun select(position: Int) {
                // Qualified with this@PositionShareDialog because the listener's parameter has the
                // same name as the field.
                this@PositionShareDialog.position = position
                setDotPosition(position)
            }
        })
    }

    private fun initQrCode() {
        // Runs only when qrCodeUrl is non-empty. The bitmap's size comes from the
        // length_download_qr dimension and its colour from colorTextLevel1; the single resulting
        // bitmap is set on both cards, and any error goes to defaultErrorAction.
        bean?.let {
            if (it.qrCodeUrl.isNotEmpty()) {
                compositeDisposable.add(
                    Single.just(
                        QRCodeEncoder.syncEncodeQRCode(
                            it.qrCodeUrl,
                            resources.getDimensionPixelSize(R.dimen.length_download_qr),
                            resources.getColor(R.color.colorTextLevel1)
                        )
                    ).compose(
                        SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread())
                    ).subscribeBy(
                        onSuccess = {
                            shareViewLeft.findViewById<ImageView>(
                                R.id.position_share_left_qr_code
                            ).setImageBitmap(it)
                            shareViewRight.findViewById<ImageView>(
                                R.id.position_share_right_qr_code
                            ).setImageBitmap(it)
                        },
                        onError = defaultErrorAction
                    )
                )
            }
        }
    }

    /**
     * isRed picks the red or green badge background. The text is set the same way in both
     * branches, so callers control spacing by passing an already padded string.
     */
    private fun setTextAndColor(isRed: Boolean, textView: TextView, text: String) {
        val stringBuilder = StringBuilder("")
        if (isRed) {
            textView.setBackgroundResource(R.mipmap.btn_background_red)
            stringBuilder.append(text)
            textView.text = stringBuilder.toString()
        } else {
            textView.setBackgroundResource(R.mipmap.btn_background_green)
            stringBuilder.append(text)
            textView.text = stringBuilder.toString()
        }
    }

    /**
     * Carries the values to display. The prices and lever are strings that initShareView parses
     * with toFloat, and posiDirection and combOffsetFlag are joined into the direction key. It is
     * Serializable so newInstance can put it in the arguments Bundle.
     */
    data class PositionShareDialogData(
        val qrCodeUrl: String,
        val openingPrice: String,//开仓价
        val markPrice: String,//现价
        val instrumentName: String,
        val posiDirection: String,
        val combOffsetFlag: String,
        val lever: String,
        val invitationCode: String,
        val isHistory: Boolean,
        val revenue: String
    ) : Serializable

    /**
     * 设置当前第几页
     * @param position 当前页
     */
    private fun setDotPosition(position: Int) {
        //设置白点:第几页就是第几个白点
        val main = position_share_dot_layout
        // Each child of the dot layout is cast to ImageView, so a child of any other type would
        // throw ClassCastException. The child whose index equals the selected page turns white and
        // all others turn gray; for example, position 1 lights the second dot.
        main.children.forEachIndexed { index, view ->
            (view as ImageView).setImageResource(
                if (index == position) {
                    R.drawable.ic_dot_circle_wild_white
                } else {
                    R.drawable.ic_dot_circle_gray
                }
            )
        }
    }
}
