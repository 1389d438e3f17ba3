package ai.albeto.android.albeto.dataSource.recorderDevice.status

/**
 * @description 录音设备工作状态
 * IDLE 待机
 * RECORD 录音
 * TRANSFER 传输
 * RECORDING 录音中
 * SWITCH_ON 是否开关机状态：开机状态
 * SWITCH_OFF 是否开关机状态：关机状态
 */
enum class CHDeviceStatus {
    IDLE,
    /**
     * RECORD and RECORDING are separate constants; the doc describes RECORDING as recording in
     * progress.
     */
    RECORD,
    TRANSFER,
    RECORDING,
    /**
     * SWITCH_ON and SWITCH_OFF report power state rather than activity.
     */
    SWITCH_ON,
    SWITCH_OFF
}
