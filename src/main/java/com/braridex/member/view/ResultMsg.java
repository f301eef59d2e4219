/*
 * Wraps a public string array that callers fill directly; it stays null until assigned.
 */
package com.braridex.member.view;

public class ResultMsg {
    public String[] data ;

    public ResultMsg(){

    }
}
