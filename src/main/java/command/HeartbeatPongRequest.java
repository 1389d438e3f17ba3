package command;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Wi-Fi message type 3. Answers a heartbeat ping.
 */
public class HeartbeatPongRequest extends WifiRequest {


    public HeartbeatPongRequest() {

    }

    public byte[] toBytes() {
        return pack(3);
    }
}
