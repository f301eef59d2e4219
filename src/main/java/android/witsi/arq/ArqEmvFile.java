package android.witsi.arq;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

/**
 * Client-side wrapper for the EMV file commands. Every public method packs its parameters into one
 * request frame and sends it under subclass id CMD_TYPE_EMV_FILE. It maps the device's short
 * response code to a small negative int, so callers never see the raw codes.
 */
public class ArqEmvFile extends ArqServerFunction {

	/**
	 * Chooses between removing one entry and wiping the whole list. Each method maps this to its
	 * own wire code: AIDs use 1 or 8, cert and card blocks use 1 or 32.
	 */
	public enum RemoveOper implements Serializable {
		Delete,
		Clear
	}
	 
	/**
	 * Each constant maps to a single-bit mode byte in emvCapkOper. DIS_ENABLE is the disable
	 * operation.
	 */
	public enum CapkOper implements Serializable {  
		DELETE,
		DIS_ENABLE,
		ENABLE,
		CLEAR,
		DEL_ALL_RID
	}
	
	/* return: function success */
	private static final short EMV_FILE_SUCCESS = 0;
	
	/* return: one or more CAPK parse error */
	private static final short EMV_FILE_CAPK_PARSE_FAIL = -7931;
	
	/* return: one or more AID parse error */
	private static final short EMV_FILE_AID_PARSE_FAIL = -7933;
	
	/* return: one or more AID must-elements missed */
	private static final short EMV_FILE_AID_MUST_ELEM_MISS = -7932;
	
	/* return: lib load fail */
	private static final short EMV_LIB_LOAD_FAIL = -7935;
	
	/* return: operation fail */
	private static final short EMV_FILE_OPER_FAIL = -7934;
	
	/* it is self-defined subclass-id */
	private final static byte CMD_TYPE_EMV_FILE = -31;

	/**
	 * Command ids under CMD_TYPE_EMV_FILE. Each method sends exactly one of them, so these values
	 * have to match what the device expects.
	 */
	private final static byte CMD_EMV_CONFIG_SET = 1;
	private final static byte CMD_EMV_CONFIG_GET = 2;
	private final static byte CMD_EMV_AID_UPDATE = 3;
	private final static byte CMD_EMV_AID_DEL = 4;
	private final static byte CMD_EMV_AID_GET_ALL = 5;
	private final static byte CMD_EMV_CAPK_UPDATE = 6;
	private final static byte CMD_EMV_CAPK_OPER = 7;
	private final static byte CMD_EMV_CAPK_GET_ALL = 8;
	private final static byte CMD_EMV_CERTBLK_UPDATE = 9;
	private final static byte CMD_EMV_CERTBLK_OPER = 10;
	private final static byte CMD_EMV_CERTBLK_GET_ALL = 11;
	private final static byte CMD_EMV_CARDBLK_UPDATE = 12;
	private final static byte CMD_EMV_CARDBLK_OPER = 13;
	private final static byte CMD_EMV_CARDBLK_GET_ALL = 14;	
	
