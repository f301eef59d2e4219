/*
 * Holds one comment: author name, photo, text, date, trade code and its list of Reply objects.
 * There are only getters, so the values are filled by whatever builds it.
 */
package com.braridex.member.model;

import java.util.ArrayList;

/**
 * 会员评论 with its replies.
 */
public class Comment {
    private String name;
    private String photo;
    private String content;
    private String conmentDate;
    private String tradeCode;
    private ArrayList<Reply> reply;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getContent() {
        return content;
    }

    public String getConmentDate() {
        return conmentDate;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public ArrayList<Reply> getReply() {
        return reply;
    }


}
