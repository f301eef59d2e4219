/*
 * GetAmtFirst returns a fixed true; no input or stored setting is consulted.
 */
package com.braridex.hrtpayment.utils;

//键盘输入处理
public class InputOperate {
    public static boolean GetAmtFirst(){
        boolean InputMode= true;//默认先输入金额
        return InputMode;
    }
}
