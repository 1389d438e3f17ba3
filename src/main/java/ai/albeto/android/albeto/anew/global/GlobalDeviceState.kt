package ai.albeto.android.albeto.anew.global

import ai.albeto.android.albeto.anew.data.ConnectionMode
import androidx.lifecycle.MutableLiveData
import com.torsatec.penblesdk.Constants.AutoPowerOffType
import com.torsatec.penblesdk.Constants.RecScene
import com.torsatec.penblesdk.Constants.SaveRAWFile
import com.torsatec.penblesdk.Constants.VPUGain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * App-wide device state that screens observe through LiveData.
 */
object GlobalDeviceState {
    /**
     * Starts as null so observers can tell "no report yet" apart from false.
     */
    val isConnected = MutableLiveData<Boolean?>(null)

    val isSyncing = MutableLiveData<Boolean?>(null)

    val recScene = MutableLiveData<RecScene?>(null)

    val isCharging = MutableLiveData(false)

    /**
     * Holds (charging flag, level) and starts at (false, 100).
     */
    val batteryState = MutableLiveData(Pair(false, 100))

    val defaultDeviceName = MutableLiveData("DEMO_RECORDER")

    val autoPowerOffType = MutableLiveData(AutoPowerOffType.OFF)

    val saveRawFileType = MutableLiveData(SaveRAWFile.OFF)

    val storageHours = MutableLiveData(24)

    val vpuGain = MutableLiveData(VPUGain.MEDIUM)

    /** The pen's mic gain (0..30) as it last answered; null until it has. */
    val micGain = MutableLiveData<Int?>(null)

    val recordingTimes = MutableLiveData(Triple(0L, 0L, 0L))

    // 当前使用的连接模式
    val connectionMode = MutableLiveData(ConnectionMode.OFFLINE)

    /**
     * Posts only when the flag or level differs, so repeated identical readings don't notify
     * observers. The check and the write both run on Main.
     */
    fun updateBatteryState(isCharge: Boolean, level: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            batteryState.value?.let {
                if (it.first != isCharge || it.second != level) {
                    // LiveData 需在主线程赋值
                    withContext(Dispatchers.Main) {
                        batteryState.value = Pair(isCharge, level)
                    }
                }
            }
        }
    }

    var defaultLevel = 8

    var cachedLevel = 0

    var cachedFlag: Boolean? = null
}
