/*
 * Encodes a URL as a QR code bitmap, optionally with a logo, or loads an image from a URL, doing
 * the work on the Default dispatcher. All three paths post to one shared LiveData, so observers
 * see whichever call finished last.
 */
package com.zenbeto.ngdes.model

import android.content.res.Resources
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.base.BaseActivity
import com.zenbeto.ngdes.base.BaseViewModel
import com.zenbeto.ngdes.utils.compress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MyQrCodeViewModel : BaseViewModel() {

    val bitmapLiveData = MutableLiveData<Bitmap>(null)

    fun generate(resources: Resources, recommendUrl: String) {
        launchWithCoroutines {

            withContext(Dispatchers.Default) {

                // One dimension value serves as both the width and the height of the code.
                val widthAndHeight = resources.getDimensionPixelSize(R.dimen.qr_code_height_min)
                val codeColor = resources.getColor(R.color.text_color_black)

                val bitmap =
                    QRCodeEncoder.syncEncodeQRCode(recommendUrl, widthAndHeight, codeColor)

                // postValue is used because this runs off the main thread, where setValue would
                // throw.
                bitmapLiveData.postValue(bitmap)
            }
        }
    }

    fun generate(
        resources: Resources,
        recommendUrl: String,
        logo: Bitmap
    ) {
        launchWithCoroutines {

            withContext(Dispatchers.Default) {

                val widthAndHeight = resources.getDimensionPixelSize(R.dimen.qr_code_height_min)
                val codeColor = resources.getColor(R.color.text_color_black)

                // Same encoding as the logo-free overload, with the logo bitmap passed as an extra
                // argument.
                val bitmap =
                    QRCodeEncoder.syncEncodeQRCode(
                        recommendUrl,
                        widthAndHeight,
                        codeColor,
                        logo
                    )

                bitmapLiveData.postValue(bitmap)
            }
        }
    }

    fun getImage(activity: BaseActivity, url: String) {
        launchWithCoroutinesStart {
            withContext(Dispatchers.Default) {
                // Passes 480 and 480 to compress as its size arguments; the result replaces any QR
                // code already posted.
                val bitmap = activity.compress(url, 480, 480)
                bitmapLiveData.postValue(bitmap)
            }
        }
    }

}
