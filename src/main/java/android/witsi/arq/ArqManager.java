/*
 * Thin client for the AR processor service: each method forwards its arguments unchanged to the
 * IArqManager binder given to the constructor and turns a RemoteException into a log entry instead
 * of passing it on.
 */
package android.witsi.arq;

import android.os.RemoteException;
import android.util.Log;

public class ArqManager {
	private static final String TAG = "ArqManager";
	private IArqManager mService;

	/**
	 * The service reference is stored as given, even when null; only the ready log message depends
	 * on it being set.
	 */
	public ArqManager(IArqManager service) {
		mService = service;
		if (mService != null) {
			Log.i(TAG, "The ArqManager object is ready.");
		}
	}

	/**
	 * 下发访问指令
	 * 
	 * @param msg
	 *            - 发送给AR处理器的命令
	 * @param msglen
	 *            - 发送buffer 的长度
	 * @param timep
	 *            - 指定应答超时
	 */
	public int arqSendReceive(byte[] msg, int msglen, int timep) {
		// Starts at -1 so a failed remote call reports -1 instead of throwing; otherwise the
		// service's own result is returned.
		int ret = -1;
		try {
			ret = mService.arqSendReceive(msg, msglen, timep);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in ArqManager.arqSendReceive:", e);
		}
		return ret;
	}

	/**
	 * 下发无附加数据, 不需要回应帧的命令
	 * 
	 * @param msg
	 *            - 需要发送的消息
	 */
	public int arqSendFrame(byte[] msg) {
		int ret = -1;
		try {
			ret = mService.arqSendFrame(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in ArqManager.arqSendFrame:", e);
		}
		return ret;
	}

	/**
	 * 注册接收
	 * 
	 * @param cb
	 *            - 注册的回调函数
	 * @param op_type
	 *            - 希望接收的命令
	 */
	public void registerListener(ArqReceiverListener cb, int op_type) {
		// A RemoteException here is only logged, so the caller gets no sign that registration
		// failed.
		try {
			mService.registerListener(cb, op_type);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in ArqManager.registerListener:", e);
		}
	}

	/**
	 * 解注册接收某条命令
	 * 
	 * @param cb
	 *            - 注册该某条命令的回调函数
	 */
	public void unregisterListener(ArqReceiverListener cb) {
		try {
			mService.unregisterListener(cb);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in ArqManager.unregisterListener:", e);
		}
	}
}
