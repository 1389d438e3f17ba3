/*
 * Immutable snapshot of the cloud sync and storage-optimization switches, the recording files'
 * size, and whether any cloud file exists.
 */
package ai.albeto.android.albeto.anew.api.bean

data class CloudSettingData(
    val sync_this_albeto_app: Boolean,
    val sync_on_wifi_only: Boolean,
    val optimize_albeto_app_storage: Boolean,
    val recording_files_size: Long,
    val has_cloud_file: Boolean
)
