package com.newland.me11.mtype.module.common.lcd;

import com.newland.me11.mtype.Module;
import com.newland.me11.mtype.module.common.lcd.menu.Menu;
import com.newland.me11.mtype.module.common.lcd.menu.MenuRoot;

import java.util.concurrent.TimeUnit;

/**
 * <p/>
 * 液晶屏作用接口
 *
 */
public interface LCD extends Module {

    /**
     * 获取LCD硬件类型
     *
     * @return LCD硬件类型
     */
    LCDClass getLCDClass();

    /**
     * 获取默认字体大小
     *
     * @return 默认字体大小
     */
    FontSize getFontSize();

    /**
     * 清屏
     */
    void clearScreen();

    /**
     * 设置光标位置（默认：0，0）
     *
     * @param point 光标位置
     */
    void setCursorPosition(Point point);

    /**
     * 获取光标位置
     *
     * @return 光标位置
     */
    Point getCursorPosition();

    /**
     * 设置屏幕展示类型
     */
    void setDisplayType(DispType dispType);

    /**
     * 设置屏幕反显背景色
     *
     * @param color 反显下区块背景色(黑白屏硬件此号将被忽略)
     */
    void setReversalBackgroundColor(Color color);

    /**
     * 设置屏幕反显字体颜色
     *
     * @param color 反显下区块字体颜色(黑白屏硬件此号将被忽略)
     */
    void setReversalWordsColor(Color color);

    /**
     * 设置屏幕正显字体颜色
     *
     * @param color 正显下区块字体颜色(黑白屏硬件此号将被忽略)
     */
    void setNormalWordsColor(Color color);

    /**
     * 设置屏幕刷新方式
     *
     * @param refreshType 屏幕刷新方式
     */
    void setFlushType(FlushType refreshType);

    /**
     * 刷新屏幕（仅当刷新方式为手动时有效）
     */
    void flush();

    /**
     * 绘制文本
     *
     * @param string 文本串
     */
    void draw(String string);

    /**
     * 绘制图片
     *
     * @param picture 图片
     */
    void draw(Picture picture);

    /**
     * 关闭背光
     */
    void disableBackgroundLight();

    /**
     * 打开背光
     */
    void enableBackgroundLight();

    /**
     * 显示菜单 <br>
     * 此方法为阻塞方法，用户操作菜单后方法结束并返回
     *
     * @param menuRoot        菜单
     * @param timeout         阻塞超时时间
     * @param timeUnit        超时时间单位
     * @return                被选中的菜单
     */
    Menu showMenu(MenuRoot menuRoot, long timeout, TimeUnit timeUnit);

    /**
     * <p/>
     * 根据传入时间显示文字多少毫秒后清除
     *
     * @param string 文本串
     */
    void drawWithinTime(String string, int showTime);

    
}
