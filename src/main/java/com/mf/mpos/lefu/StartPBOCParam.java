/*
 * Request parameters for starting a PBOC transaction: date, time, transaction type, authorized and
 * other amounts, and the forbidContactCard, forbidContactlessCard, forbidMagicCard and forceOnline
 * flags. Fields are public, so setters and direct writes are interchangeable. Every boolean flag
 * starts false, while transactionType is a boxed Byte that stays null until setTransactionType is
 * called.
 */
package com.mf.mpos.lefu;

public class StartPBOCParam {
    public void setDate(String date){this.date = date;};
    public void setTime(String time){this.time = time;};
    public void setTransactionType(byte transtype){transactionType = transtype;}
    public void setAuthorizedAmount(String amount){authorizedAmount = amount;}
    public void setForbidContactCard(boolean forbidCard){forbidContactCard = forbidCard;}
    public void setForbidContactlessCard(boolean forbidContactlessCard){this.forbidContactlessCard = forbidContactlessCard;}
    public void setForbidMagicCard(boolean forbidMagicCard){this.forbidMagicCard = forbidMagicCard;}
    public void setForceOnline(boolean forceOnline){this.forceOnline = forceOnline;}
    public void setOtherAmount(String amount){otherAmount = amount;}
    public String date;
    public String time;
    public Byte transactionType;
    public String authorizedAmount;
    public boolean forbidContactCard;
    public boolean forbidContactlessCard;
    public boolean forbidMagicCard;
    public boolean forceOnline;
    public String otherAmount;
}
