package com.newland.me11.mtype.module.common.lcd.menu;

/**
 * <p/>
 * 子菜单
 *
 */
public class MenuObj extends AbstractMenu {

    /**
     * 非根节点的完整构造方法
     *
     * @param eCode 菜单功能号
     * @param name    菜单名
     * @param isLeaf  是否为末级节点
     */
    private  MenuObj(String eCode, String name, boolean isLeaf) {
        super(eCode, name, isLeaf);
    }

    /**
     * 为一个菜单添加一个button
     *
     * @param menu  菜单
     * @param eCode 菜单功能号
     * @param name    菜单名
     * @return 菜单
     */
    public static Menu createButtonMenu(Menu menu, String eCode, String name) {
        // The new button is attached to the given menu before it is returned; a leaf parent throws
        // UnsupportedOperationException.
        MenuObj menuObj = new MenuObj(eCode, name, true);
        menu.addSubMenu(menuObj);
        return menuObj;
    }

    /**
     * 创建一个button
     *
     * @param eCode 菜单功能号
     * @param name    菜单名
     * @return 菜单
     */
    public static Menu createButtonMenu(String eCode, String name) {
        // This button stays detached until a caller passes it to addSubMenu or insertSubMenu.
        return new MenuObj(eCode, name, true);
    }

    /**
     * 为一个菜单添加一个子菜单
     *
     * @param menu  菜单
     * @param eCode 菜单功能号
     * @param name    菜单名
     * @return 菜单
     */
    public static Menu createSubListMenu(Menu menu, String eCode, String name) {
        // The new submenu is added to the given parent and returned, so further children can be
        // added to it.
        MenuObj menuObj = new MenuObj(eCode, name, false);
        menu.addSubMenu(menuObj);
        return menuObj;
    }

    /**
     * 创建一个子菜单
     *
     * @param eCode 菜单功能号
     * @param name    菜单名
     * @return 菜单
     */
    public static Menu createSubListMenu(String eCode, String name) {
        return new MenuObj(eCode, name, false);
    }
}
