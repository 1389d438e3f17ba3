package host

import ai.albeto.android.albeto.util.startup.AsyncAndroidStartup
import android.app.Application
import android.app.Instrumentation
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowInstrumentation

/**
 * The host's part of starting the app as Android does: the manifest's content providers are
 * created and attached to the Application before Application.onCreate (Robolectric by itself
 * creates none, and its own attaches them to the base context).
 */
@Implements(Instrumentation::class)
class AppHostInstrumentation : ShadowInstrumentation() {
    @Implementation
    fun callApplicationOnCreate(app: Application) {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        for (provider in info.providers.orEmpty()) {
            val created = Class.forName(provider.name).getDeclaredConstructor().newInstance() as ContentProvider
            // attached to the Application (its context), as Android attaches them
            created.attachInfo(app, provider)
            provider.authority.split(';').forEach { ShadowContentResolver.registerProviderInternal(it, created) }
        }
        app.onCreate()
        // The startup's task off the main thread ends before the test's first step, so it can't
        // race a test that makes the pen SDK anew, nor outlive its app into the next test.
        Thread.getAllStackTraces().keys.filter { it.name == AsyncAndroidStartup::class.java.simpleName }.forEach { it.join(10_000) }
    }
}
