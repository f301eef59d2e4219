/*
 * Builds the top node of a menu tree for LCD.showMenu, only through newInstance and always as a
 * non-leaf root.
 */
package com.newland.me11.mtype.module.common.lcd.menu;

/**
 * <p/>
 * 菜单根节点
 *
 */
public class MenuRoot extends AbstractMenu {

    /**
     * 菜单创建构造器
     */
    private MenuRoot() {
        super();
    }

    public static MenuRoot newInstance() {
        return new MenuRoot();
    }
}
