/*
 * Exposes each card-reader command as a static call that builds a MessageSend with a command code
 * and fields, exchanges it with the device through MessageComm.blue_comm_prc, and converts the
 * reply into a result object. Every result first records the communication status. Reply fields
 * are read only when that status is NOERROR, and in the exact order the device sends them, because
 * MessageRecv reads sequentially. Init must run first: it sets up MessageComm and stores the
 * manufacturer ID in a shared static that later changes how magstripe tracks are trimmed, which
 * IC-data path GetEmvData takes, and what SetDatetime sends. connectPos chains connect, audio
 * parameter setup and a device clock sync into one call.
 */
package com.mf.mpos.pub;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mf.mpos.audio.MfAudioRecord;
import com.mf.mpos.audio.MfAudioTrack;
import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.CONNECTMODE;
import com.mf.mpos.pub.CommEnum.ECASHPERMIT;
import com.mf.mpos.pub.CommEnum.EMVDEALONLINERSP;
import com.mf.mpos.pub.CommEnum.EMVEXECTYPE;
import com.mf.mpos.pub.CommEnum.FORCEONLINE;
import com.mf.mpos.pub.CommEnum.ICAIDACTION;
import com.mf.mpos.pub.CommEnum.ICPUBLICKEYACTION;
import com.mf.mpos.pub.CommEnum.KEKTYPE;
import com.mf.mpos.pub.CommEnum.KEYINDEX;
import com.mf.mpos.pub.CommEnum.MACALG;
import com.mf.mpos.pub.CommEnum.MAINKEYENCRYPT;
import com.mf.mpos.pub.CommEnum.MAINKEYTYPE;
import com.mf.mpos.pub.CommEnum.OPENCARDTYPE;
import com.mf.mpos.pub.CommEnum.PANMASK;
import com.mf.mpos.pub.CommEnum.POSKEYTYPE;
import com.mf.mpos.pub.CommEnum.POWERACTION;
import com.mf.mpos.pub.CommEnum.READCARDTRACK;
import com.mf.mpos.pub.CommEnum.SWIPECARDTYPE;
import com.mf.mpos.pub.CommEnum.TRANSTYPE;
import com.mf.mpos.pub.CommEnum.UPDATERESCODE;
import com.mf.mpos.pub.CommEnum.UPDATESTATUS;
import com.mf.mpos.pub.CommEnum.WORKKEYTYPE;
import com.mf.mpos.pub.result.BeepResult;
import com.mf.mpos.pub.result.CalDataResult;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.CalPinResult;
import com.mf.mpos.pub.result.CommTestResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.EndEmvResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.GetDeviceParamsResult;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.GetEmvICDataResult;
import com.mf.mpos.pub.result.GetMTCodeResult;
import com.mf.mpos.pub.result.GetRandomResult;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadKekResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.PoweroffResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.ResetPosResult;
import com.mf.mpos.pub.result.SetDateTimeResult;
import com.mf.mpos.pub.result.SetDeviceParamsResult;
import com.mf.mpos.pub.result.SetKeyIndexResult;
import com.mf.mpos.pub.result.SetMTCodeResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.pub.result.UpdatePosResult;
import com.mf.mpos.pub.swiper.BaseSwiper;
import com.mf.mpos.pub.swiper.ISwiper;
import com.mf.mpos.pub.swiper.ISwiperMsg;
import com.mf.mpos.util.Misc;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only static members, so all callers share the manufacturer ID and the listener field.
 */
public class Controler {

    private static String TAG = "Controler";
    /**
     * Written by Init and read by parse (0 trims track strings), by GetEmvData (0 or 3 choose the
     * tag-request path) and by SetDatetime (sent as its trailing byte).
     */
    public static byte s_nManufacturerID = 0;



    public static void Init(Context context, CONNECTMODE type) {
        // Passes the current static value back in, so a manufacturer ID set by an earlier Init
        // survives this overload; on a first call it is 0.
        Init(context, type, s_nManufacturerID);

    }

    public static void Init(Context context, CONNECTMODE type,int ManufacturerID)
    {

        Log.w(TAG, SDKVer());
        Log.w(TAG, "MODEL:" + Build.MODEL);
        Log.w(TAG, "ModelConnectInfo:" + ModelConnectInfo.showinfo());
        // Each Init sets this flag to true again, even if a caller cleared it after a previous
        // Init.
        ModelConnectInfo.autoblueconnect = true;

        // The int is narrowed to a byte, so values above 127 wrap; for example 200 is stored as
        // -56, and the comparisons with 0 and 3 then fail.
        s_nManufacturerID = (byte)ManufacturerID;
        // Prepares the transport for the chosen mode; no command in this class can be exchanged
        // before this has run.
        MessageComm.init(context, type);
    }

    public static void Destory() {
        // Counterpart of Init that hands teardown to MessageComm.
        MessageComm.destory();
    }


    public static CONNECTMODE GetMode() {
        return MessageComm.getmode();
    }


    /**
     * Asks the device to wait for a card and reports which kind was presented; the request carries
     * the card type, a timeout byte, a fixed 0x01 byte, then the transaction type and amount as
     * length-prefixed strings.
     */
    public static OpenCardReaderResult OpenCardReader(String transType, long amount, int timeout, OPENCARDTYPE cardType,
                                                      String myMsg) {
        MessageSend send = new MessageSend(0xD121);
        send.Add(cardType.toByte());
        // A timeout of 0 becomes 60; anything above 255 is cut by the byte cast, so 300 is sent as
        // 44.
        send.Add((byte) (timeout == 0 ? 60 : timeout));
        send.Add((byte) 0x01);
        send.AddLL(transType);
        // An amount of 0 is sent as an empty string; any other amount is sent as its decimal
        // digits, so 1234 becomes "1234".
        send.AddLL(amount == 0 ? "" : String.valueOf(amount));
        // The long wait value allows for the cardholder presenting a card before the device
        // answers.
        MessageRecv retMap = MessageComm.blue_comm_prc(send, 100000);
        OpenCardReaderResult result = new OpenCardReaderResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            int cardMode = retMap.readByte();
            // TIMEOVER is preset so that a mode byte outside the enum range, which makes
            // values()[cardMode] throw, leaves the result as TIMEOVER instead of failing the call.
            result.cardType = SWIPECARDTYPE.TIMEOVER;
            try {
                result.cardType = SWIPECARDTYPE.values()[cardMode];
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }


    /**
     * Decodes a magstripe reply laid out as: status byte (0 means read), PAN as a length-prefixed
     * string, 2 expiry bytes turned into hex text, 3 service-code bytes, track 2 and track 3
     * length bytes, both tracks as length-prefixed strings, then 8 random bytes. It is public so
     * any caller holding such a reply can reuse it.
     */
    public static ReadMagcardResult parse(MessageRecv retMap, PANMASK panMask) {
        ReadMagcardResult result = new ReadMagcardResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            // A nonzero status leaves every card field at its default, and nothing more is read.
            result.readResult = (retMap.readByte() == 0) ? true : false;
            if (result.readResult) {
                result.panMask = panMask;
                result.sPan = retMap.readLLString(false);
                result.sExpData = retMap.readhex2asc(2);
                result.serviceCode = retMap.readBytes(3);
                result.track2Len = retMap.readByte();
                result.track3Len = retMap.readByte();
                result.sTrack2 = retMap.readLLString(true);
                // For manufacturer ID 0, the track text is cut to the length byte, so a length of
                // 37 keeps the first 37 characters; substring throws if the string is shorter than
                // that byte.
                if (s_nManufacturerID==0) {
                    result.sTrack2 = result.sTrack2.substring(0, result.track2Len);
                }

                result.sTrack3 = retMap.readLLString(true);
                if (s_nManufacturerID==0) {
                    result.sTrack3 = result.sTrack3.substring(0, result.track3Len);
                }
                // The random bytes come last, so they can only be read after both tracks have been
                // consumed.
                result.randomdata = retMap.readBytes(8);

            }
        }
        return result;
    }

