/*
 * Resolves a host string, pings it once on the IO dispatcher and appends reply lines to the
 * caller's Ref holders, which carry the output text, the stream and the current line. Exceptions
 * go to reportPingFailure on Main, and onPingFinished runs on Main after the stream and process
 * are released.
 */
package com.zenbeto.ngdes.ui.activity

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun startPingNetWork(
    hostStr: String,
    foo: (t: String, exception: Throwable?) -> Unit,
    strInfo: Ref.ObjectRef<String>,
    reader: Ref.ObjectRef<BufferedReader?>,
    line: Ref.ObjectRef<String?>
) {
    withContext(Dispatchers.IO) {

        var process: Process? = null
        try {
            // Strip scheme, slashes and port so only the bare host name is resolved
            val host = InetAddress.getByName(
                hostStr
                    .replace("https://", "")
                    .replace("http://", "")
                    .replace("/", "")
                    .replace(Regex(":\\d+$"), "")
            )
            val ip = host.hostAddress

            // -c 1 limits ping to a single echo request, sent to the numeric address from host
            // resolution.
            process = Runtime.getRuntime().exec("ping -c 1 $ip")
            if (process == null) {
                foo(strInfo.element, null)
            } else {
                reader.element = BufferedReader(InputStreamReader(process.inputStream))

                line.element = reader.element!!.readLine()
                while (line.element != null) {
                    // Only lines containing time= are appended, with no separator, onto whatever
                    // strInfo already held.
                    if (line.element!!.contains("time=")) strInfo.element += line.element
                    line.element = reader.element!!.readLine()
                }

                // waitFor blocks until ping exits; a non-zero status discards the collected text.
                if (process.waitFor() != 0) strInfo.element = ""
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { reportPingFailure(e) }
        } finally {
            reader.element?.close()
            process?.destroy()
            withContext(Dispatchers.Main) { onPingFinished() }
        }

    }
}
