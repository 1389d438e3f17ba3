/*
 * Runs the device's Wi-Fi link and its request/reply exchange. connectWifi validates the app key
 * off the calling thread, posts a connect timeout and asks WifiConnector to join the network. Once
 * joined, wifiConnected starts the socket server, onSayHello checks the device token against the
 * MD5 of the stored serial and sends the handshake, and onHandshakeResponse cancels the timeout
 * and reports the result. Each later operation enqueues a SendRequest on the shared
 * WifiSocketOperation, naming the reply types its callback handles. Listener calls run on named
 * async tasks, and packetLossStop is shared with FileSyncCallback during sync restarts.
 */
package wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.WifiStatus;

import java.util.Locale;

import app.agent.DeviceAgent;

import app.ble2.AsyncUtils;
import app.ble2.OtaPushHelper;
import app.ble2.PenLog;
import app.ble2.PenSession;
import app.ble2.RecorderApiClient;
import app.ble2.ByteUtils;

import ble.DeviceSession;

import callback.ConnectCallback;
import callback.ProgressCallback;
import callback.SyncCallback;

import command.SendRequest;

import command.DeviceLogRequest;
import command.DeviceInfoRequest;
import command.FileDeleteRequest;
import command.FileListRequest;
import command.FileSyncRequest;
import command.FileSyncStopRequest;
import command.HandshakeRequest;
import command.HeartbeatPongRequest;

import reply.DeviceInfoResponse;
import reply.FileDeleteReply;
import reply.FileSyncStopReply;
import reply.HandshakeResponse;
import reply.HeartbeatPingMsg;
import reply.OtaPackageRequestMsg;
import reply.OtaStatusMsg;
import reply.SayHelloMsg;
import reply.TipsMsg;
import reply.UniversalErrMsg;
import reply.WifiCloseMsg;

