package command;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 16. Asks for the device information.
 */
public class DeviceInfoRequest extends WifiRequest {


    public DeviceInfoRequest() {

    }

    public byte[] toBytes() {
        return pack(16);
    }
}
