/*
 * Moves command frames between callers and a device reached through DataTransmit. Outgoing
 * payloads (type, id, BCD length, data) are wrapped with a start byte, two address bytes, a
 * sequence number, CRC16 and an end byte. A single-thread scheduler polls for incoming frames and
 * strips the wrapper. Each frame then goes either to the one caller blocked in arqSendReceive
 * whose type and id match the shared RecvNotice, or on new threads to listeners registered for its
 * command type. The sequence number is static and shared by all instances; arqSendReceive advances
 * it and unsolicited frames resync it.
 */
package android.witsi.arq;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ArqService provides functions for parent thread communicate with interface
 * daemon. Frames are packed and checked here and carried through the
 * DataTransmit class. Parent thread could get rid of silly data format while
 * functions could complete the job according to parameters.
 */
public class ArqService {
    private final String TAG = "ArqService";

    /**
     * 1024 data bytes plus the 4-byte header of type, id and BCD length; it sizes arqBuf and so
     * bounds the length check in receiveframe.
     */
    private final int MAX_CORE_FRAME_LEN = 1028;

    /**
     * Written only by the receiver task; each handled frame is copied out of it before being
     * passed on, so later polls can overwrite it.
     */
    private final byte arqBuf[] = new byte[MAX_CORE_FRAME_LEN];

    /**
     * Each listener is registered with its command type as the broadcast cookie, which the
     * receiver task matches against byte 0 of every frame.
     */
    private final RemoteCallbackList<ArqReceiverListener> mListeners = new RemoteCallbackList<ArqReceiverListener>();

    private DataTransmit mDataTransmit = null;

