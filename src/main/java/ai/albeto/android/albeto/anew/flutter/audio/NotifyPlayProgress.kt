/*
 * Reports playback progress to Flutter by invoking listener/onProgress with JSON PlayProgressData
 * holding the file key, total and current position. Nothing is sent while methodChannel is null.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.anew.flutter.audio.FlutterPlayAudioManager.PlayProgressData
import ai.albeto.android.albeto.anew.flutter.bean.FlutterAudioData
import ai.albeto.android.albeto.common.util.JsonUtils

internal fun FlutterPlayAudioManager.notifyPlayProgress(
    audioData: FlutterAudioData,
    total: Int,
    cur: Int
) {
    methodChannel?.invokeMethod(
        "listener/onProgress",
        JsonUtils.toJson(
            PlayProgressData(
                audioData.fileKey,
                total,
                cur
            )
        )
    )
}
