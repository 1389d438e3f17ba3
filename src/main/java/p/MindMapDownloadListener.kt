package p

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.pages.audiodetail.mindmap.MindMapFragment
import android.util.Base64
import android.webkit.DownloadListener
import androidx.lifecycle.lifecycleScope
import app.storage.StoragePaths
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The mind map page's image (a data: URL its getImage() starts as a download): saved as a JPEG
 * beside the other exports, shared, and reported.
 */
class MindMapDownloadListener(private val fragment: MindMapFragment) : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val data = url?.substringAfter("base64,", "") ?: return
        if (data.isEmpty()) return
        val entity = AudioDetailViewModel.curRecordFileEntity.value ?: return
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            val file = File(StoragePaths.getExportShareDir(), entity.fileName + ".jpg")
            file.parentFile?.mkdirs()
            file.writeBytes(Base64.decode(data, Base64.DEFAULT))
            fragment.shareImage(file.path)
            fragment.uploadInfo(entity)
        }
    }
}
