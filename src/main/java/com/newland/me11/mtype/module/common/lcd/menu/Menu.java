package com.newland.me11.mtype.module.common.lcd.menu;

import java.util.List;

/**
 * <p/>
 * 菜单抽象接口
 *
 */
public interface Menu {

    /**
     * 获取菜单名称
     *
     * @return 菜单名称
     */
    String getMenuName();

    /**
     * 获取子项菜单
     *
     * @return 子项列表
     */
    List<Menu> getSubMenu();

    /**
     * 删除一个菜单下的子项菜单
     *
     * @param index 子节点下标
     * @return 被删除的子项菜单
     */
    Menu removeSubMenu(int index);

    /**
     * 删除一个菜单下的子项菜单
     *
     * @param menu 子项菜单
     * @return 是否删除成功
     */
    boolean removeSubMenu(Menu menu);

    /**
     * 获取菜单功能码
     *
     * @return 功能码
     */
    String getECode();

    /**
     * 追加子项菜单
     *
     * @param menu 子项菜单
     */
    void addSubMenu(Menu menu);

    /**
     * 添加一个子项
     *
     * @param index 下标
     * @param menu  子项
     */
    void insertSubMenu(int index, Menu menu);

    /**
     * 判断是否是末级节点
     *
     * @return 是否是末级节点
     */
    boolean isLeaf();

    /**
     * 是否是树根节点
     *
     * @return 是否是树根节点
     */
    boolean isRoot();
}
