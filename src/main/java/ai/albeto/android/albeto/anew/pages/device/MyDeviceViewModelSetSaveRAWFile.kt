/*
 * Asks the BLE agent to set raw-file saving and suspends until its response callback fires. It
 * then passes that response to SessionCallbacks and clears the loading flag.
 */
package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.util.manager.TntManager
import androidx.lifecycle.viewModelScope
import com.torsatec.penblesdk.Constants
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.AppLog
import t1.SessionCallbacks

fun MyDeviceViewModel.setSaveRAWFile(value: Constants.SaveRAWFile) = viewModelScope.launch{
    mutableIsLoading.postValue(true)
    // Only the second callback resumes the coroutine; the first is ignored. So the loading flag
    // stays true until a response arrives.
    suspendCancellableCoroutine<Unit> {
        AppLog.d("setSaveRAWFile:[$value]")
        // CommonSwitch.find looks up the switch value from the chosen SaveRAWFile's type.
        TntManager.getInstance().bleAgent.setSaveRawFile(Constants.CommonSwitch.find(value.type),
            { _ -> },
            { rsp -> SessionCallbacks.saveRawFileCallback.onCallback(rsp); it.resume(Unit) })
    }
    mutableIsLoading.postValue(false)
}
