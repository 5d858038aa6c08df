/*
 * Shows a centered dialog with a card for one trading position, built from serialized data, and
 * lets the user share a picture of that card. newInstance puts the data in the arguments under
 * TAG_BEAN. onActivityCreated reads it back into bean, fills the card and wires the buttons. The
 * QR image comes from a Single that is composed with SingleSchedulerManger over the io and
 * main-thread schedulers. Its subscription lives in compositeDisposable and is cleared in
 * onDestroy. Sharing draws the card layout to a bitmap, stores it through MediaStore and sends the
 * returned URI to a chooser.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.drawToBitmap

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.NgdesApplication
import com.zenbeto.ngdes.base.BaseGravityDialogNew
import com.zenbeto.ngdes.defaultErrorAction
import com.zenbeto.ngdes.experimental.onTap
import com.zenbeto.ngdes.utils.formatDecimalNoComma
import com.zenbeto.ngdes.utils.SingleSchedulerManger
import com.zenbeto.ngdes.utils.onClick
import com.zenbeto.ngdes.utils.textColor

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class MyPositionShareDialog : BaseGravityDialogNew(Gravity.CENTER) {
    /**
     * Stays null when the arguments hold no TAG_BEAN entry. In that case the card's texts keep
     * their layout defaults and no QR code is requested.
     */
    var bean: MyPositionShareDialogData? = null
    /**
     * Holds the QR encoding subscription so that onDestroy can drop it together with its pending
     * result.
     */
    private var compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_my_position_share, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.apply {
            // The cast throws ClassCastException if some other Serializable type was stored under
            // this key.
            getSerializable(TAG_BEAN)?.let { bean = it as MyPositionShareDialogData }
        }
        // bean must be assigned before this call, because initShareView and initQrCode both read
        // it.
        initShareView()
        initClick()
    }

    private fun initData() {

    }

    private fun initClick() {
        requireView().findViewById<Button>(R.id.my_position_share_share).onTap {
            val layout = requireView().findViewById<LinearLayout>(R.id.my_position_share_layout)
            // drawToBitmap throws if the layout has not been laid out yet. RGB_565 stores no
            // alpha, so transparent areas come out opaque.
            val bitmap = layout.drawToBitmap(config = Bitmap.Config.RGB_565)
            // insertImage returns the new image's content URI as a string, or null if the insert
            // fails. On null the tap just ends and nothing is shared. The current time in
            // milliseconds serves as the image title.
            val insetImage = MediaStore.Images.Media.insertImage(NgdesApplication.instance.contentResolver, bitmap, System.currentTimeMillis().toString(), "description")
                ?: return@onTap
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(insetImage))
            startActivity(Intent.createChooser(intent, getString(R.string.labelShare)))
        }

        requireView().findViewById<ImageView>(R.id.my_position_share_close).onTap {
            dismiss()
        }

        val layout = requireView().findViewById<LinearLayout>(R.id.my_position_share_root_layout)
        // No action on tap of the root layout
        layout.onClick {

        }
    }

    private fun initShareView() {
        initQrCode()
        bean?.apply {
            // The price label names the closing price for history entries and the current price
            // for open positions.
            requireView().findViewById<TextView>(R.id.my_position_share_current_price_name).text = if (isHistory) getString(R.string.labelCloseAPositionPrice) else getString(R.string.labelCurrentPrice)
            // These conversions throw NumberFormatException for text that is not a number. An
            // opening price of zero makes the division yield Infinity or NaN. NaN fails the >= 0
            // test below, so it is shown as a loss.
            val markPriceFloat = markPrice.toFloat()
            val openingPriceFloat = openingPrice.toFloat()
            var floatProfit = openingPrice.toFloat()
            val leverFloat = lever.toFloat()
            var floatProfitPercent = 0f
            // For an open position, direction "2" is taken as long and every other value as short.
            // Example: open 100, mark 110, lever 10 gives 10/100*10*100 = 100% long, or -100%
            // short.
            if (!isHistory) {
                if (posiDirection == "2") {
                    floatProfitPercent = (markPriceFloat - openingPriceFloat) / openingPriceFloat * leverFloat.toFloat() * 100
                    requireView().findViewById<TextView>(R.id.my_position_share_direction).setBackgroundResource(R.mipmap.btn_background_green)
                    requireView().findViewById<TextView>(R.id.my_position_share_direction).text = " ${getString(R.string.label_buy_open_in)}${lever}X "
                } else {
                    floatProfitPercent = (markPriceFloat - openingPriceFloat) / openingPriceFloat * leverFloat.toFloat() * -100
                    requireView().findViewById<TextView>(R.id.my_position_share_direction).setBackgroundResource(R.mipmap.btn_background_red)
                    requireView().findViewById<TextView>(R.id.my_position_share_direction).text = " ${getString(R.string.label_sell_open_out)}${lever}X "
                }
            } else {
                // The key joins the two codes, so direction "1" with offset "2" becomes "12". Any
                // key not listed leaves the percent at 0 and leaves the direction view unchanged.
                when ("${posiDirection}${combOffsetFlag}") {
                    "00" -> {
                        // Because of the -100 this equals (mark-open)/open*lever*100. With open
                        // 100, mark 110, lever 5 it gives 50%, while "01" and "02" give -50%.
                        floatProfitPercent = (openingPriceFloat - markPriceFloat) / openingPriceFloat * leverFloat.toFloat() * -100
                        // Keys starting with "0" get the green background and keys starting with
                        // "1" get the red one, through setTextAndColor.
                        requireView().findViewById<TextView>(R.id.my_position_share_direction)
                            .setTextAndColor(false, " ${getString(R.string.label_buy_open_in)}${lever}")
                    }
                    "01" -> {
                        floatProfitPercent = (openingPriceFloat - markPriceFloat) / openingPriceFloat * leverFloat.toFloat() * 100
                        requireView().findViewById<TextView>(R.id.my_position_share_direction)
                            .setTextAndColor(false, " ${getString(R.string.label_buy_close_in)}${lever}")
                    }
                    "02" -> {
                        floatProfitPercent = (openingPriceFloat - markPriceFloat) / openingPriceFloat * leverFloat.toFloat() * 100
                        requireView().findViewById<TextView>(R.id.my_position_share_direction)
                            .setTextAndColor(false, " ${getString(R.string.label_force_close_sell)}${lever}")
                    }
                    "10" -> {
                        // The "1x" keys mirror the "0x" keys. With the same 100/110/5 inputs, "10"
                        // gives -50% and "11" and "12" give 50%.
                        floatProfitPercent = (markPriceFloat - openingPriceFloat) / openingPriceFloat * leverFloat.toFloat() * -100
                        requireView().findViewById<TextView>(R.id.my_position_share_direction)
                            .setTextAndColor(true, " ${getString(R.string.label_sell_open_out)}${lever}")
                    }
                    "11" -> {
                        floatProfitPercent = (markPriceFloat - openingPriceFloat) / openingPriceFloat * leverFloat.toFloat() * 100
                        requireView().findViewById<TextView>(R.id.my_position_share_direction)
                            .setTextAndColor(true, " ${getString(R.string.label_sell_close_out)}${lever}")
                    }
                    "12" -> {
                        floatProfitPercent = (markPriceFloat - openingPriceFloat) / openingPriceFloat * leverFloat.toFloat() * 100
                        requireView().findViewById<TextView>(R.id.my_position_share_direction)
                            .setTextAndColor(true, " ${getString(R.string.label_force_close_buy)}${lever}")
                    }
                }
            }

            // Zero counts as a gain. Each branch sets the color and the face image, and picks one
            // of three tip strings at random each time the card is built.
            if (floatProfitPercent >= 0) {
                // The raw float string is passed to formatDecimalNoComma with 2 as its second
                // argument, and a percent sign is appended.
                requireView().findViewById<TextView>(R.id.my_position_share_profit).text = formatDecimalNoComma(floatProfitPercent.toString(), 2) + "%"
                requireView().findViewById<TextView>(R.id.my_position_share_profit).textColor(R.color.colorPositive)
                requireView().findViewById<ImageView>(R.id.my_position_share_big_head_icon).setImageResource(R.mipmap.my_position_share_laugh_background)
                requireView().findViewById<TextView>(R.id.my_position_share_tips).text = arrayOf(getString(R.string.tips_share_str1),
                    getString(R.string.tips_share_str2), getString(R.string.labelSloganPositive)).random()
            } else {
                requireView().findViewById<TextView>(R.id.my_position_share_profit).text = formatDecimalNoComma(floatProfitPercent.toString(), 2) + "%"
                requireView().findViewById<TextView>(R.id.my_position_share_profit).textColor(R.color.colorNegative)
                requireView().findViewById<ImageView>(R.id.my_position_share_big_head_icon).setImageResource(R.mipmap.my_position_share_cry_background)
                requireView().findViewById<TextView>(R.id.my_position_share_tips).text = arrayOf(getString(R.string.tips_share_str3),
                    getString(R.string.tips_share_str4), getString(R.string.labelSloganNegitive)).random()
            }
            // The price strings are shown exactly as received, not reformatted.
            requireView().findViewById<TextView>(R.id.my_position_share_purchase_price).text = openingPrice
            requireView().findViewById<TextView>(R.id.my_position_share_current_price).text = markPrice
            requireView().findViewById<TextView>(R.id.my_position_share_id).text = instrumentName
            requireView().findViewById<TextView>(R.id.my_position_share_invitation_code).text = invitationCode
        }
    }

    /**
     * Both branches append "X " to the text, so only the background differs. For example, "
     * <label>10" becomes " <label>10X ".
     */
    private fun TextView.setTextAndColor(isRed: Boolean, text: String) {
        if (isRed) {
            setBackgroundResource(R.mipmap.btn_background_red)
            this.text = StringBuilder(text).append("X ").toString()
        } else {
            setBackgroundResource(R.mipmap.btn_background_green)
            this.text = StringBuilder(text).append("X ").toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes the QR subscription, so its success callback cannot reach requireView
        // after the dialog is destroyed.
        compositeDisposable.clear()
    }

    private fun initQrCode() {
        bean?.run {
            // With an empty URL no QR code is encoded, and the image view keeps whatever the
            // layout shows.
            if (qrCodeUrl.isNotEmpty()) {
                compositeDisposable.add(
                    Single.fromCallable {
                        // The square size comes from the length_download_qr dimension and the
                        // foreground color from colorTextLevel1.
                        QRCodeEncoder.syncEncodeQRCode(qrCodeUrl,
                            resources.getDimensionPixelSize(R.dimen.length_download_qr),
                            resources.getColor(R.color.colorTextLevel1)) }
                        .compose(SingleSchedulerManger(Schedulers.io(), AndroidSchedulers.mainThread()))
                        .subscribeBy(defaultErrorAction, {
                            requireView().findViewById<ImageView>(R.id.my_position_share_qr_code)
                                .setImageBitmap(it)
                        }))
            }
        }
    }


    /**
     * Serializable so that newInstance can store it in the argument Bundle. Prices and lever are
     * strings and are parsed to floats only when the card is built.
     */
    data class MyPositionShareDialogData(
        val qrCodeUrl: String,
        val openingPrice: String,
        val markPrice: String,
        val instrumentName: String,
        val posiDirection: String,
        val combOffsetFlag: String,
        val lever: String,
        val invitationCode: String,
        val isHistory: Boolean
    ) : Serializable

    companion object {
        /**
         * Passing the data through arguments, not by setting bean directly, lets onActivityCreated
         * read it again when the dialog is recreated from saved state.
         */
        fun newInstance(bean: MyPositionShareDialogData): MyPositionShareDialog {
            return MyPositionShareDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(TAG_BEAN, bean)
                }
            }
        }

        /**
         * The Bundle key shared by newInstance and onActivityCreated.
         */
        const val TAG_BEAN = "TAG_BEAN"
    }
}
