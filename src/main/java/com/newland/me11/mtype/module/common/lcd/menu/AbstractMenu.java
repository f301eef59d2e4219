/*
 * Implements the menu tree shared by MenuRoot and MenuObj, where each node keeps an ordered list
 * of child menus. Leaf nodes reject every call that adds or removes children. A root is built with
 * the no-argument constructor and has no code or name, while other nodes get a code, a name and a
 * leaf flag. Equality compares only the code, and removeSubMenu(Menu) relies on that equality.
 */
package com.newland.me11.mtype.module.common.lcd.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 抽象菜单
 *
 */
public abstract class AbstractMenu implements Menu {


    /**
     * 子节点
     */
    private ArrayList<Menu> children = new ArrayList<Menu>();

    /**
     * 功能码
     */
    private String eCode;

    /**
     * 菜单名
     */
    private String name;

    /**
     * 是否为末级节点
     */
    private boolean isLeaf;


    /**
     * 是否为根节点
     */
    private boolean isRoot;

    /**
     * 非根节点的完整构造方法
     *
     * @param eCode 菜单功能号
     * @param name    菜单名
     * @param isLeaf  是否为末级节点
     */
    public AbstractMenu(String eCode, String name, boolean isLeaf) {
        this.eCode = eCode;
        this.name = name;
        this.isLeaf = isLeaf;
        this.isRoot = false;
    }

    /**
     * 根节点构造方法
     */
    public AbstractMenu() {
        // A root has no code or name and is never a leaf, so it always accepts children.
        this.isLeaf = false;
        this.isRoot = true;
    }

    @Override
    public void addSubMenu(Menu menu) {
        // The leaf flag is set once at construction, so a button node rejects children for its
        // whole life.
        if (isLeaf) {
            throw new UnsupportedOperationException("leaf-menu should not support this method!");
        }
        children.add(menu);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (this == o) {
                result = true;
            } else {
                if (o instanceof AbstractMenu) {
                    // Two distinct nodes are equal when their codes match, whatever their names or
                    // places in the tree, so nodes with duplicate codes count as the same menu.
                    if (this.eCode.equals(((AbstractMenu) o).eCode)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String getECode() {
        return eCode;
    }

    @Override
    public String getMenuName() {
        return name;
    }

    /**
     * 获取子项菜单
     *
     * @return 子项列表
     */
    @Override
    public List<Menu> getSubMenu() {
        // Returns a shallow copy, so callers can reorder or trim the list without touching the
        // tree, while the Menu objects inside are still shared.
        return (List) children.clone();
    }


    @Override
    public void insertSubMenu(int index,Menu menu) {
        if (isLeaf) {
            throw new UnsupportedOperationException("leaf-menu should not support this method!");
        }
        // index must lie between 0 and the current child count inclusive, otherwise ArrayList
        // throws IndexOutOfBoundsException.
        children.add(index,menu);
    }

    @Override
    public boolean isLeaf() {
        return isLeaf;
    }

    @Override
    public boolean isRoot() {
        return isRoot;
    }

    @Override
    public Menu removeSubMenu(int index) {
        if (isLeaf) {
            throw new UnsupportedOperationException("leaf-menu should not support this method!");
        }
        // An index outside 0 to size-1 makes ArrayList throw IndexOutOfBoundsException.
        return children.remove(index);
    }

    @Override
    public boolean removeSubMenu(Menu menu) {
        if (isLeaf) {
            throw new UnsupportedOperationException("leaf-menu should not support this method!");
        }
        // List.remove matches by equals, so this drops the first child with the same code; e.g. a
        // different object with code 01 still removes the child coded 01.
        return children.remove(menu);
    }

    @Override
    public String toString() {
        // Each field is followed by a comma, so a root prints as
        // menu[name:null,eCode:null,isRoot:true,isLeaf:false,
        String nameText = name + ",";
        String eCodeText = eCode + ",";
        String rootText = isRoot + ",";
        String leafText = isLeaf + ",";
        return "menu[name:" + nameText
                + "eCode:" + eCodeText
                + "isRoot:" + rootText
                + "isLeaf:" + leafText;
    }
}
