// Stand-in for the Elvotro reader SDK (not served by any registry): one field of TransactionInfo.
package com.elvotro.protol.android;

public class TransationTime {
    String time;

    public void setTime(String time) {
        this.time = time;
    }
}
