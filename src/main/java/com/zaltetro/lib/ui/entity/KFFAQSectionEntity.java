/*
 * Holds one FAQ section as values fixed by the constructor: its id, the app id and its display
 * name.
 */
package com.zaltetro.lib.ui.entity;

/**
 * FAQ分类对象
 */
public class KFFAQSectionEntity {
	private int id;
	private int appId;
	/**分类名称*/
	private String section;

	public KFFAQSectionEntity(int id, int appId, String section) {
		this.id = id;
		this.appId = appId;
		this.section = section;
	}

	public int getId() {
		return id;
	}

	public int getAppId() {
		return appId;
	}

	public String getSection() {
		return section;
	}
}
