/*
 * Wraps file operations on the far end of the link that the inherited sendRecvMessage drives:
 * open, close, read, write, seek, delete and size query. Each method builds its own
 * ArqSimpleTransceiver, sets its timeout, appends parameters, sends them under command type 0x08
 * with an operation code, and decodes the reply status and payload. Numbers travel as fixed-width
 * BCD fields, and file names as a length byte followed by US-ASCII bytes. Calls share no state of
 * their own: the integer handle returned by open is what close, read, write and lseek must be
 * given. Results use one scheme: -1 for transport failure, -2 for arguments rejected locally, -3
 * for a failure code from the peer, and -4 for any other reply, except where a method notes
 * otherwise.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Every public method returns a non-negative result on success and a negative code otherwise, and
 * never throws for bad input.
 */
public class ArqFileOps extends ArqServerFunction {
    
    public ArqFileOps(Context ctx, ArqService arqService) {
        super(ctx, arqService);
    }
    
    /**
     * Sends the mode byte, the name length and the name, and expects exactly 4 bytes of BCD data
     * holding the handle. A nonzero value from check50TypeRespond is returned unchanged, so
     * callers may see codes other than -1 to -4.
     */
    public int open(String filename, int mode) {       
        final String TAG = "ArqFileOps.open";
        byte[] bcd;
        int handle, ret = 0;
        byte[] buf;
        short respond;       
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        
        // check filename length
        if (filename == null || filename.length() > 13) {
            if (filename == null) {
                Log.e(TAG, "Bad args: filename == null.");
            } else {
                Log.e(TAG, "Bad args: filename.length = " + filename.length() + " > 13");
            }
            return -2;
        }

        // The timeout is set before any parameters are appended, the same order used by every
        // method here.
        trans.setArqTimeOut();        
        
        // append parameters
        try {
        	// US-ASCII is a charset every Java platform must support, so the catch below is not
        	// reached in practice; characters outside ASCII are encoded as '?' rather than
        	// rejected.
        	buf = filename.getBytes("US-ASCII");
        	// Only the low 8 bits of mode are sent, so for example a mode of 0x101 goes out as
        	// 0x01.
        	trans.appendParameter((byte) mode);
        	trans.appendParameter((byte) buf.length);
        	trans.appendParameter(buf, buf.length);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unsupported character set, bad args");
            return -2;
        }
        
        if (sendRecvMessage(CMD_TYPE_FILEOPS,
                            CMD_FILEOPS_OPEN,
                            trans) < 0) {
            Log.e(TAG, "IO Error!");
            handle = -1;
        } else {
            // A zero result means the frame was accepted and the status and data can be read from
            // trans.
            handle = trans.check50TypeRespond();

            if (handle == 0) {            
                respond = trans.getFrameRespond();
                
                if (respond == FILEOPS_SUCCESS) {
                    ret = trans.getFrameDataLen();
                    
                    // The payload length is checked before it is read, so a reply carrying 6 bytes
                    // is rejected even though its first 4 could be decoded.
                    if (ret == 4) {
                        bcd = new byte[4];
                        ret = trans.getFrameData(bcd, 0, 4);
                        
                        if (ret == 4) {
                            handle = (int) ArqConverts.bcd2Dec(bcd, 4);
                            return handle;
                        }
                    } else {
                        Log.e(TAG, "Frame data length = " + ret + " != 4");
                    }
                }
                
                // A success status with a bad payload also reaches this point; because it is not
                // FILEOPS_OPEN_FAILED it yields -4. For example, status 0 with 2 data bytes logs
                // ret = 2 and returns -4.
                if (respond == FILEOPS_OPEN_FAILED) {
                    Log.e(TAG, "open or create file failed.");
                    handle = -3;
                } else {
                    Log.e(TAG, "unknown error: respond = " + respond +
                          "; ret = " + ret);
                    handle = -4;
                }
            }
        }
        return handle;
    }
    
