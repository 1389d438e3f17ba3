/*
 * Wraps a crop contract in a suspending launcher. The caller passes a source Uri and crop sizes,
 * which are packed into a CropRequest and handed to launchCropRequest; the call then suspends
 * until it returns a Uri or null.
 */
package com.dylanc.activityresult.launcher

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import j7.BaseLauncher
import j7.CropContract
import j7.CropRequest
import j7.launchCropRequest
import k7.IntentBuilder

/**
 * Launches a picture crop request and returns the cropped picture's Uri.
 */
class CropPictureLauncher(caller: ActivityResultCaller) : BaseLauncher<CropRequest, Uri?>(caller, CropContract()) {
    /**
     * The defaults ask for a square 1:1 crop output at 512 by 512, with a new empty ContentValues
     * and no intent callback.
     */
    suspend fun launchForResult(uri: Uri,
                                aspectX: Int = 1,
                                aspectY: Int = 1,
                                outputX: Int = 512,
                                outputY: Int = 512,
                                outputUri: ContentValues = ContentValues(),
                                callback: IntentBuilder<Intent>? = null
    ): Uri? {
        return launchCropRequest(CropRequest(uri, aspectX, aspectY, outputX, outputY, outputUri, callback))
    }
}
