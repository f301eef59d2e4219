/*
 * Holds one quick reply sentence with a second string, stored as date, which the field comment
 * describes as an owner or tag.
 */
package com.zaltetro.lib.ui.entity;

/**
 * 快捷回复对象
 */
public class KFQuickReplyEntity {
    /**所属或标签*/
    private String date;
    /**语句*/
    private String sentence;


    /**
     * Takes sentence first and date second.
     */
    public KFQuickReplyEntity(String sentence, String date){
        this.sentence = sentence;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getSentence() {
        return sentence;
    }

    public void setDate(String date) {
        this.date = date;
    }
    public void setSentence(String sentence) {
        this.sentence = sentence;
    }
}
