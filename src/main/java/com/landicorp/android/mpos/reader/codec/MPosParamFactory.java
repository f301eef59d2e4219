package com.landicorp.android.mpos.reader.codec;

import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;

/**
 * Builds the reader parameter objects from raw values.
 */
public class MPosParamFactory {

    /** header: four-byte record header; aidData: the AID parameter TLVs. */
    public static MPosAID createAid(byte[] header, byte[] aidData) {
        MPosAID aid = new MPosAID();
        aid.setHeader(header);
        aid.setAidData(aidData);
        return aid;
    }

    /** header: four-byte record header; keyData: the CA public key TLVs. */
    public static MPosAddPublicKeyParameter createPublicKeyParameter(byte[] header, byte[] keyData) {
        MPosAddPublicKeyParameter parameter = new MPosAddPublicKeyParameter();
        parameter.setHeader(header);
        parameter.setKeyData(keyData);
        return parameter;
    }

    /**
     * keyIndex: PIN key index; pinMode: PIN block mode; timeout: seconds (one byte, read unsigned);
     * amount: amount shown on the pad, BCD; pan: card number the PIN block is bound to.
     */
    public static MPosInputPinDataIn createInputPinDataIn(byte keyIndex, byte pinMode, byte timeout, byte[] amount, String pan) {
        MPosInputPinDataIn in = new MPosInputPinDataIn();
        in.setKeyIndex(keyIndex);
        in.setPinMode(pinMode);
        in.setTimeout(timeout);
        in.setAmount(amount);
        in.setPan(pan);
        return in;
    }
}
