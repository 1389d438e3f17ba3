package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/** The audio channel: converts, analyses, exports and plays recordings for Dart. */
object FlutterPlayAudioManager {
    private const val CHANNEL = "albeto.flutter/audio"

    var methodChannel: MethodChannel? = null

    fun configMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    else -> result.notImplemented()
                }
            }
        }
    }
}
