/*
 * Immutable value with how many items were cleared and not cleared, plus the total size of the
 * cleared recording files.
 */
package ai.albeto.android.albeto.anew.api.bean

data class ClearStorageResult(
    val cleared_sum: Int,
    val cleared_recording_files_size: Long,
    val not_cleared_sum: Int
)
