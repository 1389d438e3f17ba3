/*
 * Reports a playback state change to Flutter as JSON PlayStateData on listener/onPlayState, with
 * the file key, the state's type and the speed. Nothing is sent while methodChannel is null.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.anew.flutter.audio.FlutterPlayAudioManager.PlayStateData
import ai.albeto.android.albeto.anew.flutter.audio.FlutterPlayAudioManager.methodChannel
import ai.albeto.android.albeto.anew.flutter.bean.FlutterAudioData
import ai.albeto.android.albeto.anew.player.PlayState
import ai.albeto.android.albeto.common.util.JsonUtils

internal fun FlutterPlayAudioManager.notifyPlayState(
    audioData: FlutterAudioData,
    state: PlayState,
    speed: Float?,
) {

    methodChannel?.invokeMethod(
        "listener/onPlayState",
        JsonUtils.toJson(
            PlayStateData(
                audioData.fileKey,
                state.type,
                speed ?: 1.0f,
            )
        )
    )
}
