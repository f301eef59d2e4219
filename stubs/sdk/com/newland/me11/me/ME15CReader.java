// Stand-in for the Newland ME15C Bluetooth card reader driven through the Newland ME-series SDK
// (not served by any registry). It behaves as that one reader with a card in it.
//
// Handing it a card (tests, or the start):
//   ME15CReader.setTransportKey("<32/48 hex>");  // the reader's factory key that main keys arrive encrypted under
//   ME15CReader.insertCard(pan, track2, expiry, pin);  // chip card inserted: EMV path
//   ME15CReader.swipeCard(pan, track2, expiry, pin);   // magnetic-stripe card swiped
//   ME15CReader.removeCard();
// pan: digits; track2: track 2 text with '=' as the card gives it ("<pan>=<YYMM><service code><discretionary>",
// at most 37 characters); expiry: YYMM; pin: 4-12 digits, the PIN the cardholder types.
// Keys: loadMainKey decrypts the main key with the transport key and checks it against its check
// value; working keys are decrypted with the main key and checked the same way. A wrong check value
// throws DeviceRTException, as a reader rejects it.
// What the reader returns: track 2 text in which 16 characters (the 8 bytes before the last one
// character, or the last two for an even length; '=' as the nibble D) are 3DES-encrypted with the data
// working key and written as hex; PIN blocks (ANSI X9.8 with the PAN) encrypted with the PIN working key; EMV tags
// of the card and of the terminal (no card cryptogram: the stand-in card has no keys of its own).
package com.newland.me11.me;

import com.braridex.stub.reader.CardReaderKit;
import com.braridex.stub.reader.CardReaderKit.Card;
import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.ProcessTimeoutException;
import com.newland.me11.mtype.common.ExCode;
import com.newland.me11.mtype.module.common.cardreader.OpenCardType;
import com.newland.me11.mtype.module.common.emv.EmvTransInfo;
import com.newland.me11.mtype.module.common.pin.KekUsingType;
import com.newland.me11.mtype.module.common.pin.WorkingKeyType;
import com.newland.me11.mtype.module.common.swiper.Account;
import com.newland.me11.mtype.module.common.swiper.SwipResult;
import com.newland.me11.mtype.module.common.swiper.SwiperReadModel;
import com.newland.me11.mtype.util.ISOUtils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

public class ME15CReader {

	private static volatile Card card;
	private static byte[] transportKey;
	private static byte[] mainKey;
	private static byte[] pinKey;
	private static byte[] macKey;
	private static byte[] dataKey;
	private static int transactionCounter;

	public static synchronized void setTransportKey(String hex) {
		transportKey = ISOUtils.hex2byte(hex);
	}

	public static void insertCard(String pan, String track2, String expiry, String pin) {
		card = checked(pan, track2, expiry, pin, true);
	}

	public static void swipeCard(String pan, String track2, String expiry, String pin) {
		card = checked(pan, track2, expiry, pin, false);
	}

	public static void removeCard() {
		card = null;
	}

	private static Card checked(String pan, String track2, String expiry, String pin, boolean chip) {
		if (!pan.matches("\\d{12,19}") || !expiry.matches("\\d{4}") || !pin.matches("\\d{4,12}")
				|| !track2.matches("\\d{12,19}=\\d{7,}") || track2.length() > 37) {
			throw new IllegalArgumentException("card data not in the form described at the top of ME15CReader");
		}
		return new Card(pan, track2, expiry, pin, chip);
	}

	private final String address;
	private volatile boolean connected;
	private volatile boolean cancelled;
	private String display = "";

