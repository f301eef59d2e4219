package com.landicorp.robert.comm.encode;

import com.landicorp.robert.comm.data.CommSetting;

/**
 * Adds a fixed pilot tone before frames whose second byte is 'P' (0x50).
 */
public class PreambleEncoder extends SquareEncoder {

    protected short[] pilot = null;
    protected final int PILOT_LENGTH = 13200;

    public PreambleEncoder(CommSetting setting) {
        super(setting);
        pilot = new short[PILOT_LENGTH];
        // The period is 4 samples (0, +30000, 0, -30000), which is a quarter of the sample rate.
        // 13200 samples make 3300 periods.
        for (int i = 0; i < PILOT_LENGTH; i++) {
            if ((i % 4) == 0) {
                pilot[i] = 0;
            } else if ((i % 4) == 1) {
                pilot[i] = 30000;
            } else if ((i % 4) == 2) {
                pilot[i] = 0;
            } else {
                pilot[i] = -30000;
            }
        }
    }

    /**
     * Copies the pilot tone into the buffer.
     * 
     * @param samples
     *            target buffer
     * @param pos
     *            position of buffer
     * @param sampleCount
     *            not used
     * @return position after the pilot tone
     */
    protected int writePilot(short[] samples, int pos, int sampleCount) {
        System.arraycopy(pilot, 0, samples, pos, pilot.length);
        return pos+pilot.length;
    }

    @Override
    public int encodeFrame(short[] buffer, int offset, byte[] frameData, int dataLength) {
        int writeOffset = offset;
        // frames whose second byte is 'P' are preceded by the pilot tone
        boolean hasData = ((frameData.length >= 2) && frameData[1] == 0x50);
        if (hasData) {
            writeOffset = writePilot(buffer, writeOffset, dataLength);
        }
        writeOffset = super.encodeFrame(buffer, writeOffset, frameData, dataLength);
        return writeOffset;
    }
    
    @Override
    public int estimateSamples(byte[] frameData) {
        boolean hasData = ((frameData.length >= 2) && frameData[1] == 0x50); 
        return (hasData?pilot.length:0) + super.estimateSamples(frameData);
    }
}
