package com.zenbeto.ngdes

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import java.net.URL
import java.net.URLClassLoader

/**
 * What the system does when the app binds a service (Robolectric alone connects any intent, with no
 * binder): the service the app's manifest declares for the intent is created and its binder handed to
 * the connection; a service the manifest doesn't declare can't be bound. A service the manifest puts
 * in a process of its own gets the app's code loaded anew, so it shares no static state with the app's
 * process and is reached only through its binder, as across processes. Use with @Config(shadows).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
class ManifestServices : ShadowContextImpl() {

    @Implementation
    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        val app = RuntimeEnvironment.getApplication()
        // The app binds by class name; a name its manifest doesn't declare finds nothing.
        val info = try {
            app.packageManager.getServiceInfo(service.component ?: return false, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        // As on a device: created, bound and connected on the main thread, whichever thread asked.
        Handler(Looper.getMainLooper()).post {
            val here = javaClass.classLoader!!
            val loader = if (info.processName == app.packageName) here else OwnProcess(here, info.name)
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name, true, loader) as Class<out Service>
            val binder = Robolectric.buildService(type, service).create().get().onBind(service)
            conn.onServiceConnected(ComponentName(info.packageName, info.name), binder)
        }
        return true
    }

    // The app's own classes (those in the folder or jar that holds the service), loaded anew; the
    // platform and everything else come from the app's process.
    private class OwnProcess(parent: ClassLoader, service: String) :
        URLClassLoader(arrayOf(codeOf(parent, service)), parent) {

        override fun loadClass(name: String, resolve: Boolean): Class<*> = synchronized(getClassLoadingLock(name)) {
            findLoadedClass(name) ?: (if (name.startsWith("android.")) null else try {
                findClass(name)
            } catch (e: ClassNotFoundException) {
                null
            }) ?: super.loadClass(name, resolve)
        }

        companion object {
            fun codeOf(loader: ClassLoader, name: String): URL {
                val file = name.replace('.', '/') + ".class"
                return URL(loader.getResource(file)!!.toString().removeSuffix(file))
            }
        }
    }
}
