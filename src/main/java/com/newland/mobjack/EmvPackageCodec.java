package com.newland.mobjack;

import com.newland.me11.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.me11.mtype.module.common.emv.EmvTagRef;

import java.util.Map;

/**
 * Converts EMV packages to and from raw bytes. parsePackage takes the target type and a dataCache
 * instance of that type along with the package body.
 */
public interface EmvPackageCodec {
	
	/**
	 * 解析数据包.
	 * 
	 * @param buffer
	 *            包体
	 * @return 解析后的消息
	 */
	public abstract <T extends AbstractEmvPackage> T parsePackage(
			byte[] buffer, Class<T> packageType, T dataCache);

	/**
	 * 帧打包
	 * 
	 * @param requestPackage
	 *            请求包
	 * @return 打包后就消息
	 */
	public abstract <T extends AbstractEmvPackage> byte[] packPackage(
			T requestPackage);

	/**
	 * Map of EMV tag references keyed by integer tag.
	 */
	public Map<Integer,EmvTagRef> getTagRefs();
}
