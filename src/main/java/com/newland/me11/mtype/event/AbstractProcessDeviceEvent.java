/*
 * Device event that carries a process outcome: a ProcessState fixed at construction and an
 * optional Throwable, with one boolean query per state.
 */
package com.newland.me11.mtype.event;

/**
 * 设备程序过中的事件(主要表现事件流程状态和异常)
 *   
 */
public class AbstractProcessDeviceEvent extends AbstractDeviceEvent {

	/**
	 * 事件流程状态
	 */
	public enum ProcessState {
		/**
		 * 流程处理中
		 */
		PROCESSING,
		/**
		 * 流程用户取消
		 */
		USER_CANCELED,
		/**
		 * 流程成功
		 */
		SUCCESS,
		/**
		 * 流程处理失败(出错)
		 */
		FAILED
	}

	/**
	 * Stored as passed, with no check against the state, so it can be null in any state.
	 */
	private Throwable exception;

	/**
	 * Set once by the constructor and never changed, so at most one of the four is-queries returns
	 * true; a null state makes all four return false.
	 */
	private ProcessState state;

	/**
	 * @param eventName
	 */
	public AbstractProcessDeviceEvent(String eventName, ProcessState state,
			Throwable exception) {
		super(eventName);
		this.state = state;
		this.exception = exception;
	}

	/**
	 * 获取事件过程中产生的异常,可能为空
	 * 
	 * @return 结果：事件过程中产生的异常
	 */
	public Throwable getException() {
		return exception;
	}

	/**
	 * 事件对应的流程是否失败
	 * 
	 * @return 结果：事件对应的流程是否失败
	 */
	public boolean isFailed() {
		return state == ProcessState.FAILED;
	}

	/**
	 * 事件对应的流程是否正在执行中
	 * 
	 * @return 结果：事件对应的流程是否正在执行中
	 */
	public boolean isProcessing() {
		return state == ProcessState.PROCESSING;
	}

	/**
	 * 事件对应的流程是否成功
	 * 
	 * @return 结果：事件对应的流程是否成功
	 */
	public boolean isSuccess() {
		return state == ProcessState.SUCCESS;
	}

	/**
	 * 事件对应的流程是否用户取消
	 * 
	 * @return 结果：事件对应的流程是否用户取消
	 */
	public boolean isUserCanceled() {
		return state == ProcessState.USER_CANCELED;
	}

}
