/*
 * Hands out serial numbers per key that start at 1, advance by a step and wrap back to 1 once the
 * stored next value passes the maximum given at construction. A lock on the map guards creating
 * and replacing counters, and each counter's own lock keeps the step and the wrap check together,
 * so two threads cannot both see the overflow.
 */
package com.newland.me11.mtype.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class SimIdGenerator {
    private final Map<Object, AtomicLong> valueMap= new HashMap<Object, AtomicLong>();
    private long maxValue;

    public SimIdGenerator(long max) {
        maxValue = max;
    }

    private Long getSerialId(final Object key, final Integer vsize) {
        AtomicLong v = null;

        synchronized(valueMap) {
            v = valueMap.get(key);

            if (null == v) {
                v = new AtomicLong(1);
                valueMap.put(key, v);
            }
        }

        // Returns the value from before the step and then wraps. For example, with max 3 and step
        // 1, calls return 1, 2, 3, 1, and with max 5 and step 2 they return 1, 3, 5, 1.
        synchronized(v) {
            long value = v.getAndAdd(vsize);
            if (v.get() > maxValue) {
                v.set(1);
            }

            return value;
        }
    }
    
    /**
     * A counter is replaced only for a key that has a nonzero counter, and the new counter starts
     * at 0, so the next getId for that key returns 0. A key that is not in the map stays absent
     * and starts again at 1.
     */
    public void clear(final Object key) {
        synchronized(valueMap) {
            AtomicLong al = valueMap.get(key);
            
            if (al != null && al.get() != 0) {
                valueMap.put(key, new AtomicLong(0));
            }
        }
    }

    public void clearAll() {
        synchronized(valueMap) {
            valueMap.clear();
        }
    }
    
    public Long getId(final Object key) {
        return getSerialId(key, 1);
    }

    public Long getId(final Object key, final Integer vsize) {
        return getSerialId(key, vsize);
    }

    public long getMaxValue() {
        return maxValue;
    }
}
