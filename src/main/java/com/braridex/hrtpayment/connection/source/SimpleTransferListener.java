/*
 * Connects card-reader callbacks from the device library to the app's payment flow. For a chip
 * read, onRequestOnline packs the tags in L_55TAGS into an EMV block and reads track data through
 * the connected device's controller. It then fills the caller's DataFromCard with PAN, expiry,
 * serial, reformatted tracks and the packed block as hex, and posts READ_CARD_COMPLETE to the
 * handler given at construction. A fallback or a magnetic swipe runs startSwipTransfer on
 * OperationTask, which leads to PIN entry on the device. PIN, application-selection and
 * confirmation requests cancel the EMV process.
 */
package com.braridex.hrtpayment.connection.source;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;

import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.utils.DESUtil;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.LogUtils;
import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.ProcessTimeoutException;
import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.me11.mtype.conn.DeviceConnType;
import com.newland.me11.mtype.event.DeviceEventListener;
import com.newland.me11.mtype.module.common.emv.EmvTransController;
import com.newland.me11.mtype.module.common.emv.EmvTransInfo;
import com.newland.me11.mtype.module.common.pin.PinInputEvent;
import com.newland.me11.mtype.module.common.swiper.SwipResult;
import com.newland.me11.mtype.tlv.TLVPackage;
import com.newland.me11.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SimpleTransferListener implements TransferListener {
	private AbstractDevice connected_device;
	private Context mainActivity;
	private Dialog pininput_dialog;
	private Dialog message_dialog;
	String pininputString;
	private CharSequence temp;
	/**
	 * Set only by the no-argument startSwipTransfer; the three-argument overload and the PIN
	 * methods use their own parameter of the same name instead.
	 */
	private SwipResult swipRslt;
	private Handler handler;
	/**
	 * The caller owns this object. onRequestOnline overwrites its card fields in place before
	 * posting READ_CARD_COMPLETE, so the handler must read it only after that message arrives.
	 */
	private DataFromCard data;

	public SimpleTransferListener(AbstractDevice connected_device,
			Context context, Handler handler, DataFromCard data) {
		this.connected_device = connected_device;
		this.mainActivity = context;
		this.handler = handler;
		this.data = data;
	}

	@Override
	public void onQpbocFinished(EmvTransInfo context) {
		// Only execute results 0 and 1 pack the tag list; results 2, 3 and any other value leave
		// the transaction info untouched.
		if (context.getExecuteRslt().intValue() == 2)
		{

		} else if (context.getExecuteRslt().intValue() == 3)
		{

		} else if (context.getExecuteRslt().intValue() == 0
				|| context.getExecuteRslt().intValue() == 1)
		{
			context.setExternalInfoPackage(L_55TAGS);
		}

	}

	@Override
	public void onEmvFinished(boolean isSuccess, EmvTransInfo context)
			throws Exception {
		// The packing runs only when isSuccess is true, and the returned package is not kept.
		if (isSuccess) {
			context.setExternalInfoPackage(L_55TAGS);
		}
	}

	@Override
	public void onError(EmvTransController controller, Exception e) {

	}

	@Override
	public void onFallback(EmvTransInfo context) throws Exception {
		// An EMV fallback restarts as a magnetic swipe through the no-argument startSwipTransfer,
		// which prompts on the device and waits up to 30 seconds.
		startSwipTransfer();
	}

	@Override
	public void onRequestOnline(EmvTransController controller,
			EmvTransInfo context) {
		// Packs the values of the tags in L_55TAGS, in list order, into one TLV package; its
		// packed bytes become emvDataInfo below.
		TLVPackage emvData = context.setExternalInfoPackage(L_55TAGS);
		if (context.getTrack_2_eqv_data() != null) {

		}
		SwipResult swipResultTemp = null;
		try {
			// Track data comes from the device controller, not from the EMV context; if the wait
			// is interrupted, the stack trace is printed and swipResultTemp stays null.
			swipResultTemp = connected_device.getController().getTrackText(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LogUtils.dking(context.getCardSequenceNumber());
		LogUtils.dking(ISOUtils.hexString(emvData.pack()));
		data.pan = swipResultTemp.getAccount().getAcctNo();
		data.expDate = swipResultTemp.getValidDate();
		data.emvDataInfo = ISOUtils.hexString(emvData.pack());
		data.cardSerial = context.getCardSequenceNumber();
		// Left-pads the sequence number with zeros to three characters: "1" becomes "00" + "1" =
		// "001", and "12" becomes "012". A three-character number gets nothing added; a longer one
		// makes the end index negative, and substring throws.
		data.cardSerial = "000".substring(0, 3 - data.cardSerial.length())
				+ data.cardSerial;
		data.mac = "43AD346CF2342342";
		data.cardType = 1;
		// Sets app-wide static state on PubString, which every reader of that field sees, not just
		// this transaction's data.
		PubString.currentEntryMode = 8;
		// The bytes are decoded with the platform default charset.
		data.tracks = new String(swipResultTemp.getSecondTrackData());
		// These bounds suit an odd-length track; an even length moves both one character further
		// from the end. For 37 characters, chars 20 to 35 go to ME15GetTrackData and char 36 is
		// kept; for 38 characters, chars 20 to 35 go and chars 36 and 37 are kept.
		int startIndex = 17;
		int endIndex = 1;
		// Tracks shorter than 17 characters skip the substitution and get only the '=' replacement
		// below.
		if (data.tracks.length() >= 17) {
			if (data.tracks.length() % 2 == 0) {
				startIndex = 18;
			}
			if (data.tracks.length() % 2 == 0) {
				endIndex = 2;
			}
			data.tracks = data.tracks.substring(0, data.tracks.length()
					- startIndex)
					+ DESUtil.ME15GetTrackData(data.tracks.substring(
							data.tracks.length() - startIndex,
							data.tracks.length() - endIndex))
					+ data.tracks.substring(data.tracks.length() - endIndex);
		}
		data.tracks = data.tracks.replace('=', 'D');
		// Posted only after every field of data is set, so the receiver sees a complete record.
		Message msg = Message.obtain();
		msg.what = PubString.READ_CARD_COMPLETE;
		handler.sendMessage(msg);
	}

	@Override
	public void onRequestPinEntry(EmvTransController controller,
			EmvTransInfo context) throws Exception {
		// PIN entry is never served through EMV; any such request cancels the EMV process, as do
		// the application-selection and confirmation requests below.
		controller.cancelEmv();
	}

	@Override
	public void onRequestSelectApplication(EmvTransController controller,
			EmvTransInfo context) throws Exception {
		controller.cancelEmv();
	}

	@Override
	public void onRequestTransferConfirm(EmvTransController controller,
			EmvTransInfo context) throws Exception {
		controller.cancelEmv();
	}

	@Override
	public void onOpenCardreaderCanceled() {

	}

	@Override
	public void onSwipMagneticCard(SwipResult swipRslt, BigDecimal amt,
			int swipFlag) {
		// Hands over the swipe already read; swipFlag picks the PIN path inside startSwipTransfer.
		startSwipTransfer(swipRslt, amt, swipFlag);
	}

	/**
	 * A static list shared by all instances, filled once by the static block below when the class
	 * loads, before any instance can use it.
	 */
	private static List<Integer> L_55TAGS = new ArrayList<Integer>();

	static {
		L_55TAGS.add(0x9F26);
		L_55TAGS.add(0x9F27);
		L_55TAGS.add(0x9F10);
		L_55TAGS.add(0x9F37);
		L_55TAGS.add(0x9F36);
		L_55TAGS.add(0x95);
		L_55TAGS.add(0x9A);
		L_55TAGS.add(0x9C);
		L_55TAGS.add(0x9F02);
		L_55TAGS.add(0x5F2A);
		L_55TAGS.add(0x82);
		L_55TAGS.add(0x9F1A);
		L_55TAGS.add(0x9F03);
		L_55TAGS.add(0x9F33);
		L_55TAGS.add(0x9F34);
		L_55TAGS.add(0x9F35);
		L_55TAGS.add(0x9F1E);
		L_55TAGS.add(0x84);
		L_55TAGS.add(0x9F09);
		L_55TAGS.add(0x9F41);
	}

	public void startSwipTransfer() {
		// Runs on OperationTask rather than the caller's thread, since swipCard blocks for up to
		// 30000 ms waiting for a card.
		OperationTask.getInstance().start(new Runnable() {
			public void run() {
				DecimalFormat df = new DecimalFormat("#.00");
				connected_device.getController().clearScreen();
				try {
					swipRslt = connected_device
							.getController()
							.swipCard("请刷卡", 30000L, TimeUnit.MILLISECONDS);
					// A null swipe only clears the screen; a card read goes straight to
					// doPinInput.
					if (swipRslt == null) {
						connected_device.getController().clearScreen();
					} else {
						byte[] secondTrackData = swipRslt.getSecondTrackData();
						byte[] thirdTrackData = swipRslt.getThirdTrackData();
						doPinInput(swipRslt);
					}
				} catch (Exception e) {
					// Exceptions stop here and never reach the caller; a timeout ends the attempt
					// with no further action.
					if (e instanceof ProcessTimeoutException) {
					} else if (e instanceof DeviceRTException) {
						new AlertDialog.Builder(mainActivity);
					}
				}
			}
		});
	}

	public void startSwipTransfer(final SwipResult swipRslt,
			final BigDecimal amt, final int swipFlag) {
		OperationTask.getInstance().start(new Runnable() {
			public void run() {

				try {
					connected_device.getController().clearScreen();
					if (swipRslt == null) {
						connected_device.getController().clearScreen();
					} else {
						byte[] secondTrackData = swipRslt.getSecondTrackData();
						byte[] thirdTrackData = swipRslt.getThirdTrackData();
						// A swipFlag of 0 takes doPinInput and any other value takes
						// me15doPinInput; exceptions are printed, not rethrown.
						if (swipFlag == 0) {
							doPinInput(swipRslt);
						} else {
							me15doPinInput(swipRslt);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Starts PIN entry on the device for the given account hash. With no listener the call blocks
	 * and its event is returned. With a listener it returns at once, this method returns null, and
	 * the outcome arrives in the listener's onEvent.
	 */
	private PinInputEvent inputPwd(String acctHash, BigDecimal amt,
			SwipResult swipRslt, DeviceEventListener<PinInputEvent> listener)
			throws Exception {
		PinInputEvent event = null;
		DecimalFormat df = new DecimalFormat("#.00");
		if (listener == null) {
			event = connected_device.getController().startPininput(acctHash, 6,
					"请输入密码");
		} else {
			connected_device.getController().startPininput(acctHash, 6, "请输入密码",
					listener);
		}
		return event;
	}

	/**
	 * Picks the PIN mode from the connection type: every type except IM81CONNECTOR_V100 blocks for
	 * the result, and that one gets a listener. Without connection parameters, nothing happens.
	 */
	public void doPinInput(final SwipResult swipRslt) throws Exception {
		DeviceConnParams connParams = connected_device.getController()
				.getDeviceConnParams();
		if (connParams != null) {
			if (DeviceConnType.IM81CONNECTOR_V100 != connParams.getConnectType()) {
				PinInputEvent event = inputPwd(swipRslt.getAccount()
						.getAcctHashId(), new BigDecimal(1), swipRslt, null);
				// Blocking entry can yield null, which ends the method here.
				if (event == null) {
					return;
				} else {
				}
			} else {
				inputPwd(swipRslt.getAccount().getAcctHashId(), new BigDecimal(
						100), swipRslt, new DeviceEventListener<PinInputEvent>() {

					@Override
					public Handler getUIHandler() {
						return null;
					}

					@Override
					public void onEvent(PinInputEvent event, Handler handler) {
						if (event.isProcessing()) {
							PinInputEvent.NotifyStep notifyStep = event
									.getNotifyStep();
							if (notifyStep == PinInputEvent.NotifyStep.ENTER) {
							}
						} else {
							if (event.isUserCanceled()) {
							} else if (event.isSuccess()) {
							} else {
							}
						}
					}
				});
			}

		}
	}

	public void me15doPinInput(final SwipResult swipRslt) {
		DeviceConnParams connParams = connected_device.getController()
				.getDeviceConnParams();
		if (connParams != null) {
			// Looper.prepare throws if the current thread already has a Looper, so this path can
			// run only once per worker thread.
			Looper.prepare();
			AlertDialog.Builder dialogVoid = new AlertDialog.Builder(
					mainActivity);
			LayoutInflater inflater = LayoutInflater.from(mainActivity);
		}
	}

	private void reDoSwipeCard() {

	}
}
