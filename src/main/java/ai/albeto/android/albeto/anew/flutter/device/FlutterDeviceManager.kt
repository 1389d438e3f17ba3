package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.AppContextHolder
import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/** The device channel: the recorder pen over BLE, for Dart. */
object FlutterDeviceManager {
    private const val CHANNEL = "albeto.flutter/device"
    const val EVENT_BLE_PERMISSION = "listener/onBlePermission"

    var methodChannel: MethodChannel? = null

    fun configMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
    }

    /** Whether this device has Bluetooth at all. */
    fun isAvilable(): Boolean =
        (AppContextHolder.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter != null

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

    // Interim until the BLE stack joins the build: the BLE agent only keeps whether the app is active.
    class ActiveResult(val isSuccess: Boolean)

    object BleAgent {
        @Volatile
        var active = false
            private set

        fun setActive(active: Boolean, onActive: (Boolean) -> Unit, onResult: (ActiveResult?) -> Unit) {
            this.active = active
            onActive(active)
            onResult(ActiveResult(true))
        }
    }

    fun getBleAgent() = BleAgent
}
