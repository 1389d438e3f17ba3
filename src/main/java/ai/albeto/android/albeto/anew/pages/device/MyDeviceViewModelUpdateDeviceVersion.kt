package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.anew.api.bean.DeviceBean
import androidx.lifecycle.viewModelScope
import livedata.postState
import kotlinx.coroutines.launch
import logging.AppLog
import app.storage.StoragePaths
import com.blankj.utilcode.util.FileUtils

fun MyDeviceViewModel.updateDeviceVersion() = viewModelScope.launch {
    // With no connected device there is no serial, so the request is skipped.
    val modelSn = connectedDevice?.let {
        it.sn
    }?.toString() ?: return@launch
    val result = deviceRepository.getDeviceVersion(modelSn)
    AppLog.log("最新版本 " + result)
    if (result.isSuccess()){
        (result as? DeviceBean.GetVersionRsp)?.let { data->
            latestDownloadUrl = data.data_version.download_url
            latestVersionCode = data.data_version.version_code
            if (latestDownloadUrl.isNotEmpty()){
                //请求下载数据
                mutableUiState.postState { copy(loading = MyDeviceLoading.DOWNLOAD_OTA_PACKAGE to true) }
                // Drops everything up to and including the last "/": "dir/fw.bin" gives "fw.bin",
                // and with no "/" lastIndexOf is -1, so the whole URL is kept.
                val start = latestDownloadUrl.lastIndexOf("/") + 1
                val text = latestDownloadUrl.substring(start)
                val path = StoragePaths.getDownloadDir() + text
                AppLog.log("下载地址[${latestDownloadUrl}] path:[${path}]")
                // Removes any file already at this path before the download.
                if (FileUtils.isFileExists(path)){
                    FileUtils.delete(path)
                }
                MyDeviceViewModel.onDownloadFile(this@updateDeviceVersion, latestDownloadUrl, path)
            }
        }
    }
}
