// Stand-in for the AnFu reader SDK (not served by any registry): the scan/connection state callback that
// BlueManager reports to (state 1 found/connected, 0 stopped/failed, 2 disconnected).
package com.zenrebex.anf01.lib.inter;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;

public interface BlueStateListener {
    void scanDeviceState(int state, AFBleDevice device);

    void conDeviceState(int state, AFBleDevice device);

    void deviceNoConnect();
}
