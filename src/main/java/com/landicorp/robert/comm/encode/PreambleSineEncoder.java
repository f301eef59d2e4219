/*
 * Uses the same sine-shaped bit waveforms as SineEncoder. From PreambleEncoder it inherits the
 * pilot tone written before frames whose second byte is 'P', and that pilot keeps its four-sample
 * 0, 30000, 0, -30000 pattern.
 */
package com.landicorp.robert.comm.encode;

import com.landicorp.robert.comm.data.CommSetting;

public class PreambleSineEncoder extends PreambleEncoder {
    public PreambleSineEncoder(CommSetting setting) {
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
