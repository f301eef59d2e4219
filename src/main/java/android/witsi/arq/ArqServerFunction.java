/*
 * Base class for the command classes. It holds the service that owns the link and a context for
 * permission checks, and provides the exchange calls they share. A caller fills an ArqTransceiver,
 * and sendRecvMessage turns it into a frame with buildSendPackage, sends it and waits for the
 * reply. The transceiver is marked as received only on success, so the caller can read the reply
 * from it. sendMessage only sends, and the listener calls pass straight through to the service.
 */
package android.witsi.arq;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

public class ArqServerFunction {
    private static final String TAG =  "ArpServerFunction";
    
    public static final int FRAME_DATALEN_MAX = 1024;   // 1024 字节
    
    public static final int BCD_2BYTES_MAX = 9999;
    
    private ArqService mArqService = null;
    private Context mContext;
    
    public ArqServerFunction(Context ctx, ArqService service) {
        mContext = ctx;
        mArqService = service;
        if (mArqService == null) {
            Log.e(TAG, "mArqService == null");
        }
    }
    
    /**
     * Throws SecurityException unless the caller or this process holds the permission.
     */
    public void checkPermission(String permission) {
        Log.i(TAG, "checkCallingOrSelfPermission: " + permission);
        if (mContext.checkCallingOrSelfPermission(permission)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("ArqServerFunction: " + "Requires permission: " + permission);
        }
    }

    public void registerListener(ArqReceiverListener cb, int type) {
        // Only the low 8 bits of type reach the service: 0x1E5 becomes 0xE5.
        int param = type & 0xFF;

        if (mArqService == null) {
            Log.e(TAG, "mArqService == null");
        } else {
            try {
                mArqService.registerListener(cb, param);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void unregisterListener(ArqReceiverListener cb) {
        if (mArqService == null) {
            Log.e(TAG, "mArqService == null");
        } else {
            try {
                mArqService.unregisterListener(cb);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns -1000 when there is no service, -2 if the frame cannot be built, and otherwise the
     * service's own code, where 0 means success.
     */
    public int sendRecvMessage(byte cmdType, byte cmdId, ArqTransceiver trans) {
        int ret;
        int timeout = 0; // ms
        
        if (mArqService == null) {
            Log.e(TAG, "mArqService == null");
            return -1000;
        }
        
        byte[] arqbuf = trans.buildSendPackage(cmdType, cmdId);
        if (arqbuf == null) {
            Log.e(TAG, "sendRecvMessage arqbuf == null.");
            return -2;
        }
        
        timeout = trans.getArqTimeOut();
        // Cleared before the exchange so that a failed call does not leave a received mark from an
        // earlier use of the same transceiver.
        trans.setReceiveFlag(false);
        ret = mArqService.arqSendReceive(arqbuf, arqbuf.length, timeout);
        if (ret != 0) {
            Log.e(TAG, "Send or receive frame error, Code: " + ret);
        } else {
            Log.i(TAG, "send and receive a frame success.");
            trans.setReceiveFlag(true);
        }
        return ret;
    }
    
    public int sendMessage(byte cmdType, byte cmdId, ArqTransceiver trans) {
        int ret;
        
        if (mArqService == null) {
            Log.e(TAG, "mArqService == null");
            return -1000;
        }
        
        byte[] sdbuf = trans.buildSendPackage(cmdType, cmdId);
        if (sdbuf == null) {
            Log.e(TAG, "sendMessage with bad argument.");
            return -2;
        }
        
        // Send only: no timeout is passed and the receive flag is left as it was, so no reply is
        // read.
        ret = mArqService.arqSendFrame(sdbuf);
        if (ret != 0) {
            Log.e(TAG, "Send a frame error, Code: " + ret);
        } else {
            Log.i(TAG, "send a frame success.");
        }
        
        return ret;
    }
    
}
