/*
 * Wraps device-related CloudApi calls in executeHttp and returns each result as an ApiResponse. It
 * also keeps a local device count in PreferencesUtil under "cloud_device_sum". getBindList resets
 * the count to the server's list size, bindDevice adds one, and unbindDevice subtracts one but
 * never goes below zero. The other methods pass their requests through unchanged.
 */
package ai.albeto.android.albeto.anew.api.repository

import ai.albeto.android.albeto.anew.api.ApiResponse
import ai.albeto.android.albeto.anew.api.AlbetoBaseRepository
import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import ai.albeto.android.albeto.common.util.PreferencesUtil
import network.CloudApi

class DeviceRepository(private val api: CloudApi) : AlbetoBaseRepository() {

    //绑定关系
    suspend fun getBindList(): ApiResponse = executeHttp {
        val rsp: DeviceBean.GetBindListRsp = api.getBindList()
        // Overwrites the local count with the server total, so earlier local increments and
        // decrements are replaced; for example, 3 bound devices store 3.
        PreferencesUtil.getInstance().putInt("cloud_device_sum", rsp.data_devices.size)
        rsp
    }

    //设备
    suspend fun getDeviceVersion(model: String): ApiResponse =
        executeHttp { return@executeHttp api.getDeviceVersion(model) }


    suspend fun bindDevice(device: DeviceBean.DeviceBody): ApiResponse =
        executeHttp {
            // The count is read and raised before the bind request is sent, so 2 becomes 3.
            val count = PreferencesUtil.getInstance().getInt("cloud_device_sum")
            PreferencesUtil.getInstance().putInt("cloud_device_sum", count + 1)
            return@executeHttp api.bindDevice(device)
        }

    suspend fun unbindDevice(sn: String) =
        executeHttp {
            val count = PreferencesUtil.getInstance().getInt("cloud_device_sum")
            // The guard keeps the stored count from going negative: 1 becomes 0, and 0 stays 0.
            if (count>0)
            PreferencesUtil.getInstance().putInt("cloud_device_sum",count-1)
            return@executeHttp api.unbindDevice(DeviceBean.UnBindDeviceReq(sn))
        }

    suspend fun updateBindDevice(device: DeviceBean.DeviceBody): ApiResponse =
        executeHttp { return@executeHttp api.updateBindDevice(device) }

    suspend fun getAppVersion(): ApiResponse = executeHttp {
        return@executeHttp api.getAppVersion()
    }

    suspend fun getBindToken(sn: String): ApiResponse = executeHttp {
        return@executeHttp api.getBindToken(sn)
    }
}
