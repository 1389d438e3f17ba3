/*
 * Frames command 8: the head, then the action's code as u8, the setting code as u16, and value and
 * value2 as u32 each.
 */
package pen.wifi.request

import com.torsatec.penblesdk.Constants
import com.torsatec.penblesdk.utils.TntBleCommUtils

/**
 * Command 8: Reads or writes one setting: action, setting code, value and a second value.
 */
class SettingReq(private val actionType: Constants.CommonSettings.ActionType, private val settingCode: Int, private val value: Long, private val value2: Long) : CommandRequest() {
    override val type: Int
        get() = 1

    override val commandId: Int
        get() = 8

    override fun toBytes(): ByteArray {
        // Both values are Long because an unsigned 32-bit field can hold numbers above Int's
        // range, for example 3000000000.
        return byteMergeAll(packHead(),
            TntBleCommUtils.getInstance().toUint8Bytes(actionType.code),
            TntBleCommUtils.getInstance().toUint16Bytes(settingCode),
            TntBleCommUtils.getInstance().toUint32Bytes(value),
            TntBleCommUtils.getInstance().toUint32Bytes(value2))
    }
}
