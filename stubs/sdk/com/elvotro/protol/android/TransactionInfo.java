// Stand-in for the Elvotro reader SDK (not served by any registry): the transaction data handed to
// the reader with statEmvSwiper (type, trace number, date, time, currency).
package com.elvotro.protol.android;

public class TransactionInfo {
    TransationType type;
    TransationNum num;
    TransationTime time;
    TransactionDateTime dateTime;
    TransationCurrencyCode currencyCode;

    public void setType(TransationType type) {
        this.type = type;
    }

    public void setNum(TransationNum num) {
        this.num = num;
    }

    public void setTime(TransationTime time) {
        this.time = time;
    }

    public void setDateTime(TransactionDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setCurrencyCode(TransationCurrencyCode currencyCode) {
        this.currencyCode = currencyCode;
    }
}
