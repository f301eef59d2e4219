// Stand-in for the Elvotro reader SDK (not served by any registry): one field of TransactionInfo.
package com.elvotro.protol.android;

public class TransationType {
    String type;

    public void setType(String type) {
        this.type = type;
    }
}
