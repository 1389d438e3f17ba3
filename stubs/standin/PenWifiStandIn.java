package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import wifi.WifiAgentImpl;
import wifi.WifiConnector;

import static standin.PenStandIn.concat;
import static standin.PenStandIn.frame;
import static standin.PenStandIn.le;
import static standin.PenStandIn.text;
import static standin.PenStandIn.u16;
import static standin.PenStandIn.u16b;
import static standin.PenStandIn.u32;
import static standin.PenStandIn.u32b;
import static standin.PenStandIn.u8;

/**
 * Stands in for the recorder pen's Wi-Fi side and its firmware receiver (a device), joined to a
 * PenStandIn: the same recordings, battery, bound token and thread. The BLE command 10 opens its
 * access point (mode 1) or closes it (mode 0). The phone's radio ({@link Radio}, a shadow of
 * ConnectivityManager) joins the access point when the app asks for its SSID with its passphrase;
 * the pen then connects as a WebSocket client to the app's server on loopback (port 8081, the
 * port WifiSocketOperation listens on), says hello with the MD5 hex of its serial number, accepts
 * the handshake that carries its bound token, sends heartbeat pings and closes the link after
 * three pings without a pong. It answers the file list (11), file transfer (12/13), delete (14),
 * stop (15), device info (16) and firmware announce (20) in the frames of the app's message
 * classes ([length u24][type u8][fields]). Firmware images come over BLE (50, data packets, 51)
 * or over Wi-Fi (20, its request 21, data packets, its status 22); the pen keeps the bytes and
 * checks their length and CRC-16 against the uid the app sent. From port version 20 on, Wi-Fi
 * messages are sealed with the BLE session's key and counters, as the app's code expects.
 * Layouts the app's code does not show are this project's own (see README).
 */
public class PenWifiStandIn {
    /** The port of the app's WebSocket server. */
    public static final int SERVER_PORT = 8081;
    static final int CHUNK = 1024;
    static final int OTA_PACKET = 512;
    static final int LATENCY = 20;
    static volatile PenWifiStandIn onAir;

    public final PenStandIn pen;
    public final String password = "pen-wifi-8";
    public volatile boolean accessPointOpen;
    /** While set, the pen's link loses what the app sends (its pongs among them). */
    public volatile boolean linkStalled;
    public long heartbeatMillis = 200;
    /** Every message type the pen received over Wi-Fi, in order. */
    public final List<Integer> messages = new ArrayList<>();
    /** The last firmware image received whole and checked; its status (0 = installed). */
    public volatile byte[] installed;
    public volatile int otaStatus = -1;

    Link link;
    ConnectivityManager.NetworkCallback joined;
    Network network;
    ShadowWifiManager radioWifi;
    boolean handshaked;
    int missedPongs;
    int stream;
    long otaUid = -1;
    byte[] otaImage;
    int otaReceived;

    PenWifiStandIn(PenStandIn pen) {
        this.pen = pen;
    }

    /** The access point's name: PEN- and the end of the serial number. */
    public String ssid() {
        return "PEN-" + pen.serialNumber.substring(Math.max(0, pen.serialNumber.length() - 4));
    }

    /**
     * Starts the app's Wi-Fi link to this pen behind the licence check: what
     * WifiAgentImpl.connectWifi does once the check has passed (the battery from BLE, the connect
     * timeout, the serial number and token kept, then the network joined). The licence server
     * refuses, so Wi-Fi runs begin here.
     */
    public void connectBehindLicenceCheck(WifiAgentImpl agent, String sn, String token, int timeoutMs) throws Exception {
        onAir = this;
        set(agent, "batteryLevel", app.agent.DeviceAgent.peekInstance().getActiveDevice().getBatteryLevel());
        ((android.os.Handler) get(agent, "handler")).sendEmptyMessageDelayed(1, timeoutMs);
        set(agent, "sn", sn);
        set(agent, "token", token);
        ((WifiConnector) get(agent, "wifiManager")).connect(ssid(), password, 1, timeoutMs);
    }

    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** BLE command 10: mode 1 opens the access point, 0 closes it, none reads it. */
    int accessPoint(byte[] f) {
        if (f.length > 3) {
            if (f[3] == 1) {
                accessPointOpen = true;
                onAir = this;
            } else {
                close(0);
            }
            return 0;
        }
        return accessPointOpen ? 1 : 0;
    }

