/*
 * Pushes a firmware file to the active device, as a lazily created singleton that keeps one
 * transfer's state in its fields. startPush opens the file and sends a start request over BLE,
 * using a file CRC as the uid. Device replies go to onBleResponse. Offset requests there start
 * SendFileLoop on a single-thread executor, which reads one packet, sends it and waits for its
 * write result before moving to the next offset. After the last packet, sendFinish retries a
 * finish command until the device answers, and the final status goes to the DeviceCallback. A
 * separate path, prepareFile followed by sendFileWifi, streams a byte range through a
 * WifiSocketOperation at a paced rate. reportError and cancel tear down the file and executors,
 * and reportError also drops the handlers for responses 50 and 52.
 */
package app.ble2;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.agent.DeviceAgent;

import app.ble.BluetoothLeOperation;

import app.ble.response.FotaResult;
import app.ble.response.OtaProgressResponse;
import app.ble.response.OtaStatusResponse;

import pen.wifi.request.FinishRequest;
import pen.wifi.request.StartRequest;

import callback.DeviceCallback;
import callback.ProgressCallback;

import command.SendRequest;

import packet.DataPacket;

import wifi.WifiSocketOperation;

public class OtaPushHelper {

    private final String tag = "OtaPushHelper";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile OtaPushHelper instance;

    private String filePath;
    private String fileInfo;
    private DeviceCallback callback;
    private long uid;
    private String fileVersion;
    /**
     * True from startPush until a final status, an error or a cancel; startPush rejects a second
     * push while it is set.
     */
    private boolean sending = false;
    /**
     * Set by cancel and cleared by startPush; it makes sendDefaultFinish send status 1 instead of
     * 0, and SendFileLoop checks it before each packet.
     */
    private boolean userInterrupted = false;
    /**
     * Shared by the BLE send loop, the WiFi task and the teardown paths; it is set to null
     * whenever it is closed, and both send loops stop when they see null.
     */
    private RandomAccessFile file;
    private int flags;
    private long fileLength;
    /**
     * A non-null executor that is not shut down means a BLE send loop is active; onBleResponse
     * uses this to decide between starting a loop and queueing a requested position.
     */
    private ExecutorService loopExecutor;
    private final int resultSuccess = 0;
    private final int resultFail = 1;
    /**
     * Device status that reportDeviceStatus maps to DEVICE_MODE_NOT_MATCH.
     */
    private final int codeModeMismatch = 255;
    /**
     * Offset and length of the next packet SendFileLoop sends; a length of -1 or 0 means a full
     * packet.
     */
    private long resumeOffset = -1;
    private long resumeLength = -1;
    /**
     * Position the device requested while a packet was in flight; onSendFileResult applies it
     * after that packet's result, and a length of -1 means nothing is pending.
     */
    private long pendingOffset = -1;
    private long pendingLength = -1;
    /**
     * Packet size used by the BLE loop when wifi is set; otherwise 160 bytes.
     */
    private final int shortPacketSize = 40;
    /**
     * Number of finish attempts sendFinish makes; the error callback fires only on the last one.
     */
    private final int maxRetryCount = 5;
    /**
     * Both counters are reset to zero by sendStartRequest.
     */
    private long bytesSent = 0;
    private long bytesAcked = 0;
    private boolean wifi = false;
    /**
     * Once true, sendFinish returns at once; onSendFileResult sets it after the last packet's
     * finish, and startPush clears it.
     */
    private boolean sendFinished = false;
    private ExecutorService fileSendExecutor; // For WiFi OTA file sending
    private volatile boolean fileSendRunning = false; // Flag to control file sending
    private WifiSocketOperation sender;
    /**
     * Set by sendFileWifi and used for progress by both the WiFi task and SendFileLoop's write
     * results.
     */
    private ProgressCallback progressCallback;

    /**
     * Singleton.
     *
     * @return Entity.
     */
    public static OtaPushHelper getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, keeps two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (OtaPushHelper.class) {
                if (instance == null) {
                    instance = new OtaPushHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Start OTA upgrade.
     *
     * @param filePath    Bin file path.
     * @param fileVersion Version.
     * @param fileInfo    Info.
     * @param flags       Flags.
     * @param callback    Callback.
     */
    public void startPush(String filePath, String fileVersion, String fileInfo, int flags, DeviceCallback callback) {

        // reportError also clears sending, closes the current file and stops the loop, so the push
        // already running is torn down as well.
        if (isSending()) {
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_RESTART);
            return;
        }

        // Set before the file checks; the error paths below rely on reportError to clear it again.
        sending = true;
        userInterrupted = false;
        sendFinished = false; // 防止重复发送
        this.callback = callback;

        File inputFile = new File(filePath);

        // callback was assigned just above, so this failure reaches the new caller's otaPushError.
        if (!inputFile.exists()) {
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_NOT_EXISTS);
            return;
        }

        try {
            // The file is opened read-only and stays open in the field for the whole transfer.
            file = new RandomAccessFile(inputFile, "r");
            fileLength = file.length();
        } catch (IOException e) {
            PenLog.error(tag, e);
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_ERROR);
            return;
        }

