package j7

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContract
import k7.IntentBuilder
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * An activity-result launcher that suspends until the started activity answers. It registers with
 * the caller when built, so it must be built before the caller starts (as a property).
 */
open class BaseLauncher<I, O>(caller: ActivityResultCaller, contract: ActivityResultContract<I, O>) {
    private var pending: ((O) -> Unit)? = null
    private val launcher = caller.registerForActivityResult(contract) { result -> pending?.invoke(result) }

    suspend fun launchForResult(input: I): O = suspendCancellableCoroutine { continuation ->
        pending = { result ->
            pending = null
            continuation.resume(result)
        }
        launcher.launch(input)
    }
}

/** What to crop and how: the picture, the aspect ratio and the output size. */
data class CropRequest(
    val uri: Uri,
    val aspectX: Int,
    val aspectY: Int,
    val outputX: Int,
    val outputY: Int,
    val outputUri: ContentValues,
    val callback: IntentBuilder<Intent>?
)

/** The system crop activity ("com.android.camera.action.CROP"); its answer is the cropped picture (null: cancelled). */
class CropContract : ActivityResultContract<CropRequest, Uri?>() {
    override fun createIntent(context: Context, input: CropRequest): Intent {
        val intent = Intent("com.android.camera.action.CROP")
            .setDataAndType(input.uri, "image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            .putExtra("crop", "true")
            .putExtra("aspectX", input.aspectX)
            .putExtra("aspectY", input.aspectY)
            .putExtra("outputX", input.outputX)
            .putExtra("outputY", input.outputY)
            .putExtra("return-data", false)
        input.callback?.build(intent)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
        if (resultCode == Activity.RESULT_OK) intent?.data else null
}

suspend fun BaseLauncher<CropRequest, Uri?>.launchCropRequest(request: CropRequest): Uri? = launchForResult(request)
