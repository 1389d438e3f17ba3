package ai.albeto.android.albeto.anew.flutter.data

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/** The database channel. No Dart method of it is known yet, so it answers none. */
object FlutterDatabaseManager {
    private const val CHANNEL = "albeto.flutter/database"

    var methodChannel: MethodChannel? = null

    fun configMethodChannel(flutterEngine: FlutterEngine) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
    }
}
