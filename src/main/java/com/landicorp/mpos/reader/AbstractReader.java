/*
 * Passes requests from callers to a reader device and returns the device's replies. Each public
 * request is wrapped in a Message for DeviceHandler, which runs it on one worker HandlerThread, so
 * device calls happen one at a time in the order they were queued. Replies reach the caller in two
 * ways: through listener fields that are set just before a request is queued, or through
 * ReaderCallback. Each reply is posted to the main looper, so listeners and the subclass's
 * abstract hooks run on the main thread. init must run first, because it creates both handlers. An
 * open picks the CommunicationManagerBase instance that later requests use.
 */
package com.landicorp.mpos.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.liu.comm.api.DebugConfig;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.model.MPosContext;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class used to communicating with reader(M35).
 * Requests to the device are queued on a worker thread; results are posted back on the main thread.
 */
public abstract class AbstractReader {
	private static final String TAG="AbstractReader";
	/**
	 * Created and started by init. Its looper runs every device call in turn, and release quits
	 * it.
	 */
	private HandlerThread			workerThread	= null;
	/**
	 * Null before init and after release. openDevice, closeDevice, sendBytes and queueBytes call
	 * sendMessage on it without a check, so they need init to have run and release not to have
	 * run.
	 */
	private Handler					deviceHandler	= null;
	/**
	 * Bound to the main looper. Every listener reply and abstract hook is posted through it, so
	 * they all run on the main thread.
	 */
	private Handler					mainHandler		= null;
	private ReaderCallback			callback;
	private Context					context;
	protected boolean				debugEnabled	= false;
	/**
	 * Default timeout that sendCommand puts in msg.arg1 for exchangeData. It is static, so every
	 * reader instance shares it.
	 */
	private static int	TIMEOUT_MS			= 20000;
	protected static final long	NO_COMMAND			= 0L;
	/**
	 * Reset to NO_COMMAND by init. Apart from that it is touched only through the accessors, so
	 * subclasses decide what it means.
	 */
	protected long					lastCommand= NO_COMMAND;
	/**
	 * Chosen from the device's channel when an open is requested. When it is null, the worker
	 * reports failure instead of calling the device.
	 */
	private CommunicationManagerBase deviceManager;

	public AbstractReader() {
	}

