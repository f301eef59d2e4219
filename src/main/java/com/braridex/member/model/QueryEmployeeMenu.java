package com.braridex.member.model;

import java.util.List;

/**
 * 员工权限菜单 (queryEmployeeMenu reply): status and the menu tree, each node a text with children.
 */
public class QueryEmployeeMenu {
    private String status;
    /**
     * data stays null when the reply carries no list.
     */
    private List<MyData> data;

    public String getStatus() {
        return status;
    }

    public List<MyData> getData() {
        return data;
    }

    /**
     * 菜单节点
     */
    public static class MyData {
        private String text;
        /**
         * The tree nests MyData to any depth. A leaf's children may be null or empty, so callers
         * check both.
         */
        private List<MyData> children;

        public String getText() {
            return text;
        }

        public List<MyData> getChildren() {
            return children;
        }
    }
}
