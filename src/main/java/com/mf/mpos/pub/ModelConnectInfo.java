/*
 * Maps the running Android device's model name to connection parameters, kept in two static tables
 * filled once during class initialization: thirteen-integer audio settings in dic and one-integer
 * Bluetooth types in dicblue. getModel builds the lookup key, and DefaultValue, getConnectValue
 * and BLUEDefaultValue read the tables. ValueToAddress and BLValueToAddress turn arrays into
 * space-separated "name=value " strings; connectparse and AddressToValue turn such strings back
 * into a map or an array. getConnectAddress ties these together: depending on Controler.GetMode,
 * it fills in an empty audio address or wraps a Bluetooth address that lacks a mac key. The maps
 * and the arrays they return are shared, mutable state for every caller.
 */
package com.mf.mpos.pub;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ModelConnectInfo {

    /**
     * Keyed by the upper-cased model string that getModel returns; each value is a
     * paramscount-long array indexed like paramsname. When a key is put twice, HashMap keeps only
     * the last value, so the later duplicate puts below decide what lookups see.
     */
    static Map<String, int[]> dic = new HashMap<String, int[]>();
    /**
     * Each value is a one-element array whose element BLValueToAddress writes out as "type=". For
     * a model missing here, BLUEDefaultValue gives 0, but getConnectAddress writes no type at all.
     */
    static Map<String, int[]> dicblue = new HashMap<String, int[]>();

    public static boolean autoblueconnect = true;
    /**
     * Length of the arrays that AddressToValue builds. It matches the thirteen entries of defaultv
     * and paramsname, and AddressToValue copies all of defaultv into an array of this size, so it
     * must stay at least 13.
     */
    public static int paramscount = 13;
    // default audio parameters, indexed as in paramsname
    public static final int defaultv[] = new int[]{0, 300, 100, 200, 1,
            0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Log tag for the warnings getConnectAddress writes when it rewrites an address.
     */
    private static String TAG = "ModelConnectInfo";

    static {
        // Both tables are filled here in the static initializer, before any static method of the
        // class can run, so lookups never see a half-built table.
        blueinit();

        // per-model audio parameters, indexed as in paramsname
        dic.put("SM-A3000", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-A5000", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-A5009", new int[]{1, 300, 100, 400, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-A7000", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-A7009", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("GT-I9295", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCH-I939I", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I9502", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I9508", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I9507V", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        // Repeats the GT-I9508 key. Each put replaces the value, and a third put further down,
        // with nfudu 2, is the one lookups finally return.
        dic.put("GT-I9508", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCH-I959", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SPH-L720", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G3518", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G3556D", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G5306W", new int[]{1, 300, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G7106", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G7108V", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G7508Q", new int[]{1, 300, 100, 400, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G8508S", new int[]{1, 500, 100, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G9006V", new int[]{1, 300, 500, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G9009W", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-N7108D", new int[]{0, 500, 500, 500, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("SCH-N719", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N7506V", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N7508V", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N7509V", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N9106W", new int[]{0, 300, 500, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N9150", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N9109W", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N916S", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCH-I959", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G3589W", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G5108", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCH-P709", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCH-P709E", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCH-P729", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-S5368", new int[]{0, 500, 100, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-S5830I", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-S6812C", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        // Replaces the earlier SM-N7508V entry, so this model gets setBpsBase 0 and 500 for
        // sendleading, sendleading2 and leadingnumber.
        dic.put("SM-N7508V", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("X909T", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("PE-UL00", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GN9006", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HM 1SW", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I9208", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I9158V", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        // Differs from defaultv only at index 6, so ValueToAddress turns this row into
        // "nMaxVolume=80 ".
        dic.put("U9200", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I8552", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-G9009D", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("M030", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("M032", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("2014812", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("2014811", new int[]{1, 3000, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("2014813", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("MI-ONE C1", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("MI 4W", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC 802D", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC M8T", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC M8SW", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC M9W", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D626T", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC_AMAZE_4G", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("0PCV1", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC ONE MINI", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI MT1-U06", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI B199", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI SC-CL00", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("H30-C00", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("G620-L75", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("G620S-UL00", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("G621-TL00M", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI G716-L070", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI C8816", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("C8817D", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI T8950N", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("T9200", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI Y535D-C00", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G9009D", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("M463C", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G900F", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO Y29L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO X5MAX L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO Y23L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("TCL P520L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("TCL-J929L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("TCL P689L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("TCL M2L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH TOU CH 1", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LG-H959", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LG-D802", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LG-N959", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC 820US", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("R6007", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D816V", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D820MT", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D826W", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I9200", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D826T", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D626W", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G900F", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 5952", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("S55U", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D820US", new int[]{0, 500, 500, 500, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("HS-X5T", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("G621-TL00", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D816T", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("NEXUS 4", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D816D", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("R830S", new int[]{0, 300, 100, 200, 2, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO S11T", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE Q705U", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("LG-F160K", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO Y22", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO S3", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO Y13", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO X3F", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO X5V", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO Z2", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO K920", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO X2-CU", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("R809T", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("N958ST", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO S7T", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO S7", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        // VIVO S11T was already put above with an identical array, so this repeat and the next one
        // leave the lookup result unchanged.
        dic.put("VIVO S11T", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO S860E", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO S11T", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH W719", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH U8", new int[]{1, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH NJ1", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH S757", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("TCL-S850L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO Y13IL", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I9500", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("TCL P308L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO X5PRO D", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH W806+", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH TOU CH3", new int[]{1, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH TOU CH 2", new int[]{1, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH TOU CH 5", new int[]{1, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH TOU CH 1S", new int[]{1, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO A580", new int[]{0, 300, 100, 200, 1, 0, 90, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO A560", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO S686", new int[]{0, 300, 100, 200, 1, 0, 90, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO S850E", new int[]{0, 300, 100, 200, 1, 0, 90, 0, 0, 0, 0, 0, 0});
        dic.put("LNV-LENOVO A380E", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE GRAND S", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 5892", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE Q505T", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 8675-FHD", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("A862W", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE Q301C", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-E7000", new int[]{0, 300, 100, 200, 2, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE U930HD", new int[]{0, 300, 100, 200, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 7269", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("NX40X", new int[]{1, 100, 200, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 8713", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        // Worked example: index 1 is 50 and index 9 is 32, and everything else equals defaultv, so
        // ValueToAddress yields "sendleading=50 nsendpacksize=32 ".
        dic.put("ZTE N909", new int[]{0, 50, 100, 200, 1, 0, 0, 0, 0, 32, 0, 0, 0});
        dic.put("A31C", new int[]{0, 300, 100, 200, 2, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE Q508U", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D826D", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("N5207", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE G719C", new int[]{0, 300, 100, 200, 4, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("U9500", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G9008W", new int[]{1, 500, 500, 500, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("NOKIA_X", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO K50-T5", new int[]{0, 300, 100, 200, 2, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("V931", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("SCH-I889", new int[]{1, 300, 100, 200, 3, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("LA2-F", new int[]{1, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("LENOVO X2-TO", new int[]{0, 500, 500, 500, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("ZTE Q802T", new int[]{1, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("LENOVO K30-T", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ASUS_T00G", new int[]{0, 500, 500, 500, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("MI 1S", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI C8825D", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I9168I", new int[]{0, 500, 500, 500, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE Q5-T", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("W970", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC INCREDIBLE S", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC SENSATION XE WITH BEATS AUDIO Z715E", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        // Replaces the earlier GT-I9507V entry; lookups get sendleading 100 and nfudu 2 for this
        // model.
        dic.put("GT-I9507V", new int[]{0, 100, 500, 500, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("GT-I9308", new int[]{0, 300, 100, 200, 2, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCH-I939D", new int[]{0, 300, 100, 200, 2, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCH-I699", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCH-I939", new int[]{0, 300, 100, 200, 2, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI G510-0010", new int[]{0, 50, 100, 200, 1, 0, 0, 0, 0, 32, 0, 0, 0});
        dic.put("HUAWEI Y320-C00", new int[]{0, 50, 100, 200, 1, 0, 0, 3, 0, 16, 0, 0, 0});
        dic.put("HUAWEI Y321-C00", new int[]{0, 50, 100, 200, 1, 0, 0, 3, 0, 16, 0, 0, 0});
        dic.put("8190", new int[]{0, 500, 500, 500, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("8150D", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 8705", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("8085N", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("8720", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("8085", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("COOLPAD8720Q", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("8195", new int[]{0, 500, 500, 500, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("R2010", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("3005", new int[]{0, 500, 500, 500, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("3000", new int[]{0, 500, 500, 500, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        // Same key and same array as the line above, so the map ends up with one "3000" entry.
        dic.put("3000", new int[]{0, 500, 500, 500, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("HTC D820U", new int[]{1, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("HTC D626D", new int[]{1, 100, 500, 200, 2, 0, 0, 3, 0, 0, 0, 0, 0});
        dic.put("HTC D816W", new int[]{1, 300, 100, 200, 3, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("VIVO X710L", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("LNV-LENOVO A630E", new int[]{0, 40, 10, 200, 1, 0, 0, 0, 0, 16, 0, 0, 0});
        dic.put("ZTE N900", new int[]{0, 50, 100, 200, 1, 0, 0, 0, 0, 32, 0, 0, 0});
        dic.put("ZTE N799D", new int[]{0, 100, 100, 200, 1, 0, 80, 0, 0, 32, 0, 0, 0});
        dic.put("K-TOUCH S5", new int[]{0, 50, 300, 200, 1, 0, 0, 3, 0, 16, 0, 0, 0});
        dic.put("E9220", new int[]{0, 300, 100, 200, 2, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("100B", new int[]{0, 50, 100, 500, 1, 0, 0, 2, 0, 16, 0, 0, 0});
        dic.put("HUAWEI C8813", new int[]{0, 50, 10, 200, 1, 0, 0, 0, 0, 16, 0, 0, 0});
        dic.put("LENOVO K910E", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I9505", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("SPH-L900", new int[]{0, 300, 100, 200, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("VIVO Y18L", new int[]{0, 300, 100, 200, 1, 0, 80, 1, 0, 0, 0, 0, 0});
        dic.put("HUAWEI U8825-1", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("GT-S7568", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("ASUS_Z00ADB", new int[]{1, 300, 100, 200, 2, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC 8088", new int[]{1, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N9100", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("MI 4LTE", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 8675-A", new int[]{1, 300, 100, 200, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("LENOVO S850T", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HM 1SC", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G5108Q", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N9006", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N9002", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("OPPO R7", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("HM 1S", new int[]{1, 300, 100, 200, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("MI 3", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        // Replaces the earlier SM-G9009W entry, so the model now gets 500 for the three leading
        // values and audioSource 6.
        dic.put("SM-G9009W", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("SM-N9108V", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-N910X", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-A700X", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-J5008", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-A3009", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-A500X", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G5308W", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO Y27", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCL-AL00", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("CHE1-CL10", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO X3T", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("MI 4C", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("REDMI NOTE 2", new int[]{1, 300, 100, 200, 4, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("VIVO X5MAX V", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO Y13L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 7620L-W00", new int[]{1, 300, 100, 200, 1, 0, 0, 2, 0, 0, 6, 0, 0});
        dic.put("SM-G9006W", new int[]{1, 500, 500, 500, 2, 0, 0, 0, 0, 0, 6, 0, 0});
        // Replaces the earlier SCH-N719 entry: setBpsBase goes from 1 to 0 and nfudu is 2.
        dic.put("SCH-N719", new int[]{0, 300, 100, 200, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("SM-N9009", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-E7009", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("GALAXY NEXUS", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI C8813Q", new int[]{1, 50, 100, 200, 1, 0, 0, 0, 16, 16, 0, 0, 0});
        dic.put("CHE1-CL20", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI G630-U00", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI G615-U10", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-S7278", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 8690", new int[]{1, 500, 500, 500, 2, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 8675-W00", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("NX50X", new int[]{0, 500, 500, 500, 1, 0, 0, 4, 0, 0, 0, 0, 0});
        dic.put("ZTE G720T", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE U5S", new int[]{0, 300, 100, 200, 1, 0, 0, 4, 0, 0, 0, 0, 0});
        dic.put("ZTE N5", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC D616W", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC M8E", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("HTC M8ET", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("HTC D820TS", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC SENSATION XE WITH BEATS AUDIO Z715E", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO K910", new int[]{0, 300, 100, 200, 1, 0, 90, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO X5MAX V", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("N5117", new int[]{0, 300, 100, 200, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("R2017", new int[]{0, 300, 100, 200, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("NX505J", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO S856", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LG-P920", new int[]{1, 300, 100, 200, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("LG-F200K", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LG-F180L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ELECTRIFY M", new int[]{0, 300, 100, 200, 1, 0, 90, 0, 0, 0, 0, 0, 0});
        // Index 11 is the only non-default slot, so ValueToAddress emits "sendmode=1 ".
        // AddressToValue does not read it back, because paramsname leaves slot 11 empty.
        dic.put("X9077", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 1, 0});
        dic.put("X9007", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 1, 0});
        dic.put("ZTE Q7", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE G702C", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO Y927", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("R7007", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("C8816D", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GT-I9300", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("SM-G9200", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 1, 0});
        dic.put("K-TOUCH L820C", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("HUAWEI G616-076", new int[]{0, 300, 100, 200, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("VIVO Y11", new int[]{0, 300, 100, 200, 1, 0, 80, 0, 0, 0, 0, 0, 0});
        dic.put("R8007", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SM-G3608", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI G730-L075", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("ZTE V975", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("K-TOUCH L930I", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("LENOVO X2PT5", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        // Replaces the earlier LENOVO K910E entry, so nMaxVolume becomes 85 instead of 80.
        dic.put("LENOVO K910E", new int[]{0, 300, 100, 200, 1, 0, 85, 0, 0, 0, 0, 0, 0});
        dic.put("L823", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("GN9000L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("GN709L", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("COOLPAD8750", new int[]{0, 300, 100, 200, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("ZTE Q7", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("MI 2SC", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("NX510J", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("SCL-TL00H", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HTC M8ST", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("SM-G9008V", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI Y523-L176", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("MX4", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 1, 0});
        dic.put("HTC 9088", new int[]{0, 300, 100, 200, 1, 0, 85, 0, 0, 0, 0, 1, 0});
        dic.put("HTC D626W", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("HTC D816E", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("GT-I9508", new int[]{0, 500, 500, 500, 1, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 7269", new int[]{0, 500, 500, 500, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("COOLPAD 7060", new int[]{1, 300, 100, 200, 1, 0, 0, 2, 0, 0, 6, 0, 0});
        dic.put("GT-I8268", new int[]{1, 500, 500, 500, 3, 0, 0, 2, 0, 0, 0, 0, 0});
        dic.put("HTC D610T", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("NX508J", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("VIVO Y923", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("COOLPAD 8971", new int[]{1, 300, 100, 200, 1, 0, 85, 0, 0, 0, 0, 0, 0});
        dic.put("NX", new int[]{1, 300, 100, 200, 1, 0, 85, 0, 0, 0, 0, 0, 0});
        dic.put("M51W", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("HUAWEI Y523-L176", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI Y523-L176", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        // NX is put a second time here; this array, with setBpsBase 0, replaces the one with
        // setBpsBase 1 just above.
        dic.put("NX", new int[]{0, 300, 100, 200, 1, 0, 85, 0, 0, 0, 0, 0, 0});
        dic.put("M51W", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("HTC M8SD", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 6, 0, 0});
        dic.put("VIVO Y627", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI G660-L075", new int[]{1, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI G630-T00", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        dic.put("HUAWEI G606-T00", new int[]{0, 300, 100, 200, 1, 0, 0, 0, 0, 0, 0, 1, 0});
        dic.put("VIVO Y51A", new int[]{1, 500, 500, 500, 1, 0, 0, 1, 0, 0, 0, 0, 0});
        dic.put("HUAWEI C8817E", new int[]{1, 500, 500, 500, 1, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    /**
     * Puts fixed values, so calling it again rewrites the same entries and changes nothing.
     */
    public static void blueinit() {
        dicblue.put("LENOVO S920", new int[]{1});
        dicblue.put("LENOVO A670T", new int[]{1});

        dicblue.put("VIVO S7T", new int[]{1});
        dicblue.put("VIVO S9", new int[]{1});


        dicblue.put("HS-T928", new int[]{1});

        dicblue.put("U707T", new int[]{1});

        dicblue.put("TCL S960", new int[]{1});

        dicblue.put("LENOVO P770", new int[]{1});

        dicblue.put("LENOVO A830", new int[]{1});

        dicblue.put("COOLPAD 7295+", new int[]{1});

        dicblue.put("LENOVO A766", new int[]{1});
        dicblue.put("ZTE A880", new int[]{1});

        dicblue.put("8190Q", new int[]{1});


        dicblue.put("PIONEER S90W", new int[]{1});

        dicblue.put("ZTE V967S", new int[]{1});

        dicblue.put("VIVO Y17T", new int[]{1});

        dicblue.put("DOOV D360", new int[]{1});

        dicblue.put("HT-I860", new int[]{1});

        dicblue.put("H45", new int[]{1});

        dicblue.put("MC002", new int[]{1});

        dicblue.put("E6", new int[]{1});

        dicblue.put("E3", new int[]{1});


        // The only Bluetooth entry with type 2; every other entry in this table holds 1. The same
        // model also has an audio row in dic.
        dicblue.put("HUAWEI C8813Q", new int[]{2});
    }

    /**
     * Sizes count distinct keys, so the duplicate puts in the static block are counted once.
     */
    public static String showinfo() {
        return " dic.size()=" + dic.size() + " dicblue.size()=" + dicblue.size();
    }

    /**
     * Returns the array stored in the map itself, not a copy, so writing into it changes the table
     * for every later caller.
     */
    public static int[] BLUEDefaultValue() {
        String model = getModel();

        // An unlisted model gets a fresh one-element array, which Java fills with 0, so the result
        // always has at least element 0.
        return dicblue.containsKey(model) ? dicblue.get(model) : new int[1];
    }

    /**
     * Produces the key used by every table lookup; it is upper-cased so that it matches the table
     * keys.
     */
    public static String getModel() {

        String model = Build.MODEL;
        model = model.toUpperCase();
        // A device reporting "unknown" in any letter case gets its upper-cased build ID appended,
        // for example "UNKNOWN" plus "ABC" giving "UNKNOWNABC", so such devices do not all share
        // one key.
        if (model.equals("UNKNOWN")) model += Build.ID.toUpperCase();
        return model;
    }


    /**
     * Joins every element with a trailing space, for example {1, 2} gives "1 2 ". An empty array
     * gives "".
     */
    public static String ValueToString2(int[] vs) {
        String str = "";
        for (int i = 0; i < vs.length; i++) str = str + vs[i] + " ";
        return str;
    }

    /**
     * Prints only the first count elements; a count larger than vs.length throws
     * ArrayIndexOutOfBoundsException, and a count of 0 or less gives "".
     */
    public static String ValueToString2(int[] vs, int count) {
        String str = "";
        for (int i = 0; i < count; i++) str = str + vs[i] + " ";
        return str;
    }

    /**
     * Same output as ValueToString2 for the whole array.
     */
    public static String ValueToString(int[] value) {
        return ValueToString2(value);
    }

    /**
     * Builds an address string holding only the slots 0 through 11 that differ from defaultv, each
     * written as "name=value " in index order. Slot 12 is never written. The array must have at
     * least 12 elements, or indexing throws.
     */
    public static String ValueToAddress(int[] value) {
        String strtemp = "";
        // Comparing against defaultv means that passing defaultv itself, which DefaultValue does
        // for an unlisted model, yields an empty string.
        if (value[0] != defaultv[0]) strtemp += "setBpsBase=" + value[0] + " ";
        if (value[1] != defaultv[1]) strtemp += "sendleading=" + value[1] + " ";
        if (value[2] != defaultv[2]) strtemp += "sendleading2=" + value[2] + " ";
        if (value[3] != defaultv[3]) strtemp += "leadingnumber=" + value[3] + " ";
        if (value[4] != defaultv[4]) strtemp += "dflag0=" + value[4] + " ";
        // Slot 5 is written as termtype although paramsname has no name there, so AddressToValue
        // does not restore it from this string.
        if (value[5] != defaultv[5]) strtemp += "termtype=" + value[5] + " ";
        if (value[6] != defaultv[6]) strtemp += "nMaxVolume=" + value[6] + " ";
        if (value[7] != defaultv[7]) strtemp += "nfudu=" + value[7] + " ";
        if (value[8] != defaultv[8]) strtemp += "npacklen=" + value[8] + " ";
        if (value[9] != defaultv[9]) strtemp += "nsendpacksize=" + value[9] + " ";
        if (value[10] != defaultv[10]) strtemp += "audioSource=" + value[10] + " ";
        // Slot 11 is written as sendmode, a name AddressToValue also skips, because the matching
        // paramsname entry is empty.
        if (value[11] != defaultv[11]) strtemp += "sendmode=" + value[11] + " ";

        return strtemp;
    }


    /**
     * Builds "mac=<mac> " and, when an array is given, appends "type=" plus its first element; for
     * example, a mac of "X" with {1} gives "mac=X type=1 ". With null, only the mac part is
     * returned.
     */
    public static String BLValueToAddress(String mac, int[] value) {
        String strtemp = "mac=" + mac + " ";
        if (value != null) {
            strtemp += "type=" + value[0] + " ";
        }
        return strtemp;
    }

    /**
     * Falls back to the shared defaultv array itself, so callers must not write into the result.
     */
    public static int[] DefaultValue() {
        String model = getModel();
        return dic.containsKey(model) ? dic.get(model) : defaultv;
    }

    /**
     * Unlike DefaultValue, this returns null for an unlisted model. The address argument is not
     * used; only the device model decides the result.
     */
    public static int[] getConnectValue(String address) {
        String model = getModel();
        return dic.containsKey(model) ? dic.get(model) : null;
    }


    /**
     * For an unlisted model, the lookup gives defaultv and ValueToAddress gives "", so the result
     * is "" or just "audiosave=1 ".
     */
    public static String getDefaultAddress(boolean method) {

        int[] value = DefaultValue();
        String str = ValueToAddress(value);
        // The flag only appends the audiosave pair; the parameter part does not depend on it.
        if(method){
            str += "audiosave=1 ";

        }


        return str;
    }


    /**
     * Returns the address unchanged unless the connection mode is audio or Bluetooth and the
     * address lacks what that mode needs. GetMode may be called twice, once per branch test.
     */
    public static String getConnectAddress(String Address) {
        String address = Address;
        if (Controler.GetMode() == CommEnum.CONNECTMODE.AUDIO) {

            // A non-empty audio address is always kept as given, even when the model has a table
            // row.
            if (address.length() == 0) {
                String model = getModel();
                // If the model is unlisted, the address stays empty and nothing is logged, because
                // the comparison below finds no change.
                if (dic.containsKey(model)) {
                    int[] value = dic.get(model);
                    address = ValueToAddress(value);
                }
                // Logs only when the table actually replaced the empty address, for example
                // "U9200->nMaxVolume=80 ".
                if (address.compareTo(Address) != 0) {
                    Log.w(TAG, model + "->" + address);
                }
            }
        } else if (Controler.GetMode() == CommEnum.CONNECTMODE.BLUETOOTH) {
            // The whole incoming string is treated as a mac unless it already holds a "mac=" pair,
            // in which case it is returned untouched.
            Map<String, String> emap = connectparse(address);
            if (!emap.containsKey("mac")) {


                int[] value = null;
                String model = getModel();
                if (dicblue.containsKey(model)) {
                    value = dicblue.get(model);
                }
                // The original string becomes the mac value, and "type=" is appended only for
                // models listed in dicblue. This path logs every rewrite.
                address = BLValueToAddress(address, value);
                Log.w(TAG, model + "->" + address);
            }

        }
        return address;
    }

    /**
     * Parses a space-separated list of "key=value" pairs into a map. Null or empty input gives an
     * empty map; when a key repeats, its later value wins.
     */
    public static Map<String, String> connectparse(String Address) {
        Map<String, String> map = new HashMap<String, String>();

        if (Address == null || Address.length() <= 0) {
            return map;
        }

        // Splits on single spaces, so runs of spaces produce empty tokens, which the length check
        // below drops.
        String[] eas = Address.split(" ");
        for (String ea : eas) {
            // Tokens such as "a=b=c" split into three parts, and "a=" splits into one part,
            // because split drops trailing empty strings; both forms are skipped.
            String[] kvs = ea.split("=");
            if (kvs.length == 2) {
                // Only the value is trimmed; the key is stored exactly as split, so it must match
                // the paramsname spelling with no extra characters.
                map.put(kvs[0], kvs[1].trim());
            }

        }
        return map;
    }

    /**
     * Reverses ValueToAddress for the named slots: it starts from defaultv and overwrites each
     * slot whose paramsname entry appears in the address. For example, "nMaxVolume=80" gives
     * defaultv with index 6 set to 80.
     */
    public static int[] AddressToValue(String address) {
        // The result is a new array, so callers may change it without touching defaultv or the
        // tables.
        int[] value = new int[paramscount];
        int[] def = defaultv;
        // Copies by defaultv's length into an array of paramscount slots, which is why paramscount
        // must not drop below 13.
        for (int i = 0; i < def.length; i++) value[i] = def[i];

        Map<String, String> map = connectparse(address);

        // Slots whose name is empty (5, 11 and 12) keep their default, and keys the loop does not
        // name, such as audiosave, are ignored.
        for (int i = 0; i < ModelConnectInfo.paramsname.length; i++) {
            if (ModelConnectInfo.paramsname[i].length() > 0 &&
                    map.containsKey(ModelConnectInfo.paramsname[i])) {
                // A non-numeric value makes Integer.parseInt throw NumberFormatException, which
                // this method does not catch.
                value[i] = Integer.parseInt(map.get(ModelConnectInfo.paramsname[i]));
            }
        }

        return value;
    }


    /**
     * Address key names by array slot, shared by AddressToValue; the empty strings mark slots that
     * are never parsed from an address.
     */
    static String[] paramsname =
            {"setBpsBase", "sendleading", "sendleading2", "leadingnumber",
                    "dflag0", "", "nMaxVolume", "nfudu", "npacklen",
                    "nsendpacksize", "audioSource", "", ""};


}
