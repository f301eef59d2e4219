// Stand-in for the P27 reader SDK (not served by any registry): the scan/connection state callback that
// BlueManager reports to (state 1 found/connected, 0 stopped/failed, 2 disconnected).
package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

public interface BlueStateListener {
    void scanDeviceState(int state, DcBleDevice device);

    void conDeviceState(int state, DcBleDevice device);

    void deviceNoConnect();
}
