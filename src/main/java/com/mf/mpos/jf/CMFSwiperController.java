/*
 * Adapts the Controler and MessageComm device API to callbacks on a CMFSwiperStateChangedListener.
 * Each public operation calls into the device and checks the COMMRET of the reply. It reports data
 * or errors through the listener, and some operations also return a value. The constructor
 * replaces the static Controler.listener, so only the most recently built controller receives plug
 * events. setAmount stores the amount and transaction type that startCSwiper uses, so it must be
 * called first; sendOnlineProcessResult passes a host response to Controler.EmvDealOnlineRsp.
 */
package com.mf.mpos.jf;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.Misc;

import java.util.ArrayList;
import java.util.List;

public class CMFSwiperController {
    
	CMFSwiperStateChangedListener listener;
	String TAG = "CMFSwiperController";
	/**
	 * Filled by setAmount; amount goes to OpenCardReader and StartEmv, and transactionType goes to
	 * StartEmv.
	 */
	long amount;
	String amountDescribe;
	String currencyCode;
	CommEnum.TRANSTYPE transactionType;
	
	public CMFSwiperController(Context context, CMFSwiperStateChangedListener cSwiperListener)
	{
		listener = cSwiperListener;
		// Assigning the static Controler.listener replaces any listener set earlier, and plug
		// events from Controler are forwarded to the swiper listener.
		Controler.listener = new Controler.IControlerListener(){

			@Override
			public void device_Plugin(String devinfo) {
				Log.i(TAG, "listener device_Plugin " + devinfo);
				listener.onDevicePlugged();
			}

			@Override
			public void device_Plugout(String devinfo) {
				Log.i(TAG, "listener device_Plugout "+ devinfo);
				listener.onDeviceUnplugged();
			}
		};
	}
	
	
	/**
     * This function will reset the card swiper
     */
	public void restartCSwiper()
	{
		Controler.ResetPos();
	}
	
	/**
     * This function will cancel the current communication with the card swiper
     */
	public void stopCSwiper()
	{
		Controler.CancelComm();
	}
	
	/**
     * This function will return the KSN of the connected card swiper
     * @return 	KSN string, or an empty string on communication error
     */
	public String getCSwiperKsn()
	{
		// Command 0x8007. On NOERROR the reply's 20- and 16-character strings are joined into a
		// 36-character KSN, which is both reported to onGetKsnCompleted and returned.
		MessageSend send = new MessageSend(0x8007);
		MessageRecv retMap = MessageComm.blue_comm_prc(send);
		CommEnum.COMMRET commResult = retMap.getCommRet();
		
		if(commResult == CommEnum.COMMRET.NOERROR)
		{
			String ksn = retMap.readString(20);
			ksn += retMap.readString(16);
			listener.onGetKsnCompleted(ksn);
			return ksn;
		}
		// A failure calls onError with code 1 and the COMMRET display name, then returns an empty
		// result.
		listener.onError(1,commResult.toDisplayName());
		return "";
	}
	
	/**
     * This function will set the transaction amount to be paid
     * @param amount			0 - string of the amount
     * @param currencyCode		2 - string of currency code
     */
	public void setAmount(String amount, String amountDescribe, String currencyCode, CommEnum.TRANSTYPE transactionType)
	{
		// Long.parseLong throws NumberFormatException for text that is not a plain integer, such
		// as "12.50", so the amount must be an integer string.
		this.amount = Long.parseLong(amount);
		this.amountDescribe = amountDescribe;
		this.currencyCode = currencyCode;
		this.transactionType = transactionType;
	}
	
