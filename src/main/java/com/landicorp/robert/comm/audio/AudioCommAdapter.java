/*
 * Tests combinations of audio settings against a connected device and reports the combination
 * whose data exchange reaches a 90% success rate. start() creates a handler on a HandlerThread and
 * a worker CommAdaptThread. The worker runs overallTest, which does the following for every
 * volume, audio source, frameSizes value and timeSlots value: it opens the controller at a
 * workable sample rate, sends a parameter frame, waits for the device to answer, and then
 * repeatedly exchanges random payloads of 512, 256 and 128 bytes. The controller callbacks wake
 * the blocked worker through waitLock and the waiting, paramReceived, dataReceived and errorCode
 * fields. Progress, information and the result are posted to the handler, which calls the listener
 * on its own thread and, on the closing FINISH message, stopThread.
 */
package com.landicorp.robert.comm.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.landicorp.robert.comm.control.CCommControllerEx;
import com.landicorp.robert.comm.control.CommController;
import com.landicorp.robert.comm.control.CommLogger;
import com.landicorp.robert.comm.data.AudioCommParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/***
 * Audio Communication Parameters Setting, Choosing and Configuring Adapter.
 * 
 * The adapter tries the combinations of the test parameter lists with the
 * connected device: for each combination it opens the controller, opens the
 * device and exchanges test data of several lengths to measure the success
 * rate. The best tested combination is reported to the listener.
 */
public class AudioCommAdapter extends AbstractCommAdapter<AudioCommParam> implements CommController.CommControllerListener {
	//////////////////////////////////////////////////////////////////////////
	// Protected constants.
	protected static final short MAX_DATA_LEN = 512;
	protected static final short DEFAULT_FREQ = 3675;
	
	//////////////////////////////////////////////////////////////////////////
	// Private constants.
	private static final String LOG_FILE = "W-AudioCommAdapter.txt";
	/**
	 * Fixed margin that calcExchangeTimeout adds to every exchange timeout, on top of the time the
	 * bits themselves take at the chosen bauds.
	 */
	private static final int BASE_WAIT_MS = 3000;
	/**
	 * Added only to the device-open wait in tryOpenDevice while firstAttempt is set, that is,
	 * until a device open first succeeds within a run.
	 */
	private static final int EXTRA_WAIT_MS = 6000;
	
	/**
	 * A controller for send mass, underlying data IO operations.
	 */
	protected CommController controller = null;
	/**
	 * A <code>Context</code> passed to the controller when it is opened.
	 */
	protected Context context = null;
	/**
	 * A listener listen to the progress of communication parameters setting
	 * progress.
	 */
	protected Listener<AudioCommParam> listener = null;
	/**
	 * A thread in which the communication parameters setting jobs run.
	 */
	protected CommAdaptThread listenThread = null;
	/**
	 * A handler for the <code>listenThread</code> communication parameters
	 * setting tasks.
	 */
	protected CommAdaptListenHandler listenHandler = null;
	/**
	 * A Handler thread for the <code>listenThread</code>.
	 */
	protected HandlerThread handlerThread = null;
	/**
	 * A lock object used in the communication parameters setting procedure.
	 */
	protected Object lock = new Object();
	/**
	 * The last error code reported by the controller.
	 */
	protected int errorCode = 0;
	/**
	 * The communication parameters currently under test.
	 */
	protected AudioCommParam param = new AudioCommParam();
	/**
	 * The tested parameters keyed by their success rate.
	 */
	protected TreeMap<Double, TestParam> successParams = new TreeMap<Double, TestParam>();
	/**
	 * Test data.
	 */
	protected List<byte[]> testData = new ArrayList<byte[]>();
	/**
	 * 512 bytes random data.
	 */
	protected byte[] randomLarge = new byte[512];
	/**
	 * 256 bytes random data.
	 */
	protected byte[] randomMedium = new byte[256];
	/**
	 * 128 bytes random data.
	 */
	protected byte[] randomSmall = new byte[128];

	/**
	 * Sample rate list used in parameter test.
	 */
	protected List<Integer> sampleRates = new ArrayList<Integer>();
	/**
	 * Frame size list used in parameter test;
	 */
	protected List<Integer> frameSizes = new ArrayList<Integer>();
	/**
	 * Time slot list used in parameter test.
	 */
	protected List<Integer> timeSlots = new ArrayList<Integer>();
	protected List<Integer> extraList = new ArrayList<Integer>();
	/**
	 * Audio sources list used in parameter test.
	 */
	protected List<Integer> modes = new ArrayList<Integer>();
	/**
	 * Playback volume list used in parameter test.
	 */
	protected List<Float> volumes = new ArrayList<Float>();

	/**
	 * Progress position: overallTest advances it by testStep after each combination, and the
	 * per-attempt progress calls add small offsets to it. totalTests is the matching denominator.
	 */
	protected int testIndex = 0;
	protected int totalTests = 0;
	protected int testStep = 0;
	/**
	 * Set by stopThread and polled by the worker at each stage, so a stop makes the current step
	 * and every later step return RESULT_INTERRUPTED.
	 */
	protected boolean interrupted = false;

