/*
 * Manages one Bluetooth link through BlueCom. connectDevice closes any open link and opens a new
 * one for a MAC address within a timeout. The send methods then write commands in packets, and
 * sendData also waits for the reply. Each public call rereads the state from blueCom, so
 * isConnecion only mirrors the latest check. Byte helpers for big-endian ints, an XOR check byte
 * and digit strings sit alongside.
 */
package com.zaldalia.p27.lib.bluetooth3;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.util.DCCharUtils;

import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ConnectDevice extends Thread
{
	private static final String TAG="ConnectDevice";
	private boolean isConnecion=false;
	/**
	 * Starts as a no-argument instance so that isConnect and closeConn can run before the first
	 * connectDevice; each connectDevice replaces it.
	 */
	private BlueCom blueCom=new BlueCom();
	private byte[] jieshou=new byte [5000];
	
	
	/**
	 * An open link is closed before the reference is replaced, so the old connection is not left
	 * open once its BlueCom is dropped.
	 */
	public void connectDevice(String MAC,Context context,long outTime)
	{
		isConnecion=blueCom.isConnect();
		if(isConnecion)
		{
			DCCharUtils.showLogD(TAG,"connectDevice is connection begfore");
			blueCom.closeConn();
			DCCharUtils.showLogD(TAG,"connectDevice is connection after");
		}
		DCCharUtils.showLogD(TAG,"connectDevice::new BlueCom");
		blueCom=new BlueCom(MAC,context);
		isConnecion=blueCom.createConn(outTime);
	}
	public void connectDevice(String MAC,posReceived list,long outTime)
	{
		isConnecion=blueCom.isConnect();
		if(isConnecion)
		{
			DCCharUtils.showLogD(TAG,"connectDevice is connection begfore");
			blueCom.closeConn();
			DCCharUtils.showLogD(TAG,"connectDevice is connection after");
		}
		blueCom=new BlueCom(MAC,list);
		isConnecion=blueCom.createConn(outTime);
	}
	
	public void onKeepWrite()throws Exception
	{
		blueCom.onKeepWrite();
	}

	/**
	 * Splits orderStr into 100-byte packets, so 250 bytes go as 100, 100 and 50. A send returning
	 * 0 or less stops the loop, yet the reply is still read. The reply is returned only if the
	 * last send succeeded and data arrived; otherwise, or when there is no link or orderStr is
	 * null, the result is null.
	 */
	public byte[] sendData(byte[] orderStr,int outTime)
	{
		isConnecion=blueCom.isConnect();
		byte[] responseStr=null;
		int c=0;
		if(isConnecion&&orderStr!=null)
		{
			DCCharUtils.showLogD(TAG, "orderStr::"+DCCharUtils.showResult16Str(orderStr));
			
			int totalL = orderStr.length;
			int offset = 0;
			c=0;
			int transTotal = 100;//每包传送长度
			while (totalL > offset)
			{
				int len = transTotal;
				if (totalL - offset < transTotal)
				{
					len = totalL - offset;
				}
				byte[] orderStrPacket1 = new byte[len];
				DCCharUtils.showLogD(TAG, "offset::"+offset+" endL::"+len+" orderStrPacket1::"+orderStrPacket1.length);
				System.arraycopy(orderStr, offset, orderStrPacket1, 0, len);
				DCCharUtils.showLogD(TAG, DCCharUtils.showResult16Str(orderStrPacket1));
				
				c=blueCom.SendData(orderStrPacket1, outTime);

				if(c<=0)
				{
					break;
				}

				// Adding the full 100 even after a short last packet pushes offset past totalL,
				// which ends the loop.
				offset += transTotal;
				
				DCCharUtils.showLogD(TAG, "c::"+c);

			}
			
			jieshou = blueCom.ReceiveData_StopFlg();

			if(c>0&&jieshou!=null)
			{
				DCCharUtils.showLogD(TAG, "jieshou::"+DCCharUtils.showResult16Str(jieshou));
				responseStr=jieshou;
			}
		}
		return responseStr;
	}
	
	/**
	 * Writes at most two packets and reads no reply: 350 bytes go as 200 then 150, while input of
	 * up to 200 bytes goes as one.
	 */
	public void sendData_cancleTrans(byte[] orderStr,int outTime)
	{
		isConnecion=blueCom.isConnect();
		int c=0;
		if(isConnecion&&orderStr!=null)
		{
			DCCharUtils.showLogD(TAG, "orderStr::"+DCCharUtils.showResult16Str(orderStr));

			int offset = 0;
			int datalength=orderStr.length;
			
			if(datalength>200)
			{
				byte[] orderStrPacket0=new byte[200];
				System.arraycopy(orderStr, 0, orderStrPacket0, 0, 200);
				
				datalength=datalength-200;
				offset=200;
				
				c = blueCom.SendData(orderStrPacket0, outTime);
				
				DCCharUtils.showLogD(TAG, "c::"+c);
			}
			
			byte[] orderStrPacket1 = new byte[datalength];
			System.arraycopy(orderStr, offset, orderStrPacket1, 0, datalength);
			c+=blueCom.SendData(orderStrPacket1, outTime);

			DCCharUtils.showLogD(TAG, "c::"+c);
		}
	}
	
	public boolean isDeviceConnected()
	{
		isConnecion=blueCom.isConnect();
		return isConnecion;
	}
	public boolean disconnectDevice()
	{
		DCCharUtils.showLogD(TAG,"disconnectDevice before");
		// The pending receive is stopped before the link closes, and the method always returns
		// false.
		blueCom.killReceiveData_StopFlg();
		blueCom.closeConn();
		DCCharUtils.showLogD(TAG,"disconnectDevice after");
		isConnecion=false;
		
		return isConnecion;
	}
	
	public int getConnectState() throws Exception
	{
		return blueCom.getState();
	}
	/*
	 * 4个byte数组转成int，高字节在前。
	 * */
	public int ByteToInt1( byte[]	b	   )
	{
		// Big-endian fold: {0x01, 0x02} gives 0x0102 = 258. With more than four bytes, the
		// earliest ones shift out and only the last four remain.
		int FF = 0xff;
		int n=0;
		for(int i   =0;i<b.length;i++)
		{
			n	   <<= 8;
			int temp   = (int)b[i] & FF	  ;
			n   |= temp;
		}
		return   n;
	}
	/*
	 * 判断字符串是不是数字
	 * */
	public static boolean isNumeric(String str)
	{
		// Empty input returns false; otherwise only an all-digit string passes, so "123" is true
		// and "-1" or "1.5" is false.
		boolean flag=false;
		if(!"".equals(str))
		{
			Pattern pattern = Pattern.compile("[0-9]*");
			flag=pattern.matcher(str).matches();
		}
		return flag;
	}
	
	static byte     LRC(byte[] b)
	{
		
		// XOR of every byte: {0x01, 0x03} gives 0x02, and an empty array gives 0.
		byte     uchLRC   =   0; 
		for (int i    =   0  ;   i   <   b.length   ;   i++) 
		{
			uchLRC   =   (byte) (uchLRC   ^   b[i]) ;
		}
		return   uchLRC;
	}
	/**
	 * 获取已连接的蓝牙设备
	 */
	public DcBleDevice getConnDevice()
	{
		DcBleDevice bleDevice = null;
		
		if(blueCom.isConnect())
		{
			bleDevice = new DcBleDevice(blueCom.getBlueName(), blueCom.getBlueAddress(), blueCom.getBlueRssi());
		}
		
		return bleDevice;
	}
}
