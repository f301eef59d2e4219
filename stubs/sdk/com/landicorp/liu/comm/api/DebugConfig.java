// Stand-in for the Landi communication library (not served by any registry): debug switch, written
// from AbstractReader.
package com.landicorp.liu.comm.api;

public class DebugConfig {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
