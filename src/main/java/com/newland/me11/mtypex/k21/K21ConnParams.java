/*
 * Supplies fixed connection settings for a K21 serial link as string parameters: port 30, baud
 * rate 115200 and one config string. The config string is built from data bits, parity, stop bits
 * and two Y/N flags. The map is filled once in the constructor, so the fields are read only there.
 */
package com.newland.me11.mtypex.k21;

import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.me11.mtype.conn.DeviceConnType;
import com.newland.mobjack.Parity;
import com.newland.mobjack.StopBits;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class K21ConnParams implements DeviceConnParams{

    /**
     * getParamKeys hands out this map's key set view, which is backed by the map itself.
     */
    Map<String,String> params = new HashMap<String,String>();

    private int port=30;
    private int baudRate = 115200;
    private int dataBits = 8;
    private boolean parityEnabled = false;
    private Parity parity = Parity.None;
    private StopBits stopBits = StopBits.One;
    private boolean flowControl = false;
    
    public K21ConnParams() {
        params.put("PARAM_K21_PORT", Integer.toString(port));
        params.put("PARAM_K21_BAUDRATE", Integer.toString(baudRate));
        // Config layout: data bits, then the text forms of parity and stop bits, then Y/N for flow
        // control, then Y/N for parity enabled. With the defaults the string starts with 8 and
        // ends with NN.
        String config = MessageFormat.format("{0}{1}{2}{3}{4}",
                Integer.valueOf(dataBits), parity, stopBits,
                flowControl ? "Y" : "N", parityEnabled ? "Y" : "N");
        params.put("PARAM_K21_CONFIG", config);
    }
    
    @Override
    public String getParam(String key) {
        return params.get(key);
    }

    @Override
    public Set<String> getParamKeys() {
        return params.keySet();
    }

    @Override
    public DeviceConnType getConnectType() {
        return DeviceConnType.IM81CONNECTOR_V100;
    }

}
