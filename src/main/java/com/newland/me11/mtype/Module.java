package com.newland.me11.mtype;

/**
 * 功能模块基础接口
 * 
 */
public interface Module {

	/**
	 * 获取当前模块所属的宿主对象（只读属性）
	 * 
	 * @return 当前模块所属宿主
	 */
	Device getOwner();

	/**
	 * 返回模块类型（标准模块/扩展模块）
	 * 
	 * @return 返回模块类型
	 */
	boolean isStandardModule();

	/**
	 * 获取标准模块类型 当模块不为标准模块时返回null
	 * 
	 * @return 返回模块类型
	 */
	ModuleType getStandardModuleType();

	/**
	 * 返回扩展模块类型，标准模块返回null
	 * 
	 * @return 返回扩展模块名称
	 */
	String getExModuleType();

	/**
	 * 获取模块的描述信息
	 * 
	 * @return 返回当前模块的描述信息
	 */
	String getDescription();


}
