/*
 * Computes a file's CRC through the pen SDK, passing 0xffff as second argument.
 */
package app.ble2;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public abstract class CrcUtils {

    public static int computeFileCrc(String filePath) {
        return TntBleCommUtils.getInstance().tntGetFileCrc(filePath, 0xffff);
    }

}
