/*
 * Registers the eleven built-in modules of this device type, each bound to this device, among them
 * a keyboard and a printer. initModules runs first from the base constructor and then again in
 * this constructor. Because each put replaces the entry for its key, the map ends up holding the
 * instances created by the second run.
 */
package com.newland.me11.me;

import com.newland.me11.mtype.ModuleType;
import com.newland.mobjack.BitmapPrinterModule;
import com.newland.mobjack.BuzzerModule;
import com.newland.mobjack.CardReaderModule;
import com.newland.mobjack.DefaultSecurityModule;
import com.newland.mobjack.DeviceChannel;
import com.newland.mobjack.EmvModule;
import com.newland.mobjack.ICCardModule;
import com.newland.mobjack.KeyboardModule;
import com.newland.mobjack.PinPadModule;
import com.newland.mobjack.QPBOCModule;
import com.newland.mobjack.QuickPassCardModule;
import com.newland.mobjack.SwiperModule;

public class K21Device extends AbstractMESeriesDevice {
	public K21Device(DeviceChannel channel) {
		super(channel);
		initModules();
	}

	@Override
	protected void initModules() {
		standardModules.put(ModuleType.COMMON_KEYBOARD, new KeyboardModule(this));
		standardModules.put(ModuleType.COMMON_CARDREADER,
				new CardReaderModule(this));
		standardModules.put(ModuleType.COMMON_PININPUT, new PinPadModule(this));
		standardModules.put(ModuleType.COMMON_SWIPER, new SwiperModule(this));
		standardModules.put(ModuleType.COMMON_ICCARD, new ICCardModule(this));
		standardModules.put(ModuleType.COMMON_SECURITY,
				new DefaultSecurityModule(this));
		standardModules.put(ModuleType.COMMON_EMV, new EmvModule(this));
		standardModules.put(ModuleType.COMMON_NCCARD, new QuickPassCardModule(
				this));
		standardModules.put(ModuleType.COMMON_QPBOC, new QPBOCModule(
				this));
		standardModules.put(ModuleType.COMMON_PRINTER, new BitmapPrinterModule(this));
		// No extended modules are registered, so getExModule returns null and getSupportExModule
		// returns an empty array.
		standardModules.put(ModuleType.COMMON_BUZZER, new BuzzerModule(this));

	}
}
