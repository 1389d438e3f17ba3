// Stand-in for android-vad's com.konovalov.vad.webrtc.config.Mode (see VadWebRTC.kt).
package com.konovalov.vad.webrtc.config

/** Aggressiveness: the higher, the louder above the noise a frame must be to count as speech. */
enum class Mode(val value: Int) {
    VERY_AGGRESSIVE(3)
}
