/*
 * Wraps a Bluetooth card reader behind one shared MposMain instance that reports every outcome to
 * an MposListener. Public methods on MposMain return at once and pass their arguments, plus an
 * IApiReturn callback where a result is expected, to an ApiExecutorService built around an
 * MposMainLongTask, whose methods with the same argument lists make the blocking Controler SDK
 * calls and exchange raw framed commands. A session scans or lists bonded devices, connects by MAC
 * address, stores the terminal number, and reads a magnetic or chip card with startPOS. It then
 * returns the online authorisation reply through sendPayResult. Discovery results arrive through a
 * broadcast receiver registered in the constructor. The long task shares the connected Device and
 * the last card read with the outer class.
 */
package com.mf.mpos.yj;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.mf.mpos.lefu.IOnError;
import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.CONNECTMODE;
import com.mf.mpos.pub.CommEnum.ECASHPERMIT;
import com.mf.mpos.pub.CommEnum.EMVDEALONLINERSP;
import com.mf.mpos.pub.CommEnum.EMVEXECTYPE;
import com.mf.mpos.pub.CommEnum.FORCEONLINE;
import com.mf.mpos.pub.CommEnum.OPENCARDTYPE;
import com.mf.mpos.pub.CommEnum.STARTEMVRESULT;
import com.mf.mpos.pub.CommEnum.SWIPECARDTYPE;
import com.mf.mpos.pub.CommEnum.TRANSTYPE;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.MFUtils;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yeepay.DeviceParamterHelper;
import com.yeepay.mpos.support.DeviceParamter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MposMain {
	/**
	 * Forwards each discovered device to the listener; it is registered in the constructor for
	 * found and ACL-disconnected broadcasts, and any exception raised while handling one is
	 * swallowed.
	 */
	class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {//接收蓝牙广播

            try {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    //通过intent获取搜索到的蓝牙设备的对象
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // The extra can be absent, so only a non-null device is logged and reported.
                    if (btDevice != null) {
                        // 添加找到的通信设备
                        Log.v(TAG, "Name : " + btDevice.getName() + " Address: " + btDevice.getAddress());

                        showmsg("找到蓝牙设备 " + btDevice.getName() + " " + btDevice.getAddress());
                        listener.onFindDevice(btDevice);

                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {      //当另一设备的链接断开时调用
                }

            } catch (Exception e) {
            }

        }

    }

    /**
     * Lazy singleton: only the first call's context and listener are used, and later calls return
     * the existing instance while ignoring their arguments.
     */
    public static MposMain getMposMain(Context _context, MposListener listener) {
        if (instance == null) {
            instance = new MposMain(_context, listener);
        }
        return instance;
    }

	static final String TAG="MposMain";
	
	/**
	 * Holds the single instance created by getMposMain; nothing in this class clears it, so
	 * releaseDevice does not let a new instance be built.
	 */
	static MposMain instance = null;
	
	Context context;
	BluetoothReceiver bluetoothReceiver;
	MposListener listener;


	/**
	 * Holds the blocking side of each public operation: it talks to the reader synchronously and
	 * reports back through the outer listener via apiExecutor.
	 */
	public class  MposMainLongTask
	{
        /**
         * Holds one card read as parsed from the reader's response; the magnetic-stripe path
         * leaves serialNum, iccData and pinblock null.
         */
        class startPosInfo {
            public String randomNumber;
            public String maskedPAN;
            public String expiryDate;
            public String cardHolderName;
            public int track1Length;
            public int track2Length;
            public int track3Length;
            public String encTracks;
            public String cardMAC;
            public String ksn;
            public String formatID = "0";

            //刷卡类型 0-磁条卡 1-IC卡
            public String cardType;
            public String servicecode;
            public String serialNum;
            public String iccData;
            public boolean isIC;
            public String pinblock;
        }

        /**
         * Holds the most recent successful card read, the one startGetCardNo answers from; it is
         * replaced on every successful read and stays null until the first one.
         */
        startPosInfo last;

        /**
         * Result handed to the connect callback: bConnected is always set, while dev is filled
         * only when the connection succeeded.
         */
        class conectionDeviceret{
            Device dev;
            boolean bConnected;
        }

        MposMain mposMain;

        /**
         * Connects by MAC address and, only on success, queries the device info and the KSN/PSAM
         * data to build a Device, which it also publishes as the outer current device.
         */
        public  conectionDeviceret conectionDevice(String devicemac)
        {
                conectionDeviceret ret = new conectionDeviceret();

                ConnectPosResult r = Controler.connectPos(devicemac);
                ret.bConnected = r.bConnected;
                if (r.bConnected)
                {
                    ReadPosInfoResult deviceinfo = Controler.ReadPosInfo2();
                    GetCSwiperKsnResult kr = Controler.GetCSwiperKsn();

                    DeviceParamterHelper dp = new DeviceParamterHelper();


                    ret.dev = new Device();
                    // The reader reports battery as a level out of 5, scaled here with integer
                    // arithmetic, e.g. level 3 gives 3*100/5 = 60 and level 5 gives 100.
                    ret.dev.batteryPercentage = deviceinfo.btype * 100 / 5;

                    // Reads back the terminal number that finishInitDevice stored, so a device
                    // connected before initialisation gets whatever value was saved earlier.
                    ret.dev.terminalId = dp.getParameter(DeviceParamter.DeviceParamTrmnlNo);
                    ret.dev.uid = deviceinfo.sn;

                    ret.dev.softVersion = deviceinfo.posVer;
                    ret.dev.psamNo = kr.padid;

                    MposMain.this.current = ret.dev;
                    return ret;
                }
                return ret;
        }

        /**
         * Persists the terminal number for later connections and, if a device is already
         * connected, updates its cached copy at once; it always returns 0.
         */
        public int finishInitDevice(String terminalId, String merchant, String merhantName)
        {
            DeviceParamterHelper dv = new DeviceParamterHelper();
            dv.addParameter(DeviceParamter.DeviceParamTrmnlNo, terminalId);

            if(MposMain.this.current!=null)
                MposMain.this.current.terminalId = terminalId;

            return 0;
        }

        /**
         * Runs one card-present flow and reports progress, track data, cancel or error through the
         * listener; it returns the startPosInfo, which stays mostly empty on any failure path.
         */
        public startPosInfo startPOS(String orderId, String transLogo, double cash, TRANSTYPE cTransType)
        {
            startPosInfo ret = new startPosInfo();

           // The cast truncates toward zero, so 12.99 becomes 12; callers must already pass the
           // amount in the reader's smallest unit.
           long amount = (long) cash;
                String random = transLogo;
                String appendData = orderId;
                // Status 0 marks the start of the flow; 4 is sent later, once track data has been
                // read.
                onTransStatusChange(0);

                // Waits up to 60 for a swiped or inserted card; its result decides which of the
                // branches below runs.
                OpenCardReaderResult result = Controler.OpenCardReader(" ", amount, 60, OPENCARDTYPE.COMBINED, "");

                // A cancelled wait is reported as a user cancel rather than as error code 1.
                if (!result.commResult.equals(COMMRET.NOERROR)) {
                    if (result.commResult.equals(COMMRET.CANCEL))
                        onTradeCancel();
                    else

                        onError(1, result.commResult.toDisplayName());
                } else if (result.cardType.equals(SWIPECARDTYPE.MAGCARD)) {

                    // Command 0x8005 asks the reader for encrypted magnetic-stripe data, keyed by
                    // the transaction logo and order id.
                    MessageSend send = new MessageSend(0x8005);
                    send.Add(random);
                    send.AddLL(appendData);
                    MessageRecv retMap = MessageComm.blue_comm_prc(send);
                    COMMRET commResult = retMap.getCommRet();
                    if (commResult == COMMRET.NOERROR) {
                        // A non-zero status byte means the reader could not read the card,
                        // reported as error code 2.
                        int retCode = retMap.readByte();

                        if (retCode == 0) {

                            //模式类型
                            ret.formatID = "0";
                            // Fields are consumed from the response in sequence, so these reads
                            // must keep the reader's reply order; reordering or dropping one
                            // misaligns every later field.
                            ret.ksn = retMap.readString(36);		//ksn号
                            ret.encTracks = Misc.hex2asc(retMap.readLLByte()); //加密三磁道数据的密文

                            ret.track1Length = retMap.readByte();	//1磁道加密数据长度
                            ret.track2Length = retMap.readByte();	//2磁道加密数据长度
                            // Any non-zero track 2 length is replaced by a fixed 24 (2 * 12), and
                            // zero stays zero.
                            ret.track2Length = ret.track2Length > 0 ? (2 * 12) : 0;

                            ret.track3Length = retMap.readByte();	//3磁道加密数据长度
                            if (ret.track3Length > 0) {
                                // Track 3 length is derived from the hex text, not taken from the
                                // reader: the first 48 characters are set aside and the rest
                                // halved, e.g. 160 hex characters give (160 - 48) / 2 = 56.
                                ret.track3Length = (ret.encTracks.length() - 48) / 2;
                            }
                            ret.randomNumber = Misc.hex2asc(retMap.readBytes(4));		//随机数

                            ret.maskedPAN = Misc.removef(retMap.readLLString(true));		//掩码卡号

                            ret.expiryDate = Misc.hex2asc(retMap.readBytes(2));		//卡片有效期

                            ret.cardHolderName = "";		//持卡人姓名

                            //刷卡类型 0-磁条卡 1-IC卡
                            ret.cardType = "0";
                            ret.servicecode = retMap.readString(3);		//服务码

                            ret.cardMAC = Misc.hex2asc(retMap.readBytes(8));		//卡号MAC
                            ret.iccData = null;	//IC卡数据域, 磁条卡无此域
                            ret.isIC = false;
                            ret.pinblock = null;
                            ret.serialNum = null;
                            onTransStatusChange(4);
                            // Saved before notifying so startGetCardNo can answer from this read.
                            last = ret;
                            onGetTrackData(ret.maskedPAN, ret.iccData);

                        } else {

                            onError(2, "读卡失败");
                        }
                    } else {
                        onError(1, commResult.toDisplayName());
                    }
                } else if (result.cardType.equals(SWIPECARDTYPE.ICCARD)) {
                    onDetectIcc();
                    onDecodingStart();

                    // Starts a full EMV run with electronic cash forbidden and forced online, so
                    // the card flow ends in an online request answered later through
                    // sendPayResult.
                    StartEmvResult resultStartEmv = Controler.StartEmv(amount, 0, cTransType, ECASHPERMIT.FORBIT, EMVEXECTYPE.FULL, FORCEONLINE.YES);

                    if (!resultStartEmv.commResult.equals(COMMRET.NOERROR)) {
                        onError(1, resultStartEmv.commResult.toDisplayName());
                    } else {
                        // REJECT and FAIL both stop the flow as error code 3; other results go on
                        // to read the card data.
                        if (resultStartEmv.execResult.equals(STARTEMVRESULT.REJECT) ||
                                resultStartEmv.execResult.equals(STARTEMVRESULT.FAIL)) {
                            onError(3, resultStartEmv.execResult.name());
                        } else {

                            //需要从卡片读取的EMV标签
                            List<byte[]> tags = new ArrayList<byte[]>();
                            tags.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
                            tags.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
                            tags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
                            tags.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
                            tags.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
                            tags.add(EmvTagDef.EMV_TAG_95_TM_TVR);
                            tags.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
                            tags.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);
                            tags.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
                            tags.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
                            tags.add(EmvTagDef.EMV_TAG_82_IC_AIP);
                            tags.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
                            tags.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);
                            tags.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
                            tags.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);
                            tags.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);
                            tags.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);
                            tags.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
                            tags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
                            tags.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
                            tags.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
                            tags.add(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA);
                            tags.add(EmvTagDef.EMV_TAG_4F_IC_AID);
                            tags.add(EmvTagDef.EMV_TAG_9F21_TM_TRANSTIME);
                            tags.add(EmvTagDef.EMV_TAG_9F39_TM_POSENTMODE);
                            tags.add(EmvTagDef.EMV_TAG_9B_TM_TSI);
                            tags.add(EmvTagDef.EMV_TAG_9F12_IC_APNAME);
                            tags.add(EmvTagDef.EMV_TAG_50_IC_APPLABEL);
                            tags.add(EmvTagDef.EMV_TAG_5A_IC_PAN);
                            tags.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
                            tags.add(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE);
                            tags.add(EmvTagDef.EMV_TAG_9F40_TM_CAP_AD);

                            // Sums the tag lengths first so the tags can be packed back-to-back
                            // into one exactly sized buffer for the request.
                            int tagBuffLen = 0;
                            for (byte[] bs : tags)
                                tagBuffLen += bs.length;
                            byte[] tagBuff = new byte[tagBuffLen];
                            int index = 0;
                            for (byte[] b : tags) {
                                System.arraycopy(b, 0, tagBuff, index, b.length);
                                index += b.length;
                            }


                            // Command 0x8006 is the chip-card counterpart of 0x8005 and also
                            // carries the requested tag list.
                            MessageSend send = new MessageSend(0x8006);
                            send.Add(random);
                            send.AddLL(appendData);
                            send.AddLL(tagBuff);

                            MessageRecv retMap = MessageComm.blue_comm_prc(send);
                            COMMRET commResult = retMap.getCommRet();
                            if (commResult == COMMRET.NOERROR) {
                                //模式类型
                                ret.formatID = "0";
                                ret.ksn = retMap.readString(36);		//ksn号
                                ret.encTracks = Misc.hex2asc(retMap.readLLByte()); //加密三磁道数据的密文

                                ret.track1Length = retMap.readByte();	//1磁道加密数据长度
                                ret.track2Length = retMap.readByte();	//2磁道加密数据长度
                                ret.track2Length = ret.track2Length > 0 ? (2 * 12) : 0;
                                ret.track3Length = retMap.readByte();	//3磁道加密数据长度

                                if (ret.track3Length > 0) {
                                    ret.track3Length = (ret.encTracks.length() - 48) / 2;
                                }
                                ret.randomNumber = Misc.hex2asc(retMap.readBytes(4));		//随机数
                                ret.maskedPAN = Misc.removef(retMap.readLLString(true));		//掩码卡号

                                ret.expiryDate = Misc.hex2asc(retMap.readBytes(2));		//卡片有效期
                                ret.cardHolderName = "";		//持卡人姓名

                                //刷卡类型 0-磁条卡 1-IC卡
                                ret.cardType = "1";
                                ret.servicecode = retMap.readString(3);		//服务码
                                ret.cardMAC = Misc.hex2asc(retMap.readBytes(8));		//卡号MAC

                                // After the fields it shares with the magnetic path, the chip
                                // reply adds a serial number and the IC data, read in that order.
                                ret.serialNum = Misc.hex2asc(retMap.readLLByte());
                                ret.iccData = Misc.hex2asc(retMap.readLLByte());	//IC卡数据域, 磁条卡无此域
                                ret.isIC = true;
                                ret.pinblock = null;

                                onTransStatusChange(4);
                                last = ret;
                                onGetTrackData(ret.maskedPAN, ret.iccData);

                            } else {
                                onError(1, commResult.toDisplayName());
                            }

                        }
                    }
                    // Ends the EMV session on every chip-card outcome, including errors, once the
                    // request has been made.
                    Controler.EndEmv();

                } else if (result.cardType.equals(SWIPECARDTYPE.USERCACEL)) {
                    onTradeCancel();

                } else if (result.cardType.equals(SWIPECARDTYPE.TIMEOVER)) {
                    //超时等同用户撤销
                    onTradeCancel();
                } else {
                    // Any other card type is reported as error code 4 with its display name.
                    onError(4, result.cardType.toDisplayName());
                }
            return  ret;
        }

        private void onTimeout() {

        }

        /**
         * Runs the cancel callback through WaitRet and sets the return value to 1 from inside it.
         */
        private void onTradeCancel() {
            apiExecutor.WaitRet(new Runnable() {
                @Override
                public void run() {
                    listener.onFlotCardCancer();
                    apiExecutor.SetRet(1);
                }
            });
        }

        private void onDecodingStart() {

        }

        private void onDetectIcc() {

        }

        /**
         * Error codes used in this class: 1 communication failure, 2 magnetic read failure, 3 EMV
         * rejected or failed, 4 unexpected card type, 5 online response not accepted.
         */
        private void onError(final int i, final String displayName) {
            apiExecutor.WaitRet(new Runnable() {
                @Override
                public void run() {
                    listener.onYJEMVError(i,displayName);
                }
            });

        }

        /**
         * Listener calls for status and track data go through mainLooperPost, while cancel and
         * error go through WaitRet.
         */
        private void onTransStatusChange(final int status) {
            apiExecutor.mainLooperPost(new Runnable() {
                @Override
                public void run() {
                    listener.onTransStatusChange(status);
                }
            });
        }

        void onGetTrackData(final String txtPan, final String data) {
            apiExecutor.mainLooperPost(new Runnable() {
                @Override
                public void run() {
                    listener.onGetTrackData(txtPan,data);
                }
            });
        }

        /**
         * Passes the host's TLV reply to the card for the second EMV step, always with true as the
         * first argument whatever succeed says; tlvData must be non-null because its length is
         * read.
         */
        public int sendPayResult(boolean succeed, String result, byte[] tlvData) {

            // An accepted reply gives IC response 0, and a refused one gives 1 followed by error
            // code 5.
            EmvDealOnlineRspResult res = Controler.EmvDealOnlineRsp(true, tlvData, tlvData.length);

            if(res.commResult.equals(COMMRET.NOERROR))
            {
                if (res.authResult.equals(EMVDEALONLINERSP.SUCC)) {
                    onICResponse(0, null, null);

                } else {
                    onICResponse(1, null, null);
                    onError(5, res.authResult.name());
                }
            }else
            {
                onError(1, res.commResult.toDisplayName());

            }


            return 0;
        }

        private void onICResponse(int i, Object o, Object o1) {
            apiExecutor.mainLooperPost(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * Needs an earlier successful startPOS read, because last is assigned only there.
         */
        public String startGetCardNo() {
           return last.maskedPAN;
        }
    }

	/**
	 * Created in the constructor around a fresh MposMainLongTask; every public asynchronous method
	 * below goes through it.
	 */
	ApiExecutorService apiExecutor;

	public void setScreenLight(int gary) {

	}

	public void LcdString(int x, int y, String data) {

	}

	/**
	 * Returns 1 at once; the argument list matches MposMainLongTask.finishInitDevice, which stores
	 * the terminal number.
	 */
	public int finishInitDevice(String terminalId,String merchant, String merhantName) {

        apiExecutor.run(terminalId,merchant,merhantName);
        return 1;
	}

	public Device getDeviceInfo() {
		return current;
	}

	public String getApiVersion() {

        return Controler.SDKVer();
	}

	public int reSetMasterkey(String mastkey) {
		return -1;
	}

	/**
	 * Returns 0 immediately; the outcome reaches the listener through the long task's IC response
	 * and error callbacks, not through this callback.
	 */
	public int sendPayResult(boolean succeed,String result,byte[] filed55) {

        apiExecutor.run(succeed, result, filed55,
                new IApiReturn() {
                    @Override
                    public void OnReturn(Object o) {

                    }
                });
        return 0;
 	}

	/**
	 * Aborts the reader communication in progress, such as a pending card wait; a cancelled wait
	 * then surfaces as a trade cancel.
	 */
	public int cancelWaitForCard() {
        Controler.CancelComm();
		return 1;
	}
	/**
	 * The card number comes back through onBackCardNo as the result passed to the callback.
	 */
	public int startGetCardNo() {
        apiExecutor.run(new IApiReturn() {
            @Override
            public void OnReturn(Object cardNo) {

                listener.onBackCardNo((String) cardNo);
            }
        });
        return 1;
    }

   public Set<BluetoothDevice> getBondedDevices()
   {
       BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

       return btAdapter.getBondedDevices();
   }

   /**
    * Switches Bluetooth on if needed and restarts discovery; it returns 1 when discovery started,
    * and devices arrive through BluetoothReceiver.
    */
   public int startScanDevice() {

       BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
       if (!btAdapter.isEnabled())
           btAdapter.enable();

       showmsg("正在搜索设备。.");
       // Cancelling first restarts a scan that is already running.
       btAdapter.cancelDiscovery();
       return btAdapter.startDiscovery() ? 1 : 0;
   }

   /**
    * Connects asynchronously by the device's address; the listener hears onDeviceConnected or
    * onDeviceConnectTimeout.
    */
   public  void conectionDevice(final BluetoothDevice device, boolean secure)
   {
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is stopped before connecting, as Android advises, since an active scan slows
        // Bluetooth connections.
        btAdapter.cancelDiscovery();

       apiExecutor.run(device.getAddress(), new IApiReturn() {
           @Override
           public void OnReturn(Object o) {
                // The callback's result is the conectionDeviceret built by the long task's
                // conectionDevice.
                MposMainLongTask.conectionDeviceret r = (MposMainLongTask.conectionDeviceret) o;

                if(r.bConnected)
                {
                    listener.onDeviceConnected();

                }else
                {
                    listener.onDeviceConnectTimeout();
                }
           }
       });
   }




    void showmsg(String msg)
    {
        log(msg);
    }

    /**
     * The SDK is initialised for Bluetooth before the executor and receiver are set up, so later
     * calls find Controler ready.
     */
    MposMain(Context _context, MposListener listener)
    {
        this.context = _context;
        this.listener = listener;
        Controler.Init(_context, CONNECTMODE.BLUETOOTH);
        apiExecutor = new ApiExecutorService(new MposMainLongTask(), _context);
        registerReceiver();
    }

	/**
	 * Joins all arguments with spaces and logs them at warning level, writing null as "null" and
	 * byte arrays as hex.
	 */
	static void log(Object... argv) {
		int length = argv.length;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < length; ++i) {
			Object object = argv[i];
			if (object == null) {
				buffer.append("null");
			} else if (object.getClass().getCanonicalName().equals("byte[]")) {
				byte b[] = (byte[]) object;
				buffer.append(MFUtils.printHex(b, b.length > 100 ? 100 : b.length));
			} else {
				buffer.append(object.toString());
			}
			buffer.append(" ");
		}
		Log.w(TAG, buffer.toString());
	}

	/**
	 * Set by a successful connection and returned by getDeviceInfo; it stays null until then.
	 */
	Device current=null;
	
	/**
	 * Reports a failure under the ordinal of COMMRET.OTHERERR as its error code.
	 */
	void errorother(IOnError err,String msg)
	{
		err.onError(COMMRET.OTHERERR.ordinal(),msg);
	}

    void registerReceiver()
    {
        try{
            bluetoothReceiver=new BluetoothReceiver();
            //广播过滤器并绑定事件，动态注册接收器
            IntentFilter filter=new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);//用BroadcastReceiver来取得搜索结果
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // Registered on the application context so the receiver is not tied to the caller's
            // own context lifetime; a failure is only printed.
            context.getApplicationContext().registerReceiver(bluetoothReceiver,filter);
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }

    /**
     * Must use the same application context as registerReceiver; unregistering a receiver that is
     * not registered throws, which is only printed here.
     */
    void unregisterReceiver()
    {
        try{
            context.getApplicationContext().unregisterReceiver(bluetoothReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 at once; the card read runs in the long task, and its results arrive through
     * listener callbacks.
     */
    public int startPOS(final String orderId, final String transLogo, final double cash, TRANSTYPE transType) {
        apiExecutor.run(orderId, transLogo, cash, transType,new IApiReturn() {
            @Override
            public void OnReturn(Object o) {

            }
        });
        return 1;

    }

    /**
     * Disconnects the reader before tearing down the SDK; the broadcast receiver stays registered.
     */
    public void releaseDevice() {
        Controler.disconnectPos();
        Controler.Destory();
    }
}
