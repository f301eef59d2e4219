/*
 * Builds a save directory under CommonUtil's root path; the two branches differ only in the
 * trailing slash.
 */
package com.braridex.member.utils;

import com.braridex.common.util.CommonUtil;

public class FileManager {
	
	public static String getSaveFilePath() {
		if(CommonUtil.hasSDCard()){		
			return CommonUtil.getRootFilePath() + "com.hrt.consumer/files/";
		}else{
			return CommonUtil.getRootFilePath() + "com.hrt.consumer/files";
		}
	}
}