	public ME15CReader(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void connect() {
		if (address == null || address.length() == 0) {
			throw new DeviceRTException(ExCode.DEVICE_DISCONNECTED, "no device address");
		}
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	private void checkConnected() {
		if (!connected) {
			throw new DeviceRTException(ExCode.DEVICE_DISCONNECTED, "device not connected");
		}
	}

	public void cancel() {
		cancelled = true;
	}

	public void showMessage(String msg) {
		display = msg == null ? "" : msg;
	}

	public String getDisplay() {
		return display;
	}

	// ---- keys ----

	public synchronized void loadMainKey(KekUsingType type, int index, byte[] key, byte[] checkValue) {
		checkConnected();
		byte[] plain;
		if (type == KekUsingType.PRIVATE_KEY) {
			plain = key;
		} else {
			if (transportKey == null) {
				throw new DeviceRTException(ExCode.DEVICE_INVOKE_FAILED, "no transport key in the reader");
			}
			plain = des3(Cipher.DECRYPT_MODE, transportKey, key);
		}
		verify(plain, checkValue);
		mainKey = plain;
	}

	public synchronized void loadWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue) {
		checkConnected();
		if (mainKey == null) {
			throw new DeviceRTException(ExCode.DEVICE_INVOKE_FAILED, "main key not loaded");
		}
		byte[] plain = des3(Cipher.DECRYPT_MODE, mainKey, key);
		verify(plain, checkValue);
		switch (type) {
			case PININPUT:
				pinKey = plain;
				break;
			case MAC:
				macKey = plain;
				break;
			default:
				dataKey = plain;
				break;
		}
	}

	private static void verify(byte[] key, byte[] checkValue) {
		if (checkValue == null || checkValue.length == 0) {
			return;
		}
		byte[] cv = des3(Cipher.ENCRYPT_MODE, key, new byte[8]);
		if (!Arrays.equals(Arrays.copyOf(cv, checkValue.length), checkValue)) {
			throw new DeviceRTException(ExCode.DEVICE_INVOKE_FAILED, "key check value mismatch");
		}
	}

	// ---- card ----

	/** Waits for a card of one of the given types; null when the wait times out or is cancelled. */
	public OpenCardType waitForCard(OpenCardType[] types, long timeout, TimeUnit unit) throws InterruptedException {
		checkConnected();
		cancelled = false;
		long end = System.currentTimeMillis() + unit.toMillis(timeout);
		boolean ic = Arrays.asList(types).contains(OpenCardType.ICCARD);
		boolean swiper = Arrays.asList(types).contains(OpenCardType.SWIPER);
		while (!cancelled && System.currentTimeMillis() < end) {
			Card c = card;
			if (c != null && c.chip && ic) {
				return OpenCardType.ICCARD;
			}
			if (c != null && (swiper && (!c.chip || !ic))) {
				return OpenCardType.SWIPER;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Reads the tracks of the card in the reader (chip: its track 2 equivalent data). */
	public SwipResult readTracks() {
		checkConnected();
		Card c = card;
		if (c == null) {
			throw new DeviceRTException(ExCode.DEVICE_INVOKE_FAILED, "no card");
		}
		if (dataKey == null) {
			throw new DeviceRTException(ExCode.DEVICE_INVOKE_FAILED, "data key not loaded");
		}
		String t = c.track2;
		int start = t.length() % 2 == 0 ? 18 : 17;
		int end = t.length() % 2 == 0 ? 2 : 1;
		byte[] block = ISOUtils.hex2byte(t.substring(t.length() - start, t.length() - end).replace('=', 'D'));
		String enc = ISOUtils.hexString(des3(Cipher.ENCRYPT_MODE, dataKey, block));
		String track = t.substring(0, t.length() - start) + enc + t.substring(t.length() - end);
		String service = t.substring(t.indexOf('=') + 5, Math.min(t.length(), t.indexOf('=') + 8));
		return new SwipResult(new Account(c.pan, hash(c.pan)),
				new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK}, null, track.getBytes(),
				null, null, c.expiry, service, null, null);
	}

	/** Waits for a swipe and returns its tracks; null when the wait times out or is cancelled. */
	public SwipResult swipe(long timeout, TimeUnit unit) throws InterruptedException {
		OpenCardType t = waitForCard(new OpenCardType[]{OpenCardType.SWIPER}, timeout, unit);
		if (t == null) {
			if (cancelled) {
				return null;
			}
			throw new ProcessTimeoutException("swipe timed out");
		}
		return readTracks();
	}

	/** The EMV data of the inserted chip card as read for an online request. */
	public synchronized EmvTransInfo readChip() {
		checkConnected();
		Card c = card;
		if (c == null || !c.chip) {
			throw new DeviceRTException(ExCode.DEVICE_INVOKE_FAILED, "no chip card");
		}
		EmvTransInfo info = new EmvTransInfo();
		info.setCardNo(c.pan);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2000 + Integer.parseInt(c.expiry.substring(0, 2)), Integer.parseInt(c.expiry.substring(2)) - 1, 1);
		info.setCardExpirationDate(c.expiry + String.format(Locale.US, "%02d", cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		String t2 = c.track2.replace('=', 'D');
		info.setTrack_2_eqv_data(ISOUtils.hex2byte(t2.length() % 2 == 0 ? t2 : t2 + "F"));
		info.setCardSequenceNumber("1");
		Date now = new Date();
		info.setTransactionDate(new SimpleDateFormat("yyMMdd", Locale.US).format(now));
		info.setTransaction_time(new SimpleDateFormat("HHmmss", Locale.US).format(now));
		info.setTransactionType(0);
		info.setTransactionCurrencyCode("0156");
		info.setTerminalCountryCode("0156");
		info.setTerminalType("22");
		info.setTerminal_capabilities(new byte[]{(byte) 0xE0, (byte) 0xE1, (byte) 0xC8});
		info.setTerminalVerificationResults(new byte[5]);
		info.setUnpredictableNumber(CardReaderKit.randomBytes(4));
		info.setInterface_device_serial_number(serial());
		info.setTransactionSequenceCounter(ISOUtils.str2bcd(String.format(Locale.US, "%08d", ++transactionCounter), true));
		info.setCryptogramInformationData((byte) 0x80); // online requested
		info.setExecuteRslt(0);
		return info;
	}

	private String serial() {
		String s = address == null ? "" : address.replace(":", "");
		return (s + "00000000").substring(0, 8);
	}

	/** PIN typed by the cardholder for the account, as an ANSI X9.8 block encrypted with the PIN key. */
	public synchronized byte[] enterPin(String acctHashId, int pinLen) {
		checkConnected();
		Card c = card;
		if (c == null || !hash(c.pan).equals(acctHashId)) {
			throw new DeviceRTException(ExCode.DEVICE_INVOKE_FAILED, "no card for this account");
		}
		if (pinKey == null) {
			throw new DeviceRTException(ExCode.DEVICE_INVOKE_FAILED, "pin key not loaded");
		}
		return des3(Cipher.ENCRYPT_MODE, pinKey, CardReaderKit.pinBlock(c.pin, c.pan));
	}

	private static String hash(String pan) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return ISOUtils.hexString(md.digest(pan.getBytes("US-ASCII")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] des3(int mode, byte[] key, byte[] data) {
		if (key.length != 16 && key.length != 24) {
			throw new DeviceRTException(ExCode.DEVICE_INVOKE_FAILED, "bad key length " + key.length);
		}
		try {
			return CardReaderKit.des3(mode, key, data);
		} catch (IllegalStateException e) {
			throw new DeviceRTException(ExCode.DEVICE_INVOKE_FAILED, "crypto failed", e);
		}
	}
}
