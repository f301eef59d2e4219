// Stand-in for the AnFu reader SDK (not served by any registry): the callbacks of CAFSwiperController,
// written from its calls.
package com.zenrebex.anf01.lib.inter;

import com.zenrebex.anf01.lib.bluetooth4.AFBleDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface AFSwiperControllerListener {
    void onDeviceScanning();

    void onDeviceScanStopped();

    void onDeviceListRefresh(List<AFBleDevice> list);

    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onWaitingForDevice();

    void onWaitingForCardSwipe();

    void onDetectedCard(AFCardType cardType);

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    void onReturnPinBlock(HashMap<String, String> pinInfo);

    void onReturnMoney(String money);

    void onTimeout();

    void onError(int error);

    void onNeedInsertICCard();

    void onPressCancleKey();

    void onCancleSwiper();

    void onPBOCTwo(int result);
}
