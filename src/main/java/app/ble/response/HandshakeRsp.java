package app.ble.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * Command ID: 1 (0x01). Layout: status u8 @3, build number (firmware version) u16 @4, max data
 * length u16 @6, device type u8 @8, audio channels u8 @9, flags u8 @10 (bit 0 Wi-Fi supported,
 * bit 1 no NS/AGC, bit 2 Ogg audio), version prefix (one character) @11 and version code u24 @12.
 * A refused handshake may stop after the status byte.
 */
public class HandshakeRsp extends BaseRsp {
    public final int status;
    public int buildNumber;
    public int maxDataLength;
    public int deviceType;
    public int audioChannel;
    public boolean supportWifi;
    public boolean noNsAgc;
    public boolean oggAudio;
    public String versionName = "";
    public int versionCode;

    public HandshakeRsp(byte[] data) throws Exception {
        super(data);
        TntBleCommUtils utils = TntBleCommUtils.getInstance();
        status = utils.readUint8(data, 3);
        if (status != 0) {
            return;
        }
        buildNumber = utils.readUint16(data, 4);
        maxDataLength = utils.readUint16(data, 6);
        deviceType = utils.readUint8(data, 8);
        audioChannel = utils.readUint8(data, 9);
        int flags = utils.readUint8(data, 10);
        supportWifi = (flags & 1) != 0;
        noNsAgc = (flags & 2) != 0;
        oggAudio = (flags & 4) != 0;
        versionName = new String(data, 11, 1);
        versionCode = (int) utils.readUint24(data, 12);
    }

    public int getStatus() {
        return status;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    /** The largest payload the pen takes in one frame. */
    public int getValue() {
        return maxDataLength;
    }

    /** The device type. */
    public int getPortVersion() {
        return deviceType;
    }

    /** The number of audio channels. */
    public int getDuration() {
        return audioChannel;
    }

    /** Whether the pen supports Wi-Fi transfer. */
    public boolean getFree() {
        return supportWifi;
    }

    /** Whether the pen records without noise suppression and AGC. */
    public boolean getTotal() {
        return noNsAgc;
    }

    /** Whether recordings are Ogg rather than raw Opus. */
    public boolean getSize() {
        return oggAudio;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionPrefixCode() {
        return versionCode;
    }

    @Override
    public int getCommandId() {
        return 1;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "HandshakeRsp{status=%d, buildNumber=%d, maxDataLength=%d, deviceType=%d, audioChannel=%d, supportWifi=%s, noNsAgc=%s, oggAudio=%s, version=%s%04d}",
                status, buildNumber, maxDataLength, deviceType, audioChannel, supportWifi, noNsAgc, oggAudio, versionName, versionCode);
    }
}
