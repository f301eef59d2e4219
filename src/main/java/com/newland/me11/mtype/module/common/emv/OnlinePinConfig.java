/*
 * Mutable holder of settings for online PIN entry: prompt text, whether Enter is enabled, working
 * key, maximum input length, timeout, padding bytes and PIN management type. Setters store values
 * as given, without checks. Fields left unset keep the Java defaults of null, false or 0, except
 * timeout, which starts at -1.
 */
package com.newland.me11.mtype.module.common.emv;

import com.newland.me11.mtype.module.common.pin.PinManageType;
import com.newland.me11.mtype.module.common.pin.WorkingKey;

public class OnlinePinConfig {

    //提示内容
    private String displayContent;
    private boolean isEnterEnabled;

    private WorkingKey workingKey;
    
    //最多输入字符数
    private int inputMaxLen;

    //pin输入超时，-1为未设置
    private int timeout =-1;

    /**
     * The getter returns this same array reference, so later changes by the caller show up here.
     */
    private byte[] pinPadding;
    
    private PinManageType pinManageType;

    public String getDisplayContent() {
        return displayContent;
    }

    public int getInputMaxLen() {
        return inputMaxLen;
    }

    public PinManageType getPinManageType() {
        return pinManageType;
    }

    public byte[] getPinPadding() {
        return pinPadding;
    }

    public int getTimeout() {
        return timeout;
    }

    public WorkingKey getWorkingKey() {
        return workingKey;
    }

    public boolean isEnterEnabled() {
        return isEnterEnabled;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    public void setEnterEnabled(boolean isEnterEnabled) {
        this.isEnterEnabled = isEnterEnabled;
    }

    public void setInputMaxLen(int inputMaxLen) {
        this.inputMaxLen = inputMaxLen;
    }

    public void setPinManageType(PinManageType pinManageType) {
        this.pinManageType = pinManageType;
    }

    public void setPinPadding(byte[] pinPadding) {
        this.pinPadding = pinPadding;
    }

    /**
     * No range check is made, so any int is accepted, including -1 to mark the timeout unset
     * again.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setWorkingKey(WorkingKey workingKey) {
        this.workingKey = workingKey;
    }
}
