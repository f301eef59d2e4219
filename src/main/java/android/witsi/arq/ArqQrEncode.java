/*
 * Wraps the QR command group of the link as blocking calls. Each public method builds a fresh
 * ArqSimpleTransceiver with the link timeout, appends its request fields, and sends it through
 * sendRecvMessage under CMD_TYPE_QR with a per-step command id. It then maps the reply's respond
 * code onto an int result. Results share one scheme: a non-negative value on success (the copied
 * data length, or 0 for steps that return nothing), -1 when the exchange fails, -2 for a null
 * argument or a too small output buffer, -3 and -4 for the two QR error codes, and -5 for any
 * other code. Two private helpers pull a field out of a flat key-value reply text and pack a
 * string into a QR bitmap.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class ArqQrEncode extends ArqServerFunction {
	/**
	 * Command type byte used by every request in this class; the ids below pick the step within
	 * it.
	 */
	private static final byte CMD_TYPE_QR = (byte) 0xe5;
	private static final byte CMD_QR_LOGIN_RQ_DATA = 0x01;
	private static final byte CMD_QR_LOGIN_RP_DATA = 0x02;
	private static final byte CMD_QR_DMF_PRE_RQ_DATA = 0x03;
	private static final byte CMD_QR_DMF_PRE_RP_DATA = 0x04;
	private static final byte CMD_QR_PRE_CHK_RQ_DATA = 0x05;
	private static final byte CMD_QR_PRE_CHK_RP_DATA = 0x06;
	
	/**
	 * Respond codes read from the reply frame; in each method the two error values become -3 and
	 * -4.
	 */
	private static final short QR_SUCCESS = (short) 0x0000;
	private static final short ERR_QR_SETP = (short) 0xe501;
	private static final short ERR_QR_SERVER = (short) 0xe502;
	
    public ArqQrEncode(Context ctx, ArqService arqService) {
		super(ctx, arqService);
		
    }
    
    /*
     * op_id = 0xe501
request：
<!ELEMENT qr_login_rq_data (
                               (用户名长度,C)
                               (用户名,CA)
                               (密码长度,C)
                               (密码,CA)
                               (商户ID长度,C)
                               (商户ID,CA)
                            ) >
     */
    public int qrLoginReqData(String user, String passWord, String shuserId, byte[] out) {
        String TAG = "ArqQrEncode.qrLoginRqData";
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.setArqTimeOut();
        int ret = -1;
        
        try {
            // Each of the three fields goes as a one-byte length followed by the text, and a null
            // field goes as a lone zero length byte. The length is the GBK byte count cast to
            // byte, so only its low 8 bits travel: a 300-byte name sends 44.
            if (user == null) {
                trans.appendParameter((byte) 0);
            } else {
                trans.appendParameter((byte) user.getBytes("GBK").length);
                trans.appendParameter(user);
            }

            if (passWord == null) {
                trans.appendParameter((byte) 0);
            } else {
                trans.appendParameter((byte) passWord.getBytes("GBK").length);
                trans.appendParameter(passWord);
            }
            
            if (shuserId == null) {
                trans.appendParameter((byte) 0);
            } else {
                trans.appendParameter((byte) shuserId.getBytes("GBK").length);
                trans.appendParameter(shuserId);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
     		ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_LOGIN_RQ_DATA, trans);
        if (ret < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            short respond = trans.getFrameRespond();
            if (respond == QR_SUCCESS) {
                // On success the whole frame payload is copied into out and its length is
                // returned. A null or shorter buffer gives -2 and copies nothing, as with a
                // 40-byte reply and a 32-byte array.
                ret = trans.getFrameDataLen();
            	  if (out == null || out.length < ret) {
            	      ret = -2;
            	      return ret;
            	  }

                trans.getFrameData(out, 0, ret);
               
            } else if (respond == ERR_QR_SETP) {
                ret = -3;
            } else if (respond == ERR_QR_SERVER) {
                ret = -4;
            } else {
                Log.e(TAG, "unknown error: respond = " + respond);
                ret = -5;
            }
        }
       return ret;
    }
    
    /*
    request：
<!ELEMENT qr_login_rp_data (
                               (加密数据,C)
                            ) >
response：
<!ELEMENT qr_login_rp_data (空,C) >
     */
    public int qrLoginRpData(String packt) {
        String TAG = "ArqQrEncode.qrLoginRpData";
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.setArqTimeOut();
        int ret = -1;

        // The reply text is forwarded as it is, with no length prefix. A null packt returns -2
        // without touching the link.
        if (packt != null) {
        	  trans.appendParameter(packt);
        	  ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_LOGIN_RP_DATA, trans);
            if (ret < 0) {
                Log.e(TAG, "IO Error!");
                ret = -1;
            } else {
                short respond = trans.getFrameRespond();
                if (respond == QR_SUCCESS) {
                    ret = 0;
                } else if (respond == ERR_QR_SETP) {
                    ret = -3;
                } else if (respond == ERR_QR_SERVER) {
                    ret = -4;
                } else {
                    Log.e(TAG, "unknown error: respond = " + respond);
                    ret = -5;
                }
            }
        } else {
        	  ret = -2;
        }
        return ret;
    }    
    
    /*
    request：
<!ELEMENT qr_dmf_pre_rq_data (
                             (交易金额,CS3.2)
                            ) >
response：
<!ELEMENT qr_dmf_pre_rp_data (
                             (加密数据,C)
                            ) >
     */
    public int qrDmfPreReqData(double price, byte[] out) {
        String TAG = "ArqQrEncode.qrDmfPreRqData";
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.setArqTimeOut();
        // The amount is sent as text with exactly two decimals: 12.5 becomes "12.50" and 3.456
        // becomes "3.46".
        int ret = -1;

		    // String.format is given Locale.US so the decimal separator is always '.'.
		    trans.appendParameter(String.format(Locale.US, "%.2f", price));
    
       ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_DMF_PRE_RQ_DATA, trans);
       if (ret < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
       } else {
            short respond = trans.getFrameRespond();
            if (respond == QR_SUCCESS) {
            	  // Same copy rule as the login request: the payload length is returned, or -2 if
            	  // out is null or too small.
            	  ret = trans.getFrameDataLen();   
            	  if (out == null || out.length < ret) {
            	      ret = -2;
            	      return ret;
            	  }
            	    
            	  trans.getFrameData(out, 0, ret);
            } else if (respond == ERR_QR_SETP) {
                ret = -3;
            } else if (respond == ERR_QR_SERVER) {
                ret = -4;
            } else {
                Log.e(TAG, "unknown error: respond = " + respond);
                ret = -5;
            }
        }
        return ret;
    }
    
    /**
     * Returns null for a null code or when ZXing throws WriterException. Otherwise every matrix
     * cell becomes one bit, packed into ceil(width*height/8) bytes, so a 64x64 matrix gives 512
     * bytes.
     */
    private byte[] makeQR(String code) {
    	  if (code == null) {
    		    return null;
    	  }
    	  
        QRCodeWriter writer = new QRCodeWriter();
        try {
  	        BitMatrix martix = writer.encode(code, BarcodeFormat.QR_CODE, 64, 64);
  	          
  	        // Martix to a bit flat
  	        int bufSize = (martix.getHeight() * martix.getWidth() + 7) / 8;
  	        byte[] qrCode = new byte[bufSize];
  	        int k = 0;
  	          
  	        for (int i = 0; i < martix.getHeight(); i++) {
                for (int j = 0; j < martix.getWidth(); j++) {
                	  // Rows come first because i walks the height, and martix.get takes column
                	  // then row. Bit k goes to byte k/8 at bit k%8, least significant first: on a
                	  // 64-wide matrix, row 1 column 3 is k = 67, which is bit 3 of byte 8.
                	  if (martix.get(j, i)) {
                		  qrCode[k / 8] |= 1 << (k % 8);
                	  }
                	  k++;
                }
            }  	          
  	          return qrCode;
    	  } catch (WriterException e) {
            e.printStackTrace();
            return null;
    	  }        
    }
    
    
    /**
     * Sends the reply text together with a bitmap of its qr_code value made by QrEncode. The
     * request holds, in order: the packt GBK length through appendParameterDec2Bcd with width 2,
     * packt itself, x and y as single bytes (low 8 bits only), the getSymbleSize value, and then
     * the bitmap length and bytes, or just a zero length when no bitmap was made.
     */
    public int qrDmfPreRpData(String packt, int x, int y) {
        String TAG = "ArqQrEncode.qrPreChkRqData";
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.setArqTimeOut();
        int ret = -1;
        QrEncode qrEncode = new QrEncode();

        try {
            // getStrVal returns null for a null packt, so this extraction runs safely before the
            // null check below. A missing key also leaves bitMap null.
            String qrCode = getStrVal(packt, "qr_code");

        
            byte[] bitMap = null;
            if (qrCode != null) {
                bitMap   = qrEncode.makeQR(qrCode.getBytes("GBK"));
            }

            if (packt == null) {
            	  return -2;
            }
            
            trans.appendParameterDec2Bcd(packt.getBytes("GBK").length, 2);
            trans.appendParameter(packt);
            trans.appendParameter((byte) x);
            trans.appendParameter((byte) y);
            // Taken from the same QrEncode instance that built bitMap above.
            trans.appendParameter((byte) qrEncode.getSymbleSize());
            
            if (bitMap != null) {
                trans.appendParameterDec2Bcd(bitMap.length, 2);
                trans.appendParameter(bitMap, bitMap.length);
            } else {
            	  trans.appendParameterDec2Bcd(0, 2);
            }   
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
         ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_DMF_PRE_RP_DATA, trans);
        if (ret < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            short respond = trans.getFrameRespond();
            if (respond == QR_SUCCESS) {
                // Only the respond code counts for this step, and any reply payload is ignored.
                ret = 0;         
            } else if (respond == ERR_QR_SETP) {
                ret = -3;
            } else if (respond == ERR_QR_SERVER) {
                ret = -4;
            } else {
                Log.e(TAG, "unknown error: respond = " + respond);
                ret = -5;
            }
        }
       return ret;
    }

    /**
     * Sends the check request with no parameters. The reply payload is copied to out under the
     * same length and -2 rules as the other request steps.
     */
    public int qrPreChkReqData(byte[] out) {
        String TAG = "ArqQrEncode.qrPreChkRqData";
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.setArqTimeOut();
        int ret = -1;
        
       
        ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_PRE_CHK_RQ_DATA, trans);
        if (ret < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            short respond = trans.getFrameRespond();
            if (respond == QR_SUCCESS) {
                ret = trans.getFrameDataLen();      
                
                if (out == null || out.length < ret) {
            	      ret = -2;
            	      return ret;
            	  }
            	    trans.getFrameData(out, 0, ret);
            } else if (respond == ERR_QR_SETP) {
                ret = -3;
            } else if (respond == ERR_QR_SERVER) {
                ret = -4;
            } else {
                Log.e(TAG, "unknown error: respond = " + respond);
                ret = -5;
            }
        }
       return ret;
    }

    public int qrPreChkRpData(String packt) {
        String TAG = "ArqQrEncode.qrPreChkRqData";
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.setArqTimeOut();
        int ret = -1;

        if (packt != null) {
        		// Forwards the check reply text as it is, in the same way as qrLoginRpData but
        		// with its own command id.
        		trans.appendParameter(packt);      
            ret = sendRecvMessage(CMD_TYPE_QR, CMD_QR_PRE_CHK_RP_DATA, trans);
            if (ret < 0) {
                Log.e(TAG, "IO Error!");
                ret = -1;
            } else {
                short respond = trans.getFrameRespond();
                if (respond == QR_SUCCESS) {
                    ret = 0;
                } else if (respond == ERR_QR_SETP) {
                    ret = -3;
                } else if (respond == ERR_QR_SERVER) {
                    ret = -4;
                } else {
                    Log.e(TAG, "unknown error: respond = " + respond);
                    ret = -5;
                }
            }
        } else {
       	  	ret = -2;
        }
        return ret;
    }
    
    /**
     * Finds the first occurrence of dst in src and takes the text from just after the next colon
     * up to the next comma, or up to the next closing brace when no comma follows. For src
     * {"a":1,"qr_code":"XYZ","b":2}, the tail after the key is ":"XYZ","b":2}. The value then
     * spans 3 to 6 once the quotes are cut, which gives XYZ. A key that is absent, or found at
     * position 0, gives null.
     */
    private String getStrVal(String src, String dst) {
        if (src == null || dst == null) {
            return null;
        }

        String retVal = null;
        
        int index = src.indexOf(dst);
        if (index > 0) {
            retVal = src.substring(index + dst.length());
            index = retVal.indexOf(":") + 1;
            int end = retVal.indexOf(",");
            if (end < 0) {
                end = retVal.indexOf("}");
            }      
            
            // When the value opens with a quote, two characters are cut: the opening quote and the
            // character just before the delimiter.
            if (retVal.startsWith("\"", index)) {
                index = index + 1;
                end = end - 1;
            } 
            retVal = retVal.substring(index, end);

        }
        
        return retVal;
    }
}
