package com.landicorp.robert.comm.data;

import android.os.Build;

public class CommSettingFactory {
	
    private static final String commName = CommParamLoader.AUDIO_TAG;
    private static final String paramsFile = "com/landicorp/robert/comm/setting/CommParams.xml";
    /**
     * brand, model and manufacturer are read but not used by these factory methods.
     */
    private static final String brand = Build.BRAND;
    private static final String model = Build.MODEL;
    private static final String manufacturer = Build.MANUFACTURER;

    /**
     * Create default communication setting
     * @return
     */
	public static CommSetting createDefaultSetting () {
		return new CommSetting();
	}
	
	/**
	 * Create communication setting with the given param
	 * @param param Set null to load params from the bundled resource
	 * @return
	 */
	public static CommSetting createSetting(AudioCommParam param) {
		// Loads the per-phone entry from the bundled XML. If the resource is missing or no phone
		// entry matches, param remains null and CommSetting falls back to its defaults.
		if(param == null) {
			CommParamLoader<AudioCommParam> loader = new CommParamLoader<AudioCommParam>(commName);
            param = loader.loadFromResource(paramsFile);
		}
        return new CommSetting(param);
	}
}
