// Stand-in for the Elvotro reader SDK (not served by any registry): the reader's progress callbacks
// given to BLECommandController.GetInstance, written from the app's implementations.
package com.elvotro.protol.android;

public interface CommunicationListener {
    void onTimeout();

    void onError(int code, String msg);

    void onWaitingcard();

    void onWaitingPin();

    void onWaitingOper();

    void onNfcSwipingcard();

    void onICWaitingOper();

    void onShowMessage(String msg);

    void onQueryIcRecord(int type, String tip);

    void onUploadOfflineTradeRecord(int type, String tip);

    void onRemoveCard(int type, String tip);
}
