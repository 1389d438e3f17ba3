/*
 * Answers a Flutter method call with whether Wi-Fi is switched on, reading WifiManager from the
 * application context and replying on the main thread.
 */
package ai.albeto.android.albeto.anew.flutter.device

import ai.albeto.android.albeto.common.util.AppContextHolder
import android.content.Context
import android.net.wifi.WifiManager
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog

/**
 * WiFi状态查询器
 * 检查设备WiFi开关状态，并在主线程返回结果
 */
class WifiStatusQuery(private val result: MethodChannel.Result) {
    
    suspend operator fun invoke() {
        val context = AppContextHolder.getAppContext()
        val wifiManager: WifiManager? = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // A missing WifiManager service gives false, the same answer as Wi-Fi being off.
        val open: Boolean = wifiManager?.isWifiEnabled ?: false
        
        AppLog.d("isWifiOpen:[$open]")
        
        // Flutter method call results must be replied to on the main thread, so the reply switches
        // there whatever dispatcher invoke runs on.
        withContext(Dispatchers.Main) {
            result.success(open)
        }
    }
}
