/*
 * Byte channel over an NlManager, which AbstractChannel drives with a MessageCodec. Every read
 * asks for an exact length with the READ_TIMEOUT value and throws ReadTimeoutException when fewer
 * bytes arrive; writes send the whole buffer. Since the manager has no close, closing only drains
 * up to 256 pending bytes.
 */
package com.newland.mobjack;

import android.newland.NlManager;

import com.newland.me11.mtype.log.DeviceLogger;
import com.newland.me11.mtype.log.DeviceLoggerFactory;
import com.newland.me11.mtype.util.Dump;

import java.io.IOException;

public class K21Connection extends AbstractChannel {
    /**
     * Passed as the timeout argument to every nlManager.read call.
     */
    private static final int READ_TIMEOUT = 1;

    private DeviceLogger readLogger = DeviceLoggerFactory.getLogger(K21Connection.class);

    private DeviceLogger closeLogger = DeviceLoggerFactory.getLogger(K21Connection.class);

    private NlManager nlManager;

    public K21Connection(MessageCodec transport,NlManager nlManager) {
        super(transport);
        this.nlManager = nlManager;
        init();
    }

    @Override
    protected int read(byte[] buffer) throws ReadTimeoutException, IOException {
        int actualLen = nlManager.read(buffer, buffer.length, READ_TIMEOUT);
        readLogger.debug("{"+actualLen+"}"+Dump.getHexDump(buffer));
        // For example, an 8-byte buffer that receives only 5 bytes throws, and the caller gets no
        // count.
        if(actualLen != buffer.length){
            throw new ReadTimeoutException("read buffer timeout, expect len : " + buffer.length + ",but actual len : " +actualLen);
        }
        return actualLen;
    }

    @Override
    protected int readWithOffset(byte[] buffer,int offset,int bufferSize) throws ReadTimeoutException, IOException {
        byte[] tempBuffer = new byte[bufferSize];
        // Reading into a temporary array lets the bytes land at offset; offset plus bufferSize
        // must not exceed buffer.length, or arraycopy throws.
        int actualLen = nlManager.read(tempBuffer, bufferSize, READ_TIMEOUT);
        // All bufferSize bytes are copied even on a short read, so stale zeros may fill the tail.
        System.arraycopy(tempBuffer,0,buffer,offset,bufferSize);
        readLogger.debug(Dump.getHexDump(buffer));
        if(actualLen != bufferSize){
            throw new ReadTimeoutException("read buffer timeout, expect len : " + bufferSize + ",but actual len : " +actualLen);
        }
        return actualLen;
    }

    @Override
    public void discard(int discardSize) throws IOException {
        byte[] buffer = new byte[discardSize];
        // The count read is ignored, so fewer than discardSize bytes may be drained.
        nlManager.read(buffer, buffer.length, READ_TIMEOUT);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        nlManager.write(buffer,buffer.length,0);
    }

    @Override
    protected void onClose() {
        closeLogger.debug("NlManager service has no close operation");

        try {
            // An IOException while draining is swallowed so that closing still completes.
            discard(256);
        } catch (IOException e1) {
        }
    }
}
