/*
 * Forwards each link operation to one DeviceLink made by DeviceLink.create, and defines the status
 * codes, decode error codes and listener callbacks that go with it. The link sits in a static
 * field, so every DeviceBridge shares it. Building a new bridge replaces the link that older
 * bridges forward to, and close on any bridge clears it for all of them. Most methods do nothing,
 * or return false, once the field is null.
 */
package com.newland.mobjack;

import android.content.Context;

/**
 * @Description [对DeviceLink层的封装，所有调用都转发给共享的DeviceLink实例]
 */
public final class DeviceBridge extends DeviceLink {

    /**
     * Null before any bridge is built and after close.
     */
    private static DeviceLink instance = null;

    public DeviceBridge(Context context, DeviceListener listener) {
        instance = DeviceLink.create(context, listener);
    }

    @Override
    public void close() {
        // The close call is forwarded before the field is cleared. After that, sendCommand and
        // isConnected report false and setMode, reset and disconnect do nothing.
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    @Override
    public void setMode(int mode) {
        if (instance != null) {
            instance.setMode(mode);
        }
    }

    @Override
    public boolean sendCommand(byte[] cmd) {
        return (instance != null) ? instance.sendCommand(cmd) : false;
    }

    @Override
    public DeviceStatus getStatus() {
        return instance.getStatus();
    }

    @Override
    public void reset() {
        if (instance != null) {
            instance.reset();
        }
    }

    @Override
    public void disconnect() {
        if (instance != null) {
            instance.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        return (instance != null) ? instance.isConnected() : false;
    }


    /**
     * DeviceStatus
     */
    public enum DeviceStatus {
        /**
         * 设备处于空闲状态
         */
        STATUS_IDLE(1),
        /**
         * 等待插入设备
         */
        STATUS_WAIT_DEVICE(2),
        /**
         * 设备正在检测
         */
        STATUS_DETECTING(3),
        /**
         * 设备检测完毕,已经准备就绪
         */
        STATUS_READY(4);

        /**
         * Numeric code 1 to 4 in declaration order, read through getState.
         */
        private int state;

        DeviceStatus(int state){
            this.state = state;
        }

        public int getState(){
            return state;
        }
    }

    /**
     * DeviceListener
     *
     * @Description [设备回调函数]
     */
    public interface DeviceListener {

        /**
         * 设备链接成功后的回调函数
         */
        void onConnected();

        /**
         * 设备插入拔出时状态变化
         * @param state     设备状态
         */
        void onStatus(int state);

        /**
         * 设备异常，异步错误
         * @param code      错误码
         * @param errorMsg  错误信息
         */
        void onError(int code, String errorMsg);

        /**
         * 设备解码异常
         * @param error     异常码
         */
        void onDecodeError(DecodeError error);

        /**
         * 返回数据
         * @param data      返回字符
         */
        void onData(String data);

        /**
         * 返回数据
         * @param data      返回字节
         * @param length    返回字节长度
         */
        void onBytes(byte[] data, int length);

        /**
         * 设备信道断开的回调
         */
        void onDisconnected();

        /**
         * 设备重置回调
         */
        void onReset();

        /**
         * 超时回调
         */
        void onTimeout();

        /**
         * 设备准备就绪时的回调
         */
        void onReady();

    }

    /**
     * DecodeError
     *
     * @Description [解码异常]
     */
    public enum DecodeError {
        /**
         * Codes 1 to 4 in declaration order, read through getDecode. The listener receives the
         * enum constant itself through onDecodeError.
         */
        DECODE_SWIPE_FAIL(1),
        DECODE_CRC_ERROR(2),
        DECODE_COMM_ERROR(3),
        DECODE_UNKNOWN_ERROR(4);

        private int decode;

        DecodeError(int decode){
            this.decode = decode;
        }
        public int getDecode(){
            return this.decode;
        }
    }

}
