/*
 * Mutable record of fifteen values, ten strings and five ints (the UID, unit and notice ID
 * fields), each with a matching getter and setter. No method derives or checks anything, so
 * whatever a caller stores is returned unchanged.
 */
package com.braridex.reconciliation.model;

/**
 * 	"msgTopic":"信息标题",
 "msgGetTime":"获取信息时间",
 "msgDesc":"信息描述",
 "msgReceUID":"消息接收人UID",
 "msgReceUnit":"接收人商户号",
 "msgReceUnitName":"接收人商户名称",
 "msgSendDate":"信息发送日期,
 "msgSendName":"信息发送人名称",
 "msgSendTime":"信息发送时间",
 "msgSendUID":"信息发送人编号",
 "msgSendUnit":"发送人商户号",
 "msgSendUnitName":"发送人商户名称",
 "noticeID":"系统消息唯一编号",
 "status":"状态",
 "statusName":"状态描述"
 *
 */

public class AccountInfo {
    private String msgGetTime;
    private String msgDesc;
    /**
     * The UID, unit and notice ID fields are int, so they read 0 when never set and cannot hold a
     * value beyond 2147483647; an unset 0 looks the same as a stored zero.
     */
    private int msgReceUID;
    private int msgReceUnit;
    private String msgReceUnitName;
    private String msgSendDate;
    private String msgSendName;
    private String msgSendTime;
    private int msgSendUID;
    private int msgSendUnit;
    private String msgSendUnitName;
    private int noticeID;
    private String status;
    private String statusName;


    /**
     * Unlike the other fields this one is public, so it can be read or replaced directly as well
     * as through getMsgTopic and setMsgTopic.
     */
    public String msgTopic;

    /**
     * Leaves every string null and every int 0 until the setters fill them.
     */
    public AccountInfo() {
        super();
    }

    /**
     * Arguments are positional and several share a type, so swapping, say, msgReceUID and
     * msgReceUnit still compiles and puts each value in the other's field. The order follows the
     * key list above, topic first.
     */
    public AccountInfo(String msgTopic, String msgGetTime, String msgDesc, int msgReceUID, int msgReceUnit, String msgReceUnitName, String msgSendDate, String msgSendName, String msgSendTime, int msgSendUID, int msgSendUnit, String msgSendUnitName, int noticeID, String status, String statusName) {
        this.msgTopic = msgTopic;
        this.msgGetTime = msgGetTime;
        this.msgDesc = msgDesc;
        this.msgReceUID = msgReceUID;
        this.msgReceUnit = msgReceUnit;
        this.msgReceUnitName = msgReceUnitName;
        this.msgSendDate = msgSendDate;
        this.msgSendName = msgSendName;
        this.msgSendTime = msgSendTime;
        this.msgSendUID = msgSendUID;
        this.msgSendUnit = msgSendUnit;
        this.msgSendUnitName = msgSendUnitName;
        this.noticeID = noticeID;
        this.status = status;
        this.statusName = statusName;
    }

    public String getMsgTopic() {
        return msgTopic;
    }

    public void setMsgTopic(String msgTopic) {
        this.msgTopic = msgTopic;
    }

    public String getMsgGetTime() {
        return msgGetTime;
    }

    public void setMsgGetTime(String msgGetTime) {
        this.msgGetTime = msgGetTime;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }

    public int getMsgReceUID() {
        return msgReceUID;
    }

    public void setMsgReceUID(int msgReceUID) {
        this.msgReceUID = msgReceUID;
    }

    public int getMsgReceUnit() {
        return msgReceUnit;
    }

    public void setMsgReceUnit(int msgReceUnit) {
        this.msgReceUnit = msgReceUnit;
    }

    public String getMsgReceUnitName() {
        return msgReceUnitName;
    }

    public void setMsgReceUnitName(String msgReceUnitName) {
        this.msgReceUnitName = msgReceUnitName;
    }

    public String getMsgSendDate() {
        return msgSendDate;
    }

    public void setMsgSendDate(String msgSendDate) {
        this.msgSendDate = msgSendDate;
    }

    public String getMsgSendName() {
        return msgSendName;
    }

    public void setMsgSendName(String msgSendName) {
        this.msgSendName = msgSendName;
    }

    public String getMsgSendTime() {
        return msgSendTime;
    }

    public void setMsgSendTime(String msgSendTime) {
        this.msgSendTime = msgSendTime;
    }

    public int getMsgSendUID() {
        return msgSendUID;
    }

    public void setMsgSendUID(int msgSendUID) {
        this.msgSendUID = msgSendUID;
    }

    public int getMsgSendUnit() {
        return msgSendUnit;
    }

    public void setMsgSendUnit(int msgSendUnit) {
        this.msgSendUnit = msgSendUnit;
    }

    public String getMsgSendUnitName() {
        return msgSendUnitName;
    }

    public void setMsgSendUnitName(String msgSendUnitName) {
        this.msgSendUnitName = msgSendUnitName;
    }

    /**
     * Returns 0 for an instance built with the no-arg constructor and never given an ID.
     */
    public int getNoticeID() {
        return noticeID;
    }

    public void setNoticeID(int noticeID) {
        this.noticeID = noticeID;
    }

    /**
     * status and statusName are set independently; nothing here keeps the description in step with
     * the status.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