    /** The pen closes Wi-Fi: it tells the app (type 4); a moment later the link and the access point go down. */
    public void close(int reason) {
        pen.thread.execute(() -> {
            accessPointOpen = false;
            if (link != null && link.isOpen()) {
                link.send(message(4, u8(reason)));
            }
            pen.thread.schedule(() -> {
                if (link != null) {
                    link.close();
                }
                link = null;
                handshaked = false;
                if (joined != null) {
                    ConnectivityManager.NetworkCallback callback = joined;
                    joined = null;
                    radioWifi.setConnectionInfo(null);
                    callback.onLost(network);
                }
            }, 300, TimeUnit.MILLISECONDS);
        });
    }

    static ShadowWifiManager wifiManager(Context context) {
        return Shadow.extract(context.getSystemService(Context.WIFI_SERVICE));
    }

    /**
     * The phone's radio asks to join a network: it reaches this access point only with its SSID
     * and passphrase. The joined network shows in the Wi-Fi manager of the context that asked (a
     * test's SDK may hold an earlier test's application).
     */
    void join(WifiNetworkSpecifier specifier, ConnectivityManager.NetworkCallback callback, int timeoutMs, Context context) {
        pen.thread.execute(() -> {
            boolean matches = accessPointOpen && specifier.ssidPatternMatcher != null && specifier.ssidPatternMatcher.match(ssid())
                    && specifier.wifiConfiguration != null && ("\"" + password + "\"").equals(specifier.wifiConfiguration.preSharedKey);
            if (!matches) {
                pen.thread.schedule(callback::onUnavailable, timeoutMs, TimeUnit.MILLISECONDS);
                return;
            }
            WifiInfo info = ShadowWifiInfo.newInstance();
            ((ShadowWifiInfo) Shadow.extract(info)).setSSID(ssid());
            radioWifi = wifiManager(context);
            radioWifi.setConnectionInfo(info);
            joined = callback;
            network = ShadowNetwork.newInstance(7);
            callback.onAvailable(network);
            Thread dial = new Thread(this::dial, "pen-wifi-dial");
            dial.setDaemon(true);
            dial.start();
        });
    }

