/*
 * Device session states, split into passive and active modes, each with a prepared stage and a
 * working stage.
 */
package com.newland.me11.mtype;

public enum DeviceState {

    /**
     * 仅仅打开通讯连接，但未进行版本和其他设备信息确认的初始化状态
     */
    PASSIVE_PREPARED,

    /**
     * 被动会话状态
     */
    PASSIVE_WORKING,

    /**
     * 激活状态
     */
    ACTIVE_PREPARED,

    /**
     * 工作状态
     */
    ACTIVE_WORKING
}
