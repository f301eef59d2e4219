// Stand-in for the Elvotro reader SDK (not served by any registry): one field of TransactionInfo.
package com.elvotro.protol.android;

public class TransationCurrencyCode {
    String code;

    public void setCode(String code) {
        this.code = code;
    }
}
