/*
 * Holds one process-wide, lazily created single-thread executor, so queued device operations run
 * one at a time in the order they were submitted.
 */
package com.braridex.hrtpayment.connection.source;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 刷卡器操作队列：所有设备操作依次在同一个后台线程上执行，不会并发访问设备。
 */
public class OperationTask {

    private static OperationTask instance;
    private final ExecutorService executor;

    private OperationTask() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "device-operation");
                // A daemon thread, so a pending or blocked operation does not keep the process
                // from exiting.
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance and one worker
     * thread.
     */
    public static synchronized OperationTask getInstance() {
        if (instance == null) {
            instance = new OperationTask();
        }
        return instance;
    }

    /**
     * 排队执行一个设备操作
     */
    public void start(Runnable task) {
        executor.execute(task);
    }
}