	/**
     * This function will start swiping card mode
     * @param ctrlmode			0 - not used
     * @param random			1 - the random data sent to the card swiper
     * @param appendData		2 - additional data sent to the card swiper
     * @param timeout			3 - timeout for waiting for a card
     */
	public void startCSwiper(int ctrlmode, byte[] random, byte[] appendData, int timeout)
	{
		// Results reach the caller only through the listener. After OpenCardReader returns, every
		// path ends in exactly one of onDecodeCompleted, onError, onTradeCancel or onTimeout.
		listener.onWaitingForCardSwipe();
		// Opens the reader in COMBINED mode; the returned cardType picks the branch below.
		OpenCardReaderResult result = Controler.OpenCardReader(" ", this.amount, timeout, CommEnum.OPENCARDTYPE.COMBINED, "");
		if (!result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			listener.onError(1,result.commResult.toDisplayName());
		} else if (result.cardType.equals(CommEnum.SWIPECARDTYPE.MAGCARD)) {
			MessageSend send = new MessageSend(0x8005);
			send.Add(random);
			send.AddLL(appendData);
			MessageRecv retMap = MessageComm.blue_comm_prc(send);
			CommEnum.COMMRET commResult = retMap.getCommRet();
			if (commResult == CommEnum.COMMRET.NOERROR) {
				// The first reply byte is a status; anything but 0 is reported as error 2.
				int nRet = retMap.readByte();
				if (nRet == 0) {
					String formatID = "0";
					// Fields are read one after another from the reply. The order of these reads,
					// including the skipped readString(3), must match the device's layout.
					String ksn = retMap.readString(36);
					
					String encTracks= Misc.hex2asc(retMap.readLLByte());
					int track1Length = retMap.readByte();
					// Track 2 is reported as 24 whenever its flag is non-zero. Track 3's length is
					// the hex text beyond its first 48 characters, halved to bytes; for example,
					// 112 hex characters give (112 - 48) / 2 = 32.
					int track2Length = retMap.readByte() > 0 ? 24 : 0;
					int track3Length = retMap.readByte();
					if(track3Length > 0){
						track3Length = (encTracks.length() - 48) / 2;
					}
					String randomNumber = Misc.hex2asc(retMap.readBytes(4));
					String maskedPAN = Misc.removef(retMap.readLLString(true));
					String expiryDate = Misc.hex2asc(retMap.readBytes(2));
					String cardHolderName = "";
					String cardType = "0";
					retMap.readString(3);
					String cardSnMac = Misc.hex2asc(retMap.readBytes(8));
					String ICdata = null;
					boolean isICcard = false;
					listener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length, track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName, cardType, cardSnMac, ICdata, isICcard, null, null);
				} else {
					listener.onError(2,"读卡失败");
				}
			} else {
				listener.onError(1,commResult.toDisplayName());
			}
		} else if (result.cardType.equals(CommEnum.SWIPECARDTYPE.ICCARD)) {
			// Both callbacks fire before EMV starts, so the listener sees them even if EMV then
			// fails.
			listener.onDetectIcc();
			listener.onDecodingStart();
			
			StartEmvResult resultStartEmv = Controler.StartEmv(amount
					, 0, transactionType, CommEnum.ECASHPERMIT.FORBIT,
					CommEnum.EMVEXECTYPE.FULL, CommEnum.FORCEONLINE.YES);
			// A communication failure reports code 1, and a REJECT or FAIL result reports code 3
			// with the enum name; any other result goes on to read the card.
			if (!resultStartEmv.commResult.equals(CommEnum.COMMRET.NOERROR)) {
				listener.onError(1,resultStartEmv.commResult.toDisplayName());
			} else if (resultStartEmv.execResult.equals(CommEnum.STARTEMVRESULT.REJECT)
					|| resultStartEmv.execResult.equals(CommEnum.STARTEMVRESULT.FAIL)) {
				listener.onError(3, resultStartEmv.execResult.name());
			} else {
				// These are the tags the device is asked to return in ICdata, so editing the list
				// changes that data.
				List<byte[]> listTags = new ArrayList<byte[]>();
				listTags.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
				listTags.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
				listTags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
				listTags.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
				listTags.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
				listTags.add(EmvTagDef.EMV_TAG_95_TM_TVR);
				listTags.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
				listTags.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);
				listTags.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
				listTags.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
				listTags.add(EmvTagDef.EMV_TAG_82_IC_AIP);
				listTags.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
				listTags.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);
				listTags.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
				listTags.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);
				listTags.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);
				listTags.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);
				listTags.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
				listTags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
				listTags.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
				listTags.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
				listTags.add(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA);
				listTags.add(EmvTagDef.EMV_TAG_4F_IC_AID);
				listTags.add(EmvTagDef.EMV_TAG_9F21_TM_TRANSTIME);
				listTags.add(EmvTagDef.EMV_TAG_9F39_TM_POSENTMODE);
				listTags.add(EmvTagDef.EMV_TAG_9B_TM_TSI);
				listTags.add(EmvTagDef.EMV_TAG_9F12_IC_APNAME);
				listTags.add(EmvTagDef.EMV_TAG_50_IC_APPLABEL);
				listTags.add(EmvTagDef.EMV_TAG_5A_IC_PAN);
				listTags.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
				listTags.add(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE);
				listTags.add(EmvTagDef.EMV_TAG_9F40_TM_CAP_AD);
				
				// Two passes: the first sums the tag lengths to size tagBuff, and the second
				// copies the tags back to back in list order.
				int tagBuffLen = 0;
				for (byte[] tagByte : listTags) {
					tagBuffLen += tagByte.length;
				}
				byte[] tagBuff = new byte[tagBuffLen];
				int destPos = 0;
				for (byte[] tagByte : listTags) {
					System.arraycopy(tagByte, 0, tagBuff, destPos, tagByte.length);
					destPos += tagByte.length;
				}
				MessageSend send = new MessageSend(0x8006);

				send.Add(random);
				send.AddLL(appendData);
				send.AddLL(tagBuff);
				MessageRecv retMap = MessageComm.blue_comm_prc(send);
				CommEnum.COMMRET commResult = retMap.getCommRet();

				// Same layout as the magnetic reply but without a leading status byte. It also has
				// two extra readLLByte fields at the end: the card serial number and the requested
				// EMV data.
				if (commResult == CommEnum.COMMRET.NOERROR) {
					String formatID = "0";
					String ksn = retMap.readString(36);
					
					String r_encTracks= Misc.hex2asc(retMap.readLLByte());
					int track1Length = retMap.readByte();
					int track2Length = retMap.readByte() > 0 ? 24 : 0;
					int track3Length = retMap.readByte();
					if(track3Length > 0){
						track3Length = (r_encTracks.length() - 48) / 2;
					}
					
					String randomNumber = Misc.hex2asc(retMap.readBytes(4));
					String maskedPAN = Misc.removef(retMap.readLLString(true));
					String expiryDate = Misc.hex2asc(retMap.readBytes(2));
					String cardHolderName = "";
					String cardType = "1";
					retMap.readString(3);
					String cardSnMac = Misc.hex2asc(retMap.readBytes(8));
					String ICcardSN = Misc.hex2asc(retMap.readLLByte());
					String ICdata = Misc.hex2asc(retMap.readLLByte());
					boolean isICcard = true;
					listener.onDecodeCompleted(formatID, ksn, r_encTracks, track1Length, track2Length, track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName, cardType, cardSnMac, ICdata, isICcard, null, ICcardSN);
				} else {
					listener.onError(1,commResult.toDisplayName());
				}
			}
			// Runs after every StartEmv outcome in this branch, including communication errors and
			// rejections.
			Controler.EndEmv();
		}
		else if (result.cardType.equals(CommEnum.SWIPECARDTYPE.USERCACEL)) {
				listener.onTradeCancel();
		}
		else if (result.cardType.equals(CommEnum.SWIPECARDTYPE.TIMEOVER)) {
			listener.onTimeout();
		}else
			listener.onError(4,result.cardType.toDisplayName());
	}
	
	
	public boolean isDevicePresent() {
		return Controler.posConnected();
	}
	
	public void sendOnlineProcessResult(String tlv) {
		// The tlv text is converted with Misc.asc2hex and passed with its byte count. SUCC gives
		// onICResponse(0), and any other auth result gives onICResponse(1) followed by onError(5).
		// A communication failure gives only onError(1).
		byte[] receivedata = Misc.asc2hex(tlv, tlv.length(), 0);
		EmvDealOnlineRspResult res = Controler.EmvDealOnlineRsp(true, receivedata, receivedata.length);
		if (res.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			if (res.authResult.equals(CommEnum.EMVDEALONLINERSP.SUCC)) {
				listener.onICResponse(0, null, null);
			}
			else{
				listener.onICResponse(1, null, null);
				listener.onError(5,res.authResult.name());
			}
		} else {
			listener.onError(1,res.commResult.toDisplayName());
		}
	}

	public void disconnectBT() {
		
	}

	public void connectBluetoothDevice(int waitSeconds, String deviceName) {
		
	}

	public void printData(String privatedata) {
		
	}
	
	public boolean connectCSwiper() {
		// Success is judged by posConnected after connectPos returns, not by connectPos itself.
		Controler.connectPos("");
		return Controler.posConnected();
	}
	
	public void releaseCSwiper() {
		Controler.disconnectPos();
	}

	
}
