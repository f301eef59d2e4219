package com.newland.me11.mtype.module.common.storage;

import com.newland.me11.mtype.Module;

/**
 * 存储卡模块接口
 * 
 * 
 */
public interface Storage extends Module {
	/**
	 * 初始化存储文件
	 * 
	 * @param fileName文件名
	 * @param type存储文件类型
	 * @param recordSize每条记录的最大长度
	 * @param recordNum最大记录的条数
	 * @param keyFlagIndex关键字在一条记录中的位置
	 * @param keyFlagLength关键字长度
	 */
	public boolean initializeRecord(String fileName, int type,
			int recordSize, int recordNum, int keyFlagIndex,
			int keyFlagLength);

	/**
	 * 添加一条记录到存储文件中
	 * 
	 * @param fileName文件名
	 * @param recordContent要添加的记录内容
	 * @return 添加结果
	 */
	public StorageResult addRecord(String fileName, byte[] recordContent);

	/**
	 * 获取文件一共有多少条记录
	 * 
	 * @param fileName文件名
	 */
	public int fetchRecordCount(String fileName);

	/**
	 * 获取文件中的某一条数据
	 * 
	 * @param fileName文件名
	 * @param recordIndex记录编号
	 * @param keyFlag关键字
	 */
	public byte[] fetchRecord(String fileName, int recordIndex,
			String keyFlag, String posMode);

	/**
	 * 更新文件中的某一条数据
	 * 
	 * @param fileName文件名
	 * @param recordIndex记录编号
	 * @param keyFlag关键字
	 */
	public StorageResult updateRecord(String fileName, int recordIndex,
			String keyFlag, String value, byte[] recordContent);

}
