package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.AppContextHolder
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import ble.BleDeviceApi
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import sdk.BleSdk

/** The device channel: the recorder pen over BLE, for Dart. */
object FlutterDeviceManager {
    private const val CHANNEL = "albeto.flutter/device"
    const val EVENT_BLE_PERMISSION = "listener/onBlePermission"

    var methodChannel: MethodChannel? = null

    fun configMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
    }

    /** The key the app gives the pen SDK (as RecorderManager does). */
    private const val APP_KEY = "TNT_PENBLESDK_APPKEY_PLACEHOLDER"

    /** Whether the BLE agent can be used: not destroyed, and Bluetooth is on. */
    fun isAvilable(): Boolean = getBleAgent().let { !it.isDestroyed && it.isBluetoothEnabled }

    /** Tells Dart whether the permissions that BLE needs are granted. */
    fun checkPermission() {
        val context = AppContextHolder.getAppContext()
        val needed = if (Build.VERSION.SDK_INT >= 31) {
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        val granted = needed.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        methodChannel?.invokeMethod(EVENT_BLE_PERMISSION, granted)
    }

    /** The BLE agent of the pen SDK, which is set up on first use. */
    fun getBleAgent(): BleDeviceApi = BleSdk.init(AppContextHolder.getAppContext(), APP_KEY).getBleAgent()
}
