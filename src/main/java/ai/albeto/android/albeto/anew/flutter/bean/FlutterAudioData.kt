/*
 * Groups a file key, audio path, audio type and integer duration, all mutable.
 */
package ai.albeto.android.albeto.anew.flutter.bean

data class FlutterAudioData(var fileKey: String, var audioPath: String, var audioType: String, var duration: Int)