	/**
	 * True only while waitForResponse is blocked. onParameter and onData record a reply only when
	 * it is set, so replies that arrive after a timeout are dropped. notifyWaiter clears it to end
	 * the wait.
	 */
	private boolean waiting = false;
	private Object waitLock = new Object();
	/**
	 * Reply flags, cleared by resetFlags before each send and set by onParameter and onData
	 * respectively.
	 */
	private boolean paramReceived = false;
	private boolean dataReceived = false;
	/**
	 * Reset to true at the start of overallTest and cleared once a device opens, so only the opens
	 * before the first success get the extra wait.
	 */
	private boolean firstAttempt = true;
	
	public AudioCommAdapter(CommController controller, Context context) {
		this.controller = controller;
		this.context = context;
		
		// The check is made on the field after assignment. A null context fails construction,
		// while a null controller is replaced below with a CCommControllerEx.
		if (null == this.context)
			throw new java.lang.IllegalArgumentException("AudioCommAdapter : constructor arguments are invalid ; " + "context = " + context);
		
		if (null == this.controller) {
			this.controller = new CCommControllerEx();
		}
		
		// The parameter lists are filled once per adapter, here. startThread does not refill them,
		// so a sample rate list pruned by tryOpenController stays pruned for later runs.
		initTestParams();
	}
	
