/*
 * Drives a card reader that is reached either through an SdkDevice object or by framed commands
 * sent over the audio jack through CommandSender and AudioRouter, and turns replies into listener
 * callbacks. Nearly all state is static, so the constructor must run first and resets it, and
 * destroy ends the session by clearing the headset receiver that checkReader tests. Most request
 * methods check their input and the plug state on the calling thread. They then start a worker
 * thread that calls waitForDevice, which on first use asks for the firmware version and blocks on
 * lock until a reply or a communication error. The worker then either calls the SdkDevice or
 * builds a byte frame for sendCommand. Replies come back through handlePacket, onCommandResult and
 * onExtraCommandResult, and every notify method posts its listener call to the handler.
 */
package com.bbpos.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.bbpos.device.SdkDevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * All fields are static, so a second instance overwrites the state of the first; the constructor
 * resets every field for that reason.
 */
final class DeviceController {
	/**
	 * Monitor on which waitForDevice parks worker threads. It is notified by handlePacket (0xF1
	 * before any version is known), setFirmwareVersion and notifyError(COMM_ERROR). notify wakes
	 * one waiter per call.
	 */
	protected static final Object lock = new Object();

    protected static byte[] fallbackBytes = new byte[] { 0x43, 0x42, 0x2f, 0x4e, 0x6f, 0x50, 0x61 };

	/**
	 * Receives every callback; calls are posted to handler, so they run on the thread that built
	 * the controller, never on the worker threads.
	 */
	protected static ReaderTypes.ReaderListener listener = null;
	/**
	 * Holds the application context, so registering the receiver and reading the volume do not
	 * depend on the caller's activity.
	 */
	private static Context context = null;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the constructing thread's
	 * Looper; that thread must have one.
	 */
	private static Handler handler = null;
	private static CommandSender commandSender = null;
	private static AudioRouter audioRouter = null;
	private static CommandTracker commandTracker = null;
	private static HeadsetReceiver headsetReceiver = null;

	/**
	 * Last value given to setHeadsetConnected; plug and unplug callbacks from HeadsetReceiver are
	 * sent only while it is true.
	 */
	private static boolean headsetConnected = false;
	/**
	 * Null means the version is not yet known, and waitForDevice then queries it. It is set back
	 * to null on unplug, and startEmvTransaction compares it byte-wise to choose the frame layout.
	 */
	protected static byte[] firmwareVersion = null;
	/**
	 * Chooses the route for every request: true calls the SdkDevice, false builds audio frames and
	 * checks the plug state first.
	 */
	protected static boolean usingSdkDevice = false;
	protected static boolean cancelled = false;
	/**
	 * Music-stream volume read at construction and written back by destroy, since the plug handler
	 * changes it.
	 */
	private static int savedVolume = 0;
	/**
	 * Set by disableCommands on unplug. While true, handlePacket and dispatchCommand ignore
	 * traffic; the next sendCommand clears it again.
	 */
	private static boolean commandsDisabled = false;
	/**
	 * Entry count of the last menu list; -1 means no list yet, so selectMenuItem rejects every
	 * index.
	 */
	private static int listSize = -1;
	/**
	 * Transaction fields (amount, cashback, currency, type). startEmvTransaction sets them,
	 * buildTransactionData reads them, and each sender resets them to "0", "0", "" and null once a
	 * frame is built.
	 */
	static String amount = "0";
	static String cashbackAmount = "0";
	static String currencyCode = "";
	static ReaderTypes.TransactionType transactionType = null;
	/**
	 * Bytes waiting to go out in 240-byte chunks; chunkIndex counts chunks already sent, so chunk
	 * n starts at n*240.
	 */
	private static byte[] pendingData = null;
	private static int chunkIndex = 0;

	/**
	 * SdkDevice in use while usingSdkDevice is true. startDevice sets it, and it is released on
	 * destroy or unplug.
	 */
	protected static SdkDevice device = null;
	protected static boolean displayEnabled = false;
	protected static boolean reversalRequested = false;

	/**
	 * Command-sequence state from startCommandSequence: the input map, the extra commands of an
	 * entry keyed "15", the sorted ids and matching command strings, the two cursors, and the
	 * replies keyed by id.
	 */
	protected static Hashtable<Integer, String[]> commandMap = null;
	protected static String[] extraCommands = null;
	private static int[] commandIds = null;
	private static String[] commands = null;
	private static int commandIndex = 0;
	private static int extraIndex = 0;
	private static Hashtable<Integer, String> responses = null;

	/**
	 * Chosen by requestCardData (false) or requestMaskedPan (true); notifyMaskedPan then forwards
	 * either the raw track data or a masked PAN.
	 */
	private static boolean maskedPanEnabled = false;

	protected static final byte[] fixedBytes = { -30, -104, -30, 49 };

	// constructor
	protected DeviceController(Context ctx, ReaderTypes.ReaderListener l) {
		// Kept as the application context so the receiver registration below does not hold the
		// caller's activity.
		context = ctx.getApplicationContext();
		listener = l;

		// Runs before the new sender and router are created, so any reload reaches only instances
		// already held in the static fields, if there are any.
		applyConfig(false);

		Logger2.init();
		HexUtil.controller = this;
		// Must be built on a thread with a Looper; every notify method posts here.
		handler = new Handler();
		commandSender = new CommandSender(this, ctx);
		audioRouter = new AudioRouter(this);
		commandTracker = new CommandTracker(this);
		// Clears whatever a previous instance left in the shared static fields, so the first
		// command re-queries the firmware version.
		firmwareVersion = null;
		usingSdkDevice = false;
		cancelled = false;
		commandsDisabled = false;
		headsetConnected = false;
		listSize = -1;
		amount = "";
		cashbackAmount = "";
		currencyCode = "";
		transactionType = null;
		pendingData = null;
		chunkIndex = 0;
		displayEnabled = false;
		reversalRequested = false;
		commandMap = null;
		extraCommands = null;
		commandIds = null;
		commands = null;
		commandIndex = 0;
		extraIndex = 0;
		responses = null;
		maskedPanEnabled = false;

		// Publishes the new instance and its helpers so other classes of the package reach them
		// through ReaderConfig.
		ReaderConfig.controller = this;
		ReaderConfig.commandSender = commandSender;
		ReaderConfig.audioRouter = audioRouter;
		ReaderConfig.context = ctx;

		// A receiver left by an earlier instance is unregistered before a new one is added. Any
		// failure, such as a receiver that is already gone, is ignored.
		if (headsetReceiver != null) {
			try {
				context.unregisterReceiver(headsetReceiver);
			} catch (Exception e) {}
		}

		// Saved now because the plug handler later forces the music volume up or down; destroy
		// restores this value.
		savedVolume = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);

