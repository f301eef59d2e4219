/*
 * Mutable holder for a card-open result: the opened reader module types, a one-byte non-contact
 * card type and a byte array. Each one is stored and returned by reference, without copying.
 */
package com.newland.me11.mtype.module.common.cardreader;

import com.newland.me11.mtype.ModuleType;

public class CardReaderResult {

    private ModuleType[] opencardtype;

    /**
     * Raw byte from the reader; its value is not checked here.
     */
    private byte nccardtype;
    private byte[] snr;

    public CardReaderResult(ModuleType[] opencardtype, byte nccardtype, byte[] snr) {
        this.opencardtype = opencardtype;
        this.nccardtype = nccardtype;
        this.snr = snr;
    }

    public byte getNccardtype() {
        return nccardtype;
    }

    public ModuleType[] getOpencardtype() {
        return opencardtype;
    }

    public byte[] getSnr() {
        return snr;
    }

    public void setNccardtype(byte nccardtype) {
        this.nccardtype = nccardtype;
    }

    public void setOpencardtype(ModuleType[] opencardtype) {
        this.opencardtype = opencardtype;
    }

    public void setSnr(byte[] snr) {
        this.snr = snr;
    }
}
