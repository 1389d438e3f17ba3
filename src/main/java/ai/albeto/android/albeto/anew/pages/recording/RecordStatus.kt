/*
 * Two states a recording can be in: recording or paused.
 */
package ai.albeto.android.albeto.anew.pages.recording

enum class RecordStatus {
    RECORDING,   // 正在录制
    PAUSED,      // 已暂停
}
