package t1

import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import app.ble.response.CommonSettingsRsp
import app.ble.response.NameRsp
import callback.BleCallback
import callback.BleError
import com.torsatec.penblesdk.Constants
import logging.AppLog

/**
 * The replies of the device settings the screens send and read: each puts the pen's answer into
 * the GlobalDeviceState the screens observe.
 */
object SessionCallbacks {
    /** Whether a command left the phone (the reply comes to the setting's callback below). */
    val sendResult = BleCallback { success -> if (!success) AppLog.e("setting not sent") }

    val micGainCallback = BleError { rsp ->
        (rsp as? CommonSettingsRsp)?.let { GlobalDeviceState.micGain.postValue(it.value.toInt()) }
    }

    val scheduleShutDownCallback = BleError { rsp ->
        (rsp as? CommonSettingsRsp)?.let { GlobalDeviceState.autoPowerOffType.postValue(Constants.AutoPowerOffType.find(it.value.toInt())) }
    }

    val vpuGainCallback = BleError { rsp ->
        (rsp as? CommonSettingsRsp)?.let { r -> Constants.VPUGain.values().firstOrNull { it.type == r.value.toInt() }?.let(GlobalDeviceState.vpuGain::postValue) }
    }

    val recSceneCallback = BleError { rsp ->
        (rsp as? CommonSettingsRsp)?.let { GlobalDeviceState.recScene.postValue(Constants.RecScene.find(it.value.toInt())) }
    }

    val saveRawFileCallback = BleError { rsp ->
        (rsp as? CommonSettingsRsp)?.let { r -> Constants.SaveRAWFile.values().firstOrNull { it.type == r.value.toInt() }?.let(GlobalDeviceState.saveRawFileType::postValue) }
    }

    val nameCallback = BleError { rsp ->
        (rsp as? NameRsp)?.let { GlobalDeviceState.defaultDeviceName.postValue(it.name) }
    }
}
