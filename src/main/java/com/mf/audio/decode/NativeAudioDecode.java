/*
 * Static JNI entry points into the native "AudioDecode" library, loaded once when the class is
 * first initialised. The methods come in init and process pairs per mode, plus a generic pair that
 * takes the mode as an argument; process calls take PCM samples with a length and arrays the
 * native side can write into.
 */
package com.mf.audio.decode;

import android.util.Log;

public class NativeAudioDecode {
    private static boolean init = false;

    private static String LOG_TAG = "nativa.class.pub";

    static {
        Log.i(LOG_TAG, "before load library");
        // If the library cannot be found, this throws UnsatisfiedLinkError and class
        // initialisation fails, so no native method is callable.
        System.loadLibrary("AudioDecode");
        Log.i(LOG_TAG, "after load library");
    }

    public static native void lib_init();

    public static native void decode_mode1_init(int ch);

    public static native void decode_mode1_proc(short pcm[], int pcm_len, byte res[],
                                                int res_len[]);

    public static native void decode_mode2_init(int ch);

    public static native void decode_mode2_proc(short pcm[], int pcmlen, byte res[],
                                                int reslen[]);

    public static native void lib_ver(byte res[]);

    public static native void decode_mode_init(int mode, int ch);

    public static native int decode_mode_proc(int mode, short pcm[], int pcm_len, byte res[],
                                              int res_len[]);
}
