/*
 * Holds one reply to a comment: the replier's name, photo and text, all read-only strings.
 */
package com.braridex.member.model;

/**
 * 评论的回复
 */
public class Reply {
    private String name;
    private String photo;
    private String content;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getContent() {
        return content;
    }


}
