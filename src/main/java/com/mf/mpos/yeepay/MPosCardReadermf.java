/*
 * Implements MPosCardReader on top of Controler. readCard resets the terminal, waits for a card,
 * then branches to a magnetic-stripe read or an EMV flow for IC cards. It fills a fresh
 * MposCardInfo and reports the outcome through MposCardListener. The prompt texts set by
 * setReadCardMsg and setInputPinMsg are stored and passed to the next OpenCardReader call.
 * emvSecondIssuance feeds the host response and issuer data back to the EMV kernel, and cancel
 * aborts ongoing communication.
 */
package com.mf.mpos.yeepay;

import static com.mf.mpos.pub.EmvTagDef.*;

import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.ECASHPERMIT;
import com.mf.mpos.pub.CommEnum.EMVEXECTYPE;
import com.mf.mpos.pub.CommEnum.FORCEONLINE;
import com.mf.mpos.pub.CommEnum.OPENCARDTYPE;
import com.mf.mpos.pub.CommEnum.PANMASK;
import com.mf.mpos.pub.CommEnum.READCARDTRACK;
import com.mf.mpos.pub.CommEnum.STARTEMVRESULT;
import com.mf.mpos.pub.CommEnum.SWIPECARDTYPE;
import com.mf.mpos.pub.CommEnum.TRANSTYPE;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTlvData;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.Misc;
import com.yeepay.mpos.support.MPosCardReader;
import com.yeepay.mpos.support.MposCardInfo;
import com.yeepay.mpos.support.MposCardListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MPosCardReadermf implements MPosCardReader {

	public static String TAG = "MPosCardReadermf";
	/**
	 * Replaced with a new object on each readCard; the listener receives that instance.
	 */
	MposCardInfo cardInfo = null;
	String pinmsg = "";
	String readcardmsg = "消费";

	@Override
	public void cancel() {
		// Aborts whatever Controler exchange is in progress, such as a pending card wait.
		Controler.CancelComm();

	}

	@Override
	public void emvSecondIssuance(String responseCode, byte[] issuerScript71, byte[] issuerScript72, byte[] authDate) {
		// Packs issuer scripts 71 and 72 and auth data 91 as consecutive TLVs, adding each packTlv
		// return to outBuffOff so the next one follows. All three arrays and responseCode must be
		// non-null, since their lengths are read and equals is called.
		byte[] outBuff = new byte[1024];
		int outBuffOff = 0;
		outBuffOff += Misc.packTlv(outBuff, outBuffOff, EMV_TAG_71_ISS_RMTF, EMV_TAG_71_ISS_RMTF.length,
				issuerScript71, issuerScript71.length);
		outBuffOff += Misc.packTlv(outBuff, outBuffOff, EMV_TAG_72_ISS_RMTF, EMV_TAG_72_ISS_RMTF.length,
				issuerScript72, issuerScript72.length);
		outBuffOff += Misc.packTlv(outBuff, outBuffOff, EMV_TAG_91_TM_ISSAUTHDT, EMV_TAG_91_TM_ISSAUTHDT.length,
				authDate, authDate.length);
		byte[] data = outBuff;

		// Only response code "00" counts as approval, and only the first outBuffOff bytes of the
		// buffer are used; EndEmv then closes the EMV session.
		Controler.EmvDealOnlineRsp(responseCode.equals("00"), data, outBuffOff);
		Controler.EndEmv();

	}

	/**
	 * Replaces every 'D' track separator with '=', e.g. "1234D5678" becomes "1234=5678", then
	 * encodes with the platform default charset.
	 */
	byte[] catdtrack(String track) {
		track = track.replace("D", "=");
		return track.getBytes();
	}

	OpenCardReaderResult OpenCardReader(long timeout, int cardMode) {
		OpenCardReaderResult result = null;
		// A CHECKERR card result with no communication error triggers another attempt with no
		// limit; any other result, including a communication failure, ends the loop.
		while (result == null) {
			result = Controler.OpenCardReader(readcardmsg, timeout, cardMode, OPENCARDTYPE.COMBINED, pinmsg);
			if (result.commResult.equals(COMMRET.NOERROR) && result.cardType.equals(SWIPECARDTYPE.CHECKERR)) {
				Log.w(TAG, "OpenCardReader + CommEnum.SWIPECARDTYPE.CHECKERR");
				result = null;
			}
		}
		return result;
	}

	@Override
	public void readCard(long timeout, int cardMode, MposCardListener listener) {
		// The reset comes before notifyReadCard, so the terminal is in a fresh state before the
		// card wait starts.
		Controler.ResetPos();
		listener.notifyReadCard();

		cardInfo = new MposCardInfo();

		OpenCardReaderResult result1 = OpenCardReader(timeout, cardMode);
		if (!result1.commResult.equals(COMMRET.NOERROR)) {
			listener.failReadCard();
		} else if (result1.cardType.equals(SWIPECARDTYPE.MAGCARD)) {

			// NOMASK requests the PAN unmasked, so setAccount stores the full card number.
			ReadMagcardResult result = Controler.ReadMagcard(READCARDTRACK.COMBINED_N, PANMASK.NOMASK);
			cardInfo.setICCard(false);
			if (result.commResult.equals(COMMRET.NOERROR)) {
				cardInfo.setAccount(result.sPan);
				cardInfo.setTrack2Data(catdtrack(result.sTrack2));
				cardInfo.setTrack3Data(catdtrack(result.sTrack3));
				listener.readCardSuccess(cardInfo);
			} else {
				listener.failReadCard();
			}
		} else if (result1.cardType.equals(CommEnum.SWIPECARDTYPE.ICCARD)) {
			// Runs a full sale flow with e-cash forbidden and online processing forced.
			StartEmvResult resultStartEmv = Controler.StartEmv(timeout, 0, TRANSTYPE.FUNC_SALE, ECASHPERMIT.FORBIT,
					EMVEXECTYPE.FULL, FORCEONLINE.YES);
			cardInfo.setICCard(true);
			// A communication failure, REJECT or FAIL counts as a failed read; any other
			// execResult goes on to read card data.
			if (!resultStartEmv.commResult.equals(COMMRET.NOERROR)) {
				listener.failReadCard();
			} else if (resultStartEmv.execResult.equals(STARTEMVRESULT.REJECT)
					|| resultStartEmv.execResult.equals(CommEnum.STARTEMVRESULT.FAIL)) {
				listener.failReadCard();
			} else {
				// The full TLV reply becomes the tag 55 data, while only the tags handled in the
				// loop below are decoded into individual fields.
				List<byte[]> tags = new ArrayList<byte[]>();
				tags.add(EMV_TAG_9F26_IC_AC);
				tags.add(EMV_TAG_9F36_IC_ATC);
				tags.add(EMV_TAG_95_TM_TVR);
				tags.add(EMV_TAG_4F_IC_AID);
				tags.add(EMV_TAG_9B_TM_TSI);
				tags.add(EMV_TAG_50_IC_APPLABEL);
				tags.add(EMV_TAG_9F12_IC_APNAME);
				tags.add(EMV_TAG_5A_IC_PAN);
				tags.add(EMV_TAG_5F34_IC_PANSN);
				tags.add(EMV_TAG_5F24_IC_APPEXPIREDATE);
				tags.add(EMV_TAG_57_IC_TRACK2EQUDATA);
				tags.add(EMV_TAG_9F37_TM_UNPNUM);
				tags.add(EMV_TAG_9F36_IC_ATC);
				tags.add(EMV_TAG_95_TM_TVR);
				tags.add(EMV_TAG_9F27_IC_CID);
				tags.add(EMV_TAG_9F10_IC_ISSAPPDATA);
				tags.add(EMV_TAG_9A_TM_TRANSDATE);
				tags.add(EMV_TAG_9C_TM_TRANSTYPE);
				tags.add(EMV_TAG_9F02_TM_AUTHAMNTN);
				tags.add(EMV_TAG_5F2A_TM_CURCODE);
				tags.add(EMV_TAG_82_IC_AIP);
				tags.add(EMV_TAG_9F1A_TM_CNTRYCODE);
				tags.add(EMV_TAG_9F03_TM_OTHERAMNTN);
				tags.add(EMV_TAG_9F33_TM_CAP);
				tags.add(EMV_TAG_9F34_TM_CVMRESULT);
				tags.add(EMV_TAG_9F35_TM_TERMTYPE);
				tags.add(EMV_TAG_84_IC_DFNAME);
				tags.add(EMV_TAG_9F09_TM_APPVERNO);
				tags.add(EMV_TAG_9F1E_TM_IFDSN);
				tags.add(EMV_TAG_9F63_TM_BIN);
				tags.add(EMV_TAG_9F41_TM_TRSEQCNTR);

				GetEmvDataResult getResult = Controler.GetEmvData(tags);
				if (getResult.commResult == COMMRET.NOERROR) {
					Vector<EmvTlvData> emvd = new Vector<EmvTlvData>();
					Misc.unPackTlv(emvd, getResult.tlvData, getResult.tlvData.length);

					cardInfo.setIcTag55Data(getResult.tlvData);
					// PAN, expiry and sequence number go through hex-to-text conversion; AID, ATC,
					// TVR, TSI and the cryptogram stay as raw bytes; the two labels are decoded as
					// text.
					for (EmvTlvData tlv : emvd) {

						if (tlv.isTag(EMV_TAG_5A_IC_PAN)) {
							cardInfo.setAccount(tlv.datahex2asc());
						} else if (tlv.isTag(EMV_TAG_4F_IC_AID)) {
							cardInfo.setIcAID(tlv.data);
						} else if (tlv.isTag(EMV_TAG_50_IC_APPLABEL)) {
							cardInfo.setIcAPPLAB(tlv.data2asc());
						} else if (tlv.isTag(EMV_TAG_9F12_IC_APNAME)) {
							cardInfo.setIcAPPNM(tlv.data2asc());
						} else if (tlv.isTag(EMV_TAG_9F36_IC_ATC)) {
							cardInfo.setIcATC(tlv.data);
						} else if (tlv.isTag(EMV_TAG_5F24_IC_APPEXPIREDATE)) {
							cardInfo.setIcCardExpDate(tlv.datahex2asc());
						} else if (tlv.isTag(EMV_TAG_5F34_IC_PANSN)) {
							cardInfo.setIcCardSeqNumber(tlv.datahex2asc());
						} else if (tlv.isTag(EMV_TAG_95_TM_TVR)) {
							cardInfo.setIcTVR(tlv.data);
						} else if (tlv.isTag(EMV_TAG_9B_TM_TSI)) {
							cardInfo.setIcTSI(tlv.data);
						} else if (tlv.isTag(EMV_TAG_57_IC_TRACK2EQUDATA)) {
							// 二磁道等效数据：分隔符 D 换成 =
							cardInfo.setTrack2Data(catdtrack(tlv.datahex2asc(true)));

						}else if (tlv.isTag(EMV_TAG_9F26_IC_AC)) {
							// The application cryptogram from tag 9F26 is stored as the TC.
							cardInfo.setIcTC(tlv.data);
						}
					}
					// The listener runs before EndEmv, so the EMV session is still open while it
					// handles the card data.
					listener.readCardSuccess(cardInfo);
					Controler.EndEmv();
				} else {
					listener.failReadCard();
					Controler.EndEmv();
				}
			}
		} else if(result1.cardType == CommEnum.SWIPECARDTYPE.USERCACEL)
		{
			// A user cancel on the terminal is reported as a cancellation, not a failure.
			listener.cancelReadCard();
		}
		else {
			// Any other card type is logged by name and reported as a failure.
			Log.w(TAG, result1.cardType.name());
			listener.failReadCard();
		}

	}

	@Override
	public void setInputPinMsg(String msg) {
		// Takes effect at the next OpenCardReader call, since the value is only read there.
		pinmsg = msg;

	}

	@Override
	public void setReadCardMsg(String msg) {
		// Used as the prompt for the next card wait; it replaces the "消费" default.
		readcardmsg = msg;

	}

}