    /**
     * Any non-negative handle is sent; only the peer can tell whether it is open, answering
     * FILEOPS_CLOSE_FAILED (-3) if the close fails.
     */
    public int close(int handle) {
        final String TAG = "ArqFileOps.close";
        int ret;
        short respond;        
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        
        if (handle < 0) {
            Log.e(TAG, "Bad args.");
            return -2;
        }
        
        trans.setArqTimeOut();
        
        // The handle travels as a 4-byte BCD field, the same width in which open received it.
        trans.appendParameterDec2Bcd(handle, 4);
        
        if (sendRecvMessage(CMD_TYPE_FILEOPS,
                            CMD_FILEOPS_CLOSE,
                            trans) < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            ret = trans.check50TypeRespond();
            
            if (ret == 0) {
                respond = trans.getFrameRespond();
                
                if (respond == FILEOPS_SUCCESS) {
                    Log.i(TAG, "file close success.");
                    ret = 0;
                } else if (respond == FILEOPS_CLOSE_FAILED) {
                    Log.e(TAG, "file close failed.");
                    ret = -3;
                } else {
                    Log.e(TAG, "unknown error: respond = " + respond);
                    ret = -4;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Requests up to rlen bytes and copies what the peer returns into rbuf, returning the count
     * actually received, which may be less than rlen.
     */
    public int read(int handle, byte[] rbuf, int rlen) {
        final String TAG = "ArqFileOps.read";
        byte[] bcd;
        int respond,ret,rcvlen;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        
        // check handle
        if (handle < 0) {
            Log.e(TAG, "Bad args: handle = " + handle);
            return -2;
        }
        
        // check receiver buffer owner and length.
        if (rlen > 1020 || rlen < 0 || rbuf == null || rbuf.length < rlen) {
            if (rlen > 1020 || rlen < 0) {
                Log.e(TAG, "Bad args: rlen = " + rlen);
            } else if (rbuf == null) {
                Log.e(TAG, "Bad args: rbuf == null.");
            } else {
                Log.e(TAG, "Bad args: rbuf.length = " + rbuf.length + 
                      "; rlen = " + rlen);
            }
            return -2;
        }
        
        trans.setArqTimeOut();
        
        trans.appendParameterDec2Bcd(handle, 4);
        
        // The requested length is a 2-byte BCD field after the 4-byte handle.
        trans.appendParameterDec2Bcd(rlen, 2);
        
        if (sendRecvMessage(CMD_TYPE_FILEOPS,
                            CMD_FILEOPS_READ,
                            trans) < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            ret = trans.check50TypeRespond();
            
            if (ret == 0) {
                respond = trans.getFrameRespond();
                
                if (respond == FILEOPS_SUCCESS) {
                    // Return length
                    bcd = new byte[2];
                    // The reply starts with a 2-byte BCD count at position 0, and the data follows
                    // from position 2.
                    ret = trans.getFrameData(bcd, 0, 2);
                    
                    if (ret == 2) {
                        // The count comes from the peer and is not compared with rlen here.
                        rcvlen = (int) ArqConverts.bcd2Dec(bcd, 2);
                        
                        // copy readed data
                        ret = trans.getFrameData(rbuf, 2, rcvlen);
                        
                        // If fewer than rcvlen bytes can be fetched, control falls to the status
                        // checks below, and since the status was success the result is -4.
                        if (ret == rcvlen) {
                            return rcvlen;
                        }
                    } else {
                        Log.e(TAG, "Got 2-Bytes BCD failed.");
                    }
                }
                
                if (respond == FILEOPS_READ_FAILED) {
                    Log.e(TAG, "read file failed.");
                    ret = -3;
                } else {
                    Log.e(TAG, "unknown error: respond = " + respond +
                          "; ret = " + ret);
                    ret = -4;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Sends the first wlen bytes of wbuf and returns the count the peer reports as written, which
     * may differ from wlen.
     */
    public int write(int handle, byte[] wbuf, int wlen) {
        final String TAG = "ArqFileOps.write";
        byte[] bcd;
    	int respond,ret;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        
        // check handle
        if (handle < 0) {
            Log.e(TAG, "Bad args: handle = " + handle);
            return -2;
        }
        
        // check buffer & length
        if (wlen > 1018 || wlen < 0 || wbuf == null || wbuf.length < wlen) {
            if (wlen > 1018 || wlen < 0) {
                Log.e(TAG, "Bad args: wlen = " + wlen);
            } else if (wbuf == null) {
                Log.e(TAG, "Bad args: wbuf == null.");
            } else {
                Log.e(TAG, "Bad args: wbuf.length = " + wbuf.length + 
                      "; wlen = " + wlen);
            }
            return -2;
        }
        
        trans.setArqTimeOut();
        
        trans.appendParameterDec2Bcd(handle, 4);
        
        trans.appendParameterDec2Bcd(wlen, 2);
        
        // The data follows the 4-byte handle and 2-byte length, so the parameter block is 6 bytes
        // plus wlen.
        trans.appendParameter(wbuf, wlen);
        
        if (sendRecvMessage(CMD_TYPE_FILEOPS,
                            CMD_FILEOPS_WRITE,
                            trans) < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            ret = trans.check50TypeRespond();
            
            if (ret == 0) {
                respond = trans.getFrameRespond();
                
                if (respond == FILEOPS_SUCCESS) {
                    // get written length
                    bcd = new byte[2];
                    ret = trans.getFrameData(bcd, 0, 2);
                    
                    if (ret == 2) {
                        // The written count is the 2-byte BCD value at the start of the reply
                        // data; no further payload is read.
                        ret = (int) ArqConverts.bcd2Dec(bcd, 2);
                        return ret;
                    }
                }
                
                if (respond == FILEOPS_WRITE_FAILED) {
                    Log.e(TAG, "write file failed.");
                    ret = -3;
                } else {
                    Log.e(TAG, "unknown error: respond = " + respond +
                          "; ret = " + ret);
                    ret = -4;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Moves the file position and returns the new position reported by the peer as a 4-byte BCD
     * value.
     */
    public int lseek(int handle, int offset, int mode) {
        final String TAG = "ArqFileOps.lseek";
        byte[] bcd;
        int ret;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        short respond;
        
        if (handle < 0) {
            Log.e(TAG, "Bad args: handle = " + handle);
            return -2;
        }
        
        trans.setArqTimeOut();
        
        trans.appendParameterDec2Bcd(handle, 4);
        
        // offset is encoded as BCD without any sign check here; mode is passed to the peer as one
        // byte with no local validation.
        trans.appendParameterDec2Bcd(offset, 4);
        
        trans.appendParameter((byte) (mode));
        
        if (sendRecvMessage(CMD_TYPE_FILEOPS,
                            CMD_FILEOPS_LSEEK,
                            trans) < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            ret = trans.check50TypeRespond();
            
            if (ret == 0) {
                respond = trans.getFrameRespond();
                
                // A success reply whose first 4 data bytes cannot be fetched falls through and
                // returns -4.
                if (respond == FILEOPS_SUCCESS) {
                    
                    // Return the current position of the file_ptr
                    bcd = new byte[4];
                    ret = trans.getFrameData(bcd, 0, 4);
                    
                    if (ret == 4) {
                        ret = (int) ArqConverts.bcd2Dec(bcd, 4);
                        return ret;
                    }
                }
                
                if (respond == FILEOPS_LSEEK_FAILED) {
                    Log.e(TAG, "lseek file failed.");
                    ret = -3;
                } else {
                    Log.e(TAG, "unknown error: respond = " + respond +
                          "; ret = " + ret);
                    ret = -4;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Removes a file by name; the request matches open's layout minus the leading mode byte.
     */
    public int unlink(String filename) {

        final String TAG = "ArqFileOps.unlink";
        int ret;
        short respond;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        
        // check filename
        if (filename == null || filename.length() > 13) {
            if (filename == null) {
                Log.e(TAG, "Bad args: filename == null.");
            } else {
                Log.e(TAG, "Bad args: filename.length = " + filename.length() + " > 13");
            }
            return -2;
        }
        
        trans.setArqTimeOut();
        
        byte[] buf;
        try {
        	buf = filename.getBytes("US-ASCII");
        	// The length byte precedes the name bytes, as in open and getFileSize.
        	trans.appendParameter((byte) buf.length);
        	trans.appendParameter(buf, buf.length);
        } catch (UnsupportedEncodingException e) {      
            Log.e(TAG, "Unsupported character set, bad args");
            return -2;
        }
        
        if (sendRecvMessage(CMD_TYPE_FILEOPS,
                            CMD_FILEOPS_UNLINK,
                            trans) < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            ret = trans.check50TypeRespond();
            
            if (ret == 0) {
                respond = trans.getFrameRespond();
                
                if (respond == FILEOPS_SUCCESS) {
                    Log.i(TAG, "unlink file success.");
                    ret = 0;
                } else if (respond == FILEOPS_UNLINK_FAILED) {
                    Log.e(TAG, "unlink file failed.");
                    ret = -3;
                } else {
                    Log.e(TAG, "unknown error: respond = " + respond);
                    ret = -4;
                }
            }
        }

        return ret;
    }
    
    /**
     * Returns the size of a named file without needing a handle, decoding it from exactly 4 bytes
     * of BCD reply data.
     */
    public int getFileSize(String filename) {
        final String TAG = "ArqFileOps.getFileSize";
        byte[] bcd;
        int fileSize, ret = 0;
        byte[] buf;
        short respond;       
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        
        // check filename length
        if (filename == null || filename.length() > 13) {
            if (filename == null) {
                Log.e(TAG, "Bad args: filename == null.");
            } else {
                Log.e(TAG, "Bad args: filename.length = " + filename.length() + " > 13");
            }
            return -2;
        }

        trans.setArqTimeOut();        
        
        // append parameters
        try {
        	buf = filename.getBytes("US-ASCII");
        	trans.appendParameter((byte) buf.length);
        	trans.appendParameter(buf, buf.length);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unsupported character set, bad args");
            return -2;
        }
        
        if (sendRecvMessage(CMD_TYPE_FILEOPS,
                            CMD_FILEOPS_GETSIZE,
                            trans) < 0) {
            Log.e(TAG, "IO Error!");
            fileSize = -1;
        } else {
        	fileSize = trans.check50TypeRespond();

            if (fileSize == 0) {            
                respond = trans.getFrameRespond();
                
                if (respond == FILEOPS_SUCCESS) {
                    ret = trans.getFrameDataLen();
                    
                    if (ret == 4) {
                        bcd = new byte[4];
                        ret = trans.getFrameData(bcd, 0, 4);
                        
                        if (ret == 4) {
                            fileSize = (int) ArqConverts.bcd2Dec(bcd, 4);
                            return fileSize;
                        }
                    } else {
                        Log.e(TAG, "Frame data length = " + ret + " != 4");
                    }
                }
                
                // There is no size-specific failure code: every non-success status, and a success
                // status with a malformed payload, returns -3 here rather than -4.
                Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
                fileSize = -3;
            }
        }
        return fileSize;
    }
    
    // data definition
    private static final byte CMD_TYPE_FILEOPS  = (byte) 0x08;
    
    // The command codes
    private static final byte CMD_FILEOPS_OPEN  = (byte) 0x01;
    /**
     * Each operation code selects one public method of this class under command type 0x08.
     */
    private static final byte CMD_FILEOPS_CLOSE  = (byte) 0x02;
    private static final byte CMD_FILEOPS_READ  = (byte) 0x03;
    private static final byte CMD_FILEOPS_WRITE = (byte) 0x04;
    private static final byte CMD_FILEOPS_LSEEK  = (byte) 0x05;
    private static final byte CMD_FILEOPS_UNLINK  = (byte) 0x06;
    private static final byte CMD_FILEOPS_GETSIZE  = (byte) 0x07;
    
    
    // Respond codes based on the command tag 0x08
    private static final short FILEOPS_SUCCESS = 0x0000;
    /**
     * Each failure code has 0x08, the command type, as its high byte and the matching operation
     * code as its low byte; for example 0x0803 pairs with read, 0x03.
     */
    private static final short FILEOPS_OPEN_FAILED = 0x0801;
    private static final short FILEOPS_CLOSE_FAILED = 0x0802;
    private static final short FILEOPS_READ_FAILED = 0x0803;
    private static final short FILEOPS_WRITE_FAILED = 0x0804;
    private static final short FILEOPS_LSEEK_FAILED = 0x0805;
    private static final short FILEOPS_UNLINK_FAILED = 0x0806;
    
}
