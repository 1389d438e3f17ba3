package launcher

import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.UriUtils
import ai.albeto.android.albeto.common.util.AppContextHolder
import j7.BaseLauncher
import java.io.File

/**
 * Takes a photo with the camera app into a new file of the app's cache (shared through the app's
 * file provider) and returns that file's Uri.
 */
class TakePictureLauncher(caller: ActivityResultCaller) :
    BaseLauncher<Uri, Boolean>(caller, ActivityResultContracts.TakePicture()) {

    suspend fun launchForResult(): Uri {
        val dir = File(AppContextHolder.getContext().cacheDir, "pictures").apply { mkdirs() }
        // The provider shares only files that exist: the camera app writes into this empty one.
        val photo = File(dir, "take_${System.currentTimeMillis()}.jpg").apply { createNewFile() }
        val uri = UriUtils.file2Uri(photo)
        if (!launchForResult(uri)) throw IllegalStateException("no picture taken")
        return uri
    }
}

/** Picks one picture of the given MIME type from the album (the system picker). */
class PickPictureLauncher(caller: ActivityResultCaller) :
    BaseLauncher<String, Uri?>(caller, ActivityResultContracts.GetContent()) {

    suspend fun pickImage(mimeType: String): Uri =
        launchForResult(mimeType) ?: throw IllegalStateException("no picture picked")
}
