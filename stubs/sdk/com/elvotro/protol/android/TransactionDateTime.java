// Stand-in for the Elvotro reader SDK (not served by any registry): one field of TransactionInfo.
package com.elvotro.protol.android;

public class TransactionDateTime {
    String dateTime;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
