/*
 * Walks the identity check from the status screen to the edit form. The account's face-check count
 * is set to zero, and the status screen's submit button leads to
 * IdentityAuthenticationEditActivity. There the name and ID number are typed, and each of three
 * photo slots is filled through the app's picker. pick chains the picker and album results back
 * into the form, and photo writes a small JPEG for each pick. After submit, the server record must
 * show status "1" and the typed ID number, and each photo field must name a file held by
 * desk.files.
 */
package com.zenbeto.ngdes.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Submit name, ID number and three photos picked with the image picker; the check waits for review. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdentityAuthenticationEditActivityTest : AccountScreenTest() {
    @Test
    fun threePickedPhotosAreUploadedAndSubmitted() {
        val account = newAccount("photo@example.com")
        // This is set on the server record before the status screen is opened, so the screen's
        // first load already sees no face checks left.
        desk.identity(account).remainingFaceCount = 0
        signIn("photo@example.com", "Secret123")
        val status = start(IdentityAuthenticationExhibitionActivity::class.java)
        // takeIf yields null until the button is VISIBLE, which waitFor treats as not ready yet.
        waitFor { status.findViewById<View>(R.id.identity_exhibition_submit_btn).takeIf { it.visibility == View.VISIBLE } }
        tap(status, R.id.identity_exhibition_submit_btn)
        val edit = next(status, IdentityAuthenticationEditActivity::class.java)
        type(edit, R.id.identity_edit_name_et, "Zhang San")
        type(edit, R.id.identity_edit_ID_et, "110101199003071234")
        // Each pair is a slot's add button and the remove button the slot shows once it holds a
        // photo. Waiting for remove to become visible keeps the three picks from overlapping.
        for ((add, remove) in listOf(R.id.identity_edit_hold_front_photo_add to R.id.identity_edit_hold_front_photo_remove,
            R.id.identity_edit_front_photo_add to R.id.identity_edit_front_photo_remove,
            R.id.identity_edit_ID_side_photo_add to R.id.identity_edit_ID_side_photo_remove)) {
            tap(edit, add)
            pick(edit, photo())
            waitFor { edit.findViewById<View>(remove).takeIf { it.visibility == View.VISIBLE } }
        }
        tap(edit, R.id.identity_edit_submit_btn)
        // isFinishing.takeIf { it } is null while false, so this waits until the form closes
        // itself after the submit.
        waitFor { edit.isFinishing.takeIf { it } }

        val identity = desk.identity(account)
        assertEquals("1", identity.status)
        assertEquals("110101199003071234", identity.submitted["identityNo"])
        assertTrue(listOf("handCertify", "identityFront", "identityBack").all { desk.files.containsKey(identity.submitted[it]) })
    }

    // The picker screen the app opens, answered by the album with [picture].
    private fun pick(from: Activity, picture: Uri) {
        // The app's picker request is taken from the shadow and replayed by starting
        // CameraAndAlbumActivity with it. The picker's own album request is then answered with the
        // picture as RESULT_OK data. Finally, returnResult hands the picker's result back to the
        // form under the original intent.
        val intent = waitFor { shadowOf(from).nextStartedActivity }
        val picker = start(CameraAndAlbumActivity::class.java, intent)
        val album = waitFor { shadowOf(picker).nextStartedActivity }
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, Intent().setData(picture))
        returnResult(picker, from, intent)
    }

    private fun photo(): Uri {
        // Saves a 320 x 200 solid-colour bitmap as a quality-90 JPEG in the cache directory.
        // createTempFile gives each call a fresh name, so the three slots get three files.
        val file = File.createTempFile("photo", ".jpeg", RuntimeEnvironment.getApplication().cacheDir)
        val bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(90, 140, 200)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }
}
