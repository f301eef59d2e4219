/*
 * Builds outgoing ISO 8583 messages as hex-character strings and parses incoming ones back into a
 * shared table of field records, all held in static fields. To build, callers call resetAllFields,
 * then setTPDU, setMTI and setField for each field, then form, which writes the header, MTI, a
 * bitmap from ulGenBitmap and each flagged field packed by ulFormField. To parse, callers call
 * resetAllFields and then ulParse, which walks the bitmap and calls ulExtractField per present
 * field; ulGetField then reads results. Both directions share g_astISOFieldRec, so a parse
 * overwrites a message being built. The class also steps trace and batch counters through
 * PubString, keeps one reversal record in a file, picks POS entry-mode codes and gathers MAC
 * input.
 */
package com.braridex.hrtpayment.utils;

import android.content.Context;

import com.braridex.hrtpayment.data.ISOField;
import com.braridex.hrtpayment.data.ISOFieldRec;
import com.braridex.hrtpayment.data.T_REVERSAL_OBJECT;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.member.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ISOMSGOperate {
    /**
     * Type codes compared against the char cType of field table entries; ulFormField and
     * ulExtractField treat A, AN and ANS as text and give N, B and Z their own packing.
     */
    public static final int TYPE_A = 0;
    public static final int TYPE_AN = 1;
    public static final int TYPE_ANS = 2;
    public static final int TYPE_N = 3;
    public static final int TYPE_B = 4;
    public static final int TYPE_Z = 5;
    public static final int TYPE_XN = 6;
    public static final int TYPE_UNKNOWN = -1;

    /**
     * Values for g_iStandard; most packing and parsing steps run only when it equals I_ISO_8583.
     */
    public static final int I_ISO_8583 = 1;
    public static final int I_ISO_B24 = 2;

    /**
     * Entry-mode flags are powers of two, but getPOSEntryMode compares iEntryMode with ==, so only
     * a single flag value selects a branch.
     */
    public static final int WAVE_MODE = 1;
    public static final int MANUAL_MODE = 2;
    public static final int SWIPE_MODE = 4;
    public static final int INSERTION_MODE = 8;
    public static final int NO_CARD_MODE = 16;

    public static final int USER_NOT_INPUT_PIN = 0;
    public static final int USER_INPUT_PIN = 1;

    public static final int NII_SIZE = 3;
    public static final int STAN_SIZE = 6;

    /**
     * Standard switch read by form, ulParse, ulFormField and ulExtractField; with any value other
     * than I_ISO_8583 the header, MTI, bitmap and length prefixes are neither written nor read.
     */
    public static int g_iStandard = I_ISO_8583;
    /**
     * Counted in bytes: ulParse reads g_iHeader * 2 hex characters into g_acTPDU, and form returns
     * "Missing Header" when no TPDU is set while this is above zero.
     */
    public static int g_iHeader = 5;    // Header by default 5 bytes
    /**
     * ulParse reads g_iMTILen * 2 characters twice after the header, first into g_acVersionNum and
     * then into g_acMTI, so the default of 2 gives two 4-character blocks.
     */
    public static int g_iMTILen = 2;    // MTI by default 2 bytes, BCD
    /**
     * In bytes; ulParse requires and reads DEFAULT_BITMAP_SZ * 2 = 16 hex characters of bitmap.
     */
    public static final int DEFAULT_BITMAP_SZ = 8;        // Bitmap by default 8 bytes

    /**
     * Highest field number handled: setField and ulGetField accept 2 to 64, form and ulGenBitmap
     * loop up to it, and ulParse rejects a bitmap that announces 128 fields.
     */
    public static final int MAX_ISO_FIELDS = 64;
    /**
     * ulParse assigns g_acTPDU, g_acVersionNum, g_acMTI and g_acBitmap; setTPDU and setMTI assign
     * the first and third before form reads them.
     */
    public static String g_acTPDU;            // File Header
    public static String g_acMTI;            // MTI
    public static String g_acVersionNum;        // ISO Version Num
    public static String g_acDummy;            // F1
    /**
     * None of these per-field strings is assigned anywhere in this class; field values live in
     * g_astISOFieldRec, and since Java passes String references by value, a later change to a
     * record's pcVal leaves these fields untouched.
     */
    public static String g_acCardPAN;            // F2
    public static String g_acProcCode;            // F3
    public static String g_acAmt;            // F4
    public static String g_acTransmDtTm;            // F7
    public static String g_acRate;            // F9
    public static String g_acSTAN;            // F11
    public static String g_acTxnTime;            // F12
    public static String g_acTxnDate;            // F13
    public static String g_acExpDate;            // F14
    public static String g_acSettleDate;            // F15
    public static String g_acPOSEntryMode;            // F22
    public static String g_acAppPANNo;            // F23
    public static String g_acNII;            // F24
    public static String g_acPOSCondCode;            // F25
    public static String g_acAcqInstID;            // F32
    public static String g_acFwdInstID;            // F33
    public static String g_acTrack2;            // F35
    public static String g_acTrack3;            // F36
    public static String g_acRRN;            // F37
    public static String g_acAuthCode;            // F38
    public static String g_acRespCode;            // F39
    public static String g_acTID;            // F41
    public static String g_acMID;            // F42
    public static String g_acField43;            // F43
    public static String g_acTrack1;            // F45
    public static String g_acField47;            // F47
    public static String g_acAddtData;            // F48
    public static String g_acTxnCurCode;        // F49
    public static String g_acPINBlock;            // F52
    public static String g_acAddtAmt;            // F54
    public static String g_acEMVData;    // F55
    public static String g_acField60;            // F60
    public static String g_acField61;            // F61
    public static String g_acField62;            // F62
    public static String g_acField63;            // F63
    public static String g_acMAC;            // F64

    /**
     * Bytes of the bitmap last read by ulParse, converted from its 16 hex characters; form builds
     * its own bitmap and does not use this.
     */
    public static byte[] g_acBitmap;
    /**
     * Field attribute table indexed by field number minus one; ulExtractField reads an entry from
     * it into a local, but every size, prefix, type and padding decision in this class is taken
     * from g_astCUPISOField.
     */
    public static ISOField[] g_astISOField = {new ISOField(64, 0, 4, 'Y', 'L', '0'),
            new ISOField(19, 1, 3, 'N', 'R', '0'), new ISOField(6, 0, 3, 'Y', 'L', '0'),
            new ISOField(12, 0, 3, 'Y', 'L', '0'), new ISOField(12, 0, 3, 'Y', 'L', '0'),
            new ISOField(12, 0, 3, 'Y', 'L', '0'), new ISOField(10, 0, 3, 'Y', 'L', '0'),
            new ISOField(8, 0, 3, 'Y', 'L', '0'), new ISOField(8, 0, 3, 'Y', 'L', '0'),
            new ISOField(8, 0, 3, 'Y', 'L', '0'), new ISOField(6, 0, 3, 'Y', 'L', '0'),
            new ISOField(6, 0, 3, 'Y', 'L', '0'), new ISOField(4, 0, 3, 'Y', 'L', '0'),
            new ISOField(4, 0, 3, 'Y', 'L', '0'), new ISOField(4, 0, 3, 'Y', 'L', '0'),
            new ISOField(4, 0, 3, 'Y', 'L', '0'), new ISOField(4, 0, 3, 'Y', 'L', '0'),
            new ISOField(4, 0, 3, 'Y', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(2, 0, 3, 'Y', 'L', '0'),
            new ISOField(2, 0, 3, 'Y', 'L', '0'), new ISOField(1, 0, 3, 'Y', 'L', '0'),
            new ISOField(1, 0, 3, 'Y', 'L', '0'), new ISOField(9, 0, 1, 'Y', 'L', '0'),
            new ISOField(9, 0, 1, 'Y', 'L', '0'), new ISOField(9, 0, 1, 'Y', 'L', '0'),
            new ISOField(11, 1, 3, 'N', 'L', '0'), new ISOField(11, 1, 3, 'N', 'L', '0'),
            new ISOField(28, 1, 2, 'N', 'L', '0'), new ISOField(37, 1, 5, 'N', 'R', '0'),
            new ISOField(104, 2, 3, 'N', 'R', '0'), new ISOField(12, 0, 1, 'Y', 'L', '0'),
            new ISOField(6, 0, 1, 'Y', 'L', '0'), new ISOField(2, 0, 1, 'Y', 'L', '0'),
            new ISOField(3, 0, 1, 'Y', 'L', '0'), new ISOField(8, 0, 2, 'Y', 'R', ' '),
            new ISOField(15, 0, 2, 'Y', 'R', ' '), new ISOField(40, 0, 2, 'Y', 'L', '0'),
            new ISOField(25, 1, 2, 'N', 'L', '0'), new ISOField(76, 1, 2, 'N', 'L', '0'),
            new ISOField(25, 1, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(3, 0, 1, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(64, 0, 4, 'Y', 'L', '0'), new ISOField(16, 0, 3, 'Y', 'L', '0'),
            new ISOField(120, 1, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(8, 0, 3, 'Y', 'R', '0'), new ISOField(64, 0, 4, 'Y', 'L', '0'),
            new ISOField(1, 0, 3, 'Y', 'L', '0'), new ISOField(2, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(4, 0, 3, 'Y', 'L', '0'),
            new ISOField(4, 0, 3, 'Y', 'L', '0'), new ISOField(6, 0, 3, 'Y', 'L', '0'),
            new ISOField(10, 0, 3, 'Y', 'L', '0'), new ISOField(10, 0, 3, 'Y', 'L', '0'),
            new ISOField(10, 0, 3, 'Y', 'L', '0'), new ISOField(10, 0, 3, 'Y', 'L', '0'),
            new ISOField(10, 0, 3, 'Y', 'L', '0'), new ISOField(10, 0, 3, 'Y', 'L', '0'),
            new ISOField(10, 0, 3, 'Y', 'L', '0'), new ISOField(10, 0, 3, 'Y', 'L', '0'),
            new ISOField(12, 0, 3, 'Y', 'L', '0'), new ISOField(12, 0, 3, 'Y', 'L', '0'),
            new ISOField(12, 0, 3, 'Y', 'L', '0'), new ISOField(12, 0, 3, 'Y', 'L', '0'),
            new ISOField(16, 0, 3, 'Y', 'L', '0'), new ISOField(16, 0, 3, 'Y', 'L', '0'),
            new ISOField(16, 0, 3, 'Y', 'L', '0'), new ISOField(16, 0, 3, 'Y', 'L', '0'),
            new ISOField(42, 0, 3, 'Y', 'L', '0'), new ISOField(1, 0, 1, 'Y', 'L', '0'),
            new ISOField(2, 0, 1, 'Y', 'L', '0'), new ISOField(5, 0, 1, 'Y', 'L', '0'),
            new ISOField(7, 0, 1, 'Y', 'L', '0'), new ISOField(42, 0, 3, 'Y', 'L', '0'),
            new ISOField(64, 0, 4, 'Y', 'L', '0'), new ISOField(17, 0, 1, 'Y', 'L', '0'),
            new ISOField(25, 0, 2, 'Y', 'L', '0'), new ISOField(11, 1, 3, 'N', 'L', '0'),
            new ISOField(11, 1, 3, 'N', 'L', '0'), new ISOField(17, 1, 2, 'N', 'L', '0'),
            new ISOField(28, 1, 2, 'N', 'L', '0'), new ISOField(28, 1, 2, 'N', 'L', '0'),
            new ISOField(100, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 3, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(64, 0, 4, 'Y', 'R', '0')};

    /**
     * One record per field, indexed by field number minus one; setField and ulParse fill pcVal,
     * iLen and cFlag, and a non-zero cFlag is what marks a field as present for form, ulGenBitmap
     * and ulGetField. The g_ac strings passed in are still null here, because those fields have no
     * initializer.
     */
    public static ISOFieldRec[] g_astISOFieldRec = {new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acCardPAN, 0), new ISOFieldRec(0, g_acProcCode, 0),
            new ISOFieldRec(0, g_acAmt, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acTransmDtTm, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acRate, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acSTAN, 0),
            new ISOFieldRec(0, g_acTxnTime, 0), new ISOFieldRec(0, g_acTxnDate, 0),
            new ISOFieldRec(0, g_acExpDate, 0), new ISOFieldRec(0, g_acSettleDate, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acPOSEntryMode, 0), new ISOFieldRec(0, g_acAppPANNo, 0),
            new ISOFieldRec(0, g_acNII, 0), new ISOFieldRec(0, g_acPOSCondCode, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acAcqInstID, 0), new ISOFieldRec(0, g_acFwdInstID, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acTrack2, 0),
            new ISOFieldRec(0, g_acTrack3, 0), new ISOFieldRec(0, g_acRRN, 0),
            new ISOFieldRec(0, g_acAuthCode, 0), new ISOFieldRec(0, g_acRespCode, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acTID, 0),
            new ISOFieldRec(0, g_acMID, 0), new ISOFieldRec(0, g_acField43, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acTrack1, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acAddtData, 0), new ISOFieldRec(0, g_acTxnCurCode, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acPINBlock, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acAddtAmt, 0), new ISOFieldRec(0, g_acEMVData, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acDummy, 0), new ISOFieldRec(0, g_acDummy, 0),
            new ISOFieldRec(0, g_acField60, 0), new ISOFieldRec(0, g_acField61, 0),
            new ISOFieldRec(0, g_acField62, 0), new ISOFieldRec(0, g_acField63, 0),
            new ISOFieldRec(0, g_acMAC, 0)};

    /**
     * Attribute table that drives packing and parsing, indexed by field number minus one: iSize is
     * the maximum or fixed size, iLen picks the length prefix (1 gives two digits, 2 gives four),
     * and cType, cFixed, cPadPos and cPadChar choose the encoding and padding. ulExtractField
     * rewrites the field 54 entry in place, and later calls see the change.
     */
    public static ISOField[] g_astCUPISOField = {new ISOField(64, 0, 4, 'Y', 'L', '0'),
            new ISOField(19, 1, 3, 'N', 'L', '0'), new ISOField(6, 0, 3, 'Y', 'L', '0'),
            new ISOField(12, 0, 3, 'Y', 'L', '0'), new ISOField(12, 0, 3, 'Y', 'L', '0'),
            new ISOField(12, 0, 3, 'Y', 'L', '0'), new ISOField(10, 0, 3, 'Y', 'L', '0'),
            new ISOField(8, 0, 3, 'Y', 'L', '0'), new ISOField(8, 0, 3, 'Y', 'L', '0'),
            new ISOField(8, 0, 3, 'Y', 'L', '0'), new ISOField(6, 0, 3, 'Y', 'L', '0'),
            new ISOField(6, 0, 3, 'Y', 'L', '0'), new ISOField(4, 0, 3, 'Y', 'L', '0'),
            new ISOField(4, 0, 3, 'Y', 'L', '0'), new ISOField(4, 0, 3, 'Y', 'L', '0'),
            new ISOField(4, 0, 3, 'Y', 'L', '0'), new ISOField(4, 0, 3, 'Y', 'L', '0'),
            new ISOField(4, 0, 3, 'Y', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(2, 0, 3, 'Y', 'L', '0'),
            new ISOField(2, 0, 3, 'Y', 'L', '0'), new ISOField(1, 0, 3, 'Y', 'L', '0'),
            new ISOField(1, 0, 3, 'Y', 'L', '0'), new ISOField(9, 0, 1, 'Y', 'L', '0'),
            new ISOField(9, 0, 1, 'Y', 'L', '0'), new ISOField(9, 0, 1, 'Y', 'L', '0'),
            new ISOField(11, 1, 3, 'N', 'L', '0'), new ISOField(11, 1, 3, 'N', 'L', '0'),
            new ISOField(28, 1, 2, 'N', 'L', '0'), new ISOField(37, 1, 5, 'N', 'L', '0'),
            new ISOField(105, 2, 3, 'N', 'L', '0'), new ISOField(12, 0, 1, 'Y', 'L', '0'),
            new ISOField(6, 0, 1, 'Y', 'L', '0'), new ISOField(2, 0, 1, 'Y', 'L', '0'),
            new ISOField(3, 0, 1, 'Y', 'L', '0'), new ISOField(8, 0, 2, 'Y', 'R', ' '),
            new ISOField(15, 0, 2, 'Y', 'R', ' '), new ISOField(40, 0, 2, 'Y', 'L', '0'),
            new ISOField(25, 1, 2, 'N', 'L', '0'), new ISOField(76, 1, 2, 'N', 'L', '0'),
            new ISOField(25, 1, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(64, 0, 4, 'Y', 'L', '0'), new ISOField(16, 0, 3, 'Y', 'L', '0'),
            new ISOField(120, 1, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(27, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(16, 0, 3, 'Y', 'R', '0'), new ISOField(64, 0, 4, 'Y', 'L', '0'),
            new ISOField(1, 0, 3, 'Y', 'L', '0'), new ISOField(2, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(3, 0, 3, 'Y', 'L', '0'),
            new ISOField(3, 0, 3, 'Y', 'L', '0'), new ISOField(4, 0, 3, 'Y', 'L', '0'),
            new ISOField(4, 0, 3, 'Y', 'L', '0'), new ISOField(6, 0, 3, 'Y', 'L', '0'),
            new ISOField(10, 0, 3, 'Y', 'L', '0'), new ISOField(10, 0, 3, 'Y', 'L', '0'),
            new ISOField(10, 0, 3, 'Y', 'L', '0'), new ISOField(10, 0, 3, 'Y', 'L', '0'),
            new ISOField(10, 0, 3, 'Y', 'L', '0'), new ISOField(10, 0, 3, 'Y', 'L', '0'),
            new ISOField(10, 0, 3, 'Y', 'L', '0'), new ISOField(10, 0, 3, 'Y', 'L', '0'),
            new ISOField(12, 0, 3, 'Y', 'L', '0'), new ISOField(12, 0, 3, 'Y', 'L', '0'),
            new ISOField(12, 0, 3, 'Y', 'L', '0'), new ISOField(12, 0, 3, 'Y', 'L', '0'),
            new ISOField(16, 0, 3, 'Y', 'L', '0'), new ISOField(16, 0, 3, 'Y', 'L', '0'),
            new ISOField(16, 0, 3, 'Y', 'L', '0'), new ISOField(16, 0, 3, 'Y', 'L', '0'),
            new ISOField(42, 0, 3, 'Y', 'L', '0'), new ISOField(1, 0, 1, 'Y', 'L', '0'),
            new ISOField(2, 0, 1, 'Y', 'L', '0'), new ISOField(5, 0, 1, 'Y', 'L', '0'),
            new ISOField(7, 0, 1, 'Y', 'L', '0'), new ISOField(42, 0, 3, 'Y', 'L', '0'),
            new ISOField(64, 0, 4, 'Y', 'L', '0'), new ISOField(17, 0, 1, 'Y', 'L', '0'),
            new ISOField(25, 0, 2, 'Y', 'L', '0'), new ISOField(11, 1, 3, 'N', 'L', '0'),
            new ISOField(11, 1, 3, 'N', 'L', '0'), new ISOField(17, 1, 2, 'N', 'L', '0'),
            new ISOField(28, 1, 2, 'N', 'L', '0'), new ISOField(28, 1, 2, 'N', 'L', '0'),
            new ISOField(100, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 3, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(999, 2, 2, 'N', 'L', '0'), new ISOField(999, 2, 2, 'N', 'L', '0'),
            new ISOField(64, 0, 4, 'Y', 'R', '0')};

    /**
     * Response texts in the order numbered by the trailing comments, response codes 00 through 99
     * first, followed by texts for local outcomes that carry no code.
     */
    public static String[] srISOMsg = {
            "\u4ea4\u6613\u6210\u529f",         //	00	交易成功
            "\u8bf7\u4e0e\u94f6\u884c\u8054\u7cfb",         //	01	请与银行联系
            "ISO \u9519\u8bef #02",                            //	02	ISO 错误 #02
            "\u65e0\u6548\u5546\u6237",          //	03	无效商户
            "ISO \u9519\u8bef #04",                            //	04	ISO 错误 #04
            "\u4e0d\u6279\u51c6\u4ea4\u6613",          //	05	不批准交易
            "ISO \u9519\u8bef #06",                            //	06	ISO 错误 #06
            "ISO \u9519\u8bef #07",                            //	07	ISO 错误 #07
            "\u8bf7\u4e0e\u94f6\u884c\u8054\u7cfb",         //	08	请与银行联系
            "ISO \u9519\u8bef #09",                            //	09	ISO 错误 #09
            "ISO \u9519\u8bef #10",                            //	10	ISO 错误 #10
            "ISO \u9519\u8bef #11",                            //	11	ISO 错误 #11
            "\u65e0\u6548\u4ea4\u6613",          //	12	无效交易
            "\u65e0\u6548\u91d1\u989d",          //	13	无效金额
            "\u65e0\u6b64\u5361\u53f7",          //	14	无此卡号
            "\u53d1\u5361\u884c\u9519\u8bef",         //	15	发卡行错误
            "ISO \u9519\u8bef #16",                            //	16	ISO 错误 #16
            "ISO \u9519\u8bef #17",                            //	17	ISO 错误 #17
            "ISO \u9519\u8bef #18",                            //	18	ISO 错误 #18
            "\u7a0d\u540e\u91cd\u505a\u4ea4\u6613",         //	19	稍后重做交易
            "ISO \u9519\u8bef #20",                            //	20	ISO 错误 #20
            "\u4e0d\u505a\u4efb\u4f55\u5904\u7406",         //	21	不做任何处理
            "ISO \u9519\u8bef #22",                            //	22	ISO 错误 #22
            "ISO \u9519\u8bef #23",                            //	23	ISO 错误 #23
            "ISO \u9519\u8bef #24",                            //	24	ISO 错误 #24
            "\u65e0\u6b64\u4ea4\u6613",          //	25	无此交易
            "\u91cd\u590d\u4ea4\u6613",          //	26	重复交易
            "ISO \u9519\u8bef #27",                            //	27	ISO 错误 #27
            "\u4ea4\u6613\u65e0\u6cd5\u5904\u7406",         //	28	交易无法处理
            "\u6587\u4ef6\u66f4\u65b0\u4e0d\u6210\u529f",         //	29	文件更新不成功
            "\u683c\u5f0f\u9519\u8bef",   //	30	格式错误
            "ISO \u9519\u8bef #31",                            //	31	ISO 错误 #31
            "ISO \u9519\u8bef #32",                            //	32	ISO 错误 #32
            "\u5230\u671f\u5361, \u8bf7\u6ca1\u6536",          //	33	到期卡, 请没收
            "\u821e\u5f0a\u5acc\u7591, \u8bf7\u6ca1\u6536",   //	34	舞弊嫌疑, 请没收
            "\u8054\u7cfb\u4fdd\u5b89\uff0c\u6ca1\u6536\u5361",   //	35	联系保安，没收卡
            "ISO \u9519\u8bef #36",                            //	36	ISO 错误 #36
            "\u8054\u7cfb\u5361\u4e2d\u5fc3\uff0c\u6ca1\u6536\u5361", //	37	联系卡中心，没收卡
            "\u5bc6\u7801\u9519\u8bef\u6b21\u6570\u5df2\u6ee1", //	38	密码错误次数已满
            "\u65e0\u6b64\u8d26\u6237",          //	39	无此账户
            "\u975e\u6cd5\u529f\u80fd",          //	40	非法功能
            "\u9057\u5931\u5361, \u8bf7\u6ca1\u6536",          //	41	遗失卡, 请没收
            "\u65e0\u4e00\u822c\u8d26",         //	42	无一般账
            "\u88ab\u76d7\u5361, \u8bf7\u6ca1\u6536",          //	43	被盗卡, 请没收
            "\u65e0\u6295\u8d44\u8d26",          //	44	无投资账
            "ISO \u9519\u8bef #45",                            //	45	ISO 错误 #45
            "ISO \u9519\u8bef #46",                            //	46	ISO 错误 #46
            "ISO \u9519\u8bef #47",                            //	47	ISO 错误 #47
            "ISO \u9519\u8bef #48",                            //	48	ISO 错误 #48
            "ISO \u9519\u8bef #49",                            //	49	ISO 错误 #49
            "ISO \u9519\u8bef #50",                            //	50	ISO 错误 #50
            "\u4f59\u989d\u4e0d\u8db3",        //	51	余额不足
            "ISO \u9519\u8bef #52",                            //	52	ISO 错误 #52
            "ISO \u9519\u8bef #53",                            //	53	ISO 错误 #53
            "\u8fc7\u671f\u5361",       //	54	过期卡
            "\u6b63\u5e38\u5361, \u5bc6\u7801\u4e0d\u7b26",     //	55	正常卡, 密码不符
            "\u65e0\u5361\u8bb0\u5f55",        //	56	无卡记录
            "\u6301\u5361\u4eba\u65e0\u6548\u4ea4\u6613",  //	57	持卡人无效交易
            "\u7ec8\u7aef\u65e0\u6548\u4ea4\u6613",  //	58	终端无效交易
            "\u821e\u5f0a\u5acc\u7591",           //	59	舞弊嫌疑
            "\u8bf7\u67e5\u8be2\u94f6\u884c",           //	60	请查询银行
            "\u8d85\u9650\u989d",          //	61	超限额
            "\u53d7\u9650\u5236\u5361",                            //	62	受限制卡
            "\u8fdd\u53cd\u5b89\u5168\u4fdd\u5bc6\u89c4\u5b9a",   //	63	违反安全保密规定
            "\u521d\u59cb\u8d26\u989d\u4e0d\u6b63\u786e", //	64	初始账额不正确
            "\u4ea4\u6613\u6b21\u6570\u8d85\u9650",         //	65	交易次数超限
            "ISO \u9519\u8bef #66",                            //	66	ISO 错误 #66
            "\u8bf7\u7559\u8d77\u6b64\u5361", //	67	请留起此卡
            "ISO \u9519\u8bef #68",                            //	68	ISO 错误 #68
            "ISO \u9519\u8bef #69",                            //	69	ISO 错误 #69
            "ISO \u9519\u8bef #70",                            //	70	ISO 错误 #70
            "ISO \u9519\u8bef #71",   //	71	ISO 错误 #71
            "ISO \u9519\u8bef #72",                            //	72	ISO 错误 #72
            "ISO \u9519\u8bef #73",                            //	73	ISO 错误 #73
            "ISO \u9519\u8bef #74",                            //	74	ISO 错误 #74
            "\u8d85\u8fc7\u5bc6\u7801\u6b21\u6570",         //	75	超过密码次数
            "ISO \u9519\u8bef #76",                            //	76	ISO 错误 #76
            "\u7ed3\u8d26\u4e0d\u5e73",                 //	77	结账不平
            "\u6b62\u4ed8\u5361",                            //	78	止付卡
            "\u975e\u6cd5\u8d26\u6237",                       //	79	非法账户
            "\u4ea4\u6613\u62d2\u7edd",                   //	80	交易拒绝
            "\u5361\u5df2\u4f5c\u5e9f",                       //	81	卡已作废
            "ISO \u9519\u8bef #82",                            //	82	ISO 错误 #82
            "ISO \u9519\u8bef #83",                            //	83	ISO 错误 #83
            "\u8054\u7f51\u6682\u65ad\uff0c\u91cd\u505a\u4ea4\u6613",        //	84	联网暂断，重做交易
            "ISO \u9519\u8bef #85",                            //	85	ISO 错误 #85
            "ISO \u9519\u8bef #86",                            //	86	ISO 错误 #86
            "PIN\u5bc6\u94a5\u540c\u6b65\u9519",                            //	87	PIN密钥同步错
            "MAC\u5bc6\u94a5\u540c\u6b65\u9519",                            //	88	MAC密钥同步错
            "ISO \u9519\u8bef #89", //	89	ISO 错误 #89
            "\u4ea4\u6613\u62d2\u7edd\uff0c\u8bf7\u63d2\u5361\u4ea4\u6613",  //	90	交易拒绝，请插卡交易
            "\u4ea4\u6613\u8d85\u65f6",          //	91	交易超时
            "\u91cd\u505a\u4ea4\u6613\u6216\u7535\u8bdd\u6388\u6743",           //	92	重做交易或电话授权
            "ISO \u9519\u8bef #93",   //	93	ISO 错误 #93
            "\u91cd\u590d\u4ea4\u6613",      //	94	重复交易
            "\u7ed3\u8d26\u4e0d\u5e73\uff0c\u4e0a\u9001\u4ea4\u6613",   //	95	结账不平，上送交易
            "\u7cfb\u7edf\u5f02\u5e38",                   //	96	系统异常
            "\u7ec8\u7aef\u53f7\u9519\u8bef",   //	97	终端号错误
            "\u6682\u4e0e\u53d1\u5361\u884c\u5931\u53bb\u8054\u7cfb",      //	98	暂与发卡行失去联系
            "\u8bf7\u8f93\u5165\u5bc6\u7801\u91cd\u8bd5",          //	99	请输入密码重试
            "\u672a\u77e5\u54cd\u5e94\u7801",          //	未知响应码
            "\u5bc6\u94a5\u66f4\u65b0\u5931\u8d25",          //	密钥更新失败
            "\u4e0e\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25",          //	与服务器连接失败
            "\u6570\u636e\u53d1\u9001\u5931\u8d25",          //	数据发送失败
            "\u63a5\u6536\u5931\u8d25",          //	接收失败
            "\u7528\u6237\u53d6\u6d88"           //	用户取消
    };

    /**
     * @功能 填充ISO8583域
     * @参数 p_iIdx [I]-field index p_pcInput [I]-input string p_iLen [I]-input length
     * @返回 域号有效返回true, 否则false
     */
    public static boolean setField(final int p_iIdx, final String p_pcInput, final int p_iLen) {
        // Always returns true once the index passes the 2-to-64 check; a rejected index changes
        // nothing.
        boolean ulRet = true;

        /*<===input checks===>*/
        if ((p_iIdx > MAX_ISO_FIELDS) || (p_iIdx < 2)) {
            return false;
        }

        // substring throws StringIndexOutOfBoundsException when p_iLen exceeds the input length,
        // and a null input throws NullPointerException, so callers pass the exact length.
        g_astISOFieldRec[p_iIdx - 1].pcVal = p_pcInput.substring(0, p_iLen);

        g_astISOFieldRec[p_iIdx - 1].iLen = p_iLen;
        // Setting the flag is what puts the field into the bitmap and the packed message;
        // resetAllFields clears it again.
        g_astISOFieldRec[p_iIdx - 1].cFlag = 1;

        return ulRet;
    }

    public static boolean setTPDU(final String p_pcInput, final int p_iLen) {
        // Keeps only the first p_iLen characters; form writes this value at the very start of the
        // message.
        g_acTPDU = p_pcInput.substring(0, p_iLen);
        return true;
    }

    /**
     * @功能 set MTI
     * @参数 p_pcInput [I]-input string p_iLen [I]-input length
     * @返回 true
     */
    public boolean setMTI(final String p_pcInput, final int p_iLen) {
        boolean ulRet = true;

        // Unlike the other setters this is an instance method, so an object is needed to call it
        // even though it only writes the static g_acMTI.
        g_acMTI = p_pcInput.substring(0, p_iLen);

        return ulRet;
    }

    /**
     * @功能 组包
     * @参数 NONE
     * @返回 成功返回组好包 失败返回 "Missing Header" 或 "Missing MTI"
     */
    public static String form() {
        // Returns either the packed hex message or one of the texts "Missing Header" and "Missing
        // MTI", so callers must tell these apart from a real message by comparing the string.
        String s;
        String pcTemp = null;
        StringBuffer aucBuffer = new StringBuffer();
        int iIdx = 0;
        // A missing TPDU is only an error when g_iHeader is positive; with a zero header length
        // the message simply starts at the next block.
        if ((pcTemp = g_acTPDU) != null) {
            if (I_ISO_8583 == g_iStandard)
                aucBuffer.append(pcTemp);
        } else {
            if (0 < g_iHeader) {
                s = "Missing Header";
                return s;
            }
        }

        // This fixed four-character block sits where ulParse, with the default g_iMTILen of 2,
        // reads g_acVersionNum, so the two stay aligned.
        pcTemp = "1304";
        if (I_ISO_8583 == g_iStandard)
            aucBuffer.append(pcTemp);

        if ((pcTemp = g_acMTI) != null) {
            if (I_ISO_8583 == g_iStandard)
                aucBuffer.append(pcTemp);

            // The bitmap is generated from the cFlag values, so it always matches the fields
            // appended by the loop below.
            pcTemp = ulGenBitmap();
            if (I_ISO_8583 == g_iStandard)
                aucBuffer.append(pcTemp);

            // Fields are appended in ascending number, the same order ulParse expects them when it
            // walks the bitmap.
            for (int iLoop = 2; iLoop <= MAX_ISO_FIELDS; iLoop++) {
                if (g_astISOFieldRec[iLoop - 1].cFlag != 0) {
                    pcTemp = g_astISOFieldRec[iLoop - 1].pcVal;
                    int iLen = g_astISOFieldRec[iLoop - 1].iLen;

                    // Field 55 bypasses ulFormField: its prefix is a four-digit byte count of the
                    // hex text, e.g. 30 hex characters give "0015", followed by the text as is.
                    if (iLoop == 55) {
                        aucBuffer.append(String.format("%04d", pcTemp.length() / 2));
                        aucBuffer.append(pcTemp);
                    } else if (iLoop == 46) {
                        // Field 46 gets a two-digit byte count instead, e.g. 8 hex characters give
                        // "04", followed by the value unchanged.
                        aucBuffer.append(String.format("%02d", pcTemp.length() / 2));
                        aucBuffer.append(pcTemp);

                    } else {
                        // Every other field is packed from its g_astCUPISOField attributes, with
                        // the stored iLen as the data length.
                        aucBuffer.append(ulFormField(iLoop, pcTemp, iLen, iIdx));
                    }
                }
            }
            s = aucBuffer.toString();
        } else {
            // Without an MTI nothing after the header is built.
            s = "Missing MTI";
            return s;
        }
        return s;
    }

    /**
     * @功能 生成Bitmap
     * @返回 生成的BITMAP 十六进制字符串
     */
    private static String ulGenBitmap() {
        /*bitmap*/
        int ulGrp1 = 0;//32bit
        // Builds the primary bitmap from the cFlag values of fields 2 to 64 as 16 hex characters;
        // bit 1 is not set from field 1.
        int ulGrp2 = 0;
        int ulGrp3 = 0;
        int ulGrp4 = 0;
        int ulOne = 1;
        byte[] byte1 = new byte[4];
        byte[] byte2 = new byte[4];
        byte[] data = new byte[8];

        int iLoop;
        String pcBitmap = null;

        // Field n from 2 to 32 sets bit 32 - n of ulGrp1 and field n from 33 to 64 sets bit 64 - n
        // of ulGrp2; e.g. fields 2, 3, 4 and 11 give ulGrp1 = 0x40000000 + 0x20000000 + 0x10000000
        // + 0x00200000 = 0x70200000.
        for (iLoop = 2; iLoop <= MAX_ISO_FIELDS; iLoop++) {
            /*bitmap*/
            if (g_astISOFieldRec[iLoop - 1].cFlag != 0) {
                if (iLoop > 96) {
                    ulGrp4 = ulGrp4 + (ulOne << (128 - iLoop));
                } else if (iLoop > 64) {
                    ulGrp3 = ulGrp3 + (ulOne << (96 - iLoop));
                } else if (iLoop > 32) {
                    ulGrp2 = ulGrp2 + (ulOne << (64 - iLoop));
                } else {
                    ulGrp1 = ulGrp1 + (ulOne << (32 - iLoop));
                }
            }
        }
        if ((ulGrp3 != 0) || (ulGrp4 != 0)) {
            for (iLoop = 0; iLoop < 4; iLoop++) {
                hexConvert.intToByte(ulGrp3 >> (8 * (4 - iLoop - 1)));
            }
            for (iLoop = 0; iLoop < 4; iLoop++) {
                hexConvert.intToByte(ulGrp4 >> (8 * (4 - iLoop - 1)));
            }
        }

        // Each pass overwrites byte1, so only the last pass, with a shift of 0, remains and byte1
        // holds hexConvert.intToByte of the whole ulGrp1; the same holds for byte2 and ulGrp2
        // below.
        for (iLoop = 0; iLoop < 4; iLoop++) {
            byte1 = hexConvert.intToByte(ulGrp1 >> (8 * (4 - iLoop - 1)));
        }

        for (iLoop = 0; iLoop < 4; iLoop++) {
            byte2 = hexConvert.intToByte(ulGrp2 >> (8 * (4 - iLoop - 1)));
        }
        // reverse byte order of each group
        byte temp = byte1[0];
        // Both swaps reverse the four bytes of each group in place before they are joined; the
        // result depends on the byte order that hexConvert.intToByte returns.
        byte1[0] = byte1[3];
        byte1[3] = temp;
        temp = byte1[2];
        byte1[2] = byte1[1];
        byte1[1] = temp;

        temp = byte2[0];
        byte2[0] = byte2[3];
        byte2[3] = temp;
        temp = byte2[2];
        byte2[2] = byte2[1];
        byte2[1] = temp;
        if ((ulGrp3 != 0) || (ulGrp4 != 0)) {
            byte1[0] |= 0x80; /*SET BIT 1*/
        }
        // Group 1 fills bytes 0 to 3 and group 2 bytes 4 to 7, so fields 2 to 32 map to the first
        // half of the bitmap.
        System.arraycopy(byte1, 0, data, 0, 4);
        System.arraycopy(byte2, 0, data, 4, 4);

        pcBitmap = hexConvert.byte2HexString(data);
        return pcBitmap;
    }

    /**
     * @功能 数据按照长度打包
     * @参数 p_iFieldIdx [I]-Field Index p_pcVal [I]-input string p_iLen [I]-input length
     * @返回 打包后的域数据
     */
    public static String ulFormField(final int p_iFieldIdx, final String p_pcVal, final int p_iLen, int p_piIdx) {
        // Packs one field value for form as hex characters: an optional decimal length prefix,
        // then the value padded or cut according to its g_astCUPISOField entry. p_piIdx is not
        // read.
        String pcTemp = p_pcVal;
        char[] acTemp;
        char[] acHex = new char[4];
        final char[] ZERO = "0".toCharArray();
        StringBuffer aucBuffer = new StringBuffer();
        int iDataLen = p_iLen;
        // The table is indexed by field number minus one here, while ulExtractField is passed that
        // index directly.
        int iSize = g_astCUPISOField[p_iFieldIdx - 1].iSize;
        int iLen = g_astCUPISOField[p_iFieldIdx - 1].iLen;
        char cType;
        char cFixed;
        char cPadPos;
        char cPadChar;

        /* 1) 根据长度打包 */
        cFixed = g_astCUPISOField[p_iFieldIdx - 1].cFixed;
        cType = g_astCUPISOField[p_iFieldIdx - 1].cType;
        cPadPos = g_astCUPISOField[p_iFieldIdx - 1].cPadPos;
        cPadChar = g_astCUPISOField[p_iFieldIdx - 1].cPadChar;
        // A cFixed of 'N' marks a variable-length field, which gets a decimal length prefix before
        // its data.
        if ('N' == cFixed) {
            /* LLVAR, LLLVAR */
            /* 若实际域值长度大于该域的最大长度*/
            if (iDataLen > iSize) {
                // A value longer than iSize is cut down for the prefix and the data alike.
                iDataLen = iSize;
            }
            if (I_ISO_8583 == g_iStandard) {
                /* 二进制域和55域的长度按字节计算 */
                if ((TYPE_B == cType) || (p_iFieldIdx == 55)) {
                    // For binary fields and field 55 the prefix counts bytes, so the hex character
                    // count is halved, e.g. 16 characters give a length of 8.
                    iDataLen /= 2;
                }
                acTemp = String.format("%d", iDataLen).toCharArray();

                for (int iLoop = 0; iLoop < acTemp.length; iLoop++) {
                    acHex[iLoop] = acTemp[iLoop];
                }
                // An iLen of 2 gives a four-digit prefix padded with leading zeros; e.g. a length
                // of 37 goes '3','7' to "0037", and 5 goes to "0005".
                if (2 == iLen) {
                    /* LLLVAR */
                    if (iDataLen < 10) {
                        acHex[3] = acHex[0];
                        acHex[0] = ZERO[0];
                        acHex[1] = ZERO[0];
                        acHex[2] = ZERO[0];
                    } else if (iDataLen < 100) {
                        acHex[3] = acHex[1];
                        acHex[2] = acHex[0];
                        acHex[0] = ZERO[0];
                        acHex[1] = ZERO[0];
                    } else if (iDataLen < 1000) {
                        acHex[3] = acHex[2];
                        acHex[2] = acHex[1];
                        acHex[1] = acHex[0];
                        acHex[0] = ZERO[0];
                    }
                    aucBuffer.append(String.valueOf(acHex));

                } else {
                    /* LLVAR */
                    if (iDataLen < 10) {
                        // Any other iLen gives a two-digit prefix, e.g. a length of 7 becomes "07"
                        // and 12 stays "12".
                        acHex[1] = acHex[0];
                        acHex[0] = ZERO[0];
                    }
                    char[] charArray = new char[]{acHex[0], acHex[1]};
                    aucBuffer.append(String.valueOf(charArray));
                }

                /* 域的真正长度 */
                if (p_iFieldIdx == 55) {
                    // Field 55's length is restored to its hex character count after the byte
                    // count is written, so the data step below sees the full value.
                    iDataLen *= 2;
                }
            }
        }

        /* 2) 根据域值打包 */
        if (TYPE_A != cType && TYPE_AN != cType && TYPE_ANS != cType) {
            // Numeric values are sent as digit characters and are padded to an even count, so they
            // fill whole bytes.
            if (TYPE_N == cType) {
                /* N型数据，长度必须为偶数 */
                if ('Y' == cFixed) {
                    // Fixed fields round iSize up to even, e.g. 3 becomes 4; variable fields use
                    // the data length rounded up the same way.
                    if (iSize % 2 != 0) {
                        iSize++;
                    }
                } else if (iDataLen % 2 != 0) {
                    iSize = iDataLen + 1;
                } else {
                    iSize = iDataLen;
                }
                if (iDataLen >= iSize) {
                    // A value at least as long as the target size is cut to that size with no
                    // padding.
                    pcTemp = pcTemp.substring(0, iSize);
                } else {
                    StringBuffer temp = new StringBuffer();
                    // A shorter value gets cPadChar on the side named by cPadPos; e.g. 19 digits
                    // in a variable field give a size of 20, and with 'L' and '0' one '0' goes in
                    // front.
                    if ('L' == cPadPos) {
                        for (int i = 0; i < iSize - iDataLen; i++) {
                            temp.append(cPadChar + "");
                        }
                        temp.append(pcTemp);
                    } else if ('R' == cPadPos) {
                        temp.append(pcTemp);
                        for (int i = 0; i < iSize - iDataLen; i++) {
                            temp.append(cPadChar + "");
                        }
                    }
                    pcTemp = temp.toString();
                }
                aucBuffer.append(pcTemp);
            } else if (TYPE_B == cType) {
                /* 二进制型 */
                if ('Y' == cFixed) {
                    // For binary fields iSize / 4 is the length in hex characters, e.g. 64 gives
                    // 16, and longer fixed data is cut to it.
                    if (iDataLen > iSize / 4) {
                        iDataLen = iSize / 4;
                    }
                } else {
                    // In a variable binary field the byte count halved for the prefix is doubled
                    // back to hex characters before the data is cut.
                    iDataLen *= 2;
                }
                // Only fixed binary fields are padded up to iSize / 4 characters; variable ones
                // and those already at the limit go through substring instead.
                if ('N' != cFixed && iDataLen < (iSize / 4)) {
                    StringBuffer temp = new StringBuffer();
                    if ('L' == cPadPos) {
                        for (int i = 0; i < iSize / 4 - iDataLen; i++) {
                            temp.append(cPadChar + "");
                        }
                        temp.append(pcTemp);
                    } else if ('R' == cPadPos) {
                        temp.append(pcTemp);
                        for (int i = 0; i < iSize / 4 - iDataLen; i++) {
                            temp.append(cPadChar + "");
                        }
                    }
                    pcTemp = temp.toString();
                } else {
                    pcTemp = pcTemp.substring(0, iDataLen);
                }
                aucBuffer.append(pcTemp);
            } else if (TYPE_Z == cType) {
                /* 磁道型数据, '=' 替换为 'D' */
                if ('Y' == cFixed) {
                    // Track-style values are sized like numeric ones, rounded up to an even number
                    // of characters.
                    if (iSize % 2 != 0) {
                        iSize++;
                    }
                } else {
                    if (iDataLen % 2 != 0) {
                        iSize = iDataLen + 1;
                    } else {
                        iSize = iDataLen;
                    }
                }
                if (iDataLen >= iSize) {
                    acTemp = pcTemp.toCharArray();
                    char[] NEW = new char[iSize];
                    for (int iLoop = 0; iLoop < iSize; iLoop++) {
                        // Each '=' separator is sent as 'D'; ulExtractField turns 'D' back into
                        // '='.
                        if (('=' == acTemp[iLoop])) {
                            NEW[iLoop] = 'D';
                        } else {
                            NEW[iLoop] = acTemp[iLoop];
                        }
                    }
                    pcTemp = String.valueOf(NEW);
                } else {
                    StringBuffer temp = new StringBuffer();
                    if ('L' == cPadPos) {
                        for (int i = 0; i < iSize - iDataLen; i++) {
                            temp.append(cPadChar + "");
                        }
                        temp.append(pcTemp);
                    } else if ('R' == cPadPos) {
                        temp.append(pcTemp);
                        for (int i = 0; i < iSize - iDataLen; i++) {
                            temp.append(cPadChar + "");
                        }
                    }
                    pcTemp = temp.toString();
                    // After padding, every '=' in the padded string becomes 'D', the same swap as
                    // the branch above.
                    pcTemp = pcTemp.replaceAll("=", "D");

                }
                aucBuffer.append(pcTemp);
            }
        } else if ('Y' == cFixed) {
            /* 定长数据 */
            if (iDataLen > iSize) {
                /* 若实际域值长度大于该域的最大长度*/
                iDataLen = iSize;
            }
            // Fixed text fields are padded with hex-converted cPadChar copies, one for each
            // character iDataLen falls short of iSize; variable text fields, in the else branch,
            // are hex-converted and upper-cased with no padding.
            if ('L' == cPadPos) {
                for (int iloop = 0; iloop < iSize - iDataLen; iloop++) {
                    aucBuffer.append(hexConvert.toHexString(cPadChar + ""));
                }
                aucBuffer.append(hexConvert.toHexString(pcTemp));

            } else if ('R' == cPadPos) {
                aucBuffer.append(hexConvert.toHexString(pcTemp));
                for (int iloop = 0; iloop < iSize - iDataLen; iloop++) {
                    aucBuffer.append(hexConvert.toHexString(cPadChar + ""));
                }
            }
        } else {
            /* 变长数据 */
            aucBuffer.append(hexConvert.toHexString(pcTemp).toUpperCase());
        }

        // The packed field is logged in full before being returned.
        LogUtils.dking(aucBuffer.toString());
        return aucBuffer.toString();
    }

    /**
     * @功能 Reset ISO Recs
     * @参数 None
     * @返回 true
     */
    public static boolean resetAllFields() {
        // Clears the flag and value of fields 2 to 64; callers run this before each ulParse,
        // because ulParse never clears fields that are absent from the bitmap.
        boolean ulRet = true;
        // The loop starts at index 1, so entry 0, field 1, keeps whatever it holds; setField never
        // sets it.
        for (int iLoop = 1; iLoop < MAX_ISO_FIELDS; iLoop++) {
            g_astISOFieldRec[iLoop].cFlag = 0;
            g_astISOFieldRec[iLoop].pcVal = "";
        }
        return ulRet;
    }

    /**
     * @功能 Unpacks an ISO8583 String
     * @参数 p_pucInput 报文 p_iLen 报文长度 o_pcErrMsg 返回的异常报告
     * @返回 解包成功返回true
     */
    public static boolean ulParse(final String p_pucInput, final int p_iLen, String[] o_pcErrMsg) {
        // Walks the hex message in order: header into g_acTPDU, a block into g_acVersionNum, the
        // MTI, the 16-character bitmap, then each present field through ulExtractField into
        // g_astISOFieldRec. Any shortfall or bad length prefix returns false, leaving the fields
        // parsed so far in place.
        boolean ulRet = true;
        int iIdx = 0;
        int iTemp = 0;
        String acTemp = "";
        char[] acBitmap = new char[128];
        int iFieldLen = 0;
        String[] stringArrayStrings = new String[2];
        stringArrayStrings[0] = "";
        stringArrayStrings[1] = "";
        int[] intArray = new int[2];
        intArray[0] = iIdx;
        intArray[1] = iFieldLen;
        String p_pcErrMsg = "";

        /*<===input checks===>*/
        if (p_pucInput == null) {
            /*<===parameter check===>*/
            ulRet = false;
            return ulRet;
        }
        // p_iLen may exceed the string; the smaller of the two bounds every read, so an oversized
        // length cannot read past the end.
        final int iInputLen = Math.min(p_iLen, p_pucInput.length());

        // With the default sizes the header takes characters 0 to 9, the version block 10 to 13,
        // the MTI 14 to 17 and the bitmap 18 to 33, so field data starts at 34.
        if (iInputLen < (g_iHeader * 2 + iIdx)) {
            ulRet = false;
            return ulRet;
        }

        if (I_ISO_8583 == g_iStandard) {
            // The header is stored as hex characters, exactly as read from the message.
            acTemp = (String) p_pucInput.subSequence(iIdx, g_iHeader * 2 + iIdx);
            iIdx += g_iHeader * 2;
        }
        g_acTPDU = acTemp;
        if (I_ISO_8583 == g_iStandard) {
            if (iInputLen < (g_iMTILen * 2 + iIdx)) {
                ulRet = false;
                return ulRet;
            }
            // This block is read in the place where form writes its fixed four-character string.
            acTemp = (String) p_pucInput.subSequence(iIdx, g_iMTILen * 2 + iIdx);
            iIdx += g_iMTILen * 2;
        }
        g_acVersionNum = acTemp;

        if (I_ISO_8583 == g_iStandard) {
            if (iInputLen < (g_iMTILen * 2 + iIdx)) {
                ulRet = false;
                return ulRet;
            }

            // The MTI is stored as text; iValidateISOMsg later turns it into a number for its
            // check.
            acTemp = (String) p_pucInput.subSequence(iIdx, g_iMTILen * 2 + iIdx);

            iIdx += g_iMTILen * 2;
        }
        g_acMTI = acTemp;

        // Even when the bitmap is not read, the input must still have room for 16 more characters.
        if (iInputLen < iIdx + DEFAULT_BITMAP_SZ * 2) {
            ulRet = false;
            return ulRet;
        }

        int iFieldNum = 0;
        int iSize = 0;
        char[] acTest;
        if (I_ISO_8583 == g_iStandard) {
            // A first hex digit of '8' or above means bit 1 is set and a secondary bitmap follows.
            acTest = p_pucInput.substring(iIdx, iIdx + 1).toCharArray();

            /*<===验证BITMAP===>*/
            if (acTest[0] >= '8') {
                iFieldNum = 128;
            } else {
                iFieldNum = 64;
            }
            iSize = iFieldNum / 8;

            // Since 128 exceeds MAX_ISO_FIELDS, a message with a secondary bitmap is rejected
            // here; only 64-field messages continue.
            if (iFieldNum > MAX_ISO_FIELDS || iInputLen < iSize * 2 + iIdx) {
                ulRet = false;
                return ulRet;
            }
            /*<===转换BITMAP===>*/
            acTemp = (String) p_pucInput.subSequence(iIdx, iIdx + DEFAULT_BITMAP_SZ * 2);
            // The index moves past the 8-byte bitmap, 16 characters, to the first field.
            iIdx += iSize * 2;
        }

        // The bitmap bytes are also kept in g_acBitmap for other code to inspect.
        g_acBitmap = hexConvert.HexString2Bytes(acTemp);

        /*<===按FIELD号码将BITMAP存入acBitmap[]===>*/
        for (int iLoop = 0; iLoop < iSize; iLoop++) {
            int i = g_acBitmap[iLoop];
            for (int j = 0; j < 8; j++) {
                // Bits are unpacked most significant first, so acBitmap[k] is the flag for field k
                // + 1; e.g. a first byte of 0x70 sets acBitmap[1] to [3], fields 2, 3 and 4. The
                // masks look only at the low 8 bits, so negative byte values unpack correctly.
                acBitmap[iTemp++] = (char) (((i & (1 << (8 - j - 1))) == (1 << (8 - j - 1))) ? 1 : 0);
            }
        }
        /*<===根据BITMAP的TAG状态, 得到DATA===>*/
        for (int iLoop = 1; iLoop < iFieldNum; iLoop++) {
            // Field 1, the bitmap bit, is skipped, and fields are read in order because each one's
            // start depends on where the previous one ended.
            if (1 == acBitmap[iLoop]) {
                /*<===Extract the field===>*/
                if (iInputLen <= iIdx) {
                    String.format("Insufficient Data [%d]", p_iLen);
                    ulRet = false;
                    return ulRet;
                }
                intArray[0] = iIdx;
                intArray[1] = iFieldLen;
                // intArray carries the read position in and out, and stringArrayStrings returns
                // the message text and the field value.
                ulRet = ulExtractField(iLoop, p_pucInput, iInputLen, intArray, stringArrayStrings);
                if (true != ulRet) {
                    return ulRet;
                }
                iIdx = intArray[0];
                iFieldLen = intArray[1];
                acTemp = stringArrayStrings[1];
                p_pcErrMsg = stringArrayStrings[0];

                // The record index iLoop is the field number minus one, the same indexing setField
                // and ulGetField use.
                g_astISOFieldRec[iLoop].pcVal = acTemp;
                g_astISOFieldRec[iLoop].iLen = acTemp.length();
                g_astISOFieldRec[iLoop].cFlag = 1;
                LogUtils.dking(g_astISOFieldRec[iLoop].pcVal);
            }
        }
        // Written only on success; it holds the message from the last field extracted.
        o_pcErrMsg[0] = p_pcErrMsg;
        return ulRet;
    }

    /**
     * @功能 按FIELD{p_iID}的格式从报文中取出域值
     * @参数 p_iID 域序号 p_pucInput 报文 p_iLen 报文总长度 outInteger [I/O]-{当前位置, 域值长度}
     * outputStrings [O]-{异常报告, 域值}
     * @返回 TRUE = 取值正确； FALSE = 数据不足
     */
    private static boolean ulExtractField(final int p_iID, final String p_pucInput, final int p_iLen, int[] outInteger,
            String[] outputStrings) {
        // Reads one field starting at outInteger[0]; p_iID is the field number minus one and
        // indexes g_astCUPISOField directly. On success outInteger[0] is the index just past the
        // field and outputStrings[1] its value; false means too little data or a bad length
        // prefix.
        boolean ulRet = true;
        char cType, cPadPos, cFixed;
        int iSize;
        int iLen = 0;
        int iFldLen = 0;
        int p_piIdx = outInteger[0];
        int o_iLen = outInteger[1];
        String p_pcErrMsg = "";
        String p_pcOutput = "";
        String acTemp = "";

        // pucCurPtr stays anchored at the field start, so data below is taken at offset iLen * 2,
        // past any prefix, while p_piIdx tracks the position in the full message.
        String pucCurPtr = p_pucInput.substring(p_piIdx);
        ISOField stISOField = g_astCUPISOField[p_iID];
        ISOField field = g_astISOField[p_iID];

        /* 该域的最大长度*/
        iSize = stISOField.iSize;
        cType = stISOField.cType;
        cPadPos = stISOField.cPadPos;
        cFixed = stISOField.cFixed;

        // Field 54 is read as variable text with a four-digit prefix and a limit of 120; the
        // writes go into the shared table, so later packing of field 54 in ulFormField uses them
        // too.
        if ((53) == p_iID) {
            /* 该域改按变长ANS格式取值 */
            stISOField.iSize = 120;
            stISOField.iLen = 2;
            stISOField.cType = TYPE_ANS;
            stISOField.cFixed = 'N';
            stISOField.cPadPos = 'L';
            stISOField.cPadChar = '0';
            iSize = stISOField.iSize;
            cType = stISOField.cType;
            cPadPos = stISOField.cPadPos;
            cFixed = stISOField.cFixed;

        }

        if ('N' == cFixed) {
            // The prefix is iLen * 2 decimal characters, e.g. "0037" when iLen is 2; its value
            // replaces iSize as the field length.
            iLen = stISOField.iLen;
            if ((p_iLen - p_piIdx) < iLen * 2) {
                ulRet = false;
                String.format("F%d\tInsuf Data (Length) Avail[%d] Required[%d]", p_iID + 1, p_iLen - p_piIdx, iLen);
                return ulRet;
            } else {
                if (I_ISO_8583 == g_iStandard) {
                    acTemp = pucCurPtr.substring(0, iLen * 2);
                }
                // A prefix with any non-digit character ends the parse instead of letting
                // Integer.parseInt throw.
                if (!isDecimalString(acTemp)) {
                    ulRet = false;
                    return ulRet;
                }
                iSize = Integer.parseInt(acTemp);
                if (TYPE_B == cType) {
                    // A binary length is scaled by 16 here, and the data step below takes iSize /
                    // 4 hex characters.
                    iSize = iSize * 8 * 2;
                }
                // Advancing past the prefix here is what lets the data length checks below measure
                // from the field data.
                p_piIdx += iLen * 2;

            }
        }
        if (TYPE_A != cType && TYPE_AN != cType && TYPE_ANS != cType) {
            if (TYPE_N == cType) {
                /* 取数字型的数据，长度必须为偶数 */
                iFldLen = iSize;
                if (iSize % 2 != 0) {
                    iSize++;
                }
                if ((p_iLen - p_piIdx) < iSize) {
                    ulRet = false;
                    String.format("F%d\tInsuf Data Avail[%d] Required[%d]", p_iID + 1, p_iLen, iSize / 2 + p_piIdx);
                    return ulRet;
                }

                // A fixed field has iLen 0, so its data starts at pucCurPtr's first character.
                acTemp = pucCurPtr.substring(iLen * 2, iLen * 2 + iSize);

                if (0 == (iFldLen % 2)) {
                    p_pcOutput = acTemp;
                } else {
                    if ('L' == cPadPos) {
                        // With left padding and an odd length the leading pad character is
                        // dropped; e.g. a length of 19 reads 20 characters and keeps the last 19.
                        p_pcOutput = acTemp.substring(1, iSize);
                    } else if ('R' == cPadPos) {
                        p_pcOutput = acTemp.substring(0, iSize);
                    }
                }
                // The index always moves by the padded size, 20 in that example, not by the digits
                // kept.
                p_piIdx += iSize;
            } else if (TYPE_B == cType) {
                /* 取二进制的数据 */
                if (p_iLen - p_piIdx < iSize / 8 * 2) {
                    ulRet = false;
                    String.format("F%d\tInsuf Data Avail[%d] Required[%d]", p_iID + 1, (p_iLen - p_piIdx), iSize / 8);
                    return ulRet;
                }
                // iSize / 4 hex characters are taken, e.g. 16 for a fixed size of 64.
                p_pcOutput = pucCurPtr.substring(iLen * 2, iSize / 4 + iLen * 2);
                p_piIdx += iSize / 4;
            } else if (TYPE_Z == cType) {
                /* 取磁道型数据, 'D' 还原为 '=' */
                iFldLen = iSize;
                if (iSize % 2 != 0) {
                    iSize++;
                }
                if ((p_iLen - p_piIdx) < iSize) {
                    ulRet = false;
                    String.format("F%d\tInsuf Data Avail[%d] Required[%d]", p_iID + 1, (p_iLen - p_piIdx), iSize / 2);
                    return ulRet;
                }
                acTemp = pucCurPtr.substring(iLen * 2, iLen * 2 + iSize);
                int iTempLen = acTemp.length();
                iTempLen = iTempLen - (iFldLen % 2);
                int iPos = 0;
                if (0 != (iFldLen % 2)) {
                    if ('L' == cPadPos) {
                        // iPos skips the leading pad character when the length is odd and padding
                        // is on the left, and iTempLen leaves one character out of the copy.
                        iPos = 1;
                    } else if ('R' == cPadPos) {
                        iPos = 0;
                    }
                }
                char[] cTemp = new char[iTempLen];
                char[] cTemp1 = acTemp.toCharArray();
                int iIdx = 0;
                // Copies iTempLen characters from iPos on, swapping 'D' for '=', e.g. "1234D5678"
                // becomes "1234=5678".
                while (iIdx < iTempLen) {
                    if ('D' == cTemp1[iPos]) {
                        cTemp[iIdx] = '=';
                    } else {
                        cTemp[iIdx] = cTemp1[iPos];
                    }
                    iIdx++;
                    iPos++;
                }
                p_pcOutput = String.valueOf(cTemp);
                p_piIdx += iSize;
            }
        } else {
            /* 取字符串型的数据 */
            if ((p_iLen - p_piIdx) < (iSize * 2)) {
                ulRet = false;
                String.format("F%d\tInsuf Data Avail[%d] Required[%d]", p_iID + 1, p_iLen - p_piIdx, iSize);
                return ulRet;
            }
            // Text fields take iSize * 2 hex characters, two per character, e.g. 8 characters read
            // 16.
            acTemp = pucCurPtr.substring(iLen * 2, iSize * 2 + iLen * 2);
            // Field 55 is kept as hex, the form form() writes it in; other text fields are decoded
            // by hexConvert.hexConvertString.
            if (p_iID == 54) {
                p_pcOutput = acTemp;
            } else {
                p_pcOutput = hexConvert.hexConvertString(acTemp);
            }
            // Only text fields update the returned length; other types pass the incoming value
            // back unchanged.
            o_iLen = iSize;
            p_piIdx += iSize * 2;
        }

        /* 出口参数 */
        outInteger[0] = p_piIdx;
        // Results are written only on this success path; the early returns above leave the
        // caller's arrays as they were.
        outInteger[1] = o_iLen;
        outputStrings[0] = p_pcErrMsg;
        outputStrings[1] = p_pcOutput;
        return ulRet;
    }

    /**
     * True only for a non-empty string of ASCII digits 0 to 9; null and "" give false.
     */
    private static boolean isDecimalString(String p_pcVal) {
        if (p_pcVal == null || p_pcVal.length() == 0) {
            return false;
        }
        for (int i = 0; i < p_pcVal.length(); i++) {
            char c = p_pcVal.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static String ulGetTPDU() {
        return g_acTPDU;
    }

    public static String ulGetMTI() {
        return g_acMTI;
    }

    public static String ulGetVersionNum() {
        return g_acVersionNum;
    }

    /**
     * Returns "" for a field number outside 2 to 64 or one not flagged present, so callers cannot
     * tell an absent field from an empty one.
     */
    public static String ulGetField(final int p_iIdx) {
        if ((p_iIdx > MAX_ISO_FIELDS)
                || (p_iIdx < 2))
            return "";
        if (g_astISOFieldRec[p_iIdx - 1].cFlag == 0)
            return "";
        else
            return g_astISOFieldRec[p_iIdx - 1].pcVal;
    }

    /**
     * @功能 减少交易凭证号，到达下限后循环
     * @返回 是否保存成功
     */
    public static boolean decreaseSTAN(Context context) {
        // Reads parameter (2, 0) as an int and stores one less, wrapping from 1 to 999999;
        // Integer.parseInt throws NumberFormatException if the stored value is not a decimal
        // integer.
        return PubString.savaParamValue(context, 2, 0, "" + (Integer.parseInt(PubString.getParamValue(context, 2, 0)) - 1 < 1 ? 999999 : Integer.parseInt(PubString.getParamValue(context, 2, 0)) - 1));
    }

    /* 读应答：前两字节为报文长度，应答分段到达时读到长度够为止 */
    public static int readReply(InputStream is, byte[] b) throws IOException {
        // Reads into b until it holds the two-byte big-endian length plus that many bytes, the
        // buffer is full or the stream ends; returns the byte count, or -1 when the first read
        // hits end of stream.
        int len = is.read(b);
        // e.g. with b[0] = 0x01 and b[1] = 0x2C the declared length is 300, so reading continues
        // until 302 bytes have arrived.
        while (len >= 0 && len < b.length && (len < 2 || len < 2 + (((b[0] & 0xff) << 8) | (b[1] & 0xff)))) {
            int n = is.read(b, len, b.length - len);
            if (n < 0) {
                break;
            }
            len += n;
        }
        return len;
    }

    /**
     * @功能 增加交易凭证号，超过上限后循环
     * @返回 是否保存成功
     */
    public static boolean increaseSTAN(Context context) {
        // Stores parameter (2, 0) plus one, wrapping from 999999 back to 1.
        return PubString.savaParamValue(context, 2, 0, "" + (Integer.parseInt(PubString.getParamValue(context, 2, 0)) + 1 > 999999 ? 1 : Integer.parseInt(PubString.getParamValue(context, 2, 0)) + 1));
    }

    /**
     * @功能 批次号加1，批次号超过上限后循环
     * @返回 是否保存成功
     */
    public static boolean increaseInvNum(Context context) {

        // Same step on parameter (2, 2): plus one, wrapping from 999999 to 1.
        return PubString.savaParamValue(context, 2, 2, "" + (Integer.parseInt(PubString.getParamValue(context, 2, 2)) + 1 > 999999 ? 1 : Integer.parseInt(PubString.getParamValue(context, 2, 2)) + 1));
    }

    /**
     * @功能 保存批次号
     * @参数 invNum 当前批次号
     * @返回 是否保存成功
     */
    public static boolean saveInvNum(final int invNum, Context context) {
        // Writes the given number as decimal text with no range check or wrap.
        return PubString.savaParamValue(context, 2, 2, "" + invNum);
    }

    /**
     * 根据输入方式设置POSEntryMode
     */
    public static void getPOSEntryMode(T_TRANS_OBJECT i_psrTxnObject) {
        //FALL BACK
        if (1 == i_psrTxnObject.fFallBack) {
            // Fills szPOSEntryMode from entry mode and fCVMPin; fallback is checked first and
            // overrides the entry mode, and in every branch except no-card a zero fCVMPin picks
            // the code ending in 2 and any other value the code ending in 1. A mode matching no
            // branch leaves the field unchanged.
            if (MANUAL_MODE == i_psrTxnObject.iEntryMode) {
                if (i_psrTxnObject.fCVMPin == 0) {
                    i_psrTxnObject.szPOSEntryMode = "012";
                } else {
                    i_psrTxnObject.szPOSEntryMode = "011";
                }
            } else {
                if (i_psrTxnObject.fCVMPin == 0) {
                    i_psrTxnObject.szPOSEntryMode = "802";
                } else {
                    i_psrTxnObject.szPOSEntryMode = "801";
                }
            }
        }
        //SWIPE MODE
        else if (SWIPE_MODE == i_psrTxnObject.iEntryMode) {
            // e.g. a swipe with fCVMPin 1 gives "901" and with 0 gives "902".
            if (i_psrTxnObject.fCVMPin == 0) {
                i_psrTxnObject.szPOSEntryMode = "902";
            } else {
                i_psrTxnObject.szPOSEntryMode = "901";
            }
        } else if (MANUAL_MODE == i_psrTxnObject.iEntryMode) {
            if (i_psrTxnObject.fCVMPin == 0) {
                i_psrTxnObject.szPOSEntryMode = "012";
            } else {
                i_psrTxnObject.szPOSEntryMode = "011";
            }
        } else if (INSERTION_MODE == i_psrTxnObject.iEntryMode) {
            // Insertion gives the same codes as wave when PubString.turnOnline is true, and its
            // own pair otherwise.
            if (PubString.turnOnline == true) {
                if (i_psrTxnObject.fCVMPin == 0) {
                    i_psrTxnObject.szPOSEntryMode = "072";
                } else {
                    i_psrTxnObject.szPOSEntryMode = "071";
                }
            } else {
                if (i_psrTxnObject.fCVMPin == 0) {
                    i_psrTxnObject.szPOSEntryMode = "052";
                } else {
                    i_psrTxnObject.szPOSEntryMode = "051";
                }
            }
        } else if (WAVE_MODE == i_psrTxnObject.iEntryMode) {
            if (i_psrTxnObject.fCVMPin == 0) {
                i_psrTxnObject.szPOSEntryMode = "072";
            } else {
                i_psrTxnObject.szPOSEntryMode = "071";
            }
        } else if (NO_CARD_MODE == i_psrTxnObject.iEntryMode) {
            // The no-card code ignores fCVMPin.
            i_psrTxnObject.szPOSEntryMode = "921";
        }
    }

    //**************************************************************************
    //	Function:	   iValidateISOMsg
    //	Description:   Validate sent and received ISO message
    //               Validation based on
    //                 a)send and received MTI
    //                 b)send and received TID
    //                 c)received response code
    //	Input:		   sz_RcvMsg 	 - received ISO message
    //               i_iRcvMsgSize - size of received ISO message
    //               sz_SendMsg    - send ISO msg
    //               i_iSendMsgSize- send ISO msg size
    //	Return:        false - bad format or mismatch
    //               true - no error
    //**************************************************************************

    public static boolean iValidateISOMsg(String sz_RcvMsg, int i_iRcvMsgSize, String sz_SendMsg,
                                          int i_iSendMsgSize) {
        // Parses the sent and then the received message into the shared records and compares MTI,
        // field 41 and field 39; after a full run the records hold the reply, so callers can read
        // its fields with ulGetField.
        String[] szError = new String[1];

        String szSendMTI;
        String szSendTID;
        boolean lRetVal = true;
        String szField39MSG = "";

        szError[0] = "";
        /*parse send message and keep its MTI and TID*/
        resetAllFields();
        // The first four characters of the sent message are skipped before parsing, while the
        // reply is parsed from its start; ulParse caps the size at the string length.
        lRetVal = ulParse(sz_SendMsg.substring(4), i_iSendMsgSize, szError);
        if (lRetVal == false) {
            lRetVal = false;
        } else {
            /*MTI*/
            szSendMTI = ISOMSGOperate.ulGetMTI();
            /*STAN*/
            ISOMSGOperate.ulGetField(11);

            // The sent MTI and field 41 are copied out before the reset below, because the next
            // parse reuses the same records.
            szSendTID = ISOMSGOperate.ulGetField(41);

            ISOMSGOperate.ulGetField(42);

            // Without this reset, fields present in the request but absent from the reply would
            // keep the request's values.
            resetAllFields();
            /*parse received message and compare it with the request*/
            lRetVal = ulParse(sz_RcvMsg, i_iRcvMsgSize, szError);//Parsing the ISO message

            if (lRetVal == false) {
                lRetVal = false;
            } else {
                String szRecvMTI = ISOMSGOperate.ulGetMTI();
                /*STAN*/
                ISOMSGOperate.ulGetField(11);

                szField39MSG = ISOMSGOperate.ulGetField(39);

                String szRecvTID = ISOMSGOperate.ulGetField(41);
                ISOMSGOperate.ulGetField(42);
                /*check MTI*/
                if (Integer.parseInt(szSendMTI) != (Integer.parseInt(szRecvMTI) - 10)) {
                    // Reached when the reply MTI is not the request MTI plus 10 as numbers, e.g.
                    // "0200" is answered by "0210"; Integer.parseInt throws on a non-numeric MTI.
                    szError[0] = "消息类型验证失败";
                    lRetVal = false;
                    /*check TID*/
                } else if (!szRecvTID.equals(szSendTID)) {
                    szError[0] = "终端号验证失败";
                    lRetVal = false;
                } else if (!szField39MSG.equals("00")) {
                    // Any response code other than "00", including an absent field 39 read as "",
                    // makes the result false.
                    lRetVal = false;
                } else {
                    ISOMSGOperate.ulGetField(62);
                    if (true == lRetVal && szField39MSG.equals("00")) {
                    }
                }
            }
        }

        return lRetVal;
    }

    /**
     * Serializes the reversal message, size, type and count into the file named by
     * PubString.getRVFileName; returns true once written and false after any IO error.
     */
    public static boolean writeFileRV(String i_szMsg, int i_iMsgSize, int i_type, int i_iCount, Context context) {
        boolean z = false;
        T_REVERSAL_OBJECT srRevObject = new T_REVERSAL_OBJECT();
        srRevObject.szISOMsg = i_szMsg;
        srRevObject.iCount = i_iCount;
        srRevObject.iMsgSize = i_iMsgSize;
        srRevObject.iTxnType = i_type;
        String fileName = PubString.getRVFileName(context);
        try {
            // FileOutputStream truncates an existing file, so only the most recent reversal record
            // is kept.
            OutputStream os = new FileOutputStream(fileName);
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(srRevObject);
            os.close();
            oos.close();
            z = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * 读取存在本地的冲正包
     */
    public static T_REVERSAL_OBJECT readRVFile(Context context) {
        // Returns null when the file is missing, unreadable or holds no readable object.
        T_REVERSAL_OBJECT student = null;
        InputStream is;
        try {
            is = new FileInputStream(PubString.getRVFileName(context));
            ObjectInputStream ois = new ObjectInputStream(is);
            student = (T_REVERSAL_OBJECT) ois.readObject();

            is.close();
            ois.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return student;
    }

    /**
     * 删除本地存的冲正包
     */
    public static boolean delRVFile(Context context) {
        // Returns true when no file exists, so callers get true both after a deletion and when
        // there was nothing to delete.
        String fileName = PubString.getRVFileName(context);
        File file = new File(fileName);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * 判断是否有缓存的冲正包
     *
     * @return true 冲正文件不存在  false 存在
     */
    public static boolean emptyRVFile(Context context) {
        // True means no reversal file exists, the reverse of what its name suggests.
        String fileName = PubString.getRVFileName(context);
        File file = new File(fileName);
        if (file.exists()) {
            return false;
        }
        return true;
    }

    public static T_REVERSAL_OBJECT performReversal(Context context) {
        // The new object is discarded; the result is whatever readRVFile returns, null included.
        T_REVERSAL_OBJECT srRevObject = new T_REVERSAL_OBJECT();
        srRevObject = readRVFile(context);
        return srRevObject;
    }

    public static boolean parseRV(int iTxnType, String resultStr) {
        // iTxnType is not used; the result only reports whether the reply parses and carries a
        // field 39.
        return iParseRVISOMsg(resultStr, resultStr.length());
    }

    //**************************************************************************
    //	Function:		 iParseRVISOMsg
    //	Description:     parse reversal response message
    //	Input:		     psz_ISOMsg 		- iso msg
    //                   i_ISOMsgSize       - size of iso msg
    //	Output:		     none
    //	Return:          TRUE  - Success
    //                   FALSE - Failed
    //**************************************************************************

    private static boolean iParseRVISOMsg(String psz_ISOMsg, int i_ISOMsgSize) {
        String[] szError = new String[1];
        boolean bRet = false;
        szError[0] = "";

        // Reset first so a field 39 left from an earlier message cannot make a failed reply look
        // answered.
        resetAllFields();

        if (ulParse(psz_ISOMsg, i_ISOMsgSize, szError)) {
            String respStr = ISOMSGOperate.ulGetField(39);
            // Any non-empty response code counts as success, not only "00".
            if (respStr.length() != 0) {
                bRet = true;
            }
        }
        return bRet;
    }

    public static String GetMessageCode(int type) {
        // Maps 1 to "22", 2 to "23" and 3 to "01"; any other type gives "".
        String msgCode = "";
        switch (type) {
            case 1:
                msgCode = "22";
                break;
            case 2:
                msgCode = "23";
                break;
            case 3:
                msgCode = "01";
                break;
            default:
                break;
        }
        return msgCode;
    }

    //获得要秘钥计算校验码的值 比特位值 2 3 4 11 12 13 49  38 39 41
    public static String formMacData() {
        // Concatenates fields in the order listed, 49 before 38, skipping null or empty ones; the
        // values come from g_astISOFieldRec, so fields must be set or parsed first.
        int[] bit = {2, 3, 4, 11, 12, 13, 49, 38, 39, 41};
        StringBuffer stringBuffer = new StringBuffer();
        for (int iLoop : bit) {
            if (g_astISOFieldRec[iLoop - 1].pcVal == null || g_astISOFieldRec[iLoop - 1].pcVal.length() == 0) {
                continue;
            }
            // An odd-length value gets a leading "0", e.g. a 19-digit PAN becomes 20 characters;
            // the check is on the raw value, before any hex conversion.
            if (g_astISOFieldRec[iLoop - 1].pcVal.length() % 2 != 0) {
                stringBuffer.append("0");
            }
            // Fields 38, 39 and 41 go through hexConvert.toHexString; the others are appended as
            // stored.
            if (iLoop == 38 || iLoop == 39 || iLoop == 41) {
                stringBuffer.append(hexConvert.toHexString(g_astISOFieldRec[iLoop - 1].pcVal));
            } else {
                stringBuffer.append(g_astISOFieldRec[iLoop - 1].pcVal);
            }
        }
        return stringBuffer.toString();
    }

}
