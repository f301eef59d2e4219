/*
 * Public-field holder for a PIN entry request: amount, card number and timeout.
 */
package com.mf.mpos.lefu;

public class InputPinParameter {
    public String amount;
    public long timeout;
    public String cardNO;
    public void setCardNO(String cardno){cardNO = cardno;}
    public void setTimeout(long timeout){this.timeout = timeout;}
    public void setAmount(String amount){this.amount = amount;}
}