    /**
     * Runs on the scheduler thread; one run waits up to 500 ms, that is ten 50 ms polls, for a
     * frame.
     */
    private Runnable arqReceiverTask = new Runnable() {
        @Override
        public void run() {
            int ret;
            ret = arqReceiveFrame(arqBuf, arqBuf.length, 500);
            // -1 is the normal result when no complete frame arrived in this run and is not
            // logged.
            if (ret != 0 && ret != -1) {
                Log.e(TAG, "receive frame error. ret = " + ret);
            }

            // Frame received
            if (ret >= 0) {
                Log.i(TAG, "receive frame  = "
                        + ArqConverts.bytesToHexString(arqBuf, 0, ret));
                // The stripped frame starts at the command type: type, id, two BCD length bytes,
                // then the data.
                int cmdType = arqBuf[0] & 0xff;
                int cmdId = arqBuf[1] & 0xff;

                byte[] bcd2 = { arqBuf[2], arqBuf[3] };
                // Frame length is the BCD data length plus the 4 header bytes, e.g. a data length
                // of 3 gives 7 bytes, the same value receiveframe returned.
                int frLen = (int) ArqConverts.bcd2Dec(bcd2, 2) + 4;
                byte[] tmpBuf = new byte[frLen];
                for (int i = 0; i < frLen; i++) {
                    tmpBuf[i] = arqBuf[i];
                }

                // If transmit thread wait recv return value here, return and
                // doesn't callback.
                synchronized (notice) {
                    Log.i(TAG, "cmdType = " + cmdType + "  cmdId = " + cmdId);
                    Log.i(TAG, "notice.getType() = " + notice.getType()
                            + "  notice.getId() = " + notice.getId());
                    // A reply to the pending arqSendReceive call is consumed here and never
                    // reaches listeners; the notice lock keeps this check from interleaving with
                    // arqSendReceive arming or reading the notice.
                    if (notice.getType() == cmdType && notice.getId() == cmdId) {
                        notice.putArrayBytes(tmpBuf);
                        notice.setRecvFlag(true);
                        return;
                    }
                }

                synchronized (mListeners) {
                    // Look through callback function again to find out who need
                    // callback.
                    int N = mListeners.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        int id = (Integer) mListeners.getBroadcastCookie(i);
                        if (id == cmdType) {
                            Log.i(TAG, "cmdType = " + cmdType + "  id = " + id);
                            // Follow the sequence number of the frame the device sent.
                            frame_sequence = tmp_frame_sequence;
                            // Each matching listener gets its own thread, so a slow callback does
                            // not hold up polling; the message code packs type and id, e.g. type
                            // 0x12 and id 0x05 give 0x1205.
                            new CallBackThread(
                                    mListeners.getBroadcastItem(i),
                                    new ArqMessage(cmdType * 256 + cmdId,
                                            tmpBuf)).start();
                        }
                    }
                    mListeners.finishBroadcast();
                }
            }
        }
    };

    /**
     * This call back thread class use in broadcast the arm data actively.
     */
    private class CallBackThread extends Thread {
        private ArqReceiverListener cb;
        private ArqMessage msg;

        public CallBackThread(ArqReceiverListener cb, ArqMessage msg) {
            this.cb = cb;
            this.msg = msg;
        }

        public void run() {
            // A RemoteException, such as from a listener whose process has died, is dropped and
            // the thread just ends.
            try {
                // Broadcast the message arrived.
                cb.actionPerformed(msg);
            } catch (RemoteException e) {
            }
        }
    }

    private ScheduledThreadPoolExecutor stpe = null;
    /**
     * Kept so OnFinishService can remove the periodic task from the scheduler queue.
     */
    private Runnable mTask = null;
    /**
     * Handshake shared by arqSendReceive and the receiver task; like the scheduler it stays null
     * when no DataTransmit is given.
     */
    private RecvNotice notice = null;

    /**
     * Initial constructed function.
     * 
     * @param transmit
     *            Encapsulate objects for accessing to hardwares.
     */
    public ArqService(DataTransmit transmit) {
        super();
        Log.i(TAG,
                " ArqService(DataTransmit transmit) ****************************");
        mDataTransmit = transmit;

        // With a null transmit no polling starts; arqSendFrame and arqReceiveFrame then return
        // -1000.
        if (mDataTransmit != null) {
            Log.i(TAG,
                    "stpe.scheduleWithFixedDelay ****************************");
            notice = new RecvNotice();
            stpe = new ScheduledThreadPoolExecutor(1);
            // Polling starts after 5 ms and each run begins 10 ms after the previous one ends, so
            // runs never overlap and arqBuf has a single writer.
            mTask = (Runnable) stpe.scheduleWithFixedDelay(arqReceiverTask, 5,
                    10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Call when action finished.
     */
    public void OnFinishService() {
        // Removes the queued task, then shutdownNow interrupts a run in progress; the executor
        // cannot be reused afterwards.
        stpe.remove(mTask);
        stpe.shutdownNow();
    }

    /**
     * Register call back method, call when activity need do active broadcast.
     * 
     * @param cb
     *            Call back method from parent.
     * @param id
     *            Command type the call back listens to.
     */
    public void registerListener(ArqReceiverListener cb, int id)
            throws RemoteException {
        Log.i(TAG, "register call back.");
        // A null listener is ignored; each listener receives only frames of the single command
        // type given here.
        if (null != cb) {
            synchronized (mListeners) {
                mListeners.register(cb, id);
            }
        }
    }

    /**
     * Unregister current sub activity listener with ArqServer.
     * 
     * @param cb
     *            Callback function
     */
    public void unregisterListener(ArqReceiverListener cb)
            throws RemoteException {
        Log.i(TAG, "unregister call back.");
        if (null != cb) {
            synchronized (mListeners) {
                mListeners.unregister(cb);
            }
        }
    }

    /**
     * Frame sequence number, cycles through 1-255.
     */
    private static int frame_sequence = 1;
    /**
     * Sequence byte of the last frame header parsed by receiveframe, written and read on the
     * scheduler thread.
     */
    private int tmp_frame_sequence;

    /**
     * Cycles 1 to 255 and wraps 255 to 1, so 0 is never sent; arqSendReceive calls it before each
     * request, while arqSendFrame alone reuses the current value.
     */
    private void addFrameSequence() {
        frame_sequence++;
        if (frame_sequence > 255) {
            frame_sequence = 1;
        }
    }

    /**
     * 系列化成帧结构 <STX> <DID> <SID> <frame_sequence> <CMD_TYPE> <CMD_ID> <LEN1>
     * <LEN2> <DATA> <CRC1> <CRC2> <ETX> 这个方法不能主动对外提供
     */
    private byte[] packetframe(byte[] sbuf) {

        // Start byte 0x02, then the address pair 0x81, 0x01; the receiver accepts these two in
        // either order.
        final int FSTX = 0x02;
        final int FINSTRU1 = 0x81;
        final int FINSTRU2 = 0x01;
        final int FEND = 0x03;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        bout.write(FSTX);
        bout.write(FINSTRU1);
        bout.write(FINSTRU2);
        bout.write(frame_sequence);
        // Copies the 4 header bytes plus the BCD data length at sbuf[2..3]; anything later in sbuf
        // is ignored. A data length of 2 copies 6 bytes, giving a 13-byte frame.
        bout.write(sbuf, 0, (int) ArqConverts.bcd2Dec(sbuf, 2, 2) + 4);

        int crc = 0;
        // CRC16 with seed 0 covers everything after the start byte and is appended low byte first;
        // receiveframe checks the same span in the same byte order.
        crc = CRC16.crc16((short) 0, bout.toByteArray(), 1,
                bout.toByteArray().length - 1) & 0xffff;
        bout.write(crc & 0x00FF);
        bout.write((crc >> 8) & 0x00FF);

        bout.write(FEND);
        return bout.toByteArray();
    }

    /**
     * 系列帧结构，并通过DataTransmit 类发送。
     */
    public int arqSendFrame(byte[] sbuf) {
        int ret;

        if (mDataTransmit == null) {
            Log.e(TAG, "mDataTransmit == null");
            return -1000;
        }

        // Serializes all sends; the 10 ms sleep before each one keeps consecutive frames at least
        // that far apart.
        synchronized (this) {
            ArqConverts.ProgramSleep(10);
            ret = mDataTransmit._arq_send_frame(packetframe(sbuf));
        }
        return ret;
    }

    /**
     * Raw bytes not yet consumed; carries a partial frame, or bytes following a complete frame,
     * over to the next receiveframe call.
     */
    private ByteArrayOutputStream RecvBuff = new ByteArrayOutputStream();
    /**
     * Bytes of the frame being assembled, from the start byte through the CRC; the end byte is not
     * stored.
     */
    private ByteArrayOutputStream tmpBuff = new ByteArrayOutputStream();

    /**
     * 从底层接受由 DataTransmit 上次的数据帧，并检查帧内容是否符合规定。如果符合规定，则把数据拷贝到 rbuf，
     * 否则返回-1
     * 
     * @param rbuf
     * @return 数据长度,-1表示未找到完整帧
     */
    private int receiveframe(byte[] rbuf, int timeout) {

        final int FEND = 0x03;
        final int FINTERMAIL = 0x06;

        // step is the parser state: 0 start byte, 1 addresses, 2 sequence, type and id, 3 BCD
        // length, 4 data, 5 CRC, 6 end byte; len counts bytes taken in the current state.
        int step = 0;
        // pos persists across the polls of one call, so each poll parses only the bytes added
        // since the last one.
        int pos = 0;
        int len = 0;
        int dataLen = 0;
        int crc = 0;
        Log.i(TAG, "+++++++++++++++++++++receiveframe +++++++++++++++++++++");
        // Polls every 50 ms until timeout is used up, e.g. 500 gives 10 polls and 120 gives 3; a
        // timeout of 0 or less polls nothing and returns -1.
        while (timeout > 0) {
            timeout -= 50;
            ArqConverts.ProgramSleep(50);
            byte[] tmpBuf = mDataTransmit._arq_receive_frame();
            if (tmpBuf != null)
                RecvBuff.write(tmpBuf, 0, tmpBuf.length);
            tmpBuf = RecvBuff.toByteArray();
            while (tmpBuf.length > pos) {
                switch (step) {
                case 0: // 帧头
                    // Bytes before a 0x02 start byte are skipped.
                    if (ArqConverts.Uint8(tmpBuf[pos++]) == 2) {
                        step++;
                        tmpBuff.reset();
                        tmpBuff.write(2);
                        len = 0;
                    }
                    break;

                case 1: // 两个字节的地址
                    tmpBuff.write(ArqConverts.Uint8(tmpBuf[pos++]));
                    len++;
                    if (len == 1) {
                        if (ArqConverts.Uint8(tmpBuf[pos - 1]) != 1
                                && ArqConverts.Uint8(tmpBuf[pos - 1]) != 0x81) {
                            Log.i(TAG,
                                    "tmpBuf[pos - 1] = "
                                            + String.format("%02x",
                                                    tmpBuf[pos - 1]));
                            // On a bad address byte the parser restarts; if that byte is itself
                            // 0x02, pos steps back so it is rescanned as a new start byte.
                            step = 0;
                            len = 0;
                            if (ArqConverts.Uint8(tmpBuf[pos - 1]) == 2) {
                                pos--;
                            }
                        }

                    } else if (len == 2) {
                        // Accepts 0x81, 0x01 or 0x01, 0x81; the first byte already had to be one
                        // of them.
                        if (ArqConverts.Uint8(tmpBuf[pos - 1]) == 1
                                && ArqConverts.Uint8(tmpBuf[pos - 2]) == 0x81
                                || (ArqConverts.Uint8(tmpBuf[pos - 2]) == 1 && ArqConverts
                                        .Uint8(tmpBuf[pos - 1]) == 0x81)) {
                            step++;
                            len = 0;
                        } else {
                            Log.i(TAG,
                                    "tmpBuf[pos - 1] = "
                                            + String.format("%02x",
                                                    tmpBuf[pos - 1]));
                            Log.i(TAG,
                                    "tmpBuf[pos - 2] = "
                                            + String.format("%02x",
                                                    tmpBuf[pos - 2]));
                            step = 0;
                            len = 0;
                            if (ArqConverts.Uint8(tmpBuf[pos - 1]) == 2) {
                                pos--;
                            }
                        }
                    }
                    break;

                case 2: // 帧序号, cmd type, cmd id
                    tmpBuff.write(ArqConverts.Uint8(tmpBuf[pos++]));
                    len++;
                    if (len == 1) {
                        // Saved for the receiver task, which copies it into frame_sequence when a
                        // listener takes the frame.
                        tmp_frame_sequence = tmpBuf[pos - 1] & 0xff;
                    }
                    if (len == 3) {
                        step++;
                        len = 0;
                    }

                    break;

                case 3: // 2个字节的 BCD 数据长度
                    tmpBuff.write(ArqConverts.Uint8(tmpBuf[pos++]));
                    len++;
                    if (len == 2) {
                        step++;
                        len = 0;
                        dataLen = (int) ArqConverts.bcd2Dec(tmpBuf, pos - 2, 2);
                        // Rejects lengths whose frame would not fit rbuf, at most 1024 data bytes
                        // with arqBuf; the parser then hunts for a new start byte.
                        if (dataLen < 0 || dataLen + 4 > rbuf.length) {
                            Log.e(TAG, "frame data length out of range: "
                                    + dataLen);
                            step = 0;
                            dataLen = 0;
                        }

                    }
                    break;
                case 4: // 后面的数据帧
                    // With a zero data length no byte is consumed and the CRC is computed at once.
                    if (dataLen != 0) {
                        tmpBuff.write(ArqConverts.Uint8(tmpBuf[pos++]));
                        len++;
                    }
                    if (len == dataLen) {
                        step++;
                        len = 0;
                        // CRC over the assembled bytes after the start byte, the same span the
                        // sender covers.
                        crc = CRC16.crc16((short) 0, tmpBuff.toByteArray(), 1,
                                tmpBuff.toByteArray().length - 1) & 0xffff;
                    }
                    break;
                case 5: // 2个字节的 crc
                    tmpBuff.write(ArqConverts.Uint8(tmpBuf[pos++]));
                    len++;
                    if (len == 2) {
                        step++;
                        len = 0;
                        // The received CRC is low byte first; a mismatch drops the frame and the
                        // parser looks for a new start byte.
                        int tcrc = (ArqConverts.Uint8(tmpBuf[pos - 1]) << 8)
                                + ArqConverts.Uint8(tmpBuf[pos - 2]);
                        if (tcrc != crc) {
                            step = 0;
                        }
                    }
                    break;
                case 6: // 判断结束符
                    if (ArqConverts.Uint8(tmpBuf[pos++]) == FEND) {
                        byte[] tmpData = tmpBuff.toByteArray();
                        // Copies from offset 4, skipping start byte, addresses and sequence, and
                        // drops the two CRC bytes: 3 data bytes give 13 assembled bytes and 7
                        // copied.
                        System.arraycopy(tmpData, 4, rbuf, 0, tmpData.length
                                - FINTERMAIL);
                        // Bytes after the end byte are kept for the next call, so back-to-back
                        // frames are not lost.
                        RecvBuff.reset();
                        if (tmpBuf.length > pos) {
                            RecvBuff.write(tmpBuf, pos, tmpBuf.length - pos);
                        }
                        return tmpData.length - FINTERMAIL;
                    } else {
                        step = 0;
                    }
                    break;
                }

            }
        }
        // On timeout, bytes scanned without a start byte are dropped, while a frame still being
        // assembled is put back so the next call reparses it from its start byte.
        RecvBuff.reset();
        if (step != 0) {

            try {
                RecvBuff.write(tmpBuff.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 直接接收帧，并返回 接收到的帧长。
     * 
     * @return 数据段长度
     */
    private int arqReceiveFrame(byte[] rbuf, int bufLen, int timeout) {
        int ret = -1000;
        if (mDataTransmit == null) {
            Log.e(TAG, "mDataTransmit == null");
            return ret;
        }
        ret = receiveframe(rbuf, timeout);
        return ret;
    }

    /**
     * Held for the whole exchange so only one request waits on the notice at a time.
     */
    private final Object sendReceiveLock = new Object();

    /**
     * 发送数据，接收数据，并返回数据。
     * 
     * @param srbuf
     *            发送的数据内容，并改写成返回的内容
     * @param timeout
     * @return 如果成功，返回0，否则返回负数的错误代码
     */
    public int arqSendReceive(byte[] srbuf, int bufLen, int timeout) {

        synchronized (sendReceiveLock) {
            synchronized (notice) {
                // The notice is armed before sending, so a reply arriving right after the send is
                // routed to this call and not to listeners.
                notice.setTypeAndId(srbuf[0], srbuf[1]);
                notice.setRecvFlag(false);
            }

            // Send frame to devices.
            addFrameSequence();
            int ret;
            ret = arqSendFrame(srbuf);

            // Only a send result of 0 starts the wait; any other value, such as -1000, is returned
            // as is.
            if (ret == 0) {
                // Wait for watching dog detected receiver returned.
                do {
                    try {
                        // Checks the notice every 5 ms and subtracts 5 from timeout each time, so
                        // 3000 allows about 600 checks.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Waiting didnt work!!");
                        e.printStackTrace();
                    }
                    synchronized (notice) {
                        if (notice.getRecvFlag()) {
                            // Overwrites srbuf with the reply frame starting at its type byte;
                            // break skips the decrement, so timeout stays positive.
                            notice.readArrayBytes(srbuf);
                            break;
                        }
                    }
                    timeout -= 5;
                } while (timeout > 0);

                // A loop that ran out gives -3; a call started with a timeout of 0 or less checks
                // once and also returns -3. The notice keeps its type and id, so a late reply is
                // still captured instead of broadcast.
                if (timeout <= 0) {
                    ret = -3;
                }
            } else {
                Log.e(TAG, "Send frame failed. ret = " + ret);
            }

            return ret;
        }
    }
}
