package com.pax.mposapi;

import java.util.HashMap;

/**
 *
 * 57域根据特定数据的回调接口
 * 
 */
public interface MessageGetter {
	
	
	/**
	 * @return hashMap数据
	 * 
	 *         Description:在reslut中获取更具体的交易信息
	 */
	public HashMap<String, byte[]> get57fieldMsg();
	
}