	public ArqEmvFile(Context context, ArqService service) {
		super(context, service);
	}
	/**
	 * to set EMV configuration parameter
	 * @param emvConfig input; Data source structure for EMV configuration parameter
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: operation fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvConfigSet(EmvConfig emvConfig){
		// Returns -2 for a null config before anything is sent. A device response outside the
		// known codes becomes -5 and is logged with both values.
		String TAG = "ArqEmvFile.emvConfigSet";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		
		if(emvConfig == null){
			Log.e(TAG, "Bad args: config is NULL ");
			return -2;
		}
		transceiver.setArqTimeOut();
		// The config is serialised into this fixed 1024-byte buffer. Only the first outLen bytes
		// are appended, so the rest of the buffer is never sent.
		byte[] outBuf = new byte[1024]; /* set 1024 is an experience number */
		int outLen = emvConfig.outEmvConfig(outBuf, 0);
		transceiver.appendParameter(outBuf, outLen);
		
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CONFIG_SET, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if(frameRespond == EMV_FILE_SUCCESS){
				return 0;
			}else if(frameRespond == EMV_LIB_LOAD_FAIL){
				return -3;
			}else if(frameRespond == EMV_FILE_OPER_FAIL){
				return -4;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}
	/**
	 * to get the EMV configuration parameter
	 * @param emvConfig output; Data destination structure for EMV configuration parameter
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: operation fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvConfigGet(EmvConfig emvConfig){
		// Success here means emvConfig has been filled from the response. Its contents are left
		// untouched on every other return.
		String TAG = "ArqEmvFile.emvConfigGet";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		
		if(emvConfig == null){
			Log.e(TAG, "Bad args: config is NULL ");
			return -2;
		}
		transceiver.setArqTimeOut();
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CONFIG_GET, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if(frameRespond == EMV_FILE_SUCCESS){
				/* an experience number, must >= length of parameters*/
				byte[] inbuf = new byte[1024]; 
				int inLen = transceiver.getFrameDataLen();
				transceiver.getFrameData(inbuf, 0, inLen);
				// Parsing starts at offset 0. The length inLen is not passed on, so inEmvConfig
				// has to find the end of the data from the data itself.
				emvConfig.inEmvConfig(inbuf,0);
				return 0;
			}else if(frameRespond == EMV_LIB_LOAD_FAIL){
				return -3;
			}else if(frameRespond == EMV_FILE_OPER_FAIL){
				return -4;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}
	
	/**
	 * EMV AID update
	 * @param inbuf input; structure for source AIDs
	 * @param inLen input; length of calling buf
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: update fail
	 * <br/> <b> -5 </b>: parse file fail
	 * <br/> <b> -6 </b>: aid must-elements missed
	 * <br/> <b> -7 </b>: other error
	 */
	public int emvAidUpdate(byte[] inbuf, int inLen){
		// Sends the caller's AID data as is, without parsing it. Parse errors and missing
		// mandatory elements are reported back by the device as -5 and -6.
		String TAG = "ArqEmvFile.emvAidUpdate";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		
		// inLen may be smaller than inbuf.length, and then only the prefix is sent. A negative
		// inLen, or one larger than the buffer, is rejected with -2 before any I/O.
		if(inLen < 0 || inbuf.length < inLen){
			if(inLen < 0){
				Log.e(TAG, "Bad args: inLen err.");
			}else{
				Log.e(TAG, "Bad args: inBuf.length = "+inbuf.length+"; inLen = "+inLen);
			}
			return -2;
		}
		transceiver.setArqTimeOut();
		transceiver.appendParameter(inbuf, inLen);
		
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_AID_UPDATE, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if (frameRespond == EMV_FILE_SUCCESS) {
				return 0;
			} else if (frameRespond == EMV_LIB_LOAD_FAIL) {
				return -3;
			} else if (frameRespond == EMV_FILE_OPER_FAIL) {
				return -4;
			} else if (frameRespond == EMV_FILE_AID_PARSE_FAIL) {
				return -5;
			} else if (frameRespond == EMV_FILE_AID_MUST_ELEM_MISS) {
				return -6;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -7;
			}
		}
	}
	/**
	 * to delete/clear EMV AIDs.
	 * @param removeOPer input; to define should delete or clear AIDs
	 * @param aid input; the AID hex string will be deleted. <br/> if removeOPer is Delete, user must offer the aid that be going to delete.
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: operation fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvAidOper(RemoveOper removeOPer, String aid){
		// The aid is checked only for Delete. A Clear request sends only the mode byte, so its aid
		// argument is ignored and may be null.
		String TAG = "ArqEmvFile.emvAidOper";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		int oper = 0;
		
		if(removeOPer == null){
			Log.e(TAG, "Bad args: oper is null ");
			return -2;
		}
		
		/* 1: delete one AID, 8: clear all AIDs */
		if(removeOPer == RemoveOper.Delete){
			oper = 1;
		}else{
			oper = 8;
		}
		
		if(oper == 1){
			if(aid == null){
				Log.e(TAG, "Bad args: aid == null");
				return -2;
			}else if(aid.length() == 0){
				Log.e(TAG, "Bad args: aid.length() == 0");
				return -2;
			}else if(aid.length() > 32){
				Log.e(TAG, "Bad args: aid.length() > 32");
				return -2;
			}else if(aid.length()%2 != 0){
				Log.e(TAG, "Bad args: aid.length()%2 != 0");
				return -2;
			}
		}
		transceiver.setArqTimeOut();
		// Wire layout for Delete is mode (1), then byte count n, then n AID bytes. For example,
		// "A000000003" is sent as 01 05 A0 00 00 00 03. Clear sends only 08.
		transceiver.appendParameter((byte)oper);
		if(oper == 1){
			// The cast binds before the division, but the value is the same. The length is at most
			// 32, so it fits in a byte without changing.
			transceiver.appendParameter((byte)aid.length()/2);
			byte[] tmpAid = ArqConverts.hexStringToBytes(aid);
			transceiver.appendParameter(tmpAid, aid.length()/2);
		}
		
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_AID_DEL, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if(frameRespond == EMV_FILE_SUCCESS){
				return 0;
			}else if(frameRespond == EMV_LIB_LOAD_FAIL){
				return -3;
			}else if(frameRespond == EMV_FILE_OPER_FAIL){
				return -4;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}
	/**
	 * to get the all EMV AIDs
	 * @param aidList output; destination structure for storing AIDs
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: get fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvAidGetAll(AidList aidList){
		// aidList is filled only when the device reports success.
		String TAG = "ArqEmvFile.emvAidGetAll";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		
		if(aidList == null){
			Log.e(TAG, "Bad args: AidList is NULL ");
			return -2;
		}
		transceiver.setArqTimeOut();
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_AID_GET_ALL, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if(frameRespond == EMV_FILE_SUCCESS){
				/* an experience number, must >= length of parameters*/
				byte[] inbuf = new byte[1024]; 
				int inLen = transceiver.getFrameDataLen();
				transceiver.getFrameData(inbuf, 0, inLen);
				aidList.setAidList(inbuf, 0);
				return 0;
			}else if(frameRespond == EMV_LIB_LOAD_FAIL){
				return -3;
			}else if(frameRespond == EMV_FILE_OPER_FAIL){
				return -4;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}

	/**
	 * EMV CAPK update
	 * @param inbuf input; structure for source CAPK
	 * @param inLen input; length of calling buf
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: update fail
	 * <br/> <b> -5 </b>: parsing CAPK error
	 * <br/> <b> -6 </b>: other error
	 */
	public int emvCapkUpdate(byte[] inbuf, int inLen){
		// Same validation and framing as emvAidUpdate. The only parse error reported here is the
		// CAPK one, which maps to -5.
		String TAG = "ArqEmvFile.emvCapkUpdate";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		
		// A zero inLen passes this check and sends an empty parameter block.
		if(inLen < 0 || inbuf.length < inLen){
			if(inLen < 0){
				Log.e(TAG, "Bad args: inLen err.");
			}else{
				Log.e(TAG, "Bad args: inBuf.length = "+inbuf.length+"; inLen = "+inLen);
			}
			return -2;
		}
		
		transceiver.setArqTimeOut();
		transceiver.appendParameter(inbuf, inLen);
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CAPK_UPDATE, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if (frameRespond == EMV_FILE_SUCCESS) {
				return 0;
			} else if (frameRespond == EMV_LIB_LOAD_FAIL) {
				return -3;
			} else if (frameRespond == EMV_FILE_OPER_FAIL) {
				return -4;
			} else if (frameRespond == EMV_FILE_CAPK_PARSE_FAIL) {
				return -5;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -6;
			}
		}
	}
	
	/**
	 * to delete, enable, disable or clear the CAPK
	 * @param oper input; the operation on stored CAPKs
	 * @param index input; key-index of the CAPK
	 * @param Rid input; RID hex string of the CAPK, 10 characters <br/>
	 * if oper is DELETE, ENABLE or DIS_ENABLE, user should set RID and key-index. <br/>
	 * if oper is DEL_ALL_RID, user should set RID. <br/>
	 * if oper is CLEAR, they could be any values. <br/>
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: operation fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvCapkOper(CapkOper oper, int index, String Rid){
		// Index and Rid are needed only for some modes. CLEAR ignores both, and DEL_ALL_RID
		// ignores the index.
		String TAG = "ArqEmvFile.emvCapkOper";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		int mode = 0;
		
		if(oper == null){
			Log.e(TAG, "Bad args: oper err ");
			return -2;
		}
		/* 1: delete, 4: disable, 8: enable, 32: clear, 64: delete all of one RID */
		if(oper == CapkOper.DELETE){
			mode = 1;
		}else if(oper == CapkOper.DIS_ENABLE){
			mode = 4;
		}else if(oper == CapkOper.ENABLE){
			mode = 8;
		}else if(oper == CapkOper.CLEAR){
			mode = 32;
		}else{
			mode = 64;
		}
		// The RID must be exactly 10 hex characters, which gives the 5 bytes sent below. The index
		// is not range-checked here.
		if(mode != 32){
			if(Rid == null){
				Log.e(TAG, "Bad args: Rid == null");
				return -2;
			}else if(Rid.length() != 10){
				Log.e(TAG, "Bad args: Rid.length != 10");
				return -2;
			}
		}

		transceiver.setArqTimeOut();
		// Wire layout is mode, then the 5 RID bytes unless the mode is CLEAR, then the index byte
		// unless the mode is CLEAR or DEL_ALL_RID. The order matters to the receiver.
		transceiver.appendParameter((byte)mode);
		if(mode != 32){
			byte[] tmpRid = ArqConverts.hexStringToBytes(Rid);
			transceiver.appendParameter(tmpRid, 5);
		}
		if(mode != 32 && mode != 64){
			// Only the low 8 bits of index are sent. For example, 0x1FF is sent as 0xFF.
			transceiver.appendParameter((byte)index);
		}
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CAPK_OPER, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if(frameRespond == EMV_FILE_SUCCESS){
				return 0;
			}else if(frameRespond == EMV_LIB_LOAD_FAIL){
				return -3;
			}else if(frameRespond == EMV_FILE_OPER_FAIL){
				return -4;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}
	/**
	 * to get the attributes of all stored CAPKs
	 * @param capkList: output; the attributes of all stored CAPKs
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: get fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvCapkGetAll(CapkList capkList){
		// capkList is filled only on success, from the start of a 1024-byte copy of the response
		// payload.
		String TAG = "ArqEmvFile.emvCapkGetAll";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		
		if(capkList == null){
			Log.e(TAG, "Bad args: capkList is NULL ");
			return -2;
		}
		transceiver.setArqTimeOut();
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CAPK_GET_ALL, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if(frameRespond == EMV_FILE_SUCCESS){
				/* an experience number, must >= length of parameters*/
				byte[] inbuf = new byte[1024]; 
				int inLen = transceiver.getFrameDataLen();
				transceiver.getFrameData(inbuf, 0, inLen);
				capkList.setCapkList(inbuf, 0);
				return 0;
			}else if(frameRespond == EMV_LIB_LOAD_FAIL){
				return -3;
			}else if(frameRespond == EMV_FILE_OPER_FAIL){
				return -4;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}
	/**
	 * update EMV certification block
	 * @param rid: input, the RID hex string of the cert-block, 10 characters
	 * @param keyIndex: input, the key-index of the cert-block
	 * @param serialNum: input, the serial-number of the cert-block
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: update fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvCertBlkUpdate(String rid, int keyIndex, int serialNum){
		// The request is 9 bytes: 5 RID bytes, 1 key-index byte, and a 3-byte BCD serial number.
		// The RID length is checked, but keyIndex and serialNum are not.
		String TAG = "ArqEmvFile.emvCertBlkUpdate";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		
		if(rid == null){
			Log.e(TAG, "Bad args: Rid == null");
			return -2;
		}else if(rid.length() != 10){
			Log.e(TAG, "Bad args: Rid.length != 10");
			return -2;
		}

		transceiver.setArqTimeOut();
		byte[] tmpRid = ArqConverts.hexStringToBytes(rid);
		// Exactly 5 bytes are appended, to match the 10-character length checked above.
		transceiver.appendParameter(tmpRid,5);
		// Only the low 8 bits of keyIndex are sent.
		transceiver.appendParameter((byte)keyIndex);
		// The serial number is encoded into 3 BCD bytes, which is room for 6 decimal digits. For
		// example, 123456 is encoded as 12 34 56.
		byte[] no = new byte[3];
		ArqConverts.dec2Bcd(serialNum, no, 0, 3);
		transceiver.appendParameter(no,3);
		
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CERTBLK_UPDATE, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if (frameRespond == EMV_FILE_SUCCESS) {
				return 0;
			} else if (frameRespond == EMV_LIB_LOAD_FAIL) {
				return -3;
			} else if (frameRespond == EMV_FILE_OPER_FAIL) {
				return -4;

			} else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}
	
	/**
	 * to delete EMV certification block
	 * @param removeOper input; delete or clear
	 * @param rid input; the RID of cert-block will be delete
	 * @param keyIndex input; the key-index of cert-block will be delete
	 * @param serialNum input; the serial-number of cert-block will be delete
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: operation fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvCertBlkDel(RemoveOper removeOper, String rid, int keyIndex, int serialNum){
		// rid, keyIndex and serialNum are read only for Delete. Clear sends the single byte 32.
		String TAG = "ArqEmvFile.emvCertBlkDel";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		
		int oper = 0;
		
		if(removeOper == null){
			Log.e(TAG, "Bad args: oper is null ");
			return -2;
		}
		
		/* 1: delete one cert-block, 32: clear all */
		if(removeOper == RemoveOper.Delete){
			oper = 1;
		}else{
			oper = 32;
		}

		if(oper == 1){
			if(rid == null){
				Log.e(TAG, "Bad args: Rid == null");
				return -2;
			}else if(rid.length() != 10){
				Log.e(TAG, "Bad args: Rid.length != 10");
				return -2;
			}
		}

		transceiver.setArqTimeOut();
		// The layout for Delete is the mode byte followed by the same 9 bytes that
		// emvCertBlkUpdate sends.
		transceiver.appendParameter((byte)oper);
		if(oper == 1){
			byte[] tmpRid = ArqConverts.hexStringToBytes(rid);
			transceiver.appendParameter(tmpRid,5);
			transceiver.appendParameter((byte)keyIndex);
			byte[] no = new byte[3];
			ArqConverts.dec2Bcd(serialNum, no, 0, 3);
			transceiver.appendParameter(no,3);
		}
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CERTBLK_OPER, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if (frameRespond == EMV_FILE_SUCCESS) {
				return 0;
			} else if (frameRespond == EMV_LIB_LOAD_FAIL) {
				return -3;
			} else if (frameRespond == EMV_FILE_OPER_FAIL) {
				return -4;

			} else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}
	
	/**
	 * to get the attributes of all stored certification blocks
	 * @param certBlkList: output; the attributes of all stored CERTBLKs
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: get fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvCertBlkGetAll(CertBlkList certBlkList){
		// certBlkList is filled only on success, from a 1024-byte copy of the response payload.
		String TAG = "ArqEmvFile.emvCertBlkGetAll";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		
		if(certBlkList == null){
			Log.e(TAG, "Bad args: certBlkList is NULL ");
			return -2;
		}
		transceiver.setArqTimeOut();
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CERTBLK_GET_ALL, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if(frameRespond == EMV_FILE_SUCCESS){
				/* an experience number, must >= length of parameters*/
				byte[] inbuf = new byte[1024]; 
				int inLen = transceiver.getFrameDataLen();
				transceiver.getFrameData(inbuf, 0, inLen);
				certBlkList.setCertBlkList(inbuf, 0);
				return 0;
			}else if(frameRespond == EMV_LIB_LOAD_FAIL){
				return -3;
			}else if(frameRespond == EMV_FILE_OPER_FAIL){
				return -4;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}
	/**
	 * to save a card number into the Card Block List.
	 * @param cardNo input; card number hex string, not empty, at most 20 characters, even length
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: save fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvCardBlkUpdate(String cardNo){
		// The card number must be non-empty, at most 20 hex characters and of even length. That
		// gives 1 to 10 bytes on the wire.
		String TAG = "ArqEmvFile.emvCardBlkUpdate";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		if(cardNo == null){
			Log.e(TAG, "Bad args: cardNo == null");
			return -2;
		}else if(cardNo.length() == 0){
			Log.e(TAG, "Bad args: cardNo.length() == 0");
			return -2;
		}else if(cardNo.length() > 20){
			Log.e(TAG, "Bad args: cardNo.length() > 20");
			return -2;
		}else if(cardNo.length()%2 != 0){
			Log.e(TAG, "Bad args: cardNo.length()%2 != 0");
			return -2;
		}
		transceiver.setArqTimeOut();
		// The payload is a length byte followed by the packed card number bytes. For example,
		// "1234567890" is sent as 05 12 34 56 78 90.
		transceiver.appendParameter((byte)cardNo.length()/2);
		byte[] tmpCardNo = ArqConverts.hexStringToBytes(cardNo);
		transceiver.appendParameter(tmpCardNo, cardNo.length()/2);
		
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CARDBLK_UPDATE, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if(frameRespond == EMV_FILE_SUCCESS){
				return 0;
			}else if(frameRespond == EMV_LIB_LOAD_FAIL){
				return -3;
			}else if(frameRespond == EMV_FILE_OPER_FAIL){
				return -4;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}
	/**
	 * 	to delete a card number from, or clear, the Card Block List.
	 * @param removeOPer input; delete or clear
	 * @param cardNo input; card number hex string to delete, needed only if removeOPer is Delete
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: delete or clear fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvCardBlkDel(RemoveOper removeOPer, String cardNo){
		// The checks and packing match emvCardBlkUpdate, with the operation byte in front. Clear
		// skips the card number check and sends only 32.
		String TAG = "ArqEmvFile.emvCardBlkDel";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		int oper = 0;
		
		if(removeOPer == null){
			Log.e(TAG, "Bad args: oper == null");
			return -2;
		}
		/* 1: delete one card number, 32: clear all */
		if(removeOPer == RemoveOper.Delete){
			oper = 1;
		}else{
			oper = 32;
		}
		
		if(oper == 1){
			if(cardNo == null){
				Log.e(TAG, "Bad args: cardNo == null");
				return -2;
			}else if(cardNo.length() == 0){
				Log.e(TAG, "Bad args: cardNo.length() == 0");
				return -2;
			}else if(cardNo.length() > 20){
				Log.e(TAG, "Bad args: cardNo.length() > 20");
				return -2;
			}else if(cardNo.length()%2 != 0){
				Log.e(TAG, "Bad args: cardNo.length()%2 != 0");
				return -2;
			}
		}
		
		transceiver.setArqTimeOut();
		// The operation byte always goes first, and the length and card number bytes follow only
		// for Delete.
		transceiver.appendParameter((byte)oper);
		if(oper == 1){
			transceiver.appendParameter((byte)cardNo.length()/2);
			byte[] tmpCardNo = ArqConverts.hexStringToBytes(cardNo);
			transceiver.appendParameter(tmpCardNo, cardNo.length()/2);
		}
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CARDBLK_OPER, transceiver);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if(frameRespond == EMV_FILE_SUCCESS){
				return 0;
			}else if(frameRespond == EMV_LIB_LOAD_FAIL){
				return -3;
			}else if(frameRespond == EMV_FILE_OPER_FAIL){
				return -4;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}
	/**
	 * to get all card block PAN list
	 * @param cardBlkList output; all stored card block entries
	 * @return <b> 0 </b>: success
	 * <br/> <b> -1 </b>: IO error
	 * <br/> <b> -2 </b>: Input parameter error
	 * <br/> <b> -3 </b>: EMV Lib load fail
	 * <br/> <b> -4 </b>: get All fail
	 * <br/> <b> -5 </b>: other error
	 */
	public int emvCardBlkGetAll(CardBlkList cardBlkList){
		// cardBlkList is filled only on success, from a 1024-byte copy of the response payload.
		String TAG = "ArqEmvFile.emvCertBlkGetAll";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		int ret = 0;
		
		if(cardBlkList == null){
			Log.e(TAG, "Bad args: certBlkList is NULL ");
			return -2;
		}
		transceiver.setArqTimeOut();
		ret = sendRecvMessage(CMD_TYPE_EMV_FILE, CMD_EMV_CARDBLK_GET_ALL, transceiver);
			if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		else{
			short frameRespond = transceiver.getFrameRespond();
			if(frameRespond == EMV_FILE_SUCCESS){
				/* an experience number, must >= length of parameters*/
				byte[] inbuf = new byte[1024]; 
				int inLen = transceiver.getFrameDataLen();
				transceiver.getFrameData(inbuf, 0, inLen);
				cardBlkList.setCardBlkList(inbuf, 0);
				return 0;
			}else if(frameRespond == EMV_LIB_LOAD_FAIL){
				return -3;
			}else if(frameRespond == EMV_FILE_OPER_FAIL){
				return -4;
			}else{
				Log.e(TAG, "other error: respond = "+frameRespond+"; ret = "+ret);
				return -5;
			}
		}
	}	
}
