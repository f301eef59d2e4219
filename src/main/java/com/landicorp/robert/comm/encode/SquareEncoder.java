/*
 * Turns frame bytes into 16-bit PCM samples, each bit spanning moduleWidth samples. initWaves
 * builds four one-bit templates. writeBit and writeRun choose between each high/low pair by the
 * sign of the previous sample, so the level flips at every bit boundary and a one bit also flips
 * mid-bit. writeFrame chains preamble, data bytes, sync pattern and trailer, and every writer
 * returns the offset just past what it wrote. estimateSamples tells callers how large the buffer
 * must be, and subclasses change only initWaves to reshape the waveform.
 */
package com.landicorp.robert.comm.encode;

import com.landicorp.robert.comm.data.CommSetting;

public class SquareEncoder extends Modulator {
    public static final int ZERO_BIT = 0;
    public static final int ONE_BIT = 1;

    protected short[] waveHigh = null;
    protected short[] waveLow = null;
    protected short[] altWaveHigh = null;
    protected short[] altWaveLow = null;

    protected final int PREAMBLE_LENGTH = 40;
    protected final int TRAILER_LENGTH = 6;

    protected byte[] syncPattern = new byte[10];
    protected int symbolLength = 0;
    protected int sampleCount = 0;
    protected int moduleWidth = 0;

    public SquareEncoder(CommSetting setting) {
        this.symbolLength = setting.getSendBaud();
        this.sampleCount = setting.getPlaySampleFrequency();
        // Samples per bit, with the remainder of the division dropped; for example, 44100 Hz at
        // 2000 baud gives 22. Widths below 4 are rejected; at those widths the indices 0, half-1,
        // half and width-1 that initWaves sets would coincide.
        this.moduleWidth = sampleCount / symbolLength;

        if (this.moduleWidth < 4) {
            throw new IllegalArgumentException("SquareEncode Exception:"
                    + "NOT SUPPORT ARGUMENTS" + " [moduleWidth = "
                    + moduleWidth + "]");
        }

        // fill pattern
        for (int i = 0; i < syncPattern.length; i++) {
            // The sync pattern is ten bytes of 0x05, sent after the data.
            syncPattern[i] = 0x05;
        }
        
        initWaves(moduleWidth);
    }

    protected void initWaves(int moduleWidth) {
        // Edge samples are softened to 60% of full scale: OUT_HIGH is 32767*0.6 truncated to
        // 19660, and OUT_LOW is -32768*0.6 truncated toward zero to -19660.
        final double PWM_DUTY_FACTOR = 60;
        short OUT_HIGH = (short) (Short.MAX_VALUE * (PWM_DUTY_FACTOR / 100));
        short OUT_LOW = (short) (Short.MIN_VALUE * (PWM_DUTY_FACTOR / 100));
        
        int first_half_of_wave = moduleWidth / 2;

        // waveHigh/waveLow change level in the middle of the bit,
        // altWaveHigh/altWaveLow hold one level for the whole bit
        waveHigh = new short[moduleWidth];
        waveLow = new short[moduleWidth];

        altWaveHigh = new short[moduleWidth];
        altWaveLow = new short[moduleWidth];

        for (int i = 0; i < first_half_of_wave; i++) {
            waveHigh[i] = Short.MAX_VALUE;
            waveLow[i] = Short.MIN_VALUE;
            altWaveHigh[i] = Short.MAX_VALUE;
            altWaveLow[i] = Short.MIN_VALUE;
        }
        for (int i = first_half_of_wave; i < moduleWidth; i++) {
            waveHigh[i] = Short.MIN_VALUE;
            waveLow[i] = Short.MAX_VALUE;
            altWaveHigh[i] = Short.MAX_VALUE;
            altWaveLow[i] = Short.MIN_VALUE;
            
        }
        // With width 22 and half 11, waveHigh holds 19660, nine samples of 32767, 19660, then
        // -19660, nine samples of -32768, -19660.
        waveHigh[first_half_of_wave - 1] = OUT_HIGH;
        waveHigh[0] = OUT_HIGH;
        waveHigh[moduleWidth - 1] = OUT_LOW;
        waveHigh[first_half_of_wave] = OUT_LOW;

        waveLow[first_half_of_wave - 1] = OUT_LOW;
        waveLow[0] = OUT_LOW;
        waveLow[moduleWidth - 1] = OUT_HIGH;
        waveLow[first_half_of_wave] = OUT_HIGH;

        // The zero-bit templates keep one sign for the whole bit; only their first and last
        // samples are softened.
        altWaveHigh[moduleWidth - 1] = OUT_HIGH;
        altWaveHigh[0] = OUT_HIGH;
        altWaveLow[moduleWidth - 1] = OUT_LOW;
        altWaveLow[0] = OUT_LOW;
    }

    private int writeOnes(short[] buffer, int offset, int sampleCount) {
        return writeRun(buffer, offset, sampleCount, ONE_BIT);
    }

    private int writeZeros(short[] buffer, int offset, int sampleCount) {
        return writeRun(buffer, offset, sampleCount, ZERO_BIT);
    }

