package app.ble2;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import app.ble.response.GetRecSessionsRsp;

/**
 * Gathers the packets of one file-list reply (command 26). Each packet echoes the request id at
 * offset 3, so packets of an earlier request are dropped. The list is complete once it holds
 * the total the pen announced.
 */
public class FileListAssembler {
    public static volatile FileListAssembler instance;

    public int requestId = 0;
    public long timestamp;
    public int fileVersion;
    public GetRecSessionsRsp result;

    public static FileListAssembler getInstance() {
        if (instance == null) {
            synchronized (FileListAssembler.class) {
                if (instance == null) {
                    instance = new FileListAssembler();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a new request. The firmware version decides the size of the file entries (see
     * GetRecSessionsRsp.parseFileList).
     */
    public synchronized void init(long timestamp, int firmwareVersion) {
        this.requestId++;
        this.timestamp = timestamp;
        this.fileVersion = firmwareVersion;
        this.result = null;
    }

    public synchronized int getRequestId() {
        return requestId;
    }

    public synchronized void append(byte[] data) throws Exception {
        if (TntBleCommUtils.getInstance().readUint32(data, 3) != requestId) {
            return;
        }
        if (result == null) {
            result = new GetRecSessionsRsp(data);
        }
        result.parseFileList(data, fileVersion);
    }

    public synchronized boolean isComplete() {
        return result != null && result.getFileList().size() >= result.getTotals();
    }

    public synchronized GetRecSessionsRsp getResult() {
        return result;
    }
}
