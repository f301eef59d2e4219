/*
 * Replaces SquareEncoder's rectangular bit templates with sine shapes. A one bit is a full sine
 * period, which changes sign mid-bit, and a zero bit is a single positive or negative half period,
 * so the base class's polarity and framing logic is unchanged.
 */
package com.landicorp.robert.comm.encode;

import com.landicorp.robert.comm.data.CommSetting;

public class SineEncoder extends SquareEncoder {

    public SineEncoder(CommSetting setting) {
        super(setting);
    }

    @Override
    protected void initWaves(int moduleWidth) {
        waveHigh = new short[moduleWidth];
        waveLow = new short[moduleWidth];
        altWaveHigh = new short[moduleWidth];
        altWaveLow = new short[moduleWidth];

        for (int i = 0; i < moduleWidth; i++) {
            waveHigh[i] = (short) (Short.MAX_VALUE * Math.sin(2 * Math.PI
                    * ((double) i / (double) moduleWidth)));
            waveLow[i] = (short) -waveHigh[i];
        }

        for (int i = 0; i < moduleWidth; i++) {
            altWaveHigh[i] = (short) (Short.MAX_VALUE * Math.sin(Math.PI
                    * ((double) i / (double) moduleWidth)));
            altWaveLow[i] = (short) -altWaveHigh[i];
        }
    }
}
