/*
 * Runs a WebSocket server on port 8081 that talks to one client, sending queued requests and
 * routing incoming binary frames either to the request that awaits them or to a ClientListener.
 * Producers call enqueueRequest, and a loop on sendExecutor, started by startServer, hands each
 * request in turn to sendRequest. sendRequest either frames the request with a 4-byte sequence and
 * encrypts it with session material from the active device's BluetoothLeOperation, or sends it
 * unchanged. Requests with a callback are parked in responseQueue, and decryptAndDispatch checks
 * each incoming frame's sequence, reads its type, and either completes a parked request or parses
 * the message and forwards it to the listener on an async task. The object monitor guards
 * sendRequest and every responseQueue change, and destroy stops the loop, drops both queues and
 * shuts the server down.
 */
package wifi;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import app.agent.DeviceAgent;

import org.java_websocket.enums.ReadyState;
import org.java_websocket.exceptions.InvalidDataException;

import command.SendRequest;

import reply.HeartbeatPingMsg;
import reply.OtaPackageRequestMsg;
import reply.OtaStatusMsg;
import reply.SayHelloMsg;
import reply.TipsMsg;
import reply.UniversalErrMsg;
import reply.WifiCloseMsg;

import app.ble.BluetoothLeOperation;


import app.ble2.AeadCrypto;
import app.ble2.AsyncUtils;
import app.ble2.BleScanUtils;
import app.ble2.ByteUtils;
import app.ble2.PenLog;

public class WifiSocketOperation {
    public final String tag = "WebSocketOperation";
    /**
     * Created by startServer and set back to null by stopServer; isConnected treats a null server
     * as disconnected.
     */
    public WebSocketServer server;
    /**
     * The one peer that sendRequest writes to. onOpen overwrites it with each new connection, and
     * onClose, onError and stopServer set it to null.
     */
    public WebSocket client;
    /**
     * May be null. Every forward and connection event checks it before calling, while the forward*
     * methods dereference it directly and rely on the check made before they were scheduled.
     */
    public ClientListener listener;
    /**
     * Runs sendLoop and is created by startServer. The loop reads this field on every pass and
     * stops once it is null or shut down, which is how destroy ends it.
     */
    public ExecutorService sendExecutor;
    /**
     * 发送连接数据队列
     */
    public final LinkedBlockingQueue sendQueue = new LinkedBlockingQueue<>();
    /**
     * 当前正在发送的请求
     */
    public volatile SendRequest pendingRequest;

    /**
     * Single consumer of sendQueue. Only one request is in flight at a time: while pendingRequest
     * is set nothing new is taken, and the loop waits for that request to time out. The loop polls
     * with short sleeps rather than blocking on the queue, so connection state and executor
     * shutdown are rechecked every 5 to 30 ms.
     */
    public final Runnable sendLoop = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    // Exit check comes first, so destroy, which shuts down and then nulls the
                    // executor, ends the loop within one sleep interval. shutdown does not
                    // interrupt the running thread.
                    if (sendExecutor == null || sendExecutor.isShutdown()) {
                        logDebug("【WiFi发送线程】发送线程池已关闭，退出循环"); // 线程池关闭
                        break;
                    }

                    // Nothing to do without an open connection or queued work. Requests stay
                    // queued while disconnected and are sent after the next connection opens.
                    if (!isConnected() || sendQueue.isEmpty()) {
                        Thread.sleep(30);
                        continue;
                    }

                    // 如果当前没有待发送的请求，从队列中取出一个
                    if (pendingRequest == null) {
                        // The queue was just seen non-empty, so take normally returns at once.
                        SendRequest request = (SendRequest) sendQueue.take();
                        int remainingQueueSize = sendQueue.size();

                        logTrace("【WiFi发送线程】从队列中取出请求，剩余队列大小: " + remainingQueueSize);
                        // On success the loop sleeps 5 ms when more work is waiting and 30 ms
                        // otherwise, then starts over. A false result (no connection, no active
                        // device, missing keys) drops the request without requeueing it and falls
                        // through to the same pause below.
                        boolean success = sendRequest(request);
                        if (success) {
                            if (remainingQueueSize > 0) {
                                Thread.sleep(5);
                            } else {
                                Thread.sleep(30);
                            }
                            continue;
                        }
                    } else if (pendingRequest.isTimedOut()) {
                        // 当前请求已超时，清空当前请求准备处理下一个
                        logDebug("【WiFi发送线程】当前请求已超时，清空当前请求");
                        // pendingRequest stays set only when sendRequest throws while sending. The
                        // exception reaches the catch below, and later passes wait here until
                        // isTimedOut frees the slot. The timed-out request was never added to
                        // responseQueue, so its callback never runs.
                        pendingRequest = null;
                    }

