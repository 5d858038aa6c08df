/*
 * Tests the invite-friends screen reached from the personal screen. It must show the signed-in
 * account's invitation code, link and QR image, and tapping the code layout copies the code to the
 * clipboard. Before anything runs, MediaStoreStandIn is registered under MediaStore's authority,
 * so inserts get numbered URIs. A ByteArrayOutputStream is registered for the first such URI to
 * catch the poster's bytes. Sharing must start a chooser around an ACTION_SEND that carries that
 * URI. The last checks compare the poster's layout with the share image's 750 by 1192 proportions.
 */
package com.zenbeto.ngdes.ui.activity

import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.zenbeto.ngdes.R
import com.zenbeto.ngdes.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicLong

/** Invite friends: the account's invitation code, link and its QR code; share the poster (image and QR). */
class CommissionsActivityNewTest : AccountScreenTest() {
    @Test
    fun showsInvitationAndSharesThePoster() {
        // The phone's media store, where the app puts the poster it shares.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        val poster = ByteArrayOutputStream()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // The stream must be registered before the share, for id 1, the first id MediaStoreStandIn
        // hands out; the poster's bytes then land in poster.
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), poster)
        val account = signIn()
        val personal = start(PersonalActivity::class.java)
        tap(personal, R.id.personal_invitation)
        val invite = next(personal, CommissionsActivityNew::class.java)
        waitFor { text(invite, R.id.commissions_invitation_code).takeIf { it.isNotEmpty() } }
        assertEquals(account.recommendCode, text(invite, R.id.commissions_invitation_code))
        assertEquals(account.recommendUrl, text(invite, R.id.commissions_link))
        waitFor { invite.findViewById<ImageView>(R.id.commissions_qr_iv).drawable }
        tap(invite, R.id.commissions_invitation_code_layout)
        // The !! makes the test fail here if nothing was copied.
        val clip = (invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(account.recommendCode, clip.getItemAt(0).text.toString())

        tap(invite, R.id.commissions_confirm_btn)
        tap(invite, R.id.commissions_screen_share_btn)
        val chooser = waitFor { shadowOf(invite).nextStartedActivity }
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The URI ends in 1 because this is the provider's first insert.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), send.getParcelableExtra(Intent.EXTRA_STREAM))
        assertTrue(poster.size() > 0)
        // The poster drawn is the share image at the size the code loads it (750 x 1192 units of the width), with its QR.
        val card = invite.findViewById<View>(R.id.commissions_share_top_layout)
        val image = invite.findViewById<View>(R.id.commissions_share_top_iv)
        val qr = invite.findViewById<View>(R.id.share_bottom_qr_code)
        assertEquals(card.width, image.width)
        // The height is the width times 1192/750 within 2 px, e.g. a width of 750 gives 1192 and
        // 375 gives 596.
        assertEquals(image.width * 1192f / 750, image.height.toFloat(), 2f)
        // The QR must have some height and end inside the card.
        assertTrue(qr.height > 0 && qr.bottom <= card.height)
    }
}

/** The system's media provider: numbers what the app inserts (the bytes go to registered streams). */
class MediaStoreStandIn : ContentProvider() {
    /**
     * The counter starts at 0 and incrementAndGet runs before use, so the first insert gets id 1,
     * the next 2, and so on.
     */
    private val ids = AtomicLong()

    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, ids.incrementAndGet())
    /**
     * The answers are fixed whatever the arguments: update reports one row, delete none, and query
     * no cursor.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? = null
    /**
     * Every URI is reported as JPEG.
     */
    override fun getType(uri: Uri) = "image/jpeg"
}