    private int writeRun(short[] buffer, int offset, int sampleCount,
            int startValue) {
        int writeOffset = offset;
        int lastSampleBitValue;

        // Determine sign of the last sample of the waveform
        if (writeOffset > 0) {
            // A positive last sample counts as high; a zero or negative sample counts as low, as
            // does the start of the buffer.
            lastSampleBitValue = buffer[writeOffset - 1] > 0 ? 1 : 0;
        } else {
            // Default to ZERO if waveform won't continue the last wave
            lastSampleBitValue = ZERO_BIT;
        }

        short arrayWave[];

        switch (startValue) {
        case ZERO_BIT:
            for (int i = 0; i < sampleCount; i++) {
                // Alternates templates bit by bit, starting opposite to the previous level, so a
                // run of zeros flips at every boundary.
                if ((i & 1) == lastSampleBitValue) {
                    arrayWave = altWaveHigh;
                } else {
                    arrayWave = altWaveLow;
                }

                System.arraycopy(arrayWave, 0, buffer, writeOffset,
                        arrayWave.length);
                writeOffset += arrayWave.length;
            }
            break;
        case ONE_BIT:
            // One template is repeated: waveHigh ends low and waveLow ends high, so each copy
            // already starts opposite to where the previous one ended.
            if (lastSampleBitValue == ONE_BIT) {
                arrayWave = waveLow;
            } else {
                arrayWave = waveHigh;
            }

            for (int i = 0; i < sampleCount; i++) {
                System.arraycopy(arrayWave, 0, buffer, writeOffset, arrayWave.length);
                writeOffset += arrayWave.length;
            }
            break;
        }
        return writeOffset;
    }

    private int writeBit(short[] buffer, int offset, int bit) {
        int writeOffset;
        if (bit != ZERO_BIT) {
            short[] arrayWave = waveHigh;
            if (offset > 0) {
                int lastSampleBitValue;
                lastSampleBitValue = buffer[offset - 1] > 0 ? 1 : 0;

                if (lastSampleBitValue == ONE_BIT) {
                    arrayWave = waveLow;
                }
            }
            // The buffer must have moduleWidth free samples from offset, otherwise
            // System.arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(arrayWave, 0, buffer, offset, arrayWave.length);
            writeOffset = offset + arrayWave.length;
        } else {
            short[] arrayWave = altWaveHigh;
            if (offset > 0) {
                int lastSampleBitValue;
                lastSampleBitValue = buffer[offset - 1] > 0 ? 1 : 0;

                if (lastSampleBitValue == ONE_BIT) {
                    arrayWave = altWaveLow;
                }
            }
            System.arraycopy(arrayWave, 0, buffer, offset, arrayWave.length);
            writeOffset = offset + arrayWave.length;
        }

        return writeOffset;
    }

    private int writeByte(short[] buffer, int offset, byte byteValue) {
        if (buffer == null) {
            return offset;
        }
        // Eleven bits per byte: a zero start bit, eight data bits least significant first, a
        // parity bit and a one stop bit.
        int writeOffset = writeBit(buffer, offset, ZERO_BIT);

        int bitSum = 0;
        for (int bitIdx = 0; bitIdx < 8; bitIdx++) {
            byte bit = (byte) ((byteValue >> bitIdx) & 0x01);
            writeOffset = writeBit(buffer, writeOffset, bit);
            bitSum += bit;
        }

        // Parity is 1 when the data bits hold an odd number of ones, making the total even; for
        // 0x03 the sum is 2, so parity is 0.
        writeOffset = writeBit(buffer, writeOffset, ((bitSum & 0x01) == 1 ? ONE_BIT : ZERO_BIT));

        writeOffset = writeBit(buffer, writeOffset, ONE_BIT);
        return writeOffset;
    }

    private int writeBytes(short[] buffer, int offset, byte[] data, int count) {
        if (buffer == null) {
            return offset;
        }
        
        int writeOffset = offset;
        for (int i = 0; i < count; i++) {
            writeOffset = writeByte(buffer, writeOffset, data[i]);
        }
        return writeOffset;
    }

    private int writeFrame(short[] buffer, int offset, byte[] frameData, int dataLength) {
        if (buffer == null) {
            return offset;
        }
        
        int writeOffset = offset;
        // The preamble is 40 one bits, and the trailer six zero bits.
        writeOffset = writeOnes(buffer, writeOffset, PREAMBLE_LENGTH);
        writeOffset = writeBytes(buffer, writeOffset, frameData, dataLength);
        writeOffset = writeBytes(buffer, writeOffset, syncPattern, syncPattern.length);
        writeOffset = writeZeros(buffer, writeOffset, TRAILER_LENGTH);
        return writeOffset;
    }

    private int writeSilence(short[] buffer, int offset, int count) {
        // Writes count zero samples; a count of zero or less writes nothing.
        for (; count > 0; count--) {
            buffer[offset] = 0x0000;
            offset++;
        }

        return offset;
    }

    @Override
    public int encodeFrame(short[] buffer, int offset, byte[] frameData,
            int dataLength) {
        int frameLength = writeFrame(buffer, offset, frameData, dataLength);
        return frameLength;
    }

    @Override
    public int fillSilence(short[] buffer, int offset, int count) {
        offset = writeSilence(buffer, offset, count);

        return offset;
    }

    @Override
    public int estimateSamples(byte[] frameData) {
        // Counts frameData.length bytes, so it matches encodeFrame only when dataLength equals
        // that length; for width 22 and a 10-byte frame it gives 880 + 2420 + 2420 + 132 = 5852
        // samples.
        int samples = (PREAMBLE_LENGTH * altWaveHigh.length)
            + (11 * altWaveHigh.length * frameData.length)
            + (11 * altWaveHigh.length * syncPattern.length) + (TRAILER_LENGTH * altWaveHigh.length);
        return samples;
    }
}
