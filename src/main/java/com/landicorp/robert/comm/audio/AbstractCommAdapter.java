package com.landicorp.robert.comm.audio;

public abstract class AbstractCommAdapter<T> {
	/**
	 * success
	 */
	public static final int RESULT_SUCCESS = 0;
	/**
	 * failure
	 */
	public static final int RESULT_FAILURE = -1;
	/**
	 * interrupted
	 */
	public static final int RESULT_INTERRUPTED = -2;
	
	/**
	 * A listener for getting notifications of events which may occur during
	 * communication parameter setting things.
	 */
	public interface Listener<T> {
		/**
		 * The event notified when the communication parameters setting 
		 * progress or communication data test progress changed.
		 */
		public void onProgress(double rate);
		/**
		 * When the test procedure encountered certain stage, this is the way 
		 * for the user to get the <code>Robert</code> internal info for
		 * diagnose or deal with different situations.
		 */
		public void onInformation(String message, T data);
		/**
		 * When the setting procedure completed, the user will get the result
		 * code notification. If the setting is succeeded, the communication
		 * parameters information will be returned so that the user can get
		 * the communication parameters combination recommended for the device.
		 */
		public void onComplete(int returnCode, T data);
	}
	
	/**
	 * Set a listener to listen to the events occurred when the communication 
	 * parameters setting procedure running.
	 * This method must be called before <code>start()</code> method.
	 * 
	 * @param listener The listener for listening test procedure event.
	 * @return If this method succeeded, it returns <code>true</code>,
	 * 		otherwise it returns <code>false</code>.
	 */
	public abstract boolean setListener(Listener<T> listener);
	/**
	 * Start the audio connection test procedure. 
	 * 
	 * @return If start successfully, it will return <code>true</code>,
	 * 		otherwise it will return <code>false</code>.
	 */
	public abstract boolean start();
	/**
	 * Stop the audio connection test procedure.
	 * This method can be called at any time.
	 */
	public abstract void stop();
}
