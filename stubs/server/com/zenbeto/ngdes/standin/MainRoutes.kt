// Stand-in for the exchange's server, written for this project's tests: the start and main group
// (articles behind banners and announcements, the languages offered, the published app package).
package com.zenbeto.ngdes.standin

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

class MainDesk {
    val languages = listOf("简体中文" to "zh_CN", "English" to "en_US")
    // The package behind the published app version (state.appDownloadUrl points at APP_PATH).
    val appPackage: ByteArray = ByteArray(64 * 1024) { (it % 251).toByte() }
    // The picture banners and advertisements show (at COVER_PATH).
    val cover: ByteArray by lazy {
        ByteArrayOutputStream().also {
            val picture = BufferedImage(750, 250, BufferedImage.TYPE_INT_RGB)
            // One solid colour that shows on the page.
            picture.createGraphics().apply { color = java.awt.Color(0x4D, 0x88, 0xFF); fillRect(0, 0, 750, 250) }
            ImageIO.write(picture, "png", it)
        }.toByteArray()
    }

    companion object {
        const val APP_PATH = "app/ngdes.apk"
        const val COVER_PATH = "medium/cover.png"
        // The page of the home advertisement.
        const val CONTEST_PATH = "activity/contest"
    }
}

fun ExchangeHttp.mainRoutes() {
    // Banners and announcements are both articles; one id names one article.
    routes["tradebff/medium/mediumDetail"] = { r ->
        val article = (state.announcements + state.banners).firstOrNull { it["id"].toString() == r.str("id") }
        if (article == null) ExchangeHttp.fail("1", "No such article")
        else ExchangeHttp.ok(article + mapOf("tag" to (article["tag"] ?: ""), "author" to (article["author"] ?: "")))
    }
    routes["tradebff/medium/supportLanguage"] = {
        ExchangeHttp.ok(state.main.languages.map { (language, locale) -> mapOf("language" to language, "locale" to locale) })
    }
    routes[MainDesk.APP_PATH] = {
        MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
            .setBody(Buffer().write(state.main.appPackage))
    }
    routes[MainDesk.CONTEST_PATH] = {
        val name = state.activities.firstOrNull { it["url"] == MainDesk.CONTEST_PATH }?.get("name") ?: ""
        MockResponse().setHeader("Content-Type", "text/html;charset=UTF-8").setBody("<html><body><h1>$name</h1></body></html>")
    }
    routes[MainDesk.COVER_PATH] = {
        MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(state.main.cover))
    }
}
