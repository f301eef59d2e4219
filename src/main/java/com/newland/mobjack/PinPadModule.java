/*
 * PIN pad module that performs MAC calculation, encryption, decryption, key loading and PIN entry
 * by sending command objects through the inherited execute, executeWithTimeout and
 * executeWithListener calls. Key loads succeed only when the device answer code is "00" and
 * otherwise throw DeviceRTException. Large MAC input is split into 3072-byte blocks sent as first,
 * next and last blocks. PIN entry exists as a blocking call and as a listener call, and both treat
 * the cancel return code as no PIN. currentPinInput holds the PIN command so cancelPinInput can
 * terminate it.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.DeviceInvokeException;
import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.event.DeviceEvent;
import com.newland.me11.mtype.event.DeviceEventListener;
import com.newland.me11.mtype.log.DeviceLogger;
import com.newland.me11.mtype.log.DeviceLoggerFactory;
import com.newland.me11.mtype.module.common.pin.AccountInputType;
import com.newland.me11.mtype.module.common.pin.EncryptType;
import com.newland.me11.mtype.module.common.pin.KekUsingType;
import com.newland.me11.mtype.module.common.pin.MacAlgorithm;
import com.newland.me11.mtype.module.common.pin.MacResult;
import com.newland.me11.mtype.module.common.pin.PinInput;
import com.newland.me11.mtype.module.common.pin.PinInputEvent;
import com.newland.me11.mtype.module.common.pin.PinInputResult;
import com.newland.me11.mtype.module.common.pin.PinManageType;
import com.newland.me11.mtype.module.common.pin.WorkingKey;
import com.newland.me11.mtype.module.common.pin.WorkingKeyType;
import com.newland.me11.mtype.util.Dump;

import java.util.concurrent.TimeUnit;

public class PinPadModule extends BaseModule implements PinInput {

	private DeviceLogger logger = DeviceLoggerFactory
			.getLogger(PinPadModule.class);
	/**
	 * Command of the latest PIN entry, read and cleared by cancelPinInput; completions never clear
	 * it.
	 */
	private PinInputCommand currentPinInput;

	/**
	 * Return code of a PinInputCompletion that is treated as a user cancel.
	 */
	private static final int CANCEL_CODE = 6;

	public PinPadModule(AbstractDevice device) {
		super(device);
	}

	/**
	 * Both calcMac overloads return only the MAC bytes and drop the KSN. The overload without a
	 * PinManageType uses the shorter MacCommand constructor.
	 */
	@Override
	public byte[] calcMac(MacAlgorithm macAlgorithm, PinManageType ab,
			WorkingKey workingKey, byte[] data) {
		MacCommand.MacCommandResult result = (MacCommand.MacCommandResult) execute(new MacCommand(macAlgorithm, ab,
				workingKey, data));
		return result.getMac();
	}

	@Override
	public byte[] calcMac(MacAlgorithm macAlgorithm, WorkingKey workingKey,
			byte[] data) {
		MacCommand.MacCommandResult result = (MacCommand.MacCommandResult) execute(new MacCommand(macAlgorithm,
				workingKey, data));
		return result.getMac();
	}

	@Override
	public MacResult calcMacWithBigData(MacAlgorithm macAlgorithm,
			PinManageType ab, WorkingKey workingKey, byte[] data) {
		// data larger than 3072 bytes is sent to the device block by block
		if (data != null && data.length > 3072) {
			// Each pass sends the head of data and keeps the rest in next. For example, 7000 bytes
			// go as a 3072-byte FIRST_BLOCK, a 3072-byte NEXT_BLOCK and an 856-byte LAST_BLOCK.
			// Exactly 6144 bytes go as a FIRST_BLOCK and then a 3072-byte LAST_BLOCK.
			boolean first = true;
			byte[] send = null;
			byte[] next = null;
			MacCommand macCommand = null;
			while (true) {
				if (first) {
					send = new byte[3072];
					System.arraycopy(data, 0, send, 0, send.length);
					next = new byte[data.length - send.length];
					System.arraycopy(data, send.length, next, 0, next.length);
					macCommand = new MacCommand(MacCommand.MacBlockType.FIRST_BLOCK,
							macAlgorithm, ab, workingKey, send);
					first = false;
				} else {
					// Once the remainder fits in one block it is sent whole as LAST_BLOCK, and
					// next is emptied so the loop ends after this execute.
					if (data.length <= 3072) {
						macCommand = new MacCommand(MacCommand.MacBlockType.LAST_BLOCK,
								macAlgorithm, ab, workingKey, data);
						next = new byte[0];
					} else {
						send = new byte[3072];
						System.arraycopy(data, 0, send, 0, send.length);
						next = new byte[data.length - send.length];
						System.arraycopy(data, send.length, next, 0,
								next.length);
						macCommand = new MacCommand(MacCommand.MacBlockType.NEXT_BLOCK,
								macAlgorithm, ab, workingKey, send);
					}
				}
				MacCommand.MacCommandResult result = (MacCommand.MacCommandResult) execute(macCommand);
				// Only the result of the final block is returned; the results of earlier blocks
				// are discarded.
				if (next.length <= 0) {
					return new MacResult(result.getMac(), result.getKsn());
				} else {
					data = next;
				}
			}
		} else {
			// Input of 3072 bytes or less, or null, is sent as a single ONLY_BLOCK.
			MacCommand.MacCommandResult result = (MacCommand.MacCommandResult) execute(new MacCommand(MacCommand.MacBlockType.ONLY_BLOCK,
					macAlgorithm, ab, workingKey, data));
			return new MacResult(result.getMac(), result.getKsn());
		}
	}

	/**
	 * Unlike calcMac, this keeps the KSN from the result alongside the MAC. It always sends one
	 * command, whatever the data size.
	 */
	@Override
	public MacResult calcMacWithKsn(MacAlgorithm macAlgorithm, PinManageType ab,
			WorkingKey workingKey, byte[] data) {
		MacCommand.MacCommandResult result = (MacCommand.MacCommandResult) execute(new MacCommand(macAlgorithm, ab,
				workingKey, data));
		return new MacResult(result.getMac(), result.getKsn());
	}

	@Override
	public void cancelPinInput() {
		// Clearing the field before terminate means a repeated call finds null and does nothing.
		if (null != currentPinInput) {
			PinInputCommand tmp = currentPinInput;
			currentPinInput = null;
			tmp.terminate();
		}
	}

	@Override
	public byte[] decrypt(WorkingKey workingKey, EncryptType encryptType,
			byte[] cipherText, byte[] ivData) {
		DecryptCommand.DecryptCommandResult result = (DecryptCommand.DecryptCommandResult) execute(new DecryptCommand(workingKey,
				encryptType, cipherText, ivData));
		return result.getData();
	}

	@Override
	public byte[] encrypt(WorkingKey workingKey, EncryptType encryptType,
			byte[] clearText, byte[] ivData) {
		EncryptCommand.EncryptCommandResult result = (EncryptCommand.EncryptCommandResult) execute(new EncryptCommand(workingKey,
				encryptType, clearText, ivData));
		return result.getData();
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_PININPUT;
	}

	@Override
	public boolean isStandardModule() {
		return false;
	}

	@Override
	public byte[] loadMainKey(KekUsingType kekUsingType, int groupidx,
			byte[] plainKey) {
		// Main key loads use a fixed five-second wait through executeWithTimeout.
		MainKeyLoadCommand.MainKeyLoadResult result = (MainKeyLoadCommand.MainKeyLoadResult) executeWithTimeout(new MainKeyLoadCommand(
				kekUsingType, groupidx, plainKey), 5, TimeUnit.SECONDS);
		String answerCode = result.getAnswerCode();
		// Only answer code "00" counts as success; the returned key data is then logged as hex and
		// passed to the caller. Any other code, including null, throws DeviceRTException with code
		// -0x67.
		if ("00".equals(answerCode)) {
			byte[] checkData = result.getKeyData();
			logger.debug("load mk check:" + Dump.getHexDump(checkData));
			return checkData;
		} else {
			throw new DeviceRTException(-0x67,
					"load main key failed: AnswerCode = " + answerCode);
		}

	}

	@Override
	public byte[] loadMainKey(KekUsingType kekUsingType, int groupidx,
			byte[] plainKey, int checkAlg) {
		// Same flow as the overload above, with checkAlg passed through to the command.
		MainKeyLoadCommand.MainKeyLoadResult result = (MainKeyLoadCommand.MainKeyLoadResult) executeWithTimeout(new MainKeyLoadCommand(
				kekUsingType, groupidx, plainKey, checkAlg), 5, TimeUnit.SECONDS);
		String answerCode = result.getAnswerCode();
		if ("00".equals(answerCode)) {
			byte[] checkData = result.getKeyData();
			logger.debug("load mk check:" + Dump.getHexDump(checkData));
			return checkData;
		} else {
			throw new DeviceRTException(-0x67,
					"load main key failed: AnswerCode = " + answerCode);
		}
	}

	@Override
	public byte[] loadWorkingKey(WorkingKeyType wkType, int groupIdx,
			int verify, byte[] plainKey) {
		WorkingKeyLoadCommand.WorkingKeyLoadResult result = (WorkingKeyLoadCommand.WorkingKeyLoadResult) execute(new WorkingKeyLoadCommand(wkType,
				groupIdx, verify, plainKey));
		String answerCode = result.getAnswerCode();
		// Same success rule as the main key loads, but sent through plain execute with no explicit
		// timeout.
		if (answerCode.equals("00")) {
			byte[] checkData = result.getKeyData();
			logger.debug("load wk check:" + Dump.getHexDump(checkData));
			return checkData;
		} else {
			throw new DeviceRTException(-0x67,
					"load working key failed: AnswerCode = " + answerCode);
		}
	}

	@Override
	public PinInputResult startPinInputWithoutKeyboard(WorkingKey workingKey,
			PinManageType macManageType, AccountInputType inputType,
			String aciiPan, byte[] bytePan, int pinIndex, byte[] extraData,
			byte[] extraDataAscii) {

		PinEncryptRequest.PinEncryptResponse response = (PinEncryptRequest.PinEncryptResponse) execute(new PinEncryptRequest(workingKey,
				macManageType, inputType, aciiPan, bytePan, pinIndex, extraData,
				extraDataAscii));
		PinInputResult result = null;
		byte[] cardStatus = new byte[] { 0x00 };
		// A result is built only when the first byte of the read-card status is 0x00; any other
		// status makes this method return null.
		if (response.getReadCardStatus()[0] == cardStatus[0]) {
			byte[] pinBlock = response.getPinblock();
			byte[] ksn = response.getKsn();
			result = new PinInputResult(pinBlock, ksn);
		}

		return result;
	}

	@Override
	public PinInputEvent startStandardPinInput(WorkingKey workingKey,
			PinManageType macManageType, AccountInputType inputType,
			String aciiPan, int maxPinLen, byte[] bytePanBlock, boolean abc,
			String cardNo, long timeout, TimeUnit timeUnit) {

		// Fractions of a second are dropped, and the local wait is three seconds longer than the
		// device timeout; for example, 30 s gives a 33 s wait.
		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		PinInputCommand command = new PinInputCommand(workingKey,
				macManageType, inputType, aciiPan, maxPinLen, bytePanBlock,
				abc, cardNo, timeoutSeconds);

		PinInputEvent event = null;
		// Stored before the blocking call, so cancelPinInput can reach the command while this
		// thread waits.
		currentPinInput = command;
		TaskResult response = executeWithTimeout(command, timeoutSeconds + 3,
				TimeUnit.SECONDS);
		if (response == null) {
			event = null;
		} else if (response instanceof PinInputCommand.PinInputNotification) {
			logger.debug("not support notification using blocking method!");
			event = null;
		} else {
			PinInputCommand.PinInputCompletion complete = (PinInputCommand.PinInputCompletion) response;
			// A cancel also returns null, so callers cannot tell a cancel from a missing response
			// by the return value.
			if (CANCEL_CODE == complete.getReturnCode()) {
				logger.debug("user cancel input:return code:"
						+ complete.getReturnCode());
				event = null;
			} else {
				event = new PinInputEvent(complete.getPinblock(),
						complete.getReadCardStatus(), complete.getKsn());
			}

		}
		return event;
	}

	@Override
	public void startStandardPinInput(WorkingKey workingKey,
			PinManageType macManageType, AccountInputType inputType,
			String aciiPan, int maxPinLen, byte[] bytePanBlock, boolean abc,
			String cardNo, long timeout, TimeUnit timeUnit,
			DeviceEventListener<PinInputEvent> listener) {
		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		PinInputCommand pinInputCommand = new PinInputCommand(workingKey,
				macManageType, inputType, aciiPan, maxPinLen, bytePanBlock,
				abc, cardNo, timeoutSeconds);
		// The mapper turns notifications with codes 0x0D and 0x0A into ENTER and BACKSPACE steps.
		// It turns completions into PIN events and failures into events that carry the exception.
		executeWithListener(pinInputCommand, timeoutSeconds + 3,
				TimeUnit.SECONDS, listener, new ListenerTask.ResultMapper() {

					public PinInputEvent convert(TaskResult response) {
						PinInputEvent event = null;
						try {
							response = processResponse(response);
							if (response == null) {
								return new PinInputEvent();
							} else if (response instanceof PinInputCommand.PinInputNotification) {
								PinInputCommand.PinInputNotification notification = (PinInputCommand.PinInputNotification) response;
								if (notification.getNotifyCode() == 0x0D) {
									return new PinInputEvent(
											PinInputEvent.NotifyStep.ENTER);
								} else if (notification.getNotifyCode() == 0x0A) {
									return new PinInputEvent(
											PinInputEvent.NotifyStep.BACKSPACE);
								} else {
									// An unknown code becomes an error event that shows the code
									// in hex, rather than being ignored.
									DeviceInvokeException e = new DeviceInvokeException(
											"unknown notification type!"
													+ Dump.getHexDump(new byte[] { (byte) notification
															.getNotifyCode() }));
									return new PinInputEvent(e);
								}

							} else {

								PinInputCommand.PinInputCompletion complete = (PinInputCommand.PinInputCompletion) response;
								if (CANCEL_CODE == complete.getReturnCode()) {
									logger.debug("user cancel input:return code:"
											+ complete.getReturnCode());
									return new PinInputEvent();
								} else {
									return new PinInputEvent(
											complete.getPinblock(),
											complete.getReadCardStatus(),
											complete.getKsn());
								}
							}
						} catch (Exception e) {
							// Exceptions, including a failed cast to PinInputCompletion, are
							// returned inside the event, so the listener always receives one.
							event = new PinInputEvent(e);
						}
						return event;
					}

					@Override
					public DeviceEvent mapResult(TaskResult response) {
						return convert(response);
					}
				});
		// Unlike the blocking overload, the command is stored only after executeWithListener
		// returns.
		currentPinInput = pinInputCommand;
	}

}