        // An empty file is reported as a file error, with the handle closed first.
        if (fileLength <= 0) {
            sending = false;
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
                file = null;
            }
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_ERROR);
            return;
        }

        this.filePath = filePath;
        this.fileVersion = fileVersion;
        this.fileInfo = fileInfo;
        this.flags = flags;
        this.callback = callback;

        // The flag was cleared above, so this only catches a cancel() that ran while the file was
        // being opened.
        if (userInterrupted) {
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT);
            return;
        }

        // From here the transfer is driven by device responses that arrive in onBleResponse.
        sendStartRequest();
    }

    /**
     * Streams bytes from startPos up to endPos of the already opened file to sender in a
     * background task, starting about startSpeed packets per second. It returns silently on
     * non-positive sizes or speed, on an unopened file, on a start at or past the end, or when a
     * task is already running.
     */
    public void sendFileWifi(WifiSocketOperation sender, int startPos, int endPos, int packetSize, int packetMode, int startSpeed ,ProgressCallback callback) {
        if(packetSize <= 0 || endPos <= 0 || startSpeed <= 0){
            return;
        }

        this.progressCallback = callback;
        // 存储发送者
        this.sender = sender;

        // 如果文件发送任务已在运行，则阻止并发启动
        if (fileSendRunning) {
            return;
        }

        // 1. 前置检查：确保文件可用
        if (file == null || fileLength <= 0) {
            return;
        }

        // 如果起始位置已超过文件大小，直接返回
        if (startPos >= fileLength) {
            return;
        }

        // The interval is the time between packet starts, e.g. startSpeed 20 gives 1000 / 20 = 50
        // ms; a speed above 1000 gives 0, so packets are not paced.
        int interval = 0;
        if (startSpeed > 0) {
            interval = 1000 / startSpeed;
        } else {
            interval = 100;
        }

        // 2. 初始化线程池，仅在需要时创建
        if (fileSendExecutor == null || fileSendExecutor.isShutdown()) {
            // One thread with a queue of one and AbortPolicy; a submission while one task runs and
            // another waits throws RejectedExecutionException.
            ThreadFactory wifiOtaPushPoolThreadFactory = new ThreadFactoryBuilder()
                    .setNameFormat("tnt-wifi-ota-push-pool-%d").build();
            fileSendExecutor =
                    new ThreadPoolExecutor(1, 1,
                            0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(1),
                            wifiOtaPushPoolThreadFactory,
                            new ThreadPoolExecutor.AbortPolicy());
        }

        final int finalIntervalMs = interval;
        // 3. 提交文件发送任务到线程池
        fileSendRunning = true;
        fileSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 定位到起始位置
                    if (startPos >= 0) {
                        file.seek(startPos);
                    }

                    int currentLoc = startPos;

                    // 循环发送数据包
                    while (currentLoc < endPos && file != null) {
                        // 记录循环开始时间，用于精确控制间隔
                        long startTime = System.currentTimeMillis();

                        // 计算当前数据包的大小
                        int thisPacketSize = packetSize;
                        // Trims the last packet to end exactly at endPos, e.g. currentLoc 960,
                        // packetSize 128, endPos 1000 gives 40 bytes.
                        if (currentLoc + thisPacketSize > endPos) {
                            thisPacketSize = endPos - currentLoc;
                        }

                        // 读取文件数据
                        byte[] packetData = new byte[thisPacketSize];
                        int actualRead = file.read(packetData);

                        if (actualRead <= 0) {
                            break; // 文件读取结束或出错
                        }

                        // 如果读取的字节数小于请求的大小，调整数据包数据
                        if (actualRead < thisPacketSize) {
                            byte[] adjustedData = new byte[actualRead];
                            System.arraycopy(packetData, 0, adjustedData, 0, actualRead);
                            packetData = adjustedData;
                        }

                        currentLoc += actualRead;

                        // 判断是否为最后一个数据包
                        boolean isLast = currentLoc >= fileLength;

                        // 创建并发送数据包，偏移量为本包的起始位置
                        DataPacket packet = new DataPacket(currentLoc - actualRead, actualRead, isLast, packetMode, packetData);
                        SendRequest request = new SendRequest(new int[]{0x15}, packet.toBytes(), true, null);

                        // 发送数据
                        if (sender != null) {
                            // Packets are queued without waiting for any result; the pacing below
                            // is the only flow control in this loop.
                            sender.enqueueRequest(request);
                        } else {
                            break; // sender 丢失
                        }

                        // 计算已用时间和剩余等待时间
                        long elapsedTime = System.currentTimeMillis() - startTime;

                        if (progressCallback != null) {
                            // 计算进度
                            double progress = (double)currentLoc / (double)fileLength * 100.0;
                            progressCallback.otaPushProgress(progress);
                        }

                        if (isLast) {
                            // 最后一个数据包，确保进度为 100%
                            if (progressCallback != null) {
                                progressCallback.otaPushProgress(100.0);
                            }
                            // 发送完成循环结束
                            fileSendRunning = false;
                            break;
                        }

                        // 检查是否达到结束位置
                        if (currentLoc >= endPos) {
                            break;
                        }

                        // 等待间隔时间（将间隔时间分配在处理数据中）
                        if (finalIntervalMs > 0) {
                            // Only the rest of the interval is slept, e.g. a 50 ms interval with
                            // 12 ms already spent sleeps 38 ms; if sending took longer than the
                            // interval, it does not sleep.
                            long waitTime = finalIntervalMs - elapsedTime;
                            if (waitTime > 0) {
                                try {
                                    Thread.sleep(waitTime);
                                } catch (InterruptedException e) {
                                    // Restores the interrupt status for the pool thread and ends
                                    // the loop.
                                    Thread.currentThread().interrupt();
                                    break;
                                }
                            }
                        }
                    }

                    // 任务结束，重置 fileSendRunning
                    fileSendRunning = false;

                } catch (IOException e) {
                    PenLog.error(tag, "WiFi OTA: Error reading file", e);
                    fileSendRunning = false;
                } catch (Exception e) {
                    PenLog.error(tag, "WiFi OTA: Unexpected error", e);
                    fileSendRunning = false;
                }
            }
        });
    }

    /**
     * Stops the WiFi stream by closing and nulling the shared file, which the task sees at its
     * next read or loop check. The executor is left running for reuse by the next sendFileWifi.
     */
    public void stopWifiSend() {
        // 停止WiFi文件传输
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                PenLog.error(tag, "WiFi OTA: Error closing file", e);
            }
            file = null; // 标记文件已关闭，防止任务继续读取
        }
        // 设置标志为 false
        fileSendRunning = false;
    }

    public int getFileSize(){
        // Length of the file last opened by startPush or prepareFile; it is 0 before any file is
        // opened and is not reset on close.
        return (int) fileLength;
    }

    private int getPacketSize() {
            // The same value is passed to DataPacket in the position where sendFileWifi passes
            // packetMode.
            return wifi ? shortPacketSize : 160;
    }

    public int getUidInt() {
        // uid is always assigned from computeFileCrc, which returns an int in sendStartRequest, so
        // the cast gives back the stored CRC.
        return (int) uid;
    }

    public boolean isSending() {
        return sending;
    }

    /**
     * Get status.
     *
     * @param response Results.
     * @param status   Status.
     */
    private void onSendCommandResult(byte[] response, int status) {
        // A non-zero status means the start request could not be written; 0 is success and needs
        // no action.
        if (status != 0) {
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
        }
    }


    /**
     * Handles the device responses to the OTA start request.
     *
     * @param sender BLE operation the responses arrive on.
     * @param value  Response data reported by the device.
     */
    private void onBleResponse(BluetoothLeOperation sender, byte[] value) {
        // Byte 0 must be 1, otherwise the message is ignored; the uint16 at offset 1 selects how
        // the rest is parsed.
        int portType = TntBleCommUtils.getInstance().readUint8(value, 0);
        if (portType != 1) {
            PenLog.warn(tag, "portType miss match " + portType + "!=local:1");
            return;
        }
        // This local shadows the tag field, so the logging below uses this.tag.
        int tag = TntBleCommUtils.getInstance().readUint16(value, 1);
        switch (tag) {
            // Status response: status 2 keeps the push open, and any other status ends it, closing
            // the file, dropping the 52 handler and reporting success for 0 or a mapped error
            // otherwise. It is ignored after a cancel.
            case 51: {
                OtaStatusResponse response = null;
                try {
                    response = new OtaStatusResponse(value);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                // A parse failure leaves response null, and replies carrying another file's uid
                // are dropped.
                if (response != null && response.getUid() == uid) {
                    if (!userInterrupted) {
                        int status = response.getStatus();
                        if (status != 2) {
                            sending = false;
                            if (file != null) {
                                try {
                                    file.close();
                                } catch (IOException ignored) {
                                }
                                file = null;
                            }
                            PenLog.info(this.tag, "removeResponse OtaPushCallback");
                            sender.removeResponse(52);
                            if (status == resultSuccess) {
                                if (callback != null) {
                                    callback.otaPushFinish();
                                }
                            } else {
                                reportDeviceStatus(status);
                            }
                        } else {
                            PenLog.info(this.tag, "status=2 waiting call message");
                        }
                    }
                }
                break;
            }
            // Offset request: when no send loop is active, one starts at the requested position;
            // otherwise the position is stored as pending and SendFileLoop takes it after the
            // current packet's result.
            case 52: {
                OtaProgressResponse response = null;
                try {
                    response = new OtaProgressResponse(value);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    // Breaks here because response would be null below.
                    break;
                }
                if (response.getUid() == uid) {
                    long currentOffset = response.getOffset();
                    long currentLength = response.getLength();
                    // A length larger than the file is treated as 0, which SendFileLoop replaces
                    // with a full packet.
                    if (currentLength > fileLength) {
                        currentLength = 0;
                    }
                    // A loop counts as active only while its executor is live and the file is
                    // open.
                    if (loopExecutor == null || loopExecutor.isShutdown() || file == null) {
                        startSendingFile(currentOffset, currentLength);
                    } else {
                        pendingOffset = currentOffset;
                        pendingLength = currentLength;
                    }
                } else {
                    PenLog.warn(this.tag, "uid miss match " + response.getUid() + "!=local:" + uid);
                }
                break;
            }
            // Result message: only non-success statuses act on it, stopping the loop and reporting
            // the mapped error; success is reported through the status 51 path instead.
            case 50: {
                FotaResult response = null;
                try {
                    response = new FotaResult(value);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                if (response != null && response.getUid() == uid) {
                    int status = response.getStatus();
                    if (status != resultSuccess) {
                        sending = false;
                        if (file != null) {
                            try {
                                file.close();
                            } catch (IOException ignored) {
                            }
                            file = null;
                        }
                        // shutdown does not interrupt the loop; its while condition fails at the
                        // next check, and nulling the field also ends that condition.
                        if (loopExecutor != null && !loopExecutor.isShutdown()) {
                            loopExecutor.shutdown();
                        }
                        loopExecutor = null;
                        reportDeviceStatus(status);
                    }
                }
                break;
            }
        }
    }

    /**
     * Maps a device status to an error; unlisted codes, including 0 and 1, fall back to
     * DEVICE_UPGRADE_FAIL, e.g. 8 gives DEVICE_SPACE_LOW. Status 2 reaches here only from the
     * result (50) path, since the status paths treat 2 as waiting.
     */
    private void reportDeviceStatus(int status) {
        Constants.OtaPushError error = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL;
        switch (status) {
            case 2:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH;
                break;
            case 3:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL;
                break;
            case 4:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE;
                break;
            case 5:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT;
                break;
            case 6:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_U_DISK_MODE;
                break;
            case 7:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_RECORDING;
                break;
            case 8:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_SPACE_LOW;
                break;
            case 9:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_WORKING_NOW;
                break;
            case 10:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_G101_NO_CHARGING;
                break;
            case 11:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_G101_POWER_LOW;
                break;
            case 12:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_G101_MODE_TRANS;
                break;
            // Works as a case label because the field is a final int with a constant initializer.
            case codeModeMismatch:
                error = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_MODE_NOT_MATCH;
                break;
        }
        reportError(error);
    }

    /**
     * Opens the file and computes its CRC as uid without sending a start request, for use by
     * sendFileWifi. It replaces any file already open and does not set sending. On failure it
     * reports an error and returns false.
     */
    public boolean prepareFile(String filePath) {
        File inputFile = new File(filePath);
        if (!inputFile.exists()) {
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_NOT_EXISTS);
            return false;
        }
        // Any previously open file is closed first so its handle is not lost when the field is
        // replaced.
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
        try {
            file = new RandomAccessFile(inputFile, "r");
            fileLength = file.length();
            // Stored as uid so getUidInt returns the CRC of this file.
            uid = CrcUtils.computeFileCrc(filePath);
        } catch (IOException e) {
            PenLog.error(tag, e);
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_ERROR);
            return false;
        }

        if (fileLength <= 0) {
            sending = false;
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
                file = null;
            }
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_ERROR);
            return false;
        }
        this.filePath = filePath;
        return true;
    }

    /**
     * Error feedback.
     *
     * @param error Type.
     */
    private void reportError(Constants.OtaPushError error) {
        // Central teardown, reached from the send loop thread and BLE callbacks as well as from
        // public methods. State is cleared before the callback runs, so a callback that starts a
        // new push sees sending as false.
        sending = false;
        if (file != null) {
            try {
                file.close();
            } catch (Exception ignored) {

            }
            file = null;
        }

        // shutdown only marks the executor; a running SendFileLoop leaves at its next loop check
        // or returns right after calling this.
        if (loopExecutor != null && !loopExecutor.isShutdown()) {
            loopExecutor.shutdown();
        }
        loopExecutor = null;

        // Drops the handlers for responses 50 and 52, so later offset or result messages for this
        // push are not handled.
        DeviceAgent instance = DeviceAgent.peekInstance();
        BluetoothLeOperation bluetoothOperation = instance.getActiveDevice().getBleOperation();
        if (bluetoothOperation != null) {
            bluetoothOperation.removeResponse(50);
            bluetoothOperation.removeResponse(52);
        }

        if (callback != null) {
            callback.otaPushError(error);
        }
    }

    private void sendDefaultFinish() {
        // Sends finish status 1 after a user cancel and 0 otherwise.
        sendFinish(userInterrupted ? 1 : 0);
    }

    /**
     * Send the finish command to the device, retrying until it answers.
     *
     * @param status Finish status sent to the device.
     */
    private void sendFinish(int status) {
        // Skips once the last packet's finish has been sent, as flagged in onSendFileResult;
        // startPush clears the flag.
        if (sendFinished) {
            return;
        }
        PenLog.info(this.tag, "sendFinish:" + status);
        // Stops the send loop first; when called from the loop thread itself, shutdown only marks
        // the executor, so the current run still returns normally.
        if (loopExecutor != null && !loopExecutor.isShutdown()) {
            loopExecutor.shutdown();
            loopExecutor = null;
        }
        DeviceAgent instance = DeviceAgent.peekInstance();
        BluetoothLeOperation bluetoothLeOperation = instance.getActiveDevice().getBleOperation();
        // Without a BLE link the finish command is not sent and nothing is reported.
        if (bluetoothLeOperation == null) {
            return;
        }
        // Each call gets its own single-thread executor, owned by the retry task; its shutdown
        // state also serves as the signal that the device answered or the link dropped.
        ThreadFactory sendFinishThreadFactory = new ThreadFactoryBuilder().setNameFormat("tnt-sendFinish-pool-%d").build();
        ThreadPoolExecutor executorService =
                new ThreadPoolExecutor(1, 1,
                        0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(1),
                        sendFinishThreadFactory,
                        new ThreadPoolExecutor.AbortPolicy());
        executorService.execute(new Runnable() {

            // isResult is set when the device answers, count counts attempts, and needSendAgain
            // stays true while the current attempt has no write result.
            private boolean isResult = false;
            private int count = 0;
            private boolean needSendAgain = false;

            @Override
            public void run() {
                // Up to maxRetryCount (5) attempts, ending early once the device answers or the
                // executor is shut down by onResponse or a disconnect.
                while (!isResult && count < maxRetryCount && !executorService.isShutdown()) {
                    PenLog.info(tag, "sendFinish count:" + count);
                    if (bluetoothLeOperation == null || !bluetoothLeOperation.isConnected()) {
                        PenLog.info(tag, "bluetoothLeOperation is disconnect");
                        executorService.shutdown();
                        return;
                    }
                    // Cleared by onSendFinishResult when the write result arrives, or just below
                    // when sendData fails, which ends the wait loop.
                    needSendAgain = true;
                    // Listens for response 51, which goes to onResponse with this executor so the
                    // answer can stop the retries.
                    boolean sendFinishResult = bluetoothLeOperation.sendData(new int[]{51},
                            new FinishRequest(uid, status).toBytes(),
                            (response, code) -> onSendFinishResult(response, code),
                            value -> onResponse(executorService, bluetoothLeOperation, value));
                    if (!sendFinishResult) {
                        needSendAgain = false;
                        // Only the last attempt (count 4) reports the failure, and not after a
                        // user cancel.
                        if (callback != null && !userInterrupted && count >= maxRetryCount - 1) {
                            callback.otaPushError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
                        }
                    }
                    int temp = 0;
                    // Waits in 600 ms slices, at most 10 times (about 6 s), until the write result
                    // clears needSendAgain. The object is local, so nothing else notifies it and
                    // each wait lasts the full slice; at least one slice runs even when sendData
                    // failed.
                    do {
                        // wait for a response, but every 600 milliseconds, then wait for timeout in a loop
                        Object object = new Object();
                        synchronized (object) {
                            object.notify();
                            try {
                                object.wait(600);
                            } catch (InterruptedException e) {
                                PenLog.error(tag, e, "sendFinish : count:" + count);
                            }
                            object.notify();
                        }
                        temp++;
                        if (temp >= 10) {
                            break;
                        }
                    } while (needSendAgain);
                    // A write that succeeded but got no device answer still leads to another
                    // attempt.
                    count++;
                }
                PenLog.info(tag, "sendFinish executorService purge if (isResult(" + isResult + ") || count(" + count + ") >= " + maxRetryCount + " || isShutdown(" + executorService.isShutdown() + "))");
                // Shutting down here also makes onResponse ignore any answer that arrives after
                // the retries are exhausted.
                executorService.shutdown();
            }

            /**
             * The transmission result.
             */
            private void onSendFinishResult(byte[] response, int status) {
                // Ends the wait for this attempt; a failed write is reported only on the last
                // attempt and not after a cancel.
                needSendAgain = false;
                if (status != 0 && !userInterrupted && count >= maxRetryCount - 1) {
                    reportError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
                }
            }

            /**
             * Handles the device answer to the finish command.
             *
             * @param object               Executor running this retry loop.
             * @param bluetoothLeOperation BLE operation the answer arrived on.
             * @param response             Response data.
             */
            private void onResponse(ThreadPoolExecutor object, BluetoothLeOperation bluetoothLeOperation, byte[] response) {
                // The first answer wins: later answers see the executor shut down, and shutting it
                // down here stops the retry loop at its next check. The status is then handled as
                // in onBleResponse's status case.
                if (object.isShutdown()) {
                    return;
                }
                object.shutdown();
                PenLog.info(tag, "sendFinish executorService purge isResult");
                isResult = true;
                OtaStatusResponse statusResult = null;
                try {
                    statusResult = new OtaStatusResponse(response);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                if (statusResult != null && statusResult.getUid() == uid) {
                    if (!userInterrupted) {
                        int status = statusResult.getStatus();
                        // Status 2 leaves the push open; every other status closes the file and
                        // reports success or the mapped error.
                        if (status != 2) {
                            sending = false;
                            if (file != null) {
                                try {
                                    file.close();
                                } catch (IOException ignored) {
                                }
                                file = null;
                            }
                            PenLog.info(tag, "removeResponse OtaPushCallback");
                            bluetoothLeOperation.removeResponse(52);
                            if (status == resultSuccess) {
                                if (callback != null) {
                                    callback.otaPushFinish();
                                }
                            } else {
                                reportDeviceStatus(status);
                            }
                        } else {
                            PenLog.info(tag, "status=2 waiting call message");
                        }
                    }
                }
            }
        });
    }


    /**
     * Cancel OTA update.
     */
    public void cancel() {
        // With a BLE loop running, cancel only shuts its executor down; the loop then sends the
        // finish and reports the interrupt itself. Otherwise, if a push is open, it sends finish
        // status 1 and reports the interrupt here.
        userInterrupted = true;
        if (loopExecutor != null && !loopExecutor.isShutdown()) {
            loopExecutor.shutdown();
        } else {
            if (sending && !sendFinished) {
                sendDefaultFinish();
                reportError(Constants.OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT);
            }
            sending = false;
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
                file = null;
            }
        }
        loopExecutor = null;
        // shutdown does not interrupt a running WiFi task; it stops on its own checks, such as the
        // file having been closed.
        fileSendRunning = false;
        if (fileSendExecutor != null && !fileSendExecutor.isShutdown()) {
            fileSendExecutor.shutdown();
        }
        fileSendExecutor = null;
    }

    /**
     * Whether the transfer runs over WiFi; selects the packet size.
     */
    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    /**
     * Send OTA upgrade command.
     */
    private void sendStartRequest() {
        // Needs the active device's BLE operation; without one the push ends with a send error.
        DeviceAgent instance = DeviceAgent.peekInstance();
        BluetoothLeOperation bluetoothLeOperation = instance.getActiveDevice().getBleOperation();
        if (bluetoothLeOperation == null) {
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
            return;
        }
        bytesSent = 0;
        bytesAcked = 0;
        // The file CRC is used both as the uid that replies are matched against and as the fileUid
        // field of the request.
        int fileUid = CrcUtils.computeFileCrc(filePath);
        uid = fileUid;
        PenLog.error(tag, "fileSize:" + fileLength);
        // Registers for responses 50, 51 and 52, all routed to onBleResponse with this BLE
        // operation.
        boolean onBluetoothPrepare = bluetoothLeOperation.sendData(new int[]{50, 51, 52},
                new StartRequest(uid, fileVersion, fileInfo, flags, fileLength, fileUid).toBytes(),
                this::onSendCommandResult,
                value -> onBleResponse(bluetoothLeOperation, value));
        if (!onBluetoothPrepare) {
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
            return;
        }
    }


    /**
     * Start the loop that pushes the file from the position the device asked for.
     *
     * @param currentOffset Current position.
     * @param currentLength Requested length.
     */
    private void startSendingFile(long currentOffset, long currentLength) {
        PenLog.error(tag, "StartSendFile.....");
        // A cancel that arrives before the loop starts ends the push here instead of starting one.
        if (sending && userInterrupted) {
            sendDefaultFinish();
            reportError(Constants.OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT);
            return;
        }

        // The requested position becomes the first packet; pending values are left as they are.
        resumeOffset = currentOffset;
        resumeLength = currentLength;
        ThreadFactory bleFotaPushPool = new ThreadFactoryBuilder().setNameFormat("tnt-ble-fota-push-loops-pool-%d").build();
        // A new executor replaces loopExecutor, and its presence is what makes onBleResponse queue
        // later requests instead of starting another loop.
        loopExecutor =
                new ThreadPoolExecutor(1, 1,
                        0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(1),
                        bleFotaPushPool,
                        new ThreadPoolExecutor.AbortPolicy());
        // Create Runnable
        final Runnable threadRunnable = new SendFileLoop(this);

        // Put Runnable to ThreadPool
        loopExecutor.execute(threadRunnable);
    }

    /**
     * Sends one packet at a time: it reads at resumeOffset, sends, and waits for the write result,
     * which moves resumeOffset on. It repeats until the executor is shut down or nulled, the file
     * is closed, or an error occurs. After the last packet, sendFinish shuts the executor down,
     * and that is how the loop ends normally.
     */
    private class SendFileLoop implements Runnable {
        private final OtaPushHelper helper;
        /**
         * Guards waitingResult between the loop thread and the write-result callback.
         */
        private final Object lock = new Object();
        // true while a sent packet has no result yet
        private boolean waitingResult = false;

        SendFileLoop(OtaPushHelper helper) {
            this.helper = helper;
        }

        @Override
        public void run() {
            PenLog.info(helper.tag, "loopExecutor in");
            while (helper.loopExecutor != null && !helper.loopExecutor.isShutdown() && helper.file != null) {
                if (helper.userInterrupted) {
                    PenLog.info(helper.tag, "otaPush userInterrupted is true");
                    helper.sendDefaultFinish();
                    helper.reportError(Constants.OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT);
                    return;
                }
                long startOffset = helper.resumeOffset;
                int currentLength = (int) helper.resumeLength;
                // The requested length is capped at the packet size, and -1 or 0 means a full
                // packet, e.g. with wifi off a length of 500 becomes 160 and 64 stays 64.
                if (currentLength <= 0 || currentLength > helper.getPacketSize()) {
                    currentLength = helper.getPacketSize();
                }
                byte[] data = new byte[currentLength];
                int dataToReadLength;
                try {
                    // Seeks on every packet because the next offset may jump to a pending position
                    // requested by the device.
                    helper.file.seek(startOffset);
                    dataToReadLength = helper.file.read(data);
                } catch (IOException e) {
                    helper.sendDefaultFinish();
                    helper.reportError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_ERROR);
                    PenLog.error(helper.tag, e);
                    PenLog.info(helper.tag, "loopExecutor in loopExecutor.break.");
                    return;
                }
                // read returns -1 when the offset is at or past end of file, and this is reported
                // as a file error after sending finish.
                if (dataToReadLength <= 0) {
                    PenLog.info(helper.tag, "not found next file, brake");
                    helper.sendDefaultFinish();
                    helper.reportError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_ERROR);
                    return;
                }
                // Trims to the bytes actually read, e.g. a 1000-byte file at offset 960 with 160
                // requested gives 40 bytes.
                if (dataToReadLength < currentLength) {
                    byte[] tempData = new byte[dataToReadLength];
                    System.arraycopy(data, 0, tempData, 0, dataToReadLength);
                    data = tempData;
                    currentLength = dataToReadLength;
                }
                // Marks the last packet: 960 + 40 >= 1000 is true.
                boolean result = startOffset + currentLength >= helper.fileLength;
                PenLog.info(helper.tag, "currentUpdatePos: " + startOffset + " + currentSendDataLength :" + currentLength);
                DeviceAgent instance = DeviceAgent.peekInstance();
                BluetoothLeOperation bluetoothLeOperation = instance.getActiveDevice().getBleOperation();
                // A lost link is reported as a user interrupt.
                if (bluetoothLeOperation == null || !bluetoothLeOperation.isConnected()) {
                    PenLog.info(helper.tag, "otaPush bluetoothLeOperation == null break");
                    helper.sendDefaultFinish();
                    helper.reportError(Constants.OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT);
                    return;
                }
                DataPacket packet = new DataPacket((int) startOffset, currentLength, result, helper.getPacketSize(), data);
                final int sendLength = currentLength;
                synchronized (lock) {
                    // Set before sendData so a result that arrives before the wait starts is not
                    // lost; the callback clears it under the same lock.
                    waitingResult = true;
                }
                // No response ids are registered, so progress depends only on the write-result
                // callback.
                boolean sendFileResult = bluetoothLeOperation.sendData(new int[]{},
                        packet.toBytes(),
                        (response, responseCode) -> onSendFileResult(startOffset, sendLength, responseCode),
                        value -> {
                        });
                if (!sendFileResult) {
                    helper.sendDefaultFinish();
                    helper.reportError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
                    PenLog.info(helper.tag, "loopExecutor otaPush fail break.");
                    return;
                }
                boolean timedOut;
                synchronized (lock) {
                    int waitCount = 0;
                    // Up to 10 waits of 600 ms (about 6 s); the flag is checked again after each
                    // wait, so early notifies and spurious wakeups are handled.
                    while (waitingResult && waitCount < 10) {
                        try {
                            lock.wait(600);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            // An interrupt ends the loop without sending finish or reporting an
                            // error.
                            return;
                        }
                        waitCount++;
                    }
                    timedOut = waitingResult;
                }
                // No write result within the waits ends the push with a send error.
                if (timedOut) {
                    helper.sendDefaultFinish();
                    helper.reportError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
                    PenLog.info(helper.tag, "loopExecutor otaPush fail break.");
                    return;
                }
            }
            PenLog.info(helper.tag, "loopExecutor in loopExecutor.break.");
            // The loop was left through shutdown or a closed file; if that came from a user cancel
            // while the push is still open, finish is sent and the interrupt reported.
            if (helper.userInterrupted && helper.sending && !helper.sendFinished) {
                helper.sendDefaultFinish();
                helper.reportError(Constants.OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT);
            }
        }

        /**
         * Runs in the write-result callback. A failure sends finish and reports an error. A
         * success moves resumeOffset to the end of this packet, or to a pending device request,
         * and the last packet triggers the finish instead.
         */
        private void onSendFileResult(long startOffset, int currentLength, int status) {
            if (status != 0) {
                helper.resumeLength = -1; // Clear resume length on error
                helper.sendDefaultFinish();
                helper.reportError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
            } else {
                // Reset resume length on success
                helper.resumeLength = -1;
                // e.g. offset 320 + 160 = 480, which is 48.0 percent of a 1000-byte file.
                long bytesSentSoFar = startOffset + currentLength;
                boolean isLastPacket = bytesSentSoFar >= helper.fileLength;

                if (helper.progressCallback != null) {
                    double progress = ((double) bytesSentSoFar / (double) (helper.fileLength) * 100.0);
                    helper.progressCallback.otaPushProgress(progress);
                }

                if (isLastPacket) {
                    if (helper.progressCallback != null) {
                        helper.progressCallback.otaPushProgress(100.0);
                    }
                    helper.sendDefaultFinish();
                    // Set after sendDefaultFinish so that call still runs; later finish calls then
                    // return at once.
                    helper.sendFinished = true;
                } else if (helper.pendingLength != -1) {
                    // the device asked for another position meanwhile
                    helper.resumeOffset = helper.pendingOffset;
                    // Only -1 means nothing pending, so a pending length of 0 (clamped in
                    // onBleResponse) still moves the position and gives a full packet.
                    helper.resumeLength = helper.pendingLength;
                    helper.pendingOffset = -1;
                    helper.pendingLength = -1;
                } else {
                    // resumeLength stays -1, so the next packet is a full packet.
                    helper.resumeOffset = bytesSentSoFar;
                }
            }
            // Wakes the loop on every outcome; after an error or the last packet it finds the
            // executor gone and leaves.
            synchronized (lock) {
                waitingResult = false;
                lock.notifyAll();
            }
        }
    }
}
