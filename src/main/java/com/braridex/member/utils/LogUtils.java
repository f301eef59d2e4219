/*
 * Logging entry points that all do nothing, so calls compile and run but produce no output. Giving
 * any method a body turns on output for every caller of that method.
 */
package com.braridex.member.utils;

public class LogUtils {

    public static void d(String tag, String msg) {
    }

    public static void d(String msg) {
    }

    public static void dlyj(String msg) {
    }
    public static void ilyj(String msg) {
    }
    public static void wlyj(String msg) {
    }


    public static void dking(String msg) {
    }

    public static void iking(String msg) {
    }

    public static void eking(String msg) {
    }

    public static void dtjj(String msg) {
    }

    public static void etjj(String msg) {
    }

    public static void wtjj(String msg) {
    }


    public static void dlcy(String msg) {
    }
    public static void elcy(String msg) {
    }
}
