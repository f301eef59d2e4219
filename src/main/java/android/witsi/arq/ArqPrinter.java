/*
 * Drives the printer through command type CMD_TYPE_PRINTER: initialise, query status, initialise
 * fonts, set heat time, print data and close. Each method builds its own ArqSimpleTransceiver with
 * the default timeout, sends one request via sendRecvMessage and maps the response code to an int.
 * No state is held between calls. -1 always means a transport failure, and every command except
 * initPrinter maps PRINTER_NOT_INITED to its own negative code.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

public class ArqPrinter extends ArqServerFunction {
	/**
	 * Response codes from getFrameRespond that select each method's return value.
	 */
	final private static short PRINTER_SUCCESS = 0;
	final private static short PRINTER_INIT_FAILED = 2305;
	final private static short PRINTER_PRINT_FAILED = 2306;
	final private static short PRINTER_NOT_INITED = 2307;

	private final static byte CMD_TYPE_PRINTER = (byte)0x09;
	private final static byte CMD_PRINTER_INIT = (byte)0x01;
	private final static byte CMD_GET_STATUS = (byte)0x02;
	private final static byte CMD_FONT_INIT = (byte)0x03;
	private final static byte CMD_SET_HEAT_TIME = (byte)0x04;
	private final static byte CMD_PRINT_DATA = (byte)0x05;
	private final static byte CMD_CLOSE_PRINTER = (byte)0x06;
	
	public ArqPrinter(Context staticContext, ArqService arqService){
		super(staticContext, arqService);
	}
	
	/**
	 * Returns 0 on success, -2 when the device reports PRINTER_INIT_FAILED, -3 for any other
	 * response.
	 */
	public int initPrinter(){
		final String TAG = "ArqPrinter.initPrinter"; 
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		trans.setArqTimeOut();
		
		if(sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINTER_INIT, trans) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == PRINTER_SUCCESS){
			Log.i(TAG, "Printer init success.");
			return 0;
		}else if(respond == PRINTER_INIT_FAILED){
			Log.e(TAG, "printer init failed.");
			return -2;
		}else{
			Log.e(TAG, "unknown error: respond = " + respond);
			return -3;
		}
	}
	
	/**
	 * Copies the single status byte into stabuf[0]; a success response with any other data length
	 * falls through to -4. Returns -2 for a null buffer and -3 on PRINTER_NOT_INITED.
	 */
	public int getStatus(byte[] stabuf){
		final String TAG = "ArqPrinter.getStatus";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		if(stabuf == null){
			Log.e(TAG, "Bad args: stabuf == null.");
			return -2;
		}
		trans.setArqTimeOut();
		int ret = 0;
		if((ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_GET_STATUS, trans)) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == PRINTER_SUCCESS){
			if(trans.getFrameDataLen() == 1){
				if((ret = trans.getFrameData(stabuf, 0, 1))== 1){
					return 0;
				}
			}else{
				Log.e(TAG, "Got Frame data length failed.");
			}
		}
		if(respond == PRINTER_NOT_INITED){
			Log.e(TAG, "printer NOT inited yet.");
			return -3;
		}
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -4;
	}
	
	/**
	 * Same exchange as getStatus: one result byte is copied into resbuf[0], with the same return
	 * codes.
	 */
	public int fontInit(byte[] resbuf){
		final String TAG = "ArqPrinter.fontInit";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		if(resbuf == null){
			Log.e(TAG, "Bad args: resbuf == null.");
			return -2;
		}
		trans.setArqTimeOut();
		int ret = 0;
		if((ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_FONT_INIT, trans)) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == PRINTER_SUCCESS){
			if(trans.getFrameDataLen() == 1){
				if((ret = trans.getFrameData(resbuf, 0, 1))== 1){
					return 0;
				}
			}else{
				Log.e(TAG, "Got Frame data length failed.");
			}
		}
		if(respond == PRINTER_NOT_INITED){
			Log.e(TAG, "printer NOT inited yet.");
			return -3;
		}
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -4;
	}

	/**
	 * Sends htime as a four-byte BCD field; negative values are rejected with -2 before any I/O.
	 */
	public int setHeatTime(int htime){
		final String TAG = "ArqPrinter.setHeatTime";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		if(htime < 0){
			Log.e(TAG, "Bad args. htime = " + htime);
			return -2;
		}
		trans.setArqTimeOut();

		trans.appendParameterDec2Bcd(htime, 4);
		if(sendRecvMessage(CMD_TYPE_PRINTER, CMD_SET_HEAT_TIME, trans) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == PRINTER_SUCCESS){
			Log.i(TAG, "set heat time success.");
			return 0;
		}
		if(respond == PRINTER_NOT_INITED){
			Log.e(TAG, "printer NOT inited yet.");
			return -3;
		}
		Log.e(TAG, "unknown error: respond = " + respond);
		return -4;
	}
	
	/**
	 * Prints buflen bytes of buf at position x, y, each coordinate truncated to one byte. The
	 * length goes out as a two-byte BCD field, which holds at most four decimal digits, hence the
	 * 9999 limit. Returns the four-byte BCD count the device sends back, or -3 if not inited, -4
	 * if printing failed, -5 otherwise.
	 */
	public int printData(int x, int y, byte[] buf, int buflen){
		final String TAG = "ArqPrinter.printData";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		if(buflen > 9999){
			Log.e(TAG, "Bad args: buflen = " + buflen);
			return -2;
		}
		if(buf == null || buf.length < buflen){
			if(buf == null)
				Log.e(TAG, "Bad args: buf == null.");
			else
				Log.e(TAG, "Bad args: buf.length = " + buf.length + "; buflen = " + buflen);
			return -2;
		}
		trans.setArqTimeOut();
		trans.appendParameter((byte)x);
		trans.appendParameter((byte)y);
		trans.appendParameterDec2Bcd(buflen, 2);
		trans.appendParameter(buf, buflen);
		
		int ret;
		if((ret = sendRecvMessage(CMD_TYPE_PRINTER, CMD_PRINT_DATA, trans)) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == PRINTER_SUCCESS){
			// A success response must carry exactly four data bytes; otherwise the length is
			// logged and the method ends at -5.
			if((ret = trans.getFrameDataLen()) == 4){
				byte[] bcd = new byte[4];
				if((ret = trans.getFrameData(bcd, 0, 4)) == 4){
					return (int)ArqConverts.bcd2Dec(bcd, 4);
				}
			}else{
				Log.e(TAG, "Got frame data length = " + ret + " != 4");
			}
		}
		if(respond == PRINTER_NOT_INITED){
			Log.e(TAG, "printer NOT inited yet.");
			return -3;
		}
		if(respond == PRINTER_PRINT_FAILED){
			Log.e(TAG, "printer data failed.");
			return -4;
		}
		Log.e(TAG, "unknown error: respond = " + respond  + "; ret = " + ret);
		return -5;
	}
	
	/**
	 * Closes the printer; returns 0, -2 on PRINTER_NOT_INITED, -3 for any other response.
	 */
	public int printerExit(){
		final String TAG = "ArqPrinter.printerExit";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		trans.setArqTimeOut();
		
		if(sendRecvMessage(CMD_TYPE_PRINTER, CMD_CLOSE_PRINTER, trans) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == PRINTER_SUCCESS){
			Log.i(TAG, "Close printer success.");
			return 0;
		}
		if(respond == PRINTER_NOT_INITED){
			Log.e(TAG, "printer NOT inited yet.");
			return -2;
		}
		Log.e(TAG, "unknown error: respond = " + respond);
		return -3;
	}
}
