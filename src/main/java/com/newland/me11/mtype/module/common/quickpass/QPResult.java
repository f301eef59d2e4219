/*
 * Holds a contactless card's ATQA bytes, its serial number and a one-byte type code, all set once
 * in the constructor.
 */
package com.newland.me11.mtype.module.common.quickpass;

public class QPResult {
    private byte[] ATQA;            // ATQA 应答
    private byte[] cardSerialNo;    // 卡片序列号
    private byte qpCardType;         // 卡有片类型

    public QPResult(byte cardType, byte[] serialNo, byte[] ATQA){
        qpCardType=cardType;
        cardSerialNo=serialNo;
        this.ATQA=ATQA;
    }


    public  byte[] getATQA(){
        return ATQA;
    }

    public byte[] getCardSerialNo(){
        return cardSerialNo;
    }

    /**
     * Codes 10, 11 and 12 give labels for A, B and M1 cards, and any other code returns null.
     */
    public  String getQpCardName() {
        String str = null;
        switch(qpCardType) {
            case 10:
                str = "A卡";
                break;
            case 11:
                str = "B卡";
                break;
            case 12:
                str = "M1卡";
        }

        return str;
    }


    public byte getQpCardType(){
        return qpCardType;
    }

}