                    if (!sendQueue.isEmpty()) {
                        Thread.sleep(5);
                    } else {
                        Thread.sleep(30);
                    }

                } catch (Exception e) {
                    // Any exception, including InterruptedException from a sleep, is logged and
                    // the loop keeps running; only the executor check above ends it.
                    PenLog.exception(tag, e);
                    logError("【WiFi发送线程】发送线程发生异常: " + e.getMessage());
                }
            }
        }
    };

    /**
     * 发送一个连接请求
     */
    public final boolean sendRequest(SendRequest request) {
        // Holds the object monitor for the whole send, so it cannot interleave with
        // takeResponseRequest, removeResponsesOfType or the responseQueue removals in
        // decryptAndDispatch. It claims pendingRequest, chooses the framing from
        // getWifiManager().getSize(), sends, queues the request for a reply if it has a callback,
        // and clears pendingRequest. A send failure on either path leaves pendingRequest set, and
        // the encrypted path rethrows it wrapped in a RuntimeException.
        synchronized (this) {
            if (!isConnected() || request == null) {
                logDebug("【WiFi发送检查】连接未建立或请求为空，跳过发送");
                return false;
            }
            // Checked on both paths; the encrypted path below dereferences getActiveDevice()
            // without checking again.
            if (DeviceAgent.peekInstance().getActiveDevice() == null) {
                logDebug("【WiFi发送检查】BLE代理为空，跳过发送");
                return false;
            }

            pendingRequest = request;
            PenLog.info(tag, "portVersion: " + DeviceAgent.peekInstance().getWifiManager().getSize());
            
            // 序列号前缀为881时使用独立的收发序列号
            String serialNumber = DeviceAgent.peekInstance().getWifiManager().getName();
            // When the wifi manager name starts with "881", the static sendSeq/recvSeq counters
            // are used instead of the BLE packet sequence. A null or shorter name selects the BLE
            // counter.
            boolean isRsaProtocol = serialNumber != null && serialNumber.length() >= 3 && 
                                   serialNumber.substring(0, 3).equals("881");
            
            // A size of 20 or more selects the encrypted framing; anything lower sends the request
            // bytes unchanged, with no sequence prefix.
            if (DeviceAgent.peekInstance().getWifiManager().getSize() >= 20) {
                BluetoothLeOperation bleOperation = DeviceAgent.peekInstance().getActiveDevice().getBleOperation();

                ResponseCallback callback = pendingRequest.getCallback();
                PenLog.info(tag, ByteUtils.bytesToUpperHex(pendingRequest.getData()) + "-checkRequest-" + Arrays.toString(pendingRequest.getTypes())
                        + "-response:" + (callback != null));

                byte[] data = pendingRequest.getData();
                byte[] key = bleOperation.getSessionKey();
                byte[] nonce = bleOperation.getSessionNonce();
                byte[] iv = bleOperation.getSessionIv();

                // Next number from the BLE counter, e.g. 7 becomes 8. It is stored back only after
                // the key check, so a failed check does not use up a number.
                int sequence = bleOperation.getPacketSequence() + 1;

                // 检查密钥参数是否完整
                boolean aeadIsAesGcm = bleOperation.isLogEnabled();

                // isLogEnabled() true selects AES-GCM, otherwise ChaCha20-Poly1305.
                // decryptAndDispatch uses the same test, so both directions agree.
                String algorithm = aeadIsAesGcm ? "AES-GCM" : "ChaCha20-Poly1305";
                // key, nonce and iv are all required. When any is missing the request is dropped
                // and pendingRequest is released so the loop can go on.
                if (key == null || nonce == null || iv == null) {
                    logError("【WiFi发送检查】加密参数不完整，跳过发送 - Key: " + (key != null) + ", Nonce: " + (nonce != null) + ", AD: " + (iv != null));
                    pendingRequest = null;
                    return false;
                }

                // The BLE counter advances even on the "881" path, where the number actually sent
                // comes from sendSeq.
                bleOperation.setPacketSequence(sequence);

                // onOpen resets sendSeq to 1, so the first packet on a fresh connection carries 2,
                // the next 3, and so on.
                if (isRsaProtocol) {
                    sequence = ++sendSeq;
                }

                byte[] sequenceBytes = TntBleCommUtils.getInstance().toUint32Bytes(sequence);
                // The payload is the 4-byte sequence followed by the request bytes. For example,
                // 10 data bytes give 14 bytes: the sequence in 0–3 and the data in 4–13.
                // decryptAndDispatch strips the same 4-byte prefix after decrypting.
                byte[] payload = new byte[data.length + 4];
                System.arraycopy(data, 0, payload, 4, data.length);
                System.arraycopy(sequenceBytes, 0, payload, 0, 4);

                try {
                    logInfo("【WiFi发送】开始发送加密数据，序列号: " + sequence + ", 算法: " + algorithm);

                    PenLog.info(tag, "RSA-发送的-明文: " + ByteUtils.bytesToUpperHex(payload));

                    // The whole payload, sequence included, is encrypted with the session key,
                    // nonce and iv, so the sequence is readable only after decryption.
                    byte[] bytes = aeadIsAesGcm ? AeadCrypto.encryptAesGcm(payload, key, nonce, iv) : AeadCrypto.encryptChaCha(payload, key, nonce, iv);
                    PenLog.info(tag, "RSA-发送的-密文: " + ByteUtils.bytesToUpperHex(bytes));
                    client.send(bytes);
                    logInfo("【WiFi发送】数据发送成功，密文长度: " + bytes.length);

                    // Only requests with a callback wait for a reply. This is why
                    // decryptAndDispatch can call getCallback() on a matched request without a
                    // null check.
                    if (callback != null) {
                        responseQueue.add(pendingRequest);
                        logTrace("【WiFi发送】添加响应回调到队列，当前队列大小: " + responseQueue.size());
                    }

                    // Cleared only after a successful send. An exception skips this line and
                    // leaves the slot to sendLoop's timeout check.
                    pendingRequest = null;
                } catch (Exception bluetoothLeError) {
                    logError("【WiFi发送】发送数据时发生异常: " + bluetoothLeError.getMessage());
                    PenLog.error(tag, "sendData:error2---" + bluetoothLeError.getMessage());
                    throw new RuntimeException(bluetoothLeError);
                }
            } else {
                logInfo("【WiFi发送】使用旧版本协议发送数据");

                ResponseCallback callback = pendingRequest.getCallback();
                PenLog.info(tag, ByteUtils.bytesToUpperHex(pendingRequest.getData()) + "-checkRequest-" + Arrays.toString(pendingRequest.getTypes())
                        + "-response:" + (callback != null));
                byte[] data = pendingRequest.getData();
                // Plain path: the raw request bytes go out with no sequence prefix and no
                // encryption, whether or not session keys exist.
                client.send(data);
                logInfo("【WiFi发送】旧版本数据发送成功，数据长度: " + data.length);

                if (callback != null) {
                    responseQueue.add(pendingRequest);
                    logTrace("【WiFi发送】添加响应回调到队列，当前队列大小: " + responseQueue.size());
                }

                pendingRequest = null;
            }
            return true;
        }
    }

    /**
     * 销毁WebSocket操作对象
     * <p>
     * 清理所有相关资源，包括发送线程、队列和服务器连接
     */
    public void destroy() {
        logDebug("---destroy---");
        logDebug("【WiFi销毁】开始销毁WebSocket操作对象");
        // shutdown only stops new tasks; nulling the field is what makes sendLoop leave on its
        // next pass. Both queues are then emptied, so queued and awaiting requests are dropped
        // without their callbacks running. stopServer closes the client and the server last.
        if (this.sendExecutor != null && !this.sendExecutor.isShutdown()) {
            logInfo("【WiFi销毁】关闭发送线程池");
            this.sendExecutor.shutdown();
        }
        this.sendExecutor = null;

        logInfo("【WiFi销毁】清空请求队列，当前大小: " + this.sendQueue.size());
        this.sendQueue.clear();

        logInfo("【WiFi销毁】清空响应队列，当前大小: " + this.responseQueue.size());
        // responseQueue is a plain LinkedList, so it is cleared under the same monitor that guards
        // every other change to it.
        synchronized (this) {
            this.responseQueue.clear();
        }
        stopServer();
        logDebug("【WiFi销毁】WebSocket操作对象销毁完成");
    }

    /**
     * 根据消息类型查找对应的请求
     * <p>
     * 从响应队列中查找与指定消息类型匹配的最后加入的请求，并移除其余匹配的请求
     *
     * @param type 消息类型
     * @return 匹配的请求，如果未找到则返回null
     */
    public final synchronized SendRequest takeResponseRequest(int type) {
        // Walks from newest to oldest, and the match it returns stays queued; the caller decides
        // whether to remove it. Removing index i while walking down leaves the indices still to
        // visit unchanged. Example: [A{5}, B{7}, C{5}] with type 5 returns C and leaves [B, C].
        // Returns null for an empty queue or when nothing matches.
        int size = responseQueue.size();
        SendRequest request = null;
        if (size > 0) {
            for (int i = responseQueue.size() - 1; i >= 0; i--) {
                SendRequest depRequest = (SendRequest) responseQueue.get(i);
                if (containsType(depRequest.getTypes(), type)) {
                    if (request == null) {
                        request = (SendRequest) responseQueue.get(i);
                    } else {
                        responseQueue.remove(i);
                    }
                }
            }
        }
        return request;
    }

    /**
     * 检查数组中是否包含指定类型
     * <p>
     * 遍历类型数组，检查是否存在指定的类型
     *
     * @param types 要检查的类型数组
     * @param type  要查找的类型
     * @return 是否包含指定类型
     */
    public final boolean containsType(int[] types, int type) {
        // types must be non-null, or the loop throws. An empty array never matches, so such a
        // request would never receive a reply.
        for (int t : types) {
            if (t == type) return true;
        }
        return false;
    }

    /***
     * client是否连接
     */
    public boolean isConnected() {
        // Requires server and client to be non-null and the connection to be OPEN. A failed check
        // is logged at trace level each time, and sendLoop calls this on every pass.
        boolean isConnected = server != null && client != null && client.getReadyState() == ReadyState.OPEN;
        if (!isConnected) {
            logTrace("【WiFi连接检查】连接状态检查失败 - 服务器: " + (server != null) + ", 连接: " + (client != null) + ", 状态: " + (client != null ? client.getReadyState() : "null"));
        }
        return isConnected;
    }

    /*******发送线程************************************************************************************************/
    /*******接收线程************************************************************************************************/
    public int lastType = -1;
    /**
     * Requests awaiting a reply, in send order. They are matched by type in takeResponseRequest
     * and changed only under the object monitor.
     */
    public final LinkedList responseQueue = new LinkedList<>();
    /**
     * Static, so every instance shares it. Used only on the "881" path; onOpen resets it to 1 and
     * sendRequest pre-increments it.
     */
    public static int sendSeq = 1;
    /**
     * Last accepted incoming sequence on the "881" path. It is -1 after onOpen, so the first
     * message with sequence 0 or more is accepted.
     */
    public static int recvSeq = -1;

    /**
     * Called from the server's binary onMessage for every frame. With no active device, or with
     * any session key part missing, the frame is treated as plaintext with no sequence prefix.
     * Otherwise it is decrypted, checked against the last accepted sequence, stripped of its
     * 4-byte prefix and dispatched. In both branches the type decides whether a parked request is
     * completed or the message is parsed and forwarded to the listener.
     */
    public final void decryptAndDispatch(byte[] data) {
        // Without an active device, bleOperation and the values read from it fall back to null or
        // -1, which sends the frame into the plaintext branch.
        BluetoothLeOperation bleOperation = DeviceAgent.peekInstance().getActiveDevice() == null ? null : DeviceAgent.peekInstance().getActiveDevice().getBleOperation();
        byte[] key = bleOperation == null ? null : bleOperation.getSessionKey();
        byte[] nonce = bleOperation == null ? null : bleOperation.getSessionNonce();
        byte[] iv = bleOperation == null ? null : bleOperation.getSessionIv();
        int seq = bleOperation == null ? -1 : bleOperation.getLastNotifySequence();

        boolean aeadIsAesGcm = bleOperation != null && bleOperation.isLogEnabled();
        
        // 序列号前缀为881时使用独立的收发序列号
        String serialNumber = DeviceAgent.peekInstance().getWifiManager().getName();
        boolean isRsaProtocol = serialNumber != null && serialNumber.length() >= 3 && 
                               serialNumber.substring(0, 3).equals("881");
        
        // On the "881" path the sequence check compares against recvSeq instead of the BLE notify
        // sequence.
        if (isRsaProtocol){
            seq = recvSeq;
        };

        if (key == null || nonce == null || iv == null) {
            logDebug("【WiFi接收】加密参数不完整，使用明文处理 - Key: " + (key != null) + ", Nonce: " + (nonce != null) + ", AD: " + (iv != null));
            // In the plaintext branch the type is read from the raw frame as received, and no
            // sequence check is done.
            final int type = BleScanUtils.readSequence(data);
            // lastType only keeps a repeated type from being logged on every frame; it has no
            // effect on dispatch.
            if (type != lastType) {
                lastType = type;
                logTrace("【WiFi接收】接收到明文消息，类型: " + type + ", 数据长度: " + data.length);
            }

            SendRequest request = takeResponseRequest(type);
            if (request != null) {
                boolean isRemove = true;
                // Replies of types 11, 12, 13, 100 and 101 leave their request in responseQueue,
                // so each later message of that type reaches the same callback until
                // removeResponsesOfType or destroy drops it. Any other type completes the request
                // once.
                switch (type) {
                    case 11:
                    case 12:
                    case 13:
                    case 100:
                    case 101:
                        isRemove = false;
                        break;
                    default:
                        isRemove = true;
                        break;
                }
                if (isRemove) {
                    synchronized (this) {
                        responseQueue.remove(request);
                    }
                }
                ResponseCallback callback = request.getCallback();
                // The callback runs on an AsyncUtils task when the request is async. Otherwise it
                // runs directly on the thread that delivered the frame, and that thread handles
                // nothing else until the callback returns.
                if (request.isAsync()) {
                    AsyncUtils.runAsyncNamed(() -> callback.onResponse(data), "clientResponse");
                } else {
                    callback.onResponse(data);
                }
            } else {
                // Unsolicited message: types 0, 2, 3, 4, 5, 21 and 22 are parsed into their
                // message classes, and any other type goes to onOtherBytes as raw bytes.
                switch (type) {
                    case 0:
                        logInfo("--- client UniversalErr ---");
                        final UniversalErrMsg universalErr;
                        // A parse failure is logged and the whole frame is dropped. Messages are
                        // parsed even with no listener set; a missing listener only skips the
                        // forwarding.
                        try {
                            universalErr = new UniversalErrMsg(data);
                        } catch (Exception exception) {
                            logError("clientUniversalErr pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }

                        // The Raw forwarders call the same listener methods as those used after
                        // decryption. The listener is checked here, before the task is scheduled.
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardUniversalErrRaw(universalErr), "clientUniversalErr");
                        }
                        break;
                    case 2:
                        logInfo("--- client SayHello ---");
                        final SayHelloMsg sayHelloRsp;
                        try {
                            sayHelloRsp = new SayHelloMsg(data);
                        } catch (Exception exception) {
                            logError("clientSayHello pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }

                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardSayHelloRaw(sayHelloRsp), "clientSayHello");
                        }
                        break;
                    case 4:
                        logInfo("--- client Wifi Close ---");
                        final WifiCloseMsg wifiCloseRsp;
                        try {
                            wifiCloseRsp = new WifiCloseMsg(data);
                        } catch (Exception exception) {
                            logError("WifiCloseRsp pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardWifiCloseRaw(wifiCloseRsp), "clientWifiClosing");
                        }
                        break;
                    case 3:
                        logInfo("--- client Heartbeat Ping ---");
                        final HeartbeatPingMsg heartbeatPingMsg;
                        try {
                            heartbeatPingMsg = new HeartbeatPingMsg(data);
                        } catch (Exception exception) {
                            logError("heartbeatPing pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardHeartbeatPingRaw(heartbeatPingMsg), "clientHeartbeatPing");
                        }
                        break;
                    case 22:
                        logInfo("--- client OTAStatusSync ---");
                        final OtaStatusMsg otaUpdateStatusRsp;
                        try {
                            otaUpdateStatusRsp = new OtaStatusMsg(data);
                        } catch (Exception exception) {
                            logError("clientOTAStatus pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardOtaStatusRaw(otaUpdateStatusRsp), "clientOTAStatus");
                        }
                        break;
                    case 21:
                        logInfo("--- client requestOTAPackage ---");
                        final OtaPackageRequestMsg otaPackageRequestMsg;
                        try {
                            otaPackageRequestMsg = new OtaPackageRequestMsg(data);
                        } catch (Exception exception) {
                            logError("requestOTAPackage pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardOtaPackageRequestRaw(otaPackageRequestMsg), "requestOTAPackage");
                        }
                        break;

                    case 5:
                        logInfo("--- client Tips ---");
                        final TipsMsg tipsRsp;
                        try {
                            tipsRsp = new TipsMsg(data);
                        } catch (Exception exception) {
                            logError("clientTips pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardTipsRaw(tipsRsp), "clientTips");
                        }
                        break;
                    default:
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardOtherBytesRaw(data), "socketOtherMessage");
                        }
                        break;
                }
            }
            // Plaintext handling ends here, and the decryption path below is not reached for this
            // frame.
            return;
        }

        // Failures from decryption, the sequence read and synchronous callbacks are caught at the
        // end and only logged. The frame is dropped and the connection stays open.
        try {
            logTrace("【WiFi接收】开始解密接收到的数据，密文长度: " + data.length + ", 算法: " + (aeadIsAesGcm ? "AES-GCM" : "ChaCha20-Poly1305"));
            // decryptAuto gets the same AES-GCM/ChaCha20 flag that sendRequest uses.
            byte[] decryptedData = AeadCrypto.decryptAuto(data, key, nonce, iv, aeadIsAesGcm);
            // The first 4 decrypted bytes are the sender's sequence. The unsigned value is cast to
            // int, so values above Integer.MAX_VALUE turn negative and fail the check below.
            final int sequence = (int) TntBleCommUtils.getInstance().readUint32(decryptedData, 0);

            // The sequence must be strictly greater than the last accepted one. With 5 accepted,
            // an incoming 5 or 3 is dropped, while 6 is accepted and stored.
            if (seq >= sequence) {
                logDebug("【WiFi接收】序列号重复或过期，丢弃消息 - 接收序列号: " + seq + ", 消息序列号: " + sequence);
                return;
            }

            if (isRsaProtocol) {
                recvSeq = sequence;
            } else {
                // bleOperation is non-null here, because a null one leaves the keys null and takes
                // the plaintext branch above.
                bleOperation.setLastNotifySequence(sequence);
            }

            // Dropping the 4-byte sequence gives callbacks and message classes the same layout
            // that plaintext frames have.
            byte[] resultData = Arrays.copyOfRange(decryptedData, 4, decryptedData.length);
            final int type = BleScanUtils.readSequence(resultData);

            if (type != lastType) {
                logInfo("【WiFi接收】解析序列号: " + sequence + ", 当前接收序列号: " + seq);
                lastType = type;
                logInfo("【WiFi接收】解析消息类型: " + type);

                PenLog.info(tag, "RSA-type: " + type);
            }

            SendRequest request = takeResponseRequest(type);
            if (request != null) {
                boolean isRemove = true;
                // Same keep-or-remove rule for types 11, 12, 13, 100 and 101 as in the plaintext
                // branch.
                switch (type) {
                    case 11:
                    case 12:
                    case 13:
                    case 100:
                    case 101:
                        isRemove = false;
                        break;
                    default:
                        isRemove = true;
                        break;
                }
                if (isRemove) {
                    synchronized (this) {
                        responseQueue.remove(request);
                    }
                }
                ResponseCallback callback = request.getCallback();
                if (request.isAsync()) {
                    AsyncUtils.runAsyncNamed(() -> callback.onResponse(resultData), "clientResponse");
                } else {
                    callback.onResponse(resultData);
                }
            } else {
                // Same type routing as the plaintext branch, but the non-Raw forwarders are used
                // and they receive the decrypted bytes without the sequence prefix.
                switch (type) {
                    case 0:
                        logInfo("--- client UniversalErr ---");
                        final UniversalErrMsg universalErr;
                        try {
                            universalErr = new UniversalErrMsg(resultData);
                        } catch (Exception exception) {
                            logError("clientUniversalErr pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }

                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardUniversalErr(universalErr), "clientUniversalErr");
                        }
                        break;
                    case 2:
                        logInfo("--- client SayHello ---");
                        final SayHelloMsg sayHelloRsp;
                        try {
                            sayHelloRsp = new SayHelloMsg(resultData);
                        } catch (Exception exception) {
                            logError("clientSayHello pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }

                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardSayHello(sayHelloRsp), "clientSayHello");
                        }
                        break;
                    case 4:
                        logInfo("--- client Wifi Close ---");
                        final WifiCloseMsg wifiCloseRsp;
                        try {
                            wifiCloseRsp = new WifiCloseMsg(resultData);
                        } catch (Exception exception) {
                            logError("WifiCloseRsp pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardWifiClose(wifiCloseRsp), "clientWifiClosing");
                        }
                        break;
                    case 3:
                        logInfo("--- client Heartbeat Ping ---");
                        final HeartbeatPingMsg heartbeatPingMsg;
                        try {
                            heartbeatPingMsg = new HeartbeatPingMsg(resultData);
                        } catch (Exception exception) {
                            logError("heartbeatPing pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardHeartbeatPing(heartbeatPingMsg), "clientHeartbeatPing");
                        }
                        break;
                    case 22:
                        logInfo("--- client OTAStatusSync ---");
                        final OtaStatusMsg otaUpdateStatusRsp;
                        try {
                            otaUpdateStatusRsp = new OtaStatusMsg(resultData);
                        } catch (Exception exception) {
                            logError("clientOTAStatus pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardOtaStatus(otaUpdateStatusRsp), "clientOTAStatus");
                        }
                        break;
                    case 21:
                        logInfo("--- client requestOTAPackage ---");
                        final OtaPackageRequestMsg otaPackageRequestMsg;
                        try {
                            otaPackageRequestMsg = new OtaPackageRequestMsg(resultData);
                        } catch (Exception exception) {
                            logError("requestOTAPackage pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardOtaPackageRequest(otaPackageRequestMsg), "requestOTAPackage");
                        }
                        break;
                    case 5:
                        logInfo("--- client Tips ---");
                        final TipsMsg tipsRsp;
                        try {
                            tipsRsp = new TipsMsg(resultData);
                        } catch (Exception exception) {
                            logError("clientTips pkg Error:" + exception.getLocalizedMessage());
                            return;
                        }
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardTips(tipsRsp), "clientTips");
                        }
                        break;
                    default:
                        if (listener != null) {
                            AsyncUtils.runAsyncNamed(() -> forwardOtherBytes(resultData), "socketOtherMessage");
                        }
                        break;
                }
            }
        } catch (Exception exception) {
            logError("【WiFi接收】处理接收消息时发生异常: " + exception.getMessage());
        }
    }

    /**
     * Removes every queued request whose types include packageType, newest first. Unlike
     * takeResponseRequest it keeps none, so requests left in place for types 11, 12, 13, 100 and
     * 101 can be released here.
     */
    public synchronized void removeResponsesOfType(int packageType) {
        if (responseQueue.size() > 0) {
            for (int i = responseQueue.size() - 1; i >= 0; i--) {
                SendRequest dequeRequest = (SendRequest) responseQueue.get(i);
                int[] types = dequeRequest.getTypes();
                if (containsType(types, packageType)) {
                    responseQueue.remove(i);
                    PenLog.info(tag, "removeResponseBean:" + Arrays.toString(types));
                }
            }
        }
    }

    /**
     * The queue was created without a capacity limit, so add does not block. sendLoop picks the
     * request up once a client is open.
     */
    public void enqueueRequest(SendRequest request) {
        logInfo("【WiFi发送】添加消息到发送队列，当前队列大小: " + this.sendQueue.size());
        this.sendQueue.add(request);
    }

    /**
     * Each forwarder is a one-line hand-off to the listener and runs on an AsyncUtils task. The
     * listener is not checked again inside it.
     */
    public final void forwardSayHello(SayHelloMsg sayHelloRsp) {
        listener.onSayHello(sayHelloRsp);
    }

    /**
     * Identical to forwardSayHello. The Raw variants are called only from the plaintext branch of
     * decryptAndDispatch.
     */
    public final void forwardSayHelloRaw(SayHelloMsg sayHelloRsp) {
        listener.onSayHello(sayHelloRsp);
    }

    public final void forwardHeartbeatPing(HeartbeatPingMsg heartbeatPingMsg) {
        listener.onHeartbeatPing(heartbeatPingMsg);
    }

    public final void forwardWifiClose(WifiCloseMsg wifiCloseRsp) {
        listener.onWifiClose(wifiCloseRsp);
    }

    public final void forwardTips(TipsMsg tipsRsp) {
        listener.clientTips(tipsRsp);
    }

    public final void forwardUniversalErr(UniversalErrMsg universalErr) {
        listener.onUniversalErr(universalErr);
    }

    public final void forwardOtaStatus(OtaStatusMsg otaUpdateStatusRsp) {
        listener.onOtaStatus(otaUpdateStatusRsp);
    }

    public final void forwardOtaPackageRequest(OtaPackageRequestMsg otaPackageRequestMsg) {
        listener.onOtaPackageRequest(otaPackageRequestMsg);
    }

    public final void forwardOtherBytes(byte[] resultData) {
        listener.onOtherBytes(resultData);
    }

    public final void forwardHeartbeatPingRaw(HeartbeatPingMsg heartbeatPingMsg) {
        listener.onHeartbeatPing(heartbeatPingMsg);
    }

    public final void forwardWifiCloseRaw(WifiCloseMsg wifiCloseRsp) {
        listener.onWifiClose(wifiCloseRsp);
    }

    public final void forwardTipsRaw(TipsMsg tipsRsp) {
        listener.clientTips(tipsRsp);
    }

    public final void forwardUniversalErrRaw(UniversalErrMsg universalErr) {
        listener.onUniversalErr(universalErr);
    }

    public final void forwardOtaStatusRaw(OtaStatusMsg otaUpdateStatusRsp) {
        listener.onOtaStatus(otaUpdateStatusRsp);
    }

    public final void forwardOtaPackageRequestRaw(OtaPackageRequestMsg otaPackageRequestMsg) {
        listener.onOtaPackageRequest(otaPackageRequestMsg);
    }

    public final void forwardOtherBytesRaw(byte[] data) {
        listener.onOtherBytes(data);
    }

    /**
     * logTrace is the only helper that goes to PenLog.debug. The other three all write the same
     * tag-prefixed line to the log file, so their names do not change the output.
     */
    public final void logTrace(String msg) {
        PenLog.debug(tag, msg);
    }

    public final void logError(String msg) {
        PenLog.writeToFile(tag + ":" + msg);
    }

    public final void logInfo(String msg) {
        PenLog.writeToFile(tag + ":" + msg);
    }

    public final void logDebug(String msg) {
        PenLog.writeToFile(tag + ":" + msg);
    }

    /*******接收线程************************************************************************************************/
    public void setListener(ClientListener listener) {
        // Events arriving while this is null are dropped, and onOpen resets the sequence counters
        // only when a listener is set. Setting it before startServer therefore keeps both working
        // from the first connection.
        this.listener = listener;
    }

    /**
     * Binds to port 8081 with one decoder thread, starts the server, then creates sendExecutor and
     * runs sendLoop on it. The loop idles until isConnected is true. It does not stop an existing
     * server or executor, so destroy belongs before a second call.
     */
    public void startServer() {
        logInfo("---server create start---");
        server = new WebSocketServer(new InetSocketAddress(8081), 1) {
            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                //当客户端关闭连接时，也会调用此方法
                logDebug("client socket close " + conn.getRemoteSocketAddress().getHostString() + " code:" + code + " reason:" + reason + " remote:" + remote);
                logDebug("【WiFi断开】1.客户端连接已关闭 - IP: " + conn.getRemoteSocketAddress().getHostString() + ", 关闭码: " + code + ", 原因: " + reason + ", 是否远程关闭: " + remote);
                // Close code 1002, the WebSocket protocol-error code, is only logged: client stays
                // set and the listener is not told. Any other code clears client, whichever
                // connection closed, and reports clientDisconnect.
                if (code != 1002) {
                    logDebug("【WiFi断开】2.onClose 关闭websocketcode:" + code + " reason:" + reason + " remote:" + remote);

                    client = null;
                    if (listener != null) {
                        listener.clientDisconnect();
                    }
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                String host = "";
                if (conn != null) {
                    host = conn.getRemoteSocketAddress().getHostString();
                }
                String msg = ex.getLocalizedMessage();

                int code = -1;

                boolean isServerError = false;
                // InvalidDataException carries a close code; it is logged, and handling ends
                // without touching client or the listener.
                if (ex instanceof InvalidDataException) {
                    code = ((InvalidDataException) ex).getCloseCode();
                    isServerError = true;
                }
                logError("server Error " + host + " Exception:" + msg);
                logError("【WiFi错误】服务器发生错误 - IP: " + host + ",ex:" + ex + ", closeCode:" + code + ", 异常信息: " + msg);

                if (isServerError) {
                    return;
                }

                // A bind failure is recognised by its message text and reported through
                // onPortInUse; client is not touched.
                if (msg != null && msg.contains("Address already in use")) {
                    logDebug("webSocketServer Address already in use");
                    logDebug("【WiFi错误】端口已被占用，无法启动服务器");
                    // 端口被占用，通知监听者
                    if (listener != null) {
                        listener.onPortInUse();
                    }
                    return;
                }

                logError("【WiFi错误】连接异常，正在关闭连接");
                // Any other error closes and clears the current client, even when conn is another
                // connection or null, and reports clientDisconnect.
                if (client != null) {
                    client.close();
                }
                client = null;
                if (listener != null) {
                    listener.clientDisconnect();
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                logTrace("new String Message " + conn.getRemoteSocketAddress().getHostString() + " :" + message);
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                super.onMessage(conn, message);
                // array() returns the whole backing array, and decryptAndDispatch treats it as one
                // complete frame.
                byte[] data = message.array();

                int logLevel = PenLog.level;

                decryptAndDispatch(data);
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                logInfo("new client wifiConnected:" + conn.getRemoteSocketAddress().getHostString());
                logInfo("【WiFi连接】客户端已连接，IP地址: " + conn.getRemoteSocketAddress().getHostString());
                // A new connection replaces client without closing the previous one, so sending
                // always goes to the newest connection.
                client = conn;
                // The counters are reset before clientConnected runs, so anything the listener
                // enqueues there starts from the fresh values.
                if (listener != null) {
                    sendSeq = 1;
                    recvSeq = -1;
                    logInfo("【WiFi连接】初始化序列号 - 发送序列号: " + sendSeq + ", 接收序列号: " + recvSeq);
                    listener.clientConnected();
                }
            }

            @Override
            public void onStart() {
                logInfo("server create success:" + server.getAddress().toString());
                logInfo("【WiFi服务器】WebSocket服务器启动成功，监听地址: " + server.getAddress().toString());
            }
        };
        // A timeout of 0 turns off the library's lost-connection check.
        server.setConnectionLostTimeout(0);
        // Address reuse lets a restart bind port 8081 again while the old socket lingers in
        // TIME_WAIT.
        server.setReuseAddr(true);
        server.start();
        sendExecutor = AsyncUtils.createExecutor("wifi-loops");
        sendExecutor.execute(sendLoop);
    }

    public final void stopServer() {
        logInfo("---server stop---");
        logInfo("【WiFi服务器】正在停止WebSocket服务器");
        // The client is closed before the server stops, and server.stop waits up to 1000 ms for
        // shutdown. Both fields are null afterwards, even when stop is interrupted.
        if (client != null) {
            logInfo("【WiFi服务器】关闭客户端连接");
            client.close();
        }
        client = null;
        if (server != null) {
            try {
                logInfo("【WiFi服务器】停止服务器，等待1秒");
                server.stop(1000);
                logInfo("【WiFi服务器】服务器已停止");
            } catch (InterruptedException e) {
                logError("stopServer Error:" + e.getLocalizedMessage());
                logError("【WiFi服务器】停止服务器时发生异常: " + e.getLocalizedMessage());
            }
        }
        server = null;
    }

    /**
     * Callbacks for parsed messages and onOtherBytes run on AsyncUtils tasks, while
     * clientConnected, clientDisconnect and onPortInUse are called directly from the server's
     * callbacks.
     */
    public interface ClientListener {

        // 监听连接操作
        void clientConnected();

        void clientDisconnect();

        // 端口被占用事件
        void onPortInUse();

        void onSayHello(SayHelloMsg sayHrllo);

        void onHeartbeatPing(HeartbeatPingMsg heartbeatPing);

        // 错误全局错误回调
        void onUniversalErr(UniversalErrMsg universalErr);

        void onWifiClose(WifiCloseMsg wifiClose);

        void onOtaStatus(OtaStatusMsg otaStatus);

        void onOtaPackageRequest(OtaPackageRequestMsg pkg);

        // 监听返回的操作
        void onOtherBytes(byte[] bytes);

        void clientTips(TipsMsg tips);

    }

}
