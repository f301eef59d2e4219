/*
 * Builds the outgoing MisInterface messages for each terminal request. Most builders append MisTLV
 * encodings to one static ByteArrayOutputStream through writeTLV. They start with a SALE_TAG item
 * that carries the transaction code, then drain the buffer with getTLV into a byte array. That
 * array goes to a MisInterface constructor after a leading message-type byte. Because the buffer
 * is shared static state, each builder must reach getTLV before another builder writes, so
 * builders must not run at the same time. When the MisInterface constructor throws IOException,
 * the trace is printed and null is returned.
 */
package com.pax.bertlv;

import android.util.Log;

import com.pax.utils.ConvertTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Stateless apart from the shared TLV buffer below; every public method is a static factory that
 * returns a ready message or null.
 */
public class MisComm {
    /**
     * Accumulates encoded TLVs for the message being built. It is created lazily by the first
     * non-null writeTLV and emptied by getTLV, so between two builders it should always hold zero
     * bytes.
     */
    private static ByteArrayOutputStream mByteOutputStream = null;

    /**
     * Wraps field39 and the original message in a new message with type byte -125. No TLV is
     * written here, so the shared buffer is neither read nor changed.
     */
    public static MisInterface getOnLineResponseArray(MisInterface original, byte[] field39) {
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) -125, field39, original);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Uses type byte 1 with a null payload and, like the online response, does not touch the
     * shared buffer.
     */
    public static MisInterface getConnectArray() {
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 1, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Builds the only payload here without a SALE_TAG item: one MSG_TAG TLV holding the error
     * text.
     */
    public static MisInterface getFailureNotifyArray(String errormsg) {
        byte[] msgbyte = null;
        try {
            // GBK stores ASCII characters in one byte and Chinese characters in two, so the TLV
            // length depends on the text, not on errormsg.length().
            msgbyte = errormsg.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returning here happens before any writeTLV call, so the shared buffer is left empty
            // for the next builder.
            return null;
        }
        MisTLV tlv = new MisTLV(MisConstants.TAG.MSG_TAG, msgbyte);
        writeTLV(tlv.getEncoder());
        byte[] field57 = getTLV();

        MisInterface sendmisinterface = null;
        try {
            // Unlike the other type-2 builders, this uses the three-argument constructor and
            // places the bytes of "XX" ahead of the TLV block.
            sendmisinterface = new MisInterface((byte) 2, "XX".getBytes(), field57);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * The payload is the transaction code followed by the main key bytes, in that order.
     */
    public static MisInterface getDownLoadMainKeyArray(byte[] keyByte) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.DOWNLOAD_MAINKEY);
        writeTLV(sale.getEncoder());

        MisTLV mainkey = new MisTLV(MisConstants.TAG.DOWNLOAD_MAINKEY, keyByte);
        writeTLV(mainkey.getEncoder());

        byte[] field57 = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Three TLVs in a fixed order: transaction code, PIN key, then MAC key; swapping the two
     * writeTLV calls changes the byte layout the receiver parses.
     */
    public static MisInterface getDownLoadWorkingKeyArray(byte[] pinKeyByte, byte[] macKeyByte) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.DOWNLOAD_WORKINGKEY);
        writeTLV(sale.getEncoder());

        MisTLV pinKey = new MisTLV(MisConstants.TAG.DOWNLOAD_PINKEY, pinKeyByte);
        writeTLV(pinKey.getEncoder());

        MisTLV macKey = new MisTLV(MisConstants.TAG.DOWNLOAD_MACKEY, macKeyByte);
        writeTLV(macKey.getEncoder());

        byte[] field57 = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * The payload is only the transaction-code TLV, so the message carries nothing but the request
     * kind.
     */
    public static MisInterface getDownLoadParaArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.DOWNLOAD_PARA);
        writeTLV(sale.getEncoder());

        byte[] field57 = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Same single-TLV shape as the parameter download, differing only in the SIGN_IN code.
     */
    public static MisInterface getLoginArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.SIGN_IN);
        writeTLV(sale.getEncoder());

        byte[] field57 = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Only the CONSUME code is sent; no amount TLV is written here.
     */
    public static MisInterface getConsumeArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.CONSUME);
        writeTLV(sale.getEncoder());

        byte[] field57 = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Sends the caller's bytes under MACKEY_COMPUTE_DATA after the GET_MAC code; the data is
     * passed through without any padding or length check here.
     */
    public static MisInterface getMac(byte[] data) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.GET_MAC);
        writeTLV(sale.getEncoder());

        MisTLV field57 = new MisTLV(MisConstants.TAG.MACKEY_COMPUTE_DATA, data);
        writeTLV(field57.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Writes the three EMV items in the order auth number, script, then auth data, each right
     * after the SECAUTH code.
     */
    public static MisInterface getEmvSecAuth( byte[] authnoarray, byte[] scriptarray,
                                                   byte[] authdataarray) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.SEC_AUTHOR_COMPLETE);
        writeTLV(sale.getEncoder());

        MisTLV authno = new MisTLV(MisConstants.TAG.EMV_AUTH_NO, authnoarray);
        writeTLV(authno.getEncoder());

        MisTLV script = new MisTLV(MisConstants.TAG.EMV_SCRIPT, scriptarray);
        writeTLV(script.getEncoder());

        MisTLV authdata = new MisTLV(MisConstants.TAG.EMV_INSURE_AUTH_DATA, authdataarray);
        writeTLV(authdata.getEncoder());

        byte[] field57 = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * The caller's field57 becomes the value of one MPOS_FIELD57_TAG item, so the outgoing payload
     * nests that block inside a new TLV list.
     */
    public static MisInterface getLeftMoneyArray(byte[] field57) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.BALANCE);
        writeTLV(sale.getEncoder());

        MisTLV field57t = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG, field57);
        writeTLV(field57t.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Payload order is code, 6-byte amount, card number, then the nested field57 block.
     */
    public static MisInterface getFuKuanArray(String money, String cardno, byte[] field57) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.FUKUAN);
        writeTLV(sale.getEncoder());

        // The amount field is fixed at 6 bytes and starts as all zeros, which provides the leading
        // zero padding.
        byte[] amount = new byte[6];
        byte[] temp = ConvertTools.decimalStringToBCD(money);
        // The BCD bytes are right-aligned. If temp is 2 bytes, it fills indexes 4 and 5 and
        // indexes 0 to 3 stay zero. A temp longer than 6 bytes makes the destination offset
        // negative, so arraycopy throws.
        System.arraycopy(temp, 0, amount, amount.length - temp.length, temp.length);
        MisTLV amountS = new MisTLV(MisConstants.TAG.Amount, amount);
        writeTLV(amountS.getEncoder());

        // The card number goes out as the string's bytes in the platform default charset, not as
        // BCD.
        MisTLV cardnoS = new MisTLV(MisConstants.TAG.CardNo, cardno.getBytes());
        writeTLV(cardnoS.getEncoder());

        MisTLV field57t = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG, field57);
        writeTLV(field57t.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    public static MisInterface getECardLeftMoneyArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.ECASH_BALANCE);
        writeTLV(sale.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Sends the original reference, amount, voucher number and batch number, then the nested
     * field57 block, after the CONSUME_CANCLE code.
     */
    public static MisInterface getConsumeRedoArray(String oldRef, String oldAmount, String voucherNo, String oldBatchNo, byte[] field57) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.CONSUME_CANCLE);
        writeTLV(sale.getEncoder());

        // getBytes throws NullPointerException on a null string, so every text argument here must
        // be non-null.
        MisTLV oldRefS = new MisTLV(MisConstants.TAG.ORIGINAL_REF_NUMBER, oldRef.getBytes());
        writeTLV(oldRefS.getEncoder());

        // "%013.2f" pads to 13 characters including the dot. Removing the dot leaves 12 digits in
        // minor units. For example, "12.5" becomes "0000000012.50", which becomes "000000001250".
        // Locale.US is used so that the separator is always a dot, whatever the device locale.
        String amount = String.format(Locale.US, "%013.2f", Double.valueOf(oldAmount)).replace(".", "");
        // Double.valueOf in the line above throws NumberFormatException if oldAmount is not a
        // decimal number, before anything further is written.
        byte[] amountByte = new byte[6];
        byte[] temp = ConvertTools.decimalStringToBCD(amount);
        System.arraycopy(temp, 0, amountByte, amountByte.length - temp.length, temp.length);
        MisTLV oldAmountS = new MisTLV(MisConstants.TAG.ORIGINAL_AMOUNT, temp);
        writeTLV(oldAmountS.getEncoder());

        // The voucher and batch numbers are sent as the strings' default-charset bytes, in that
        // order.
        MisTLV voucherNoS = new MisTLV(MisConstants.TAG.ORIGINAL_VOUCHER_NUMBER, voucherNo.getBytes());
        writeTLV(voucherNoS.getEncoder());

        MisTLV oldBathNs = new MisTLV(MisConstants.TAG.ORIGINAL_BATCH_NUMBER, oldBatchNo.getBytes());
        writeTLV(oldBathNs.getEncoder());

        MisTLV field57t = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG, field57);
        writeTLV(field57t.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Carries the same five fields in the same order as the consume cancel builder, under the
     * RUZHANG code.
     */
    public static MisInterface getruzhangArray(String oldRef, String oldAmount, String voucherNo, String oldBatchNo, byte[] field57) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.RUZHANG);
        writeTLV(sale.getEncoder());

        MisTLV oldRefS = new MisTLV(MisConstants.TAG.ORIGINAL_REF_NUMBER, oldRef.getBytes());
        writeTLV(oldRefS.getEncoder());

        // Here the original amount is sent as the string's raw default-charset bytes with no
        // formatting or BCD conversion.
        MisTLV oldAmountS = new MisTLV(MisConstants.TAG.ORIGINAL_AMOUNT, oldAmount.getBytes());
        writeTLV(oldAmountS.getEncoder());

        MisTLV voucherNoS = new MisTLV(MisConstants.TAG.ORIGINAL_VOUCHER_NUMBER, voucherNo.getBytes());
        writeTLV(voucherNoS.getEncoder());

        MisTLV oldBathNs = new MisTLV(MisConstants.TAG.ORIGINAL_BATCH_NUMBER, oldBatchNo.getBytes());
        writeTLV(oldBathNs.getEncoder());

        MisTLV field57t = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG, field57);
        writeTLV(field57t.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Writes the code, then the nested field57 block, then the merchant ID; only the "900" entry
     * of terminfo is read.
     */
    public static MisInterface getSetTermParaArray(HashMap<String, byte[]> terminfo, byte[] field57) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.SET_TERM_PARA);
        writeTLV(sale.getEncoder());

        MisTLV field57t = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG, field57);
        writeTLV(field57t.getEncoder());

        // HashMap.get returns null when the "900" key is absent, and that null is passed to MisTLV
        // as is.
        byte[] MerId = terminfo.get("900");
        MisTLV Merchant = new MisTLV(MisConstants.TAG.MERCHANTS_ID, MerId);
        writeTLV(Merchant.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Sends the GET_TERM_PARA code with the caller's field57 nested as one TLV.
     */
    public static MisInterface getTermParaArray(byte[] field57) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.GET_TERM_PARA);
        writeTLV(sale.getEncoder());

        MisTLV field57t = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG, field57);
        writeTLV(field57t.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Amount handling matches the other amount builders: BCD right-aligned in 6 zero-filled bytes,
     * then the nested field57.
     */
    public static MisInterface getEarMarkArray(String amount, byte[] field57) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.EARMARK);
        writeTLV(sale.getEncoder());

        byte[] amountArray = new byte[6];
        byte[] temp = ConvertTools.decimalStringToBCD(amount);
        System.arraycopy(temp, 0, amountArray, amountArray.length - temp.length, temp.length);
        MisTLV amountS = new MisTLV(MisConstants.TAG.Amount, amountArray);
        writeTLV(amountS.getEncoder());

        MisTLV field57t = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG, field57);
        writeTLV(field57t.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Payload is code, 6-byte BCD amount, then the reference string's bytes under
     * ORIGINAL_REF_NUMBER.
     */
    public static MisInterface getRetainGoodsArray(String amount, String ref) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.RETAIN_GOODS);
        writeTLV(sale.getEncoder());

        byte[] amountArray = new byte[6];
        // A null or non-numeric amount is handled only by ConvertTools; no check is made here
        // first.
        byte[] temp = ConvertTools.decimalStringToBCD(amount);
        System.arraycopy(temp, 0, amountArray, amountArray.length - temp.length, temp.length);
        MisTLV amountS = new MisTLV(MisConstants.TAG.Amount, amountArray);
        writeTLV(amountS.getEncoder());

        MisTLV misref = new MisTLV(MisConstants.TAG.ORIGINAL_REF_NUMBER, ref.getBytes());
        writeTLV(misref.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Single transaction-code TLV with the ACCOUNT code.
     */
    public static MisInterface getAccountArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.ACCOUNT);
        writeTLV(sale.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Code plus a 6-byte right-aligned BCD amount; no card or field57 data is added.
     */
    public static MisInterface getTransPaymentArray(String amount) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.TRANS_PAYMENT);
        writeTLV(sale.getEncoder());

        byte[] amountArray = new byte[6];
        byte[] temp = ConvertTools.decimalStringToBCD(amount);
        System.arraycopy(temp, 0, amountArray, amountArray.length - temp.length, temp.length);
        MisTLV amountS = new MisTLV(MisConstants.TAG.Amount, amountArray);
        writeTLV(amountS.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Same two-TLV layout as the transfer payment, under the ECASH_PAYMENT code.
     */
    public static MisInterface getECashPaymentArray(String amount) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.ECASH_PAYMENT);
        writeTLV(sale.getEncoder());

        byte[] amountArray = new byte[6];
        byte[] temp = ConvertTools.decimalStringToBCD(amount);
        System.arraycopy(temp, 0, amountArray, amountArray.length - temp.length, temp.length);
        MisTLV amountS = new MisTLV(MisConstants.TAG.Amount, amountArray);
        writeTLV(amountS.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Same code-plus-amount layout, under the COUNTRYSIDE_WITHDRAWING code.
     */
    public static MisInterface getCountrysideWithDrawingArray(String amount) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.COUNTRYSIDE_WITHDRAWING);
        writeTLV(sale.getEncoder());

        byte[] amountArray = new byte[6];
        byte[] temp = ConvertTools.decimalStringToBCD(amount);
        System.arraycopy(temp, 0, amountArray, amountArray.length - temp.length, temp.length);
        MisTLV amountS = new MisTLV(MisConstants.TAG.Amount, amountArray);
        writeTLV(amountS.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Single-TLV request carrying only the VERTIFY code.
     */
    public static MisInterface getVertifyArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.VERTIFY);
        writeTLV(sale.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Sends the OFFLINE_TRADE_COMMIT code and nests the caller's field57 block.
     */
    public static MisInterface getOffLineTradeCommitArray(byte[] field57) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.OFFLINE_TRADE_COMMIT);
        writeTLV(sale.getEncoder());

        MisTLV field57t = new MisTLV(MisConstants.TAG.MPOS_FIELD57_TAG, field57);
        writeTLV(field57t.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * The ID is sent as its default-charset bytes under TRAGE_DETAIL_TAG. This builder alone
     * passes type byte 5 rather than 2.
     */
    public static MisInterface getReadTradeDetailsArray(String increas_id) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.READ_TRADE_DETAILS);
        writeTLV(sale.getEncoder());

        byte[] byteInc = increas_id.getBytes();
        MisTLV amountS = new MisTLV(MisConstants.TAG.TRAGE_DETAIL_TAG, byteInc);
        writeTLV(amountS.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            // Type byte 5 is the only difference from the failure-detail reader below, which sends
            // the same tag layout with type 2.
            sendmisinterface = new MisInterface((byte) 5, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Same tag layout as the trade detail reader but with the failure-detail code and type byte 2.
     */
    public static MisInterface getReadFailureTradeDetailsArray(String increas_id) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.READ_FAILURE_TRADE_DETAILS);
        writeTLV(sale.getEncoder());

        byte[] byteInc = increas_id.getBytes();
        MisTLV amountS = new MisTLV(MisConstants.TAG.TRAGE_DETAIL_TAG, byteInc);
        writeTLV(amountS.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Single-TLV request carrying only the CLEAR_TRADE_DETAILS code.
     */
    public static MisInterface getClearTradeDetailArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.CLEAR_TRADE_DETAILS);
        writeTLV(sale.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Single-TLV request carrying only the ELECTRIC_SIGNATURE_UPLOAD code.
     */
    public static MisInterface getElectticSignatureUpLoadArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.ELECTRIC_SIGNATURE_UPLOAD);
        writeTLV(sale.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Unlike the other detail readers, the ID is converted to BCD and sent under VOUCHER_NUMBER.
     */
    public static MisInterface getTradeSpecLogDetailsArray(String increas_id) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.GET_TRADE_SPEC_LOG);
        writeTLV(sale.getEncoder());

        byte[] byteInc = ConvertTools.decimalStringToBCD(increas_id);
        MisTLV amountS = new MisTLV(MisConstants.TAG.VOUCHER_NUMBER, byteInc);
        writeTLV(amountS.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Single-TLV request carrying only the TERMINAL_INFO code.
     */
    public static MisInterface getTerminalInfoArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.TERMINAL_INFO);
        writeTLV(sale.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Announces a file download by sending its length as decimal digits converted to BCD.
     */
    public static MisInterface getDownloadRequestArray(long flielen) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.DOWNLOAD_SOFT_REQUEST);
        writeTLV(sale.getEncoder());

        // The long is first turned into decimal text, so a length of 1024 becomes "1024" before
        // the BCD conversion; no fixed-width padding is applied.
        byte[] len = ConvertTools.decimalStringToBCD(String.valueOf(flielen));
        MisTLV lent = new MisTLV(MisConstants.TAG.DOWNLOAD_FILE_LEN, len);
        writeTLV(lent.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * The whole file content is placed in one DOWNLOAD_TAG value, so the buffer grows by at least
     * the file size.
     */
    public static MisInterface getDownloadSoftArray(byte[] filebyte) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.DOWNLOAD_SOFT);
        writeTLV(sale.getEncoder());

        MisTLV amountS = new MisTLV(MisConstants.TAG.DOWNLOAD_TAG, filebyte);
        writeTLV(amountS.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Wraps the single status byte in a one-byte array because MisTLV takes a byte array value.
     */
    public static MisInterface getDownloadCompleteArray( byte downloadbyte) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.DOWNLOAD_SOFT_COMPLETE);
        writeTLV(sale.getEncoder());

        byte[] downbyte = new byte[1];
        downbyte[0] = downloadbyte;
        MisTLV downloadcomplete = new MisTLV(MisConstants.TAG.DOWNLOAD_TYPE_TAG, downbyte);
        writeTLV(downloadcomplete.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Single-TLV request carrying only the GET_TERMINAL_SOFT_INFO code.
     */
    public static MisInterface getTerminalSoftInfoArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.GET_TERMINAL_SOFT_INFO);
        writeTLV(sale.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Sends the caller's bytes unchanged as the value of PRINT_CATERING_INFO_TAG.
     */
    public static MisInterface getPrintCateringInfoArray(byte[] CateringInfo) {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.PRINT_CATERING_INFO);
        writeTLV(sale.getEncoder());

        MisTLV Cateringinfo = new MisTLV(MisConstants.TAG.PRINT_CATERING_INFO_TAG, CateringInfo);
        writeTLV(Cateringinfo.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Single-TLV request carrying only the PRINT_STATUS_INFO code.
     */
    public static MisInterface getPrintInfoArray() {
        MisTLV sale = new MisTLV(MisConstants.TAG.SALE_TAG, MisConstants.TransactionCode.PRINT_STATUS_INFO);
        writeTLV(sale.getEncoder());

        byte[] field57byte = getTLV();
        MisInterface sendmisinterface = null;
        try {
            sendmisinterface = new MisInterface((byte) 2, field57byte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sendmisinterface;
    }

    /**
     * Logs bytes as space-separated uppercase hex at error level. For example, {0x0A, (byte) 0xFF}
     * logs "0A FF ", because %02X prints a negative byte as its unsigned value.
     */
    private static void showByteInfo(String tag, byte[] info) {
        String str = "";
        for (int i = 0; i < info.length; i++) {
            str += (String.format("%02X", info[i]) + " ");// 显示一个字节码
        }
        Log.e(tag, str);
    }

    /**
     * Appends one encoded TLV to the shared buffer. A null buffer counts as success and writes
     * nothing. It returns false only if the write throws.
     */
    private static boolean writeTLV(byte[] buffer) {
        if (null == buffer) {
            return true;
        }

        // Lazy creation means the stream exists only after the first non-null write; getTLV
        // depends on that having happened.
        if (mByteOutputStream == null) {
            mByteOutputStream = new ByteArrayOutputStream();
        }

        try {
            mByteOutputStream.write(buffer);
        } catch (IOException e1) {
            e1.printStackTrace();
            // ByteArrayOutputStream.close has no effect, so the stream stays usable and keeps any
            // bytes already written.
            try {
                mByteOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        return true;
    }

    /**
     * Drains the shared buffer into the payload for one message. This needs a prior non-null
     * writeTLV, because the stream is null until then and toByteArray would throw
     * NullPointerException.
     */
    private static byte[] getTLV() {
        // toByteArray returns a new array, so the data stays intact after the reset below.
        byte[] data = mByteOutputStream.toByteArray();
        try {
            // Without reset, the next builder's payload would begin with this message's TLVs,
            // because close does not clear a ByteArrayOutputStream.
            mByteOutputStream.reset();//不可删除
            // Closing has no effect on a ByteArrayOutputStream, so the same instance is reused by
            // the next writeTLV.
            mByteOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The data already read is dropped and the caller receives null, which then goes to
            // the MisInterface constructor.
            return null;
        }

        return data;
    }
}
