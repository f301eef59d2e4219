package com.newland.me11.mtype.module.common.fileio;

import com.newland.me11.mtype.Module;

import java.nio.channels.FileChannel;

/**
 * 文件系统模块接口，对设备文件系统进行一定的读写操作
 *
 */
public interface DeviceFileIO extends Module {
    /**
     * 打开文件，通过返回的文件通道进行文件的读写操作
     * @param path 要打开的文件名
     *
     * @return 文件通道
     */
    FileChannel open(String path);

    /**
     * 删除指定名称的文件
     *
     * @param path 文件名称
     */
    void delete(String path);

    /**
     * 重命名文件
     * @param srcPath 源文件名
     * @param dstPath 目标文件名
     */
    void rename(String srcPath,String dstPath);

    /**
     * 关闭文件
     * @param handler 文件描述符
     */
    void close(String handler);

    /**
     * 获取文件系统已经使用的空间
     *
     * @return 文件系统已经使用的空间
     */
    int usedSpace();

    /**
     * 获取文件系统大小
     *
     * @return 文件系统大小
     */
    int totalSpace();


    /**
     * 直接打开文件，注意，对直接打开后的文件系统不能够直接使用其他文件相关接口进行
     * 交互(对文件的创建，删除，重命名的接口)，否则可能会对文件产生意想不到的影响
     */
    DeviceFileDirector openDirect(String fileName) ;

    /**
     * 判断文件是否存在
     *
     * @param fileName 文件名
     * @return 结果
     */
    boolean exists(String fileName);
}
