package com.newland.mobjack;

import android.content.Context;

import com.newland.mobjack.DeviceChannel.ChannelConfig;
import com.newland.mobjack.DeviceChannel.ChannelStatus;

public abstract class DeviceLink {

	/**
	 * 版本
	 */
    public final static String VERSION = "ME11_20141031";
    /**
     * 错误码，表示发生其他错误。
     */
    public static final int ERROR_FAILED = -1;
    /**
     * 错误码，表示发生超时。
     */
    public static final int ERROR_TIMEOUT = -2;
    /**
     * 错误码，表示设备忙。
     */
    public static final int ERROR_BUSY = -3;
    /**
     * 共享的设备连接对象。
     */
    private static DeviceLink instance = null;
    /**
     * 使用指定的配置参数获取设备连接对象
     * @param ctx 上下文
     * @param config 配置参数
     * @return 设备连接对象
     */
    protected static DeviceLink getInstance(Context ctx, ChannelConfig config) {
        // Double-checked creation: the unsynchronized check skips the lock once an instance
        // exists.
        if (instance == null) {
            synchronized (DeviceLink.class) {
                //防止多线程冲突问题
                if (instance == null) {
                    // Only the first caller's context and config are used to build the shared
                    // instance.
                    instance = new DeviceLinkImpl(ctx, config);
                }
            }
        }
        else if(!instance.getConfig().equals(config)){
        	instance.disconnect();
        	instance.setConfig(config);
        }
        return instance;
    }

    /**
     * 关闭之。
     * 该方法仅需在确认不使用时调用，否则会导致不正常的现象发生。
     */
    public void close(){
    	// Disconnects before clearing the shared reference, so the next getInstance call builds a
    	// fresh link.
    	this.disconnect();
    	instance=null;
    }

    /**
     * 设置运行模式
     * @param mode 运行模式
     */
    public abstract void setMode(int mode);

    /**
     * 重置(连接参数)配置
     * @param config 配置参数
     */
    protected void setConfig(ChannelConfig config){}

	/**
	 * 发送命令
	 * @param msg 命令，字节类型的数据
	 * @return 发送是否成功
	 */
	public abstract boolean sendCommand(byte[] msg);

	/**
	 * 获取连接状态
	 * @return 连接状态
	 */
	public abstract ChannelStatus getStatus();
    /**
     * 重置连接。
     */
    public abstract void reset();
    /**
     * 断开与外部设备的连接
     */
    public abstract void disconnect();
    /**
     * 返回当前的连接状态（是否处于已连接状态）
     * @return 连接状态：已连接状态为true，否则为false
     */
    public abstract boolean isConnected();
    /**
     * 获取连接配置参数
     * @return 配置参数
     */
    protected ChannelConfig getConfig(){
    	// Returns null unless a subclass overrides it; getInstance calls equals on this result.
    	return null;
    }
}