	/**
	 * Blocks until notifyWaiter clears waiting (returns true) or until timeoutMillis has passed
	 * since entry (returns false). Callers already hold waitLock from before their send, and wait
	 * releases it so the controller callbacks can enter. Example: with a 3600 ms timeout and
	 * onData arriving after 1200 ms, the loop sees waiting false and returns true; with no reply,
	 * the wait returns near 3600 ms and the elapsed check returns false. An InterruptedException
	 * is printed and the wait resumes.
	 */
	protected boolean waitForResponse(long timeoutMillis) {
		boolean ret = false;
		
		synchronized (waitLock) {
			waiting = true;
			
			long timeMark = System.currentTimeMillis();
			do {
				try {
					waitLock.wait(timeoutMillis);
					
					// Checked before the loop condition, so a wake that lands at or past the
					// deadline counts as a timeout even if waiting was cleared.
					if ((System.currentTimeMillis() - timeMark) >= timeoutMillis) {
						waiting = false;
						return ret;
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (waiting);
			
			ret = !waiting;
		}
		
		return ret;
	}
	
	/**
	 * Clears waiting and wakes the worker. The callbacks use it for replies and errors, and
	 * stopThread uses it so that a blocked worker sees interrupted at once.
	 */
	protected void notifyWaiter() {
		synchronized (waitLock) {
			waiting = false;
			waitLock.notify();
		}
	}
	
	/**
	 * Initialize the test params lists and test data.
	 */
	protected void initTestParams() {
		// Random number generator seeded with the current time
		Random random = new Random(System.currentTimeMillis());
		
		// Generate random test data
		random.nextBytes(randomLarge);
		random.nextBytes(randomMedium);
		random.nextBytes(randomSmall);
		
		// Add to test data list
		testData.clear();
		// The exchange test walks this list in order, 512 then 256 then 128 bytes, and stops at
		// the first length that succeeds.
		testData.add(randomLarge);
		testData.add(randomMedium);
		testData.add(randomSmall);
		
		// Sample rates
		this.sampleRates.add(44100);
		// tryOpenController tries these rates in list order and keeps only the first one that
		// opens.
		this.sampleRates.add(48000);
		this.sampleRates.add(22050);
		this.sampleRates.add(96000);
		this.sampleRates.add(50000);
		this.sampleRates.add(32000);
		this.sampleRates.add(47250);
		this.sampleRates.add(50400);
		// Frame sizes
		this.frameSizes.add(3675);
		this.frameSizes.add(1837);
		this.frameSizes.add(918);
		// Time slots
		this.timeSlots.add(1000);
		this.timeSlots.add(3300);
		this.timeSlots.add(250);
		this.timeSlots.add(60);
		this.timeSlots.add(15);
		// MIC
		this.modes.add(MediaRecorder.AudioSource.MIC);
		// VOICE_RECOGNITION
		this.modes.add(MediaRecorder.AudioSource.VOICE_RECOGNITION);
		// Volumes
		this.volumes.add(1f);
		this.volumes.add(0.2f);
		
		testIndex = 0;
		// Progress units per combination: 3 payloads × 11 × 2 = 66.
		testStep = this.testData.size() * 11 * 2;
				
		// 3 frame sizes × 5 time slots × 2 sources × 2 volumes = 60 combinations; 60 × 66 + 1
		// gives 3961. The lists are appended to, not cleared, so each call adds all entries again.
		totalTests = this.frameSizes.size() * this.timeSlots.size() * this.modes.size() * this.volumes.size() * testStep + 1;
	}
	
	/**
	 * Refused while the worker thread is alive, so the listener cannot change in the middle of a
	 * run.
	 */
	@Override
	public synchronized boolean setListener(Listener<AudioCommParam> listener) {
		boolean ret = false;
		
		if (null == this.listenThread || this.listenThread.isAlive() == false) {
			this.listener = listener;
			ret = true;
		}
		
		return ret;
	}

	@Override
	public synchronized boolean start() {
		// Starting needs a listener and no live worker. The test then runs asynchronously and
		// start returns at once.
		boolean ret = false;
		
		if (null != listener 
				&& (null == this.listenThread || this.listenThread.isAlive() == false)
				&& null != this.controller && null != this.context) {
			startThread();
			ret = true;
		}
		
		return ret;
	}

	@Override
	public synchronized void stop() {
		stopThread();
	}
	
	/**
	 * Start the listen thread.
	 */
	protected synchronized void startThread() {
		// Clears per-run state before the threads start, so a new run does not see the results or
		// the stop flag of an earlier one.
		interrupted = false;

		successParams.clear();
		testIndex = 0;
		
		handlerThread = new HandlerThread("Robert.AudioCommAdapter.CommAdaptListenHandlerThread");
		handlerThread.setDaemon(true);
		// The HandlerThread must be started before getLooper, which waits for its looper. The
		// handler is built before the worker because the worker posts to it right away.
		handlerThread.start();
		
		this.listenHandler = new CommAdaptListenHandler(this.handlerThread.getLooper());
		
		this.listenThread = new CommAdaptThread();
		this.listenThread.setDaemon(true);
		this.listenThread.start();
	}
	
	/**
	 * Stop the listen thread.
	 */
	protected synchronized void stopThread() {
		// The flag is set and the waiter woken first, so a worker blocked in waitForResponse
		// returns promptly and falls out of its loops.
		interrupted = true;
		notifyWaiter();
		
		if (null != this.handlerThread) {
			// Quitting the looper stops delivery of any messages still queued, so a stop before
			// the worker finishes can drop the final complete message.
			this.handlerThread.getLooper().quit();
			this.handlerThread = null;
		}
		if (null != this.listenThread) {
			// No join happens when running on the worker itself. When called from the handler's
			// FINISH message, the worker has already posted its last message, so the join returns
			// quickly; it waits at most 20 seconds.
			if (Thread.currentThread().getId() != this.listenThread.getId() 
					&& this.listenThread.isAlive() == true) {
				try {
					this.listenThread.join(20 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
				
			this.listenThread = null;
		}
		// Results are cleared here, after the COMPLETE message has already carried the chosen
		// parameters out.
		if (null != this.successParams) {
			this.successParams.clear();
		}
	}
	
	/**
	 * Tries each remaining sample rate for both playback and recording until the controller opens.
	 * Returns RESULT_SUCCESS, RESULT_INTERRUPTED when stopped, or RESULT_FAILURE when no rate
	 * opens or every rate was skipped. The skip test uses integer division: with a send baud of
	 * 11025, 44100 gives 4 and is tried, while 22050 gives 2 and is skipped.
	 */
	protected int tryOpenController(AudioCommParam param) {
		int ret = AbstractCommAdapter.RESULT_FAILURE;
		
		for (int index = 0; index < this.sampleRates.size(); index++) {
			if (interrupted) {
				ret = AbstractCommAdapter.RESULT_INTERRUPTED;
				break;
			}
			
			// skip sample rates giving fewer than 4 samples per bit
			if ((this.sampleRates.get(index) / param.getSendBaud()) < 4)
				continue;

			// try open
			param.setPlaySampleFrequency(this.sampleRates.get(index));
			param.setRecordSampleFrequency(this.sampleRates.get(index));
			
			listenHandler.sendInformation("Try open controller.", param.copy());
			
			if (0 != this.controller.open(param, this.context, this))
				continue;
			
			listenHandler.sendInformation("Open controller success.", param.copy());
			CommLogger.getInstance().log(LOG_FILE, "try open success." + this.sampleRates.get(index));
			
			// After the first success the list holds only this rate, so every later combination,
			// in this run and in later runs, tries just that one rate.
			int sampleRate = this.sampleRates.get(index);
			// remove all other sample rates
			this.sampleRates.clear();
			// add the only currently successful sample rates
			this.sampleRates.add(sampleRate);
			
			ret = AbstractCommAdapter.RESULT_SUCCESS;
			break;
		}
		
		// No failure notice is sent on interrupt, only when the rates ran out.
		if (AbstractCommAdapter.RESULT_FAILURE == ret)
			listenHandler.sendInformation("Open controller failure.", param.copy());
		
		return ret;
	}
	
	/**
	 * Cleared before every send so that flags and codes from an earlier exchange, or from a late
	 * onError, are not taken as this exchange's reply.
	 */
	private void resetFlags() {
		paramReceived = false;
		dataReceived = false;
		errorCode = 0;
	}
	
	/**
	 * Example: 64 bytes at 3675 baud is (74 × 11 + 46) = 860 bits, and 860 × 1000 / 3675 truncates
	 * to 234 ms. A zero baud would throw ArithmeticException.
	 */
	protected int calcTimeout(int baudRate, int contentLen) {
		// 发送的数据长度加10字节，每个字节11位，另外加前面引导时间持续46bit
		int bits = (contentLen + 10) * 11 + 46;
		// 时间毫秒需要乘以1000
		return (bits * 1000 / baudRate);
	}
	
	/**
	 * Example with both bauds at 3675 and 64 bytes: each direction takes 234 ms for the payload
	 * and 66 ms for the 8-byte reply, so the total is 234 + 66 + 234 + 66 + 3000 = 3600 ms.
	 */
	protected int calcExchangeTimeout(AudioCommParam param, int dataLen) {
		short recvBaud = param.getRecvBaud();
		short sendBaud = param.getSendBaud();
		
		// 需要发送数据的时间
		int sendTimeout = this.calcTimeout(sendBaud, dataLen);
		
		// 发送方向反馈数据的时间
		int sendRspTimeout = this.calcTimeout(sendBaud, 8);
		
		// 发送方向的总时间
		int switchTimeout = (sendTimeout + sendRspTimeout);
		
		// 需要接收数据的时间
		int recvTimeout = this.calcTimeout(recvBaud, dataLen);
		// 需要发送反馈数据的时间
		int recvRspTimeout = this.calcTimeout(recvBaud, 8);
		
		// 整个波特率协商的数据交换等待响应的超时时间
		return (recvRspTimeout + recvTimeout + switchTimeout + AudioCommAdapter.BASE_WAIT_MS);
	}
	
	/**
	 * Sends the parameter frame through the controller and waits for the device's onParameter
	 * reply. Returns RESULT_SUCCESS only if that reply arrived. The wait is the 64-byte exchange
	 * time, plus EXTRA_WAIT_MS before the first successful open of a run.
	 */
	protected int tryOpenDevice(AudioCommParam param) {
		CommLogger.getInstance().log(LOG_FILE, "tryOpenDevice");

		int ret = AbstractCommAdapter.RESULT_SUCCESS;
		int waitTimeMillis = this.calcExchangeTimeout(param, 64);
		if (firstAttempt)
			waitTimeMillis += AudioCommAdapter.EXTRA_WAIT_MS;
		
		CommLogger.getInstance().log(LOG_FILE, "Calc OpenDevice Wait Timeout = " + waitTimeMillis);
		
		// waitLock is held from before sendParameter until the wait. A reply delivered quickly on
		// another thread therefore blocks in onParameter until waitForResponse has set waiting and
		// released the lock, and is not lost.
		synchronized (waitLock) {
			listenHandler.sendInformation("Try open device.", param);

			if (controller.isOpened()) {
				if (interrupted) {
					CommLogger.getInstance().log(LOG_FILE, "tryOpenDevice but Interrupted.");
					ret = AbstractCommAdapter.RESULT_INTERRUPTED;
				} else {
					resetFlags();
					
					CommLogger.getInstance().log(LOG_FILE, "tryOpenDevice SendParameter.");
					int sendRet = this.controller.sendParameter();
					
					if (sendRet != 0) { // Send fail.
						// A -10 from sendParameter, which the log calls no device detected, is
						// reported as RESULT_INTERRUPTED and so ends the whole run, not just this
						// combination.
						if (sendRet == -10) // no device detected
						{
							CommLogger.getInstance().log(LOG_FILE, "tryOpenDevice SendParameter fail, because of NODEVICEDETECTED.");
							
							ret = AbstractCommAdapter.RESULT_INTERRUPTED;
						}
						else
						{
							CommLogger.getInstance().log(LOG_FILE, "tryOpenDevice SendParameter fail...");
							
							ret = AbstractCommAdapter.RESULT_FAILURE;							
						}
					} else {
						CommLogger.getInstance().log(LOG_FILE, "tryOpenDevice wait result.");
						
						// A timeout is only logged. The outcome rests on paramReceived, so both an
						// onError wake and a timeout end in failure.
						if (this.waitForResponse(waitTimeMillis) == false) {
							CommLogger.getInstance().log(LOG_FILE, "tryOpenDevice waitfor timeout...");
						}
						
						CommLogger.getInstance().log(LOG_FILE, "tryOpenDevice wait result = " + paramReceived);
						
						if (paramReceived) {
							this.listenHandler.sendInformation("Open device success.", param.copy());
						} else {
							this.listenHandler.sendInformation("Open device failure.", param.copy());
							ret = AbstractCommAdapter.RESULT_FAILURE;
						}
					}
				}
			} else {
				CommLogger.getInstance().log(LOG_FILE, "tryOpenDevice is not opened...");
				
				ret = AbstractCommAdapter.RESULT_FAILURE;
			}
		}
		
		return ret;
	}
	
	/**
	 * Sends one payload and waits for onData. Returns 0 when data arrived, the nonzero code from
	 * sendData, the code from onError, or -7 when the controller is not open. Returns -3000 when
	 * stopped before sending, on timeout, or on a wake with neither data nor an error code.
	 */
	protected int tryExchangeData(byte[] data, int waitTimeMillis) {
		int ret = -3000;
		
		synchronized (waitLock) {
			if (controller.isOpened()) {
				if (!interrupted) {
					resetFlags();
					
					int sendRet = this.controller.sendData(data);
					
					if (sendRet != 0) {
						ret = sendRet;
					} else {						
						if (this.waitForResponse(waitTimeMillis) == false) {
							CommLogger.getInstance().log(LOG_FILE, "tryExchangeData waitfor timeout..." + waitTimeMillis);
						} else if (dataReceived) {
							ret = AudioCommAdapter.RESULT_SUCCESS;
						} else if (this.errorCode != 0) {
							ret = this.errorCode;
						}						
					}
				}
			} else {
				ret = -7;
			}
		}

		return ret;
	}

	/**
	 * Repeats the exchange of one payload up to MAX_TESTS times and scores it in param. From the
	 * third attempt on, no success at all is a failure. From the tenth attempt on, 18 successes
	 * end it as a success. Three failures end it as a failure, because even if every remaining
	 * attempt succeeded it could reach at most 17 of 20. Controller codes -10 and -9, and a stop,
	 * return RESULT_INTERRUPTED.
	 */
	protected int tryExchangeDataTest(byte[] data, TestParam param) {
		param.reset();
		
		int ret = AudioCommAdapter.RESULT_SUCCESS;
		
		int waitTimeMillis = this.calcExchangeTimeout(param.paramData, data.length);
		CommLogger.getInstance().log(LOG_FILE, "Calc ExchangeData Wait Timeout = " + waitTimeMillis);
		
		do {
			// the progress counts the attempts made for this data length
			ret = tryExchangeData(data, waitTimeMillis);
			// Progress counts the attempts for this payload, offset from the combination's base
			// testIndex.
			this.listenHandler.sendProgress(this.testIndex + param.totalCount + 1, this.totalTests);
			
			if (interrupted) {
				return AbstractCommAdapter.RESULT_INTERRUPTED;
			}
			
			switch (ret) {
			// these controller errors end the whole test as interrupted
			case -10:
			case -9:
				return AbstractCommAdapter.RESULT_INTERRUPTED;
			case 0: // same as RESULT_SUCCESS
				param.successCount++;
				break;
			default:
				break;
			}
			
			param.totalCount++;
			
			// successRate is taken over the attempts made so far, while the two bounds below are
			// taken over the full MAX_TESTS.
			param.successRate = param.successCount / (double)param.totalCount;
			
			// Example at attempt 10 with 7 successes: the best case, (20 − 10 + 7) / 20 = 0.85, is
			// under the threshold, so the test stops as failed. With 9 successes, the best case of
			// 0.95 and the floor of 0.45 let it continue.
			double successMaxRate = (TestParam.MAX_TESTS 
					- param.totalCount + param.successCount) / (double)TestParam.MAX_TESTS;
			double successMinRate = param.successCount / (double)TestParam.MAX_TESTS;
			
			// no success within the first attempts means these params fail
			if (param.successCount == 0 && param.totalCount >= TestParam.FAILURE_LIMIT) {
				CommLogger.getInstance().log(LOG_FILE, "tryExchangeDataTest : test continue failure");
				
				return AbstractCommAdapter.RESULT_FAILURE;
			} else if (param.totalCount >= TestParam.MIN_TESTS) {
				if (successMinRate >= TestParam.SUCCESS_RATE_THRESHOLD) {
					CommLogger.getInstance().log(LOG_FILE, "tryExchangeDataTest : test success early and new param = " + param.toString());
					// Keyed by the rate over attempts made: 18 of 18 gives 1.0, and 18 of 19 about
					// 0.947. Failed entries come from at least three failures, so they stay at or
					// below 17/20 = 0.85, which keeps a successful entry at the top of the map.
					this.successParams.put(param.successRate, param.copy());
					return AbstractCommAdapter.RESULT_SUCCESS;
				// Stop when even the best remaining outcome cannot
				// reach the success rate threshold
				} else if (successMaxRate < TestParam.SUCCESS_RATE_THRESHOLD) {
					// Equal rates share one key, and an existing entry is replaced only by one
					// with more attempts behind it.
					TestParam 
						mapParam = this.successParams.get(param.successRate);
					
					if (null != mapParam) {
						if (mapParam.totalCount < param.totalCount) {
							this.successParams.put(param.successRate, param.copy());
							CommLogger.getInstance().log(LOG_FILE, "tryExchangeDataTest : fail but higher rate param = " + param.toString());
						}
					} else {
						this.successParams.put(param.successRate, param.copy());
						CommLogger.getInstance().log(LOG_FILE, "tryExchangeDataTest : fail but first rate param  = " + param.toString());
					}
					
					CommLogger.getInstance().log(LOG_FILE, "tryExchangeDataTest : test fail and new param = " + param.toString());
					
					return AbstractCommAdapter.RESULT_FAILURE;
				}
			}
		} while (param.totalCount < TestParam.MAX_TESTS);
		
		successParams.put(param.successRate, param.copy());
		
		if (param.successRate >= TestParam.SUCCESS_RATE_THRESHOLD) {
			CommLogger.getInstance().log(LOG_FILE, "tryExchangeDataTest : test max count for success and new param = " + param.toString());
			ret = AbstractCommAdapter.RESULT_SUCCESS;
		} else {
			CommLogger.getInstance().log(LOG_FILE, "tryExchangeDataTest : test mac count for failure and new param = " + param.toString());
			ret = AbstractCommAdapter.RESULT_FAILURE;
		}

		return ret;
	}
	
	/**
	 * Runs tryExchangeDataTest for each payload length, with the frame length set to match,
	 * reusing one TestParam that the test resets. Returns on the first success or interrupt;
	 * otherwise returns the last result, RESULT_FAILURE after all lengths fail.
	 */
	protected int tryExchangeDataOverallTest(AudioCommParam param) {
		TestParam testParam = new TestParam();
		int ret = AbstractCommAdapter.RESULT_SUCCESS;
		
		for (byte[] data : this.testData) {
			param.setFrameLength((short) data.length);
			testParam.paramData = param.copy();

			this.listenHandler.sendInformation("Try test exchange data.", param.copy());
			
			ret = tryExchangeDataTest(data, testParam);
			// Progress jumps to MAX_TESTS past the base after each length, however many attempts
			// that length took.
			this.listenHandler.sendProgress(this.testIndex + TestParam.MAX_TESTS, this.totalTests);
			
			// besides FAILURE and SUCCESS, only INTERRUPTED is expected
			// from tryExchangeDataTest.
			switch (ret) {
			case AbstractCommAdapter.RESULT_INTERRUPTED:
				this.listenHandler.sendInformation("Test exchange data interrupted," + testParam.toString(), testParam.paramData.copy());
				return ret;
			case AbstractCommAdapter.RESULT_FAILURE:
				this.listenHandler.sendInformation("Test exchange data fail," + testParam.toString(), testParam.paramData.copy());
				break;
			case AbstractCommAdapter.RESULT_SUCCESS:
				this.listenHandler.sendInformation("Test exchange data success," + testParam.toString(), testParam.paramData.copy());
				return ret;
			default:
				CommLogger.getInstance().log(LOG_FILE, "tryExchangeDataOverallTest : tryExchangeDataTest return value error : " + ret);
				break;
			}
		}
		
		return ret;
	}

	/**
	 * Walks every combination, with volume outermost and time slot innermost, through controller
	 * open, device open and the exchange test. Returns at the first combination whose exchange
	 * test succeeds, or as soon as any stage reports RESULT_INTERRUPTED; otherwise returns the
	 * last combination's result. All stages share and modify this.param, so settings such as the
	 * chosen sample rate carry over between combinations.
	 */
	protected int overallTest() {
		int ret = AbstractCommAdapter.RESULT_FAILURE;
		firstAttempt = true;
		
		for (float volume : this.volumes) {
			for (int source : this.modes) {
				for (int  frameSize: this.frameSizes) {
					for (int codeTime : this.timeSlots) {
						// test setting
						this.param.setSendVolume(volume);
						this.param.setAudioSource(source);
						this.param.setRecvBaud((short) frameSize);
						this.param.setVoltage((short) codeTime);
						this.param.setFrameLength(AudioCommAdapter.MAX_DATA_LEN);
						
						// start try open controller, must, important.
						ret = this.tryOpenController(this.param);
						this.listenHandler.sendProgress(this.testIndex + 1, this.totalTests);
						
						switch (ret) {
						case AbstractCommAdapter.RESULT_INTERRUPTED:
						case AbstractCommAdapter.RESULT_FAILURE:
							break;
						case AbstractCommAdapter.RESULT_SUCCESS:
							// start try open device, must, important.
							ret = this.tryOpenDevice(this.param);
							this.listenHandler.sendProgress(this.testIndex + 2, this.totalTests);
							
							switch (ret) {
							case AbstractCommAdapter.RESULT_INTERRUPTED:
							case AbstractCommAdapter.RESULT_FAILURE:
								break;
							case AbstractCommAdapter.RESULT_SUCCESS:
								// Cleared once a device answers, so later device opens wait
								// without the extra time.
								firstAttempt = false;
								
								// start Test different length of data send and Receive with protocol 
								ret = this.tryExchangeDataOverallTest(this.param);
								if (AbstractCommAdapter.RESULT_SUCCESS == ret) {
									return ret;
								}
								
								break;
							default: // undefined return value
								break;
							}
							
							break;
						default: // undefined return value
							break;
						}
						
						// Advanced by testStep for every combination, whatever stage it reached,
						// keeping progress in step with totalTests.
						this.testIndex += this.testStep;
						this.listenHandler.sendProgress(this.testIndex, this.totalTests);
						
						if (AbstractCommAdapter.RESULT_INTERRUPTED == ret) {
							return ret;
						}
					}
				}
			}
		}
					
		return ret;
	}
	
	@Override
	public void onParameter(byte[] data) {
		CommLogger.getInstance().log(LOG_FILE, "onParameter");

		synchronized (waitLock) {
			// A reply is recorded only while the worker waits; otherwise it is just logged.
			if (waiting) {
				paramReceived = true;
				notifyWaiter();
				
				CommLogger.getInstance().log(LOG_FILE, "onParameter len = " + data.length);
			}
		}
	}

	@Override
	public void onData(byte[] data) {
		CommLogger.getInstance().log(LOG_FILE, "onData");

		synchronized (waitLock) {
			if (waiting) {
				dataReceived = true;
				notifyWaiter();
				
				CommLogger.getInstance().log(LOG_FILE, "onData len = " + data.length);
			}
		}
	}

	/**
	 * These callbacks only log and do not affect the test.
	 */
	@Override
	public void onCancel(byte[] data) {
		CommLogger.getInstance().log(LOG_FILE, "onCancel");
	}

	@Override
	public void onShutdown(byte[] data) {
		CommLogger.getInstance().log(LOG_FILE, "onShutdown");
	}

	@Override
	public void onMessage(byte[] data) {
		CommLogger.getInstance().log(LOG_FILE, "onMessage");
	}

	@Override
	public void onError(int errorCode, String errMsg) {
		CommLogger.getInstance().log(LOG_FILE, "onError");
		
		synchronized (waitLock) {
			// Recorded, and the waiter woken, even when no one is waiting; resetFlags clears the
			// code before the next send.
			this.errorCode = errorCode;

			notifyWaiter();
			CommLogger.getInstance().log(LOG_FILE, "onError - code = " + errorCode + " " + errMsg);
		}
	}

	@Override
	public void onSend(byte type) {
		CommLogger.getInstance().log(LOG_FILE, "onSend type = " + type);
	}

	@Override
	public void onDevicePlugged() {
		CommLogger.getInstance().log(LOG_FILE, "onDevicePlugged");
	}
	
	@Override
	public void onDeviceUnplugged() {
		CommLogger.getInstance().log(LOG_FILE, "onDeviceUnplugged");
	}

	// ////////////////////////////////////////////////////////////////////
	// CommAdaptThread.
	protected class CommAdaptThread extends Thread {
		/**
		 * Runs the whole test on this thread while holding lock. Then posts timing information,
		 * progress and the result, and finally FINISH, so that the handler stops the adapter after
		 * the listener has seen the result.
		 */
		@Override
		public void run() {
			super.run();
			
			synchronized (lock) {
				Date dtStart = new Date();
				
				int ret = overallTest();
		        // Elapsed wall time, split into hours, minutes, seconds and milliseconds for the
		        // information message.
		        long elapsed = (new Date()).getTime() - dtStart.getTime();
		        long hours = (elapsed / 1000 / 60 / 60) % 60;
		        long minutes = (elapsed / 1000 / 60) % 60;
		        long seconds = (elapsed / 1000) % 60;
		        long milliseconds = elapsed % 1000;
		        
		        StringBuilder info = new StringBuilder();
		        info.append("Elapse time : ");
		        info.append(hours);
		        info.append(":");
		        info.append(minutes);
		        info.append(":");
		        info.append(seconds);
		        info.append(".");
		        info.append(milliseconds);
				
				// Progress is forced to full only on success or failure. An interrupted or failed
				// run reports an empty AudioCommParam.
				switch (ret) {
				case AbstractCommAdapter.RESULT_INTERRUPTED:
					listenHandler.sendInformation(
							info.toString(),
							new AudioCommParam());
					listenHandler.sendComplete(AbstractCommAdapter.RESULT_INTERRUPTED, new AudioCommParam());
					break;
				case AbstractCommAdapter.RESULT_FAILURE:
					listenHandler.sendInformation(
							info.toString(),
							new AudioCommParam());
					listenHandler.sendProgress(totalTests, totalTests);
					listenHandler.sendComplete(AbstractCommAdapter.RESULT_FAILURE, new AudioCommParam());
					break;
				case AbstractCommAdapter.RESULT_SUCCESS:
				{					
					// The highest-rate entry is the one stored by the successful exchange test,
					// since failed entries stay lower.
					TestParam mapParam = 
							successParams.get(successParams.lastKey());
					listenHandler.sendInformation(
							info.toString(),
							mapParam.paramData);
					listenHandler.sendProgress(totalTests, totalTests);
					listenHandler.sendComplete(AbstractCommAdapter.RESULT_SUCCESS, mapParam.paramData);
					break;
				}
				default:
					CommLogger.getInstance().log(LOG_FILE, "CommAdaptThread : overallTestTask return unknow code : " + ret);
					break;
				}
				
				// Posted last. The handler processes messages in order, so stopThread runs only
				// after the complete message has been handled.
				listenHandler.sendFinish();
			}
		}
	}
	
	// ////////////////////////////////////////////////////////////////////
	// CommAdaptListenHandler.
	protected class CommAdaptListenHandler extends Handler {
		/**
		 * Message codes: PROGRESS carries current and max in arg1 and arg2, INFORMATION carries a
		 * list of text and parameters, COMPLETE carries the result code in arg1 and the parameters
		 * in obj, and FINISH carries nothing.
		 */
		public static final int PROGRESS = 0;
		public static final int INFORMATION = 1;
		public static final int COMPLETE = 2;
		public static final int FINISH = 3;
		
		public CommAdaptListenHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Send a progress notification message. After this message is sent, the
		 * onProgress() method of a external listener will be called by the handler.
		 */
		public void sendProgress(int current, int max) {
			this.obtainMessage(PROGRESS, current, max).sendToTarget();
		}
		
		/**
		 * Send a information notification message. After this message is sent, the
		 * onInformation() method of a external listener will be called by the handler.
		 */
		public void sendInformation(String info, AudioCommParam param) {
			List<Object> data = new ArrayList<Object>(2);
			data.add(info);
			data.add(param);
			this.obtainMessage(INFORMATION, data).sendToTarget();
		}
		
		/**
		 * Send a complete notification message. After this message is sent, the
		 * onComplete() method of a external listener will be called by the handler.
		 */
		public void sendComplete(int errorCode, AudioCommParam param) {
			this.obtainMessage(COMPLETE, errorCode, 0, param).sendToTarget();
		}
		
		/**
		 * Send a finish notification message. After this message is sent, the
		 * stopThread() method will be called by the handler.
		 */
		public void sendFinish() {
			this.obtainMessage(FINISH).sendToTarget();
		}
		
		/**
		 * Runs on the HandlerThread and calls the listener while holding the adapter's monitor,
		 * the same one used by the synchronized start, stop and setListener. With no listener set,
		 * every message, FINISH included, is dropped.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			synchronized (AudioCommAdapter.this) {
				if (null != AudioCommAdapter.this.listener) {
					switch (msg.what) {
					case CommAdaptListenHandler.PROGRESS:
					{
						// Clamped to 1.0: for example, 3962 of 3961 would be logged and reported
						// as 1.0. Exceptions from onProgress are not caught here, unlike in the
						// two cases below.
						double rate = msg.arg1 / (double) msg.arg2;
						if (rate > 1.0) {
							CommLogger.getInstance().log(LOG_FILE, "CommAdaptListenHandler : HANDLER_WHAT_PROGRESS rate error = " + rate);
							rate = 1.0;
						}
						listener.onProgress(rate);
						break;
					}
					case CommAdaptListenHandler.INFORMATION:
						try {
							// Unpacks the two-element list built by sendInformation. A wrong
							// shape, or an exception from the listener, is logged and skipped.
							List<Object> data = (List<Object>) msg.obj;
							if (null != data) {
								String info = (String) data.get(0);
								AudioCommParam param = (AudioCommParam) data.get(1);
								listener.onInformation(info, param);
							}
						} catch (Exception e) {
							CommLogger.getInstance().log(LOG_FILE, "CommAdaptListenHandler : HANDLER_WHAT_INFO Exception = " + e.getMessage());
						}						
						break;
					case CommAdaptListenHandler.COMPLETE:
						try {
							AudioCommParam param = (AudioCommParam) msg.obj;
							listener.onComplete(msg.arg1, param);
						} catch (Exception e) {
							CommLogger.getInstance().log(LOG_FILE, "CommAdaptListenHandler : HANDLER_WHAT_COMPLETE Exception = " + e.getMessage());
						}
						break;
					case CommAdaptListenHandler.FINISH:
						// Stops the adapter from the handler thread: stopThread quits this
						// thread's own looper and joins the worker.
						AudioCommAdapter.this.stopThread();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	// ////////////////////////////////////////////////////////////////////
	// The inner class representing the parameters setting results for the
	// sub-test procedure, contains the test successful count, total test
	// count and the corresponding test parameter combination settings.
	//////////////////////////////////////////////////////////////////////
	private class TestParam implements Cloneable {
		/**
		 * The float literal widens to about 0.8999999762, so exactly 18 of 20 (0.9) passes.
		 */
		public static final double SUCCESS_RATE_THRESHOLD = 0.9f;
		public static final int MIN_TESTS = 10;
		public static final int MAX_TESTS = 20;
		public static final int FAILURE_LIMIT = 3;
		
		public int successCount = 0;
		public int totalCount = 0;

		public double successRate = 0.0f;
		
		/**
		 * copy sets this field in the new instance to paramData.copy() rather than sharing the
		 * reference.
		 */
		public AudioCommParam paramData = new AudioCommParam();
		
		@Override
		public Object clone() throws CloneNotSupportedException {
			return copy();
		}
		
		@Override
		public String toString() {
			String info = super.toString();
			
			info += (" { successCount = " + successCount + " totalCount = " + totalCount + " successRate = " + successRate);
			if (null != paramData) {
				info += paramData.toString();
			}
			info += " } ";
			
			return info;
		}

		/**
		 * A copy of this instance with its own copy of the parameter data.
		 * 
		 * @return The copied instance, null if cloning fails.
		 */
		public TestParam copy() {
			// Clones the counters, then replaces paramData with paramData.copy(). Returns null
			// only if clone throws.
			TestParam copyObject = null;
			try {
				copyObject = (TestParam) super.clone();
				if (null != paramData) {
					copyObject.paramData = paramData.copy();
				} else {
					copyObject.paramData = null;
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				copyObject = null;
				CommLogger.getInstance().log(LOG_FILE, "TestParam clone throw CloneNotSupportedException : " + e.getMessage());
			}
			return copyObject;
		}
		
		/**
		 * Clears the counters and rate only; paramData is left as set by the caller.
		 */
		public void reset() {
			successCount = 0;
			totalCount = 0;

			successRate = 0.0f;
		}
	}
}
