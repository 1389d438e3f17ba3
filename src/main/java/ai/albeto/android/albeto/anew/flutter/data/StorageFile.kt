/*
 * Describes one file or directory entry with its size, modification date and Uri.
 */
package ai.albeto.android.albeto.anew.flutter.data

import android.net.Uri
import java.util.Date

data class StorageFile(val name: String, val isDirectory: Boolean, val size: Long, val lastModified: Date, val uri: Uri)
