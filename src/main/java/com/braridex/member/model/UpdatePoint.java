/*
 * Groups four public String fields with no accessors, and all of them are null in a new instance.
 */
package com.braridex.member.model;

public class UpdatePoint {

	public String pointPara;
	public String id;
	public String point;
	public String enabled;

}
