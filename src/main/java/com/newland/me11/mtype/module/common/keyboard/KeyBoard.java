package com.newland.me11.mtype.module.common.keyboard;

import com.newland.me11.mtype.Module;
import com.newland.me11.mtype.event.DeviceEventListener;
import com.newland.me11.mtype.module.common.lcd.DispType;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * 键盘模块接口
 *
 */
public interface KeyBoard extends Module {

    /**
     * 读取密码，此方法不会自动回显密码
     *
     * @param maxlength         允许输入的密码长度中的最大值
     * @param minlength         允许输入的密码长度中的最小值
     * @param timeut_in         操作超时时间<br>
     * @param timeUnit          超时时间单位<br>
     * @param eventListener     密码事件监听器
     */
    abstract void readPwd(DispType dispType,String promptInfo,String amtCurStr,final int maxlength, final int minlength, final long timeut_in,TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<String>> eventListener);

    /**
     * 读取字符串
     * @param dispType          显示模式<br>
     * @param maxlength         允许输入的长度中的最大值
     * @param minlength         允许输入的长度中的最小值
     * @param timeut_in         操作超时时间<br>
     * @param timeUnit          超时时间单位<br>
     * @param eventListener     读取事件监听器
     */
    abstract void readString(DispType dispType,String promptInfo,String amtCurStr,final int maxlength, final int minlength, final long timeut_in,TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<String>> eventListener);
    /**
     * 读取数字
     * @param dispType          显示模式<br>
     * @param maxlength         允许输入的长度中的最大值
     * @param minlength         允许输入的长度中的最小值
     * @param timeut_in         操作超时时间<br>
     * @param timeUnit          超时时间单位<br>
     * @param eventListener     读取事件监听器
     */
    abstract void readNumber(DispType dispType,String promptInfo,String amtCurStr,final int maxlength, final int minlength, final long timeut_in,TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> eventListener);

    /**
     * 读取金额
     * @param dispType          显示模式<br>
     * @param maxlength         允许输入的长度中的最大值
     * @param minlength         允许输入的长度中的最小值
     * @param timeut_in         操作超时时间<br>
     * @param timeUnit          超时时间单位<br>
     * @param eventListener     读取事件监听器
     */
    abstract void readAmt(DispType dispType,String promptInfo,String amtCurStr,final int maxlength, final int minlength, final long timeut_in,TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> eventListener);


    /**
     * 读取一个字节（带超时）
     * @param timeout 超时时间
     * @param timeUnit 超时时间单位
     * @return 读入的字节
     * */
    byte read(long timeout, TimeUnit timeUnit);

    /**
     * 读取一个字节
     * @return 读入的字节
     * */
    byte read();

    /**
     * 获取按键流
     * @param len 按键流长度
     * @return 按键流
     */
    InputStream getInputStream(long len);

    /**
     * 取消当前键盘读取操作
     */
    void cancelLastReading();


}
