package com.landicorp.sleeper;

/**
 * 线程休眠，不向调用者抛出中断异常。
 */
public class Sleeper {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
