/*
 * Single-method callback that receives a SwipeMenu; each implementation decides what to do with
 * it.
 */
package com.braridex.hrtpayment.SlideView;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