    /**
     * Requests the chosen tracks with the given PAN mask, then hands the reply to parse, which
     * also copies the mask into the result.
     */
    public static ReadMagcardResult ReadMagcard(READCARDTRACK track, PANMASK panMask) {
        MessageSend send = new MessageSend(0xD122);
        send.Add(track.toByte());
        send.Add(panMask.toByte());
        MessageRecv retMap = MessageComm.blue_comm_prc(send, 5000,3);

        return parse(retMap, panMask);
    }

    /**
     * Sends the PIN bytes and the PAN, both length-prefixed; a successful reply holds an 8-byte
     * PIN block.
     */
    public static CalPinResult CalPin(byte[] pindata, String sPan)
    {
        MessageSend send = new MessageSend(0x1A23);
        send.AddLL(pindata);
        send.AddLL(sPan);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        CalPinResult result = new CalPinResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.pinBlock = retMap.readBytes(8);
        }
        return result;
    }

    /**
     * 根据不同的加密方式加密pin  特殊指令 type 为非0的时候
     */
    public static CalPinResult CalPin(byte[] pindata,int len, byte[] exdata,String sPan,int type)
    {
        // The mode-selecting variant uses its own command code and puts the type and length bytes
        // before the data fields.
        MessageSend send = new MessageSend(0x1A24);
        send.Add((byte)type);
        send.Add((byte)len);
        // For type 1 the PIN bytes are XORed in place with an 8-byte mask that repeats by index
        // modulo 8, so byte 9 uses mask entry 1; the caller's array is therefore changed by this
        // call.
        if (type == 1)
        {
            // XOR mask shared with the device firmware
            char[] keyxor={0,0,0,0,0,0,0,0};
            for (int i = 0; i < pindata.length; i++)
            {
                pindata[i] =(byte) (pindata[i] ^ keyxor[i%keyxor.length]);
            }
        }
        send.AddLL(pindata);
        send.AddLL(exdata);
        send.AddLL(sPan);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        CalPinResult result = new CalPinResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.pinBlock = retMap.readBytes(8);
        }
        return result;
    }

    /**
     * 构建pin
     */
    public static CalPinResult CalPin_GTXY(String pindata,int len, String pan,String workkey)
    {
        // Converts both strings with the platform default charset and sends the work key as the
        // extra data with type 3, so the XOR step is skipped.
        return   CalPin(pindata.getBytes(),len,workkey.getBytes(),pan,3);

    }

    /**
     * The key bytes are added raw, with no length prefix, so the device has to know their size;
     * the data is length-prefixed and the result comes back the same way.
     */
    public static CalDataResult CalData(byte[] keydata, byte[] data) {
        MessageSend send = new MessageSend(0x8001);
        send.Add(keydata);
        send.AddLL(data);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        CalDataResult result = new CalDataResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.dataBlock = retMap.readLLByte();
        }
        return result;
    }


    /**
     * Waits for keypad entry; a first reply byte of 0 means OK and anything else CANCEL. Only OK
     * replies carry the PIN length and the 8-byte block.
     */
    public static InputPinResult InputPin(byte pinMaxLen, byte timeout, String sPan) {
        MessageSend send = new MessageSend(0x1A21);
        send.Add(pinMaxLen);
        send.Add(timeout);
        send.AddLL(sPan);
        MessageRecv retMap = MessageComm.blue_comm_prc(send, 100000);

        InputPinResult result = new InputPinResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.keyType = (retMap.readByte() == 0) ? POSKEYTYPE.OK : POSKEYTYPE.CANCEL;
            if (result.keyType.equals(POSKEYTYPE.OK)) {
                result.pwdLen = retMap.readByte();
                result.pinBlock = retMap.readBytes(8);
            }
        }
        return result;
    }

    public static CalMacResult CalMac(MACALG macAlg, byte[] msg, int msgLen) {
        MessageSend send = new MessageSend(0x1A22);
        send.Add(macAlg.toByte());
        // Only the first msgLen bytes of msg go into the length-prefixed field.
        send.AddLL(msg, msgLen);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        CalMacResult result = new CalMacResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            // A successful reply holds an 8-byte MAC.
            result.macvalue = retMap.readBytes(8);
        }
        return result;
    }


    /**
     * Sends the KEK type and the two key parts plus check value as raw fields; a reply byte of 0
     * means the key was loaded.
     */
    public static LoadKekResult LoadKek(KEKTYPE kekType, byte[] kekD1, byte[] kekD2, byte[] kvc) {
        MessageSend send = new MessageSend(0x3A21);
        send.Add(kekType.toByte());
        send.Add(kekD1);
        send.Add(kekD2);
        send.Add(kvc);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        LoadKekResult result = new LoadKekResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.loadResult = (retMap.readByte() == 0) ? true : false;
        }
        return result;
    }


    /**
     * 下载主密钥
     *
     * @param encrypt       加密方式
     * @param mainKeyIndex  主密钥索引
     * @param mainKeyD1     主密钥第一部分
     * @param mainKeyD2     主密钥第二部分
     * @param kvc           主密钥校验值
     */
    public static LoadMainKeyResult LoadMainKey(MAINKEYENCRYPT encrypt, KEYINDEX mainKeyIndex,
                                                MAINKEYTYPE mainkeytype,
                                                byte[] mainKeyD1, byte[] mainKeyD2, byte[] kvc) {
        // Fields go out in the order encryption, index, key type, two key halves, check value, all
        // without length prefixes; a reply byte of 0 means success.
        MessageSend send = new MessageSend(0x3A22);
        send.Add(encrypt.toByte());
        send.Add(mainKeyIndex.toByte());
        send.Add(mainkeytype.toByte());
        send.Add(mainKeyD1);
        send.Add(mainKeyD2);
        send.Add(kvc);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        LoadMainKeyResult result = new LoadMainKeyResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.loadResult = (retMap.readByte() == 0) ? true : false;
        }
        return result;
    }

    /**
     * Splits one flat key string into PIN, MAC and track key parts according to keyType, each part
     * laid out as two 8-byte halves plus a 4-byte check value. A len that does not match the type
     * returns PARAMSERR without contacting the device. Parts a type lacks are zero-filled, so the
     * request always has the same eleven fields.
     */
    public static LoadWorkKeyResult LoadWorkKey(KEYINDEX mainKeyIndex,
                                                WORKKEYTYPE keyType, byte[] keystr, int len) {
        MessageSend send = new MessageSend(0x3A23);
        LoadWorkKeyResult result = new LoadWorkKeyResult();

        byte keyLen = 0x01;
        byte[] pin1 = new byte[8];
        byte[] pin2 = new byte[8];
        byte[] pinKvc = new byte[4];
        byte[] mac1 = new byte[8];
        byte[] mac2 = new byte[8];
        byte[] macKvc = new byte[4];
        byte[] track1 = new byte[8];
        byte[] track2 = new byte[8];
        byte[] trackKvc = new byte[4];

        switch (keyType) {
            // A 24-byte single-length key: PIN key at 0-7 and its check at 8-11, MAC key at 12-19
            // and its check at 20-23; the second halves stay zero and keyLen is 1.
            case SIGNALE: {// 单倍长
                if (len != 24) {
                    result.commResult = COMMRET.PARAMSERR;
                    return result;
                }
                keyLen = 0x01;
                Misc.memcpy(pin1, 0, keystr, 0, 8);
                Misc.memset(pin2, 0, 0, pin2.length);
                Misc.memcpy(pinKvc, 0, keystr, 8, 4);
                Misc.memcpy(mac1, 0, keystr, 12, 8);
                Misc.memset(mac2, 0, 0, mac2.length);
                Misc.memcpy(macKvc, 0, keystr, 20, 4);
                Misc.memset(track1, 0, 0, track1.length);
                Misc.memset(track2, 0, 0, track2.length);
                Misc.memset(trackKvc, 0, 0, trackKvc.length);
            }
            break;
            // A 40-byte double-length key: PIN key at 0-15, check at 16-19, MAC key at 20-35,
            // check at 36-39; keyLen is 2.
            case DOUBLE: {// 双倍长
                if (len != 40) {
                    result.commResult = COMMRET.PARAMSERR;
                    return result;
                }
                keyLen = 0x02;
                Misc.memcpy(pin1, 0, keystr, 0, 8);
                Misc.memcpy(pin2, 0, keystr, 8, 8);
                Misc.memcpy(pinKvc, 0, keystr, 16, 4);
                Misc.memcpy(mac1, 0, keystr, 20, 8);
                Misc.memcpy(mac2, 0, keystr, 28, 8);
                Misc.memcpy(macKvc, 0, keystr, 36, 4);
                Misc.memset(track1, 0, 0, track1.length);
                Misc.memset(track2, 0, 0, track2.length);
                Misc.memset(trackKvc, 0, 0, trackKvc.length);
            }
            break;
            // A 60-byte key with a track key: the DOUBLE layout plus the track key at 40-55 and
            // its check at 56-59.
            case DOUBLEMAG: {// 双倍长带磁道
                if (len != 60) {
                    result.commResult = COMMRET.PARAMSERR;
                    return result;
                }
                keyLen = 0x02;
                Misc.memcpy(pin1, 0, keystr, 0, 8);
                Misc.memcpy(pin2, 0, keystr, 8, 8);
                Misc.memcpy(pinKvc, 0, keystr, 16, 4);
                Misc.memcpy(mac1, 0, keystr, 20, 8);
                Misc.memcpy(mac2, 0, keystr, 28, 8);
                Misc.memcpy(macKvc, 0, keystr, 36, 4);
                Misc.memcpy(track1, 0, keystr, 40, 8);
                Misc.memcpy(track2, 0, keystr, 48, 8);
                Misc.memcpy(trackKvc, 0, keystr, 56, 4);
            }
            break;
        }
        // A type the switch does not match reaches here with all-zero arrays and keyLen 1.
        send.Add(mainKeyIndex.toByte());
        send.Add(keyLen);
        send.Add(pin1);
        send.Add(pin2);
        send.Add(pinKvc);
        send.Add(mac1);
        send.Add(mac2);
        send.Add(macKvc);
        send.Add(track1);
        send.Add(track2);
        send.Add(trackKvc);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.loadResult = (retMap.readByte() == 0) ? true : false;
        }
        return result;
    }

    /**
     * 下载主密钥，返回校验值
     *
     * @param encrypt       加密方式
     * @param mainKeyIndex  主密钥索引
     * @param mainKeyD1     主密钥第一部分
     * @param mainKeyD2     主密钥第二部分
     * @param kvc           主密钥校验值（不发送）
     */
    public static LoadMainKeyResult LoadMainKey2(MAINKEYENCRYPT encrypt, KEYINDEX mainKeyIndex,
                                                 MAINKEYTYPE mainkeytype,
                                                 byte[] mainKeyD1, byte[] mainKeyD2, byte[] kvc) {
        // Differs from LoadMainKey in its command code and in leaving out the kvc parameter; the
        // device instead returns a 4-byte check value that the caller can compare.
        MessageSend send = new MessageSend(0x3A25);
        send.Add(encrypt.toByte());
        send.Add(mainKeyIndex.toByte());
        send.Add(mainkeytype.toByte());
        send.Add(mainKeyD1);
        send.Add(mainKeyD2);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        LoadMainKeyResult result = new LoadMainKeyResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.loadResult = (retMap.readByte() == 0) ? true : false;
            result.checkvalue = retMap.readBytes(4);
        }
        return result;
    }


    /**
     * 下载工作密钥
     *
     * @param wktype       工作密钥类型
     * @param k1           第一组密钥
     * @param k2           第二组密钥
     * @param kvc          工作秘钥校验值
     */
    public static LoadWorkKeyResult LoadWorkKey2(KEYINDEX mainKeyIndex,
                                                 WORKKEYTYPE mainkeytype,
                                                 byte wktype, byte[] k1, byte[] k2, byte[] kvc) {
        // Sends index, type and sub-type bytes, then the two key parts and the check value raw,
        // with a 10000 wait.
        MessageSend send = new MessageSend(0x3A26);
        LoadWorkKeyResult result = new LoadWorkKeyResult();

        send.Add(mainKeyIndex.toByte());
        send.Add(mainkeytype.toByte());
        send.Add(wktype);
        send.Add(k1);
        send.Add(k2);
        send.Add(kvc);

        MessageRecv retMap = MessageComm.blue_comm_prc(send, 10000);


        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.loadResult = (retMap.readByte() == 0) ? true : false;
        }
        return result;
    }

    /**
     * Selects the key index for later key operations; a reply byte of 0 means it was accepted.
     */
    public static SetKeyIndexResult SetKeyIndex(KEYINDEX keyIndex) {
        MessageSend send = new MessageSend(0x3A24);
        send.Add(keyIndex.toByte());
        MessageRecv retMap = MessageComm.blue_comm_prc(send);
        SetKeyIndexResult result = new SetKeyIndexResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.setResult = (retMap.readByte() == 0) ? true : false;
        }
        return result;

    }

    /**
     * IC公钥管理
     *
     * @param action          管理类型
     * @param publicKey       公钥信息
     */
    public static ICPublicKeyResult ICPublicKeyManage(ICPUBLICKEYACTION action, byte[] publicKey) {
        // The reply's length-prefixed bytes become publicKey, and its length is recorded; a null
        // read yields length 0.
        MessageSend send = new MessageSend(0x1C01);
        send.Add(action.toByte());
        send.AddLL(publicKey);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        ICPublicKeyResult result = new ICPublicKeyResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {

            result.publicKey = retMap.readLLByte();
            if (result.publicKey != null)
                result.publicKeyLen = result.publicKey.length;
            else
                result.publicKeyLen = 0;

        }
        return result;
    }

    /**
     * IC参数管理
     *
     * @param action    管理类型
     * @param aid       AID参数
     */
    public static ICAidResult ICAidManage(ICAIDACTION action, byte[] aid) {
        // Same exchange shape as the public-key call: action byte, length-prefixed AID data, and a
        // length-prefixed reply whose length is 0 when the read returns null.
        MessageSend send = new MessageSend(0x1C02);
        send.Add(action.toByte());
        send.AddLL(aid);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        ICAidResult result = new ICAidResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.aid = retMap.readLLByte();
            if (result.aid != null)
                result.aidLen = result.aid.length;
            else
                result.aidLen = 0;
        }
        return result;
    }

    /**
     * EMV处理开始
     *
     * @param authAmount      授权金额
     * @param otherAmount     其他金额
     * @param transType       交易类型
     * @param ecashPermit     允许脱机进行电子现金交易
     * @param emvExecType     选取应用类型
     * @param forceOnline     强制联机类型
     */
    public static StartEmvResult StartEmv(long authAmount, long otherAmount, TRANSTYPE transType, ECASHPERMIT ecashPermit, EMVEXECTYPE emvExecType, FORCEONLINE forceOnline) {
        // Only FULL execution sends a TLV block with the authorised amount, other amount and
        // transaction type; every other type sends an empty length-prefixed field. Three flag
        // bytes follow in either case.
        MessageSend send = new MessageSend(0x1C05);
        if (emvExecType.equals(CommEnum.EMVEXECTYPE.FULL)) {
            // The three tags need 9 + 9 + 3 = 21 bytes (2-byte tag, length byte and 6 amount bytes
            // twice, then 1-byte tag, length and type), well within 256.
            byte[] tlvData = new byte[256];
            int tlvDataLen = 0;

            // The amount is filled to 12 characters with "0" and converted by asc2hex into the
            // 6-byte numeric form tag 9F02 uses; packTlv returns the bytes written, which moves
            // the offset forward.
            byte[] amountAuthorized = Misc.asc2hex(Misc.fillstr(String.valueOf(authAmount), "0", 12, 0), 0, 12, 0);
            tlvDataLen += Misc.packTlv(tlvData, tlvDataLen, EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN, EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN.length, amountAuthorized, amountAuthorized.length);

            byte[] otheramountAuth = Misc.asc2hex(Misc.fillstr(String.valueOf(otherAmount), "0", 12, 0), 0, 12, 0);
            tlvDataLen += Misc.packTlv(tlvData, tlvDataLen, EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN, EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN.length, otheramountAuth, otheramountAuth.length);

            byte[] cTransType = new byte[1];
            // The transaction type is mapped to the byte the 9C tag carries.
            cTransType[0] = UpayPub.get_emv_trans_type(transType);
            tlvDataLen += Misc.packTlv(tlvData, tlvDataLen, EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE, EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE.length, cTransType, cTransType.length);
            send.AddLL(tlvData, tlvDataLen);

        } else {
            send.AddLL("");
        }

        send.Add(ecashPermit.toByte());
        send.Add(emvExecType.toByte());
        send.Add(forceOnline.toByte());

        Misc.Sleep(300);
        // Uses a long wait with a final argument of 1, where the read-style commands in this class
        // pass 3.
        MessageRecv retMap = MessageComm.blue_comm_prc(send, 100000, 1);

        StartEmvResult result = new StartEmvResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            // The first reply byte is converted to the execution result; a second byte of exactly
            // 1 means online PIN entry is needed.
            result.execResult = UpayPub.convertStartEmvResult(retMap.readByte());
            result.onlinePinInput = (retMap.readByte() == 1);
        }
        return result;
    }


    static public GetEmvDataResult GetEmvData(List<byte[]> tags) {
        // Shorthand that skips the follow-up IC card data request.
        return GetEmvData(tags, false);
    }

    public static GetEmvDataResult GetEmvData(CommEnum.TRANSTYPE cTransType) {
        // Shorthand that builds the tag list from the transaction type without the IC card data
        // request.
        return GetEmvData(cTransType, false);
    }


    /**
     * Fills in an expiry date from track 2 only when the date is empty and the track is not; the
     * separator is 'D' (as in hex text of tag 57) or otherwise '=', and the next 4 characters are
     * taken, so "1234D2512..." gives "2512". Fewer than 4 characters after the separator make
     * substring throw.
     */
    public static String Track2Expiredate(String expiredate,String track2){
        // 过期日期为空且磁道不为空，解析磁道获取有过期日期
        if ((expiredate == null || expiredate.length() == 0)
                && (track2!= null && track2.length() > 0)) {
            int start = track2.indexOf("D");
            if (start == -1)
                start = track2.indexOf("=");
            if (start != -1)
                expiredate = track2.substring(start + 1, start + 1 + 4);
        }
        return expiredate;
    }

    /**
     * Joins the requested tags into one buffer in list order, so tags of 2, 1 and 2 bytes give a
     * 5-byte request; an empty list sends an empty field. The reply holds the TLV bytes, a short
     * length and 8 random bytes.
     */
    public static GetEmvDataResult GetEmvData(List<byte[]> tags, boolean readicinfo) {
        byte[] tagBuff = null;
        int tagBuffLen = 0;
        for (byte[] b : tags) {
            tagBuffLen += b.length;
        }
        int index = 0;
        tagBuff = new byte[tagBuffLen];
        for (byte[] b : tags) {
            System.arraycopy(b, 0, tagBuff, index, b.length);
            index += b.length;
        }

        MessageSend send = new MessageSend(0x1C04);
        send.AddLL(tagBuff);
        MessageRecv retMap = MessageComm.blue_comm_prc(send, 5000,3);

        GetEmvDataResult result = new GetEmvDataResult();
        result.commResult = retMap.getCommRet();

        if (result.commResult == COMMRET.NOERROR) {
            result.tlvData = retMap.readLLByte();
            result.nDatalen = retMap.readshort();
            result.randomdata = retMap.readBytes(8);
            // The follow-up request's status replaces the first one, so a failure there marks the
            // whole result failed even though tlvData is already filled.
            if (readicinfo) {

                // Manufacturer IDs 0 and 3 fetch the four card tags through a nested GetEmvData
                // call with readicinfo false, which prevents further nesting; all other IDs use
                // the dedicated 0x8004 command.
                if (s_nManufacturerID==0 || s_nManufacturerID==3) {
                    List<byte[]> ictags = new ArrayList<byte[]>();
                    ictags.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
                    ictags.add(EmvTagDef.EMV_TAG_5A_IC_PAN);
                    ictags.add(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA);
                    ictags.add(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE);
                    GetEmvDataResult icinfo = GetEmvData(ictags);
                    result.commResult = icinfo.commResult;
                    if (result.commResult == CommEnum.COMMRET.NOERROR) {
                        // A TLV parse error is logged and swallowed, keeping whatever fields were
                        // already set.
                        try {
                            Vector<EmvTlvData> r = new Vector<>();
                            Misc.unPackTlv(r, icinfo.tlvData,
                                    icinfo.nDatalen);
                            // Each unpacked item is matched against the four tags, and an item
                            // that matches none is ignored.
                            for (EmvTlvData i : r) {
                                if (i.isTag(EmvTagDef.EMV_TAG_5F34_IC_PANSN)) {
                                    result.pansn = i.datahex2asc();
                                    continue;
                                }
                                if (i.isTag(EmvTagDef.EMV_TAG_5A_IC_PAN)) {
                                    result.pan = i.datahex2asc();
                                    continue;
                                }
                                if (i.isTag(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE)) {
                                    result.expiredate = i.datahex2asc();
                                    continue;
                                }
                                if (i.isTag(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA)) {
                                    result.track2 = i.datahex2asc();
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            Log.v(TAG, "parse  icinfo.tlvData error   s_nManufacturerID = " + s_nManufacturerID);
                        }
                        // Runs after parsing so that an expiry missing from tag 5F24 can still be
                        // taken from track 2.
                        result.expiredate=Track2Expiredate(result.expiredate,result.track2);
                    }
                }
                else {
                    GetEmvICDataResult icinfo = GetEmvICData();
                    result.commResult = icinfo.commResult;
                    if (result.commResult == CommEnum.COMMRET.NOERROR) {
                        // Each field is turned into hex text with two characters per byte, so a
                        // 1-byte sequence number gives 2 characters.
                        result.pansn = Misc.hex2asc(icinfo.PANSN_5F34, icinfo.PANSN_5F34.length * 2, 0, true);
                        result.pan = Misc.hex2asc(icinfo.PAN_5A, icinfo.PAN_5A.length * 2, 0, true);
                        result.track2 = Misc.hex2asc(icinfo.TRACK2EQUDATA_57, icinfo.TRACK2EQUDATA_57.length * 2, 0);
                        result.expiredate = Misc.hex2asc(icinfo.APPEXPIREDATE_5F24, icinfo.APPEXPIREDATE_5F24.length * 2, 0, true);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Picks the tag list for the transaction type and reuses the list-based request; a type not in
     * the switch leaves the list empty and asks for no tags.
     */
    public static GetEmvDataResult GetEmvData(CommEnum.TRANSTYPE cTransType, boolean readicinfo) {
        List<byte[]> tags = new ArrayList<>();

        switch (cTransType) {
            case FUNC_SALE:
            case FUNC_BALANCE:
            case FUNC_PREAUTH:
            case FUNC_INSTALMENT:
            case FUNC_BONUS_IIS_SALE:
            case FUNC_BONUS_ALLIANCE:
            case FUNC_QPBOC:
            case FUNC_EC_PURCHASE:
            case FUNC_EC_LOAD:
            case FUNC_EC_LOAD_CASH:
            case FUNC_EC_NOT_BIND_IN:
            case FUNC_EC_VOID_LOAD_CASH: {
                // The sale-style list holds 21 tags, among them the cryptogram, TVR, amounts and
                // the sequence counter 9F41.
                tags.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
                tags.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
                tags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
                tags.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
                tags.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
                tags.add(EmvTagDef.EMV_TAG_95_TM_TVR);
                tags.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
                tags.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);
                tags.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
                tags.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
                tags.add(EmvTagDef.EMV_TAG_82_IC_AIP);
                tags.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
                tags.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);
                tags.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
                tags.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);
                tags.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);
                tags.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);
                tags.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
                tags.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
                tags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
                tags.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
            }
            break;

            case FUNC_EMV_SCRIPE: {
                // The script-result list adds DF31 to a smaller set of 10 terminal and card tags.
                tags.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
                tags.add(EmvTagDef.EMV_TAG_95_TM_TVR);
                tags.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
                tags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
                tags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
                tags.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
                tags.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
                tags.add(EmvTagDef.EMV_TAG_82_IC_AIP);

                tags.add(EmvTagDef.EMV_TAG_DF31_IC_IISSCRIRES);

                tags.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
                tags.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
            }
            break;

            case FUNC_REVERSAL: {
                // Reversals ask for just 5 tags: TVR, IFD serial, issuer data, ATC and the script
                // result.
                tags.add(EmvTagDef.EMV_TAG_95_TM_TVR);
                tags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);

                tags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
                tags.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);

                tags.add(EmvTagDef.EMV_TAG_DF31_IC_IISSCRIRES);
            }
            break;


            case FUNC_TC:
            {
                // Matches the sale-style list except that the sequence counter 9F41 is not
                // requested.
                tags.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
                tags.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
                tags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
                tags.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
                tags.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
                tags.add(EmvTagDef.EMV_TAG_95_TM_TVR);
                tags.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
                tags.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);
                tags.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
                tags.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
                tags.add(EmvTagDef.EMV_TAG_82_IC_AIP);
                tags.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
                tags.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);
                tags.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
                tags.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);
                tags.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);
                tags.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);
                tags.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
                tags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
                tags.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
            }
            break;
        }

        return GetEmvData(tags, readicinfo);
    }

    /**
     * The reply holds four length-prefixed fields in the order 5F34, 5A, 57, 5F24, and they must
     * be read in that order.
     */
    public static GetEmvICDataResult GetEmvICData() {
        MessageSend send = new MessageSend(0x8004);
        MessageRecv retMap = MessageComm.blue_comm_prc(send, 3000,3);

        GetEmvICDataResult result = new GetEmvICDataResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.PANSN_5F34 = retMap.readLLByte();
            result.PAN_5A = retMap.readLLByte();
            result.TRACK2EQUDATA_57 = retMap.readLLByte();
            result.APPEXPIREDATE_5F24 = retMap.readLLByte();

        }
        return result;

    }

    public static EmvDealOnlineRspResult EmvDealOnlineRsp(boolean bOnlineSucc, byte[] tlvData, int tlvDataLen) {
        MessageSend send = new MessageSend(0x1C06);
        // The flag is inverted on the wire: online success is sent as 0 and failure as 1.
        send.Add((byte) (bOnlineSucc ? 0 : 1));
        send.AddLL(tlvData, tlvDataLen);

        // The host response TLV goes to the card with a 20000 wait.
        MessageRecv retMap = MessageComm.blue_comm_prc(send, 20000);

        EmvDealOnlineRspResult result = new EmvDealOnlineRspResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            byte authResult = retMap.readByte();

            if (authResult == 0x01) {
                result.authResult = EMVDEALONLINERSP.SUCC;
            } else if (authResult == 0x02) {
                result.authResult = EMVDEALONLINERSP.GAC2_AAC;
            } else if (authResult == 0x03) {
                result.authResult = EMVDEALONLINERSP.GOTOONLINE;
            } else if (authResult == 0x04) {
                result.authResult = EMVDEALONLINERSP.REJECT;
            } else if (authResult == (byte) 0xEF) {
                result.authResult = EMVDEALONLINERSP.GOTOSTRIPE;
            } else {
                // Unknown codes and transport failures both give FAIL, so callers tell them apart
                // through commResult.
                result.authResult = EMVDEALONLINERSP.FAIL;
            }
        } else
            result.authResult = EMVDEALONLINERSP.FAIL;
        return result;
    }


    public static EndEmvResult EndEmv() {
        MessageSend send = new MessageSend(0x1C07);
        // Uses a short 500 wait, and the reply carries no data fields beyond the status.
        MessageRecv retMap = MessageComm.blue_comm_prc(send, 500);

        EndEmvResult result = new EndEmvResult();
        result.commResult = retMap.getCommRet();
        return result;

    }


    public static ReadPosInfoResult ReadPosInfo() {
        MessageSend send = new MessageSend(0xF101);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);
        ReadPosInfoResult result = new ReadPosInfoResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            // The serial number is a fixed 15-character field, and trim removes its padding.
            result.sn = retMap.readString(15);
            result.sn = result.sn.trim();// 去掉字串首尾的空白
            // The remaining fields, status byte, type byte and three length-prefixed strings,
            // follow in this order.
            result.initStatus = UpayPub.convertPosStatus(retMap.readByte());
            result.btype = retMap.readByte();
            result.posVer = retMap.readLLString(false);
            result.dataVer = retMap.readLLString(false);
            result.customInfo = retMap.readLLString(false);
        }
        return result;
    }

    public static ReadPosInfoResult ReadPosInfo2() {
        // Uses another command code and reads the serial number as a length-prefixed string
        // instead of 15 fixed characters; the rest of the layout matches ReadPosInfo.
        MessageSend send = new MessageSend(0x8008);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);
        ReadPosInfoResult result = new ReadPosInfoResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.sn = retMap.readLLString(false);
            result.sn = result.sn.trim();// 去掉字串首尾的空白
            result.initStatus = UpayPub.convertPosStatus(retMap.readByte());
            result.btype = retMap.readByte();
            result.posVer = retMap.readLLString(false);
            result.dataVer = retMap.readLLString(false);
            result.customInfo = retMap.readLLString(false);
        }
        return result;
    }

    public static GetRandomResult GetRandomNum() {
        MessageSend send = new MessageSend(0xF102);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        GetRandomResult result = new GetRandomResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR)
            result.randomNum = retMap.readBytes(8);
        return result;
    }

    public static SetMTCodeResult SetMTCode(String mcode, String tcode) {
        MessageSend send = new MessageSend(0xF201);
        // Both codes are added without length prefixes, so their lengths must already match what
        // the device expects; the reply carries only the status.
        send.Add(mcode);
        send.Add(tcode);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        SetMTCodeResult result = new SetMTCodeResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
        }

        return result;

    }

    public static GetMTCodeResult GetMTCode() {
        MessageSend send = new MessageSend(0xF202);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        GetMTCodeResult result = new GetMTCodeResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            // The reply holds two fixed-width fields, a 15-character mcode followed by an
            // 8-character tcode.
            result.mcode = retMap.readString(15);
            result.tcode = retMap.readString(8);
        }
        return result;

    }

    public static BeepResult Beep(int beepCount, int freq, int time, int duration) {
        MessageSend send = new MessageSend(0x1D01);
        // All four values go out as 2-byte fields in this fixed order, and the reply has only the
        // status.
        send.AddInt2(beepCount);
        send.AddInt2(freq);
        send.AddInt2(time);
        send.AddInt2(duration);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);
        BeepResult result = new BeepResult();
        result.commResult = retMap.getCommRet();
        return result;

    }


    /**
     * 设置POS时间
     *
     * @param datetime 指定时间
     */
    public static SetDateTimeResult SetDatetime(String datetime) {
        // Falls back to the long 100000 wait.
        return SetDatetime(datetime, 100000);
    }

    /**
     * 设置刷卡器时间
     *
     * @param datetime 指定时间
     * @param timeout  超时时间
     */

    public static SetDateTimeResult SetDatetime(String datetime, int timeout) {
        MessageSend send = new MessageSend(0x1D04);
        // The date-time text is followed by the manufacturer ID byte from Init; connectPos sends
        // 14 characters in yyyyMMddHHmmss form.
        send.Add(datetime);
        send.Add(s_nManufacturerID);
        MessageRecv retMap = MessageComm.blue_comm_prc(send, timeout);
        SetDateTimeResult result = new SetDateTimeResult();
        result.commResult = retMap.getCommRet();
        return result;
    }

    public static GetDateTimeResult GetDatetime() {
        MessageSend send = new MessageSend(0x1D05);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);
        GetDateTimeResult result = new GetDateTimeResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            // Reads a fixed 14-character field, matching the length connectPos writes.
            result.datetime = retMap.readString(14);
        }
        return result;
    }




    public static MessageRecv Trans(MessageSend send) {
        // Sends a caller-built message with the default wait and returns the raw reply, for
        // commands without a wrapper here.
        return MessageComm.blue_comm_prc(send);
    }



    /**
     * 刷卡器重启
     */
    public static ResetPosResult ResetPos() {
        MessageSend send = new MessageSend(0x1D08);
        // Uses a short 1500 wait; a status byte of 0 means the restart was accepted.
        MessageRecv retMap = MessageComm.blue_comm_prc(send, 1500);

        ResetPosResult result = new ResetPosResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.resetStatus = (retMap.readByte() == 0) ? true : false;
        }
        return result;
    }

    /**
     * 通讯测试
     */
    public static CommTestResult CommTest(byte[] testdata, int len, int timeout) {
        MessageSend send = new MessageSend(0x1D0A);
        // Sends len bytes and stores the echoed length-prefixed bytes, so the caller can compare
        // them with what was sent.
        send.AddLL(testdata, len);
        MessageRecv retMap = MessageComm.blue_comm_prc(send, timeout);

        CommTestResult result = new CommTestResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.testdata = retMap.readLLByte();
        }
        return result;
    }

    public static PoweroffResult PoweroffPos(POWERACTION action) {
        MessageSend send = new MessageSend(0x1D0B);
        send.Add(action.toByte());
        // The reply carries only the status.
        MessageRecv retMap = MessageComm.blue_comm_prc(send);
        PoweroffResult result = new PoweroffResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
        }
        return result;
    }

    public static UpdatePosResult UpdatePos(UPDATESTATUS s, int index, byte[] data, int datalen) {
        // Sends one firmware update step: status, index, then len bytes of data. The reply holds a
        // status byte, a 2-character result code and 20 info bytes.
        MessageSend send = new MessageSend(0x1D09);
        send.Add(s.toByte());
        send.Add(index);
        send.AddLL(data, datalen);
        MessageRecv retMap = MessageComm.blue_comm_prc(send, 10000);

        UpdatePosResult result = new UpdatePosResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.resstatus = UPDATESTATUS.frombyte(retMap.readByte());
            result.rescode = UPDATERESCODE.fromString(retMap.readString(2));
            result.info = retMap.readBytes(20);


            // Only a chunk step with data is verified: success requires the SHA-1 of the chunk
            // (Java's "SHA" name gives SHA-1, 20 bytes) to equal the 20 info bytes. BEGIN, END and
            // empty chunks count as successful without a check.
            if (s == UPDATESTATUS.UPDATEING &&
                    datalen > 0) {
                try {
                    MessageDigest mditem = MessageDigest.getInstance("SHA");
                    mditem.update(data, 0, datalen);
                    byte[] local = mditem.digest();
                    // Compares local.length bytes, which is 20 for SHA-1, matching the info field
                    // size.
                    if (Misc.memcmp(local, result.info, local.length) == 0) {
                        result.bUpdateSucc = true;

                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    // A missing digest algorithm leaves the chunk marked unsuccessful.
                    result.bUpdateSucc = false;
                }
            } else {
                result.bUpdateSucc = true;
            }
        }


        return result;
    }

    /**
     * Drives a complete firmware update as BEGIN (carrying the total size in the index field),
     * then UPDATEING chunks at increasing offsets, then END with the SHA of all the data. Returns
     * the last device answer; an IO error returns a fresh result with OTHERERR, and digest
     * exceptions are swallowed, leaving the last result as it was.
     */
    public static UpdatePosResult UpdatePos(IUpdatePosProc updateProc) {
        UpdatePosResult reslast = new UpdatePosResult();


        // Reads the image in 512-byte chunks; a 1300-byte image with full reads goes as 512, 512
        // and 276 bytes at offsets 0, 512 and 1024.
        int readCount = 0x200;
        try {
            byte[] contentBuff = new byte[readCount];

            MessageDigest mdall = MessageDigest.getInstance("SHA");
            int totalSize = updateProc.totalsize();
            int offSet = 0;

            int actualReadLen = 0;
            // BEGIN carries the total size in its index field and sends no data.
            reslast = UpdatePos(UPDATESTATUS.BEGIN,
                    totalSize, null, 0);

            // The loop stops as soon as a step fails in transport or returns a result code other
            // than SUCC.
            while (offSet < totalSize
                    && reslast.commResult == COMMRET.NOERROR
                    && reslast.rescode == UPDATERESCODE.SUCC) {
                // Progress is reported before each chunk, with the offset counting bytes already
                // sent.
                updateProc.UpdateProcess(offSet, totalSize);
                actualReadLen = updateProc.read(contentBuff, 0, readCount);

                reslast = UpdatePos(UPDATESTATUS.UPDATEING,
                        offSet, contentBuff, actualReadLen);
                // The whole-image digest is fed exactly the bytes just sent, so it matches what
                // the device received.
                mdall.update(contentBuff, 0, actualReadLen);
                offSet += actualReadLen;
            }

            if (reslast.commResult == COMMRET.NOERROR
                    && reslast.rescode == UPDATERESCODE.SUCC) {
                // The END step carries the SHA-1 of the whole image with index 0.
                byte[] localSha = mdall.digest();
                reslast = UpdatePos(UPDATESTATUS.END,
                        0, localSha, localSha.length);
                if (reslast.commResult == COMMRET.NOERROR
                        && reslast.rescode == UPDATERESCODE.SUCC) {

                } else {
                }
            } else {
                // Logs the message of the failing step; the failing result itself is returned.
                Log.v(TAG, "UpdatePos " + reslast.getErrorMsg());
            }


        } catch (IOException e) {
            e.printStackTrace();
            reslast = new UpdatePosResult();
            reslast.commResult = COMMRET.OTHERERR;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return reslast;
    }

    /**
     * Parses the address text into keys and sends leadingnumber and npacklen as shorts, then nfudu
     * and termtype as bytes. Missing keys fall back to defaultv[3] for the first field and 0 for
     * the rest. A non-numeric value makes parseInt throw NumberFormatException. The raw reply is
     * returned.
     */
    public static MessageRecv SetDevParams(String naddress, int timeout) {
        Map<String, String> c = ModelConnectInfo.connectparse(naddress);
        MessageSend send = new MessageSend(0x1D92);

        if (c.containsKey("leadingnumber"))
            send.Add((short) Integer.parseInt(c.get("leadingnumber")));
        else
            send.Add((short) ModelConnectInfo.defaultv[3]);

        if (c.containsKey("npacklen")) {
            send.Add((short) Integer.parseInt(c.get("npacklen")));
        } else
            send.Add((short) 0);

        if (c.containsKey("nfudu")) {
            byte nfudu = (byte) Integer.parseInt(c.get("nfudu"));
            send.Add(nfudu);
        } else
            send.Add((byte) 0);


        if (c.containsKey("termtype")) {
            byte termtype = (byte) Integer.parseInt(c.get("termtype"));
            send.Add(termtype);
        } else
            send.Add((byte) 0);

        return MessageComm.blue_comm_prc(send, timeout);
    }

    public static ConnectPosResult connectPos(String address) {
        ConnectPosResult ret = new ConnectPosResult();
        // errmsg starts as the failure text and is not cleared on success, so callers must check
        // bConnected.
        ret.errmsg = "连接失败";
        CONNECTMODE cmode = GetMode();
        if (cmode == CONNECTMODE.BLUETOOTH) {
        }
        // The caller's address is resolved by ModelConnectInfo first, and that resolved form is
        // used both for connecting and for parsing audio parameters.
        String naddress = ModelConnectInfo.getConnectAddress(address);
        ret.bConnected = MessageComm.connect(naddress);
        if (ret.bConnected) {
            boolean isCancel = false;

            if (GetMode() == CONNECTMODE.AUDIO) {
                MessageRecv r = Controler.SetDevParams(naddress, 1000);
                // Only a CANCEL reply aborts; any other SetDevParams outcome still goes on to the
                // clock sync.
                if (r.getCommRet() == COMMRET.CANCEL)
                    isCancel = true;
            }

            if (!isCancel) {
                Date date = new Date();
                // The clock is set from the phone's time in the 14-character form GetDatetime
                // reads back.
                DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String t = format.format(date);
                int timeout = 5000;

                SetDateTimeResult sr = Controler.SetDatetime(t, timeout);
                // The clock sync doubles as a link check: the connection counts only if this
                // exchange succeeds.
                ret.bConnected = sr.commResult == COMMRET.NOERROR ? true : false;
            } else
                ret.bConnected = false;
            if (!ret.bConnected) {
                // A failed check disconnects, so a false bConnected never leaves a half-open link.
                Controler.disconnectPos();
            }
        }
        if (GetMode() == CONNECTMODE.AUDIO) {
            // The audio bit-rate base is reported in audio mode whether or not the connection
            // succeeded.
            ret.audioBpsBase = MfAudioRecord.getBpsBase();
            if (!ret.bConnected) {
                ret.errmsg = "请确保已关闭音效，音量最大，允许录音";
                // A null receiver is checked before headset state and yields the message that Init
                // was not called.
                if (MfAudioTrack.headsetPlugReceiver == null) {
                    ret.errmsg = "Controler.Init() 未调用";
                } else if (!MfAudioTrack.headsetPlugReceiver.isHeadSetConnect) {
                    ret.errmsg = "音频设备未插入";
                }
            }

        }
        Log.i(TAG, "connectPos  " + ret.bConnected);
        return ret;
    }

    /**
     * 设置刷卡器参数
     */
    public static SetDeviceParamsResult SetDeviceParams(String params) {
        MessageSend send = new MessageSend(0x8002);
        // A fixed 0x01 byte and a zero short precede the length-prefixed parameter text; a reply
        // byte of 0 means success.
        send.Add((byte) 0x01);
        send.Add((short) 0x00);
        send.AddLL(params);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        SetDeviceParamsResult result = new SetDeviceParamsResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR)
            result.bsucc = (retMap.readByte() == 0x00) ? true : false;
        return result;
    }

    /**
     * 获取刷卡器参数
     */
    public static GetDeviceParamsResult GetDeviceParams() {
        MessageSend send = new MessageSend(0x8003);
        // Sends two shorts, 0 and 1024, then reads a status byte (0 means success) and the
        // parameter text as a length-prefixed string.
        send.Add((short) 0x00);
        send.Add((short) 1024);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);

        GetDeviceParamsResult result = new GetDeviceParamsResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            result.bsucc = (retMap.readByte() == 0x00) ? true : false;
            result.params = retMap.readLLString(false);
        }
        return result;
    }

    /**
     * 断开刷卡器连接
     */
    public static void disconnectPos() {
        MessageComm.disconnect();
        Log.i(TAG, "disconnectPos  ");
    }


    /**
     * 判断刷卡器是否已连接
     */
    public static boolean posConnected() {
        return MessageComm.isConnected();
    }

    /**
     * 取消当前一个正在进行的刷卡器操作
     */
    public static void CancelComm() {
        // Only raises MessageComm's cancel flag; clearing it is left to MessageComm.
        MessageComm.setcancel(true);
    }

    /**
     * The default implementation only logs plug events; the field is public and not final, so
     * callers may assign their own listener.
     */
    public static IControlerListener listener = new IControlerListener() {

        @Override
        public void device_Plugout(String address) {
            Log.i(TAG, "listener device_Plugout " + address);
        }

        @Override
        public void device_Plugin(String address) {
            Log.i(TAG, "listener device_Plugin " + address);
        }
    };

    public static String SDKVer() {
        // Returns a fixed build string, which Init logs.
        return "MPOS_Andriod_SDK_2016110401";
    }


    public static interface IControlerListener {
        public void device_Plugin(String address);

        public void device_Plugout(String address);
    }


    public static GetCSwiperKsnResult GetCSwiperKsn() {
        MessageSend send = new MessageSend(0x8007);
        MessageRecv retMap = MessageComm.blue_comm_prc(send);
        GetCSwiperKsnResult result = new GetCSwiperKsnResult();
        result.commResult = retMap.getCommRet();
        if (result.commResult == COMMRET.NOERROR) {
            // Both fields are fixed width: a 20-character serial and a 16-character pad ID.
            result.sn = retMap.readString(20);
            result.padid = retMap.readString(16);
        }
        return result;
    }

    public static void test(Context ct,String addr) {
        // Hands the context and address straight to CommTestHelper.
        CommTestHelper.test(ct,addr);
    }


    public static ISwiper getISwiper() {
        // Builds a swiper with no message handler.
        return getISwiper(null);
    }

    public static ISwiper getISwiper(ISwiperMsg msg) {
        byte s_nManufacturerID = Controler.s_nManufacturerID;
        // Each call returns a new BaseSwiper for the given handler; nothing is cached.
        return new BaseSwiper(msg);
    }

}
