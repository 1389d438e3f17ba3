/*
 * Turns the callback-based file listing of the Wi-Fi agent into a suspending call that returns a
 * list of BleFile.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.util.manager.TntManager
import com.torsatec.penblesdk.entity.BleFile
import wifi.WifiFileAgent
import kotlinx.coroutines.suspendCancellableCoroutine
import callback.BleFileCallback

suspend fun fetchBleFileList(): List<BleFile> = suspendCancellableCoroutine { cont ->
    val wifiFileAgent = TntManager.getInstance().wifiAgent2 as WifiFileAgent
    // The coroutine stays suspended until BleFileCallback resumes cont.
    wifiFileAgent.listFiles(0, false, BleFileCallback(cont))

}
