package com.newland.me11.mtype.module.common.swiper;

import com.newland.me11.mtype.Module;
import com.newland.me11.mtype.module.common.pin.WorkingKey;

/**
 * 刷卡模块
 * 
 * @see com.newland.me11.mtype.module.common.swiper.SwiperReadModel SwiperReadModel
 * @see com.newland.me11.mtype.module.common.pin.WorkingKey WorkingKey
 * 
 */
public interface Swiper extends Module {

	/**
	 * 读取明文
	 * 
	 * @param readModels 刷卡模式
	 * @see SwiperReadModel
	 * @return 检查结果 {@link SwipResult SwipResult}
	 */
	public SwipResult readPlainResult(SwiperReadModel[] readModels);

	/**
	 * 读取密文
	 * 
	 * @param readModels 刷卡模式
	 * @param workingKey 磁道密钥
	 * @param cardNoIndex 明文响应中卡号位置，非-1时会挂卡号信息
	 * @return 检查结果 {@link SwipResult SwipResult}
	 */
	public SwipResult readEncryptResult(SwiperReadModel[] readModels, WorkingKey workingKey, String cardNoIndex);

	/**
	 * 读取密文
	 * 
	 * @param readModels 刷卡模式
	 * @param workingKey 磁道密钥
	 * @param cardNoIndex 明文响应中卡号位置，非-1时会挂卡号信息
	 * @param random 伪随机数
	 * @param version 密文版本
	 * @return 检查结果 {@link SwipResult SwipResult}
	 */
	public SwipResult readEncryptResult(SwiperReadModel[] readModels, WorkingKey workingKey, String cardNoIndex, byte[] random, String version);

	/**
	 * 读取密文
	 * 
	 * @param trackEncryAlgoMode 磁道加密算法
	 * @param workingKey 磁道密钥
	 * @param cardNoIndex 明文响应中卡号位置，非-1时会挂卡号信息
	 * @param version 密文版本
	 * @return 检查结果 {@link SwipResult SwipResult}
	 */
	public SwipResult readEncryptResult(SwiperReadModel[] readModels, TrackSecurityPaddingType trackEncryAlgoMode, WorkingKey workingKey, String cardNoIndex, byte[] random, String version);

	/**
	 * 读取若比特结果
	 * 
	 * @param trackEncryAlgoMode 磁道加密算法
	 * @param workingKey 磁道密钥
	 * @param cardNoIndex 明文响应中卡号位置，非-1时会挂卡号信息
	 * @param version 密文版本
	 * @return 检查结果 {@link SwipResult SwipResult}
	 */
	public SwipResult readSimposResult(SwiperReadModel[] readModels, TrackSecurityPaddingType trackEncryAlgoMode, WorkingKey workingKey, String cardNoIndex, byte[] random, String version);

	/**
	 * 读取证书认证信息
	 * 
	 * @param trackEncryAlgoMode 磁道加密算法
	 * @param pkiRsaVersion PKI版本
	 * @return 检查结果 {@link SwipResult SwipResult}
	 */
	@Deprecated
	public SwipResult readPKIResult(SwiperReadModel[] readModels, TrackSecurityPaddingType trackEncryAlgoMode, int pkiRsaVersion, byte[] optionData, String carSeq);
}
