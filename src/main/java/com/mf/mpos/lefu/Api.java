/*
 * Drives a Bluetooth card-reader terminal through callback-style methods. Most public methods make
 * one or more blocking static Controler calls on the caller's thread and then report either a
 * success callback or onError with the COMMRET ordinal and display name. Building an Api sets
 * Controler up for Bluetooth and registers a broadcast receiver, which forwards found devices to
 * the DeviceSearchListener stored by MfstartSearchDev. The PAN captured by the track-reading and
 * PBOC methods is kept in the pan field and reused by MfgetEncPinblock, so one of those reads has
 * to come before the PIN-block request. Batch and flow numbers are kept through
 * DeviceParamterHelper rather than read from the terminal.
 */
package com.mf.mpos.lefu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.CONNECTMODE;
import com.mf.mpos.pub.CommEnum.ECASHPERMIT;
import com.mf.mpos.pub.CommEnum.EMVEXECTYPE;
import com.mf.mpos.pub.CommEnum.FORCEONLINE;
import com.mf.mpos.pub.CommEnum.ICAIDACTION;
import com.mf.mpos.pub.CommEnum.ICPUBLICKEYACTION;
import com.mf.mpos.pub.CommEnum.KEYINDEX;
import com.mf.mpos.pub.CommEnum.MACALG;
import com.mf.mpos.pub.CommEnum.MAINKEYENCRYPT;
import com.mf.mpos.pub.CommEnum.MAINKEYTYPE;
import com.mf.mpos.pub.CommEnum.OPENCARDTYPE;
import com.mf.mpos.pub.CommEnum.PANMASK;
import com.mf.mpos.pub.CommEnum.POSKEYTYPE;
import com.mf.mpos.pub.CommEnum.READCARDTRACK;
import com.mf.mpos.pub.CommEnum.STARTEMVRESULT;
import com.mf.mpos.pub.CommEnum.SWIPECARDTYPE;
import com.mf.mpos.pub.CommEnum.TRANSTYPE;
import com.mf.mpos.pub.CommEnum.WORKKEYTYPE;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.CalPinResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.EndEmvResult;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.MFUtils;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yeepay.DeviceParamterHelper;
import com.yeepay.mpos.support.DeviceParamter;

import java.util.ArrayList;
import java.util.List;

