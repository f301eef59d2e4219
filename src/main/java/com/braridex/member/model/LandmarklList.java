/*
 * Pairs a status and message with a list of LandmarkBean entries; no accessors are declared.
 */
package com.braridex.member.model;

import java.util.List;

public class LandmarklList {

	private String status;
	private String message;
	private List<LandmarkBean> data;

}
