// Stand-in for android-vad's com.konovalov.vad.webrtc.config.SampleRate (see VadWebRTC.kt).
package com.konovalov.vad.webrtc.config

enum class SampleRate(val value: Int) {
    SAMPLE_RATE_16K(16000)
}
