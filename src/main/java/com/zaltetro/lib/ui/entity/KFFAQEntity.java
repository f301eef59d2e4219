/*
 * Holds one FAQ question as values fixed by the constructor. fetchFaqs in KFFAQActivity builds one
 * per JSON item, with like and hate 0 and kefu_name empty when the server omits them.
 */
package com.zaltetro.lib.ui.entity;

/**
 * FAQ问题对象
 */
public class KFFAQEntity {
	private int id;
	/**问题*/
	private String question;
	/**答案*/
	private String answer;
	/**赞*/
	private int like;
	/**踩*/
	private int hate;
	/**回答的客服*/
	private String kefu_name;

	public KFFAQEntity(int id, String question, String answer, int like, int hate, String kefu_name) {
		this.id = id;
		this.question = question;
		this.answer = answer;
		this.like = like;
		this.hate = hate;
		this.kefu_name = kefu_name;
	}

	public int getId() {
		return id;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public int getLike() {
		return like;
	}

	public int getHate() {
		return hate;
	}

	public String getKefu_name() {
		return kefu_name;
	}
}
