// Stand-in for the P27 reader SDK's Bluetooth 4.0 layer (not served by any registry): the callback
// BlueManager implements.
package com.zaldalia.p27.lib.bluetooth4;

public interface DcBleListener {
    void onComplete(DcBle dcBle);
}
