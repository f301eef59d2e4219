/*
 * Connects to a terminal through the static Controler, either by Bluetooth address or through the
 * audio jack, and gives the caller an MposDevicemf wrapping it. Each connect call re-initialises
 * Controler in the chosen mode and records the caller's listener. It then reports success with the
 * new device, or fail with a fixed message. The previous device is destroyed only when the new
 * connection succeeds. The constructor installs a global Controler listener that forwards plug-out
 * events to the listener recorded by the latest connect call. A static test method connects to a
 * fixed address and carries helpers that read, write and log the terminal's parameters and card
 * data.
 */
package com.mf.mpos.yeepay;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.util.Misc;
import com.yeepay.mpos.support.DeviceParamter;
import com.yeepay.mpos.support.MposCardInfo;
import com.yeepay.mpos.support.MposCardListener;
import com.yeepay.mpos.support.MposDevice;
import com.yeepay.mpos.support.MposDeviceEventListener;
import com.yeepay.mpos.support.MposDriver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MposDrivermf implements MposDriver {
	/**
	 * Last successfully connected device; null until the first success, and left unchanged when a
	 * later connect fails.
	 */
	MposDevice current=null;
	Handler mHandler = null;

	Context cxt;
	static String TAG="MposDrivermf";
	public MposDrivermf(Context context) {
		this.cxt = context;
		// initDriver always returns true here, and its result is ignored.
		initDriver();
		// Replaces the global Controler listener, so the most recently constructed driver receives
		// plug events. Unplug goes to the listener from the last connect attempt; if no connect
		// has been made yet, currentlistener is still null and an unplug is ignored.
		com.mf.mpos.pub.Controler.listener=new Controler.IControlerListener(){
			@Override
			public void device_Plugout(String address) {
				if(currentlistener!=null){
					currentlistener.closed();
				}
			}
			@Override
			public void device_Plugin(String address) {
			}
		};

	}

	@Override
	public void connectionDevice(String blueToothAddress,final MposDeviceEventListener listener) {
		// Controler is re-initialised on every call, which lets a reconnect follow
		// MposDevicemf.disconnect, since disconnect tears Controler down.
		Controler.Init(cxt, CommEnum.CONNECTMODE.BLUETOOTH, 0);
		// Stored before connecting, so a plug-out raised during or after this attempt reaches this
		// listener even if the attempt fails.
		currentlistener=listener;

		// The listener is called before this method returns, on the calling thread.
		ConnectPosResult re = Controler.connectPos(blueToothAddress);

		if(re.bConnected){

			// The old device is released only after the new link is up, so a failed attempt leaves
			// the previous device in place.
			if(current!=null){
					current.destory();
			}
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			// The remote name is passed on because MposDevicemf checks its MP prefix to decide
			// whether an LCD and a PIN keyboard exist.
			BluetoothDevice mCurrentDevice = btAdapter.getRemoteDevice(blueToothAddress);
			current = new MposDevicemf(mCurrentDevice.getName());

			listener.success(current);
		}else{
			listener.fail("连接失败");
		}

	}
	/**
	 * Listener from the most recent connect attempt, whether it succeeded or not; read by the
	 * plug-out hook.
	 */
	MposDeviceEventListener currentlistener;
	@SuppressLint("HandlerLeak")
	@Override
	public void connectionDeviceByAudio(final MposDeviceEventListener listener) {

		// Same sequence as connectionDevice, but in audio mode.
		Controler.Init(cxt, CommEnum.CONNECTMODE.AUDIO, 0);
		currentlistener=listener;
		// Audio mode has no address, so an empty string is passed.
		ConnectPosResult re = Controler.connectPos("");

		if(re.bConnected){

			if(current!=null){
				current.destory();
			}

			// An empty name makes hasLCD and hasPinKeyboard false; the audio mode check there
			// gives the same result.
			current = new MposDevicemf("");
			listener.success(current);
		}else{
			listener.fail("连接失败");
		} 
		
	}

	@Override
	public MposDevice getCurrentDevice() {
		// Null before the first successful connection.
		return current;
	}

	@Override
	public boolean initDriver() {
		return true;
	}

	/**
	 * Keeps only the last four characters for logging: null stays null, four or fewer characters
	 * become ****, and 1234567890123456 becomes ****3456.
	 */
	private static String maskAccount(String account) {
		if (account == null) {
			return null;
		}
		if (account.length() <= 4) {
			return "****";
		}
		return "****" + account.substring(account.length() - 4);
	}

    /**
     * Sample run that connects over Bluetooth and logs events; the success callback does nothing
     * further.
     */
    static  public  void test(final  Context context ){
        MposDrivermf driver = new MposDrivermf(context);
        driver.connectionDevice("88:1B:99:03:1C:BF", new MposDeviceEventListener() {
            // Card listener that logs only in readCardSuccess; every other callback is empty.
            MposCardListener carlistener = new MposCardListener() {
                @Override
                public void cancelPinInput() {
                }

                @Override
                public void cancelReadCard() {

                }

                @Override
                public void emvSecondIssuanceSuccess(MposCardInfo mposCardInfo) {

                }

                @Override
                public void failReadCard() {

                }

                @Override
                public void inputPinSuccess(MposCardInfo mposCardInfo) {

                }

                @Override
                public void notifyPinInput() {
                }

                @Override
                public void notifyReadCard() {

                }


                @Override
                public void readCardSuccess(MposCardInfo info) {

                    Log.v(TAG, "readCardSuccess");
                    Log.v(TAG, "isICCard:" + info.isICCard());
                    // The account is masked before logging, so the full card number does not reach
                    // the log from here.
                    Log.v(TAG, "getAccount:" + maskAccount(info.getAccount()));

                    // Byte-array fields are converted with Misc.hex2asc before logging; string and
                    // number fields are logged as they are.
                    Log.v(TAG, "getIcAID:" + Misc.hex2asc(info.getIcAID()));
                    Log.v(TAG, "getIcAPPNM:" + info.getIcAPPNM());

                    Log.v(TAG, "getIcAPPLAB:" + info.getIcAPPLAB());
                    Log.v(TAG, "getIcATC:" + Misc.hex2asc(info.getIcATC()));
                    Log.v(TAG, "getIcCardSeqNumber:" + info.getIcCardSeqNumber());

                    Log.v(TAG, "getIcTVR:" + Misc.hex2asc(info.getIcTVR()));
                    Log.v(TAG, "getIcTSI:" + Misc.hex2asc(info.getIcTSI()));
                    Log.v(TAG, "getIcTC:" + Misc.hex2asc(info.getIcTC()));

                }
            };

            // Requests 24 parameters in one getParameters call, logs each returned key and value,
            // and returns the map.
            Map<DeviceParamter, String> readall(MposDevice dev) {

                List<DeviceParamter> p = new ArrayList<>();
                p.add(DeviceParamter.DeviceParamTrmnlNo);
                p.add(DeviceParamter.DeviceParamMerchNo);
                p.add(DeviceParamter.DeviceParamBatchNo);
                p.add(DeviceParamter.DeviceParamFlowNo);
                p.add(DeviceParamter.DeviceParamSignFlag);
                p.add(DeviceParamter.DeviceParamSettleFlag);
                p.add(DeviceParamter.DeviceParamParamterVersion);
                p.add(DeviceParamter.DeviceParamParamterTaskId);
                p.add(DeviceParamter.DeviceParamSoftVersion);
                p.add(DeviceParamter.DeviceParamSoftTaskId);
                p.add(DeviceParamter.DeviceParamMerchNm);
                p.add(DeviceParamter.DeviceParamDebitTotalAmount);
                p.add(DeviceParamter.DeviceParamDebitTotalCount);
                p.add(DeviceParamter.DeviceParamCreditTotalAmount);
                p.add(DeviceParamter.DeviceParamCreditTotalCount);
                p.add(DeviceParamter.DeviceParamSignedDate);
                p.add(DeviceParamter.DeviceParamLastOrderPrintStatus);
                p.add(DeviceParamter.DeviceParamMerchCode);
                p.add(DeviceParamter.DeviceParamUpadteUrl);
                p.add(DeviceParamter.DeviceParamUnconfirmRecord);
                p.add(DeviceParamter.DeviceParamTmsFlag);
                p.add(DeviceParamter.DeviceParamPosYear);
                p.add(DeviceParamter.DeviceParamPosDate);
                p.add(DeviceParamter.DeviceParamPosSN);
                Map<DeviceParamter, String> r = dev.getParameters(p);

                Iterator<Map.Entry<DeviceParamter, String>> iterator = r.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<DeviceParamter, String> entry = iterator.next();
                    Log.d(TAG, entry.getKey().name() + " : " + entry.getValue());
                }

                return r;
            }

            // Overwrites the given map with fixed sample values, including non-ASCII merchant text
            // and 14-digit date strings, then writes them all in one addParameters call.
            void writeall(MposDevice dev, Map<DeviceParamter, String> r) {
                r.put(DeviceParamter.DeviceParamTrmnlNo, "12345678");

                r.put(DeviceParamter.DeviceParamMerchNo, "12345中文678");
                r.put(DeviceParamter.DeviceParamBatchNo, "654321");
                r.put(DeviceParamter.DeviceParamFlowNo, "1234567");
                r.put(DeviceParamter.DeviceParamSignFlag, "1");
                r.put(DeviceParamter.DeviceParamSettleFlag, "2");
                r.put(DeviceParamter.DeviceParamParamterVersion, "ParamterVersion");
                r.put(DeviceParamter.DeviceParamParamterTaskId, "6666");
                r.put(DeviceParamter.DeviceParamSoftVersion, "111");
                r.put(DeviceParamter.DeviceParamSoftTaskId, "2222");
                r.put(DeviceParamter.DeviceParamMerchNm, "60的方式的发送到发送到发送到分手费");
                r.put(DeviceParamter.DeviceParamDebitTotalAmount, "11111");
                r.put(DeviceParamter.DeviceParamDebitTotalCount, "22222");
                r.put(DeviceParamter.DeviceParamCreditTotalAmount, "33333");
                r.put(DeviceParamter.DeviceParamCreditTotalCount, "44444");
                r.put(DeviceParamter.DeviceParamSignedDate, "20150302012014");

                r.put(DeviceParamter.DeviceParamLastOrderPrintStatus, "3");
                r.put(DeviceParamter.DeviceParamMerchCode, "01234567890");
                r.put(DeviceParamter.DeviceParamUpadteUrl, "DeviceParamUpadteUrl");
                r.put(DeviceParamter.DeviceParamUnconfirmRecord, "55555");
                r.put(DeviceParamter.DeviceParamTmsFlag, "4");
                r.put(DeviceParamter.DeviceParamPosYear, "2015");
                r.put(DeviceParamter.DeviceParamPosDate, "20151126093121");
                r.put(DeviceParamter.DeviceParamPosSN, "DeviceParamPosSN");

                dev.addParameters(r);
            }


            @Override
            public void fail(String arg0) {

            }

            @Override
            public void success(MposDevice dev) {
            }

            @Override
            public void closed() {
                Log.v(TAG, "MposDeviceEventListener closed");
            }
        });
    }
}
