/*
 * Device type that differs from its parent only in the modules it registers: fourteen entries in
 * the inherited standardModules table, keyed by ModuleType. Each module is built with this device,
 * so it is tied to this instance.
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
import com.newland.mobjack.BitmapPrinterModule;
import com.newland.mobjack.QuickPassCardModule;
import com.newland.mobjack.DefaultSecurityModule;
import com.newland.mobjack.FileStorageModule;
import com.newland.mobjack.SwiperModule;
import com.newland.mobjack.DeviceChannel;

public class ME3xDevice extends AbstractMESeriesDevice {

    public ME3xDevice(DeviceChannel deviceChannel) {
        super(deviceChannel);
    }


    /**
     * Same twelve modules as ME30Device, plus COMMON_PRINTER served by BitmapPrinterModule and
     * COMMON_FILEIO served by FileStorageModule, for fourteen in all. Each ModuleType key is put
     * exactly once, so every registered module stays reachable under its own key.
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
        standardModules.put(ModuleType.COMMON_PRINTER, new BitmapPrinterModule(this));
        standardModules.put(ModuleType.COMMON_BUZZER, new BuzzerModule(this));
        standardModules.put(ModuleType.COMMON_FILEIO, new FileStorageModule(this));
    }

}
