package com.newland.me11.mtype.module.common.lcd;

/**
 * <p/>
 * 图片抽象接口，表示图片（包括文本）在LCD上的位置
 *
 */
public interface Picture {

    /**
     * 获取图片起点坐标
     *
     * @return 图片起点坐标
     */
    Point getStartPoint();
}
