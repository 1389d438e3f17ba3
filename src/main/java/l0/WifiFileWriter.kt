package l0

import com.blankj.utilcode.util.FileUtils
import java.io.FileOutputStream
import java.io.OutputStream

/** The file a Wi-Fi transfer writes its parts to (one transfer at a time); without a path, nothing is written. */
class WifiFileWriter(path: String? = null) {
    var outputStream: OutputStream? = path?.let { FileUtils.createOrExistsFile(it); FileOutputStream(it) }

    fun close() {
        outputStream?.close()
        outputStream = null
    }

    companion object {
        @Volatile
        var instance: WifiFileWriter? = null
    }
}
