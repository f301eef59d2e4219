package com.newland.me11.mtype;

public enum ModuleType {
	/**
	 * 通用LCD显示模块， 提供在主被动会话期间进行屏幕显示的能力(请注意：ME11仅在被动会话期支持该类型显示)
	 */
	COMMON_LCD("通用液晶设备"),

	/**
	 * 通用键盘输入模块， 提供在主被动会话期间进行数字键盘数据输入的能力
	 */
	COMMON_KEYBOARD("通用键盘输入设备"),

	/**
	 * 通用PIN输入模块， 提供在主动会话期间进行PIN键盘数据输入的能力
	 */
	COMMON_PININPUT("通用PIN输入设备"),

	/**
	 * 文件通用输入输出模块， 提供在主被动会话期间进行精简的文件存储管理能力（设备上文件以ID进行索引）
	 */
	COMMON_FILEIO("通用文件IO"),

	/**
	 * 磁条卡读卡模块， 提供在主被动会话期间进行磁条卡读取的能力
	 */
	COMMON_SWIPER("通用刷卡模块"),

	/**
	 * 通用IC卡采集模块， 提供在主被动会话期间进行IC卡片数据读取能力
	 */
	COMMON_ICCARD("通用IC卡模块"),

	/**
	 * 非接触式射频读卡模块（当前仅M1卡和UL卡支持，借用ICCardModule接口） 提供在被动会话期间进行射频卡片数据读取和写入的能力
	 */
	COMMON_NCCARD("通用非接卡模块"),

    /**
     * 交易过程中涉及敏感数据的外部加解密能力
     */
    COMMON_SECURITY("通用设备外部安全认证模块"),

	/**
	 * 通用打印机模块， 提供在主被动会话期间进行打印信息文字位图输出操作（打印过程中主动会话阻塞）
	 */
	COMMON_PRINTER("通用打印机"),

	/**
	 * 通用EMV流程处理模块（国密EMV无法支持，需要使用ME11EMV，建议使用 ME11EMV组件）
	 */
	COMMON_EMV("通用EMV流程处理"),

	/**
	 * ME11 EMV接口（支持国密SM2/SM3/SM4）
	 */
	COMMON_ME11EMV("ME11EMV流程处理"),

	/**
	 * 通用QPBOC 流程处理模块（用于qpboc信息获取）
	 */
	COMMON_QPBOC("QPBOC流程处理"),

	/**
	 * 通用SCANNER 扫描头模块
	 */
	COMMON_SCANNER("通用扫描头"),

	/**
	 * 通用蜂鸣器
	 */
	COMMON_BUZZER("通用蜂鸣器"),

	/**
	 * 通用指示灯
	 */
	COMMON_INDICATOR_LIGHT("通用指示灯"),

	/**
	 * 通用读卡设备模块， 提供在主被动会话期间进行磁条卡读取的能力 磁条IC卡读取的能力
	 */
	COMMON_CARDREADER("通用读卡设备");

	/**
	 * Each constant's description is fixed at construction and never changes.
	 */
	private String description;
	private ModuleType(String description){
		this.description = description;
	}
	
	/**
	 * toString returns the description, not the constant name; use name() for lookups or valueOf.
	 */
	public String toString(){
		return this.description;
	}
}
