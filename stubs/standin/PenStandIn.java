package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Base64;

import com.torsatec.penblesdk.entity.BleDevice;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import app.ble.BleAgentImpl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the recorder pen (a device): a BLE GATT peer under Robolectric. It offers service
 * 0x1910 with 0x2BB0 (notify, with its CCCD) and 0x2BB1 (write), and the battery service 0x180F
 * with its level 0x2A19 (read, notify, with its CCCD), which pens of port version below 5 are
 * read through. It takes the app's writes through
 * ShadowPenGatt and answers in the pen's framing, [type u8][command u16 LE][payload], on its own
 * thread. It keeps real state: its recordings (with their bytes and tags), settings, name, LED,
 * battery, the bound token and the recording in progress, and answers from it. From port version
 * 20 on it runs the RSA pre-handshake and seals every frame with ChaCha20-Poly1305 as the app
 * does. The layouts the app's code does not show are this project's own (see README).
 */
public class PenStandIn {
    static final UUID SERVICE = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("00002BB0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("00002BB1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    static final int FIRMWARE = 7;
    static final int CHUNK = 200;

    public static class Recording {
        public final long sessionId;
        public byte[] bytes;
        public final List<int[]> tags = new ArrayList<>();

        Recording(long sessionId, byte[] bytes) {
            this.sessionId = sessionId;
            this.bytes = bytes;
        }
    }

    public final String mac;
    public final String serialNumber;
    public final int portVersion;
    public String name = "Pen";
    public String boundToken;
    public final Map<Long, Recording> recordings = new LinkedHashMap<>();
    public final Map<Integer, Long> settings = new TreeMap<>();
    public boolean ledOn = true;
    public int battery = 87;
    public boolean charging = false;
    public long clockOffsetSeconds;
    public final long storageTotal = 4L << 30;
    public Recording current;
    public long currentStartMillis;
    /** Public key that signs serial numbers; when set, the pre-handshake signature must verify. */
    public PublicKey signerKey;
    public PublicKey userKey;
    public volatile boolean stalled;
    /** Leave out one data packet of the next transfer, once. */
    public volatile boolean gapOnce;
    /** Every command id the pen received, in order. */
    public final List<Integer> commands = new ArrayList<>();
    /** The files the app pushed (command 113), by type, as far as they arrived. */
    public final Map<Integer, byte[]> appFiles = new TreeMap<>();
    /** Ask for a chunk past the end of the next pushed file, once (a pen at fault). */
    public volatile boolean askPastEnd;
    /** The networks kept for syncing while idle, by index: SSID, password. */
    public final Map<Long, String[]> wifiConfigs = new TreeMap<>();
    public boolean usbEnabled = true;
    public String soundPlusKey = "";
    public final byte[] flashCid = {0x1b, 0x53, 0x4d, 0x30, 0x30, 0x30, 0x30, 0x30, 0x10, 0x12, 0x34, 0x56, 0x78, 0x01, 0x4a, 0x7f};
    public byte[] log = "pen log: boot ok\npen log: battery 87%\npen log: recording saved\n".getBytes(StandardCharsets.US_ASCII);
    /** The pen's Wi-Fi side and firmware receiver (PenWifiStandIn). */
    public final PenWifiStandIn wifi = new PenWifiStandIn(this);

    final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    final SecureRandom random = new SecureRandom();
    BluetoothGatt gatt;
    ShadowPenGatt shadowGatt;
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattCharacteristic batteryCharacteristic;
    final Map<Integer, byte[]> signature = new TreeMap<>();
    final Map<Integer, byte[]> userKeyChunks = new TreeMap<>();
    byte[] key;
    byte[] nonce;
    byte[] ad;
    int sendSeq;
    long recvSeq;
    byte[] lastFrame;
    int stream;

    public PenStandIn(String mac, String serialNumber, int portVersion) {
        this.mac = mac;
        this.serialNumber = serialNumber;
        this.portVersion = portVersion;
    }

    /** Makes the pen reachable: the app's next GATT connect to its address reaches it. */
    public PenStandIn attach() {
        ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        device.setGattConnectionInterceptor(this::onConnect);
        return this;
    }

    /** The pen as a scan would show it (bound, version V0012). */
    public BleDevice device() {
        return new BleDevice(name, mac, -40, 1, 880, "V", 12, serialNumber, 1, portVersion);
    }

    /**
     * Starts a session of the app's agent with this pen behind the licence check: what
     * BleAgentImpl.connect does once the check has passed, which is the GATT connect. The licence
     * server refuses, so device runs begin here.
     */
    public void connectBehindLicenceCheck(BleAgentImpl agent, String bindToken) {
        attach();
        agent.bindToken = bindToken;
        agent.userDisconnect = false;
        agent.bleDevice = device();
        agent.bleOperation.connect(mac);
    }

    public synchronized Recording addRecording(long sessionId, byte[] bytes) {
        Recording recording = new Recording(sessionId, bytes);
        recordings.put(sessionId, recording);
        return recording;
    }

    public synchronized List<Long> sessionIds() {
        return new ArrayList<>(recordings.keySet());
    }

    void onConnect(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        this.gatt = gatt;
        shadowGatt = Shadow.extract(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryCharacteristic = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        batteryCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        batteryCharacteristic.setValue(u8(battery));
        batteryService.addCharacteristic(batteryCharacteristic);
        shadowGatt.addDiscoverableService(batteryService);
        shadowGatt.allowCharacteristicNotification(batteryCharacteristic);
        shadowGatt.pen = this;
        thread.execute(() -> {
            key = null;
            signature.clear();
            userKeyChunks.clear();
            stream++;
        });
        // the link comes up a moment after the app asked for it
        thread.schedule(() -> shadowGatt.notifyConnection(mac), 100, TimeUnit.MILLISECONDS);
    }

    void receive(byte[] value) {
        thread.execute(() -> {
            try {
                handle(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    void handle(byte[] value) throws Exception {
        byte[] frame = value;
        if (key != null) {
            byte[] plain = chaCha(Cipher.DECRYPT_MODE, value);
            long seq = u32(plain, 0);
            if (seq <= recvSeq) {
                return;
            }
            recvSeq = seq;
            frame = Arrays.copyOfRange(plain, 4, plain.length);
        }
        if (frame[0] == 3) {
            wifi.onOtaData(frame, false);
            return;
        }
        if (frame[0] != 1) {
            return;
        }
        int command = u16(frame, 1);
        synchronized (this) {
            commands.add(command);
            answer(command, frame);
        }
    }

    void answer(int command, byte[] f) throws Exception {
        switch (command) {
            case 65041: // signature over the serial number, in packets
                signature.put(f[4] & 0xFF, Arrays.copyOfRange(f, 6, f.length));
                if (signature.size() == (f[3] & 0xFF)) {
                    if (signerKey != null && !verifies(join(signature))) {
                        return;
                    }
                    if (userKey == null) {
                        sendRaw(new byte[]{0x11, (byte) 0xFE});
                    } else {
                        sendSecret();
                    }
                }
                return;
            case 65042: // the user's public key, in packets
                userKeyChunks.put(f[4] & 0xFF, Arrays.copyOfRange(f, 5, f.length));
                if (userKeyChunks.size() == (f[3] & 0xFF)) {
                    byte[] der = Base64.decode(new String(join(userKeyChunks), StandardCharsets.US_ASCII)
                            .replaceAll("-----[A-Z ]+-----", ""), Base64.DEFAULT);
                    userKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
                    sendSecret();
                }
                return;
            case 1: { // handshake: version, step, port version, bind token
                String token = text(f, 6, 32);
                if (boundToken != null && !boundToken.equals(token)) {
                    send(frame(1, u8(1)));
                    return;
                }
                boundToken = token;
                send(frame(1, u8(0), u16b(FIRMWARE), u16b(244), u8(1), u8(1), u8(1), "V".getBytes(StandardCharsets.US_ASCII), u24b(12)));
                return;
            }
            case 4: // clock: UTC seconds, offset in minutes
                clockOffsetSeconds = u32(f, 3) - System.currentTimeMillis() / 1000;
                send(frame(4, u8(0), u8(0)));
                return;
            case 9:
                send(frame(9, u8(battery), u8(charging ? 1 : 0)));
                return;
            case 3:
                send(frame(3, u32b((boundToken != null ? 0x1000 : 0) | (current != null ? 3 : 1))));
                return;
            case 141:
                send(frame(141, u8(current != null ? 3 : 1), u8(battery), u8(charging ? 1 : 0), u8(ledOn ? 1 : 0)));
                return;
            case 8: { // setting: action (1 read, 2 write), code, value
                int code = u16(f, 4);
                if ((f[3] & 0xFF) == 2) {
                    settings.put(code, u32(f, 6));
                }
                send(frame(8, u16b(code), u32b(settings.getOrDefault(code, 0L))));
                return;
            }
            case 6: {
                long used = 0;
                for (Recording r : recordings.values()) {
                    used += r.bytes.length;
                }
                send(frame(6, u64b(storageTotal - used), u64b(storageTotal), u64b(used / 4000)));
                return;
            }
            case 26: { // file list: request id, from start time, flag
                List<Recording> list = new ArrayList<>();
                for (Recording r : recordings.values()) {
                    if (r != current && r.sessionId >= u32(f, 7)) {
                        list.add(r);
                    }
                }
                int index = 0;
                do {
                    ByteArrayOutputStream entries = new ByteArrayOutputStream();
                    int end = Math.min(index + 20, list.size());
                    for (int i = index; i < end; i++) {
                        Recording r = list.get(i);
                        entries.write(concat(u32b(r.sessionId), u32b(r.bytes.length), u8(0), u8(1)));
                    }
                    send(frame(26, Arrays.copyOfRange(f, 3, 7), u16b(list.size()), u16b(index), entries.toByteArray()));
                    index = end;
                } while (index < list.size());
                return;
            }
            case 28: { // file transfer: session id, from, to (0 = the end)
                Recording r = recordings.get(u32(f, 3));
                if (r == null) {
                    send(frame(28, Arrays.copyOfRange(f, 3, 7), u8(1)));
                    return;
                }
                long end = u32(f, 11) == 0 ? r.bytes.length : Math.min(u32(f, 11), r.bytes.length);
                send(frame(28, u32b(r.sessionId), u8(0)));
                int token = ++stream;
                thread.schedule(() -> streamFrom(token, r, (int) u32(f, 7), (int) end, 0), 3, TimeUnit.MILLISECONDS);
                return;
            }
            case 30:
                stream++;
                send(frame(30, u8(0)));
                return;
            case 31: {
                long id = u32(f, 3);
                send(frame(31, u32b(id), u8(recordings.remove(id) != null ? 0 : 1)));
                return;
            }
            case 104:
                recordings.clear();
                send(frame(104, u8(0)));
                return;
            case 107: // a new name: answered, then the radio restarts under it (the link drops)
                name = text(f, 3, 32);
                send(frame(108, name.getBytes(StandardCharsets.UTF_8), u8(0)));
                thread.schedule(() -> shadowGatt.notifyDisconnection(mac), 300, TimeUnit.MILLISECONDS);
                return;
            case 108:
                send(frame(108, name.getBytes(StandardCharsets.UTF_8), u8(0)));
                return;
            case 33:
                send(frame(33, u8(ledOn ? 0 : 1)));
                return;
            case 34:
                ledOn = f[3] != 1;
                send(frame(34, u8(ledOn ? 0 : 1)));
                return;
            case 20:
                startRecording();
                send(recordStartFrame());
                return;
            case 21:
            case 22:
                send(frame(command, u32b(current != null ? current.sessionId : 0), u8(current != null ? 0 : 1)));
                return;
            case 23: {
                Recording r = stopRecording();
                send(frame(23, u32b(r != null ? r.sessionId : 0), u8(0), u8(r != null ? 1 : 0), u32b(r != null ? r.bytes.length : 0)));
                return;
            }
            case 38: { // tags of a recording: uid, delete, previous
                Recording r = recordings.get(u32(f, 3));
                List<int[]> tags = r != null ? r.tags : new ArrayList<>();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i < Math.min(20, tags.size()); i++) {
                    out.write(concat(u32b(tags.get(i)[0]), u8(tags.get(i)[1]), u8(0), u8(0), u8(0)));
                }
                send(frame(38, Arrays.copyOfRange(f, 3, 7), u16b(tags.size()), u16b(0), out.toByteArray()));
                if (r != null && f[7] != 0) {
                    r.tags.clear();
                }
                return;
            }
            case 10: // Wi-Fi access point: mode 1 opens, 0 closes, none reads
                send(frame(10, u8(wifi.accessPoint(f))));
                return;
            case 50:
            case 51:
                wifi.onOtaCommand(command, f);
                return;
            case 5:
                boundToken = null;
                send(frame(5, u8(0)));
                return;
            case 103: // USB storage switch: on u8
                usbEnabled = f[3] != 0;
                send(frame(103, u8(0)));
                return;
            case 113: // an app file: info (type u8, size u32), or data (type, offset u32, size u16, bytes)
                appFile(f);
                return;
            case 117: { // check of a pushed file: CRC-32 u32, type u16
                byte[] file = appFiles.get(u16(f, 7));
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                if (file != null) {
                    crc.update(file);
                }
                send(frame(117, u8(file != null && crc.getValue() == u32(f, 3) ? 0 : 1)));
                return;
            }
            case 120: { // one kept network, by index
                String[] config = wifiConfigs.getOrDefault(u32(f, 3), new String[]{"", ""});
                send(frame(120, Arrays.copyOfRange(f, 3, 7), fixed(config[0]), fixed(config[1]), u8(config[1].isEmpty() ? 0 : 3)));
                return;
            }
            case 121: // keep a network: operation u8, index u32, SSID and password (length u8 + 32 bytes each)
                wifiConfigs.put(u32(f, 4), new String[]{new String(f, 9, f[8], StandardCharsets.UTF_8), new String(f, 42, f[41], StandardCharsets.UTF_8)});
                send(frame(121, u8(0)));
                return;
            case 122: { // the kept networks
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (Map.Entry<Long, String[]> e : wifiConfigs.entrySet()) {
                    out.write(concat(u32b(e.getKey()), fixed(e.getValue()[0])));
                }
                send(frame(122, u8(wifiConfigs.size()), out.toByteArray()));
                return;
            }
            case 123: // test a kept network: 0 = the test started
                send(frame(123, u32b(wifiConfigs.containsKey(u32(f, 3)) ? 0 : 1)));
                return;
            case 125: { // forget networks: count u8, indexes u32
                boolean all = true;
                for (int i = 0; i < (f[3] & 0xFF); i++) {
                    all &= wifiConfigs.remove(u32(f, 4 + 4 * i)) != null;
                }
                send(frame(125, u8(all ? 0 : 1)));
                return;
            }
            case 128: // Find My reset: the switch goes off
                settings.put(27, 0L);
                send(frame(128, u8(0)));
                return;
            case 130: // SoundPlus key, 64 bytes
                soundPlusKey = hex(Arrays.copyOfRange(f, 3, f.length)).replaceAll("(00)+$", "");
                send(frame(130, Arrays.copyOfRange(f, 3, f.length)));
                return;
            case 131:
                send(frame(131, flashCid));
                return;
            case 143: { // log sync: level u8, index u8; the log's frames, then its end
                int token = ++stream;
                send(frame(143, u32b(f[4] & 0xFF), u8(0)));
                thread.schedule(() -> streamLog(token, 0), 3, TimeUnit.MILLISECONDS);
                return;
            }
            case 145:
                stream++;
                send(frame(145, u8(0)));
                return;
            default:
        }
    }

    byte[] appFile;

    void appFile(byte[] f) {
        int type = f[3] & 0xFF;
        int offset = 0;
        if (f.length == 8) {
            appFile = new byte[(int) u32(f, 4)];
            appFiles.remove(type);
        } else {
            offset = (int) u32(f, 4);
            int size = u16(f, 8);
            System.arraycopy(f, 10, appFile, offset, size);
            offset += size;
            if (offset >= appFile.length) {
                appFiles.put(type, appFile);
            }
        }
        int size = Math.min(100, appFile.length - offset);
        if (askPastEnd) {
            askPastEnd = false;
            offset = appFile.length - 10;
            size = 20;
        }
        send(frame(113, u8(type), u32b(offset), u16b(size), u8(size <= 0 ? 1 : 0)));
    }

    void streamLog(int token, int position) {
        synchronized (this) {
            if (token != stream) {
                return;
            }
            if (position >= log.length) {
                send(frame(144, u8(0)));
                return;
            }
            int length = Math.min(100, log.length - position);
            send(concat(u8(5), u32b(position), u32b(log.length), Arrays.copyOfRange(log, position, position + length)));
        }
        thread.schedule(() -> streamLog(token, position + 100), 3, TimeUnit.MILLISECONDS);
    }

    static byte[] fixed(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return concat(u8(bytes.length), Arrays.copyOf(bytes, 32));
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /**
     * Advertises once to the app's running scans: the name, and the pen's identity as
     * manufacturer data (see BleScanUtils.parseScanResult and the README).
     */
    public void advertise() {
        byte[] id = concat(u16b(880), "V".getBytes(StandardCharsets.US_ASCII), u16b(12), u8(portVersion), u8(boundToken != null ? 1 : 0),
                serialNumber.getBytes(StandardCharsets.US_ASCII));
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = concat(u8(nameBytes.length + 1), u8(0x09), nameBytes, u8(id.length + 3), u8(0xFF), u16b(1), id);
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                android.bluetooth.le.ScanRecord.parseFromBytes(record), -40, System.nanoTime());
        org.robolectric.shadows.ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (android.bluetooth.le.ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The pen's own record button: it starts recording and tells the app. */
    public void pressRecordButton() {
        thread.execute(() -> {
            synchronized (this) {
                startRecording();
                send(recordStartFrame());
            }
        });
    }

    /** The pen's own stop: it ends the recording in progress and tells the app. */
    public void pressStopButton() {
        thread.execute(() -> {
            synchronized (this) {
                Recording r = stopRecording();
                if (r != null) {
                    send(frame(23, u32b(r.sessionId), u8(0), u8(1), u32b(r.bytes.length)));
                }
            }
        });
    }

    /** The pen's charging cable plugged in (true) or out: it tells the app its battery state. */
    public void plugCharger(boolean in) {
        thread.execute(() -> {
            synchronized (this) {
                charging = in;
                send(frame(9, u8(battery), u8(charging ? 1 : 0)));
            }
        });
    }

    /** The pen's battery level changes: its level characteristic holds it and, with notify on, tells the app. */
    public void setBattery(int level) {
        thread.execute(() -> {
            synchronized (this) {
                battery = level;
                if (batteryCharacteristic == null) {
                    return;
                }
                batteryCharacteristic.setValue(u8(level));
                byte[] cccd = batteryCharacteristic.getDescriptor(CCCD).getValue();
                if (cccd != null && cccd[0] != 0 && shadowGatt.getGattCallback() != null) {
                    shadowGatt.getGattCallback().onCharacteristicChanged(gatt, batteryCharacteristic);
                }
            }
        });
    }

    /** The pen's tag button: marks the current second of the recording in progress. */
    public synchronized void markTag(int type) {
        if (current != null) {
            current.tags.add(new int[]{(int) ((System.currentTimeMillis() - currentStartMillis) / 1000), type});
        }
    }

    /** The radio link drops with a GATT error status (such as 133). */
    public void dropLink(int status) {
        thread.execute(() -> shadowGatt.drop(gatt, status));
    }

    /** Sends the last frame again, byte for byte (as a replay on the air would). */
    public void replayLastFrame() {
        thread.execute(() -> notifyApp(lastFrame));
    }

    void startRecording() {
        if (current == null) {
            long sessionId = System.currentTimeMillis() / 1000 + clockOffsetSeconds;
            while (recordings.containsKey(sessionId)) {
                sessionId++;
            }
            current = addRecording(sessionId, new byte[0]);
            currentStartMillis = System.currentTimeMillis();
        }
    }

    byte[] recordStartFrame() {
        return frame(20, u32b(current.sessionId), u32b(0), u8(0), u8(settings.getOrDefault(16, 0L).intValue()), u32b(current.sessionId));
    }

    /** Stops recording; the file holds 80 bytes of Opus-sized frames per 20 ms recorded. */
    Recording stopRecording() {
        Recording r = current;
        if (r != null) {
            long frames = Math.max(1, (System.currentTimeMillis() - currentStartMillis) / 20);
            byte[] bytes = new byte[(int) frames * 80];
            new java.util.Random(r.sessionId).nextBytes(bytes);
            r.bytes = bytes;
            current = null;
        }
        return r;
    }

    void streamFrom(int token, Recording r, int position, int end, int sent) {
        synchronized (this) {
            if (token != stream) {
                return;
            }
            if (position >= end) {
                send(frame(29, u32b(r.sessionId), u16b(ShadowTntBleCommUtils.crc16(0xFFFF, r.bytes, r.bytes.length, 0x1021))));
                return;
            }
            int length = Math.min(CHUNK, end - position);
            if (gapOnce && sent == 2) {
                gapOnce = false;
            } else {
                send(concat(u8(2), u32b(r.sessionId), u32b(position), u8(length), Arrays.copyOfRange(r.bytes, position, position + length)));
            }
        }
        thread.schedule(() -> streamFrom(token, r, position + Math.min(CHUNK, end - position), end, sent + 1), 3, TimeUnit.MILLISECONDS);
    }

    void sendSecret() throws Exception {
        byte[] secretKey = new byte[32];
        byte[] secretNonce = new byte[12];
        byte[] secretAd = new byte[12];
        random.nextBytes(secretKey);
        random.nextBytes(secretNonce);
        random.nextBytes(secretAd);
        key = secretKey;
        nonce = secretNonce;
        ad = secretAd;
        byte[] check = chaCha(Cipher.ENCRYPT_MODE, "VENDOR.EXAMPLE".getBytes(StandardCharsets.UTF_8));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, userKey);
        byte[] sealed = rsa.doFinal(concat(secretKey, secretNonce, secretAd, check));
        key = null;
        int total = (sealed.length + 99) / 100;
        for (int i = 0; i < total; i++) {
            sendRaw(concat(new byte[]{0x12, (byte) 0xFE, (byte) total, (byte) i},
                    Arrays.copyOfRange(sealed, i * 100, Math.min(sealed.length, i * 100 + 100))));
        }
        key = secretKey;
        sendSeq = 0;
        recvSeq = -1;
    }

    boolean verifies(byte[] sig) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(signerKey);
            verifier.update(serialNumber.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(sig);
        } catch (Exception e) {
            return false;
        }
    }

    void send(byte[] frame) {
        if (key == null) {
            sendRaw(frame);
            return;
        }
        try {
            sendRaw(chaCha(Cipher.ENCRYPT_MODE, concat(u32b(++sendSeq), frame)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void sendRaw(byte[] value) {
        lastFrame = value;
        notifyApp(value);
    }

    void notifyApp(byte[] value) {
        BluetoothGattDescriptor cccd = notifyCharacteristic.getDescriptor(CCCD);
        if (value == null || cccd.getValue() == null || cccd.getValue()[0] == 0 || shadowGatt.getGattCallback() == null) {
            return;
        }
        notifyCharacteristic.setValue(value.clone());
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic);
    }

    byte[] chaCha(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("ChaCha20-Poly1305");
        cipher.init(mode, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce));
        cipher.updateAAD(ad);
        return cipher.doFinal(data);
    }

    static byte[] frame(int command, byte[]... payload) {
        return concat(u8(1), u16b(command), concat(payload));
    }

    static byte[] join(Map<Integer, byte[]> parts) {
        return concat(parts.values().toArray(new byte[0][]));
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] le(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    static byte[] u8(int value) {
        return le(value, 1);
    }

    static byte[] u16b(long value) {
        return le(value, 2);
    }

    static byte[] u24b(long value) {
        return le(value, 3);
    }

    static byte[] u32b(long value) {
        return le(value, 4);
    }

    static byte[] u64b(long value) {
        return le(value, 8);
    }

    static int u16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    static long u32(byte[] data, int offset) {
        return (u16(data, offset) | (long) u16(data, offset + 2) << 16) & 0xFFFFFFFFL;
    }

    static String text(byte[] data, int offset, int length) {
        int end = offset;
        while (end < Math.min(data.length, offset + length) && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }
}