public class WifiAgentImpl implements DeviceSession, WifiSocketOperation.ClientListener, WifiConnector.WifiListener, ProgressCallback {
    private final String TAG = "WifiAgentImpl";
    private final Context context;
    private final WifiConnector wifiManager;
    private final String appKey;
    /**
     * Static, so the PDU version from the latest say-hello is used by every instance's file-list
     * session; it stays 1 until a say-hello arrives.
     */
    private static int pduVersion = 1;
    /**
     * Package-visible so that FileSyncCallback can enqueue through it and remove reply handlers by
     * type.
     */
    final WifiSocketOperation session;
    private WifiInfo connectedWifiInfo;
    private DeviceListener listener;
    /**
     * Guards against overlapping connectWifi calls; validCustomerAndConnect clears it when it
     * finishes.
     */
    private boolean connecting=false;
    private final TimeoutHandler handler;
    /**
     * Default connect timeout in ms, used when the caller passes 0 or less.
     */
    private final int connectTimeout=70000;
    private BleDevice bleDevice=null;
    private String sn="";
    private String token="";
    private boolean handshaked=false;
    /**
     * Battery fields hold the values from the last heartbeat ping. -1 means unknown, and a Wi-Fi
     * disconnect resets them to that.
     */
    private boolean charging=false;
    private int batteryLevel=-1;
    private int batteryVoltage=-1;
    /**
     * Protocol version from the say-hello message, returned by getSize.
     */
    private int protVersion=0;
    // true while a file sync is being restarted after packet loss
    boolean packetLossStop=false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the agent. Message 1 is the connect timeout posted in validCustomerAndConnect; a
     * handshake response, a port-in-use error or failConnect clears it.
     */
    private class TimeoutHandler extends Handler {
        private final int timeoutMessageId=1;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==timeoutMessageId){
                // Drops any other pending timeout messages so that the failure is reported once.
                removeMessages(timeoutMessageId);
                failConnect(Constants.ConnectWifiFailed.TIME_OUT);
            }
        }
    }

    /**
     * Registers itself as listener of both the Wi-Fi connector and the socket operation, so their
     * events arrive through the callbacks below.
     */
    public WifiAgentImpl(Context ctx,String key) {
        logDebug("--- create ---");
        this.context=ctx;
        this.appKey=key;
        handler=new TimeoutHandler();
        wifiManager=new WifiConnector(ctx);
        wifiManager.setListener(this);
        this.session=new WifiSocketOperation();
        this.session.setListener(this);
    }

    public void connectWifi(String sn, String token, String ssid, String password, int connectTimeout) {
        logDebug("调用 connectWifi - SN: " + sn + ", SSID: " + ssid + ", 超时时间: " + connectTimeout);
        // The active device's battery level is read before the busy check, so even an ignored call
        // updates it.
        this.batteryLevel=DeviceAgent.peekInstance().getActiveDevice().getBatteryLevel();
        logDebug("初始电量: " + this.batteryLevel);
        
        if (connecting)
        {
            PenLog.warn(TAG,"frequently connectionWifi ignore!!!");
            logWarn("连接已在进行中，忽略重复请求");
            return;
        }
        PenLog.info(TAG,String.format(Locale.getDefault(),"connectWifi sn:%s token:%s ssid:%s passWord:%s connectTimeout:%d",sn,"***",ssid,"***",connectTimeout));
        connecting=true;
        logDebug("设置 isWaiteConnect = true，开始连接流程");

        // A one-off executor runs the blocking key check and connect. Calling shutdown right after
        // execute lets that task finish and then releases the thread.
        var executor= AsyncUtils.createExecutor("connectWifi");
        executor.execute(()->{
            validCustomerAndConnect(connectTimeout,sn,token,ssid,password);
        });
        executor.shutdown();
    }

    /**
     * Reports the charging flag from the last heartbeat ping.
     */
    @Override
    public boolean isActive() {
        return this.charging;
    }

    /**
     * Each call builds a fresh FileSyncCallback starting at position and clears packetLossStop,
     * which ends any packet-loss mode of the previous attempt. Replies of types 12 and 13 go to
     * that callback.
     */
    public final void fileSync(long sessionId, int scene, int position, int endPostion, boolean packetLossStop, SyncCallback callback, SyncCallback syncCallback) {
        logDebug("调用 fileSync - 会话ID: " + sessionId + ", 场景: " + scene + ", 开始: " + position
                + ", 结束: " + endPostion + ", 是否丢包: " + packetLossStop);
            
        this.packetLossStop=false;
        int[] replyTypes=new int[]{12,13};
        var request=new FileSyncRequest(sessionId,scene,position,endPostion);
        var fileSyncCallback = new FileSyncCallback(this,position,packetLossStop,sessionId,scene,endPostion,callback,syncCallback);
        SendRequest sendReq=new SendRequest(replyTypes, request.toBytes(),false,fileSyncCallback);
        this.session.enqueueRequest(sendReq);
    }

    /**
     * Returns whatever WifiConnector's disconnect returns.
     */
    @Override
    public boolean isBound() {
        return wifiManager.disconnect();
    }

    private void notifyClientDisconnect() {
        listener.clientDisconnect();
    }

    /**
     * Battery level from the device or the last ping; -1 until known.
     */
    @Override
    public int getCount() {
        return this.batteryLevel;
    }

    private void notifyBatteryUpdate(){
        listener.batteryLevelUpdate(this.charging, this.batteryLevel, this.batteryVoltage);
    }

    @Override
    public void clientConnected() {
        logDebug("客户端已连接 - WebSocket 客户端连接成功");
    }

    /**
     * Only disconnects after a completed handshake reach the listener; problems before the
     * handshake surface only through the connect-failure path.
     */
    @Override
    public void clientDisconnect() {
        logDebug("客户端断开连接 - WebSocket 客户端已断开，握手状态: " + handshaked);
        if (handshaked&&listener!=null){
            logDebug("通知监听器客户端断开连接");
            AsyncUtils.runAsyncNamed(this::notifyClientDisconnect,"clientDisconnect");
        }
        handshaked=false;
        logDebug("握手状态重置为 false");
    }

    @Override
    public void clientTips(TipsMsg tipsMsg) {
        logDebug("收到 clientTips: " + tipsMsg);
        if (listener!=null){
            logDebug("通知监听器客户端提示");
            AsyncUtils.runAsyncNamed(() -> this.notifyClientTips(tipsMsg),"clientTips");
        }
    }

    /**
     * Requests device info with reply type 16; if the payload cannot be parsed, callback receives
     * null.
     */
    @Override
    public void setCallback(SyncCallback callback) {
        SendRequest sendReq=new SendRequest(new int[]{16},new DeviceInfoRequest().toBytes(),true,
            (payload)->{
                DeviceInfoResponse replyMsg=null;
                try {
                    replyMsg=new DeviceInfoResponse(payload);
                } catch (Exception e) {
                    PenLog.error(TAG,e,"fileDelete Error");
                }
                if (callback!=null){
                    callback.onResult(replyMsg);
                }
            });
        this.session.enqueueRequest(sendReq);
    }

    private void notifyHandshakeFail(){
        this.listener.wifiConnectFail(Constants.ConnectWifiFailed.HANDSHAKE_FAIL);
    }

    @Override
    public void onUniversalErr(UniversalErrMsg universalErrMsg) {
        logWarn("收到 clientUniversalErr: " + universalErrMsg);
    }

    /**
     * The timeout is cancelled first, so any response ends the connect timer. Status 0 means
     * success; a parse failure or any other status reports HANDSHAKE_FAIL.
     */
    private void onHandshakeResponse(byte[] payload) {
        logDebug("收到握手响应，数据长度: " + payload.length);
        this.handler.removeMessages(this.handler.timeoutMessageId);
        HandshakeResponse replyMsg=null;
        try {
            replyMsg=new HandshakeResponse(payload);
            logDebug("握手响应解析成功，状态: " + replyMsg.getStatus());
        } catch (Exception e) {
            PenLog.error(TAG,e,"HandshakeReq");
            logWarn("解析握手响应失败: " + e.getMessage());
        }
        if (replyMsg!=null &&replyMsg.getStatus()==0){
            logDebug("握手成功，设置 handshake = true");
            handshaked=true;
            if (listener!=null){
                logDebug("通知监听器握手成功");
                AsyncUtils.runAsyncNamed(this::notifyClientConnected,"handshake_success");
            }
        }else{
            logWarn("握手失败，状态: " + (replyMsg != null ? replyMsg.getStatus() : "null"));
            handshaked=false;
            if (listener!=null){
                logDebug("通知监听器握手失败");
                AsyncUtils.runAsyncNamed(this::notifyHandshakeFail,"handshake_fail");
            }
        }
    }

    @Override
    public void onOtherBytes(byte[] payload) {
        logDebug("其他客户端接收数据长度:" + payload.length + " (未处理的消息类型)");
    }
    
    private void notifyClientConnected(){
        listener.clientConnected();
    }

    /**
     * Passes this agent as the progress callback, so upload progress comes back through
     * otaPushProgress.
     */
    @Override
    public void onOtaPackageRequest(OtaPackageRequestMsg otaPackageRequestMsg) {
        OtaPushHelper.getInstance().sendFileWifi(session,otaPackageRequestMsg.getUid(),otaPackageRequestMsg.getFileVersion(), otaPackageRequestMsg.getFileLength(), otaPackageRequestMsg.getPacketSize(),otaPackageRequestMsg.getFlags(), this);
    }

    private void notifyClientTips(TipsMsg tipsMsg){
        this.listener.clientTips(tipsMsg);
    }

    /**
     * Reconnects with timeout 0, which validCustomerAndConnect replaces with the 70000 ms default.
     */
    @Override
    public void updateInfo(String sn, String token, String ssid, String password) {
        this.connectWifi(sn,token,ssid,password,0);
    }

    private void notifyDeviceSwitchBtMode(WifiCloseMsg wifiCloseMsg)
    {
        this.listener.deviceSwitchBtMode(wifiCloseMsg);
    }

    @Override
    public boolean isEnabled() {
        return this.session.isConnected();
    }
    
    public void validCustomerAndConnect(int connectTimeout,String sn, String token, String ssid, String password) {
        PenLog.info(TAG,"start validCustomer");
        logDebug("验证客户，appKey: ***");
        
        // A failed key check reports APP_KEY_NOT_MATCH. A valid key while the API client is not
        // ready only logs and notifies nobody.
        boolean validResult = RecorderApiClient.getInstance().isAppKeyValid(context, appKey);
        if (validResult) {
            logDebug("validCustomer result: Pass");
        } else {
            logWarn("客户验证结果: 失败 - App key 验证失败");
            failConnect(Constants.ConnectWifiFailed.APP_KEY_NOT_MATCH);
        }
        if (validResult && RecorderApiClient.getInstance().isReady()){
            logDebug("客户验证通过，继续 WiFi 连接");
            if (connectTimeout<=0){
                connectTimeout=this.connectTimeout;
            }
            logDebug("设置连接超时: " + connectTimeout + "ms");
            // Posted before joining the network, so the timeout covers joining, the say-hello and
            // the handshake; a passed value of 0 becomes 70000 ms here.
            this.handler.sendEmptyMessageDelayed(this.handler.timeoutMessageId,connectTimeout);
            // Stored for the token check in onSayHello and for the handshake request.
            this.sn=sn;
            this.token=token;
            logDebug("存储设备信息 - SN: " + sn + ", Token: ***");
            try{
                logDebug("尝试连接 WiFi SSID: " + ssid);
                var iRet=wifiManager.connect(ssid,password,1,connectTimeout);
                if (!iRet)
                {
                    logWarn("Wifi Connect Fail-----");
                    failConnect(Constants.ConnectWifiFailed.CONNECT_FAIL);
                }else{
                    logDebug("WiFi 连接请求发送成功");
                }
            }catch (Exception ex){
                PenLog.error(TAG,ex);
                logWarn("WiFi 连接过程中发生异常: " + ex.getMessage());
                failConnect(Constants.ConnectWifiFailed.CONNECT_FAIL);
            }
        }else{
            logWarn("客户验证失败，中止连接");
        }
        // Reached on every path that does not throw, so a later connectWifi is accepted again.
        connecting=false;
    }

    /**
     * Sends a file delete request for the session and scene and hands the type-14 reply to
     * onFileDeleteReply.
     */
    @Override
    public void setIntervalTimeout(long sessionId, int scene, SyncCallback callback) {
        logDebug("调用 fileDelete - 会话ID: " + sessionId + ", 场景: " + scene);
        
        SendRequest sendReq=new SendRequest(new int[]{14},new FileDeleteRequest(sessionId,scene).toBytes(),true,
                (payload)->{
                    onFileDeleteReply(callback,payload);
                });
        logDebug("通过 WebSocket 发送 fileDelete 请求");
        this.session.enqueueRequest(sendReq);
    }

    @Override
    public void onWifiStateChanged(WifiStatus today, WifiStatus oldStatus) {
        logDebug("WiFi 状态变化 - 从 " + oldStatus + " 到 " + today);
        if (this.listener!=null){
            logDebug("通知监听器 WiFi 状态变化");
            AsyncUtils.runAsyncNamed(()->notifyWifiStatusChange(today,oldStatus),"wifiStatusChange");
        }
    }

    /**
     * callback receives null when the payload cannot be parsed.
     */
    private void onFileDeleteReply(SyncCallback callback,byte[] payload){
        logDebug("收到 fileDelete 响应，数据长度: " + payload.length);
        FileDeleteReply replyMsg=null;
        try {
            replyMsg=new FileDeleteReply(payload);
            logDebug("FileDelete 响应解析成功");
        } catch (Exception e) {
            PenLog.error(TAG,e,"fileDelete Error");
            logWarn("解析 fileDelete 响应失败: " + e.getMessage());
        }
        if (callback!=null){
            logDebug("调用 fileDelete 回调");
            callback.onResult(replyMsg);
        }
    }

    @Override
    public void setListener(DeviceListener listener) {
        this.listener=listener;
    }

    /**
     * Outside packet-loss mode the stop ends the sync, so content handlers are dropped. During a
     * restart they stay, so FileSyncCallback still sees content, including a final packet that can
     * trigger the resume.
     */
    private void onFileSyncStopResponse(SyncCallback callback, byte[] payload){
        logDebug("收到 fileSyncStop 响应，数据长度: " + payload.length);
        if (!this.packetLossStop){
            logDebug("移除 FILE_SYNC_CONTENT 响应回调");
            this.session.removeResponsesOfType(13);
        }
        FileSyncStopReply replyMsg=null;
        try {
            replyMsg=new FileSyncStopReply(payload);
            logDebug("FileSyncStop 响应解析成功");
        } catch (Exception e) {
            PenLog.error(TAG,e,"fileSyncStop Error");
            logWarn("解析 fileSyncStop 响应失败: " + e.getMessage());
        }
        if (callback!=null){
            logDebug("调用 fileSyncStop 回调");
            callback.onResult(replyMsg);
        }
    }

    /**
     * Returns the serial stored by the last connect attempt; it is empty after a Wi-Fi disconnect.
     */
    @Override
    public String getName() {
        return this.sn;
    }

    /**
     * The session parameter is the PenSession collecting packets, not the socket field. Each
     * type-11 packet is added to it, and the handler stays registered until the list is complete
     * or a packet fails.
     */
    private void onFileListResponse(PenSession session, SyncCallback callback, byte[] payload){
        logDebug("收到 getFileList 响应，数据长度: " + payload.length);
        try {
            session.onFilePacket(payload);
            logDebug("文件列表数据已由 SessionsHelper 处理");
        } catch (Exception e) {
            PenLog.error(TAG,e,"wifi getFileList Error");
            logWarn("处理文件列表数据时出错: " + e.getMessage());
            this.session.removeResponsesOfType(11);
            if (callback!=null) {
                callback.onResult(null);
            }
            return;
        }
        //最后一包返回文件列表
        if (callback!=null&&session.isFileComplete()){
            logDebug("所有文件列表数据已接收，调用回调");
            this.session.removeResponsesOfType(11);
            callback.onResult(session.getFileSession());
        }
    }

    /**
     * Starts a fresh sync with packetLossStop false, so the first status reply always reaches
     * callback.
     */
    @Override
    public void setRange(long sessionId, int scene, int position, int endPostion, SyncCallback callback, SyncCallback syncCallback) {
        logDebug("调用 fileSyncStart - 会话ID: " + sessionId + ", 场景: " + scene + ", 开始: " + position
                + ", 结束: " + endPostion);
        fileSync(sessionId,scene,position,endPostion,false,callback,syncCallback);
    }

    private void notifyOtaProgress(double progress) {
        this.listener.onOTAProgress(progress);
    }

    /**
     * Restarts the file-list session with the current pduVersion and sends its start time in the
     * request; type-11 replies go to onFileListResponse.
     */
    @Override
    public void setFlag(long sessionId, boolean isFlag, SyncCallback callback) {
        PenLog.writeToFile("调用 getFileList - 会话ID: " + sessionId + ", 仅一个: " + isFlag);
        
        var sessionsUtil=PenSession.getInstance();
        sessionsUtil.start(sessionId,pduVersion);
        logDebug("SessionsHelper 初始化，会话ID: " + sessionId + ", PDU版本: " + pduVersion);
        
        var startTime=sessionsUtil.getStartTime();
        SendRequest sendReq=new SendRequest(new int[]{11},new FileListRequest(startTime,sessionId,isFlag).toBytes(),false,
                (payload)->{
                    onFileListResponse(sessionsUtil,callback, payload);
                });
        logDebug("通过 WebSocket 发送 getFileList 请求");
        this.session.enqueueRequest(sendReq);
    }

    private void notifyPortInUse(){
        this.listener.wifiConnectFail(Constants.ConnectWifiFailed.SERVER_PORT_USED);
    }

    /**
     * Called by the OTA helper through the ProgressCallback passed in onOtaPackageRequest.
     */
    @Override
    public void otaPushProgress(double progress) {
        logDebug("otaPushProgress: " + progress);
        if (this.listener!=null){
            logDebug("通知监听器 WiFi 状态变化");
            AsyncUtils.runAsync(()->notifyOtaProgress(progress));
        }
    }

    @Override
    public void onHeartbeatPing(HeartbeatPingMsg clientPing) {
        logDebug("收到 clientPing: " + clientPing);
        var nextCharging=clientPing.isCharging();
        var nextBatteryLevel=clientPing.getBatteryLevel();
        var nextBatteryVoltage=clientPing.getBatteryVoltage();
        logDebug("电池信息 - 充电状态: " + nextCharging + ", 电量: " + nextBatteryLevel + ", 电压: "
                + nextBatteryVoltage);
        
        // The listener is told only when charging, level or voltage changed, but the pong below is
        // sent for every ping.
        if (this.charging!=nextCharging||this.batteryLevel!=nextBatteryLevel||this.batteryVoltage!=nextBatteryVoltage){
            logDebug("电池信息发生变化，更新数值");
            this.charging=nextCharging;
            this.batteryLevel=nextBatteryLevel;
            this.batteryVoltage=nextBatteryVoltage;
            if (listener!=null){
                logDebug("通知监听器电池电量更新");
                AsyncUtils.runAsyncNamed(this::notifyBatteryUpdate,"batteryInfoUpdate");
            }
        }
        logDebug("发送 HeartbeatPong 响应");
        session.enqueueRequest(new SendRequest(new HeartbeatPongRequest().toBytes()));
    }
    
    /**
     * Listener exceptions are caught and logged so that they do not escape the async task.
     */
    private void notifyWifiConnectFail(Constants.ConnectWifiFailed failedCode)
    {
        try {
            this.listener.wifiConnectFail(failedCode);
        } catch (Exception e) {
            PenLog.warn(TAG,e,"wifiConnectFail-"+failedCode);
            logWarn("listener.wifiConnectFail 中的异常: " + e.getMessage());
        }
    }

    @Override
    public void onConnectFailed() {
        logWarn("WiFi 连接失败 - WiFi 连接失败");
        failConnect(Constants.ConnectWifiFailed.CONNECT_FAIL);
    }

    private void notifyWifiConnected(){
        this.listener.wifiConnected();
    }

    /**
     * Requests the device log (reply type 20, no callback) using the OTA helper's file size and
     * uid together with the parsed version.
     */
    @Override
    public void connect(String sn, String version, int sessionId, ConnectCallback callback) {
        var logSize=OtaPushHelper.getInstance().getFileSize();
        var fileHead=OtaPushHelper.getInstance().getUidInt();
        var versionI=parseVersion(version);
        SendRequest sendReq=new SendRequest(new int[]{20},new DeviceLogRequest(logSize,versionI,fileHead,fileHead).toBytes(),false,null);
        logDebug("通过 WebSocket 发送 getDeviceLog 请求");
        this.session.enqueueRequest(sendReq);
    }

    private void notifyWifiDisconnected(){
        this.listener.wifiDisconnected();
    }

    @Override
    public void onOtaStatus(OtaStatusMsg otaStatusMsg) {
        // Maps the raw status code to the enum before dispatching it.
        Constants.OtaUpgradeStatus status = Constants.OtaUpgradeStatus.find(otaStatusMsg.getStatusCode());
        if (this.listener!=null){
            AsyncUtils.runAsyncNamed(()->this.listener.onOTAStatus(status),"otaStatus");
        }
    }

    private void notifyWifiScanFinish(){
        this.listener.wifiScanFinish();
    }

    /**
     * Cancels the connect timer, so this error is reported instead of a later TIME_OUT.
     */
    @Override
    public void onPortInUse() {
        logWarn("服务器端口被占用 - 服务器端口已被使用");
        this.handler.removeMessages(this.handler.timeoutMessageId);
        handshaked=false;
        if (listener!=null){
            logDebug("通知监听器服务器端口被占用错误");
            AsyncUtils.runAsyncNamed(this::notifyPortInUse,"handshake_fail");
        }
    }

    private void notifyWifiStatusChange(WifiStatus today, WifiStatus oldStatus){
        this.listener.wifiStatusChange(today,oldStatus);
    }

    /**
     * Records both versions, then accepts the device only if its token equals the MD5 hex of the
     * stored serial, ignoring case because both sides are upper-cased. On a mismatch no handshake
     * is sent, so the pending connect timeout later reports TIME_OUT.
     */
    @Override
    public void onSayHello(SayHelloMsg clientSayHello) {
        logDebug("收到 clientSayHello: " + clientSayHello);
        this.protVersion=clientSayHello.getProtVersion();
        pduVersion=clientSayHello.getPduVersion();
        logDebug("协议版本 - protVersion: " + protVersion + ", pduVersion: " + pduVersion);
        
        var md5Sn= ByteUtils.md5Utf8Hex(this.sn);
        var newMd5Sn=md5Sn.toUpperCase();
        logDebug("SN 验证 - 计算的 MD5: " + newMd5Sn + ", 收到的 token: " + clientSayHello.getToken().toUpperCase());
        
        if (newMd5Sn.equals(clientSayHello.getToken().toUpperCase())){
            logDebug("SN 验证成功，继续握手");
            SendRequest sendReq=new SendRequest(new int[]{1},new HandshakeRequest(this.token).toBytes(),true,
                    (payload)->{
                        onHandshakeResponse(payload);
                    });
            logDebug("通过 WebSocket 发送握手请求");
            this.session.enqueueRequest(sendReq);
        }else{
            logWarn("SN 验证失败 - WiFi 连接不匹配");
        }
    }
    
    /**
     * Debug lines go only to the log file.
     */
    void logDebug(String message) {
        PenLog.writeToFile(TAG + ":" + message);
    }

    /**
     * The device leaving Wi-Fi tears down the socket operation and tells the listener the device
     * switched to Bluetooth mode.
     */
    @Override
    public void onWifiClose(WifiCloseMsg wifiCloseMsg) {
        logDebug("收到 clientWifiClosing: " + wifiCloseMsg);
        logDebug("销毁 WebSocket 操作");
        this.session.destroy();
        if (this.listener!=null){
            logDebug("通知监听器设备切换到 BT 模式");
            AsyncUtils.runAsyncNamed(()->notifyDeviceSwitchBtMode(wifiCloseMsg),"deviceSwitchBtMode");
        }
    }
    
    void logWarn(String message) {
        PenLog.warn(TAG, message);
    }

    @Override
    public int getSize() {
        return this.protVersion;
    }

    /**
     * 解析版本号字符串为整数
     */
    private int parseVersion(String version) {
        if (version == null || version.isEmpty()) {
            return 0;
        }
        try {
            // 去除非数字字符
            String cleaned = version.replaceAll("[^0-9]", "");
            if (cleaned.isEmpty()) {
                return 0;
            }
            // 转换为整数，最多取前 9 位
            return Integer.parseInt(cleaned.length() > 9 ? cleaned.substring(0, 9) : cleaned);
        } catch (NumberFormatException e) {
            PenLog.error(TAG, "解析版本号失败: " + version, e);
            return 0;
        }
    }

    /**
     * The socket server starts only once current Wi-Fi info is available; if it is null, nothing
     * starts and the listener is not told.
     */
    @Override
    public void wifiConnected() {
        var wifiInfo=wifiManager.getCurrentWifiInfo();
        if (wifiInfo!=null){
            logDebug("获取 WiFi 信息，启动 WebSocket 服务器");
            this.session.startServer();
            this.connectedWifiInfo=wifiInfo;
            logDebug("当前 WiFi 信息: " + wifiInfo.getSSID() + ", BSSID: " + wifiInfo.getBSSID());
            if (listener!=null){
                logDebug("通知监听器 WiFi 连接");
                AsyncUtils.runAsyncNamed(this::notifyWifiConnected,"wifiConnected");
            }
        } else{
            logWarn("WiFi 已连接但无法获取 WiFi 信息");
        }
    }

    @Override
    public void wifiDisconnected() {
        logDebug("WiFi 已断开 - WiFi 连接丢失");
        logDebug("销毁 WebSocket 操作");
        // The socket operation is destroyed on every disconnect, but state is reset and the
        // listener told only if a connection had been recorded, so repeated events notify once.
        this.session.destroy();
        if (this.connectedWifiInfo!=null){
            logDebug("重置连接状态变量");
            this.connectedWifiInfo=null;
            this.handshaked=false;
            this.charging=false;
            this.batteryLevel=-1;
            this.batteryVoltage=-1;
            this.bleDevice=null;
            this.sn="";
            this.token="";
            if (listener!=null){
                logDebug("通知监听器 WiFi 断开连接");
                AsyncUtils.runAsyncNamed(this::notifyWifiDisconnected,"wifiDisconnected");
            }
        }
    }

    @Override
    public void wifiScanFinish() {
        logDebug("WiFi 扫描完成 - WiFi 扫描已完成");
        if (listener!=null){
            logDebug("通知监听器 WiFi 扫描完成");
            AsyncUtils.runAsyncNamed(this::notifyWifiScanFinish,"wifiScanFinish");
        }
    }

    @Override
    public void onConnectTimeout() {
        logWarn("WiFi 连接超时 - WiFi 连接超时");
        failConnect(Constants.ConnectWifiFailed.TIME_OUT);
    }

    /**
     * Shared failure path: cancels the connect timer so no TIME_OUT follows, then notifies on a
     * named task.
     */
    private void failConnect(Constants.ConnectWifiFailed failedCode){
        logWarn("WiFi 连接失败 - " + failedCode + "，移除超时处理器");
        this.handler.removeMessages(this.handler.timeoutMessageId);
        if (this.listener!=null){
            logDebug("通知监听器 WiFi 连接失败: " + failedCode);
            AsyncUtils.runAsyncNamed(()->notifyWifiConnectFail(failedCode),"wifiConnectFail");
        }
    }

    /**
     * Sends a file sync stop request with reply type 15. FileSyncCallback uses it during packet
     * loss and passes its own reply handler.
     */
    @Override
    public void setInterval(long sessionId, int scene, SyncCallback callback) {
        logDebug("调用 fileSyncStop - 会话ID: " + sessionId + ", 场景: " + scene);
        
        SendRequest sendReq=new SendRequest(new int[]{15},new FileSyncStopRequest(sessionId,scene).toBytes(),true,
                (payload)->{
                        onFileSyncStopResponse(callback,payload);
                });
        logDebug("通过 WebSocket 发送 fileSyncStop 请求");
        this.session.enqueueRequest(sendReq);
    }
}
