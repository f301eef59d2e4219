/*
 * Names the two authentication modes that SecurityModule calls take as their model argument.
 */
package com.newland.me11.mtype.module.common.security;

/**
 * 下载认证模式(对称/非对称)
 * 
 * 
 */
public enum CertifiedModel {

	SYMMETRIC,// 对称
	ASYMMETRIC;// 非对称

	private CertifiedModel() {
	}
}
