/*
 * Indicator-light module whose only working call, operateLight, sends the colour code, colour and
 * config byte to the device as one BlinkRequest through the inherited execute. getSupportedLight
 * always throws UnsupportedOperationException, and the module reports itself as a non-standard
 * common indicator light.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.module.common.lcd.Color;
import com.newland.me11.mtype.module.common.light.IndicatorLight;

public class IndicatorLightModule extends BaseModule implements IndicatorLight{

	
	public IndicatorLightModule(AbstractDevice device) {
		super(device);
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_INDICATOR_LIGHT;
	}

	@Override
	public String[] getSupportedLight() throws UnsupportedOperationException {
		throw new UnsupportedOperationException(
				"not suppported this method yet!");
	}

	@Override
	public boolean isStandardModule() {
		return false;
	}

	@Override
	public void operateLight(String lightName, int colorCode, Color color,
			int configByte) {
		// lightName is never used, so every call sends the same kind of request whatever light is
		// named.
		execute(new BlinkRequest(colorCode,color,configByte));
	}

}