public class Api {
	/**
	 * Log tag shared by log, showmsg and the Bluetooth receiver.
	 */
	static String TAG="LefuApi";	
	BluetoothReceiver br ;
	boolean startSearchDevcancel = false;
	/**
	 * Written by MfstartSearchDev and read by BluetoothReceiver; it keeps its value after a search
	 * ends, so later ACTION_FOUND broadcasts still reach the last listener.
	 */
	DeviceSearchListener dsl = null;
	/**
	 * Kept so MfstartSearchDev can re-run Controler.Init with the same context.
	 */
	public Context context=null;
	/**
	 * Initializes Controler in Bluetooth mode before registering the receiver, so discovery
	 * results and connections use the same channel from the first call.
	 */
	public Api(Context c)
	{
		context = c;
		Controler.Init(c, CONNECTMODE.BLUETOOTH);
		registerReceiver(c);
	}
	/**
	 * Joins all arguments with a trailing space each and writes them at warning level; for example
	 * log("a", null) produces "a null ".
	 */
	static void log(Object... args)
	{
		int argsNum = args.length;
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<argsNum;i++)
		{
			if(args[i]==null)
			{
				sb.append("null");
			}
			else if(args[i].getClass().getCanonicalName().equals("byte[]"))
			{
				byte [] temp = (byte[])args[i];
				sb.append(MFUtils.printHex(temp ,temp.length>100?100:temp.length));
			}
			else 
			{
				sb.append(args[i].toString());
			}
			sb.append(" ");
		}
		Log.w(TAG, sb.toString());
	}
	/**
	 * Used when the link worked but the device reported a failed operation; the caller sees
	 * OTHERERR's ordinal with the given message instead of a communication error code.
	 */
	void errorother(IOnError err,String msg)
	{
		err.onError(COMMRET.OTHERERR.ordinal(), msg);
	}
	/**
	 * Registers on the application context so the receiver outlives any short-lived context passed
	 * in; an exception here is printed and swallowed, leaving the Api built but with no discovery
	 * callbacks.
	 */
	void registerReceiver(Context c)
	{
		try {
			BluetoothReceiver br = new BluetoothReceiver();
			IntentFilter filter = new IntentFilter(); 
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			c.getApplicationContext().registerReceiver(br, filter);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 扫描设备
	 * @param dsl				- <pre>回调接口：DeviceSearchListener，搜索到设备返回一个设备对象，搜索完毕后通知 </pre>
	 * @param detectAudioDevice	- <pre>audio设备（未使用） </pre>
	 * @param detectBluetoothDevice	- 是否搜索蓝牙设备
	 * @param timeout	- <pre>搜索超时时间，毫秒 </pre>
	 */
	public void MfstartSearchDev(DeviceSearchListener dsl ,boolean detectAudioDevice , boolean detectBluetoothDevice ,long timeout) 
	{
		// Resets the cancel flag in MessageComm so a cancel left over from an earlier operation
		// does not end this search at once.
		startSearchDevcancel = false;
		this.dsl = dsl;
		MessageComm.setcancel(false);
		if(detectBluetoothDevice)
		{
			// Re-initializes Controler for Bluetooth before scanning, in case another mode was set
			// since construction.
			Controler.Init(context, CONNECTMODE.BLUETOOTH);
			BluetoothAdapter btAdapter= BluetoothAdapter.getDefaultAdapter();
			if (!btAdapter.isEnabled()) {
				btAdapter.enable();
			}
			showmsg("正在搜索设备。.");
			// Discovery results do not come back here; they arrive as ACTION_FOUND broadcasts and
			// are passed to dsl by BluetoothReceiver while this thread waits below.
			btAdapter.startDiscovery();
			long startm = System.currentTimeMillis();
			// Blocks the caller until timeout milliseconds pass or MessageComm.iscancel turns
			// true, checking every 500 ms; with timeout 1200 the checks fall near 0, 500, 1000 and
			// 1500 ms, so the wait lasts about 1500 ms.
			while (System.currentTimeMillis()-startm<timeout&&MessageComm.iscancel==false) {
				Misc.Sleep(500);
			}		
			btAdapter.cancelDiscovery();
		}		
		// Called even when detectBluetoothDevice is false, so the listener always gets a
		// completion callback.
		dsl.discoverComplete();
	}

	/**
	 * 停止扫描蓝牙设备 
	 */
	public void MfstopSearchDev() 
	{
		Controler.CancelComm();
	}
	/**
	 * 连接设备
	 * @param devInfo - 需要连接的设备的对象，用户需要在DeviceSearchListener监听器回调方法中取得设备对象
	 * @param listener - <pre> 回调接口，其中openSucc刷卡头连接成功 ;onError通知连接错误</pre>
	 */
	public void MfopenDevice( DeviceInfo devInfo, OpenDeviceListener listener) 
	{
		// Delegates with MODE_DUPLEX; the overload below does not read the mode.
		MfopenDevice(CommunicationMode.MODE_DUPLEX, devInfo, listener);
	}
	/**
	 * 连接设备
	 * @param mode 			- 通信模式（未使用）
	 * @param devInfo 		- 需要连接的设备的对象，用户需要在DeviceSearchListener监听器回调方法中取得设备对象
	 * @param listener 		- 回调接口，其中openSucc刷卡头连接成功 ;onError通知连接错误
	 */
	public void MfopenDevice( CommunicationMode mode,DeviceInfo devInfo, OpenDeviceListener listener) 
	{
		showmsg("正在连接设备。.");
		// The identifier is the Bluetooth address that BluetoothReceiver stored in DeviceInfo;
		// success is judged afterwards by posConnected, not by a return value.
		Controler.connectPos(devInfo.getIdentifier());
		if(Controler.posConnected())
		{
			listener.openSucc();
		}
		else 
		{
			listener.onError(COMMRET.CONNFAIL.ordinal(), COMMRET.CONNFAIL.toDisplayName());
		}
	}
	/**
	 * 停止连接设备。
	 */
	public void MfbreakOpenProcess() 
	{
		//如果正在连接设备直接调用该函数；这里直接调用取消函数就好。
		Controler.CancelComm();
	}
	/**
	 * 关闭刷卡头
	 * @param listener	- 关闭设备是否成功回调函数
	 */
	public void MfcloseDevice(CloseDeviceListener listener) 
	{
		// closeSucc is reported without checking the outcome of disconnectPos.
		Controler.disconnectPos();
		listener.closeSucc();
	}
	
	/**
	 * 取得刷卡头系统时间
	 * @param listener 	- 回调接口，成功时返回刷卡头时间
	 */
	public void MfgetDateTime(GetDateTimeListener listener) 
	{
		// Reads the terminal clock; r.datetime is passed on only when the exchange returned
		// NOERROR.
		GetDateTimeResult r = Controler.GetDatetime();
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			listener.onGetDateTimeSucc(r.datetime);
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}

	/**
	 * 是否连接着刷卡头
	 * @return	- true or false
	 */
	public boolean MfisConnected() 
	{
		
		return Controler.posConnected();
	}
	/**
	 * 查询设备的电量
	 * @param listener	- 	DeviceElectricity 返回是一个enum 对象 
	 */
	public void MfgetDeviceElectricity(GetDeviceElectricityListener listener) 
	{
		// Battery level is taken from the btype field of the same device-info read used by
		// MfgetDeviceInfo.
		ReadPosInfoResult r = Controler.ReadPosInfo2();
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			DeviceElectricity deviceInfo = null;
			// Codes 0 to 5 map to enum values, with 3 and 5 both giving HIGH_BATTERY; any other
			// code leaves deviceInfo null and the success callback receives null.
			switch (r.btype) {
			case 0:
				deviceInfo = DeviceElectricity.BAD_BATTERY;
				break;
			case 1:
				deviceInfo = DeviceElectricity.NEED_CHARGE;
				break;
			case 2:
				deviceInfo = DeviceElectricity.NORMAL_BATTERY;
				break;
			case 3:
				deviceInfo = DeviceElectricity.HIGH_BATTERY;
				break;
			case 4:
				deviceInfo = DeviceElectricity.FULL_BATTERY;
				break;
			case 5:
				deviceInfo = DeviceElectricity.HIGH_BATTERY;
			default:
				break;
			}
			listener.onGetDeviceElectricitySucc(deviceInfo);
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	/**
	 * 使用设备内置打印机打印小票
	 * @param pageCount 打印页数
	 * @param printData 打印信息
	 * @param timeout 超时时间
	 * @param listener 回调接口
	 */
	public void MfprintSlip(int pageCount,ArrayList<MPosPrintLine> printData,int timeout,PrintListener listener)
	{
	}

	/**
	 * 加载二维码公钥
	 * @param publicKey 二维码公钥
	 * @param listener 
	 */
	 
	public void MfloadQrcodePubKey(byte[] publicKey, LoadQrCodePublicKeyListener listener)
	{
		//设备不支持
	}
	
	/**
	 * 通知刷卡头用加载的二维码公钥生成二维码图片数据
	 * @param imageData 需要展示的二维码数据
	 * @param timeOut 该二维码显示时长
	 * @param listener
	 */
	
	public void MfcraeteQrcodImage(String imageData, byte timeOut, CreateQrCodeImageListener listener)
	{
		//设备不支持
	}
	/**
	 * 取得刷卡头信息
	 * @param listener - 回调接口
	 */
	public void MfgetDeviceInfo(GetDeviceInfoListener listener)
	{
		// Builds MPosDeviceInfo from one ReadPosInfo2 call; productModel is left empty because the
		// read returns no model.
		ReadPosInfoResult r = Controler.ReadPosInfo2();
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			MPosDeviceInfo deviceInfo = new MPosDeviceInfo();
			deviceInfo.productModel = "";
			deviceInfo.userSoftVer = r.posVer;
			deviceInfo.hardwareSN = r.sn;
			deviceInfo.clientSN = r.customInfo;
			// Both version byte arrays come from String.getBytes with the platform default
			// charset, so their length equals the string's length for plain ASCII text.
			deviceInfo.emvParamVersion=r.posVer.getBytes();
			deviceInfo.publicKeyVersion=r.dataVer.getBytes();
			listener.onGetDeviceInfoSucc(deviceInfo);
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	
	/**
	 * 从刷卡头读取用户 数据
	 * @param type 数据类型 。0、批次号_流水号，1、刷卡头SN，其他值返回null
	 * @param listener 回调接口
	 * @param timeout 超时时间，毫秒（ms）
	 */

	public void MfgetUserData(int type,GetUserDataListener listener ,int timeout)
	{
		// Type 0 is answered from locally stored parameters without talking to the terminal; type
		// 1 reads the serial number from the device; any other type reports success with a null
		// result.
		String result = null;
		 
		DeviceParamterHelper d = new DeviceParamterHelper();
		if (type==0) 
		{
			String r = d.getParameter(DeviceParamter.DeviceParamBatchNo);
			// A stored value that is null or shorter than 6 characters is replaced by "000000",
			// while longer values pass through; batch "000123" with flow "45" yields
			// "000123000000".
			if (r==null||r.length()<6) r="000000";
			result=r;
			r=d.getParameter(DeviceParamter.DeviceParamFlowNo);
			if (r==null||r.length()<6) r="000000";
			result=result+r;
		}
		else if (type==1) 
		{
			ReadPosInfoResult r = Controler.ReadPosInfo2();
			if(r.commResult.equals(COMMRET.NOERROR))
			{
				result = r.sn;
			}
			else
			{
				listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
				return;
			}
		}
		listener.onGetUserDataSucc(result);
	}
	
	/**
	 * 将用户数据保存
	 * @param type 数据存储的类型：0、批次号，1、流水号
	 * @param userData 需要存储的用户数据
	 * @param listener 回调接口
	 * @param timeout 超时时间，毫秒（ms）
	 */

	public void MfsetUserData(int type, String userData, SetUserDataListener listener, int timeout)
	{
		// The value is only written through DeviceParamterHelper, and onSetUserDataSucc follows
		// without checking the store's outcome.
		DeviceParamterHelper d = new DeviceParamterHelper();
		DeviceParamter paramKey = null;
		if (type == 0)
			paramKey = DeviceParamter.DeviceParamBatchNo;
		else if (type == 1)
			paramKey = DeviceParamter.DeviceParamFlowNo;
		d.addParameter(paramKey, userData);
		listener.onSetUserDataSucc();
	}
	
	/**
	 * 等待刷卡
	 * @param type 等待刷卡类型
	 * @param amount 授权金额
	 * @param displayData	- 提示需要显示的内容
	 * @param timeout	- 超时时间
	 * @param listener	- 回调接口 
	 */
	public void MfwaitingCard(WaitCardType type,String amount,String displayData,int timeout,WaitingCardListener listener)
	{
		// COMBINED is both the default and the MAGNETIC_IC_CARD choice, so any WaitCardType not
		// tested below also opens the reader in combined mode.
		OPENCARDTYPE timeType = OPENCARDTYPE.COMBINED;
		if(type == WaitCardType.MAGNETIC_IC_CARD)
		{
			timeType = OPENCARDTYPE.COMBINED;
		}
		else if(type == WaitCardType.MAGNETIC_CARD)
		{
			timeType = OPENCARDTYPE.MAGCARD;
		}
		else if(type == WaitCardType.IC_CARD)
		{
			timeType = OPENCARDTYPE.IC;
		}
		// The amount string must be a plain decimal integer; anything else makes Long.parseLong
		// throw NumberFormatException before the device is touched.
		long l = Long.parseLong(amount);
		showmsg("");
		// The terminal is reset before the reader is opened, so each wait starts from the device's
		// reset state.
		Controler.ResetPos();
		OpenCardReaderResult r = Controler.OpenCardReader(displayData, l, timeout, timeType, "");
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			// Only IC and magnetic card types count as success; any other detected type is
			// reported as OTHERERR with that type's display name.
			if(r.cardType.equals(SWIPECARDTYPE.ICCARD))
				listener.onWaitingCardSucc(CardType.IC_CARD);
			else if(r.cardType.equals(SWIPECARDTYPE.MAGCARD))
				listener.onWaitingCardSucc(CardType.MAGNETIC_CARD);
			else
				listener.onError(COMMRET.OTHERERR.ordinal(), r.cardType.toDisplayName());
		}
		else
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
			
	}
	/**
	 * 【已废弃】 向IC卡发送APDU命令
	 * @param cardType	- IC卡类型
	 * @param apdu	- 向IC卡发送的命令
	 * @param listener	- 回调接口
	 */
	public void MfsendAPDU(byte cardType,byte[] apdu,SendAPDUListener listener)
	{
	}
	/**
	 * 【已废弃】 获取明文的PAN
	 * @param listener
	 */
	public void MfgetPANPlain(GetPANListener listener) 
	{
	}
	/**
	 * 给IC卡上电复位
	 * @param cardType	- 卡片类型
	 * @param listener 	- 回调接口对象
	 */
	public void MfpowerUpICCard(byte cardType,PowerUpICCardListener listener )
	{
		
	}
	/**
	 * 【已废弃】 IC卡下电
	 * @param listener	- 回调接口对象
	 */
	public void MfpowerDownICCard(PowerDownICCardListener listener) 
	{
	}
	/**
	 * 【已废弃】 激活M1卡
	 * @param listener
	 */
	public void MfactiveM1Card(ActiveM1CardListener listener) 
	{
	}
	/**
	 * 【已废弃】
	 * M1卡校验密码
	 * @param authModel	- 校验方式
	 * @param listener	- 回调接口
	 */
	public void MfauthM1Card(M1CardAuthModel authModel,AuthM1CardListener listener) 
	{
	}
	
	/**
	 * 【已废弃】
	 * 读取块数据
	 * @param blockNo	- 块号
	 * @param listener	- 回调接口
	 */
	public void MfreadDataFormM1Card(int blockNo,ReadM1CardDataListener listener) 
	{
	}
	/**
	 * 【已废弃】
	 * 写数据到块
	 * @param blockNo	- 块号
	 * @param blockData	- 需要写入的数据
	 * @param listener	- 回调接口
	 */
	public void MfwriteDataToM1Card(int blockNo,byte[] blockData,WriteM1CardDataListener listener) 
	{
	}
	/**
	 * 【已废弃】  
	 * M1加值操作
	 * @param blockNo	- 块号
	 * @param blockData	- 需要加的数值
	 * @param listener	- 回调接口
	 */
	public void MfaddDataToM1Card(int blockNo,byte[] blockData,AddDataToM1CardListener listener) 
	{
	}
	
	/**
	 * 【已废弃】 M1减值操作
	 * @param blockNo	- 块号
	 * @param blockData	- 需要减的数值
	 * @param listener	- 回调接口
	 */
	public void MfsubDataFromM1Card(int blockNo,byte[] blockData,SubDataFromM1CardListener listener) 
	{
		
	}
	
	/**
	 * 【已废弃】
	 * M1卡拷贝数据
	 * @param fromBlockNo	- 需要拷贝数据的源块号
	 * @param toBlockNO		- 拷贝数据到目标块号
	 * @param listener		- 回调接口
	 */
	public void MfcopyDataFromM1Card(int fromBlockNo,int toBlockNO,CopyDataFromM1CardListener listener) 
	{
	}
	/**
	 * 【已废弃】 M1卡下电
	 * @param listener	- 回调接口
	 */
	public void MfpowerDownM1Card(PowerOffW1CardListener listener) 
	{
	}

	/**
	 * 装载主密钥（固定装载到索引0）
	 * @param masterKeyIndex	- 主密钥的索引（未使用）
	 * @param Key	- <pre> 密钥信息：前16字节为密钥数据，第16~19字节为密钥校验值</pre>
	 * @param listener	- 回调接口
	 */
	public void MfloadMasterKey(Byte masterKeyIndex,byte[] Key,LoadMasterKeyListener listener) 
	{
		// Key must hold at least 20 bytes: two 8-byte halves of a double-length key followed by a
		// 4-byte check value.
		byte[] pin1 = new byte [8];
		byte[] pin2 = new byte [8];
		byte[] pinKvc = new byte [4];
		
		Misc.memcpy(pin1, 0, Key, 0, 8);
		Misc.memcpy(pin2, 0, Key, 8, 8);
		Misc.memcpy(pinKvc, 0, Key, 8+8, 4);
		// Always loads into KEYINDEX.INDEX0 as a KEK-encrypted double-length key; loadResult false
		// means the device rejected the check value.
		LoadMainKeyResult r = Controler.LoadMainKey(MAINKEYENCRYPT.KEK,KEYINDEX.INDEX0, MAINKEYTYPE.DOUBLE, pin1, pin2, pinKvc);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			if(r.loadResult)
			{
				listener.onLoadMasterKeySucc();
			}
			else
			{
				errorother(listener, "主密钥校验失败");
			}
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	/**
	 * 装载PIN密钥
	 * @param masterKeyIndex	- 主密钥的索引
	 * @param pinKey	- 密钥信息：前16字节为密钥数据，第16~19字节为密钥校验值
	 * @param listener	- 回调接口
	 */
	public void MfloadPinKey(Byte masterKeyIndex,byte[] pinKey,LoadPinKeyListener listener) 
	{
		// Auto-unboxes masterKeyIndex and uses it as an enum ordinal, so a null Byte throws
		// NullPointerException and a value outside KEYINDEX's range throws
		// ArrayIndexOutOfBoundsException.
		KEYINDEX mainKeyIndex = KEYINDEX.values()[masterKeyIndex];
		WORKKEYTYPE mainkeytype = WORKKEYTYPE.DOUBLE;
		// The PIN, MAC and track key loaders differ only in this work-key type byte, passing 1, 2
		// and 3 respectively, with the same 8+8+4 byte split of the input.
		byte wktype = 1;
		byte[] k1 = Misc.getByteArray(pinKey, 0, 8);
		byte[] k2 = Misc.getByteArray(pinKey, 8, 8);
		byte[] kvc = Misc.getByteArray(pinKey, 16, 4);
		// loadResult false means the exchange succeeded but the key was rejected; here it is
		// reported through errorother with an empty message.
		LoadWorkKeyResult  r = Controler.LoadWorkKey2(mainKeyIndex, mainkeytype, wktype, k1, k2, kvc);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			if(r.loadResult)
				listener.onLoadPinKeySucc();
			else
				errorother(listener, "");
		}
		else
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
	}
	/**
	 * 装载MAC密钥
	 * @param masterKeyIndex	- 主密钥的索引
	 * @param macKey	- 密钥信息：前16字节为密钥数据，第16~19字节为密钥校验值
	 * @param listener	- 回调接口
	 */
	public void MfloadMacKey(Byte masterKeyIndex,byte[] macKey,LoadMacKeyListener listener) 
	{
		// Same ordinal lookup as MfloadPinKey, with the same failures for a null or out-of-range
		// index.
		KEYINDEX mainKeyIndex = KEYINDEX.values()[masterKeyIndex];
		WORKKEYTYPE mainkeytype = WORKKEYTYPE.DOUBLE;
		byte wktype = 2;
		byte[] k1 = Misc.getByteArray(macKey, 0, 8);
		byte[] k2 = Misc.getByteArray(macKey, 8, 8);
		byte[] kvc = Misc.getByteArray(macKey, 16, 4);
		LoadWorkKeyResult  r = Controler.LoadWorkKey2(mainKeyIndex, mainkeytype, wktype, k1, k2, kvc);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			if(r.loadResult)
				listener.onLoadMacKeySucc();
			else
				errorother(listener, "");
		}
		else
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
	}
	 
	
	/**
	 * 装载磁道密钥
	 * @param masterKeyIndex	- 主密钥的索引
	 * @param trackKey	- <pre> 密钥信息：前16字节为密钥数据，第16~19字节为密钥校验值</pre>
	 * @param listener	- 回调接口
	 */
	public void MfloadTrackKey(Byte masterKeyIndex,byte[] trackKey,LoadTrackKeyListener listener) 
	{
		// Same ordinal lookup as MfloadPinKey; a rejected track key is reported with a non-empty
		// message, unlike the PIN and MAC loaders.
		KEYINDEX mainKeyIndex = KEYINDEX.values()[masterKeyIndex];
		WORKKEYTYPE mainkeytype = WORKKEYTYPE.DOUBLE;
		byte wktype = 3;
		byte[] k1 = Misc.getByteArray(trackKey, 0, 8);
		byte[] k2 = Misc.getByteArray(trackKey, 8, 8);
		byte[] kvc = Misc.getByteArray(trackKey, 16, 4);
		LoadWorkKeyResult  r = Controler.LoadWorkKey2(mainKeyIndex, mainkeytype, wktype, k1, k2, kvc);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			if(r.loadResult)
			{
				listener.onLoadTrackKeySucc();
			}
			else
			{
				errorother(listener, "磁道密钥校验失败");
			}
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	 
	/**
	 * Only the card number is read from inputPinParameter; the two byte arguments passed to
	 * InputPin are fixed values.
	 */
	public void MfinputPin(InputPinParameter inputPinParameter,InputPinListener listener)
	{
		InputPinResult r = Controler.InputPin((byte) 6, (byte)60, inputPinParameter.cardNO);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			// A pin block is delivered only when the key type is POSKEYTYPE.OK; any other key type
			// is reported through errorother with the enum constant's name.
			if(r.keyType.equals(POSKEYTYPE.OK))
				listener.onInputPinSucc(r.pinBlock);
			else
			{
				errorother(listener, r.keyType.name());
			}
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	/**
	 * 计算MAC
	 * @param macSourceData	- 需要计算MAC值的数据
	 * @param listener	- 回调接口，成功时返回MAC值
	 */
	public void MfcalculateMac(byte[] macSourceData,CalcMacListener listener)
	{
		// The MAC is computed with MACALG.UCB over the whole array; a null array throws
		// NullPointerException at the length read.
		CalMacResult r = Controler.CalMac(MACALG.UCB,macSourceData,macSourceData.length);	
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			listener.onCalcMacSucc(r.macvalue);
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}

	/**
	 * Holds the PAN from the most recent successful track read or PBOC start on this instance, and
	 * MfgetEncPinblock uses it to build the PIN block.
	 */
	String pan="";
	/**
	 * 获取磁道密文
	 * @param listener	- 回调接口，返回第2、3磁道数据
	 */
	public void MfgetTrackDataCipher(GetTrackDataCipherListener listener) 
	{
		
		// Reads the combined tracks without PAN masking; the first success argument is always
		// passed as an empty string, followed by tracks 2 and 3.
		ReadMagcardResult r = Controler.ReadMagcard(READCARDTRACK.COMBINED, PANMASK.NOMASK);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			pan=r.sPan;
			log("MfgetTrackDataCipher");
			listener.onGetTrackDataCipherSucc("", r.sTrack2, r.sTrack3);
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	 
	/**
	 * 获取磁道明文
	 * @param listener	- 回调接口，返回第2、3磁道数据
	 */
	public void MfgetTrackDataPlain(GetTrackDataPlainListener listener) 
	{
		// Same as the cipher read except that READCARDTRACK.COMBINED_N is requested; pan is
		// updated the same way.
		ReadMagcardResult r = Controler.ReadMagcard(READCARDTRACK.COMBINED_N, PANMASK.NOMASK);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			pan=r.sPan;
			log("MfgetTrackDataPlain");
			listener.onGetTrackDataPlainSucc("", r.sTrack2, r.sTrack3);
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	public void MfAddAid(byte [] aid ,AddAidListener listener)
	{
		// Adds one AID record to the terminal; the record's byte layout is passed through
		// unchanged.
		ICAidResult r = Controler.ICAidManage(ICAIDACTION.ADD, aid);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			listener.onAddAidSucc();	
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	public void MfclearAids(ClearAidsListener listener)
	{
		// A CLEAR action takes no data, so null is passed as the payload.
		ICAidResult r = Controler.ICAidManage(ICAIDACTION.CLEAR, null);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			listener.onClearAidsSucc();
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	public void MfaddPubKey(byte [] key,AddPubKeyListener listener)
	{
		// Adds one IC public key record, passing its bytes through unchanged.
		ICPublicKeyResult r = Controler.ICPublicKeyManage(ICPUBLICKEYACTION.ADD, key);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			listener.onAddPubKeySucc();
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	public void MfclearPubKey(ClearPubKeysListener listener)
	{
		ICPublicKeyResult r = Controler.ICPublicKeyManage(ICPUBLICKEYACTION.CLEAR, null);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			listener.onClearPubKeysSucc();
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	
	/**
	 * @hide
	 * @param msg
	 */
	void showmsg(String msg)
	{
		Log.v(TAG,msg);
	}
	
	/**
	 * PBOC流程开始
	 * @param startPBOCParam 包含交易必要参数的结构体
	 * @param emvProcessListener 流程中途操作监听器
	 * @param listener 回调接口
	 */
	public void MfstartPBOC(StartPBOCParam startPBOCParam, EMVProcessListener emvProcessListener, PBOCStartListener listener)
	{
		// Both amount strings must be plain decimal integers, otherwise parseLong throws before
		// the EMV flow starts.
		long authAmount = Long.parseLong(startPBOCParam.authorizedAmount);
		long otherAmount = Long.parseLong(startPBOCParam.otherAmount);
		TRANSTYPE transType = TRANSTYPE.FUNC_SALE;
		// 0x00 and 0x40 both select FUNC_SALE, 0x20 selects void and 0x30 balance; any other code
		// keeps the FUNC_SALE default.
		switch (startPBOCParam.transactionType) {
		case 0x00:transType=TRANSTYPE.FUNC_SALE;break;
		case 0x20:transType=TRANSTYPE.FUNC_VOID_SALE;break;
		case 0x30:transType=TRANSTYPE.FUNC_BALANCE;break;
		case 0x40:transType=TRANSTYPE.FUNC_SALE;break;
		default:
			break;
		}
		// Electronic cash is always refused and the full EMV flow is always requested; only
		// forceOnline comes from the caller.
		ECASHPERMIT ecashPermit = ECASHPERMIT.FORBIT;
		EMVEXECTYPE emvExecType = EMVEXECTYPE.FULL;
		FORCEONLINE forceOnline=FORCEONLINE.NO;
		if (startPBOCParam.forceOnline) forceOnline=FORCEONLINE.YES;
		showmsg("");
		StartEmvResult resultStartEmv = Controler.StartEmv(authAmount, otherAmount,transType, ecashPermit, emvExecType, forceOnline);
		if(resultStartEmv.commResult.equals(COMMRET.NOERROR))
		{
			// SUCC, ONLINE and ACCEPT all continue to the data read; any other result is reported
			// as OTHERERR with the result's enum name.
			if(resultStartEmv.execResult.equals(STARTEMVRESULT.SUCC)||resultStartEmv.execResult.equals(STARTEMVRESULT.ONLINE)||resultStartEmv.execResult.equals(STARTEMVRESULT.ACCEPT))
			{
				showmsg("");
				GetEmvDataResult getdata = Controler.GetEmvData(transType,true);
				if(getdata.commResult.equals(COMMRET.NOERROR))
				{
					StartPBOCResult result = new StartPBOCResult();
					pan=getdata.pan;
					log("MfstartPBOC");
					// Copies just the first nDatalen bytes so the ICCardData array holds only the
					// valid TLV bytes, not the whole buffer.
					byte[] d = new byte[getdata.nDatalen];
					Misc.memcpy(d, getdata.tlvData, getdata.nDatalen);
					result.setICCardData(d);
					MPosEMVProcessResult emvresult = new MPosEMVProcessResult();
					emvresult.setExpireData(getdata.expiredate);
					emvresult.setTrack2(getdata.track2);
					emvresult.setPanSerial(getdata.pansn);
					
					// The EMV process listener is notified before the start listener, so a caller
					// driving both sees the card details first.
					emvProcessListener.onEMVProcessSucc(emvresult);
					listener.onPBOCStartSuccess(result);
				}
				else
				{
					listener.onError(getdata.commResult.ordinal(), getdata.commResult.toDisplayName());
				}
			}
			else
			{
				listener.onError(COMMRET.OTHERERR.ordinal(), resultStartEmv.execResult.name());
			}
		}
		else
		{
			listener.onError(resultStartEmv.commResult.ordinal(), resultStartEmv.commResult.toDisplayName());
		}
	}

	/**
	 * 联机数据处理
	 * @param onlineData 后台返回结构体
	 * @param listener 回调
	 */
	
	public void MfonlineDataProcess(PBOCOnlineData onlineData, PBOCOnlineDataProcessListener listener)
	{
		// All three branches end by reading the same fixed tag list; only a non-null object with a
		// non-null onlineData string first sends the host response to the device.
		if(onlineData != null)
		{
			if(onlineData.onlineData != null)
			{
				// The host response arrives as a hex string and is converted to bytes; it is
				// treated as approved only when authRespCode is exactly "00", and a null
				// authRespCode throws NullPointerException.
				byte[] data=Misc.asc2hex(onlineData.onlineData, onlineData.onlineData.length(), 1);
				EmvDealOnlineRspResult r = Controler.EmvDealOnlineRsp(onlineData.authRespCode.equals("00"), data, data.length);
				if(r.commResult.equals(COMMRET.NOERROR))
				{
					OnlineDataProcessResult result = new OnlineDataProcessResult();
					List<byte[]> tags = new ArrayList<byte[]>();
					// Nine tag entries are requested in this order, the fourth being an empty
					// array; the same list appears in the two branches below.
					tags.add(new byte[]{(byte)0x9F,0x26});//0
					tags.add(new byte[]{(byte)0x95});//1
					tags.add(new byte[]{0x4F});//2
					tags.add(new byte[]{});//3
					tags.add(new byte[]{(byte)0x9B});//4
					tags.add(new byte[]{(byte)0x9F,0x36});//5
					tags.add(new byte[]{(byte)0x82});//6
					tags.add(new byte[]{(byte)0x9F,0x37});//7
					tags.add(new byte[]{(byte)0x50});//8
					// Passing false here, unlike the true used by MfstartPBOC, selects a different
					// read mode in Controler.GetEmvData.
					GetEmvDataResult rdata = Controler.GetEmvData(tags, false);
					if(rdata.commResult.equals(COMMRET.NOERROR))
					{
						result.setICCardData(rdata.tlvData);
						listener.onPBOCOnlineDataProcess(result);
					}
					else
					{
						listener.onError(rdata.commResult.ordinal(), rdata.commResult.toDisplayName());
					}	
				}
				else
				{
					listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
				}
			}
			else
			{
				// With no host response string, the EMV data is read without calling
				// EmvDealOnlineRsp.
				OnlineDataProcessResult result = new OnlineDataProcessResult();
				List<byte[]> tags = new ArrayList<byte[]>();
				tags.add(new byte[]{(byte)0x9F,0x26});//0
				tags.add(new byte[]{(byte)0x95});//1
				tags.add(new byte[]{0x4F});//2
				tags.add(new byte[]{});//3
				tags.add(new byte[]{(byte)0x9B});//4
				tags.add(new byte[]{(byte)0x9F,0x36});//5
				tags.add(new byte[]{(byte)0x82});//6
				tags.add(new byte[]{(byte)0x9F,0x37});//7
				tags.add(new byte[]{(byte)0x50});//8
				GetEmvDataResult rdata = Controler.GetEmvData(tags, false);
				if(rdata.commResult.equals(COMMRET.NOERROR))
				{
					result.setICCardData(rdata.tlvData);
					listener.onPBOCOnlineDataProcess(result);
				}
				else
				{
					listener.onError(rdata.commResult.ordinal(), rdata.commResult.toDisplayName());
				}
			}
		}
		else
		{
			// With no online data object at all, the same tag read is done directly.
			OnlineDataProcessResult result = new OnlineDataProcessResult();
			List<byte[]> tags = new ArrayList<byte[]>();
			tags.add(new byte[]{(byte)0x9F,0x26});//0
			tags.add(new byte[]{(byte)0x95});//1
			tags.add(new byte[]{0x4F});//2
			tags.add(new byte[]{});//3
			tags.add(new byte[]{(byte)0x9B});//4
			tags.add(new byte[]{(byte)0x9F,0x36});//5
			tags.add(new byte[]{(byte)0x82});//6
			tags.add(new byte[]{(byte)0x9F,0x37});//7
			tags.add(new byte[]{(byte)0x50});//8
			GetEmvDataResult rdata = Controler.GetEmvData(tags, false);
			if(rdata.commResult.equals(COMMRET.NOERROR))
			{
				result.setICCardData(rdata.tlvData);
				listener.onPBOCOnlineDataProcess(result);
			}
			else
			{
				listener.onError(rdata.commResult.ordinal(), rdata.commResult.toDisplayName());
			}
		}
	}
	
	/**
	 * 停止PBOC交易
	 * @param listener 回调接口
	 */
	
	public void MfPBOCStop(PBOCStopListener listener)
	{
		// Ends the EMV session on the device; success is reported only when the exchange returns
		// NOERROR.
		EndEmvResult r = Controler.EndEmv();
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			listener.onPBOCStopSuccess();
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	
	/**
	 * 设置QPBOC交易金额，交易类型，参考号
	 * @param qpbocTradeData 交易必要信息
	 * @param listener 回调接口
	 */
	
	public void MfqpbocStartTrade(MPosQPBOCStartTradeParameter qpbocTradeData, QpbocStartListener listener)
	{
		
		
	}
	
	/**
	 * 读取一条脱机交易流水信息
	 * @param index 指定要读取的行
	 * @param listener
	 */
	
	public void MfreadAOfflineFlow(int index, ReadOfflineFlowListener listener)
	{
		
		
	}
	
	/**
	 * 获取脱机交易流水总数
	 * @param listener
	 */
	
	public void MfgetOfflineFlowNum(GetOfflineFlowNumListener listener)
	{
		
		
	}
	
	/**
	 * 删除一条或多条脱机交易流水
	 * @param flag
	 * @param listener
	 */
	
	public void MfdeleteAOfflineFlow(int flag, DeleteOfflineFlowListener listener)
	{
		
		
	}
	
	/**
	 * 删除所有脱机交易流水
	 * @param listener
	 */
	
	public void MfdeleteAllOffilineFlow(DeleteAllOfflineFlowListener listener)
	{
		
		
	}
	
	/**
	 * 取消交易
	 * <pre>
	 * 1.刷卡前取消刷卡
	 * 2.刷卡后，但是未上传刷卡信息时。取消本次交易 ，比如在输入密码 时
	 * </pre>
	 */
	
	public void MfcancleTrade()
	{
		// Uses the same Controler.CancelComm call as MfstopSearchDev and MfbreakOpenProcess, so
		// one call stops whichever operation is in progress.
		Controler.CancelComm();
	}
	
	/**
	 * 使刷卡头进入固件更新模式
	 * @param listener 回调
	 */
	
	public void MfenterFirmwareUpdateMode(EnterFirmwareUpdateModeListener listener)
	{
		//设备不支持
		
		
	}
	
	/**
	 *  更新刷卡头
	 * @param filePath 固件下载路径
	 * @param cb 固件下载情况回调
	 */
	
	public void MfupdateFirmware(String filePath, DownloadCallback cb)
	{
		//设备不支持
		
		
	}
	
	/**
	 * 取得刷卡头返回的加密PIN block
	 * 用于比如说：取IC卡PIN的密文
	 * @param pin PIN值
	 * @param listener
	 */
	public void MfgetEncPinblock(String pin, GetEncPinblockListener listener) 
	{
		log("MfgetEncPinblock");
		// The PIN is converted with the default charset and combined with the pan kept from the
		// last track read or MfstartPBOC call, so a card must be read on this instance first.
		CalPinResult r = Controler.CalPin(pin.getBytes(), pan);
		if(r.commResult.equals(COMMRET.NOERROR))
		{
			listener.GetEncPinblockSucc(r.pinBlock);
		}
		else
		{
			listener.onError(r.commResult.ordinal(), r.commResult.toDisplayName());
		}
	}
	/**
	 * Inner class, so it reaches the enclosing instance's dsl field to report each found device
	 * while MfstartSearchDev is waiting.
	 */
	class BluetoothReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Any exception while handling a broadcast is swallowed, so one malformed broadcast
			// cannot crash the receiver's thread.
			try {
				if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
				{
					BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                if(btDevice!=null)
	                {
	                	Log.v(TAG, "Name : "+btDevice.getName() +" Address: "+btDevice.getAddress());
	                	DeviceInfo devinfo = new DeviceInfo();
	                	devinfo.setDevChannel(CONNECTMODE.BLUETOOTH);
	                	// The Bluetooth address becomes the identifier that MfopenDevice later
	                	// passes to Controler.connectPos.
	                	devinfo.setIdentifier(btDevice.getAddress());
	                	devinfo.setName(btDevice.getName());
	                	// Devices found when no search has set dsl are still logged but are not
	                	// passed to any listener.
	                	if(dsl!=null)
	                	{
	                		dsl.discoverOneDevice(devinfo);
	                	}
	                	showmsg("找到蓝牙设备"+btDevice.getName());
	                }	
				}
				else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction()))
				{
					// disconnects are not handled here
				}			
			} catch (Exception e) {
			}
		}
	}
}