	/**
	 * Also stores ctx in MPosContext and resets lastCommand. Every queued request depends on the
	 * handlers created here.
	 */
	public synchronized void init(Context ctx) {
		this.context = ctx;
		workerThread = new HandlerThread("CommunicationWithDeviceThread");
		// The thread is started before getLooper is called, because HandlerThread.getLooper
		// returns null for a thread that is not yet alive.
		workerThread.start();
		callback = new ReaderCallback();
		deviceHandler = new DeviceHandler(workerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
		lastCommand = NO_COMMAND;
		MPosContext.setContext(ctx);
	}

	/**
	 * Quitting the looper drops messages still waiting on the worker. Clearing mainHandler removes
	 * replies already posted, so no listener or hook fires after this call.
	 */
	public synchronized void release() {
		workerThread.getLooper().quit();
		deviceHandler = null;
		mainHandler.removeCallbacksAndMessages(null);
		context = null;
	}

	/**
	 * Also sets the communication library's debug flag. The worker and ReaderCallback read
	 * debugEnabled to decide whether to log bytes as hex.
	 */
	public void setDebug(boolean isDebugEnabled) {
		debugEnabled = isDebugEnabled;
		DebugConfig.setDebug(debugEnabled);
	}

	/**
	 * Runs the static search with the Context saved by init. Before init, that Context is null.
	 */
	public synchronized void searchDevices(CommunicationManagerBase.DeviceSearchListener dl,boolean isFilter, boolean isPrintLog, long timeout) {
		CommunicationManagerBase.searchDevices(dl, isFilter, isPrintLog, timeout,context);
	}

	public synchronized void stopSearchDevices() {
		CommunicationManagerBase.stopSearchDevices();
	}
	
	/**
	 * Runs directly on the caller's thread instead of being queued, so it reaches the manager even
	 * while the worker is busy with a message.
	 */
	public void breakOpen(){
		if(deviceManager != null){
			deviceManager.breakOpenProcess();
		}
	}

	public synchronized void openDevice(DeviceInfo deviceInfo, BasicReaderListeners.OpenDeviceListener ol) {

		// The listener is stored before the message is queued, so the worker's MSG_OPEN branch
		// finds it.
		this.openDeviceListener = ol;
		Message msg = Message.obtain();
		msg.what = DeviceHandler.MSG_OPEN;
		// With a null deviceInfo, msg.obj stays null and any manager picked by an earlier open is
		// kept. On a fresh reader there is no manager, and the worker posts openFail.
		if (deviceInfo != null) {
			deviceManager = CommunicationManagerBase.getInstance(deviceInfo.getDevChannel(), this.context);
			msg.obj = deviceInfo.getIdentifier();
		}

		deviceHandler.sendMessage(msg);
	}

	/**
	 * 以某种模式开启设备
	 * @param mode 想要开启的模式，主从式或双工式
	 * @param deviceInfo 设备信息，和普通开启时是一样的
	 * @param ol 打开设备监听器，和普通打开是一样的。
	 */
	public synchronized void openDeviceWithMode(CommunicationManagerBase.CommunicationMode mode,DeviceInfo deviceInfo, BasicReaderListeners.OpenDeviceListener ol){
		this.openDeviceListener = ol;
		Message msg = Message.obtain();
		// Message.obtain returns what as 0, so a mode other than these two, or null, still sends
		// MSG_OPEN.
		if(CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE == mode){
			msg.what = DeviceHandler.MSG_OPEN;
		}else if (CommunicationManagerBase.CommunicationMode.MODE_DUPLEX == mode){
			msg.what = DeviceHandler.MSG_OPEN_DUPLEX;
		}
		if (deviceInfo != null) {
			deviceManager = CommunicationManagerBase.getInstance(deviceInfo.getDevChannel(), this.context);
			msg.obj = deviceInfo.getIdentifier();
		}
		deviceHandler.sendMessage(msg);
	}


	/**
	 * Opens using the worker that init has just created. The open message is the first one on its
	 * queue.
	 */
	public synchronized void initAndOpen(Context ctx, DeviceInfo info, BasicReaderListeners.OpenDeviceListener ol) {
		init(ctx);
		openDevice(info, ol);
	}
	
	/**
	 * Not queued. It asks the manager directly and returns false until an open has chosen a
	 * manager.
	 */
	public boolean isConnected(){
		if(deviceManager == null)
			return false;
		return deviceManager.isConnected();
	}

	/**
	 * The worker posts closeSucc even when no manager exists to close.
	 */
	public synchronized void closeDevice(BasicReaderListeners.CloseDeviceListener cl) {
		this.closeDeviceListener = cl;
		Message msg = Message.obtain();
		msg.what = DeviceHandler.MSG_CLOSE;
		deviceHandler.sendMessage(msg);
	}

	public synchronized void cancelExchange() {
		Message msg = Message.obtain();
		msg.what = DeviceHandler.MSG_CANCEL;
		// Checks the handler for null, so this does nothing before init or after release.
		if(deviceHandler != null){
			deviceHandler.sendMessage(msg);
		}
	}

	public synchronized void cancelTrade(BasicReaderListeners.CancelTradeListener l) {
		// The worker's MSG_CANCEL branch posts nothing to this listener, so it is left for the
		// subclass to answer.
		this.cancelTradeListener = l;
		cancelExchange();
	}

	/**
	 * Sends through MSG_SEND, not MSG_EXCHANGE. That branch calls exchangeData without the
	 * ReaderCallback and reports the result to sendListener. A null data throws here, before
	 * anything is queued.
	 */
	public void sendBytes(byte[] data, BasicReaderListeners.SendListener sl) {
		// exchangeData takes a List<Byte>, so each byte is boxed. For example, {0x02, 0x03}
		// becomes a two-element list.
		List<Byte> blist = new ArrayList<Byte>();
		for (int i = 0; i < data.length; i++) {
			blist.add(data[i]);
		}
		this.sendListener = sl;
		Message msg = Message.obtain();
		msg.what = DeviceHandler.MSG_SEND;
		msg.obj = blist;
		// arg1 holds the value the worker passes as exchangeData's second argument, which is the
		// timeout slot in queueBytes. Here it is 1.
		msg.arg1 = 1;
		deviceHandler.sendMessage(msg);
	}

	public void downloadFile(String filePath, DownloadCallback downloadCB) {
		Message msg = Message.obtain();
		msg.what = DeviceHandler.MSG_DOWNLOAD;
		msg.obj = downloadCB;
		Bundle bundle = new Bundle();
		// The worker reads the path back from the Bundle under this same "filepath" key and takes
		// the callback from msg.obj.
		bundle.putString("filepath", filePath);
		msg.setData(bundle);
		if(deviceHandler != null){
			deviceHandler.sendMessage(msg);
		}
	}

	/**
	 * Uses the shared default timeout. If building the bytes throws, onFail gets code 22, and it
	 * is called on the caller's thread, not posted to the main thread.
	 */
	protected void sendCommand(ReaderCommand command) {
		try {
			sendCommandWithTimeout(command, TIMEOUT_MS);
		} catch (Exception e) {
			// 不应该到这里。
			e.printStackTrace();
			onFail(22, MPosResultCode.getDescription(22));
		}
	}

	/**
	 * Declares Exception because command.toBytes may throw it.
	 */
	protected void sendCommandWithTimeout(ReaderCommand command, int timeout) throws Exception {
		sendBytesWithTimeout(command.toBytes(), timeout);
	}

	/**
	 * Queues MSG_EXCHANGE. Replies to that message arrive through ReaderCallback, not through a
	 * listener.
	 */
	protected void sendBytesWithTimeout(byte[] data, int timeout) {
		List<Byte> blist = new ArrayList<Byte>();
		for (int i = 0; i < data.length; i++) {
			blist.add(data[i]);
		}
		queueBytes(blist, timeout);
	}

	protected CommunicationManagerBase  getDeviceManager() {
		return deviceManager;
	}
	
	protected void setDeviceManager(CommunicationManagerBase deviceManager) {
		this.deviceManager = deviceManager;
	}
	
	protected ReaderCallback getCallback() {
		return callback;
	}

	protected void setCallback(ReaderCallback callback) {
		this.callback = callback;
	}

	public Context getContext() {
		return context;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected HandlerThread getWorkerThread() {
		return workerThread;
	}

	protected void setWorkerThread(HandlerThread workerThread) {
		this.workerThread = workerThread;
	}

	protected Handler getDeviceHandler() {
		return deviceHandler;
	}

	protected void setDeviceHandler(Handler deviceHandler) {
		this.deviceHandler = deviceHandler;
	}

	protected Handler getMainHandler() {
		return mainHandler;
	}

	protected void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	protected long getLastCommand() {
		return lastCommand;
	}

	protected void setLastCommand(long lastCommand) {
		this.lastCommand = lastCommand;
	}

	/**
	 * These hooks run on the main thread when posted by ReaderCallback or by the worker's failure
	 * branches. onFail can also run on the caller's thread, from sendCommand.
	 */
	protected abstract void onReceive2(byte[] data);

	protected abstract void onProgress2(byte[] data);

	protected abstract void onFail(int errorCode, String errorMessage);

	protected abstract void onTimeout2();

	protected abstract void onSendOk();

	private void queueBytes(List<Byte> data, int timeout) {
		Message msg = Message.obtain();
		msg.what = DeviceHandler.MSG_EXCHANGE;
		msg.obj = data;
		// The timeout travels in arg1, so it must fit in an int. From sendCommand it is 20000.
		msg.arg1 = timeout;
		deviceHandler.sendMessage(msg);
	}

	/**
	 * Every case runs on the worker thread, one message at a time. Each reply is posted through
	 * mainHandler rather than called here.
	 */
	private class DeviceHandler extends Handler {
		public static final int	MSG_OPEN		= 0;
		public static final int	MSG_CLOSE		= 1;
		public static final int	MSG_EXCHANGE	= 2;
		public static final int	MSG_DOWNLOAD	= 3;
		public static final int	MSG_CANCEL		= 4;
		public static final int	MSG_OPEN_DUPLEX = 5;
		public static final int MSG_SEND		= 6;
		public DeviceHandler(Looper l) {
			super(l);

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_OPEN: {
					// There is no manager yet, for example after openDevice was called with a null
					// deviceInfo on a fresh reader.
					if (AbstractReader.this.deviceManager == null) {
						
						if (openDeviceListener != null) {
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									openDeviceListener.openFail();
								}
							});
						}
						return;
					}
					// A return of 0 means the device opened. The Runnable reads openDeviceListener
					// when it runs, so a listener replaced in the meantime gets the reply.
					if (AbstractReader.this.deviceManager.openDevice((String) msg.obj) == 0) {
						if (openDeviceListener != null) {
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									openDeviceListener.openSucc();
								}
							});
						}
					} else {
						if (openDeviceListener != null) {
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									openDeviceListener.openFail();
								}
							});
						}
					}
				}
					break;
				case MSG_CLOSE: {
					// Closing is skipped when there is no manager, but the close listener is still
					// answered below.
					if (AbstractReader.this.deviceManager != null)
						AbstractReader.this.deviceManager.closeDevice();
					if (closeDeviceListener != null) {
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								closeDeviceListener.closeSucc();
							}
						});
					}
				}
					break;
				case MSG_EXCHANGE: {
					// The list is turned into an array only for the debug log. exchangeData
					// receives the original list.
					byte[] sendData = com.landicorp.robert.comm.util.StringUtil.ByteList2byteArray((List<Byte>) msg.obj);
					if(debugEnabled)
						Log.d("AbstractReader", "Send Data 2 M35:"+StringUtil.bytesToHexString(sendData, sendData.length));
					// Code 16 is posted when no manager exists and code 18 when exchangeData
					// returns nonzero. After a successful start, replies come later through
					// callback.
					if (AbstractReader.this.deviceManager == null) {
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								onFail(16, MPosResultCode.getDescription(16));
							}
						});
						return;
					}
					if (AbstractReader.this.deviceManager != null) {
						// msg.arg1 is the timeout set by queueBytes, for example 20000 from
						// sendCommand.
						if (AbstractReader.this.deviceManager.exchangeData((List<Byte>) msg.obj, msg.arg1, callback) != 0) {
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									onFail(18, MPosResultCode.getDescription(18));
								}
							});
						}
					}
				}
					break;
				case MSG_DOWNLOAD: {
					String filePath = (String) (msg.getData().get("filepath"));
					// Without a manager nothing is called, so the download callback gets no reply.
					if (AbstractReader.this.deviceManager != null)
						AbstractReader.this.deviceManager.downLoad(filePath, (DownloadCallback) msg.obj);
				}
					break;
				case MSG_CANCEL:
					// Messages run one at a time, so a cancel reaches the manager only after every
					// message queued before it has been handled.
					if (AbstractReader.this.deviceManager != null) {
						AbstractReader.this.deviceManager.cancelExchange();
					}
					break;
				case MSG_OPEN_DUPLEX:{
					if (AbstractReader.this.deviceManager == null) {
						
						if (openDeviceListener != null) {
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									openDeviceListener.openFail();
								}
							});
						}
						return;
					}
					// Unlike MSG_OPEN, this branch hands callback to the manager at open time,
					// together with MODE_DUPLEX.
					if (AbstractReader.this.deviceManager.openDevice((String) msg.obj,callback,CommunicationManagerBase.CommunicationMode.MODE_DUPLEX) == 0) {
						if (openDeviceListener != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									openDeviceListener.openSucc();
								}
							});
						}
					} else {
						if (openDeviceListener != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									openDeviceListener.openFail();
								}
							});
						}
					}
				}
				break;
				case MSG_SEND:{
					// Works like MSG_EXCHANGE but answers sendListener directly: code 16 when
					// there is no manager, 18 for a nonzero result, and sendSucc for 0.
					byte[] sendData = com.landicorp.robert.comm.util.StringUtil.ByteList2byteArray((List<Byte>) msg.obj);
					if(debugEnabled)
						Log.d("AbstractReader", "Send Data 2 M35:"+StringUtil.bytesToHexString(sendData, sendData.length));
					if (AbstractReader.this.deviceManager == null) {
						if(sendListener!=null){
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									sendListener.sendFail(16);
								}
							});
						}
						return;
					}
					if (AbstractReader.this.deviceManager != null) {
						// This overload gets no callback, so any bytes the device returns are not
						// passed to onReceive2.
						if (AbstractReader.this.deviceManager.exchangeData((List<Byte>) msg.obj, msg.arg1) != 0) {
							if(sendListener!=null){
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										sendListener.sendFail(18);
									}
								});
							}
						}else{
							if(sendListener!=null){
								mainHandler.post(new Runnable() {
									
									@Override
									public void run() {
										sendListener.sendSucc();
									}
								});
							}
						}
					}
				}
				break;
			}
		}
	}
	/**
	 * The callback for data exchanged with the device.
	 * Results are forwarded to the main thread.
	 */
	private class ReaderCallback implements CommunicationCallBack {

		/**
		 * Each ReaderCallback method only posts work to mainHandler, so the abstract hooks run on
		 * the main thread whichever thread the manager calls from.
		 */
		@Override
		public void onError(final int errorCode, final String errorMsg) {
			if(debugEnabled)
				Log.e("arg0==", errorCode + "");
			// error codes 12 and 13 are not reported to the subclass
			if(errorCode == 12||errorCode==13){
				return;
			}
			// Every code other than 12 and 13 reaches onFail unchanged, together with its message.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onFail(errorCode, errorMsg);
				}
			});
		}

		@Override
		public void onProgress(final byte[] data) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onProgress2(data);
				}
			});
		}

		@Override
		public void onReceive(final byte[] data) {
			// When debugging is on, the received bytes are logged as hex before the data is posted
			// to onReceive2.
			if(debugEnabled)
				Log.d(TAG, "Recv Data from M35:"+StringUtil.bytesToHexString(data, data.length));
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onReceive2(data);
				}
			});
		}

		@Override
		public void onSendOK() {
			// The subclass learns that bytes were written through onSendOk, separately from the
			// reply that later arrives through onReceive2.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onSendOk();
				}
			});
		}

		@Override
		public void onTimeout() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onTimeout2();
				}
			});
		}
	}
	///////////////////////////////////////////////////////
	// 以下为需要用到的类成员，统一管理。
	///////////////////////////////////////////////////////
	protected abstract CommandBuilder createResponseParser();
	
	/**
	 * Each field holds the listener for the latest request of its kind, so a second request of the
	 * same kind replaces the first listener. Of these, the methods here set only
	 * openDeviceListener, closeDeviceListener, sendListener and cancelTradeListener.
	 */
	protected BasicReaderListeners.LightOffListener lightOffListener;
	protected BasicReaderListeners.GetDeviceElectricityListener getDeviceElectricityListener;
	protected BasicReaderListeners.PrintListener printListener; 
	protected BasicReaderListeners.WriteReversalListener writeReversalListener;
	protected BasicReaderListeners.ReadReversalListener readReversalListener;
	protected BasicReaderListeners.ClearReversalListener clearReversalListener;
	protected BasicReaderListeners.AddAidListener addAidListener;
	protected BasicReaderListeners.ClearAidsListener clearAidsListener;
	protected BasicReaderListeners.DeleteAidListener deleteAidListener;
	protected BasicReaderListeners.RequestRSAPinListener requestRSAPinListener;
	protected BasicReaderListeners.LoadX509CrtListener loadX509CrtListener;
	protected BasicReaderListeners.AddPubKeyListener addPubKeyListener;
	protected BasicReaderListeners.ClearPubKeysListener clearPubKeysListener;
	protected BasicReaderListeners.DeletePubKeyListener deletePubKeyListener; 
	protected BasicReaderListeners.SetTLVListener setTLVListener;
	protected BasicReaderListeners.ConfigDolListener configDolListener;
	protected BasicReaderListeners.GetDolDataListener getDolDataListener;
	protected BasicReaderListeners.StartEmvTradeListener startEmvTradeListener;
	protected BasicReaderListeners.FinalSelectListener finalSelectListener;
	protected BasicReaderListeners.EMVProcessListener emvProcessListener;
	protected BasicReaderListeners.EMVContinueTradeListener emvContinueTradeListener;
	protected BasicReaderListeners.EMVCompleteListener emvCompleteListener;
	protected BasicReaderListeners.EMVStopListener emvStopListener;
	protected BasicReaderListeners.LoadSessionKeyListener loadSessionKeyListener;
	protected BasicReaderListeners.LoadPinKeyListener loadPinKeyListener;
	protected BasicReaderListeners.CalcMacListener calcMacListener;
	protected BasicReaderListeners.LoadMacKeyListener loadMacKeyListener;
	protected BasicReaderListeners.InputPinListener inputPinListener;
	protected BasicReaderListeners.LoadTrackKeyListener loadTrackKeyListener;
	protected BasicReaderListeners.GetTrackDataCipherListener getTrackDataCipherListener;
	protected BasicReaderListeners.GetTrackDataPlainListener getTrackDataPlainListener;
	protected BasicReaderListeners.GetPANCipherListener getPANCipherListener;
	protected BasicReaderListeners.GetPANListener getPANListener;
	protected BasicReaderListeners.QuerryKeyInfoListener queryKeyInfoListener;
	protected BasicReaderListeners.AcquireTerminalAuthenDataListener acquireTerminalAuthenDataListener;
	protected BasicReaderListeners.DispatchServerAuthenDataListener dispatchServerAuthenDataListener;
	protected BasicReaderListeners.AcquireKeyLoadRequestDataListener acquireKeyLoadRequestDataListener;
	protected BasicReaderListeners.UpdateMasterKeyListener updateMasterKeyListener;
	protected BasicReaderListeners.EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener;
	protected BasicReaderListeners.GetDeviceKeyBoardListener getDeviceKeyBoardListener;
	protected BasicReaderListeners.SetUserDataListener setUserDataListener ;
	protected BasicReaderListeners.GetUserDataListener getUserDataListener;
	protected BasicReaderListeners.GetTaximeterDataListener getTaximeterDataListener;
	protected BasicReaderListeners.LoadMasterKeyListener loadMasterKeyListener;
	protected BasicReaderListeners.QpbocStartListener qpbocStartListener;
	protected BasicReaderListeners.ReadOfflineFlowListener readOfflineFlowListener;
	protected BasicReaderListeners.GetOfflineFlowNumListener getOfflineFlowNumListener;
	protected BasicReaderListeners.DeleteOfflineFlowListener deleteOfflineFlowListener;
	protected BasicReaderListeners.DeleteAllOfflineFlowListener deleteAllOfflineFlowListener;
	/**
	 * Set by cancelTrade, but no branch here answers it.
	 */
	protected BasicReaderListeners.CancelTradeListener cancelTradeListener;
	protected BasicReaderListeners.CreateKeyPairListtener createKeyPairListener;
	protected BasicReaderListeners.GetCipherDataListener getCipherDataListener;
	/**
	 * Read by both open branches of the worker, inside the Runnables they post.
	 */
	protected BasicReaderListeners.OpenDeviceListener openDeviceListener;
	protected BasicReaderListeners.CloseDeviceListener closeDeviceListener;
	protected BasicReaderListeners.ResetDeviceListener resetDeviceListener;
	/**
	 * Answered only by the worker's MSG_SEND branch.
	 */
	protected BasicReaderListeners.SendListener sendListener;
	protected BasicReaderListeners.GetDeviceCapabilityListener getDeviceCapabilityListener;
	protected BasicReaderListeners.GetDateTimeListener getDateTimeListener;
	protected BasicReaderListeners.SetDateTimeListener setDateTimeListener;
	protected BasicReaderListeners.GetDeviceInfoListener getDeviceInfoListener;
	protected BasicReaderListeners.SetTerminalInfoListener setTerminalInfoListener;
	protected BasicReaderListeners.TestCommunicationLinkListener testCommunicationLinkListener;
	protected BasicReaderListeners.CheckICCardOnListener checkICCardOnListener;
	protected BasicReaderListeners.WaitingCardListener waitingCardListener;
	protected BasicReaderListeners.WaitingCardUnplugListener waitingCardUnplugListener;
	protected BasicReaderListeners.PowerUpICCardListener powerUpICCardListener;
	protected BasicReaderListeners.PowerDownICCardListener powerDownICCardListener;
	protected BasicReaderListeners.SendAPDUListener sendAPDUListener;
	protected BasicReaderListeners.ClearScreenAndBackLightOffListener clearScreenAndBackLightOffListener;
	protected BasicReaderListeners.SetBackLightLevelListener setBackLightLevelListener;
	protected BasicReaderListeners.BackLightOffListener backLightOffListener;
	protected BasicReaderListeners.BackLightOnListener backLightOnListener;
	protected BasicReaderListeners.ClearScreenListener clearScreenListener;
	protected BasicReaderListeners.DisplayLinesListener displayLinesListener;
	protected BasicReaderListeners.BeepListener beepListener;
	protected BasicReaderListeners.LightOnListener lightOnListener;
	protected BasicReaderListeners.WaitForInputDataListener waitForInputDataListener;
	
}
