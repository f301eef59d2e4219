// Stand-in for the Elvotro audio-reader SDK (not served by any registry): the callbacks of CSwiper,
// written from the app's implementation (ElvotroAudioConnectMethod.CSwiperListener).
package com.elvotro.cswiper4;

public interface CSwiperStateChangedListener {
    void onWaitingForDevice();

    void onNoDeviceDetected();

    void onDeviceUnplugged();

    void onDevicePlugged();

    void onCardSwipeDetected();

    void onWaitingForCardSwipe();

    void onTimeout();

    void onInterrupted();

    void onError(int errorCode, String errorMessage);

    void onDecodingStart();

    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
                           int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate,
                           String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] bytes,
                           byte[] ic55Data);

    void onDecodeError(DecodeResult decodeError);

    void onICResponse(int retcode, byte[] data, byte[] userData);

    void EmvOperationWaitiing();
}
