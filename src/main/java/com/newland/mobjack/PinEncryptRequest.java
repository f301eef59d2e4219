/*
 * Builds the device command with code {26, 22} that asks for a PIN to be encrypted, and names
 * PinEncryptResponse as the class its reply is read into. Each FieldDef gives a field's index,
 * lengths and serializer. The constructor fills the request fields from a working key, account
 * data and PIN inputs. The nested codecs turn the two enum fields into one-byte codes, and the
 * response exposes read-card status, pinblock and KSN.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.module.common.pin.AccountInputType;
import com.newland.me11.mtype.module.common.pin.PinManageType;
import com.newland.me11.mtype.module.common.pin.WorkingKey;
import com.newland.me11.mtype.util.ISOUtils;

@RequestCommand(commandCode = {26, 22},
        responseClass = PinEncryptRequest.PinEncryptResponse.class)
public class PinEncryptRequest extends AbstractRequest {

    // The index values set field order (key index, key type, account flag, account, key body, max
    // length, padding, PIN), which differs from declaration order.
    @FieldDef(name = "密钥索引", index = 0, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    private int keyIndex;
    @FieldDef(name = "密钥", index = 4, maxLen = 24, serializer = ByteArraySerializer.class)
    private byte[] wkBody;
    @FieldDef(name = "密钥类型", index = 1, maxLen = 1, minLen = 1, serializer = PinManageTypeCodec.class)
    private PinManageType pinManageType;
    @FieldDef(name = "主账号指示位", index = 2, maxLen = 1, minLen = 1, serializer = AccountInputTypeCodec.class)
    private AccountInputType acctInputType;
    // Fixed at 20 bytes and right-aligned; the padding value fills whatever the account bytes
    // leave short.
    @FieldDef(name = "主账号/主账号哈希值", index = 3, maxLen = 20, minLen = 20, padding = 70, align = Alignment.RIGHT, serializer = ByteArraySerializer.class)
    private byte[] acctSymbol;
    @FieldDef(name = "输入密码的最大长度", index = 5, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
    private int inputMaxLen;
    @FieldDef(name = "加密附加输入", index = 6, maxLen = 10, minLen = 10, align = Alignment.RIGHT, serializer = ByteArraySerializer.class)
    private byte[] pinPadding;
    @FieldDef(name = "输入密码的最大长度", index = 7, maxLen = 14, serializer = ByteArraySerializer.class)
    private byte[] pin;


    // The fifth argument is accepted but not used.
    public PinEncryptRequest(WorkingKey workingKey, PinManageType pinManageType, AccountInputType acctInputType,
                             String acctSymbol, byte[] reserved, int inputMaxLen, byte[] pinPadding,
                             byte[] pin) {
        // Both branches send the key index; the key body is sent only for an outside working key,
        // otherwise it is an empty array, which the 24-byte field allows since it sets no minimum
        // length.
        if (workingKey.isUsingOutWK()) {
            keyIndex = workingKey.getIndex();
            wkBody = workingKey.getWk();
        } else {
            keyIndex = workingKey.getIndex();
            wkBody = new byte[0];
        }
        this.pinManageType = pinManageType;
        this.acctInputType = acctInputType;
        // The hash form is hex-decoded, so "AB12" becomes two bytes 0xAB 0x12; the other three
        // types send the string's bytes in the platform charset. A null acctInputType falls
        // through to the exception with code -100.
        if (acctInputType == AccountInputType.USE_ACCOUNT) {
            this.acctSymbol = acctSymbol.getBytes();
        } else if (acctInputType == AccountInputType.USE_ACCT_HASH) {
            this.acctSymbol = ISOUtils.hex2byte(acctSymbol);
        } else if (acctInputType == AccountInputType.UNUSE_ACCOUNT) {
            this.acctSymbol = acctSymbol.getBytes();
        } else if (acctInputType == AccountInputType.THREE_DIMENSIONS) {
            this.acctSymbol = acctSymbol.getBytes();
        } else {
            throw new DeviceRTException(-100, "not support account input type!");
        }
        this.inputMaxLen = inputMaxLen;
        // These arrays are stored as given, so later changes by the caller show up in the request.
        this.pinPadding = pinPadding;
        this.pin = pin;
    }

    @Override
    public RequestTask createTask() {
        return new PlainRequest();
    }

    // Supplies four one-byte codes, {0} to {3}, for AccountInputType.
    public static class AccountInputTypeCodec extends EnumMapping {
        public AccountInputTypeCodec() {
            super(AccountInputType.class, new byte[][]{{0}, {1}, {2}, {3}});
        }
    }

    // Supplies three one-byte codes, {0} to {2}, for PinManageType.
    public static class PinManageTypeCodec extends EnumMapping {
        public PinManageTypeCodec() {
            super(PinManageType.class, new byte[][]{{0}, {1}, {2}});
        }
    }

    @Bindable
    public static class PinEncryptResponse extends FinalResult {
        /**
         * By index the reply reads a 1-byte card status first, then the 8-byte pinblock, then the
         * 10-byte KSN.
         */
        @FieldDef(name = "加密后的pinblock", index = 1, maxLen = 8, minLen = 8, serializer = ByteArraySerializer.class)
        private byte[] pinblock;
        @FieldDef(name = "KSN", index = 2, maxLen = 10, minLen = 10, serializer = ByteArraySerializer.class)
        private byte[] ksn;

        @FieldDef(name = "读卡响应状态", index = 0, maxLen = 1, minLen = 1, serializer = ByteArraySerializer.class)
        private byte[] readcardstatus;

        /**
         * Getters hand back the stored arrays themselves, not copies.
         */
        public byte[] getReadCardStatus() {
            return readcardstatus;
        }

        public byte[] getPinblock() {
            return pinblock;
        }

        public byte[] getKsn() {
            return ksn;
        }
    }

}
