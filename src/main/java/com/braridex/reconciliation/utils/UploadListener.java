package com.braridex.reconciliation.utils;

/**
 * 自定义监听接口
 * @class UploadListener
 */
public interface UploadListener {

	/** 文件上传中 */
	public void onUpload(int percent);

	/** 文件上传完成 */
	public void onUploadFinish(String url);
	
}
