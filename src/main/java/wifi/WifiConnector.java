/*
 * Connects an Android device to a named Wi-Fi network and reports connection, loss, timeout, scan
 * and radio-state events to a single listener. On Android 10 and later, connect hands
 * ConnectivityManager a WifiNetworkSpecifier request with the shared networkCallback and a
 * timeout. Below that, connect stores the credentials, arms timeoutHandler, and then either adds a
 * WifiConfiguration at once through connectLegacy or starts a scan whose result broadcast repeats
 * the lookup. The callback, the receiver, the handler and disconnect all read and reset the shared
 * fields targetSsid, password, securityType, lastNetworkId and connected. The constructor
 * registers the network request and the receiver, so events can arrive before setListener is
 * called.
 */
package wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;
import android.text.TextUtils;

import com.torsatec.penblesdk.entity.WifiStatus;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

import app.ble2.AsyncUtils;
import app.ble2.PenLog;

public class WifiConnector {
    public final String logTag = "WifiOperation";
    public final ConnectivityManager connectivityManager;
    public final WifiManager wifiManager;
    public final Context context;
    /**
     * SSID of the pending request, wrapped in double quotes (MyNet becomes "MyNet" with quotes) so
     * it compares directly with WifiInfo.getSSID and WifiConfiguration.SSID; empty means no
     * request is pending.
     */
    public String targetSsid = "";
    /**
     * Set only on the pre-Android-10 path, quoted, and read by the scan receiver as the sign of a
     * pending legacy request; an empty pwd still becomes two quote characters and so counts as
     * pending.
     */
    public String password = "";
    /**
     * Selects the branch in connectLegacy: 1 configures a pre-shared key, 2 a WEP key, and any
     * other value an open network; every reset restores 1.
     */
    public int securityType = 1;
    /**
     * Network id returned by addNetwork in connectLegacy, or -1 when none is held; the scan
     * receiver only acts while it is -1, and timeout, loss, radio-off and disconnect remove the
     * network it names.
     */
    public int lastNetworkId = -1; // 跟踪上次连接的网络ID
    /**
     * Set in onAvailable to suppress repeated wifiConnected calls, and required by onLost before
     * any cleanup is done.
     */
    public boolean connected = false; // 跟踪连接状态
    public WifiListener listener;


    /**
     * Callbacks raised from the broadcast receiver are submitted through AsyncUtils.runAsyncNamed;
     * those raised from networkCallback and timeoutHandler run directly on the thread that
     * delivers those events.
     */
    public interface WifiListener {

        // 连接超时回调
        void onConnectTimeout();

        // wifi状态变更回调
        void onWifiStateChanged(WifiStatus status, WifiStatus preStatus);

        // wifi搜索结束回调
        void wifiScanFinish();

        // wifi连接失败回调
        void onConnectFailed();

        /**
         * Raised from onAvailable once per connection, only when the current SSID equals
         * targetSsid.
         */
        void wifiConnected();

        // 断开连接回调
        void wifiDisconnected();
    }


    // 日志记录
    public final void logDebug(String message) {
        // Goes to PenLog.error; used in the exception branches below.
        PenLog.error(logTag, message);
    }

    // 日志记录
    public final void logInfo(String message) {
        // Written to the log file with the "WifiOperation:" prefix.
        PenLog.writeToFile(logTag + ":" + message);
    }

    // 日志记录
    public final void logWarn(String message) {
        // Goes to PenLog.warn; used for failed add, enable and remove steps.
        PenLog.warn(logTag, message);
    }


    public WifiConnector(Context context) {
        this.context = context;
        // WifiManager is taken from the application context, while ConnectivityManager comes from
        // the given context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 初始化时就请求网络
        requestWifiNetwork();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver is registered on the application context, so it is not tied to the lifetime
        // of the context passed in.
        context.getApplicationContext().registerReceiver(wifiStateReceiver, intentFilter);
    }

