/*
 * Stages a file transfer reports: idle, started, in progress and finished.
 */
package ai.albeto.android.albeto.anew.manager.sync

enum class SyncType {

    /**
     * 空闲
     */
    IDLE,

    /**
     * 开始传输
     */
    START,

    /**
     * 传输中
     */
    SYNCING,

    /**
     * 传输完成
     */
    FINISH


}
