/*
 * Registers the eleven built-in modules of this device type, plus one extended module under the
 * name "ME11_EXTERNAL". Compared with K21Device it has no keyboard or printer, but it adds an
 * indicator light and a second EMV module type. The constructor adds nothing to the base
 * constructor, which already calls initModules once, so each module is created a single time.
 */
package com.newland.me11.me;

import com.newland.me11.mtype.ModuleType;
import com.newland.mobjack.BuzzerModule;
import com.newland.mobjack.CardReaderModule;
import com.newland.mobjack.DefaultSecurityModule;
import com.newland.mobjack.DeviceChannel;
import com.newland.mobjack.EmvModule;
import com.newland.mobjack.ICCardModule;
import com.newland.mobjack.IndicatorLightModule;
import com.newland.mobjack.ME11CardReaderModule;
import com.newland.mobjack.ME11EmvModule;
import com.newland.mobjack.PinPadModule;
import com.newland.mobjack.QPBOCModule;
import com.newland.mobjack.QuickPassCardModule;
import com.newland.mobjack.SwiperModule;

public class ME11Device extends AbstractMESeriesDevice {
	public ME11Device(DeviceChannel channel) {
		super(channel);
		
	}

	@Override
	protected void initModules() {
		standardModules.put(ModuleType.COMMON_CARDREADER, new CardReaderModule(this));
		standardModules.put(ModuleType.COMMON_PININPUT, new PinPadModule(this));
		standardModules.put(ModuleType.COMMON_SWIPER, new SwiperModule(this));
		standardModules.put(ModuleType.COMMON_INDICATOR_LIGHT, new IndicatorLightModule(this));
		standardModules.put(ModuleType.COMMON_ICCARD, new ICCardModule(this));
		standardModules.put(ModuleType.COMMON_SECURITY, new DefaultSecurityModule(this));
		standardModules.put(ModuleType.COMMON_EMV, new EmvModule(this));
		standardModules.put(ModuleType.COMMON_NCCARD, new QuickPassCardModule(this));
		standardModules.put(ModuleType.COMMON_QPBOC, new QPBOCModule(this));
		standardModules.put(ModuleType.COMMON_BUZZER, new BuzzerModule(this));
		standardModules.put(ModuleType.COMMON_ME11EMV, new ME11EmvModule(this));

		// Extended modules are found by this exact string through getExModule and listed by
		// getSupportExModule.
		exModules.put("ME11_EXTERNAL", new ME11CardReaderModule(this));
	
		
	}

}
