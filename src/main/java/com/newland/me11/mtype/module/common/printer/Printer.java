package com.newland.me11.mtype.module.common.printer;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

/**
 * 打印模块
 *
 */
public interface Printer extends com.newland.me11.mtype.Module {
    /**
     * 初始化 清除设置信息
     */
    void init();

    /**
     * 设置行间距，取值范围0~255dot
     *
     * @param distance
     */
    void setLineSpace(int distance);

    /**
     * 设置字库
     *
     * @param stockType
     */
    void setWordStock(WordStockType stockType);

    /**
     * 打印机走纸，每行每步长度可以调节
     *
     * @param throwType
     *            走纸类别
     * @param Num
     *            走纸行数
     */
    void paperThrow(ThrowType throwType, int Num);

    /**
     * 设置打印字体类型，仅支持汉字字库
     *
     * @param literalType
     *            字面类型
     * @param fontSettingScope
     *            字体设置范围
     * @param fontType
     *            字体类型
     */
    void setFontType(LiteralType literalType,
                     FontSettingScope fontSettingScope, FontType fontType);


    /**
     * 校验mac 并且进行字符串打印 后续数据是否需要全部递交给硬件，或者是否需要传递mac 由硬件计算 而不通过jtype 调用
     * 校验不成功抛出相关的异常
     *
     * @param printContext
     * @param data
     */
    void checkThenPrint(PrintContext printContext, byte[] data, long timeout, TimeUnit unit) ;


    /**
     * 校验mac 并且进行字符串打印 后续数据是否需要全部递交给硬件，或者是否需要传递mac 由硬件计算 而不通过jtype 调用
     * 校验不成功抛出相关的异常
     *
     * @param printContext
     * @param data
     */
    void print(PrintContext printContext, byte[] data, long timeout, TimeUnit unit) ;

    /**
     * 设置打印深度
     *
     * @param density
     *            参考范围，具体要看不同的打印厂商 详细说明
     */
    void setDensity(int density);

    /**
     * 打印机实时状态
     *
     * @return PrintStatus 打印机状态
     */
    PrinterStatus getStatus();


    /**
     * 打印指定的字符
     *
     * @param textToPrint
     */
    void print(String textToPrint, long timeout, TimeUnit unit) ;

    /**
     * 打印图片
     *
     * @param bitmapToPrint
     */
    void print(Bitmap bitmapToPrint, long timeout, TimeUnit unit) ;

    /**
     * 打印图片
     *
     * @param bitmapToPrint
     * @param mode      转换算法
     */
    void print(int mode, Bitmap bitmapToPrint, long timeout, TimeUnit unit) ;

}
