// Stand-in for android-vad's com.konovalov.vad.webrtc.config.FrameSize (see VadWebRTC.kt).
package com.konovalov.vad.webrtc.config

/** Samples in one frame. */
enum class FrameSize(val value: Int) {
    FRAME_SIZE_320(320)
}
