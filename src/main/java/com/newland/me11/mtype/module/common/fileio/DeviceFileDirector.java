package com.newland.me11.mtype.module.common.fileio;

import java.io.Closeable;

/**
 * 设备文件指导模块，用于指导设备文件操作模式
 *
 */
public interface DeviceFileDirector extends Closeable{
    /**
     * 获取文件名称
     * @return 文件名称
     */
    public String getName();

    /**
     * 获取文件指针编号
     * @return 文件指针编号
     */
    public int getHandler();
    /**
     * 获取文件长度
     * @return 文件长度
     */
    public int length();

    /**
     * 获取当前指针位置
     * @return 文件指针位置
     */
    public int getPos();

    /**
     * 设置指针到指定位置
     * @param pos 指定位置
     */
    public void setPos(int pos);
    /**
     * 从当前位置读取数据
     *
     * @param b 读取缓冲区
     * @return 读取结果
     */
    public int read(byte[] b);

    /**
     * 写入数据
     *
     * @param b 要写入的数据
     */
    public void write(byte[] b);


}
