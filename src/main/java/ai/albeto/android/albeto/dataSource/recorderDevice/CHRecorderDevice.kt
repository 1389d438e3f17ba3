package ai.albeto.android.albeto.dataSource.recorderDevice

import com.torsatec.penblesdk.entity.BleDevice

/**
 * The app's record of a recorder pen, as RecorderManager hands it back to the SDK: the ten values
 * of the SDK's BleDevice, in its constructor's order. The names are those RecorderManager reads;
 * what each one carries is the BleDevice value at its place (id the advertised name, name the MAC
 * address, briefName the signal strength, confirmFlag the manufacturer code, deviceEnterPwdCode
 * the project code, briefSn the version prefix, pinCode the build number, isBleConnected the
 * serial number, deviceModel the bind flag, reserved the port version).
 */
data class CHRecorderDevice(
    val id: String?,
    val name: String,
    val briefName: Int,
    val confirmFlag: Int,
    val deviceEnterPwdCode: Long,
    val briefSn: String?,
    val pinCode: Int,
    val isBleConnected: String?,
    val deviceModel: Int,
    val reserved: Int,
) {
    /** The serial number (the value at isBleConnected's place). */
    val sn: String get() = isBleConnected ?: ""

    /** The firmware version as text: its prefix and build number, e.g. "V12". */
    val versionCode: String get() = (briefSn ?: "") + pinCode

    companion object {
        fun of(device: BleDevice) = CHRecorderDevice(
            device.name, device.macAddress, device.rssi, device.manufacturerCode, device.projectCode,
            device.versionPrefix, device.buildNumber, device.serialNumber, device.bindInfo, device.portVersion
        )
    }
}
