package host

import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.anew.flutter.device.FlutterDeviceManager
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import app.ble.BleAgentImpl
import ai.albeto.android.albeto.base.util.FlowEventBus
import android.app.Dialog
import android.app.Service
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.robolectric.shadows.ShadowDialog
import app.ble2.RecorderApiClient
import app.agent.DeviceAgent
import sdk.BleSdk
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import network.CloudClient
import standin.BackendStandIn
import standin.LicenceServerStandIn
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.RecordFilesRepository
import standin.PenStandIn
import wifi.WifiAgentImpl
import ai.albeto.android.albeto.anew.manager.sync.DeviceSyncManager

/**
 * The host's part (Android's and the Dart side's): starts activities as Android would, follows
 * the activities they start, and plays Dart on the cached engine's channels.
 */
class AppHost {
    val app = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<*>>()
    var current: Activity? = null
        private set

    val messenger: BinaryMessenger
        get() = FlutterEngineCache.getInstance().get("albeto_flutter_engine_id")!!.dartExecutor.binaryMessenger

    /** Starts the launcher activity with the intent, then every activity it starts in turn. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): Activity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!
        start(intent.setComponent(launcher))
        followStartedActivities()
        return current!!
    }

    /** Starts one activity of the app with its own intent (a new task cleared: the others close first, as Android does). */
    fun start(intent: Intent): Activity {
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) close()
        controllers.lastOrNull()?.pause()?.stop()
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        current = controller.get()
        return current!!
    }

    /** Shares the files with the launcher, one as SEND, several as SEND_MULTIPLE. */
    fun share(files: List<File>): Activity {
        val uris = files.map { file ->
            SharedFileProvider.uriOf(file).also { shadowOf(app.contentResolver).registerInputStreamSupplier(it) { file.inputStream() } }
        }
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList<Uri>(uris))
        }
        return launch(intent.setType("*/*"))
    }

    /** Runs the main looper for a while (real time, so background work can finish). */
    fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /** Follows each activity the current one starts, for up to five seconds per step. */
    fun followStartedActivities() {
        while (true) {
            var next: Intent? = null
            val end = System.currentTimeMillis() + 5000
            while (next == null && System.currentTimeMillis() < end) {
                idle(20)
                next = shadowOf(app).nextStartedActivity
            }
            if (next == null) return
            // another app's screen (the system's location settings) is not the app's to follow
            if (next.component != null) start(next)
        }
    }

    /** The current activity finished itself: it goes, the one under it comes back and gets its result. */
    fun returnFromCurrent(): Activity {
        val done = controllers.removeAt(controllers.lastIndex)
        val under = controllers.last()
        val result = shadowOf(done.get())
        done.pause().stop().destroy()
        under.restart()
        shadowOf(under.get()).nextStartedActivityForResult?.let {
            shadowOf(under.get()).receiveResult(it.intent, result.resultCode, result.resultIntent)
        }
        under.resume()
        current = under.get()
        idle(300)
        return current!!
    }
    /** Starts the activity the app started last (Robolectric hands the latest first). */
    fun followLast(): Activity = start(shadowOf(app).nextStartedActivity ?: error("the app started no activity"))

    /** Clicks a view of the dialog on top, if one shows and has it, else of the current activity. */
    fun tap(idName: String) {
        viewOf(idName).performClick()
        idle(100)
    }

    /** The view with this id in the dialog on top (a sheet, a dialog), else in the current activity. */
    fun viewOf(idName: String): View {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        require(id != 0) { "no id $idName" }
        return showingDialog()?.findViewById(id) ?: current!!.findViewById(id) ?: error("no view $idName on screen")
    }

    /** Types the text into a text field, as the keyboard would. */
    fun type(idName: String, text: String) {
        (viewOf(idName) as TextView).text = text
        idle(100)
    }

    /** Presses the keyboard's action key (search, done…) of a text field. */
    fun ime(idName: String) {
        val field = viewOf(idName) as TextView
        field.onEditorAction(field.imeOptions and EditorInfo.IME_MASK_ACTION)
        idle(100)
    }

    /** The dialog on top of the screen, while it shows. */
    fun showingDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Starts a service of the app as Android does for startService (create, then the start command). */
    fun startService(className: String): Service {
        val cls = Class.forName(className).asSubclass(Service::class.java)
        service = Robolectric.buildService(cls, Intent().setClassName(app, className)).create().startCommand(0, 1).get()
        return service!!
    }

    /** The user taps the notification the last started service shows: its content intent is sent. */
    fun tapServiceNotification(): Activity {
        val notification = shadowOf(service!!).lastForegroundNotification ?: error("the service shows no notification")
        notification.contentIntent.send()
        followStartedActivities()
        return current!!
    }

    /** Posts an event on the app's FlowEventBus, from a background thread as the app's posters do. */
    fun post(key: String, value: Any?) {
        GlobalScope.launch(Dispatchers.Default) { FlowEventBus.post(key, value) }
        idle(300)
    }

    /** Goes to a destination of the current activity's navigation graph (its NavHostFragment). */
    fun navigate(destination: String, args: android.os.Bundle? = null) {
        val id = app.resources.getIdentifier(destination, "id", app.packageName)
        require(id != 0) { "no destination $destination" }
        val host = (current as FragmentActivity).supportFragmentManager.primaryNavigationFragment as NavHostFragment
        host.navController.navigate(id, args)
        idle(300)
    }

    private var service: Service? = null

    /** Closes every activity started, as leaving the app does (their subscriptions end with them). */
    fun close() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
    }

    /** Calls a channel's handler as Dart would; returns the reply as text. */
    fun call(channel: String, method: String, args: Any?): String {
        var reply = "(no reply)"
        val answered = messenger.invokeFromDart(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success ${show(result)}" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode $errorMessage" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        if (!answered) return "no handler on $channel"
        val end = System.currentTimeMillis() + 30000
        while (reply == "(no reply)" && System.currentTimeMillis() < end) idle(20)
        return reply
    }

    /** Calls a channel's handler as Dart would and goes on; the reply is printed when it comes. */
    fun send(channel: String, method: String, args: Any?) {
        messenger.invokeFromDart(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) = println("  [$method] success ${show(result)}")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("  [$method] error $errorCode $errorMessage")
            override fun notImplemented() = println("  [$method] notImplemented")
        })
    }

    /** The current activity's window, and the dialog showing over it drawn at the bottom, as a bottom sheet sits. */
    fun screenshot(png: File) {
        val view = current!!.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // a dialog on top (a bottom sheet) is drawn over the activity, at the bottom of the screen
        showingDialog()?.window?.decorView?.let { top ->
            top.measure(
                View.MeasureSpec.makeMeasureSpec(bitmap.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bitmap.height, View.MeasureSpec.AT_MOST)
            )
            top.layout(0, 0, top.measuredWidth, top.measuredHeight)
            canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate(0f, (bitmap.height - top.measuredHeight).toFloat())
            top.draw(canvas)
            canvas.restore()
        }
        png.absoluteFile.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun show(value: Any?): String = when (value) {
        is ByteArray -> "bytes[${value.size}]"
        else -> value.toString()
    }

    /**
     * Opens a session of the device channel's agent with the pen stand-in behind the licence
     * check (which the licence server refuses): the GATT connect, as PenSessionTest does.
     */
    fun openPenSession(pen: PenStandIn, bindToken: String): Boolean {
        BluetoothAdapter.getDefaultAdapter().enable()
        val agent = FlutterDeviceManager.getBleAgent() as BleAgentImpl
        // the native screens' facade over the same SDK, as the app's start sets it up (a test that
        // made the SDK anew after the start points it at that one)
        ai.albeto.android.albeto.util.manager.TntManager.bleSdk = sdk.BleSdk.instance
        pen.connectBehindLicenceCheck(agent, bindToken)
        val end = System.currentTimeMillis() + 10000
        while (!agent.isConnected && System.currentTimeMillis() < end) idle(20)
        return agent.isConnected
    }

    /**
     * The pen as the app keeps it once its connect has bound it (the connect itself ends in the
     * refused licence check): its serial as the bound one, and the signed-in user's bind on the
     * backend, made through the app's own repository.
     */
    fun bindPen(pen: PenStandIn) {
        PreferencesUtil.getInstance().putString("device_bind_sn_key", pen.serialNumber)
        kotlinx.coroutines.runBlocking {
            ai.albeto.android.albeto.anew.api.repository.DeviceRepository(network.CloudClient.api)
                .bindDevice(ai.albeto.android.albeto.anew.api.bean.DeviceBean.DeviceBody(pen.serialNumber, pen.name, "pen", 12))
        }
    }

    /**
     * A new SDK for this app instance, as a cold start makes it (earlier tests in this JVM made
     * their own): the device channel and the native screens' facade over it.
     */
    fun newPenSdk() {
        BleSdk.instance = null
        DeviceAgent.instance = null
        RecorderApiClient.instance = null
        FlutterDeviceManager.configMethodChannel(FlutterEngineCache.getInstance().get("albeto_flutter_engine_id")!!)
        ai.albeto.android.albeto.util.manager.TntManager.bleSdk = BleSdk.instance
    }

    /** Ends the pen session and drops the SDK's singletons, so the next test starts a new SDK. */
    fun closePenSession() {
        FlutterDeviceManager.getBleAgent().destroy()
        BleSdk.instance = null
        DeviceAgent.instance = null
        RecorderApiClient.instance = null
        ai.albeto.android.albeto.util.manager.TntManager.bleSdk = null
        // the device sync's queue held this session's records, which the next test's pen doesn't have
        DeviceSyncManager.syncQueue.clear()
        DeviceSyncManager.pendingKeys.clear()
        DeviceSyncManager.activeFiles.clear()
        DeviceSyncManager.syncCountLiveData.value = 0
    }

    /**
     * The pen's Wi-Fi link up: the app asks the pen over BLE to open its access point (command
     * 10), and its Wi-Fi agent joins it from the step after the licence check (as
     * PenWifiSessionTest does), until the pen is on the app's socket.
     */
    fun openPenWifi(pen: PenStandIn): Boolean {
        (FlutterDeviceManager.getBleAgent() as BleAgentImpl).setWifiMode(true, null, null)
        val end = System.currentTimeMillis() + 10000
        while (!pen.wifi.accessPointOpen && System.currentTimeMillis() < end) idle(20)
        val wifi = ai.albeto.android.albeto.util.manager.TntManager.getInstance().wifiAgent as WifiAgentImpl
        pen.wifi.connectBehindLicenceCheck(wifi, pen.serialNumber, pen.boundToken, 70000)
        while (!wifi.isEnabled && System.currentTimeMillis() < end) idle(20)
        return wifi.isEnabled
    }

    /** Ends the pen's Wi-Fi link (the app's socket server closes, the pen's side stops). */
    fun closePenWifi(pen: PenStandIn) {
        (ai.albeto.android.albeto.util.manager.TntManager.getInstance().wifiAgent as? WifiAgentImpl)?.wifiDisconnected()
        pen.wifi.shutdown()
    }

    /** The pen advertises to the app's running scans. */
    fun advertise(pen: PenStandIn) {
        pen.advertise()
        idle(100)
    }

    /** A recording of the pen as the app keeps it once synced (the records database). */
    fun addRecord(sessionId: Long, name: String) {
        RecordFilesRepository.INSTANCE.insertRecordFiles(arrayOf(
            RecordFileEntity(filename = "pen-$sessionId", sessionId = sessionId, fileName = name, isExisting = true, fileDuration = 60_000L)
        ))
    }

    /** The pen maker's licence server, on loopback; the app's setting points at it. */
    val licenceServer = LicenceServerStandIn()

    /** The app's backend, on loopback; the app's setting points at it. */
    val backend = BackendStandIn()

    init {
        Robolectric.setupContentProvider(SharedFileProvider::class.java, SharedFileProvider.AUTHORITY)
        PreferencesUtil.getInstance().putString(CloudClient.SERVER_KEY, backend.url())
        PreferencesUtil.getInstance().putString(RecorderApiClient.SERVER_KEY, licenceServer.url())
        // a phone with BLE, Bluetooth on
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        BluetoothAdapter.getDefaultAdapter().enable()
    }
}
