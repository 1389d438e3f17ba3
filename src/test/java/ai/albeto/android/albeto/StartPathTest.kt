/*
 * Robolectric tests of the app's start path through the AppHost harness. They cover launching into
 * a Flutter activity, the splash screen's intent forwarding, shared files and USB volumes reported
 * to Dart, the Zendesk and feature-flag channels, and the preferences store. What reaches Dart is
 * checked as the strings host.messenger records: the channel, then the method, then the arguments.
 */
package ai.albeto.android.albeto

import ai.albeto.android.albeto.anew.flutter.FlutterBleFeatureProvider
import ai.albeto.android.albeto.anew.flutter.FlutterFeatureFlagManager
import ai.albeto.android.albeto.anew.flutter.data.FlutterDataManager
import ai.albeto.android.albeto.anew.flutter.data.UsbStorageManager
import ai.albeto.android.albeto.common.util.MmkvStore
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.content.Intent
import android.net.Uri
import app.storage.StoragePaths
import host.AppHost
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class StartPathTest {
    private val host = AppHost()

    @Test
    fun startsTheManifestApplicationAndOpensFlutterWithTheCachedEngine() {
        // The flutterEngine!! fails the test if the launched activity has no engine attached.
        assertTrue(host.app is NiceBuildApplication)
        val activity = host.launch()
        assertTrue(activity is FlutterFragmentActivity)
        assertTrue((activity as FlutterFragmentActivity).flutterEngine!!.dartExecutor.isExecutingDart)
    }

    @Test
    fun splashForwardsActionDataAndExtrasWithTaskFlags() {
        // SplashActivity is started by class name, and the intent it forwards is taken from the
        // shadow application's queue of started activities.
        host.start(Intent("SELECT_NOTIFICATION").setClassName(host.app, "ai.albeto.android.albeto.splash.SplashActivity").putExtra("payload", "p1"))
        var forwarded = waitForStartedActivity()
        assertEquals("SELECT_NOTIFICATION", forwarded.action)
        assertEquals("p1", forwarded.getStringExtra("payload"))
        // The flags must match exactly: a notification action is forwarded with
        // SINGLE_TOP|CLEAR_TOP, while the ACTION_VIEW intent below gets NEW_TASK|CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP, forwarded.flags)
        assertEquals(FlutterFragmentActivity::class.java.name, forwarded.component!!.className)

        host.start(Intent(Intent.ACTION_VIEW).setClassName(host.app, "ai.albeto.android.albeto.splash.SplashActivity").putExtra("k", 7))
        forwarded = waitForStartedActivity()
        assertEquals(Intent.ACTION_VIEW, forwarded.action)
        assertEquals(7, forwarded.getIntExtra("k", 0))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, forwarded.flags)
    }

    @Test
    fun sharedFilesAreCopiedToTheInboxAndHandedToDart() {
        val dir = Files.createTempDirectory("another-app").toFile()
        val a = File(dir, "a.wav").apply { writeText("first") }
        val b = File(dir, "b.opus").apply { writeText("second") }
        // Both files come in as a share from another app; they are copied into the import inbox
        // under their own names, and their content is kept, as the check on b.opus shows.
        host.share(listOf(a, b))
        val inbox = StoragePaths.getImportInboxDir()
        assertEquals(listOf(inbox + "a.wav", inbox + "b.opus"), FlutterDataManager.absolutePaths.toList())
        assertEquals("second", File(inbox + "b.opus").readText())

        // What onActivityCreated does behind the signature check.
        GlobalScope.launch { FlutterDataManager.sendImportFiles() }
        // Gives the launched coroutine 200 ms through host.idle to send; once the paths have gone
        // to Dart, absolutePaths must be empty.
        host.idle(200)
        assertEquals("albeto.flutter/data importFiles [${inbox}a.wav, ${inbox}b.opus]", host.messenger.sentToDart.last())
        assertTrue(FlutterDataManager.absolutePaths.isEmpty())
    }

    @Test
    fun aShareOfTheAppsOwnFileGoesToTheExportDirAndReplacesEarlierPaths() {
        FlutterDataManager.absolutePaths.add("/old")
        // A file inside the app's own cache dir is routed to the export share dir instead of the
        // inbox, and it replaces the "/old" path planted above.
        val file = File(host.app.cacheDir, "one.m4a").apply { writeText("x") }
        host.share(listOf(file))
        assertEquals(listOf(StoragePaths.getExportShareDir() + "one.m4a"), FlutterDataManager.absolutePaths.toList())
        // A bare ACTION_SEND carries no stream, so launching with it must leave the one queued
        // path in place.
        host.launch(Intent(Intent.ACTION_SEND))
        assertEquals(1, FlutterDataManager.absolutePaths.size)
    }

    @Test
    fun aMountedUsbVolumeIsListedToDart() {
        // A temp dir stands in as the mounted volume, holding a 3-byte file and a subdirectory;
        // both are expected back as maps with name, isDirectory and size.
        val volume = Files.createTempDirectory("usb").toFile()
        File(volume, "REC0001.opus").writeText("abc")
        File(volume, "LOG").mkdirs()
        // What onActivityCreated does behind the signature check.
        UsbStorageManager.init(host.app)
        UsbStorageManager.register { uri -> FlutterDataManager.handleDirectorySelected(uri) }
        host.app.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume)))
        host.idle(50)
        val sent = host.messenger.sentToDart.last()
        // In this listing LOG comes first. Each assertion uses the sent string as its message, so
        // a failure shows it.
        assertTrue(sent, sent.startsWith("albeto.flutter/data onDirectorySelected [{name=LOG, isDirectory=true"))
        assertTrue(sent, sent.contains("{name=REC0001.opus, isDirectory=false, size=3,"))
        UsbStorageManager.unregister()
    }

    @Test
    fun zendeskOpensTheConversationOnceReady() {
        host.launch()
        // Right after launch Zendesk counts as ready and showMessaging answers true; once the
        // ready flag is cleared it answers false rather than an error.
        assertEquals("success true", host.call("albeto.flutter/zendesk", "showMessaging", null))
        NiceBuildApplication.zendeskReady = false
        assertEquals("success false", host.call("albeto.flutter/zendesk", "showMessaging", null))
    }

    @Test
    fun featureFlagChannelRefreshesAndAnswersTrue() {
        host.launch()
        assertEquals("success true", host.call("albeto.flutter/featureFlag", "refreshTechConfig", null))
        assertEquals("notImplemented", host.call("albeto.flutter/featureFlag", "other", null))
    }

    @Test
    fun aFetchedFlagIsPersistedAndServedFromStorageOnTheNextStart() {
        host.messenger.setDartHandler { call, result ->
            if (call.method == "albeto.flutter/featureFlag/isFeatureFlagEnabled") result.success(true) else result.notImplemented()
        }
        val provider = FlutterBleFeatureProvider(FlutterFeatureFlagManager.instance)
        // The first query has nothing stored, so it returns false while Dart is asked. After 50 ms
        // a fresh provider reads the stored true.
        assertFalse(provider.isFeatureFlagEnabled("wifi_sync"))
        host.idle(50)
        assertTrue(FlutterBleFeatureProvider(FlutterFeatureFlagManager.instance).isFeatureFlagEnabled("wifi_sync"))
    }

    @Test
    fun preferencesAndMmkvStoreShareOneStoreAndAStoredFlagIsKept() {
        // The storage flag starts true. putBooleanIfAbsent must not overwrite the false written
        // through PreferencesUtil, which shows that both write the same store.
        assertTrue(PreferencesUtil.getInstance().getBoolean("OPTIMIZE_ALBETO_APP_STORAGE"))
        PreferencesUtil.getInstance().putBoolean("OPTIMIZE_ALBETO_APP_STORAGE", false)
        MmkvStore.instance.putBooleanIfAbsent("OPTIMIZE_ALBETO_APP_STORAGE", true)
        assertFalse(PreferencesUtil.getInstance().getBoolean("OPTIMIZE_ALBETO_APP_STORAGE"))
        MmkvStore.instance.putString("username_key", "ada")
        assertEquals("ada", PreferencesUtil.getInstance().getString("username_key"))
    }

    /**
     * Polls the started-activity queue, idling 20 ms at a time for up to 5 s of wall time; if
     * nothing arrives, next!! throws and the test fails.
     */
    private fun waitForStartedActivity(): Intent {
        var next: Intent? = null
        val end = System.currentTimeMillis() + 5000
        while (next == null && System.currentTimeMillis() < end) {
            host.idle(20)
            next = shadowOf(host.app).nextStartedActivity
        }
        return next!!
    }
}
