/*
 * Adapts the Controler terminal API to the MposDevice and MposTransPin interfaces for one
 * connected terminal. Parameter storage goes to a DeviceParamterHelper. Keys, IC card data, MAC,
 * PIN, clock and serial number are each forwarded as a single Controler call, and most results are
 * judged by comparing commResult with NOERROR. The terminal name given at construction decides
 * whether an LCD and a PIN keyboard are reported. Controler must already be initialised and
 * connected, as MposDrivermf does before building this class; the LCD, printer and store accessors
 * return null.
 */
package com.mf.mpos.yeepay;

import android.util.Log;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.SetDateTimeResult;
import com.yeepay.mpos.support.DeviceParamter;
import com.yeepay.mpos.support.MPosCardReader;
import com.yeepay.mpos.support.MposDevice;
import com.yeepay.mpos.support.MposLCD;
import com.yeepay.mpos.support.MposPrinter;
import com.yeepay.mpos.support.MposStore;
import com.yeepay.mpos.support.MposTransPin;
import com.yeepay.mpos.support.MposWorkingKeyType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MposDevicemf  implements MposDevice, MposTransPin {
	private static String TAG = "MposDevicemf";
	public MposDevicemf(String bluename){
		this.bluename=bluename;
	}
	 /**
	  * Every parameter read and write goes through this helper, including the flow number counter.
	  */
	 DeviceParamterHelper  paramHelper=new DeviceParamterHelper();

	/**
	 * Bluetooth name of the terminal, or empty for an audio connection; an empty name makes hasLCD
	 * and hasPinKeyboard false.
	 */
	String bluename;
	@Override
	public void addParameter(DeviceParamter param, String value) {
		paramHelper.addParameter(param, value);
	}

	@Override
	public void addParameters(Map<DeviceParamter, String> param) {
		paramHelper.addParameters(param);
	}

	@Override
	public String getParameter(DeviceParamter param) {
		return paramHelper.getParameter(param);
	}

	@Override
	public Map<DeviceParamter, String> getParameters(List<DeviceParamter> paramlst) {
		return paramHelper.getParameters(paramlst);
	}

	@Override
	public boolean addICCParameter(byte[] icc) {
		//IC卡参数下发
		ICAidResult result = Controler.ICAidManage(CommEnum.ICAIDACTION.ADD,icc);
		// True only when the exchange with the terminal succeeded; no other field of the result is
		// checked.
		return result.commResult.equals(CommEnum.COMMRET.NOERROR);
	}

	

	@Override
	public boolean addPulbicKey(byte[] index, byte[] ic) {
		//IC公钥下发
		ICPublicKeyResult result = Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.ADD,ic);
		return result.commResult.equals(CommEnum.COMMRET.NOERROR);
	}

	@Override
	public byte[] calMac(byte[] input) {

		// The MAC covers the whole input array, whose length is passed as the data length.
		CalMacResult r=Controler.CalMac(CommEnum.MACALG.EBC, input, input.length);
		return r.macvalue;
	}



	@Override
	public boolean clearAllAID() {
		ICAidResult result = Controler.ICAidManage(CommEnum.ICAIDACTION.CLEAR,null);
		return result.commResult.equals(CommEnum.COMMRET.NOERROR);
	}

	@Override
	public boolean clearAllCAPublicKey(byte[] rid) {
		 ICPublicKeyResult result  = Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.CLEAR,null);
		return result.commResult.equals(CommEnum.COMMRET.NOERROR);
	}
	 

	@Override
	public void destory() {
	}

	@Override
	public void disconnect() {
		// Drops the link first and then releases Controler, so a later connection needs
		// Controler.Init again; both connect methods of MposDrivermf call it.
		Controler.disconnectPos();
		Controler.Destory();
	}

	@Override
	public Date getDeviceDate() {
		GetDateTimeResult r=Controler.GetDatetime();
		// The terminal reports time as a 14-digit yyyyMMddHHmmss string; a value that does not
		// parse leaves t2 null, so callers must handle a null date.
		DateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
		Date t2 = null;
		try {
			t2 = format1.parse(r.datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return t2;
	}

	@Override
	public String getDeviceSn() {
		ReadPosInfoResult r=Controler.ReadPosInfo();
		return r.sn;
	}

	@Override
	public int getIncreaseFlowNo() {
		// A null read reaches parseInt, which throws, so the catch below yields 0.
		String flow=paramHelper.getParameter(DeviceParamter.DeviceParamFlowNo);
		int newflow=0;
		try{
			newflow=Integer.parseInt(flow)+1;
			// Example: a stored 41 gives 42; a stored 999998 gives 999999, which becomes 0, so the
			// counter cycles from 0 to 999998.
			if(newflow==999999){
				newflow=0;
			}
		}catch(Exception e){
			newflow=0;
		}
		// The new value is written back whenever the read answered; a missing or non-numeric
		// stored value restarts the sequence at 0. A failed read (null) leaves the store unchanged.
		if(flow!=null)
			paramHelper.addParameter(DeviceParamter.DeviceParamFlowNo, String.valueOf(newflow));

		return newflow;
	}

	@Override
	public MposLCD getLCD() {
		return null;
	}

	@Override
	public MPosCardReader getMposCardReader() {

		// A new reader object is created on every call.
		return new MPosCardReadermf();
	}

	@Override
	public MposPrinter getPrinter() {
		return null;
	}

	@Override
	public MposStore getStore() {
		return null;
	}

	@Override
	public boolean hasLCD() {
		 // Audio-jack terminals never report a display; over Bluetooth, only names starting with
		 // MP do.
		 return Controler.GetMode() != CommEnum.CONNECTMODE.AUDIO && bluename.startsWith("MP");
	}

	@Override
	public boolean hasPinKeyboard() {
		return Controler.GetMode() != CommEnum.CONNECTMODE.AUDIO && bluename.startsWith("MP");
	}

	@Override
	public boolean hasPrinter() {
		return false;
	}

	@Override
	public boolean isAlive() {

		return Controler.posConnected();
	}

	@Override
	public byte[] loadMasterKey(byte[] index){

		byte[] kekD1 =new byte[8];
		byte[] kekD2 =new byte[8];
		byte[] kvc =new byte[4];
		System.arraycopy(index, 0, kekD1, 0, 8);
		System.arraycopy(index, 0, kekD2, 0, 8);

		// Returns the terminal's check value on success and null otherwise; index must hold at
		// least 8 bytes.
		LoadMainKeyResult result = Controler.LoadMainKey2(CommEnum.MAINKEYENCRYPT.KEK_FIXED,CommEnum.KEYINDEX.INDEX0,CommEnum.MAINKEYTYPE.DOUBLE,kekD1,kekD2,kvc);

		return result.commResult.equals(CommEnum.COMMRET.NOERROR)?result.checkvalue:null;

	}


	@Override
	public boolean loadMasterKey(byte[] index, byte[] enDek) {
		byte[] kekD1 =new byte[8];
		byte[] kekD2 =new byte[8];
		// index must be at least 16 bytes long: bytes 0 to 7 form the first half and bytes 8 to 15
		// the second.
		System.arraycopy(index, 0, kekD1, 0, 8);
		System.arraycopy(index, 8, kekD2, 0, 8);

		LoadMainKeyResult result = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK_FIXED,CommEnum.KEYINDEX.INDEX0,CommEnum.MAINKEYTYPE.DOUBLE,kekD1,kekD2,enDek);

		// Success needs both a clean exchange and the terminal's own loadResult.
		return result.commResult.equals(CommEnum.COMMRET.NOERROR) && result.loadResult;
	}

	@Override
	public boolean loadWorkingKey(MposWorkingKeyType type, byte[] index,
			byte[] workingKey) {
		// 2 = MAC key, 1 = other working keys
		byte weType=(byte) (type==MposWorkingKeyType.MAC_KEY?2:1);
		// The same index array is sent in both index positions; only loadResult decides the return
		// value.
		LoadWorkKeyResult r=Controler.LoadWorkKey2(CommEnum.KEYINDEX.INDEX0,CommEnum.WORKKEYTYPE.SIGNALE,weType,index,index,workingKey);
		return r.loadResult;
	}


	@Override
	public void setDeviceDate(Date arg0) {
		DateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
        
		// Uses the same 14-digit yyyyMMddHHmmss layout that getDeviceDate parses.
		String t =format1.format(arg0);
		int timeout=5000;
		SetDateTimeResult sr=Controler.SetDatetime(t, timeout);
		// A failure is only logged and the method returns normally, so callers cannot tell that
		// the clock was not set.
		if(!sr.commResult.equals(CommEnum.COMMRET.NOERROR)){
			Log.w(TAG, "setDeviceDate ="+sr.commResult.name());
		}
	}

	@Override
	public byte[] transPin(byte[] pinKeyIndex, byte[] pinInput) {
		// Builds a raw message with code 0x1a25, appends the key index and then the PIN input in
		// that order, and waits for the terminal's reply.
		MessageSend send = new MessageSend(0x1a25);
		send.Add(pinKeyIndex);
		send.Add(pinInput);
		MessageRecv retMap = MessageComm.blue_comm_prc(send);
		// On success the first 8 bytes of the reply are returned, otherwise null.
		return (retMap.getCommRet() == CommEnum.COMMRET.NOERROR) ? retMap.readBytes(8) : null;
	}
}
