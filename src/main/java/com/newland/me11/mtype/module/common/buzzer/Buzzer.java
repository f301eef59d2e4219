package com.newland.me11.mtype.module.common.buzzer;

import com.newland.me11.mtype.Module;

/**
 * 蜂鸣器模块 操作接口
 *   
 */
public interface Buzzer extends Module {
	/**
	 * 调用蜂鸣器
	 * 
	 * @param freq 频率
	 * @param msec 时长（毫秒）
	 * @param volume 音量
	 * @param times 声音间隔时间(毫秒)
	 */
	void call(int freq, int msec, int volume, int times);
}
