package com.newland.me11.mtype.event;

import android.os.Handler;

/**
 * 设备事件监听者接口
 *   
 * @param <T>
 */
public interface DeviceEventListener<T extends DeviceEvent> {
	/**
	 * 由具体设备接口实现类调用运行在子线程中
	 * 
	 * @deprecated
	 */
	@Deprecated
    public Handler getUIHandler();
	/**
	 * 回调操作,回调处于runnable中
	 * 
	 * @param event
	 * @param handler 调用本回调方法的子线程handle ，可通过handler.post()方式进行线程调度 实现在调用线程中回调
	 */
    public void onEvent(T event, Handler handler);
}