		// Registering for headset plug broadcasts lets HeadsetReceiver keep plugged and hasState
		// current.
		IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetReceiver = new HeadsetReceiver(this);
		context.registerReceiver(headsetReceiver, headsetFilter);
	}

	/**
	 * headsetReceiver becomes null only in destroy, so this is the guard against use after destroy
	 * on the audio route.
	 */
	private static void checkReader() {
		if (headsetReceiver == null) {
			throw new IllegalStateException("EmvSwipeController has been deleted already");
		}
	}

	/**
	 * Creates the SdkDevice on the handler thread and blocks the caller until it exists and its
	 * callback is ready. Because the caller busy-waits, it must not be the handler's own thread,
	 * or the posted task can never run.
	 */
	protected final void startDevice(final Hashtable<String, String> config) {
		// Cleared first so the wait loop below waits for the new device and not for one left from
		// an earlier session.
		device = null;

		// create a CommandCallback object
		final CommandCallback callback = new CommandCallback(this);

		handler.post(new Runnable() {
			public void run() {
				// Runs while usingSdkDevice is still false, so it stops the audio sender and
				// router before the SDK route takes over.
				stopAudio();
				usingSdkDevice = true;

				device = new SdkDevice(context, callback);
				device.setHeadsetConnected(true);
				device.configure(config);

				// Replays any setting stored earlier by sendLogMessage into the new device.
				if (!ReaderConfig.savedSetting.equals("")) {
					device.applySetting(ReaderConfig.savedSetting);
				}
			}
		});

		// wait until the device is created and the callback is ready
		while (device == null || !callback.ready) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			// An extra fixed 500 ms pause after the device reports ready, before the caller goes
			// on.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------

	private static void applyConfig(boolean isDevProps) {
		int origInterval = ReaderConfig.interval;
		boolean origPromptEnabled = ReaderConfig.promptEnabled;
		ReaderConfig.loadConfig(isDevProps);
		
		if (audioRouter != null && origInterval != ReaderConfig.interval) {
			audioRouter.reloadConfig();
		}
		if (commandSender != null && origPromptEnabled != ReaderConfig.promptEnabled) {
			commandSender.reloadConfig();
		}
	}

	/**
	 * Every send clears the router's error count and the reversal flag and re-enables packet
	 * handling, so a new command undoes disableCommands. It returns the sender's accept result,
	 * and callers report DEVICE_BUSY when it is false.
	 */
	protected static boolean sendCommand(Command command) {
		audioRouter.errorCount = 0;
		reversalRequested = false;
		commandsDisabled = false;
		return commandSender.send(command);
	}

	protected static void sendByteCommand(byte data) {
		// Builds a bare packet for the given id with status byte 0.
		commandSender.sendPacket((Packet) new Packet2(data, (byte) 0));
	}

	protected static void sendCancelCommand(byte command) {
		// The same packet shape, but with status byte 0xF2.
		commandSender.sendPacket((Packet) new Packet2(command, (byte) 0xF2));
	}

	/**
	 * Dispatches on the signed status byte (-16 is 0xF0, and so on). Some statuses return before
	 * handleResponse; 0xF1 for the current command, 0xF3, 0xF6 and all other statuses reach the
	 * final handleResponse.
	 */
	protected final void handlePacket(Packet2 packet) {
		reversalRequested = false;
		// Packets that arrive after an unplug are dropped until the next sendCommand.
		if (commandsDisabled) return;

		if (packet.getStatus() == -16) { // 0xf0
			reversalRequested = true;
			return;
		} else if (packet.getStatus() == -14) { // 0xf2
			commandSender.handleCancel();
			return;
		} else if (packet.getStatus() == -15) { // 0xf1
			// The first 0xF1 while no version is known is taken as the version-query answer. The
			// placeholder 000000 compares below every firmware threshold in startEmvTransaction,
			// so the oldest frame layout is used. The notify then releases waitForDevice.
			if (firmwareVersion == null) {
				commandSender.handleResponse(packet);
				firmwareVersion = HexUtil.hexToBytes("000000");
				synchronized (lock) {
					lock.notify();
				}
				return;
			} else if (commandSender.currentCommandId() != packet.getCommandId()) {
				return;
			}
			notifyError(ReaderTypes.ErrorCode.CMD_NOT_AVAILABLE);
		} else if (packet.getStatus() == -13) { // 0xf3
			notifyError(ReaderTypes.ErrorCode.TIMEOUT);
		} else if (packet.getStatus() == -12) { // 0xf4
			return;
		} else if (packet.getStatus() == -11) { // 0xf5
			notifyLowBattery(ReaderTypes.BatteryLevel.LOW);
			commandSender.handleResponse(packet);

			// Id 122 is the frame sent by startCheckCard, 126 the one sent by requestCardSwipe,
			// and 104 the chunk frame sent by sendChunkedCommand, which here sends the next chunk.
			if (packet.getCommandId() == 122) {
				notifyCheckCardMode(ReaderTypes.CheckCardMode.SWIPE_OR_INSERT);
				return;
			} else if (packet.getCommandId() == 126) {
				notifyEnabled(true);
				return;
			} else if (packet.getCommandId() == 104) { // 0x68
				sendChunkedCommand();
				return;
			}
			return;
		} else if (packet.getStatus() == -10) { // 0xf6
			// Critically low battery is reported, then the packet still goes through
			// handleResponse below.
			notifyLowBattery(ReaderTypes.BatteryLevel.CRITICALLY_LOW);
		} else {
			// For any other status the same follow-ups as for 0xF5 run, followed by the common
			// handleResponse.
			if (packet.getCommandId() == 122) {
				notifyCheckCardMode(ReaderTypes.CheckCardMode.SWIPE_OR_INSERT);
			} else if (packet.getCommandId() == 126) {
				notifyEnabled(true);
			} else if (packet.getCommandId() == 104) { // 0x68
				sendChunkedCommand();
			}
		}
		commandSender.handleResponse(packet);
	}

	/**
	 * Stores the reply under the current id and advances the cursor; while commands remain it
	 * sends the next one. After the last reply it reports every reply at once if that reply does
	 * not end with 9000, and otherwise goes on to the extra commands. Example with two commands:
	 * the first reply moves the index to 1 and sends again; the second moves it to 2 and ends the
	 * regular phase.
	 */
	protected final void onCommandResult(String response) {
		responses.put(commandIds[commandIndex], response);

		// The index is raised before sendNextCommand, because that worker thread reads
		// commands[commandIndex].
		if (++commandIndex < commands.length) {
			sendNextCommand();
		}
		if (commandIndex >= commands.length) {
			responses.put(commandIds[commandIndex - 1], response);

			if (!response.endsWith("9000")) {
				notifyResponses(responses);
			} else {
				sendNextExtraCommand();
			}
		}
	}

	/**
	 * With extra commands pending, each reply overwrites the entry of the last regular command id
	 * and the chain stops at the first reply that does not end with 9000. With extraCommands null,
	 * as after loadAppData, the reply goes to onTextData instead.
	 */
	protected final void onExtraCommandResult(String response) {
		if (extraCommands != null) {
			responses.put(commandIds[commandIndex - 1], response);

			if (!response.endsWith("9000")) {
				notifyResponses(responses);
			} else {
				sendNextExtraCommand();
			}
		} else {
			notifyTextData(response);
		}
	}

	/**
	 * Takes the next slice of pendingData: 240 bytes, or the remainder for the last one. Example
	 * with 500 bytes: slices of 240, 240 and 20; at index 3 the size is 500 - 720, which is
	 * negative, and nothing is sent.
	 */
	private void sendChunkedCommand() {
		final byte[] chunkedData = pendingData;
		int size = 240;
		if (chunkIndex * 240 + 240 > chunkedData.length) {
			size = chunkedData.length - chunkIndex * 240;
		}

		if (size <= 0) {
			return;
		}

		final byte[] chunk = new byte[size];
		System.arraycopy(chunkedData, chunkIndex * 240, chunk, 0, size);
		final DeviceController self = this;
		// Runs off the calling thread because waitForDevice may block until the firmware version
		// arrives.
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					self.notifyError(ReaderTypes.ErrorCode.CMD_NOT_AVAILABLE);
				} else {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(ReaderConfig.commandPrefix);
					// The frame carries the total chunk count, ceil(500 / 240) = 3 in the example,
					// then the 1-based number of this chunk, taken by pre-incrementing chunkIndex.
					out.write((int) Math.ceil(chunkedData.length / 240.0));
					out.write(++chunkIndex);
					out.write(chunk, 0, chunk.length);
					commandTracker.reset();
					if (!sendCommand(new Command((byte) 104, out.toByteArray()))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	/**
	 * Sends commands[commandIndex]. The SDK route receives the whole command map in one call,
	 * while the audio route wraps one hex command as command 118.
	 */
	private void sendNextCommand() {
		if (!usingSdkDevice) {
			checkReader();
			// On the audio route a request made while the reader is unplugged ends with
			// onDeviceNotPlugged instead of a send.
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.sendCommands(commandMap);
				} else {
					commandTracker.reset();
					ByteArrayOutputStream commandStream = new ByteArrayOutputStream();
					byte[] bytes = HexUtil.hexToBytes(commands[commandIndex]);
					commandStream.write(ReaderConfig.commandPrefix);
					// Header after the prefix is 0x21, 0xFF, 0x00, 0x00, then a big-endian 2-byte
					// payload length. Example: a 300-byte payload gives 0x01 0x2C.
					commandStream.write(0x21);
					commandStream.write(0xff);
					commandStream.write(0x00);
					commandStream.write(0x00);
					commandStream.write((bytes.length >> 8) & 0xff);
					commandStream.write(bytes.length & 0xff);
					commandStream.write(bytes, 0, bytes.length);
					if (!sendCommand(new Command((byte) 118, commandStream.toByteArray()))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	/**
	 * Reports the collected replies when there is no map, no extra list, or the list is used up.
	 * Otherwise it sends the next extra command in the same framed form with header byte 0x1B.
	 * There is no SDK branch, so this frame is built on both routes.
	 */
	private void sendNextExtraCommand() {
		if (commandMap == null || extraCommands == null || extraIndex >= extraCommands.length) {
			notifyResponses(responses);
			return;
		}
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				commandTracker.reset();
				ByteArrayOutputStream commandStream = new ByteArrayOutputStream();
				// The cursor advances inside the worker thread, so each call consumes exactly one
				// entry.
				byte[] bytes = HexUtil.hexToBytes(extraCommands[extraIndex++]);
				commandStream.write(ReaderConfig.commandPrefix);
				commandStream.write(0x1b);
				commandStream.write(0xff);
				commandStream.write(0x00);
				commandStream.write(0x00);
				commandStream.write((bytes.length >> 8) & 0xff);
				commandStream.write(bytes.length & 0xff);
				commandStream.write(bytes, 0, bytes.length);
				if (!sendCommand(new Command((byte) 118, commandStream.toByteArray()))) {
					self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
				}
			}
		}).start();
	}
	/**
	 * Blocks the calling thread. When no version is known it sends query command 80 (prefix, 0x00,
	 * 0xFA) and waits on lock. A COMM_ERROR wake leaves the version null, so the method returns
	 * false and the caller gives up silently.
	 */
	protected final boolean waitForDevice() {
		if (firmwareVersion == null) {
			if (!sendCommand(new Command((byte) 80, new byte[] { ReaderConfig.commandPrefix, 0x00, (byte) 0xfa }))) {
				notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
				return false;
			}
			synchronized (lock) { // woken up once the firmware version is known or on a communication error
				try {
					lock.wait();
				} catch (InterruptedException e) {}
			}
		}
		return firmwareVersion != null;
	}

	/**
	 * Stores the version, reloads the configuration, then wakes one thread parked in
	 * waitForDevice.
	 */
	protected final void setFirmwareVersion(byte[] firmwareVersion2) {
		this.firmwareVersion = firmwareVersion2;
		applyConfig(false);
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * Compares unsigned bytes over the length of b1, so b2 must be at least that long; a null b1
	 * counts as lower. Example: 07 09 63 against 07 0B 61 differs at the second byte, where 0x09 <
	 * 0x0B, so the result is -1.
	 */
	protected static int compareBytes(byte[] b1, byte[] b2) {
		if (b1 != null) {
			for (int i = 0; i < b1.length; i++) {
				if ((b1[i] & 0xff) > (b2[i] & 0xff)) {
					return 1;
				} else if ((b1[i] & 0xff) < (b2[i] & 0xff)) {
					return -1;
				}
			}
			return 0;
		}
		return -1;
	}

	/**
	 * Hands an outgoing command to the tracker unless commands are disabled. Command 0x4E is
	 * skipped while the sender reports a current id other than -1. The sender's queue is cleared
	 * when the id differs from the last tracked one or the status is 0.
	 */
	protected static void dispatchCommand(Command command) {
		if (!commandsDisabled && (command.getCommandId() != 0x4e || commandSender.currentCommandId() == -1)) {
			if (commandTracker.lastCommandId() != command.getCommandId() || command.getStatus() == 0) {
				commandSender.clearQueue();
			}
			commandTracker.track(command);
		}
	}

	// ----------------------------------------------------
	// notifyListener
	// ----------------------------------------------------

	protected final void notifyCheckCardMode(final ReaderTypes.CheckCardMode checkCardMode) {
		handler.post(new Runnable() {
			public void run() {
				listener.onCheckCardMode(checkCardMode);
			}
		});
	}

	protected final void notifyIdle() {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyStandby() {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyPaused() {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyCardType(final ReaderTypes.CardType cardType) {
		// Card type events reach onCardType with null decode data.
		notifyEventWithData(cardType, null);
	}

	/**
	 * The table is passed by reference and read when the post runs, so the caller must not change
	 * it afterwards.
	 */
	protected final void notifyData(final Hashtable<String, String> decodeData) {
		handler.post(new Runnable() {
			public void run() {
				listener.onDecodeData(decodeData);
			}
		});
	}

	protected final void notifyResultWithData(final boolean result, final Hashtable<String, String> data) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyEventWithData(final ReaderTypes.CardType cardType, final Hashtable<String, String> decodeData) {
		handler.post(new Runnable() {
			public void run() {
				listener.onCardType(cardType, decodeData);
			}
		});
	}

	protected final void notifyEnabled(final boolean isSuccess) {
		handler.post(new Runnable() {
			public void run() {
				listener.onEnabled(isSuccess);
			}
		});
	}

	protected final void notifyMessage(ReaderTypes.MessageType messageType) {
		notifyMessageWithText(messageType, "");
	}

	protected final void notifyMessageWithText(final ReaderTypes.MessageType messageType, final String message) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyParams(final Hashtable<String, String> config) {
		handler.post(new Runnable() {
			public void run() {
				listener.onReaderParams(config);
			}
		});
	}

	protected final void notifyCardList(final List<CardDataParser> cards) {
		handler.post(new Runnable() {
			public void run() {
				listener.onCardList((List) cards);
			}
		});
	}

	protected final void notifyCardInfo(final CardDataParser cardInfo) {
		handler.post(new Runnable() {
			public void run() {
				listener.onCardInfo(cardInfo);
			}
		});
	}

	protected final void notifyDisplayText(final String text) {
		handler.post(new Runnable() {
			public void run() {
				listener.onDisplayText(text);
			}
		});
	}

	protected final void notifyDeviceStatus(final boolean deviceResponse) {
		handler.post(new Runnable() {
			public void run() {
				listener.onDeviceStatus(deviceResponse);
			}
		});
	}

	protected final void notifyMessageText(final String message) {
		handler.post(new Runnable() {
			public void run() {
				listener.onMessageText(message);
			}
		});
	}

	/**
	 * Forwards the output table as it stands when the post runs.
	 */
	protected final void notifyResult(final Hashtable<String, String> outputData) {
		handler.post(new Runnable() {
			public void run() {
				listener.onResultData(outputData);
			}
		});
	}

	protected final void notifyResultStatus(final ReaderTypes.ResultStatus status, final Hashtable<String, String> data) {
		handler.post(new Runnable() {
			public void run() {
				listener.onResultStatus(status);
			}
		});
	}

	protected final void notifyBatchData(final String tlv) {
		// Logs the batch data before posting it to the listener.
		Logger2.log("onReturnBatchData: "+tlv);
		handler.post(new Runnable() {
			public void run() {
				listener.onBatchData(tlv);
			}
		});
	}

	protected final void notifyReversalText(final String message) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}
	
	/**
	 * Logs the reversal data before posting it to the listener.
	 */
	protected final void notifyReversalData(final String tlv) {
		Logger2.log("onReturnReversalData: "+tlv);
		handler.post(new Runnable() {
			public void run() {
				listener.onReversalData(tlv);
			}
		});
	}

	/**
	 * Forwards whether the card is a chip card, its serial number, the PAN mask and the masked PAN
	 * length unchanged to onCardRead.
	 */
	protected final void notifyCardRead(
			final boolean isICC,
			final String serialNumber,
			final String panMask,
			final int maskedPANLength) {
		handler.post(new Runnable() {
			public void run() {
				listener.onCardRead(isICC, serialNumber, panMask, maskedPANLength);
			}
		});
	}

    protected final void notifyFlag(final boolean flag) {
    	handler.post(new Runnable() {
			public void run() {
				listener.onFlag(flag);
			}
		});
    }

	protected final void notifyCardStatus(final boolean atrReceived, final String atr, final int nextStep) {
		handler.post(new Runnable() {
			public void run() {
				listener.onCardStatus(atrReceived, atr, nextStep);
			}
		});
	}

	protected final void notifyTextData(final String data) {
		handler.post(new Runnable() {
			public void run() {
		    	listener.onTextData(data);
			}
		});
	}

	/**
	 * The responses table is handed over by reference, and onCommandResult stops writing to it
	 * after this call.
	 */
	protected final void notifyResponses(final Hashtable<Integer, String> responses) {
		handler.post(new Runnable() {
			public void run() {
				listener.onCommandResponses(responses);
			}
		});
	}

	protected final void notifyBoolText(final boolean result, final String data) {
		handler.post(new Runnable() {
			public void run() {
				listener.onResultText(result, data);
			}
		});
	}

	/**
	 * Without masked-PAN mode the track data goes to onCardData unchanged. Otherwise it is parsed,
	 * every f or F in maskedPAN becomes X, and trailing X characters are cut. Example:
	 * 1234ffffff5678ff becomes 1234XXXXXX5678XX, then 1234XXXXXX5678. A missing maskedPAN or no
	 * card info gives an empty string.
	 */
	protected final void notifyMaskedPan(final boolean hasCardInfo, final String encTrackData) {
		if (!maskedPanEnabled) {
			handler.post(new Runnable() {
				public void run() {
					listener.onCardData(hasCardInfo, encTrackData);
				}
			});
		} else {
			handler.post(new Runnable() {
				public void run() {
					if (hasCardInfo) {
						Hashtable<String, String> decodeData = parseCardData(encTrackData);
						String maskedPan = decodeData.get("maskedPAN");
						maskedPan = (maskedPan == null) ? "" : maskedPan;
						maskedPan = maskedPan.replaceAll("f", "X");
						maskedPan = maskedPan.replaceAll("F", "X");
						while (maskedPan.endsWith("X")) {
							maskedPan = maskedPan.substring(0, maskedPan.length() - 1);
						}
						listener.onMaskedPan(maskedPan);
					} else {
						listener.onMaskedPan("");
					}
				}
			});
		}
	}

	protected final void notifyPan(final String pan) {
		handler.post(new Runnable() {
			public void run() {
				listener.onMaskedPan(pan);
			}
		});
	}

	protected final void notifyStringArray(final String[] flag) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

    protected final void notifyKeyList(String[] flag) {
        handler.post(new Runnable() {
            public void run() {
			}
        });
    }

	protected final void notifyFlagStringInt(
			final boolean flag,
			final String termSN,
			final int batchSequenceNumber) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyFlagOnly(final boolean flag) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyInputPrompt(final ReaderTypes.InputPrompt prompt, final String hex, final int errCount) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyEmpty() {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyDataTable(final Hashtable<String, String> data) {
		handler.post(new Runnable() {
			public void run() {
				listener.onDataTable(data);
			}
		});
	}

	protected final void notifyStatus(final ReaderTypes.StatusType status) {
		handler.post(new Runnable() {
			public void run() {
				listener.onStatus(status);
			}
		});
	}

	protected final void notifyStatusText(final ReaderTypes.StatusType status, final String hex) {
		handler.post(new Runnable() {
			public void run() {
				listener.onStatusText(status, hex);
			}
		});
	}


	/**
	 * The size is saved before the post, because selectMenuItem checks later indices against it.
	 */
	protected final void notifyList(final ArrayList<String> menuItems) {
		listSize = menuItems.size();

		handler.post(new Runnable() {
			public void run() {
				listener.onMenuList(menuItems);
			}
		});
	}

	/**
	 * Needs a transaction type set by startEmvTransaction, otherwise onTransactionNotSet is
	 * reported. It sends command -122 (0x86) with prefix, 0x01 and the transaction data.
	 */
	protected final void startTransaction() {
		if (transactionType != null) {
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}

			final DeviceController self = this;
			new Thread(new Runnable() {
				public void run() {
					if (waitForDevice()) {
						if (usingSdkDevice) {
							self.notifyError(ReaderTypes.ErrorCode.CMD_NOT_AVAILABLE);
						} else {
							commandTracker.reset();

							ByteArrayOutputStream out = new ByteArrayOutputStream();
							out.write(ReaderConfig.commandPrefix);
							out.write(0x01);
							byte[] data = buildTransactionData();
							out.write(data, 0, data.length);
							// The shared fields are cleared as soon as the data is built, before
							// the send, so a failed send does not reuse them.
							amount = "0";
							cashbackAmount = "0";
							transactionType = null;
							currencyCode = "";

							if (!sendCommand(new Command((byte) -122, out.toByteArray()))) {
								self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
							}
						}
					}
				}
			}).start();
		} else {
			handler.post(new Runnable() {
				public void run() {
					listener.onTransactionNotSet();
				}
			});
		}
	}

	protected final void notifyPrompt() {
		handler.post(new Runnable() {
			public void run() {
				listener.onPrompt();
			}
		});
	}

	protected final void notifyDisplay(final String text) {
		handler.post(new Runnable() {
			public void run() {
				listener.onDisplay(text);
			}
		});
	}

	protected final void notifyConfirm() {
		handler.post(new Runnable() {
			public void run() {
				listener.onConfirm();
			}
		});
	}

	protected final void notifyOnlineProcess(final String tlv) {
		handler.post(new Runnable() {
			public void run() {
				Logger2.log("onRequestOnlineProcess: "+tlv);
				listener.onRequestOnlineProcess(tlv);
			}
		});
	}

	protected final void notifyCardEvent() {
		handler.post(new Runnable() {
			public void run() {
				listener.onCardDetected();
			}
		});
	}

	protected final void notifyPromptType(ReaderTypes.PromptType type) {
		// Prompts of type ENTER_AMOUNT and ENTER_PIN never reach the listener.
		if (type == ReaderTypes.PromptType.ENTER_AMOUNT || type == ReaderTypes.PromptType.ENTER_PIN) return; // ignore ENTER AMOUNT AND ENTER PIN
		final ReaderTypes.PromptType promptType = type;

		handler.post(new Runnable() {
			public void run() {
				listener.onPromptType(promptType);
			}
		});
	}

	protected final void notifyStop() {
		handler.post(new Runnable() {
			public void run() {
				listener.onStop();
			}
		});
	}

	/**
	 * Only onCompleted is called; the message is dropped.
	 */
	protected final void notifyCompleted(final String message) {
		handler.post(new Runnable() {
			public void run() {
				listener.onCompleted();
			}
		});
	}

	protected final void notifyPlainText(final String text) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyEnd() {
		handler.post(new Runnable() {
			public void run() {
				listener.onEnd();
			}
		});
	}

	protected final void notifyLowBattery(final ReaderTypes.BatteryLevel batteryLevel) {
		handler.post(new Runnable() {
			public void run() {
				listener.onBatteryLow(batteryLevel);
			}
		});
	}

	/**
	 * Reports onDeviceNotPlugged, which every request that finds the reader unplugged uses.
	 */
	protected final void notifyCancelled() {
		handler.post(new Runnable() {
			public void run() {
				listener.onDeviceNotPlugged();
			}
		});
	}

	/**
	 * Reports onDevicePlugged.
	 */
	protected final void notifyCompletion() {
		handler.post(new Runnable() {
			public void run() {
				listener.onDevicePlugged();
			}
		});
	}

	protected final void notifyReset() {
		// Clears pending outgoing commands at once, before the post.
		commandSender.clearQueue();

		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * A communication error also clears the send queue and wakes one thread waiting for the
	 * firmware version. That thread then returns false, since the version is still null.
	 */
	protected final void notifyError(final ReaderTypes.ErrorCode errorCode) {
		if (errorCode == ReaderTypes.ErrorCode.COMM_ERROR) {
			commandSender.clearQueue();
			synchronized (lock) {
				lock.notify();
			}
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onError(errorCode);
			}
		});
	}

	protected final void notifyProgress() {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	protected final void notifyNothing() {
		handler.post(new Runnable() {
			public void run() {

			}
		});
	}
	
	// ----------------------------------------------------
	// buildTransactionData
	// ----------------------------------------------------
	protected static byte[] buildTransactionData() {
		final int NUMBER_OF_DIGITS = 12;
		String amount2 = amount;
		String amountOther2 = cashbackAmount;
		String currencyCode2 = currencyCode;
		ReaderTypes.TransactionType transactionType2 = transactionType;
		byte[] data = null;

		int currencyExp = 2;
		if (Converter.currencyExponents.containsKey(currencyCode2)) currencyExp = Converter.currencyExponents.get(currencyCode2);
		String amountFront = amount2;
		String amountBack = "";
		int index = amount2.indexOf(".");
		if (index != -1) {
			amountFront = amount2.substring(0, index);
			amountBack = amount2.substring(index + 1);
		}
		// Left padding to 12 minus the exponent, and right padding of the fraction to the
		// exponent, fixes the total at 12 digits. The regex in startEmvTransaction keeps both
		// parts within those widths.
		while (amountFront.length() < NUMBER_OF_DIGITS - currencyExp) {
			amountFront = "0" + amountFront;
		}
		while (amountBack.length() < currencyExp) {
			amountBack = amountBack + "0";
		}
		String newAmount = amountFront + amountBack;
		byte[] amountBytes = HexUtil.hexToBytes(newAmount);

		String amountOtherFront = amountOther2;
		String amountOtherBack = "";
		int indexOther = amountOther2.indexOf(".");
		if (indexOther != -1) {
			amountOtherFront = amountOther2.substring(0, indexOther);
			amountOtherBack = amountOther2.substring(indexOther + 1);
		}
		while (amountOtherFront.length() < NUMBER_OF_DIGITS - currencyExp) {
			amountOtherFront = "0" + amountOtherFront;
		}
		while (amountOtherBack.length() < currencyExp) {
			amountOtherBack = amountOtherBack + "0";
		}
		String newAmountOther = amountOtherFront + amountOtherBack;
		byte[] amountOtherBytes = HexUtil.hexToBytes(newAmountOther);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] currencyBytes = HexUtil.hexToBytes(currencyCode2);

		// Each type differs only in its final byte; a null or unlisted type writes nothing and
		// yields an empty array.
		if (transactionType2 == ReaderTypes.TransactionType.GOODS) {
			out.write(amountBytes, 0, amountBytes.length); // 6 bytes Amount
			out.write(amountOtherBytes, 0, amountOtherBytes.length); // 6 bytes Amount, other
			out.write(currencyBytes, 0, currencyBytes.length); // 2 bytes
			out.write(0x04); // 1 byte transaction type
		} else if (transactionType2 == ReaderTypes.TransactionType.SERVICES) {
			out.write(amountBytes, 0, amountBytes.length); // 6 bytes Amount
			out.write(amountOtherBytes, 0, amountOtherBytes.length); // 6 bytes Amount, other
			out.write(currencyBytes, 0, currencyBytes.length); // 2 bytes
			out.write(0x08); // 1 byte transaction type
		} else if (transactionType2 == ReaderTypes.TransactionType.CASHBACK) {
			out.write(amountBytes, 0, amountBytes.length); // 6 bytes Amount
			out.write(amountOtherBytes, 0, amountOtherBytes.length); // 6 bytes Amount, other
			out.write(currencyBytes, 0, currencyBytes.length); // 2 bytes
			out.write(0x02); // 1 byte transaction type
		} else if (transactionType2 == ReaderTypes.TransactionType.INQUIRY) {
			// An inquiry sends zero-filled amounts no matter what was entered.
			out.write(new byte[6], 0, 6); // 6 bytes Amount
			out.write(new byte[6], 0, 6); // 6 bytes Amount, other
			out.write(currencyBytes, 0, currencyBytes.length); // 2 bytes
			out.write(0x06); // 1 byte transaction type
		} else if (transactionType2 == ReaderTypes.TransactionType.TRANSFER) {
			out.write(amountBytes, 0, amountBytes.length); // 6 bytes Amount
			out.write(amountOtherBytes, 0, amountOtherBytes.length); // 6 bytes Amount, other
			out.write(currencyBytes, 0, currencyBytes.length); // 2 bytes
			out.write(0x10); // 1 byte transaction type
		} else if (transactionType2 == ReaderTypes.TransactionType.PAYMENT) {
			out.write(amountBytes, 0, amountBytes.length); // 6 bytes Amount
			out.write(amountOtherBytes, 0, amountOtherBytes.length); // 6 bytes Amount, other
			out.write(currencyBytes, 0, currencyBytes.length); // 2 bytes
			out.write(0x12); // 1 byte transaction type
		} else if (transactionType2 == ReaderTypes.TransactionType.REFUND) {
			out.write(amountBytes, 0, amountBytes.length); // 6 bytes Amount
			out.write(amountOtherBytes, 0, amountOtherBytes.length); // 6 bytes Amount, other
			out.write(currencyBytes, 0, currencyBytes.length); // 2 bytes
			out.write(0x14); // 1 byte transaction type
		}

		data = out.toByteArray();
		return data;
	}

	// ----------------------------------------------------
	// APIs
	// ----------------------------------------------------

	protected final void requestDeviceInfo() {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.requestDeviceInfo();
				} else {
					commandTracker.reset();
					byte[] data = new byte[] { ReaderConfig.commandPrefix };
					if (!sendCommand(new Command((byte) 8, data))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	/**
	 * Runs on the caller's thread without waitForDevice. It clears the transaction fields and
	 * sends command 4 with 0xF4.
	 */
	protected final void resetTransaction() {
		if (usingSdkDevice) {
			device.resetTransaction();
		} else {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
			amount = "0";
			cashbackAmount = "0";
			transactionType = null;
			currencyCode = "";
			if (!sendCommand(new Command((byte) 4, new byte[] { (byte) 0xf4 }))) {
				notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
			}
		}
	}

	/**
	 * Checks and stores the amount fields, parses the EMV option, card mode, terminal time and
	 * timeouts, and then on a worker thread either passes a configuration table to the SdkDevice
	 * or builds a start frame chosen by firmware version. Each failed check reports one error and
	 * sends nothing.
	 */
	protected final void startEmvTransaction(final Hashtable<String, Object> data) {
		String terminalTime = (String) data.get("terminalTime");
		String checkCardTimeout = (String) data.get("checkCardTimeout");
		String setAmountTimeout = (String) data.get("setAmountTimeout");
		String selectApplicationTimeout = (String) data.get("selectApplicationTimeout");
		String finalConfirmTimeout = (String) data.get("finalConfirmTimeout");
		String onlineProcessTimeout = (String) data.get("onlineProcessTimeout");
		String pinEntryTimeout = (String) data.get("pinEntryTimeout");
		String orderID = (String) data.get("orderID");
		String randomNumber = (String) data.get("randomNumber");

		try {
			// Amount data is used only when all four keys are present; otherwise the shared fields
			// are cleared and the start carries no amount.
			if (data.containsKey("amount") && data.containsKey("cashbackAmount") && data.containsKey("currencyCode") && data.containsKey("transactionType")) {
				amount = (String) data.get("amount");
				cashbackAmount = (String) data.get("cashbackAmount");
				currencyCode = (String) data.get("currencyCode");
				transactionType = (ReaderTypes.TransactionType) data.get("transactionType");
				if (amount == null || amount.equals("")) {
					amount = "0";
				}
				if (cashbackAmount == null || cashbackAmount.equals("")) {
					cashbackAmount = "0";
				}

				// A comma decimal separator is accepted, so 12,50 is read as 12.50.
				amount = amount.replaceAll(",", ".");
				cashbackAmount = cashbackAmount.replaceAll(",", ".");
				// Currency codes are zero-padded to four digits, for example 123 becomes 0123, and
				// must then convert to exactly 2 bytes.
				while (currencyCode.length() < 4) {
					currencyCode = "0" + currencyCode;
				}
				try {
					if (HexUtil.hexToBytes(currencyCode).length != 2) {
						notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
						return;
					}
				} catch (Exception e) {
					notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
					return;
				}
				if (transactionType == null) {
					notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
					return;
				}
				// A currency without an exponent entry is rejected here, so buildTransactionData's
				// default exponent of 2 is not reached from this path.
				if (!Converter.currencyExponents.containsKey(currencyCode)) {
					notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
					return;
				}
				
				int tempCurrencyExp = Converter.currencyExponents.get(currencyCode);
				String regex = "";
				// With exponent 2 the pattern is \d{1,10}(\.\d{1,2})?, so 12.50 passes and 12.505
				// fails; with exponent 0 only up to 12 plain digits pass. This matches the
				// 12-digit field that buildTransactionData builds.
				if (tempCurrencyExp > 0) {
					regex = "\\d{1," + (12 - tempCurrencyExp) + "}(\\.\\d{1," + tempCurrencyExp + "})?";
				} else {
					regex = "\\d{1,12}";
				}
				if (!Pattern.matches(regex, amount)) {
					notifyError(ReaderTypes.ErrorCode.INPUT_INVALID_FORMAT);
					return;
				}
				double tempAmount = Double.parseDouble(amount);
				if (!Pattern.matches(regex, cashbackAmount)) {
					notifyError(ReaderTypes.ErrorCode.INPUT_INVALID_FORMAT);
					return;
				}
				double tempCashbackAmount = Double.parseDouble(cashbackAmount);
				// These types need a positive amount and a cashback of zero; CASHBACK needs both
				// to be positive, and INQUIRY checks neither.
				if (transactionType == ReaderTypes.TransactionType.GOODS ||
						transactionType == ReaderTypes.TransactionType.SERVICES ||
						transactionType == ReaderTypes.TransactionType.TRANSFER ||
						transactionType == ReaderTypes.TransactionType.PAYMENT ||
						transactionType == ReaderTypes.TransactionType.REFUND) {
					if (tempAmount <= 0) {
						notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
						return;
					}
					if (tempCashbackAmount > 0) {
						notifyError(ReaderTypes.ErrorCode.CASHBACK_NOT_SUPPORTED);
						return;
					}
				} else if (transactionType == ReaderTypes.TransactionType.CASHBACK) {
					if (tempAmount <= 0 || tempCashbackAmount <= 0) {
						notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
						return;
					}
				}
			} else {
				amount = "";
				cashbackAmount = "";
				currencyCode = "";
				transactionType = null;
			}
		} catch (Exception e) {
			// Any exception while reading or checking, such as a value of the wrong type, clears
			// the fields and reports INPUT_INVALID.
			amount = "";
			cashbackAmount = "";
			currencyCode = "";
			transactionType = null;
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
			return;
		}

		ReaderTypes.EmvOption tempEmvOption;
		// A null option means START; an enum is used as given; the only strings accepted are
		// empty, START and START_WITH_FORCE_ONLINE.
		if (data.get("emvOption") == null) {
			tempEmvOption = ReaderTypes.EmvOption.START;
		} else if (data.get("emvOption") instanceof ReaderTypes.EmvOption) {
			tempEmvOption = (ReaderTypes.EmvOption) data.get("emvOption");
		} else if (data.get("emvOption") instanceof String) {
			if (data.get("emvOption").equals("") || data.get("emvOption").equals("START")) {
				tempEmvOption = ReaderTypes.EmvOption.START;
			} else if (data.get("emvOption").equals("START_WITH_FORCE_ONLINE")) {
				tempEmvOption = ReaderTypes.EmvOption.START_WITH_FORCE_ONLINE;
			} else {
				notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
				return;
			}
		} else {
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
			return;
		}

		ReaderTypes.CheckCardMode tempCheckCardMode;
		// A missing mode means INSERT; an empty string gives null, so no mode is put into the SDK
		// configuration.
		if (data.get("checkCardMode") == null) {
			tempCheckCardMode = ReaderTypes.CheckCardMode.INSERT;
		} else if (data.get("checkCardMode") instanceof ReaderTypes.CheckCardMode) {
			tempCheckCardMode = (ReaderTypes.CheckCardMode) data.get("checkCardMode");
		} else if (data.get("checkCardMode") instanceof String) {
			if (data.get("checkCardMode").equals("SWIPE")) {
				tempCheckCardMode = ReaderTypes.CheckCardMode.SWIPE;
			} else if (data.get("checkCardMode").equals("INSERT")) {
				tempCheckCardMode = ReaderTypes.CheckCardMode.INSERT;
			} else if (data.get("checkCardMode").equals("TAP")) {
				tempCheckCardMode = ReaderTypes.CheckCardMode.TAP;
			} else if (data.get("checkCardMode").equals("SWIPE_OR_INSERT")) {
				tempCheckCardMode = ReaderTypes.CheckCardMode.SWIPE_OR_INSERT;
			} else if (data.get("checkCardMode").equals("")) {
				tempCheckCardMode = null;
			} else {
				notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
				return;
			}
		} else {
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
			return;
		}

		final ReaderTypes.EmvOption emvOption = tempEmvOption;
		final ReaderTypes.CheckCardMode checkCardMode = tempCheckCardMode;
		final Object displayText = data.get("enableDisplayText");

		// The plug check comes after option parsing, so a bad option is reported even when the
		// reader is unplugged.
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}

		// valid check
		if (terminalTime != null && terminalTime.length() != 12) {
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID_FORMAT);
			return;
		}
		int tempCheckCardTimeout = -1;
		int tempSetAmountTimeout = -1;
		int tempSelectApplicationTimeout = -1;
		int tempFinalConfirmTimeout = -1;
		int tempOnlineProcessTimeout = -1;
		try {
			// Timeouts are all-or-nothing: if any of the six is given, all six must be, and each
			// must be between 1 and 65535 so it fits in two bytes. The PIN timeout is checked here
			// but is written only into the SDK configuration.
			if (checkCardTimeout != null || setAmountTimeout != null || selectApplicationTimeout != null || onlineProcessTimeout != null ||
					finalConfirmTimeout != null || pinEntryTimeout != null) {
				if (checkCardTimeout == null || setAmountTimeout == null || selectApplicationTimeout == null || onlineProcessTimeout == null ||
						finalConfirmTimeout == null || pinEntryTimeout == null) {
					notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
					return;
				}
				tempCheckCardTimeout = Integer.parseInt(checkCardTimeout);
				tempSetAmountTimeout = Integer.parseInt(setAmountTimeout);
				tempSelectApplicationTimeout = Integer.parseInt(selectApplicationTimeout);
				tempFinalConfirmTimeout = Integer.parseInt(finalConfirmTimeout);
				tempOnlineProcessTimeout = Integer.parseInt(onlineProcessTimeout);
				int tempPinEntryTimeout = Integer.parseInt(pinEntryTimeout);
				if (tempCheckCardTimeout <= 0 || tempCheckCardTimeout > 65535 ||
						tempSetAmountTimeout <= 0 || tempSetAmountTimeout > 65535 ||
						tempSelectApplicationTimeout <= 0 || tempSelectApplicationTimeout > 65535 ||
						tempFinalConfirmTimeout <= 0 || tempFinalConfirmTimeout > 65535 ||
						tempOnlineProcessTimeout <= 0 || tempOnlineProcessTimeout > 65535 ||
						tempPinEntryTimeout <= 0 || tempPinEntryTimeout > 65535) {
					notifyError(ReaderTypes.ErrorCode.INPUT_OUT_OF_RANGE);
					return;
				}
			}
		} catch (Exception e) {
			// A non-numeric timeout lands here as INPUT_INVALID_FORMAT.
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID_FORMAT);
			return;
		}
		byte[] tempTerminalTime = null;
		try {
			// Each pair of decimal digits becomes one byte, so a pair 59 gives 0x3B and 12 digits
			// give 6 bytes.
			if (terminalTime != null) { // convert terminal time from decimal digit pairs to bytes
				tempTerminalTime = new byte[terminalTime.length() / 2];
				for (int i = 0; i < terminalTime.length() - 1; i = i + 2) {
					tempTerminalTime[i / 2] = (byte) Integer.parseInt(terminalTime.substring(i, i + 2));
				}
			}
		} catch (Exception e) {
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID_FORMAT);
			return;
		}

		// Copied into final locals for the worker thread; -1 in the timeouts marks that none were
		// given.
		final int checkCardTimeout2 = tempCheckCardTimeout;
		final int setAmountTimeout2 = tempSetAmountTimeout;
		final int selectApplicationTimeout2 = tempSelectApplicationTimeout;
		final int finalConfirmTimeout2 = tempFinalConfirmTimeout;
		final int onlineProcessTimeout2 = tempOnlineProcessTimeout;
		final byte[] terminalTime2 = tempTerminalTime;

		// generate command
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				// The SDK gets the original strings, not the parsed numbers; the shared
				// transaction fields are moved into the table and then cleared.
				if (usingSdkDevice) {
					Hashtable<String, Object> config = new Hashtable<String, Object>();
					SdkDevice.EmvOption sdkEmvOption = Converter.toSdkEmvOption(emvOption);
					if (sdkEmvOption != null) config.put("emvOption", sdkEmvOption);
					SdkDevice.CheckCardMode sdkCheckCardMode = Converter.toSdkCheckCardMode(checkCardMode);
					if (sdkCheckCardMode != null) config.put("checkCardMode", sdkCheckCardMode);
					if (terminalTime != null) config.put("terminalTime", terminalTime);
					if (checkCardTimeout != null) config.put("checkCardTimeout", checkCardTimeout);
					if (setAmountTimeout != null) config.put("setAmountTimeout", setAmountTimeout);
					if (selectApplicationTimeout != null) config.put("selectApplicationTimeout", selectApplicationTimeout);
					if (finalConfirmTimeout != null) config.put("finalConfirmTimeout", finalConfirmTimeout);
					if (onlineProcessTimeout != null) config.put("onlineProcessTimeout", onlineProcessTimeout);
					if (pinEntryTimeout != null) config.put("pinEntryTimeout", pinEntryTimeout);
					if (orderID != null) config.put("orderID", orderID);
					if (randomNumber != null) config.put("randomNumber", randomNumber);
					if (displayText != null) config.put("enableDisplayText", displayText);

					if (transactionType != null) {
						SdkDevice.TransactionType tt = Converter.toSdkTransactionType(transactionType);
						if (tt != null) {
							config.put("transactionType", tt);
							config.put("currencyCode", currencyCode);
							config.put("amount", amount);
							config.put("cashbackAmount", cashbackAmount);
							amount = "0";
							cashbackAmount = "0";
							transactionType = null;
							currencyCode = "";
						} else {
							self.notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
							return;
						}
					}

					// These keys are copied through unchanged, and only when present.
					if (data.containsKey("encOnlineMessageTags")) config.put("encOnlineMessageTags", data.get("encOnlineMessageTags"));
					if (data.containsKey("encBatchDataTags")) config.put("encBatchDataTags", data.get("encBatchDataTags"));
					if (data.containsKey("encReversalDataTags")) config.put("encReversalDataTags", data.get("encReversalDataTags"));
					if (data.containsKey("encPinKey")) config.put("encPinKey", data.get("encPinKey"));
					if (data.containsKey("encDataKey")) config.put("encDataKey", data.get("encDataKey"));
					if (data.containsKey("encMacKey")) config.put("encMacKey", data.get("encMacKey"));

					device.startEmv(config);
				} else {
					commandTracker.reset();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(ReaderConfig.commandPrefix);

					// The first payload byte after the prefix is 0x00 for START and 0x01 for any
					// other option.
					if (emvOption == ReaderTypes.EmvOption.START) {
						out.write(0x00); // 1st byte
					} else {
						out.write(0x01); // 1st byte
					}

					boolean isSuccess = false;
					// The frame depends on the version. Below 070963 only the option byte is sent,
					// as -122 (0x86). Up to 070B61 a given terminal time switches to -121 (0x87)
					// with the time and the transaction data. Up to 070B63 the timeouts are added.
					// From 070B63 on, the order ID and random number follow.
					if (compareBytes(firmwareVersion, HexUtil.hexToBytes("070963")) < 0) {
						isSuccess = sendCommand(new Command((byte) -122, out.toByteArray()));
					} else if (compareBytes(firmwareVersion, HexUtil.hexToBytes("070963")) >= 0 && compareBytes(firmwareVersion, HexUtil.hexToBytes("070B61")) < 0) {
						if (terminalTime2 == null) { // terminal time is null
							isSuccess = sendCommand(new Command((byte) -122, out.toByteArray()));
						} else { // terminal time is not null
							out.write(terminalTime2, 0, terminalTime2.length);
							// Transaction data is preceded by flag byte 0x01; without data a
							// single 0x00 is written.
							if (transactionType != null) { // tran data exists
								out.write(0x01); // 1 byte
								byte[] data = buildTransactionData();
								out.write(data, 0, data.length);
								amount = "0";
								cashbackAmount = "0";
								transactionType = null;
								currencyCode = "";
							} else { // tran data not exist
								out.write(0x00); // 1 byte
							}
							// NOTE: no timeout
							isSuccess = sendCommand(new Command((byte) -121, out.toByteArray()));
						}
					} else if (compareBytes(firmwareVersion, HexUtil.hexToBytes("070B61")) >= 0 && compareBytes(firmwareVersion, HexUtil.hexToBytes("070B63")) < 0) {
						if (terminalTime2 == null) { // terminal time is null
							isSuccess = sendCommand(new Command((byte) -122, out.toByteArray()));
						} else { // terminal time is not null
							out.write(terminalTime2, 0, terminalTime2.length);
							if (transactionType != null) { // tran data exists
								out.write(0x01); // 1 byte
								byte[] data = buildTransactionData();
								out.write(data, 0, data.length);
								amount = "0";
								cashbackAmount = "0";
								transactionType = null;
								currencyCode = "";
							} else { // tran data not exist
								out.write(0x00); // 1 byte
							}
							// Timeouts are written in this order, each as 2 big-endian bytes: set
							// amount, check card, select application, final confirm, online
							// process. Example: 60 gives 0x00 0x3C.
							if (setAmountTimeout2 >= 0) { // timeout exists
								out.write((setAmountTimeout2 >> 8) & 0xff);
								out.write(setAmountTimeout2 & 0xff);
								out.write((checkCardTimeout2 >> 8) & 0xff);
								out.write(checkCardTimeout2 & 0xff);
								out.write((selectApplicationTimeout2 >> 8) & 0xff);
								out.write(selectApplicationTimeout2 & 0xff);
								out.write((finalConfirmTimeout2 >> 8) & 0xff);
								out.write(finalConfirmTimeout2 & 0xff);
								out.write((onlineProcessTimeout2 >> 8) & 0xff);
								out.write(onlineProcessTimeout2 & 0xff);
							}
							isSuccess = sendCommand(new Command((byte) -121, out.toByteArray()));
						}
					} else if (compareBytes(firmwareVersion, HexUtil.hexToBytes("070B63")) >= 0) {
						if (terminalTime2 == null) { // terminal time is null
							if (setAmountTimeout2 >= 0) {
								out.write((setAmountTimeout2 >> 8) & 0xff);
								out.write(setAmountTimeout2 & 0xff);
								out.write((checkCardTimeout2 >> 8) & 0xff);
								out.write(checkCardTimeout2 & 0xff);
								out.write((selectApplicationTimeout2 >> 8) & 0xff);
								out.write(selectApplicationTimeout2 & 0xff);
								out.write((finalConfirmTimeout2 >> 8) & 0xff);
								out.write(finalConfirmTimeout2 & 0xff);
								out.write((onlineProcessTimeout2 >> 8) & 0xff);
								out.write(onlineProcessTimeout2 & 0xff);
							}
							if (orderID != null) {
								// Each hex value is sent as a length byte plus its bytes, for
								// example A1B2 gives 0x02 0xA1 0xB2; a missing value is a single
								// 0x00.
								byte[] tempBytes = HexUtil.hexToBytes(orderID);
								out.write(tempBytes.length); // 1 byte
								out.write(tempBytes, 0, tempBytes.length);
							} else {
								out.write(0x00); // 1 byte
							}
							if (randomNumber != null) {
								byte[] tempBytes = HexUtil.hexToBytes(randomNumber);
								out.write(tempBytes.length); // 1 byte
								out.write(tempBytes, 0, tempBytes.length);
							} else {
								out.write(0x00); // 1 byte
							}
							isSuccess = sendCommand(new Command((byte) -122, out.toByteArray()));
						} else { // terminal time is not null
							out.write(terminalTime2, 0, terminalTime2.length);
							if (transactionType != null) { // tran data exists
								out.write(0x01); // 1 byte
								byte[] data = buildTransactionData();
								out.write(data, 0, data.length);
								amount = "0";
								cashbackAmount = "0";
								transactionType = null;
								currencyCode = "";
							} else { // tran data not exist
								out.write(0x00); // 1 byte
							}
							// This layout has one more 0x00 between the transaction data and the
							// timeouts than the one for versions up to 070B63.
							out.write(0x00); // 1 byte
							if (setAmountTimeout2 >= 0) { // timeout exists
								out.write((setAmountTimeout2 >> 8) & 0xff);
								out.write(setAmountTimeout2 & 0xff);
								out.write((checkCardTimeout2 >> 8) & 0xff);
								out.write(checkCardTimeout2 & 0xff);
								out.write((selectApplicationTimeout2 >> 8) & 0xff);
								out.write(selectApplicationTimeout2 & 0xff);
								out.write((finalConfirmTimeout2 >> 8) & 0xff);
								out.write(finalConfirmTimeout2 & 0xff);
								out.write((onlineProcessTimeout2 >> 8) & 0xff);
								out.write(onlineProcessTimeout2 & 0xff);
							}
							if (orderID != null) {
								byte[] tempBytes = HexUtil.hexToBytes(orderID);
								out.write(tempBytes.length); // 1 byte
								out.write(tempBytes, 0, tempBytes.length);
							} else {
								out.write(0x00); // 1 byte
							}
							if (randomNumber != null) {
								byte[] tempBytes = HexUtil.hexToBytes(randomNumber);
								out.write(tempBytes.length); // 1 byte
								out.write(tempBytes, 0, tempBytes.length);
							} else {
								out.write(0x00); // 1 byte
							}
							isSuccess = sendCommand(new Command((byte) -121, out.toByteArray()));
						}
					} else {
						self.notifyError(ReaderTypes.ErrorCode.UNKNOWN);
						return;
					}

					// A send the sender refuses is reported as DEVICE_BUSY.
					if (!isSuccess) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	/**
	 * The index must fall within the last menu list. An index outside it reports
	 * INPUT_OUT_OF_RANGE and cancels the menu on the reader.
	 */
	protected final void selectMenuItem(final int index) {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}

		// valid check
		if (index < 0 || index >= listSize) {
			notifyError(ReaderTypes.ErrorCode.INPUT_OUT_OF_RANGE);
			cancelMenu();
			return;
		}

		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.selectMenuItem(index);
				} else {
					// The index is sent one higher, because 0 is the cancel value used by
					// cancelMenu; index 0 goes out as byte 1.
					byte[] data = new byte[] { (byte) (index + 1) };
					if (!sendCommand(new Command((byte) 6, data))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	protected final void cancelMenu() {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.cancelMenu();
				} else {
					byte[] data = new byte[] { (byte) 0x00 };
					if (!sendCommand(new Command((byte) 6, data))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	/**
	 * Accepts 4 to 12 digits only. Other input reports INPUT_INVALID_FORMAT and then sends the
	 * confirm command in its place.
	 */
	protected final void sendPinInput(final String pinInput) {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}

		// valid check
		if (!Pattern.matches("\\d{4,12}", pinInput)) {
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID_FORMAT);
			confirmPinEntry();
			return;
		}

		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.sendPinInput(pinInput);
				} else {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Each digit is sent as its own byte value, so 1234 becomes 01 02 03 04.
					for (int i = 0; i < pinInput.length(); i++) {
						int digit = Integer.parseInt(pinInput.substring(i, i + 1));
						out.write(digit);
					}
					if (!sendCommand(new Command((byte) 10, out.toByteArray()))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	protected final void cancelPinEntry() {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.cancelPinEntry();
				} else {
					// 0xFF cancels, unlike 0xFE which confirms; neither can be a digit byte, which
					// runs from 0 to 9.
					byte[] data = new byte[] { (byte) 0xff };
					if (!sendCommand(new Command((byte) 10, data))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	protected final void confirmPinEntry() {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.confirmPinEntry();
				} else {
					byte[] data = new byte[] { (byte) 0xfe };
					if (!sendCommand(new Command((byte) 10, data))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	protected final void setBuzzer(final boolean buzzerOn) {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.setBuzzer(buzzerOn);
				} else {
					// Command 68 takes 0x00 to switch on and 0x01 to switch off.
					byte value = (byte) (buzzerOn ? 0x00 : 0x01);
					if (!sendCommand(new Command((byte) 68, new byte[] { value }))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	protected final void setBacklight(final boolean backlightOn) {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (!usingSdkDevice) {
					// Command 12 uses the same 0x00 on, 0x01 off encoding; the SDK route sends
					// nothing.
					byte value = (byte) (backlightOn ? 0x00 : 0x01);
					if (!sendCommand(new Command((byte) 12, new byte[] { value }))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	protected final void sendEmvData(final String hexEmvData) {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.sendEmvData(hexEmvData);
				} else {
					boolean success = false;
					if (hexEmvData != null) {
						// A null hex string sends command 18 with a null payload instead of
						// failing in the conversion.
						success = sendCommand(new Command((byte) 18, HexUtil.hexToBytes(hexEmvData)));
					} else {
						success = sendCommand(new Command((byte) 18, null));
					}
					if (!success) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	@Deprecated
	protected final void sendTransactionResult(final ReaderTypes.TransactionResult transactionResult) {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					self.notifyError(ReaderTypes.ErrorCode.CMD_NOT_AVAILABLE);
				} else {
					// APPROVED and any result other than DECLINED send 0x00; DECLINED sends 0x01.
					byte getResultByte = 0x00;
					if (transactionResult == ReaderTypes.TransactionResult.APPROVED) {
						getResultByte = 0x00;
					} else if (transactionResult == ReaderTypes.TransactionResult.DECLINED) {
						getResultByte = 0x01;
					}
					if (!sendCommand(new Command((byte) 28, new byte[] { getResultByte }))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	protected final void sendPinKey(final String hexPinKey) {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}

		// valid check
		if (hexPinKey.length() != 12) {
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID_FORMAT);
			return;
		}
		byte[] data = null;
		try {
			data = new byte[hexPinKey.length() / 2];
			for (int i = 0; i < hexPinKey.length() - 1; i = i + 2) {
				data[i / 2] = (byte) Integer.parseInt(hexPinKey.substring(i, i + 2), 16);
			}
		} catch (Exception e) {
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID_FORMAT);
			return;
		}

		final byte[] data2 = data;
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.sendPinKey(hexPinKey);
				} else {
					// Sent as command -128 (0x80); the SDK route gets the string unchanged.
					if (!sendCommand(new Command((byte) -128, data2))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	protected final void setLcdEnabled(final boolean enabled) {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.setLcdEnabled(enabled);
				} else {
					boolean success = false;
					// Command 36 takes 0x00 to enable and 0x01 to disable.
					if (enabled) {
						success = sendCommand(new Command((byte) 36, new byte[1]));
					} else {
						success = sendCommand(new Command((byte) 36, new byte[] { 0x01 }));
					}
					if (!success) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	/**
	 * Uses the same 0x1B frame as the extra commands. A successful send clears extraCommands, so
	 * the reply is passed on as text by onExtraCommandResult.
	 */
	protected final void loadAppData(final String hexAppData) {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.loadAppData(hexAppData);
				} else {
					commandTracker.reset();
					ByteArrayOutputStream commandStream = new ByteArrayOutputStream();
					byte[] bytes = HexUtil.hexToBytes(hexAppData);
					commandStream.write(ReaderConfig.commandPrefix);
					commandStream.write(0x1b);
					commandStream.write(0xff);
					commandStream.write(0x00);
					commandStream.write(0x00);
					commandStream.write((bytes.length >> 8) & 0xff);
					commandStream.write(bytes.length & 0xff);
					commandStream.write(bytes, 0, bytes.length);
					if (!sendCommand(new Command((byte) 118, commandStream.toByteArray()))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					} else {
						extraCommands = null;
					}
				}
			}
		}).start();
	}

	/**
	 * Checks each entry: at least 3 non-empty strings, exactly 3 unless the first is 15, a
	 * 2-character first part, a 14-character second part, and an even-length third part. The three
	 * parts are joined into one hex command. For an entry keyed 15, every part after the third
	 * becomes an extra command; if there are several such entries, the last one wins.
	 */
	protected final void startCommandSequence(Hashtable<Integer, String[]> commands2) {
		commandMap = commands2;

		// valid check
		if (commandMap == null || commandMap.size() == 0) {
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
			return;
		}
		extraCommands = null;
		ArrayList<String> tempCommands = new ArrayList<String>();
		// This local shadows the field; keys are sorted in ascending Integer order, which sets the
		// send order.
		Object[] commandIds = commandMap.keySet().toArray();
		Arrays.sort(commandIds);
		for (int i = 0; i < commandIds.length; i++) {
			String[] commandMapItem = commandMap.get(commandIds[i]);
			if (commandMapItem == null || commandMapItem.length < 3) {
				notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
				return;
			} else if (commandMapItem[0].equalsIgnoreCase("15")) {
				// OK
			} else if (commandMapItem.length != 3) {
				notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
				return;
			}
			for (String s : commandMapItem) {
				if (s == null || s.length() == 0) {
					notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
					return;
				}
			}
			if (commandMapItem[0].length() != 2) {
				notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
				return;
			}
			if (commandMapItem[1].length() != 14) {
				notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
				return;
			}
			if (commandMapItem[2].length() % 2 != 0) {
				notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
				return;
			}

			if (commandMapItem[0].equalsIgnoreCase("15")) {
				// Example: the parts 15, a 14-character block, AB and CD give the command 15 plus
				// the block plus AB, and the extra list holds CD.
				extraCommands = new String[commandMapItem.length - 3];
				for (int j = 0; j < extraCommands.length; j++) {
					if (commandMapItem[j + 3].length() % 2 != 0) {
						notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
						return;
					}
					extraCommands[j] = commandMapItem[j + 3];
				}
			}
			tempCommands.add(commandMapItem[0] + commandMapItem[1] + commandMapItem[2]);
		}

		// Cursors and replies are reset before the first send; later sends are chained by
		// onCommandResult.
		this.commandIndex = 0;
		this.extraIndex = 0;
		this.commandIds = new int[tempCommands.size()];
		for (int i = 0; i < commandIds.length; i++) {
			this.commandIds[i] = (Integer) commandIds[i];
		}
		this.commands = new String[tempCommands.size()];
		for (int i = 0; i < tempCommands.size(); i++) {
			this.commands[i] = tempCommands.get(i);
		}
		this.responses = new Hashtable<Integer, String>();
		sendNextCommand();
	}

	/**
	 * Sends command 44; after a successful send, card data goes to the listener unmasked through
	 * notifyMaskedPan.
	 */
	protected final void requestCardData() {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.requestCardData();
				} else {
					commandTracker.reset();
					if (!sendCommand(new Command((byte) 44, new byte[] { ReaderConfig.commandPrefix }))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					} else {
						maskedPanEnabled = false;
					}
				}
			}
		}).start();
	}

	/**
	 * The same command 44, but a successful send turns on masking in notifyMaskedPan.
	 */
	protected final void requestMaskedPan() {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.requestMaskedPan();
				} else {
					commandTracker.reset();
					if (!sendCommand(new Command((byte) 44, new byte[] { ReaderConfig.commandPrefix }))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					} else {
						maskedPanEnabled = true;
					}
				}
			}
		}).start();
	}

	/**
	 * Command 126; a reply to it is reported as onEnabled(true) by handlePacket.
	 */
	protected final void requestCardSwipe() {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					device.requestCardSwipe();
				} else {
					commandTracker.reset();
					byte[] data = new byte[] { ReaderConfig.commandPrefix };
					if (!sendCommand(new Command((byte) 126, data))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	/**
	 * The hex length must be a multiple of 16, so the data is a multiple of 8 bytes. Example: 32
	 * hex characters give 16 bytes, sent as a single chunk. The chunk counter restarts at 0.
	 */
	protected final void startDataSend(final String hexData) {
		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}

		// valid check
		if (hexData.length() % 16 != 0) {
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
			return;
		}

		pendingData = HexUtil.hexToBytes(hexData);
		chunkIndex = 0;
		sendDataChunk(null);
	}

	/**
	 * Slices the chunk as sendChunkedCommand does, but sends it as command 66. On the SDK route
	 * the whole pendingData goes out in one sendData call.
	 */
	protected final void sendDataChunk(final Hashtable<String, Object> dataInfo) {
		int size = 240;
		if (chunkIndex * 240 + 240 > pendingData.length) {
			size = pendingData.length - chunkIndex * 240;
		}

		if (size <= 0) { // finish sending data
			return;
		}

		final byte[] chunk = new byte[size];
		System.arraycopy(pendingData, chunkIndex * 240, chunk, 0, size);
		// the given data info is not passed on; the SDK device always gets the pending data
		final Hashtable<String, Object> dataInfo2 = null;
		final DeviceController self = this;
		new Thread(new Runnable() {
			public void run() {
				if (!waitForDevice()) {
					return;
				}
				if (usingSdkDevice) {
					Hashtable<String, Object> sdkDataInfo = dataInfo2;
					if (sdkDataInfo != null) {
						try {
							if (sdkDataInfo.containsKey("encryptionMethod")) sdkDataInfo.put("encryptionMethod", Converter.toSdkEncryptionMethod((ReaderTypes.EncryptionMethod) sdkDataInfo.get("encryptionMethod")));
							if (sdkDataInfo.containsKey("encryptionKeySource")) sdkDataInfo.put("encryptionKeySource", Converter.toSdkKeySource((ReaderTypes.KeySource) sdkDataInfo.get("encryptionKeySource")));
							if (sdkDataInfo.containsKey("encryptionPaddingMethod")) sdkDataInfo.put("encryptionPaddingMethod", Converter.toSdkPaddingMethod((ReaderTypes.PaddingMethod) sdkDataInfo.get("encryptionPaddingMethod")));
							if (sdkDataInfo.containsKey("keyUsage")) sdkDataInfo.put("keyUsage", Converter.toSdkKeyUsage((ReaderTypes.KeyUsage) sdkDataInfo.get("keyUsage")));
							device.sendData(sdkDataInfo);
						} catch (Exception e) {
							e.printStackTrace();
							self.notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
						}
					} else {
						sdkDataInfo = new Hashtable<String, Object>();
						sdkDataInfo.put("data", pendingData);
						device.sendData(sdkDataInfo);
					}
				} else {
					commandTracker.reset();

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(ReaderConfig.commandPrefix);
					// Total chunk count, then the 1-based number of this chunk; chunkIndex is
					// advanced by the pre-increment.
					out.write((int) Math.ceil(pendingData.length / 240.0));
					out.write(++chunkIndex);
					out.write(chunk, 0, chunk.length);
					if (!sendCommand(new Command((byte) 66, out.toByteArray()))) {
						self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
					}
				}
			}
		}).start();
	}

	/**
	 * The mode defaults to SWIPE_OR_INSERT. Strings accepted are SWIPE, INSERT, TAP and
	 * SWIPE_INSERT, and an enum that has no SDK equivalent is rejected. A timeout is required: a
	 * missing one makes parseInt throw, which ends as INPUT_INVALID.
	 */
	protected final void startCheckCard(final Hashtable<String, Object> data) {
		SdkDevice.CheckCardMode tempSdkCheckCardMode;
		if (data.containsKey("checkCardMode")) {
			if (data.get("checkCardMode") instanceof ReaderTypes.CheckCardMode) {
				tempSdkCheckCardMode = Converter.toSdkCheckCardMode((ReaderTypes.CheckCardMode) data.get("checkCardMode"));
				if (tempSdkCheckCardMode == null) {
					notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
					return;
				}
			} else if (data.get("checkCardMode") instanceof String) {
				if (data.get("checkCardMode").equals("SWIPE")) {
					tempSdkCheckCardMode = SdkDevice.CheckCardMode.SWIPE;
				} else if (data.get("checkCardMode").equals("INSERT")) {
					tempSdkCheckCardMode = SdkDevice.CheckCardMode.INSERT;
				} else if (data.get("checkCardMode").equals("TAP")) {
					tempSdkCheckCardMode = SdkDevice.CheckCardMode.TAP;
				} else if (data.get("checkCardMode").equals("SWIPE_INSERT")) {
					tempSdkCheckCardMode = SdkDevice.CheckCardMode.SWIPE_OR_INSERT;
				} else {
					notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
					return;
				}
			} else {
				notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
				return;
			}
		} else {
			tempSdkCheckCardMode = SdkDevice.CheckCardMode.SWIPE_OR_INSERT;
		}

		final SdkDevice.CheckCardMode sdkCheckCardMode = tempSdkCheckCardMode;

		if (!usingSdkDevice) {
			checkReader();
			if (!headsetReceiver.plugged) {
				notifyCancelled();
				return;
			}
		}

		// valid check
		int tempCheckCardTimeout;
		try {
			String checkCardTimeout = (String) data.get("checkCardTimeout");
			String orderId = (String) data.get("orderID");
			String randomNumber = (String) data.get("randomNumber");
			String encPinKey = (String) data.get("encPinKey");
			String encDataKey = (String) data.get("encDataKey");
			String encMacKey = (String) data.get("encMacKey");
			// A local amount that shadows the static field; it only goes into the SDK
			// configuration.
			String amount = (String) data.get("amount");

			if (randomNumber != null) { // random number exist
				if (checkCardTimeout == null || randomNumber == null) {
					notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
					return;
				}
			}

			tempCheckCardTimeout = Integer.parseInt(checkCardTimeout);

			// The timeout must fit in two bytes, 1 to 65535.
			if (tempCheckCardTimeout <= 0 || tempCheckCardTimeout > 65535) {
				notifyError(ReaderTypes.ErrorCode.INPUT_OUT_OF_RANGE);
				return;
			}

			final int checkCardTimeout2 = tempCheckCardTimeout;

			final DeviceController self = this;
			new Thread(new Runnable() {
				public void run() {
					if (!waitForDevice()) {
						return;
					}
					if (usingSdkDevice) {
						Hashtable<String, Object> config = new Hashtable<String, Object>();
						if (sdkCheckCardMode != null) config.put("checkCardMode", sdkCheckCardMode);
						if (checkCardTimeout != null) config.put("checkCardTimeout", checkCardTimeout);
						if (orderId != null) config.put("orderID", orderId);
						if (randomNumber != null) config.put("randomNumber", randomNumber);
						if (encPinKey != null) config.put("encPinKey", encPinKey);
						if (encDataKey != null) config.put("encDataKey", encDataKey);
						if (encMacKey != null) config.put("encMacKey", encMacKey);
						if (amount != null) config.put("amount", amount);
						
						device.checkCard(config);
					} else {
						commandTracker.reset();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						out.write(ReaderConfig.commandPrefix);
						// The frame is prefix, 2-byte big-endian timeout, length-prefixed order
						// ID, then length-prefixed random number, sent as command 122;
						// handlePacket reports SWIPE_OR_INSERT when it is answered.
						out.write((byte) (checkCardTimeout2 >> 8));
						out.write((byte) checkCardTimeout2);
						if (orderId != null) {
							byte[] orderIdBytes = HexUtil.hexToBytes(orderId);
							out.write(orderIdBytes.length);
							out.write(orderIdBytes, 0, orderIdBytes.length);
						} else {
							out.write(0x00);
						}
						if (randomNumber != null) {
							byte[] randomNumberBytes = HexUtil.hexToBytes(randomNumber);
							out.write(randomNumberBytes.length);
							out.write(randomNumberBytes, 0, randomNumberBytes.length);
						} else {
							out.write(0x00);
						}
						if (!sendCommand(new Command((byte) 122, out.toByteArray()))) {
							self.notifyError(ReaderTypes.ErrorCode.DEVICE_BUSY);
						}
					}
				}
			}).start();
		} catch (Exception e) {
			notifyError(ReaderTypes.ErrorCode.INPUT_INVALID);
		}
	}

	/**
	 * On the SDK route the setting is applied at once. On both routes it is stored through
	 * ReaderConfig on a background thread, so startDevice can replay it into a later device.
	 */
	protected final void sendLogMessage(final String s) {
		if (usingSdkDevice) {
			device.applySetting(s);
		} else {
			checkReader();
		}

		new Thread(new Runnable() {
			public void run() {
				ReaderConfig.storeSetting(s);
			}
		}).start();
	}

	/**
	 * Stops the SDK device, or on the audio route both the sender and the router.
	 */
	protected final void stopAudio() {
		if (usingSdkDevice) {
			device.stopAudio();
		} else {
			checkReader();

			commandSender.stop();
			audioRouter.stop();
		}
	}

	/**
	 * If the router fails to start, the sender is stopped again so the two stay in step, and
	 * FAIL_TO_START_AUDIO is reported.
	 */
	protected final void startAudio() {
		if (usingSdkDevice) {
			device.startAudio();
		} else {
			checkReader();

			commandSender.start();
			try {
				audioRouter.start();
			} catch (Exception e) {
				commandSender.stop();
				notifyError(ReaderTypes.ErrorCode.FAIL_TO_START_AUDIO);
			}
		}
	}

	/**
	 * Starts the audio route without checking the SDK flag. It then sets the firmware version from
	 * the data, which also wakes a waiting worker, even when the audio start failed.
	 */
	protected final void startAudioWithData(byte[] data) {
		checkReader();

		commandSender.start();
		try {
			audioRouter.start();
		} catch (Exception e) {
			commandSender.stop();
			notifyError(ReaderTypes.ErrorCode.FAIL_TO_START_AUDIO);
		}
		setFirmwareVersion(data);
	}

	/**
	 * Makes handlePacket and dispatchCommand drop traffic and empties the send queue; the next
	 * sendCommand turns handling back on.
	 */
	protected final void disableCommands() {
		if (!usingSdkDevice) {
			checkReader();
		}
		commandsDisabled = true;
		commandSender.clearQueue();
	}

	protected final void setHeadsetConnected(boolean headsetConnected2) {
		if (!usingSdkDevice) {
			checkReader();
			// A change from false to true, once a plug broadcast has arrived, reports the current
			// state at once: onDevicePlugged if plugged, otherwise a queue clear.
			if (DeviceController.headsetConnected != headsetConnected2 && headsetConnected2	&& headsetReceiver.hasState) {
				if (headsetReceiver.plugged) {
					notifyCompletion();
				} else {
					notifyReset();
				}
			}
			DeviceController.headsetConnected = headsetConnected2;
		} else {
			device.setHeadsetConnected(headsetConnected2);
		}
	}

	/**
	 * Releases the SDK device if one is in use (a failure surfaces as IllegalStateException),
	 * stops the audio helpers, unregisters the receiver and restores the saved volume. Clearing
	 * headsetReceiver makes every later audio-route call fail in checkReader.
	 */
	protected final void destroy() {
		if (usingSdkDevice) {
			try {
				device.release();
			} catch (Exception e) {
				throw new IllegalStateException("EmvSwipeController has been deleted already");
			}
			usingSdkDevice = false;
			
		} else {
			checkReader();	
		}
		commandSender.stop();
		audioRouter.stop();

		try {
			context.unregisterReceiver(headsetReceiver);
		} catch (Exception e) {}
		((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

		// delete the object
		headsetReceiver = null;
	}

	protected static Hashtable<String, String> parseCardData(String encTrackData) {
		// Delegates parsing to CardDataParser; notifyMaskedPan reads its maskedPAN entry.
		return CardDataParser.parse(encTrackData);
	}

	// ----------------------------------------------------
	// set device volume by detecting plug event
	// ----------------------------------------------------

	final class HeadsetReceiver extends BroadcastReceiver {
		/**
		 * True only when the broadcast has both a non-zero state and a non-zero microphone extra.
		 */
		private boolean plugged = false;
		/**
		 * Stays false until the first plug broadcast, so setHeadsetConnected does not report a
		 * state it has not seen.
		 */
		private boolean hasState = false;

		private DeviceController parent = null;

		private HeadsetReceiver(DeviceController parent) {
			this.parent = parent;
		}

		/**
		 * On plug-in it reloads the configuration, reports the reader if headsetConnected, and
		 * sets the music volume. On removal it reports, releases any SDK device, forgets the
		 * firmware version, disables commands and mutes the volume.
		 */
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				hasState = true;
				int state = intent.getExtras().getInt("state");
				int microphone = intent.getExtras().getInt("microphone");
				plugged = (state != 0 && microphone != 0);
				final AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

				if (plugged) {
					applyConfig(false);
					// Calls onDevicePlugged only when setHeadsetConnected(true) was called
					// earlier.
					if (headsetConnected) parent.notifyCompletion();

					// restart the audio after a plug-in on these models
					if ((Build.MODEL.equalsIgnoreCase("DROID Pro") || 
							Build.MODEL.equalsIgnoreCase("DROID2") ||
							Build.MODEL.equalsIgnoreCase("DROIDX") ||
							Build.MODEL.equalsIgnoreCase("MB612") ||
							Build.MODEL.equalsIgnoreCase("ME525+")) &&
							audioRouter.isRunning()) {
						// On these device models, a running router is stopped and started again
						// with a 200 ms pause after plug-in.
						audioRouter.stop();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							audioRouter.start();
						} catch (Exception e) {}
					}

					if (Build.MODEL.equalsIgnoreCase("MI 1SC")) {
						audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					}

					if (ReaderConfig.delayVolumeSetting) {
						handler.postDelayed(new Runnable() {
							public void run() {
								// The volume is set to the stream maximum minus volumeOffset, for
								// example 15 - 2 = 13, 300 ms after the broadcast when
								// delayVolumeSetting is on.
								audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - ReaderConfig.volumeOffset, 0);
							}
						}, 300);
					} else if (!Build.MODEL.equalsIgnoreCase("vivo S11t")) {
						audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - ReaderConfig.volumeOffset, 0);
					} else {
						// One listed model gets volume 0 on plug-in and the maximum on removal,
						// the reverse of the rest.
						audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					}
				} else {
					if (headsetConnected) parent.notifyReset();

					// release the SDK device
					if (usingSdkDevice) {
						// The mode is read before release, because it decides whether the audio
						// route is started again.
						SdkDevice.ConnectionMode connectionMode = device.getConnectionMode();
						// The flag is cleared first so that parent.startAudio below takes the
						// audio branch instead of calling the released device.
						usingSdkDevice = false;
						device.stopAudio();
						device.release();

						if (connectionMode == SdkDevice.ConnectionMode.AUDIO) {
							parent.startAudio();
						}
					}
					// Forgetting the version makes the next request query it again through
					// waitForDevice.
					firmwareVersion = null;
					parent.disableCommands();

					if (ReaderConfig.delayVolumeSetting) {
						// The delayed mute sleeps on its own thread so the broadcast callback does
						// not wait 300 ms.
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
							}
						}).start();
					} else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
						audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					} else {
						audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					}
				}
			}
		}
	}
}
