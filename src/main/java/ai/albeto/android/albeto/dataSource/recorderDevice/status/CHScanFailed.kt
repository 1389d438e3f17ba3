package ai.albeto.android.albeto.dataSource.recorderDevice.status

/**
 * @description 扫描异常
 * SCAN_FAILED_ALREADY_STARTED            蓝牙扫描被中断：已经开始扫描
 * SCAN_FAILED_APPLICATION_REGISTRATION_FAILED          蓝牙扫描被中断：应用注册失败
 * SCAN_FAILED_FEATURE_UNSUPPORTED        蓝牙扫描被中断：蓝牙扫描功能不支持
 * SCAN_FAILED_INTERNAL_ERROR     蓝牙扫描被中断：内部错误
 */
enum class CHScanFailed {
    /**
     * Names match Android ScanCallback SCAN_FAILED_* codes, but these are enum constants, not the
     * platform integers.
     */
    SCAN_FAILED_ALREADY_STARTED,
    SCAN_FAILED_APPLICATION_REGISTRATION_FAILED,
    SCAN_FAILED_FEATURE_UNSUPPORTED,
    SCAN_FAILED_INTERNAL_ERROR
}