    /** The pen dials the phone's server until it answers (the server starts once the phone has joined). */
    void dial() {
        long end = System.currentTimeMillis() + 5000;
        while (accessPointOpen && System.currentTimeMillis() < end) {
            Link attempt = new Link();
            try {
                if (attempt.connectBlocking(1, TimeUnit.SECONDS)) {
                    return;
                }
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    class Link extends WebSocketClient {
        Link() {
            super(URI.create("ws://127.0.0.1:" + SERVER_PORT));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            pen.thread.execute(() -> {
                link = this;
                send(message(2, u8(pen.portVersion), u8(1), fixed(md5Hex(pen.serialNumber), 32)));
            });
        }

        /** From port version 20 on, every message is sealed as the pen's BLE frames are (same key, same counter). */
        @Override
        public void send(byte[] data) {
            if (pen.key == null) {
                super.send(data);
                return;
            }
            try {
                super.send(pen.chaCha(Cipher.ENCRYPT_MODE, concat(u32b(++pen.sendSeq), data)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            if (linkStalled) {
                return;
            }
            // the pen takes a moment to answer, as over the air
            pen.thread.schedule(() -> {
                try {
                    handle(this, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, LATENCY, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            pen.thread.execute(() -> {
                if (link == this) {
                    link = null;
                    handshaked = false;
                }
            });
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    void handle(Link from, byte[] f) throws Exception {
        if (pen.key != null) {
            byte[] plain = pen.chaCha(Cipher.DECRYPT_MODE, f);
            if (u32(plain, 0) <= pen.recvSeq) {
                return;
            }
            pen.recvSeq = u32(plain, 0);
            f = Arrays.copyOfRange(plain, 4, plain.length);
        }
        if (f[0] == 3 && f.length >= 9 && f.length == 9 + u16(f, 5)) {
            onOtaData(f, true);
            return;
        }
        int type = f[3] & 0xFF;
        synchronized (pen) {
            messages.add(type);
            answer(from, type, f);
        }
    }

    void answer(Link from, int type, byte[] f) {
        switch (type) {
            case 1: { // handshake: the token the pen was bound with
                handshaked = text(f, 4, 32).equals(pen.boundToken);
                from.send(message(1, u8(handshaked ? 0 : 1)));
                if (handshaked) {
                    missedPongs = 0;
                    pen.thread.schedule(() -> heartbeat(from), heartbeatMillis, TimeUnit.MILLISECONDS);
                }
                return;
            }
            case 3:
                missedPongs = 0;
                return;
            case 11: { // file list: start time, after session id, only one
                List<PenStandIn.Recording> list = new ArrayList<>();
                for (PenStandIn.Recording r : pen.recordings.values()) {
                    if (r != pen.current && r.sessionId > u32(f, 8) && (f[12] == 0 || list.isEmpty())) {
                        list.add(r);
                    }
                }
                int index = 0;
                do {
                    ByteArrayOutputStream entries = new ByteArrayOutputStream();
                    int end = Math.min(index + 50, list.size());
                    for (int i = index; i < end; i++) {
                        entries.write(u32b(list.get(i).sessionId), 0, 4);
                        entries.write(u32b(list.get(i).bytes.length), 0, 4);
                    }
                    from.send(message(11, u16b(list.size()), u16b(index), entries.toByteArray()));
                    index = end;
                } while (index < list.size());
                return;
            }
            case 12: { // file transfer: session id, scene, from, to (0 = the end)
                PenStandIn.Recording r = pen.recordings.get(u32(f, 4));
                from.send(message(12, u8(r == null ? 1 : 0)));
                if (r != null) {
                    int end = u32(f, 13) == 0 ? r.bytes.length : (int) Math.min(u32(f, 13), r.bytes.length);
                    int token = ++stream;
                    pen.thread.schedule(() -> streamFrom(from, token, r, (int) u32(f, 9), end), 2, TimeUnit.MILLISECONDS);
                }
                return;
            }
            case 14: { // delete: session id, scene
                long id = u32(f, 4);
                from.send(message(14, u32b(id), u8(pen.recordings.remove(id) != null ? 0 : 1)));
                return;
            }
            case 15:
                stream++;
                from.send(message(15, u8(0)));
                return;
            case 16: // device info: serial number, name, firmware, battery, charging
                from.send(message(16, fixed(pen.serialNumber, 32), fixed(pen.name, 32), u16b(PenStandIn.FIRMWARE),
                        u8(pen.battery), u8(pen.charging ? 1 : 0)));
                return;
            case 20: { // firmware announce: size, version, uid, file uid; the pen asks for the image
                otaBegin(u32(f, 16), (int) u32(f, 4));
                from.send(message(21, u32b(0), u32b(otaImage.length), u32b(OTA_PACKET), u16b(0), u8(200)));
                return;
            }
            default:
        }
    }

    void heartbeat(Link to) {
        if (link != to || !handshaked) {
            return;
        }
        if (missedPongs >= 3) {
            to.close(1000, "heartbeat lost");
            return;
        }
        missedPongs++;
        to.send(message(3, u8(pen.charging ? 1 : 0), u8(pen.battery), u16b(3700 + pen.battery * 5)));
        pen.thread.schedule(() -> heartbeat(to), heartbeatMillis, TimeUnit.MILLISECONDS);
    }

    void streamFrom(Link to, int token, PenStandIn.Recording r, int position, int end) {
        synchronized (pen) {
            if (token != stream || !to.isOpen()) {
                return;
            }
            int length = Math.max(0, Math.min(CHUNK, end - position));
            boolean last = position + length >= end;
            to.send(message(13, u32b(r.sessionId), u8(last ? 1 : 0), u32b(position),
                    Arrays.copyOfRange(r.bytes, position, position + length)));
            if (last) {
                return;
            }
        }
        pen.thread.schedule(() -> streamFrom(to, token, r, position + CHUNK, end), 2, TimeUnit.MILLISECONDS);
    }

    void otaBegin(long uid, int length) {
        otaUid = uid;
        otaImage = new byte[length];
        otaReceived = 0;
        otaStatus = -1;
    }

    /** BLE firmware commands: start (50) and finish (51). */
    void onOtaCommand(int command, byte[] f) {
        long uid = u32(f, 3);
        if (command == 50) {
            if (pen.current != null) { // no update while recording
                pen.send(frame(50, u32b(uid), u8(7)));
                return;
            }
            otaBegin(u32(f, 76), (int) u32(f, 72));
            pen.send(frame(52, u32b(uid), u32b(0), u32b(0)));
            return;
        }
        int status = f[7] == 1 ? 0 : verify();
        pen.send(frame(51, u32b(uid), u8(status == 0 ? 0 : 1)));
    }

    /** A data packet: [3][offset u32][length u16][last u8][mode u8][bytes]. */
    void onOtaData(byte[] f, boolean overWifi) {
        synchronized (pen) {
            if (otaImage == null) {
                return;
            }
            int offset = (int) u32(f, 1);
            int length = Math.min(u16(f, 5), otaImage.length - offset);
            System.arraycopy(f, 9, otaImage, offset, length);
            otaReceived = Math.max(otaReceived, offset + length);
            if (overWifi && f[7] == 1 && link != null) {
                link.send(message(22, u8(verify())));
            }
        }
    }

    /** Length and CRC-16 of the image received against what the app announced: 0, 3 (size) or 4 (CRC). */
    int verify() {
        int crc = ShadowTntBleCommUtils.crc16(0xFFFF, otaImage, otaReceived, 0x1021);
        otaStatus = otaReceived != otaImage.length ? 3 : crc != (otaUid & 0xFFFF) ? 4 : 0;
        if (otaStatus == 0) {
            installed = otaImage.clone();
        }
        return otaStatus;
    }

    /** Stops the pen's Wi-Fi side at the end of a run. */
    public void shutdown() {
        accessPointOpen = false;
        onAir = null;
        if (link != null) {
            link.close();
        }
    }

    static byte[] message(int type, byte[]... fields) {
        byte[] body = concat(fields);
        return concat(le(body.length + 4, 3), u8(type), body);
    }

    static byte[] fixed(String value, int length) {
        return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), length);
    }

    static String md5Hex(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's Wi-Fi radio under Robolectric: Robolectric's ConnectivityManager shadow, plus the
     * join of a pen's access point when the app requests a Wi-Fi network by its specifier. Without
     * a pen on the air it is Robolectric's shadow unchanged.
     */
    @Implements(ConnectivityManager.class)
    public static class Radio extends ShadowConnectivityManager {
        @RealObject
        ConnectivityManager realObject;

        @Override
        @Implementation
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback, int timeoutMs) {
            super.requestNetwork(request, callback, timeoutMs);
            PenWifiStandIn pen = onAir;
            if (pen != null && request.getNetworkSpecifier() instanceof WifiNetworkSpecifier) {
                pen.join((WifiNetworkSpecifier) request.getNetworkSpecifier(), callback, timeoutMs,
                        ReflectionHelpers.getField(realObject, "mContext"));
            }
        }
    }
}
