package com.landicorp.robert.comm.audio2;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 队列类
 * @param <T>
 */
public class SyncQueue<T> {
    private Queue<T> items = new LinkedList<T>();
    /**
     * With the no-argument constructor, the queue is effectively unbounded.
     */
    private final int maxCapacity = Integer.MAX_VALUE;
    private int capacity = maxCapacity;

    public SyncQueue() {
    }

    public SyncQueue(int capacity) {
        this.capacity = capacity;
    }


    //offer方法
    public synchronized boolean offer(T value, long timeout) {
        boolean result = false;
        while (items.size() >= capacity) {
            try {
                long t0 = System.currentTimeMillis();
                wait(timeout);//等待消费者
                long t1 = System.currentTimeMillis();
                // Only a wait that lasted the full timeout ends the attempt. An earlier wakeup
                // loops and waits the full timeout again.
                if (timeout != 0 && (t1 - t0 >= timeout)) {
                    return result;
                }
            } catch (InterruptedException e) {
                if (items.size() < capacity) {
                    break;
                } else {
                    return result;
                }
            }
        }

        // here is active one with item rooms
        if (items.offer(value)) {
            // Producers and consumers share this monitor, so notifyAll() wakes them all and each
            // checks its own condition again.
            notifyAll();//唤醒消费者
            result = true;
        }

        return result;
    }

    public boolean offer(T value) {
        return offer(value, Long.MAX_VALUE);
    }

    //take方法，poll方法
    public synchronized T poll(long timeout) {
        T result = null;
        while (items.size() <= 0) {
            try {
                long t0 = System.currentTimeMillis();
                wait(timeout);//等待生产者
                long t1 = System.currentTimeMillis();
                if (timeout != 0 && (t1 - t0 >= timeout)) {
                    return result;
                }
            } catch (InterruptedException e) {
                if (items.size() > 0) {
                    break;
                } else {
                    return result;
                }
            }
        }

        // here is active one with item;
        result = items.poll();//将队列头部的消息出队
        notifyAll();//唤醒生产者

        return result;
    }

    public T take() {
        return poll(Long.MAX_VALUE);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized int getCapacity() {
        return capacity;
    }

    public synchronized void clear() {
        items.clear();
        // Wakes the producers that may be blocked on a full queue.
        notifyAll();
    }
}
