/*
 * Plain data holder for one stored-value card, read by ValueCardAdapter to fill a list row.
 */
package com.braridex.valuecard.activity;

class ValueCard {
    public String cardID;
    public String cardCode;
    public String cardName;
    public String cardImgeUrl;
    public String templateID;
    public String balance;
    public String memberID;
    public String memberName;
    public String cardType;
}
