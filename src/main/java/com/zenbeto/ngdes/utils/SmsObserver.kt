package com.zenbeto.ngdes.utils

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Message
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

/**
 * Request code of the page that asks the user to let the app read verification SMS.
 */
const val REQUEST_CODE_SERVICE_SMS = 130

class SmsObserver(private val mContext: Context, private val mHandler: Handler?) :
    ContentObserver(mHandler) {

    override fun onChange(selfChange: Boolean, uri: Uri) {
        super.onChange(selfChange, uri)
        if (uri.toString().equals("content://sms/raw")) {
            return
        }

        try {
            val smsInfos = getSmsInfos()

            // Keys are message ages; the smallest one is the most recent code
            var minSmsCode = 100000L

            // 100000 acts as a sentinel above every possible key, since only ages under 60000 are
            // stored; keys 12000 and 45000 leave 12000.
            for (key in smsInfos.keys) {
                if (key < minSmsCode) {
                    minSmsCode = key
                }
            }

            var smsCode = ""
            // An empty map leaves the sentinel in place, so smsCode stays empty and no message is
            // sent.
            if (minSmsCode != 100000L) {
                smsInfos[minSmsCode]?.let {
                    smsCode = it
                }
            }

            if (smsCode.isNotEmpty()) {
                mHandler?.let {
                    val message = Message.obtain()
                    message.what = MSG_RECEIVED_CODE
                    message.obj = smsCode
                    mHandler.sendMessage(message)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("Recycle", "Range")
    fun getSmsInfos(): HashMap<Long, String> {
        val mMap: HashMap<Long, String> = HashMap<Long, String>()
        var cursor: Cursor? = null
        try {
            val mActivity = mContext
            val contentResolver: ContentResolver = mActivity.getContentResolver()

            cursor = contentResolver.query(
                Uri.parse("content://sms"), arrayOf(
                    "body",
                    "date",
                    "type"
                ),
                "type = 1",
                null, null
            )

            // If the query returns a null cursor, this throws; the catch below logs it and the
            // empty map is returned.
            while (cursor!!.moveToNext()) {
                val messageBody = cursor.getString(cursor.getColumnIndex("body"))
                val date = cursor.getString(cursor.getColumnIndex("date"))

                val smsDate = date.toLong()
                if (messageBody.contains("OurBit")) {
                    val nowDateTime: Date = Calendar.getInstance().time
                    val diff: Long = nowDateTime.time - smsDate
                    if (diff < 60 * 1000) {
                        val pattern = Pattern.compile("(\\d{6})")
                        val matcher = pattern.matcher(messageBody)
                        if (matcher.find()) {
                            // Group 0 is the whole match, so in a longer number only its first six
                            // digits are taken: "1234567" yields "123456".
                            val group = matcher.group(0)
                            // Two messages of equal age share a key, and the later row overwrites
                            // the earlier one.
                            mMap[diff] = group
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        return mMap
    }

    companion object {
        /**
         * Receivers compare Message.what with this value to recognize a posted code.
         */
        var MSG_RECEIVED_CODE = 0x70
    }
}
