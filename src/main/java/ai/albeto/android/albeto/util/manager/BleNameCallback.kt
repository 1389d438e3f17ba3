/*
 * Bridges an asynchronous BLE result callback to a suspended coroutine. onResult reads a device
 * name from the response's raw bytes, posts it to the shared default-device-name LiveData, and
 * resumes the waiting continuation with the response. Once the continuation is no longer active,
 * whether resumed or cancelled, a callback does nothing.
 */
package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import android.util.Log
import logging.AppLog
import blecallback.ResultCallback
import bleentity.BleDeviceNameRsp
import app.ble.response.BaseRsp
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class BleNameCallback<R : BaseRsp>(
    private val continuation: CancellableContinuation<BleDeviceNameRsp?>
) :
    ResultCallback<R> {

    override fun onResult(result: R?) {

        // The cast assumes R is a BleDeviceNameRsp, and a null result passes through as null.
        val data: BleDeviceNameRsp? = result as BleDeviceNameRsp?
        //需要先判断协程是否还活跃
        if (continuation.isActive) {
            if (data != null) {
                var newName = ""
                data.rawData?.let {



                    // The name bytes start at index 3. secondByteIdxEnd is a length, not an end
                    // index; with 10 raw bytes it starts as 7, which is everything after the
                    // header.
                    var secondByteIdx = 3
                    var secondByteIdxEnd = it.size - secondByteIdx

                    val str = java.lang.StringBuffer()
                    for (element in it) {
                        val `val` = String.format("%02X ", element)
                        str.append(`val`)
                    }
                    Log.d("GetBleDeviceNameRsp", "getName buffer: [$str]")



                    // The first zero byte ends the name. For example, a zero at index 8 gives
                    // length 5, which decodes bytes 3 to 7.
                    for (i in secondByteIdx until it.size) {
                        if (it[i].toInt()==0) {
                            secondByteIdxEnd = i - secondByteIdx
                            Log.d("GetBleDeviceNameRsp", "i = $i")
                            break
                        }
                    }
                    newName = String(it, secondByteIdx, secondByteIdxEnd, kotlin.text.Charsets.UTF_8)
                }
                AppLog.i("setBleName newName:[$newName]")
                GlobalDeviceState.defaultDeviceName.postValue(newName)
            }

            // The continuation is resumed even when data is null, so the caller receives null
            // instead of waiting forever.
            continuation.resume(data)
        }
    }

}
