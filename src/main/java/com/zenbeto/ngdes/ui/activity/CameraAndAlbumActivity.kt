package com.zenbeto.ngdes.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.zenbeto.ngdes.base.BaseActivity
import java.io.File

/**
 * Picks one picture from the camera or the album and returns its Uri, as a string, in the
 * PICTURE_ADDRESS extra. Backing out returns RESULT_CANCELED.
 */
class CameraAndAlbumActivity : BaseActivity() {

    // Where the camera writes its picture; the album answers with a Uri of its own.
    private var photoUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri")
            return
        }
        val chooser = Intent.createChooser(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), null
        )
        // The camera is offered only when its permission has been granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            val file = File(externalCacheDir ?: cacheDir, "${System.currentTimeMillis()}.jpeg")
            val uri = FileProvider.getUriForFile(this, "com.zenbeto.ngdes.provider", file)
            photoUri = uri
            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        }
        startActivityForResult(chooser, 1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photoUri", photoUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The album puts its Uri in data; the camera returns none and has written photoUri.
        val picture = data?.data ?: photoUri
        if (resultCode == Activity.RESULT_OK && picture != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra("PICTURE_ADDRESS", picture.toString()))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }
}
