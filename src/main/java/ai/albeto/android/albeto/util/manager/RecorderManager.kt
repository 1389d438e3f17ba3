package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.common.util.AppContextHolder
import ai.albeto.android.albeto.dataSource.recorderDevice.CHRecorderDevice
import ai.albeto.android.albeto.dataSource.recorderDevice.VendorGenreModel
import android.os.Looper
import app.ble.response.StorageRsp
import com.torsatec.penblesdk.entity.BleDevice
import listener.RecorderDeviceListener
import logging.AppLog
import recorder.RecorderDevice
import sdk.BleSdk
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

class RecorderManager {
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
     * during a notify call without a ConcurrentModificationException.
     */
    private val listeners: MutableList<RecorderDeviceListener> =
        Collections.synchronizedList(CopyOnWriteArrayList())

    init {
        // The BLE SDK is set up only once, before the first TntManager instance is created.
        if (TntManager.bleSdk == null) {
            // Looper.prepare throws if this thread already has a Looper, so the first construction
            // must happen on a thread without one.
            Looper.prepare()
            val bleSdk = BleSdk.init(AppContextHolder.getContext(), "TNT_PENBLESDK_APPKEY_PLACEHOLDER")
            TntManager.bleSdk = bleSdk
            TntManager.getInstance()
        }
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first access through INSTANCE
         * creates one RecorderManager and runs the SDK setup once.
         */
        val INSTANCE: RecorderManager by lazy {
            RecorderManager()
        }
    }

    /**
     * These when expressions have no else branch, so adding a VendorGenreModel value stops them
     * compiling until each one handles it.
     */
    fun getCurrentDevice(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): RecorderDevice? =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().getCurrentConnectedDevice()
            }
        }

    fun isWifiConnecting(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isWifiConnecting
            }
        }

    fun isBleConnected(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isBleConnected
            }
        }

    fun isWifiReady(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isWifiReady()
            }
        }

    fun isDeviceRecording(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isDeviceRecording()
            }
        }

    fun isSaveFilePending(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC): Boolean =
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().isSaveFilePending()
            }
        }


    fun depairDevice(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC) {
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().depairDevice(false)
            }
        }
    }

    fun disconnectBle(vendorGenre: VendorGenreModel = VendorGenreModel.TORSATEC) {
        when (vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                val tntManager = TntManager.getInstance()
                AppLog.i("disconnectBle")
                tntManager.getBleClient().disconnect()
            }
        }
    }


    fun addListener(listener: RecorderDeviceListener) {
        // Registering the same listener twice is ignored, so each listener gets one callback per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: RecorderDeviceListener) {
        listeners.remove(listener)
    }

    fun notifySceneChanged(scene: Int) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onSceneChanged(scene)
            }
        }
    }

    fun notifyDisconnected() {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onDisconnected()
            }
        }
    }

    /**
     * storagePaths may be null and is passed through unchanged to every listener.
     */
    fun notifyStorageChanged(storageType: String, storagePaths: StorageRsp?) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onStorageChanged(storageType, storagePaths)
            }
        }
    }

    fun notifyChargingChanged(charging: Boolean) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onChargingChanged(charging)
            }
        }
    }

    fun notifyRecordingFinished(sessionId: Long) {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onRecordingFinished(sessionId)
            }
        }
    }

    fun notifyBleConnected() {
        if (listeners.isNotEmpty()) {
            listeners.forEach {
                it.onBleConnected()
            }
        }
    }

    fun connectDevice(recorderDevice: RecorderDevice, bindToken: String) {
        val recorderBleDevice = recorderDevice.device
        // Throws ClassCastException if the device is not a CHRecorderDevice.
        val recorderCHDevice = recorderBleDevice as CHRecorderDevice
        val bleDevice = BleDevice(
            recorderCHDevice.id,
            recorderCHDevice.name,
            recorderCHDevice.briefName,
            recorderCHDevice.confirmFlag,
            recorderCHDevice.deviceEnterPwdCode,
            recorderCHDevice.briefSn,
            recorderCHDevice.pinCode,
            recorderCHDevice.isBleConnected,
            recorderCHDevice.deviceModel,
            recorderCHDevice.reserved
        )
        bleDevice.A = bleDevice.A
        bleDevice.B = bleDevice.B
        AppLog.d("bleDevice $bleDevice")
        // Connection is dispatched on the device's own vendor, not on a default like the query
        // methods use.
        when (recorderDevice.vendorGenre) {
            VendorGenreModel.TORSATEC -> {
                TntManager.getInstance().connectBleDevice(bleDevice, bindToken)
            }
        }
    }
}