    public final boolean hasWifiPermissions() {
        int changeWifiState = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CHANGE_WIFI_STATE);
        int internet = ContextCompat.checkSelfPermission(context, android.Manifest.permission.INTERNET);
        // Both permissions must be granted, otherwise no network request is made.
        return changeWifiState == PackageManager.PERMISSION_GRANTED &&
               internet == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * 请求wifi网络
     */
    public final void requestWifiNetwork() {
        // Without permission the method returns silently and registers no callback; connect still
        // goes on to issue its own request afterwards.
        if (!hasWifiPermissions()) {
            return;
        }
        // Asks for any Wi-Fi network without the internet capability, so a network with no
        // internet access can still satisfy it; onAvailable then filters by SSID.
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // One callback object can serve only one request at a time, so any earlier registration is
        // dropped first; unregistering a callback that was never registered throws
        // IllegalArgumentException, which is caught and logged.
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            logInfo("WifiAgent: NetworkCallback尚未注册");
        }
        connectivityManager.requestNetwork(builder.build(), networkCallback);
    }

    // WiFi连接超时处理Handler
    public final Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logInfo("WifiAgent: 收到连接超时消息");
            // An empty targetSsid means the request already finished or was cleared, so a late
            // message does nothing.
            if (TextUtils.isEmpty(targetSsid)) {
                logInfo("WifiAgent: 无WiFi连接请求，忽略超时");
                return;
            }

            // Removes the configuration connectLegacy added so it does not stay saved after the
            // attempt fails; the connected flag is left as it is.
            if (lastNetworkId != -1) {
                logInfo("WifiAgent: 因超时移除网络: " + lastNetworkId);
                wifiManager.removeNetwork(lastNetworkId);
                lastNetworkId = -1;
            }
            targetSsid = "";
            password = "";
            securityType = 1;

            // 在状态重置后记录日志
            logInfo("WifiAgent: 调用连接超时回调");

            // 通知连接超时
            if (listener != null) {
                listener.onConnectTimeout();
            }
        }
    };

    public void setListener(WifiListener listener) {
        this.listener = listener;
    }

    // 检查目标SSID是否在扫描结果中
    public final boolean findTargetInScan() {
        List<ScanResult> scanResults = getScanResults();
        logInfo("WifiAgent: 检查WiFi扫描结果 - 扫描结果数量: " + scanResults.size());

        for (ScanResult scan : scanResults) {
            logInfo("WifiAgent: 检查SSID: " + scan.SSID + " 是否匹配目标: " + targetSsid);
            if (targetSsid.equals("\"" + scan.SSID + "\"")) {
                logInfo("WifiAgent: 找到匹配的WiFi网络");
                return true;
            }
        }
        logInfo("WifiAgent: 未找到匹配的WiFi网络");
        return false;
    }

    // 连接WiFi (Android Q以下版本)
    public final boolean connectLegacy() {
        logInfo("WifiAgent: 开始传统API的WiFi连接过程");
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        logInfo("WifiAgent: 找到已配置的网络数量: " + wifiConfigurations.size());

        // 移除已存在的同名网络
        for (WifiConfiguration wifiConfig : wifiConfigurations) {
            if (wifiConfig.SSID.equals(targetSsid)) {
                logInfo("WifiAgent: 移除已记住的网络(" + wifiConfig.networkId + ") 结果:" + wifiManager.removeNetwork(wifiConfig.networkId));
                break;
            }
        }

        for (WifiConfiguration wifiConfig : wifiConfigurations) {
            if (wifiConfig.SSID.equals(targetSsid)) {
                logInfo("WifiAgent: 移除旧网络(" + wifiConfig.networkId + ") 结果: " + wifiManager.removeNetwork(wifiConfig.networkId));
                break;
            }
        }

        // 创建新的WiFi配置
        WifiConfiguration newConfig = new WifiConfiguration();
        // A fresh configuration starts with these bit sets cleared, so only the bits set in the
        // chosen branch below take effect.
        newConfig.allowedAuthAlgorithms.clear();
        newConfig.allowedGroupCiphers.clear();
        newConfig.allowedKeyManagement.clear();
        newConfig.allowedPairwiseCiphers.clear();
        newConfig.allowedProtocols.clear();

        // WifiConfiguration expects the SSID in quotes, and targetSsid already carries them.
        newConfig.SSID = targetSsid;
        logInfo("WifiAgent: 创建WiFi配置 - SSID: " + targetSsid + " 类型: " + securityType);

        // 根据安全类型设置不同的加密方式
        switch (securityType) {
            case 1: // WPA2-PSK
                logInfo("WifiAgent: 配置WPA2-PSK安全类型");
                newConfig.preSharedKey = this.password;
                newConfig.hiddenSSID = true;
                newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                newConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                newConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                newConfig.status = WifiConfiguration.Status.ENABLED;
                break;
            case 2: // WPA2-EAP
                logInfo("WifiAgent: 配置WPA2-EAP安全类型");
                newConfig.hiddenSSID = true;
                newConfig.wepKeys[0] = password;
                newConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                newConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            default: // 无密码
                logInfo("WifiAgent: 配置开放网络(无加密)");
                newConfig.wepKeys[0] = "";
                newConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                newConfig.wepTxKeyIndex = 0;
                newConfig.priority = 20000;
                break;
        }

        // 添加WiFi配置
        int ret = wifiManager.addNetwork(newConfig);
        logInfo("WifiAgent: 添加网络配置结果: " + ret);

        // Clearing targetSsid and cancelling message 0 keeps a later timeout from reporting a
        // request that has already failed. The receiver then raises onConnectFailed, while connect
        // passes false straight to its caller.
        if (ret < 0) {
            targetSsid = "";
            password = "";
            securityType = 1;
            logWarn("WifiAgent: 添加WiFi配置失败: " + ret);
            timeoutHandler.removeMessages(0);
            return false;
        }

        // Stored before enabling so that the timeout, onLost, a radio-off broadcast or disconnect
        // can remove this network.
        lastNetworkId = ret;
        // 启用网络并断开当前连接
        boolean success = wifiManager.enableNetwork(ret, true);
        logInfo("WifiAgent: 启用网络结果: " + success);

        if (!success) {
            targetSsid = "";
            password = "";
            securityType = 1;
            lastNetworkId = -1;
            timeoutHandler.removeMessages(0);
            logWarn("WifiAgent: 启用网络失败");
        }
        return success;
    }

    // WiFi网络回调，用于监听连接状态
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // WifiManager reports the SSID in quotes when it is known, so it is compared with
            // targetSsid as is; on a mismatch the method returns without changing any state.
            WifiInfo wifiInfo = getCurrentWifiInfo();
            String currentSsid = wifiInfo.getSSID();

            if (TextUtils.isEmpty(targetSsid)
                    || !targetSsid.equals(wifiInfo.getSSID())) {
                logInfo("WifiAgent: 当前连接的WiFi: " + currentSsid + " 与目标不匹配: " + targetSsid);
                return;
            }

            // Several networks or repeated onAvailable calls can match the same SSID; the flag
            // keeps wifiConnected to one call until onLost, a radio-off broadcast or disconnect
            // clears it.
            if (connected) {
                // 避免重复回调
                PenLog.info(logTag, "WifiAgent: 已经连接，不重复回调");
                logInfo("WifiAgent: 已经连接，不重复回调");
                return;
            }

            connected = true;
            // 成功连接WiFi，停止超时计时
            timeoutHandler.removeMessages(0);
            logInfo("WifiAgent: 调用WiFi连接成功回调");
            PenLog.info(logTag, "WifiAgent: 已经连接，不重复回调 = " + TextUtils.isEmpty(targetSsid) + ", " + listener);
            if (!TextUtils.isEmpty(targetSsid) && listener != null) {
                listener.wifiConnected();
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            logInfo("================== onLost 开始 ==================");
            logInfo("WifiAgent: 网络回调onLost - 网络: " + network);
            logInfo("WifiAgent: [系统信息] Android SDK版本: " + Build.VERSION.SDK_INT);
            logInfo("WifiAgent: [系统信息] 设备型号: " + android.os.Build.MODEL);
            logInfo("WifiAgent: [系统信息] 系统版本: " + android.os.Build.VERSION.RELEASE);
            logInfo("WifiAgent: [连接状态] connectSsid: " + targetSsid);
            logInfo("WifiAgent: [连接状态] isConnected: " + connected);
            logInfo("WifiAgent: [连接状态] connectType: " + securityType);
            logInfo("WifiAgent: [连接状态] lastConnectNetworkId: " + lastNetworkId);
            logInfo("WifiAgent: [连接状态] connectSsid isEmpty: " + TextUtils.isEmpty(targetSsid));

            // 尝试获取当前WiFi信息
            try {
                WifiInfo wifiInfo = getCurrentWifiInfo();
                if (wifiInfo != null) {
                    logInfo("WifiAgent: [当前WiFi] SSID: " + wifiInfo.getSSID());
                    logInfo("WifiAgent: [当前WiFi] BSSID: " + wifiInfo.getBSSID());
                    logInfo("WifiAgent: [当前WiFi] NetworkId: " + wifiInfo.getNetworkId());
                    logInfo("WifiAgent: [当前WiFi] RSSI: " + wifiInfo.getRssi());
                    logInfo("WifiAgent: [当前WiFi] LinkSpeed: " + wifiInfo.getLinkSpeed());
                    logInfo("WifiAgent: [当前WiFi] IpAddress: " + wifiInfo.getIpAddress());
                } else {
                    logWarn("WifiAgent: [当前WiFi] WifiInfo为null");
                }
            } catch (Exception e) {
                logDebug("WifiAgent: [当前WiFi] 获取WiFi信息异常: " + e.getMessage());
                e.printStackTrace();
            }

            // 获取网络能力信息
            try {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null) {
                    logInfo("WifiAgent: [网络能力] hasTransport WIFI: " + capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    logInfo("WifiAgent: [网络能力] hasCapability INTERNET: " + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
                    logInfo("WifiAgent: [网络能力] hasCapability VALIDATED: " + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
                    logInfo("WifiAgent: [网络能力] LinkDownstreamBandwidth: " + capabilities.getLinkDownstreamBandwidthKbps());
                    logInfo("WifiAgent: [网络能力] LinkUpstreamBandwidth: " + capabilities.getLinkUpstreamBandwidthKbps());
                } else {
                    logWarn("WifiAgent: [网络能力] NetworkCapabilities为null");
                }
            } catch (Exception e) {
                logDebug("WifiAgent: [网络能力] 获取网络能力异常: " + e.getMessage());
                e.printStackTrace();
            }

            // 检查WiFi管理器状态
            try {
                logInfo("WifiAgent: [WiFi管理器] WiFi已启用: " + wifiManager.isWifiEnabled());
                logInfo("WifiAgent: [WiFi管理器] WiFi状态: " + wifiManager.getWifiState());
            } catch (Exception e) {
                logDebug("WifiAgent: [WiFi管理器] 获取WiFi管理器状态异常: " + e.getMessage());
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(targetSsid) && connected) {
                logInfo("WifiAgent: 开始执行网络断开清理操作");

                // 先注销回调
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                        logInfo("WifiAgent: 注销NetworkCallback成功");
                    } catch (Exception e) {
                        logDebug("WifiAgent: 注销NetworkCallback异常: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // 移除网络配置
                if (lastNetworkId != -1) {
                    try {
                        boolean removeResult = wifiManager.removeNetwork(lastNetworkId);
                        logInfo("WifiAgent: 移除旧网络(" + lastNetworkId + ") 结果: " + removeResult);
                        if (!removeResult) {
                            logWarn("WifiAgent: 移除网络失败，networkId可能无效");
                        }
                        lastNetworkId = -1;
                    } catch (Exception e) {
                        logDebug("WifiAgent: 移除网络异常: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    logInfo("WifiAgent: lastConnectNetworkId为-1，无需移除网络");
                }

                String oldSsid = targetSsid;
                connected = false;
                targetSsid = "";
                password = "";
                securityType = 1;

                logInfo("WifiAgent: 连接状态已重置 (原SSID: " + oldSsid + ")");

                // 在状态重置后记录日志
                logInfo("WifiAgent: 准备调用WiFi断开连接回调");

                // 通知断开连接
                if (listener != null) {
                    // An exception from the listener is caught, so onLost still finishes after the
                    // state has been reset.
                    try {
                        listener.wifiDisconnected();
                        logInfo("WifiAgent: WiFi断开连接回调已调用");
                    } catch (Exception e) {
                        logDebug("WifiAgent: 调用断开连接回调异常: " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    logWarn("WifiAgent: listener为null，无法调用断开连接回调");
                }

                logInfo("================== onLost 结束 ==================");
            } else {
                logInfo("WifiAgent: 无WiFi连接请求或未连接状态，忽略网络丢失");
                logInfo("================== onLost 结束(忽略) ==================");
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            logWarn("WifiAgent: 网络回调onUnavailable - WiFi连接超时");

            // 只有在有连接请求时才处理超时
            if (TextUtils.isEmpty(targetSsid)) {
                logInfo("WifiAgent: 无WiFi连接请求，忽略超时");
                return;
            }

            // 重置连接状态
            targetSsid = "";
            password = "";
            securityType = 1;
            lastNetworkId = -1;

            // 停止超时计时器
            timeoutHandler.removeMessages(0);
            // Registers the plain request again, so Wi-Fi networks keep being observed after the
            // timed request has ended.
            requestWifiNetwork();
            logInfo("WifiAgent: 调用WiFi连接超时回调");
            if (listener != null) {
                listener.onConnectTimeout();
            }
        }
    };

    // WiFi状态和扫描结果广播接收器
    public final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // WifiStatus.findStatus maps the framework int; a missing extra is read as
                // WIFI_STATE_UNKNOWN.
                WifiStatus wifiStatus = WifiStatus.findStatus(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
                logInfo("WifiAgent: BroadcastReceiver - WiFi state changed to: " + wifiStatus);

                // WiFi未开启时，移除网络
                if (WifiStatus.ON != wifiStatus && WifiStatus.TURNING_ON != wifiStatus) {
                    if (lastNetworkId != -1) {
                        boolean removeResult = wifiManager.removeNetwork(lastNetworkId);
                        logInfo("WifiAgent: BroadcastReceiver - removing old network(" + lastNetworkId + ") result: " + removeResult);
                        lastNetworkId = -1;
                    }
                    // 清理连接状态
                    if (!TextUtils.isEmpty(targetSsid)) {
                        targetSsid = "";
                        password = "";
                        securityType = 1;
                        connected = false;
                        logInfo("WifiAgent: BroadcastReceiver - WiFi disconnected, clearing connection state");

                        if (listener != null) {
                            // Raised only when a request was pending, and always before
                            // onWifiStateChanged is submitted; both go through AsyncUtils.
                            AsyncUtils.runAsyncNamed(() -> listener.wifiDisconnected(), "WIFI_STATE_CHANGED_ACTION_wifiDisconnected");
                        }
                    }
                }

                // The state change is forwarded on every WIFI_STATE_CHANGED broadcast, after any
                // cleanup above.
                WifiStatus preWifiStatus = WifiStatus.findStatus(intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
                logInfo("WifiAgent: BroadcastReceiver - WiFi状态变化 当前状态:" + wifiStatus + " 之前状态:" + preWifiStatus);

                if (listener != null) {
                    AsyncUtils.runAsyncNamed(() -> listener.onWifiStateChanged(wifiStatus,preWifiStatus), "WIFI_STATE_CHANGED_ACTION");
                }

            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                logInfo("WifiAgent: BroadcastReceiver - WiFi扫描完成");

                // 尚未添加网络时处理扫描结果
                if (lastNetworkId == -1) {
                    // An empty password means no legacy request is pending (the Android 10+ path
                    // never sets it), so the result is reported as a plain scan finish.
                    if (password.isEmpty()) {
                        logInfo("WifiAgent: BroadcastReceiver - 无连接请求，调用扫描完成回调");
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> listener.wifiScanFinish(), "SCAN_RESULTS_AVAILABLE_ACTION");
                        }
                    } else {
                        logInfo("WifiAgent: BroadcastReceiver - 有连接请求，检查扫描结果");

                        if (findTargetInScan()) {
                            logInfo("WifiAgent: BroadcastReceiver - 找到目标WiFi，开始连接");
                            if (!connectLegacy()) {
                                logInfo("WifiAgent: BroadcastReceiver - 连接失败，调用失败回调");
                                if (listener != null) {
                                    AsyncUtils.runAsyncNamed(() -> listener.onConnectFailed(), "SCAN_RESULTS_AVAILABLE_ACTION.wifiConnectFail");
                                }
                            }
                        } else {
                            // Each result without the target starts another scan, so the cycle
                            // repeats until the target appears or timeoutHandler clears the
                            // password.
                            logInfo("WifiAgent: BroadcastReceiver - 未找到目标WiFi，重新扫描");
                            startScan();
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns a new list filled from WifiManager; it is empty when Wi-Fi is disabled.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> results = new ArrayList<>();
        if (wifiManager == null || !isWifiEnabled()) {
            logInfo("WifiAgent: WiFi管理器为空或WiFi已禁用");
            return results;
        }
        List<ScanResult> scanResults = wifiManager.getScanResults();
        results.addAll(scanResults);
        logInfo("WifiAgent: 获取扫描结果 - 找到 " + results.size() + " 个扫描结果");
        return results;
    }

    /**
     * A true result only means the scan started; results arrive later through the
     * SCAN_RESULTS_AVAILABLE_ACTION broadcast handled above.
     */
    public boolean startScan() {
        if (!isWifiEnabled()) {
            logInfo("WifiAgent: WiFi未启用，无法扫描");
            return false;
        }
        logInfo("WifiAgent: 开始WiFi扫描");
        boolean success = wifiManager.startScan();
        logInfo("WifiAgent: 扫描启动结果: " + success);
        return success;
    }

    /**
     * The ssid and pwd are raw strings, type is 1 to 4, and timeout is in milliseconds. Returns
     * false only when the legacy path connects at once and connectLegacy fails; true means a
     * request or scan was started, and the outcome reaches the listener later.
     */
    public boolean connect(String ssid, String pwd, int type, int timeout) {
        logInfo("WifiAgent: 开始连接WiFi - SSID:" + ssid + " 密码:******" + " 类型:" + type + " 超时时间:" + timeout);

        // 确保网络请求已注册
        requestWifiNetwork();

        // 保存连接信息
        targetSsid = "\"" + ssid + "\"";
        logInfo("WifiAgent: 设置目标SSID为: " + targetSsid);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            logInfo("WifiAgent: 使用Android Q+ API进行WiFi连接");
            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();

            // Android 11+ matches the SSID as a literal pattern; Android 10 sets it directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                logInfo("WifiAgent: Android 11+使用setSsidPattern设置SSID");
                builder.setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_LITERAL));
            } else {
                logInfo("WifiAgent: Android 10使用setSsid设置SSID");
                builder.setSsid(ssid);
            }

            // Types 1 to 4 map to WPA2 passphrase, WPA2 enterprise, WPA3 passphrase and WPA3
            // enterprise; any other value leaves only the SSID on the builder.
            switch (type) {
                case 1: // WPA2-PSK
                    logInfo("WifiAgent: 配置WPA2-PSK安全类型");
                    builder.setWpa2Passphrase(pwd);
                    break;

                case 2: // WPA2-EAP
                    logInfo("WifiAgent: 配置WPA2-EAP安全类型");
                    WifiEnterpriseConfig eapConfig = new WifiEnterpriseConfig();
                    eapConfig.setPassword(pwd);
                    builder.setWpa2EnterpriseConfig(eapConfig);
                    break;

                case 3: // WPA3-SAE
                    logInfo("WifiAgent: 配置WPA3-SAE安全类型");
                    builder.setWpa3Passphrase(pwd);
                    break;

                case 4: // WPA3-SuiteB
                    logInfo("WifiAgent: 配置WPA3-SuiteB安全类型");
                    WifiEnterpriseConfig suiteBConfig = new WifiEnterpriseConfig();
                    suiteBConfig.setPassword(pwd);
                    builder.setWpa3EnterpriseConfig(suiteBConfig);
                    break;

                default:
                    logInfo("WifiAgent: 未知的安全类型: " + type);
            }

            WifiNetworkSpecifier specifier = builder.build();
            // Drops the internet capability, so a target network without internet access still
            // satisfies the request.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build();

            logInfo("WifiAgent: 请求网络连接，超时时间: " + timeout);
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                logInfo("WifiAgent: NetworkCallback尚未注册");
            }
            // The timeout must be positive or requestNetwork throws IllegalArgumentException; when
            // it expires, onUnavailable runs.
            connectivityManager.requestNetwork(request, networkCallback, timeout);
        } else {
            logInfo("WifiAgent: 使用Android Q以下版本的API进行WiFi连接");
            // 传统API连接方式
            password = "\"" + pwd + "\"";
            securityType = type;
            logInfo("WifiAgent: 设置密码和连接类型，启动超时处理器");
            // Message what 0 is the legacy timeout, which timeoutHandler handles if nothing
            // cancels it first.
            timeoutHandler.sendEmptyMessageDelayed(0, timeout);

            // Cached scan results may already contain the target; otherwise the scan-result
            // broadcast continues the attempt.
            if (findTargetInScan()) {
                logInfo("WifiAgent: 在扫描结果中找到目标WiFi，开始连接");
                return connectLegacy();
            } else {
                logInfo("WifiAgent: 在扫描结果中未找到目标WiFi，开始扫描");
                startScan();
            }
        }

        logInfo("WifiAgent: WiFi连接方法执行完成，返回true");
        return true;
    }

    /**
     * Acts only when lastNetworkId holds a network added by connectLegacy; after an Android 10+
     * connect it stays -1, so this returns false and the specifier request is left alone.
     * Otherwise it returns the removeNetwork result.
     */
    public boolean disconnect() {
        logInfo("WifiAgent: 开始WiFi断开连接");
        if (lastNetworkId != -1) {
            logInfo("WifiAgent: 断开网络ID: " + lastNetworkId);
            // Disconnects before removing the network, then resets every field and cancels any
            // pending timeout.
            wifiManager.disconnect();
            boolean removeResult = wifiManager.removeNetwork(lastNetworkId);
            logInfo("WifiAgent: 移除网络(" + lastNetworkId + ") 结果: " + removeResult);
            lastNetworkId = -1;
            targetSsid = "";
            password = "";
            securityType = 1;
            connected = false;
            timeoutHandler.removeMessages(0);
            return removeResult;
        }
        logInfo("WifiAgent: 没有活跃网络需要断开");
        return false;

    }

    /**
     * Used by onAvailable and onLost to read the SSID and link details of the current connection.
     */
    public WifiInfo getCurrentWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

}
