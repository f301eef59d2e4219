/*
 * Asks the device for user input and decodes the typed characters from the reply. The request
 * carries a timeout, an input format, length bounds and a titled prompt. Unlike the other requests
 * here, it extends AbstractRequest and supplies its own task through createTask. InputResult keeps
 * the raw bytes and turns them into text, a number or an amount on each call.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.module.common.lcd.DispType;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

@Message(codes = {-79, 3}, resultClass = InputRequest.InputResult.class)
public class InputRequest extends AbstractRequest {

    // Values for the mode field; the constructor accepts any int and does not restrict it to
    // these.
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;

    // Four bytes wide, unlike the one-byte timeout in MenuRequest.
    @Field(index = 0, maxLength = 4, fixedLength = 4, name = "超时时间", serializer = FourByteIntegerSerializer.class)
    private int timeOut;

    @Field(index = 1, maxLength = 1, fixedLength = 1, name = "数据输入格式", serializer = IntegerSerializer.class)
    private int mode;

    @Field(index = 2, maxLength = 1, fixedLength = 1, name = "字符输入最小长度", serializer = IntegerSerializer.class)
    private int minLength;

    @Field(index = 3, maxLength = 1, fixedLength = 1, name = "字符输入最大长度", serializer = IntegerSerializer.class)
    private int maxLen;

    @Field(index = 4, maxLength = 1, fixedLength = 1, name = "首行显示内容格式", serializer = DispTypeMapping.class)
    private DispType dispType;

    // Title and content have no fixedLength, only upper bounds of 20 and 512.
    @Field(index = 5, maxLength = 20, name = "首行显示内容", serializer = StringSerializer.class)
    private String title;

    @Field(index = 6, maxLength = 512, name = "其余显示内容", serializer = StringSerializer.class)
    private String content;

    public InputRequest(int timeOut, int mode, int minLength, int maxLen, DispType dispType,
                        String title, String content) {
        this.timeOut = timeOut;
        this.mode = mode;
        this.minLength = minLength;
        this.maxLen = maxLen;
        this.dispType = dispType;
        this.title = title;
        this.content = content;
    }

    @Override
    public Request2 createTask() {
        return new SerializableMessage();
    }

    @Response
    public static class InputResult extends FinalResult {
        @Field(index = 0, maxLength = 1, fixedLength = 1, name = "返回的功能键",
                serializer = ByteSerializer.class)
        private byte keyCode;

        /**
         * Raw reply bytes, kept undecoded until one of the getters below is called.
         */
        @Field(index = 2, maxLength = 512, name = "字符内容",
                serializer = ByteArraySerializer.class)
        private byte[] data;

        public byte getKeyCode() {
            return keyCode;
        }

        /**
         * Divides the decoded digits by 100 and fixes two decimals, so text "1234" gives 12.34 and
         * "5" gives 0.05. Non-numeric text makes the BigDecimal constructor throw
         * NumberFormatException.
         */
        public BigDecimal getAmount() {
            return this.getText() == null ? null : new BigDecimal(this.getText()).divide(new BigDecimal("100")).setScale(2);
        }

        /**
         * Parses the whole decoded text, so "00123" gives 123; a null text gives null.
         */
        public BigDecimal getNumber() {
            String str = this.getText();
            return str == null ? null : new BigDecimal(str);
        }


        /**
         * Decodes data as GBK on every call. Null data yields null, and a charset failure becomes
         * DeviceRTException code -100.
         */
        public String getText() {
            String text;
            if (null == this.data) {
                text = null;
            } else {
                try {
                    text = new String(this.data, "gbk");
                } catch (UnsupportedEncodingException e) {
                    throw new DeviceRTException(-100, "encoding failed!", e);
                }
            }
            return text;
        }

    }
}
