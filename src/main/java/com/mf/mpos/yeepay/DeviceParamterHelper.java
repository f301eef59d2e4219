/*
 * Maps each DeviceParamter to a fixed-width slot in one flat parameter block kept on the terminal,
 * and reads or writes those slots through MessageComm requests. The constructor lays the slots out
 * back to back through putdinfo, storing for each parameter its length, offset and encoding type.
 * Single-parameter calls send or fetch just that slot. Multi-parameter calls fetch the whole
 * block, then patch or decode it in memory and, when writing, send it back at offset 0. Every read
 * goes through GetDeviceParams2, which makes up to three attempts.
 */
package com.mf.mpos.yeepay;

import android.util.Log;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.GetDeviceParamsResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.SetDeviceParamsResult;
import com.mf.mpos.util.Misc;
import com.yeepay.mpos.support.DeviceParamter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DeviceParamterHelper {
	private static String TAG="DeviceParamterHelper";
	/**
	 * Each value is {length, offset, type}; type 0 is text and type 4 a 4-byte integer, decoded
	 * and encoded by bufftoval and valtobuff.
	 */
	HashMap<DeviceParamter,int[]> dinfo=new HashMap<DeviceParamter, int[]>();
	/**
	 * Running offset for the next slot; once the constructor finishes it equals the block length,
	 * 299 bytes with the layout below.
	 */
	int index=0;
	void putdinfo(DeviceParamter p,int len ,int type)
	{
		dinfo.put(p, new int []{len,index,type});
		// Advancing by the length makes each slot start where the previous one ends, e.g. TrmnlNo
		// covers 0..7, MerchNo starts at 8 and BatchNo at 23.
		index+=len;
	}
	void putdinfo(DeviceParamter p,int len)
	{
		putdinfo(p,len,0);
	}
	
	public DeviceParamterHelper()
	{
		// The order of these calls fixes every offset sent to the terminal, so inserting, removing
		// or reordering a line shifts every slot after it.
		putdinfo(DeviceParamter.DeviceParamTrmnlNo ,8);
		putdinfo(DeviceParamter.DeviceParamMerchNo 		,15		);
		putdinfo(DeviceParamter.DeviceParamBatchNo 		,6		);
		putdinfo(DeviceParamter.DeviceParamFlowNo  		,6		);
		
		putdinfo(DeviceParamter.DeviceParamSignFlag 		,1		);
		putdinfo(DeviceParamter.DeviceParamSettleFlag 	,1		);
		putdinfo(DeviceParamter.DeviceParamParamterVersion 		,16 );
		putdinfo(DeviceParamter.DeviceParamParamterTaskId   	,8	 );
		putdinfo(DeviceParamter.DeviceParamSoftVersion       	,11	 );	
		
		putdinfo(DeviceParamter.DeviceParamSoftTaskId        	,8		);
		putdinfo(DeviceParamter.DeviceParamMerchNm          	,60		);
		// The third argument 4 selects 4-byte integer encoding; the two-argument form registers a
		// type 0 text slot.
		putdinfo(DeviceParamter.DeviceParamDebitTotalAmount 	,4,4		);
		putdinfo(DeviceParamter.DeviceParamDebitTotalCount  	,4,4		);
		putdinfo(DeviceParamter.DeviceParamCreditTotalAmount 	,4,4		);
		
		putdinfo(DeviceParamter.DeviceParamCreditTotalCount , 	4,4	);
		putdinfo(DeviceParamter.DeviceParamSignedDate      	,	14 );
		// 最后单据打印状态   0：未打；1：已打；
		putdinfo(DeviceParamter.DeviceParamLastOrderPrintStatus,	1   );	
		
		putdinfo(DeviceParamter.DeviceParamMerchCode             ,	11  );
		putdinfo(DeviceParamter.DeviceParamPosYear ,4 );
		putdinfo(DeviceParamter.DeviceParamUpadteUrl          ,		64 	);
		putdinfo(DeviceParamter.DeviceParamPosDate        ,		14 	);
		putdinfo(DeviceParamter.DeviceParamUnconfirmRecord    ,		4,4 	);
		putdinfo(DeviceParamter.DeviceParamTmsFlag,	1 	);
		
		// Last slot, at offset 269, which brings the running offset to 299.
		putdinfo(DeviceParamter.DeviceParamPosSN,	30    );
	}
	
	/**
	 * The parameter index shadows the field and is the slot offset. The request carries a zero
	 * byte, the offset as a short, then the length-prefixed data. It returns true only when
	 * communication succeeded and the first reply byte is 0.
	 */
	boolean SetDeviceParams(int index,byte[] params)
	{
    	MessageSend send = new MessageSend(32770);
    	send.Add((byte)0);
    	send.Add((short)index);
    	send.AddLL(params);
		MessageRecv retMap = MessageComm.blue_comm_prc(send);
		SetDeviceParamsResult result = new SetDeviceParamsResult();
		result.commResult = retMap.getCommRet();
		if(result.commResult != CommEnum.COMMRET.NOERROR)
			return false;
		return retMap.readByte()==0;
	}
	
	/**
	 * Returns null on a communication error or a nonzero status byte. A reply shorter than len is
	 * zero-padded to len so bufftoval can read the full slot width; a longer reply is returned
	 * unchanged.
	 */
	byte[] GetDeviceParams(int index ,int len )
	{
		//Constructer the send Message
		MessageSend send = new MessageSend(32771);
		send.Add((short)index);
		send.Add((short)len);
		//Get the return mesage
		MessageRecv retMap = MessageComm.blue_comm_prc(send);
		GetDeviceParamsResult result = new GetDeviceParamsResult();
		result.commResult = retMap.getCommRet();
		if(result.commResult == CommEnum.COMMRET.NOERROR)
		{
			result.bsucc = (retMap.readByte() == 0);
			if(!result.bsucc)
				return null;
			byte[] b = retMap.readLLByte();
			byte [] bs =b; 
			if(b.length <len)
			{
				bs = new byte[len];
				System.arraycopy(b, 0, bs,0, b.length);
			}
			return bs;
		}
		return null;
	}

	byte[] GetDeviceParams2(int index ,int len )
	{
		// nTry drops after every attempt, so there are at most three requests, and the loop breaks
		// on the first non-null result.
		int nTry =3;
		byte[] ret =null;
		while(nTry>0)
		{ 
			if(ret==null)
				ret = GetDeviceParams(index,len);
			else
				break;
				nTry--;
		}		
		return ret;
	}
	
	
	
	/**
	 * Encodes value at position index of buff using the slot's length and type. For types 1, 2 and
	 * 4 a non-numeric value throws NumberFormatException. A parameter missing from dinfo fails at
	 * params[0], which is why callers check containsKey first.
	 */
	void valtobuff(byte[] buff,int index, DeviceParamter p ,String value)
	{
		int []params = dinfo.get(p);
		int len = params[0];
		int type =0;
		if(params.length>2)
			type = params[2];
		
		switch(type )
		{
		case 2:	
		{
			Misc.Int2ToByte(Short.parseShort(value), buff, index,2);
		}
		break;
		case 4:
		{
			Misc.Int2ToByte(Integer.parseInt(value), buff, index,4);
		}
		break;
		case 1:
		{
			byte byteValue = Byte.parseByte(value);
			buff[index] = byteValue;
		}
		break;
		case 0:
		{
			// Text is cut or zero-padded to the slot length, e.g. "12345" in the 8-byte TrmnlNo
			// slot gives 5 bytes followed by 3 zero bytes. If StrToBytes yields null, the slot is
			// left untouched.
			byte[] bytes = Misc.StrToBytes(value);
			if(bytes != null)
			{
				byte[] d= new byte[len];
				System.arraycopy(bytes, 0, d,0,Math.min(bytes.length, len));
				System.arraycopy(d, 0, buff,index,len);
			}
		}
		break;
		default:
		break;
		
		}
	}

	void savetobuff(byte[] buff,DeviceParamter p ,String value)
	{
		int []params = dinfo.get(p);
		int index= params[1];
		valtobuff( buff, index,  p , value);
	}

	/**
	 * Reverse of valtobuff: integers are read from 2 or 4 bytes, type 1 gives the signed byte
	 * value, and type 0 decodes len bytes as GBK text. An unrecognized type returns null.
	 */
	String bufftoval(byte[] buff,int index,DeviceParamter p )
	{
		String ret=null;
		int []params = dinfo.get(p);
		int len = params[0];
		
		int type =0;
		
		if(params.length>2)
			type = params[2];
		
		switch(type )
		{
		case 2:
		{
			int val =Misc.BytesToInt(buff, index,2);
			ret = String.valueOf(val);
		}
		break;
		case 4:
		{
			int val =Misc.BytesToInt(buff, index,4);
			ret = String.valueOf(val);
		}
		break;
		case 1:
			ret = String.valueOf( buff[index] );
			break;
		case 0:
			ret= Misc.BytesToStrByJniGBK( buff,index,len);			
			break;
		default:
			break;
		}
		
		
		return ret;
	}
	
	/**
	 * Reads at the slot's own offset, so buff must hold the whole block; getParameter instead
	 * decodes a slot-sized buffer at position 0.
	 */
	String loadfrombuff(byte[] buff,DeviceParamter p )
	{
		int []params = dinfo.get(p);
		int index= params[1];
		return bufftoval(buff, index,  p);
	}
	
	byte[] GetDeviceParamsall()
	{
		// Starts at offset 0 and asks for one byte more than the block length (300 bytes with the
		// current layout).
		return GetDeviceParams2(0,index+1);
	}
	

	/**
	 * 保存单个参数 
	 * @param param 参数 标识 
	 * @param value 参数 值
	 */
	  public void addParameter(DeviceParamter param, String value)
	  {
			// Parameters outside the layout are only logged and nothing is sent.
			if(!dinfo.containsKey(param) )
			{
					Log.e(TAG,"addParameter "+param.name());
					return;
			}
			else
			{
				int []params = dinfo.get(param);
				int len = params[0];
				int index= params[1];
				// A slot-sized buffer is encoded at position 0 and written at the slot's offset,
				// so no other slot changes; the write result is not checked.
				byte[] r = new byte[len];
				valtobuff( r, 0,  param  ,value);
				SetDeviceParams(index, r);
				return;
			}
	  }
	  /**
	   * 获取单个参数
	   * @param param 参数标识
	   * @return String  参数值
	   */
	  public String getParameter(DeviceParamter param){
		 String s=null;
		 // For parameters outside the layout, three have a live source: PosSN from ReadPosInfo2,
		 // PosDate from GetDatetime, and PosYear from the first four characters of that datetime.
		 // Any other parameter, or a failed query, is logged and returns null.
		 if(!dinfo.containsKey(param) )
		 {
			 boolean flag=false;
			 if(param==DeviceParamter.DeviceParamPosSN)
			 {
				 ReadPosInfoResult r =Controler.ReadPosInfo2();
				 if(r.commResult==CommEnum.COMMRET.NOERROR)
				 {
					 s=r.sn;
					 flag=true;
				 }
			 }
			 else if(param==DeviceParamter.DeviceParamPosDate)
			 {
				 GetDateTimeResult r=Controler.GetDatetime();
				 if(r.commResult==CommEnum.COMMRET.NOERROR)
				 {
					 s=r.datetime;
					 flag=true;
				 }				 
			 }
			 else if(param==DeviceParamter.DeviceParamPosYear)
			 {
				 GetDateTimeResult r=Controler.GetDatetime();
				 if(r.commResult==CommEnum.COMMRET.NOERROR)
				 {
					 s=r.datetime.substring(0, 4);
					 flag=true;
				 }				 
			 }
			 if(!flag)
				Log.e(TAG,"getParameter error "+param.name());
			 return s;
		 }
			else
			{
				int []params = dinfo.get(param);
				int len = params[0];
				int index= params[1];

				// null after three failed attempts is passed straight to the caller.
				byte[] r = GetDeviceParams2(index,len);
				
				if(r==null)
					return null;
				s= bufftoval(r,0,param);
				
				return s;
			}
	  }

	/**
	 * 添加多个参数
	 * @param params
	 * @return
	 */
	  public int addParameters(Map<DeviceParamter, String> params){
	    	// Read-modify-write: fetching the whole block first means parameters absent from the
	    	// map keep their current values when the block is written back at offset 0. Keys
	    	// outside the layout are skipped.
	    	byte[] olddata =GetDeviceParamsall();
	    	if(olddata==null)
	    		return 0;
	    	
	    	Iterator<Map.Entry<DeviceParamter, String> > ir= params.entrySet().iterator();
	    	while( ir.hasNext())
	    	{
	    		 Entry<DeviceParamter, String> entry =ir.next();
	    		 DeviceParamter p=entry.getKey();
	    		 String value =entry.getValue();
	    		 if(dinfo.containsKey(p))
	    			savetobuff(olddata, p, value);
	    	}
	    	SetDeviceParams(0,olddata);
	    	return 0;
	  }
	  /**
	   * 查询多个参数
	   * @param keys
	   * @return
	   */
	  public Map<DeviceParamter, String> getParameters(List<DeviceParamter> keys){
		  	Map<DeviceParamter, String> ret= new HashMap<DeviceParamter, String>();
		  	// An empty key list returns an empty map without contacting the device.
		  	if(keys.size()==0)
		  		return ret;
	    	byte[] olddata =GetDeviceParamsall();
	    	
	    	Iterator<DeviceParamter> ir = keys.iterator();
	    	while( ir.hasNext() )
	    	{
	    		 DeviceParamter param =ir.next();
	    		 if(dinfo.containsKey(param))
	    		 {
	    			// If the block fetch failed, each layout key maps to null rather than being
	    			// retried on its own. Keys outside the layout go through getParameter, which
	    			// costs one request each.
	    			ret.put(param, olddata==null ? null : loadfrombuff(olddata, param) );
	    		 }
	    		 else
	    		 {
	    			 String value =getParameter(param);
	    			 ret.put(param, value );
	    		 }
	    		 
	    	}
	    	return ret;
	  }	

}
