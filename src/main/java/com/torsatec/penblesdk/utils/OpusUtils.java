/*
 * Exposes native Opus decoding through JNI: the opusJni library is loaded when the class is first
 * initialized, and one shared instance is handed out. A create call returns a long handle that is
 * passed to the decode and destroy calls, and decoding writes 16-bit samples into the caller's
 * short array and returns an int.
 */
package com.torsatec.penblesdk.utils;

/**
 * 音频OPUS解析类
 */
public class OpusUtils {

    static {
        // 类初始化时加载库
        System.loadLibrary("opusJni");
    }

    public static OpusUtils instance = null;

    public static OpusUtils getInstance() {
        if (instance == null) {
            synchronized (OpusUtils.class) {
                if (instance == null) {
                    instance = new OpusUtils();
                }
            }
        }
        return instance;
    }

    // 声明native方法
    public native long createDecoder(int sampleRate, int channels);

    public native long createMsDecoder(int sampleRate, int channels);

    public native int decode(long decoder, byte[] input, short[] output);

    public native int decodeMs(long decoder, byte[] input, short[] output);

    public native void destroyMsDecoder(long decoder);

    public native void destroyDecoder(long decoder);

}
