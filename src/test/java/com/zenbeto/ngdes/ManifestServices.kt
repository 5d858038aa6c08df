package com.zenbeto.ngdes

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/**
 * What the system does when the app binds a service (Robolectric alone connects any intent, with no
 * binder): the service the app's manifest declares for the intent is created and its binder handed to
 * the connection; a service the manifest doesn't declare can't be bound. Use with @Config(shadows).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
class ManifestServices : ShadowContextImpl() {

    @Implementation
    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        val info = RuntimeEnvironment.getApplication().packageManager.resolveService(service, 0)?.serviceInfo
            ?: return false
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Service>
        val binder = Robolectric.buildService(type, service).create().get().onBind(service)
        Handler(Looper.getMainLooper()).post { conn.onServiceConnected(ComponentName(info.packageName, info.name), binder) }
        return true
    }
}
