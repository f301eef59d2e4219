package com.newland.me11.mtype.module.common.light;

import com.newland.me11.mtype.module.common.lcd.Color;

/**
 * 灯指示模块
 * 作用：对设备上所有的指示灯接口进行控制
 * 注意：不管参数状态如何，灯状态要不取变灭变亮之一，要不就是保持原状态，不会出现刷一下就没有彩色了
 *
 */
public interface IndicatorLight {

	/**
	 * 操作指示灯
	 *
	 * @param mode
	 *        操作模式,取值如下：
	 *        <p>
	 *        ALL : 处理时所有灯灭，处理完成后所有灯都亮
	 *        </p>
	 *        <p>
	 *        未处理时给出提示add时：其余的灯灭，处理完成之后，其余的灯保持之前的状态
	 *        </p>
	 *
	 * @param interval
	 * @param color
	 *        灯颜色，ARGB，最高位表示透明度可不填
	 * @param state
	 *        状态 0=灭，1=亮
	 */
	void operateLight(String mode, int interval, Color color, int state);

	/**
	 * Returns the light names this device supports. Pass one of them as the mode of operateLight.
	 */
	String[] getSupportedLight();

}
