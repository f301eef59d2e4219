/*
 * Carries the outcome of a keyboard read back to its listener. Each constructor fixes the same
 * event name and picks the process state: success with a result, user cancel, or failure with the
 * exception.
 */
package com.newland.me11.mtype.module.common.keyboard;

import com.newland.me11.mtype.event.AbstractProcessDeviceEvent;

/**
 * <p/>
 * 键盘读取事件
 *
 */
public class KeyBoardReadingEvent<T> extends AbstractProcessDeviceEvent {

    /**
     * 读取结果
     */
    private T rslt;

    /**
     * 成功状态下的构造器
     *
     * @param rslt 成功状态下的读取结果
     */
    public KeyBoardReadingEvent(T rslt) {
        super("EVENT_KEYBOARD_READING_FINISH",ProcessState.SUCCESS,null);
        this.rslt = rslt;
    }

    /**
     * 用户取消状态下构造器
     */
    public KeyBoardReadingEvent() {
        // rslt stays null here, so getRslt returns null after a cancel.
        super("EVENT_KEYBOARD_READING_FINISH",ProcessState.USER_CANCELED,null);
    }

    /**
     * 失败状态下有参构造器
     */
    public KeyBoardReadingEvent(Throwable exception){

        super("EVENT_KEYBOARD_READING_FINISH",ProcessState.FAILED,exception);
    }

    /**
     * Returns null unless the event was built with the success constructor.
     */
    public T getRslt() {
        return rslt;
    }

}
