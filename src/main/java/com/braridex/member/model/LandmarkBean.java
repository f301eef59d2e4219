/*
 * Groups a public landmark name array, shared by reference with callers, and a private flag.
 */
package com.braridex.member.model;

public class LandmarkBean {

	public String[] landmarkAarry;
	private String flag;

}
