// Stand-in for the Elvotro reader SDK (not served by any registry): one field of TransactionInfo.
package com.elvotro.protol.android;

public class TransationNum {
    String num;

    public void setNum(String num) {
        this.num = num;
    }
}
