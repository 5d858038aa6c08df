/*
 * Shows a bitmap in a centred dialog that can save it to the device image store or just be closed.
 * getInstance only wraps the constructor, and the bitmap is kept as a constructor property. Views
 * are bound in onActivityCreated, after onCreateView has inflated the layout. show(manager)
 * supplies a fixed tag, so callers pass only the fragment manager.
 */
package com.zenbeto.ngdes.otc

import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseGravityDialog
import com.zenbeto.ngdes.utils.toast

class FiatOrderRecordShowQrCodeDialog(val qrCode:Bitmap? = null) : BaseGravityDialog(Gravity.CENTER) {

    companion object {
        private const val TAG_SHOW_QR_CODE = "TAG_SHOW_QR_CODE"

        fun getInstance(qrCode: Bitmap?): FiatOrderRecordShowQrCodeDialog {
            return FiatOrderRecordShowQrCodeDialog(qrCode)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_show_qr_code, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tapping outside does not close it; the save and close buttons both call dismiss.
        dialog?.setCanceledOnTouchOutside(false)
        qrCode?.run {
            val height = height
            val width = width
            requireView().findViewById<AppCompatImageView>(R.id.imageViewQrCode).height
            requireView().findViewById<AppCompatImageView>(R.id.imageViewQrCode).width
        }
        (requireView().findViewById<AppCompatImageView>(R.id.imageViewQrCode))
            .setImageBitmap(qrCode)
        // Save stores the bitmap with the current time in milliseconds as its title, shows a
        // success or failure toast, then closes the dialog either way.
        requireView().findViewById<Button>(R.id.buttonSave).setOnClickListener {
            val insertImage =
                MediaStore.Images.Media.insertImage(context!!.contentResolver, qrCode, System.currentTimeMillis().toString(), "description")
            // insertImage returns null when the image could not be stored
            if (insertImage.isNullOrEmpty()) {
                getString(R.string.labelImageSavedFailed)?.toast()
            } else {
                getString(R.string.labelImageSavedSuccessfully)?.toast()
            }
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.dismis).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Always uses TAG_SHOW_QR_CODE as the fragment tag.
     */
    override fun show(manager: FragmentManager) {
        show(manager, TAG_SHOW_QR_CODE)
    }

    private var _function: (() -> Unit)? = null

    /**
     * Only stores the callback in _function, replacing any earlier one.
     */
    fun dismissProgressDialog(function: () -> Unit) {
        _function = function
    }
}
