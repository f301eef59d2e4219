/*
 * Device type that changes nothing from AbstractMESeriesDevice except the set of modules it
 * registers in initModules: twelve entries keyed by ModuleType, each module constructed with this
 * device passed in.
 */
package com.newland.me11.me;

import com.newland.me11.mtype.ModuleType;
import com.newland.mobjack.BuzzerModule;
import com.newland.mobjack.CardReaderModule;
import com.newland.mobjack.EmvModule;
import com.newland.mobjack.QPbocModule;
import com.newland.mobjack.IcCardModule;
import com.newland.mobjack.KeyboardModule;
import com.newland.mobjack.LcdModule;
import com.newland.mobjack.IndicatorLightModule;
import com.newland.mobjack.PinPadModule;
import com.newland.mobjack.QuickPassCardModule;
import com.newland.mobjack.DefaultSecurityModule;
import com.newland.mobjack.SwiperModule;
import com.newland.mobjack.DeviceChannel;

public class ME30Device extends AbstractMESeriesDevice {


    public ME30Device(DeviceChannel deviceChannel) {
        super(deviceChannel);
    }

    /**
     * Registers the modules from LCD through buzzer. Unlike ME3xDevice, it adds no COMMON_PRINTER
     * or COMMON_FILEIO entry, so those keys have no module on this device. Each ModuleType key is
     * put once, so no registration replaces another. When initModules runs is decided by the
     * parent class.
     */
    @Override
    protected void initModules() {
        standardModules.put(ModuleType.COMMON_LCD, new LcdModule(this));
        standardModules.put(ModuleType.COMMON_KEYBOARD, new KeyboardModule(this));
        standardModules.put(ModuleType.COMMON_CARDREADER, new CardReaderModule(this));
        standardModules.put(ModuleType.COMMON_PININPUT, new PinPadModule(this));
        standardModules.put(ModuleType.COMMON_SWIPER, new SwiperModule(this));
        standardModules.put(ModuleType.COMMON_INDICATOR_LIGHT, new IndicatorLightModule(this));
        standardModules.put(ModuleType.COMMON_ICCARD, new IcCardModule(this));
        standardModules.put(ModuleType.COMMON_SECURITY, new DefaultSecurityModule(this));
        standardModules.put(ModuleType.COMMON_EMV, new EmvModule(this));
        standardModules.put(ModuleType.COMMON_NCCARD, new QuickPassCardModule(this));
        standardModules.put(ModuleType.COMMON_QPBOC, new QPbocModule(this));
        standardModules.put(ModuleType.COMMON_BUZZER, new BuzzerModule(this));
    }
}
