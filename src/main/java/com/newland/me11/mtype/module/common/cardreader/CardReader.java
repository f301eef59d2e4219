package com.newland.me11.mtype.module.common.cardreader;

import com.newland.me11.mtype.Module;
import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/**
 * 卡读头模块操作接口
 *   
 */
public interface CardReader extends Module {

	/**
	 * 获取支持的卡操作类型,同步访问
	 * 
	 * @return 结果：获取的结果
	 */
	ModuleType[] getSupportCardReaderModule();

	/**
	 * 打开指定卡类型用于打开刷卡器，IC卡，非接,用于刷卡器同步读卡,异步请参考{@link #openCardReader(ModuleType[], long, TimeUnit, DeviceEventListener)}
	 * @param cardTypes 需要打开的卡类型 可以同时需要刷卡器,IC卡,非接的结果，但至少需要一个，磁条卡、IC卡、非接卡。
	 * @param opentime 操作超时时间
	 * @param unit 超时时间单位
	 * @return
	 * 		返回null,表示用户取消或过程中发生异常
	 * 		返回ModuleType[] 打开成功的刷卡模块
	 */
	ModuleType[] openCardReader(ModuleType[] cardTypes, long opentime, TimeUnit unit) ;

	/**
	 * 打开指定卡类型用于打开刷卡器，IC卡，非接,用于刷卡器同步读卡,异步请参考{@link #openCardReader(String, ModuleType[], long, TimeUnit, DeviceEventListener)}
	 * @param randomNumber 本次操作的随机码,可能用于加密一些数据
	 * @param cardTypes 需要打开的卡类型 可以同时需要刷卡器,IC卡,非接的结果，但至少需要一个，磁条卡、IC卡、非接卡。
	 * @param opentime 操作超时时间
	 * @param unit 超时时间单位
	 * @return 
	 * 		返回null,表示用户取消或过程中发生异常
	 * 		返回ModuleType[] 打开成功的刷卡模块
	 */
	ModuleType[] openCardReader(String randomNumber, ModuleType[] cardTypes, long opentime, TimeUnit unit) ;

	/**
	 * 打开指定卡类型用于打开刷卡器，IC卡，非接,用于刷卡器异步读卡,能够配合{@link #cancelCardRead()}用于取消刷卡等待<br/>
	 * @param cardTypes 需要打开的卡类型 可以同时需要刷卡器,IC卡,非接的结果，但至少需要一个，磁条卡、IC卡、非接卡。
	 * @param opentime 操作超时时间,另外也参见{@link #openCardReader(ModuleType[], long, TimeUnit)}
	 * @param unit 超时时间单位
	 * @param eventListener 操作结果监听器,操作状态操作结果通过该监听器返回<br/>
	 * 			操作成功后，回调接口会通过onEvent返回{@link OpenCardReaderEvent}，<br/>
	 * 			其中{@link OpenCardReaderEvent#getOpenedCardReaders()}为打开成功的刷卡模块
	 */
	void openCardReader(ModuleType[] cardTypes, long opentime, TimeUnit unit,
			DeviceEventListener<OpenCardReaderEvent> eventListener) ;

	/**
	 * 
	 * 打开指定卡类型 用于打开刷卡器，IC卡，非接,用于刷卡器异步读卡,能够配合{@link #cancelCardRead()}用于取消刷卡等待。<br/>
	 * 参照，<br/>
	 * {@link #openCardReader(ModuleType[], long, TimeUnit, DeviceEventListener)}<br/>
	 *
	 * @param randomNumber 本次操作的随机码,也有可能用于加密一些数据。
	 * @param cardTypes 需要打开的卡类型 可以同时需要刷卡器,IC卡,非接的结果，但至少需要一个，磁条卡、IC卡、非接卡。
	 * @param opentime 操作超时时间,另外也参见{@link #openCardReader(ModuleType[], long, TimeUnit)}
	 * @param unit 超时时间单位
	 * @param eventListener 操作结果监听器,操作状态操作结果通过该监听器返回
	 */
	void openCardReader(String randomNumber, ModuleType[] cardTypes, long opentime,
						TimeUnit unit, DeviceEventListener<OpenCardReaderEvent> eventListener) ;

	/**
	 * 打开指定卡类型 用于打开刷卡器，IC卡，非接,用于刷卡器异步读卡,能够配合{@link #cancelCardRead()}用于取消刷卡等待。<br/>
	 *
	 * @param cardTypes 需要打开的卡类型
	 * @param swipetime 操作超时时间
	 * @param pin 密码
	 * @param cardRule 卡规则
	 * @param cardNoRule 卡号规则
	 * @param time 超时时间
	 * @param eventListener 操作结果监听器,操作状态操作结果通过该监听器返回
	 */
	void openSICNCCardReader(OpenCardType[] cardTypes, int swipetime, String pin, CardRule cardRule, int cardNoRule, int time, DeviceEventListener<OpenCardReaderEvent> eventListener) ;

	/**
	 * Synchronous form of the listener overload above. It blocks and returns the opened card types
	 * together with the contactless card type byte and snr, instead of reporting them through an
	 * OpenCardReaderEvent. The parameters mean the same as in that overload.
	 */
	CardReaderResult openSICNCCardReader(OpenCardType[] cardTypes, int swipetime, String pin, CardRule cardRule, int cardNoRule, int time);

	/**
	 * 
	 * 取消异步刷卡。<br/>
	 * 在异步打开刷卡使用，异步打开刷卡时必须传递eventlister<br/>
	 */
	void cancelCardRead() ;
	
	/**
	 * 关闭卡操作模式类,需要结合同步异步读卡使用
	 */
	void closeCardReader() ;
	
}
