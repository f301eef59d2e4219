package android.witsi.arq;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Wraps the LCD command group (type 0x01). Drawing commands act on a buffered image on the device.
 */
public class ArqLcd extends ArqServerFunction {
	private static final byte CMD_TYPE_LCD = (byte)0x01;
	private static final byte CMD_LCD_CLEAR   = (byte)0x1;
	private static final byte CMD_LCD_REVERSE = (byte)0x2;
	private static final byte CMD_LCD_BACKLIGHT = (byte)0x3;
	private static final byte CMD_LCD_GRAY = (byte)0x4;
	private static final byte CMD_LCD_VLINE = (byte)0x5;
	private static final byte CMD_LCD_HLINE = (byte)0x6;
	private static final byte CMD_LCD_STRING = (byte)0x7;
	private static final byte CMD_LCD_IMG = (byte)0x8;

	/**
	 * Only the success code is distinguished. Every other response code collapses to -2.
	 */
	private static final short LCD_SUCCESS = (short)0x0000;
	
	public ArqLcd(Context con,ArqService pro){
		super(con,pro);
	}
	
	/**
	 * Description: Clear the  buffered image.  It would transfer to real LCD
	 * when called print command of LCD or {@code lcdPrintf}
	 * @return 0: success -1: IO error -2: other error
	 */
	public int lcdClear() {
		String TAG = "ArqLCD.lcdClear";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
		
		int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_CLEAR, trans);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		switch(respond){
		case LCD_SUCCESS: return 0;
		default: Log.e(TAG, "unknown error: respond = "+
				respond+"; ret = "+ret);
			return -2;
		}
	}
	
	/**
	 * <dt>Description  : set screen reverse or not
	 * @param mode {@code 0}: normal; {@code 1}: reverse
	 * @return 0: success; -1: IO error; -2: other error.
	 */
	public int lcdReverse(int mode){
		String TAG = "ArqLCD.lcdReverse";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
		
		trans.appendParameter((byte) mode);
		int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_REVERSE, trans);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == LCD_SUCCESS){
			return 0;
		}else{
			return -2;
		}
	}
	
	/**
	 * <dt>Description  :  LCD back light control
	 * @param mode : {@code 0}: back light is off; {@code 1}: back light is on
	 * @return 0: success; -1: IO error; -2: other error.
	 */
	public int lcdBacklight(int mode){
		String TAG = "ArqLCD.lcdBacklight";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
				
		trans.appendParameter((byte) mode);
		int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_BACKLIGHT, trans);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == LCD_SUCCESS){
			return 0;
		}else{
			return -2;
		}
	}
	
	/**
	 * WARNING: DON'T USE THIS FUNCTION IN YOUR APPLICATION
	 * <dt>Description  : control gray level of the screen
	 * @param gary level of screen, [0~63]
	 * @return 0: success; -1: IO error; -2: other error
	 */
	public int lcdGrayCtrl(int gary){
		
		String TAG = "ArqLCD.lcdGaryCtrl";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
				
		trans.appendParameter((byte) gary);
		int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_GRAY, trans);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == LCD_SUCCESS){
			return 0;
		}else{
			return -2;
		}
	}
	
	/**
	 *          <p>Draw the vertical line from (x,y) to (x,y+h).
 	 *          x: [0,255];  y: [0,64]; h:[1,64-y]
 	 *          <pre>
 	 * (0,0)  .  .  .  .  .  .  .  .  .  .  . (255,0)
 	 *                  .
 	 *                  .
 	 *                  .  (x,y)
 	 *                  .  +
 	 *                  .  +
 	 *                  .  +
 	 *(0,64) .  .  .  .  .  .  .  .  .  .  . (255,64)
 	 * </pre>
	 * @param x y h 
	 * @return 0: success -1: IO error -2: other error
	 */
	public int lcdVline(int x,int y,int h){
		String TAG = "ArqLCD.lcdVline";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
		
		trans.appendParameter((byte) x);
		trans.appendParameter((byte) y);
		trans.appendParameter((byte) h);
		int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_VLINE, trans);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == LCD_SUCCESS){
			return 0;
		}else{
			return -2;
		}
	}
	
	/**
	 *          <p>Draw the horizontal line from (x,y) to (x+w,y).
 	 *          x: [0,255];  y: [0,64]; w:[1,255-x]
 	 *          <pre>
 	 * (0,0)  .  .  .  .  .  .  .  .  .  .  . (255,0)
 	 *                  .
 	 *                  .
 	 *                  .  
 	 *                  .  
 	 *  (x,y)+ + + + +  .  
 	 *(0,64) .  .  .  .  .  .  .  .  .  .  . (255,64)
 	 * </pre>
	 * @param x y w
	 * @return 0: success -1: IO error -2: other error
	 */
	public int lcdHline(int x,int y,int w){
		String TAG = "ArqLCD.lcdHline";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
		
		trans.appendParameter((byte) x);
		trans.appendParameter((byte) y);
		trans.appendParameter((byte) w);
		int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_HLINE, trans);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == LCD_SUCCESS){
			return 0;
		}else{
			return -2;
		}
	}

	/**
	 * <dt>Description  :  transfer String to LCD, encoded as GBK
	 * @param x 
	 * @param y
	 *               The y should be a multiple of 8, and it refers to the row of letter:
	 *                   0: the first row; 
	 *                   8: the second row; 
	 *                  16: the third row; 
	 *                  24: the fourth row; 
	 *                  32: the fifth row; 
	 *                  40: the sixth row; 
	 *                  48: the seventh row.
	 * @param data  String to display
	 * @return  0: success -1: IO error -2: other error 
	 */
	public int lcdString(int x,int y,String data){
		String TAG = "ArqLCD.lcdString";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
		
		trans.appendParameter((byte) x);
		trans.appendParameter((byte) y);
		// A null string is sent as a zero length with no bytes, not rejected.
		if(data == null){
			// The length is encoded as 2 BCD bytes, so it is meant to hold up to 9999. For
			// example, 12 GBK bytes are sent as 00 12.
			trans.appendParameterDec2Bcd(0, 2);
		}else{
			try {
				// The length field counts GBK bytes, not characters, so a two-byte GBK character
				// adds 2.
				trans.appendParameterDec2Bcd(data.getBytes("GBK").length, 2);
				trans.appendParameter(data.getBytes("GBK"), data.getBytes("GBK").length);
			} catch (UnsupportedEncodingException e) {
				// If GBK is unavailable, the exception is only printed and the frame goes out with
				// x and y but no length field.
				e.printStackTrace();
			}
		}
		
		int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_STRING, trans);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == LCD_SUCCESS){
			return 0;
		}else{
			return -2;
		}
	}

	/**
	 *<dt>Description :
	 *	         * Start Position and size of image
	 *	         *         (x,y):the left-top position of image
	 *	         *         w:the width of image, in bytes. per byte 8pixel, 
	 *	         *		   valid width value are: 4*k, where k in [0-31]
	 *	         *         h:line number of image
	 *	         * Image data
	 *	         *       one bit represents one pixel,upper row first. 
	 *	         *       e.g D7 in the first byte is the left top pixle.
	 * @param x y w h img 
	 * @return 0: success -1: IO error -2: other error
	 */
	public int lcdImg(int x,int y,int w,int h,byte[] img){
		String TAG = "ArqLCD.lcdString";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
		
		trans.appendParameter((byte) x);
		trans.appendParameter((byte) y);
		// w is in bytes, where each byte holds 8 pixels, so a 128-pixel-wide row is w = 16.
		trans.appendParameter((byte) w);
		trans.appendParameter((byte) h);
		if(img == null){
			trans.appendParameterDec2Bcd(0, 2);
		}else{
			// img.length is sent as a 2-byte BCD count. The device is expected to receive w*h
			// bytes, but that is not checked here.
			trans.appendParameterDec2Bcd(img.length, 2);
			trans.appendParameter(img, img.length);
		}
		
		int ret = sendRecvMessage(CMD_TYPE_LCD, CMD_LCD_IMG, trans);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == LCD_SUCCESS){
			return 0;
		}else{
			return -2;
		}
	}
	
}
