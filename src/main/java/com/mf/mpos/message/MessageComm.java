/*
 * Static transport that sends one framed request to the POS device and waits for its reply over
 * the active channel, audio or Bluetooth. init picks and initializes the channel, and connect,
 * send and receive then go through it. blue_comm_prc builds the packet with MessageSend,
 * sendandrecv writes it, and ReceiveData scans incoming bytes for an 'MF' frame whose ID answers
 * the request. All state is static and shared, including the cancel flag that setcancel raises to
 * end a wait early. Failures come back as negative lengths, which MessageRecv maps to COMMRET
 * codes.
 */
package com.mf.mpos.message;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.audio.MfAudioRecord;
import com.mf.mpos.message.comm.CommAudio;
import com.mf.mpos.message.comm.CommBluetooth;
import com.mf.mpos.message.comm.IComm;
import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.CONNECTMODE;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.util.Misc;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageComm {
    static String TAG = "MessageComm";
    static IComm commbluetooth = new CommBluetooth();
    static IComm commAudio = new CommAudio();
    static IComm comm = commAudio;
    static boolean isInit = false;
    static Context s_context = null;
    public static Context s_appcontext = null;
    public static boolean iscancel = false;

    enum TRANSERROR
    {
        CONNECTERROR(-1),
        SENDERROR(-2),
        RECVTIMEOUTERROR(-3),
        USERCANCELERROR(-4),
        DISCONNECTERROR(-5),
        OTHERERROR(-7),;
        TRANSERROR(int status){merr = status;}
        public int toInt(){return merr;}
        private int merr = -7;
    }

    public  static MessageRecv blue_comm_prc(MessageSend send){
        return blue_comm_prc(send, 5000);
    }

    /**
     * When the channel is not connected, the result carries -2 (SENDERROR), which getCommRet
     * reports as CONNDISCONNECT.
     */
    public  static MessageRecv blue_comm_prc(MessageSend msg, int timeout){
        MessageRecv ret = null;
        if(!isConnected()){
            ret = new MessageRecv(null, -2);
        }
        else{
            // ReceiveData rejects any announced frame longer than recv, and createPacket needs
            // room for the payload plus 10 framing bytes.
            byte[] send = new byte[2048];
            byte[] recv = new byte[2048];
            int len = msg.createPacket(send);
            len = sendandrecv(send, len, recv, timeout);
            if(len == TRANSERROR.DISCONNECTERROR.toInt()){
                Log.w(TAG, "TRANSERROR.DISCONNECTERROR disconnectPos");
                Controler.disconnectPos();
            }
            ret = new MessageRecv(recv, len);
            // CANCEL can come from a user cancel (-4) or from the reply's status field; either way
            // the device is reset.
            if(ret.getCommRet() == COMMRET.CANCEL){
                Controler.ResetPos();
            }
        }
        return ret;
    }
    /**
     * Retries only on TIMEOUT, and each attempt builds a new packet with a fresh ID. With trycount
     * 3 and three timeouts, the third TIMEOUT result is returned; trycount 0 or less returns null.
     */
    public  static MessageRecv blue_comm_prc(MessageSend msg, int timeout,int trycount) {
        MessageRecv ret = null;
        while(trycount > 0){
            ret = blue_comm_prc(msg, timeout);
            if(ret.getCommRet() != COMMRET.TIMEOUT){
                break;
            }
            trycount--;
            Log.w(TAG, "blue_comm_prc TIMEOUT trycount " + trycount);
        }
        return ret;
    }
    /**
     * A new context or a new mode destroys the current channel. Because destory clears isInit,
     * comm.init then runs once on the chosen channel; repeating the same context and mode does not
     * reinitialize.
     */
    public static void init(Context context, CONNECTMODE type){

        Log.w(TAG, "init " + context.toString() + " " + type.name());
        if(s_context != context){
            destory();
            s_context = context;
        }
        if(s_context != null){
            s_appcontext = s_context.getApplicationContext();
        }
        CONNECTMODE lasttype = getmode();
        if(lasttype != type){
            destory();
            if(type == CONNECTMODE.BLUETOOTH){
                comm = commbluetooth;
            }else {
                comm = commAudio;
            }
        }
        if(!isInit){
            Log.w(TAG, "comm.init " + context.toString() + " " + type.name());
            comm.init(context);
            isInit = true;
        }
    }

    public static CONNECTMODE getmode(){
        return comm instanceof CommAudio ? CONNECTMODE.AUDIO : CONNECTMODE.BLUETOOTH;
    }

    /**
     * Exceptions from the channel are printed and swallowed, so isInit is cleared in every case.
     */
    public  static  void destory(){
        Log.w(TAG, "destory " + getmode().name());
        try{
            comm.destory();
        }catch (Exception e){
            e.printStackTrace();
        }

        isInit = false;
    }

    public static boolean isConnected(){
        return comm.isConnected();
    }

    public static boolean connect(String address){
        iscancel = false;
        return comm.connect(address);

    }

    public static void disconnect(){
        comm.disconnect();
    }

    /**
     * Polls every 10 ms until exactly len bytes land at recvdata from index onward; returns false
     * on timeout or cancel and leaves any partial bytes in place.
     */
    static boolean recv(byte[] recvdata, int index, int len, int timeout) throws InterruptedException {
        int inCount = 0;
        long startm = System.currentTimeMillis();
        while((System.currentTimeMillis() - startm < timeout) && !iscancel){
            if(comm.available() > 0){
                inCount += comm.recv(recvdata, index + inCount,  (len - inCount));
                if(inCount == len)
                    return true;
            }
            else{
                Thread.sleep(10);
            }
        }
        return false;
    }
    /**
     * Returns the length of the first complete frame that answers the current request, or a
     * negative TRANSERROR. inCount tracks progress: 0 while hunting for the marker, 2 to 3 while
     * reading the length bytes, and 4 or more while reading the body.
     */
    public static int ReceiveData (int timeout, byte[] buffer)
            throws IOException
    {
        int inCount = 0;
        int len = 0;
        long startm = System.currentTimeMillis();
        while(System.currentTimeMillis() - startm < timeout && !iscancel && comm.isConnected()){
            try{
                if(comm.available() > 0){
                    // Bytes are read and dropped one at a time until 'M' followed by 'F' arrives;
                    // an 'M' followed by any other byte drops both.
                    if(inCount == 0 && comm.recv(buffer, 0, 1)==1){
                        if(buffer[0] == 'M'){
                            if(comm.recv(buffer, 1, 1)==1){
                                if(buffer[1] == 'F'){
                                    inCount = 2;
                                    len = 0;
                                }
                            }
                        }
                    }

                    if(inCount>=2 && inCount < 4){
                        inCount += comm.recv(buffer, inCount, (4 - inCount));
                        if(inCount == 4){
                            // The length bytes are BCD: each is printed as hex and parsed as
                            // decimal. For 0x01 0x23 this gives 1*100 + 23 = 123, plus 6 for the
                            // marker, the length bytes and the two trailing bytes, so 129 bytes in
                            // total.
                            String d1 = String.format("%02X", (byte) (0xFF & buffer[2]));
                            String d2 = String.format("%02X", (byte) (0xFF & buffer[3]));
                            len = Integer.parseInt(d1) * 100
                                    + Integer.parseInt(d2)	+ 2 + 2 + 1 + 1;
                            if(len > buffer.length){
                                Log.w(TAG, "ReceiveData length error " + len);
                                inCount = 0;
                                len = 0;
                            }
                        }

                    }

                    if(inCount >= 4)
                    {
                        inCount += comm.recv(buffer, inCount, len - inCount);
                        if(inCount == len)
                        {
                            boolean isid = false;
                            // Byte 7 of a reply must be the sent ID plus one, for example 0x11 for
                            // 0x10. ID 0x7F needs its own check because 0x7F + 1 is 128, which no
                            // signed byte equals, so the reply wraps to 0.
                            if(MessageSend.ID+1 == buffer[7])
                                isid = true;
                            if(MessageSend.ID ==0x7F && buffer[7] == 0)
                                isid = true;
                            if(isid){
                                return inCount;
                            }
                            else{
                                // A frame answering another request is logged and dropped, and
                                // scanning restarts within the same timeout.
                                String t = String.format("recv data:");
                                Misc.traceHex(TAG, t, buffer, inCount);
                                Log.w(TAG, "ReceiveData id error");
                                inCount = 0;
                            }
                        }
                    }
                }
                else{
                    Thread.sleep(10);
                }
            }catch (Exception e){
                Log.e(TAG, "socket read fail." + e.getMessage());
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Reached only when no matching frame arrived. Cancel takes precedence over disconnect,
        // and disconnect takes precedence over timeout.
        if(iscancel){
            inCount = TRANSERROR.USERCANCELERROR.toInt();
        }
        else if(!comm.isConnected()){
            inCount = TRANSERROR.DISCONNECTERROR.toInt();
        }
        else{
            inCount = TRANSERROR.RECVTIMEOUTERROR.toInt();
        }
        return inCount;
    }

    public static void setcancel(boolean cancel){
        iscancel = cancel;
    }
    /**
     * Maps a negative code to COMMRET, so -3 becomes TIMEOUT. SENDERROR and DISCONNECTERROR both
     * become CONNDISCONNECT, and any unlisted value, -7 included, becomes OTHERERR.
     */
    public static COMMRET convertBluetoothCommErr(int err){
        return  err == TRANSERROR.CONNECTERROR.toInt() ? COMMRET.CONNFAIL :
                err == TRANSERROR.SENDERROR.toInt() ? COMMRET.CONNDISCONNECT :
                err == TRANSERROR.RECVTIMEOUTERROR.toInt() ? COMMRET.TIMEOUT :
                        err == TRANSERROR.USERCANCELERROR.toInt() ? COMMRET.CANCEL :
                        err == TRANSERROR.DISCONNECTERROR.toInt() ? COMMRET.CONNDISCONNECT :
                                COMMRET.OTHERERR;
    }

    /**
     * Clears the cancel flag, sends len bytes and waits for the reply. Returns the reply length,
     * SENDERROR when fewer bytes were sent, or OTHERERROR on any exception.
     */
    public static int sendandrecv(byte[] send, int len, byte[] recv, int timeout){
        int ret = 0;
        setcancel(false);
        try {
            comm.clear();
            int nsendret = 0;
            long startm = System.currentTimeMillis();
            nsendret = comm.send(send, 0, len);
            if(nsendret == len){
                DateFormat format1 = new SimpleDateFormat("HH:mm:ss");
                Misc.traceHex(TAG, "MFM60SEND(" +format1.format(new Date())+"):", send, len);
                int recvlen = ReceiveData(timeout, recv);
                ret = recvlen;
                if(recvlen > 0){
                    Misc.traceHex(TAG, "MFM60RECV(" +format1.format(new Date())+"):", recv, recvlen);
                }
                long t = System.currentTimeMillis() - startm;
                String s = String.format("t=%d sendlen=%d recvlen=%d  d= %d ", t, len, recvlen, (len + recvlen) * 1000 / t);
                s += " recvheaderdata=" + MfAudioRecord.recvheaderdata;
                Log.w(TAG, s);
            }
            else{
                ret = TRANSERROR.SENDERROR.toInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = TRANSERROR.OTHERERROR.toInt();
        }
        return ret;
    }
}
