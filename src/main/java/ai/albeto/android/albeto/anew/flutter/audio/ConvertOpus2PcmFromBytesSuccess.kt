/*
 * Replies to the Flutter call with the collected PCM bytes as one ByteArray.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import io.flutter.plugin.common.MethodChannel

internal suspend fun convertOpus2PcmFromBytesSuccess(
    result: MethodChannel.Result,
    pcmByteList: MutableList<Byte>
) {
    result.success(pcmByteList.toByteArray())
}
