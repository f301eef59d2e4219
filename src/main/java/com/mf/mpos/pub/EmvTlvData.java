package com.mf.mpos.pub;

import com.mf.mpos.util.Misc;

import java.util.Arrays;

/**
 * One EMV data object read back from the reader: its tag and value bytes.
 */
public class EmvTlvData {
    public byte[] tag;
    public byte[] data;

    public EmvTlvData(byte[] tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    public boolean isTag(byte[] t) {
        return Arrays.equals(tag, t);
    }

    /** The value as text (GBK), e.g. the application label. */
    public String data2asc() {
        return Misc.BytesToStr(data);
    }

    /** The value as hex digits with the trailing F padding removed (PAN, track 2, dates). */
    public String datahex2asc() {
        return datahex2asc(true);
    }

    public String datahex2asc(boolean removeF) {
        return Misc.hex2asc(data, data.length * 2, 0, removeF);
    }
}
