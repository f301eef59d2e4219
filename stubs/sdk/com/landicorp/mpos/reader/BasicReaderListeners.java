// Stand-in for the Landi mPOS reader SDK (not served by any registry): listener interfaces and
// enums of the reader API, written from the calls in BasicReaderController, HrtpaymentMPOS and the
// app's Landi connection classes. Only the members those callers use.
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.UserData;

/**
 * Holder of the reader API's callback interfaces. Every result is delivered on the main thread.
 */
public class BasicReaderListeners {

    public enum CardType { MAGNETIC_CARD, IC_CARD, RF_CARD }

    public enum WaitCardType { MAGNETIC_IC_CARD, MAGNETIC_IC_CARD_RFCARD }

    public enum CryptType { CRYPT_A }

    public enum DeviceElectricity { BAD_BATTERY, NEED_CHARGE, LOW_BATTERY, NORMAL_BATTERY, HIGH_BATTERY, FULL_BATTERY }

    public enum QpbocStartTrade { OFFLINE_APPROVE, OFFLINE_REFUSE, TURN_ONLINE, TURN_PAYOFF, FAILURE }

    public enum QuerryMasterKeyResult { HAS_MATERKEY, NO_MASTERKEY }


    public interface AcquireKeyLoadRequestDataListener {
        void onAcquireKeyLoadRequestDataSucc(byte[] arg0);
        void onError(int errCode, String errDesc);
    }

    public interface AcquireTerminalAuthenDataListener {
        void onAcquireTerminalAuthenDataSucc(byte[] arg0);
        void onError(int errCode, String errDesc);
    }

    public interface AddAidListener {
        void onAddAidSucc();
        void onError(int errCode, String errDesc);
    }

    public interface AddPubKeyListener {
        void onAddPubKeySucc();
        void onError(int errCode, String errDesc);
    }

    public interface BackLightOffListener {
        void onBackLightOffSucc();
        void onError(int errCode, String errDesc);
    }

    public interface BackLightOnListener {
        void onBackLightOnSucc();
        void onError(int errCode, String errDesc);
    }

    public interface BeepListener {
        void onBeepSucc();
        void onError(int errCode, String errDesc);
    }

    public interface CalcMacListener {
        void onCalcMacSucc(byte[] arg0);
        void onError(int errCode, String errDesc);
    }

    public interface CancelTradeListener {
        void onCancelTradeSucc();
    }

    public interface CheckICCardOnListener {
        void onCheckICCardOnSucc(boolean arg0);
    }

    public interface ClearAidsListener {
        void onClearAidsSucc();
        void onError(int errCode, String errDesc);
    }

    public interface ClearPubKeysListener {
        void onClearPubKeysSucc();
        void onError(int errCode, String errDesc);
    }

    public interface ClearReversalListener {
        void onClearReversalSucc();
        void onError(int errCode, String errDesc);
    }

    public interface ClearScreenAndBackLightOffListener {
        void onClearScreenAndBackLightOffSucc();
        void onError(int errCode, String errDesc);
    }

    public interface ClearScreenListener {
        void onClearScreenSucc();
        void onError(int errCode, String errDesc);
    }

    public interface CloseDeviceListener {
        void closeSucc();
    }

    public interface ConfigDolListener {
        void onConfigDolSucc();
        void onError(int errCode, String errDesc);
    }

    public interface CreateKeyPairListtener {
        void onCreateKeyPairListtener(String arg0);
        void onError(int errCode, String errDesc);
    }

    public interface DeleteAidListener {
        void onDeleteAidSucc();
        void onError(int errCode, String errDesc);
    }

    public interface DeleteAllOfflineFlowListener {
        void onDeleteAllOfflineFlow();
        void onError(int errCode, String errDesc);
    }

    public interface DeleteOfflineFlowListener {
        void onDeleteOfflineFlow();
        void onError(int errCode, String errDesc);
    }

    public interface DeletePubKeyListener {
        void onDeletePubKeySucc();
        void onError(int errCode, String errDesc);
    }

    public interface DispatchServerAuthenDataListener {
        void onDispatchServerAuthenDataSucc();
        void onError(int errCode, String errDesc);
    }

    public interface DisplayLinesListener {
        void onDisplayLinesSucc();
        void onError(int errCode, String errDesc);
    }

    public interface EMVCompleteListener {
        void onEMVCompleteSucc(MPosEMVCompleteResult arg0);
        void onError(int errCode, String errDesc);
    }

    public interface EMVContinueTradeListener {
        void onEMVContinueTradeSucc(MPosEMVContinueTradeResult arg0);
        void onError(int errCode, String errDesc);
    }

    public interface EMVProcessListener {
        void onEMVProcessSucc(MPosEMVProcessResult arg0);
        void onError(int errCode, String errDesc);
    }

    public interface EMVStopListener {
        void onEMVStopSucc();
        void onError(int errCode, String errDesc);
    }

    public interface EnterFirmwareUpdateModeListener {
        void onEnterFirmwareUpdateModeSucc();
        void onError(int errCode, String errDesc);
    }

    public interface FinalSelectListener {
        void onError(int errCode, String errDesc);
        void onFinalSelectSucc(MPosSelectApplicationResult arg0);
    }

    public interface GetCipherDataListener {
        void onError(int errCode, String errDesc);
        void onGetCipherData(byte[] arg0);
    }

    public interface GetDateTimeListener {
        void onError(int errCode, String errDesc);
        void onGetDateTimeSucc(String arg0);
    }

    public interface GetDeviceCapabilityListener {
        void onError(int errCode, String errDesc);
        void onGetDeviceCapabilitySucc(MPosCapability arg0);
    }

    public interface GetDeviceElectricityListener {
        void onError(int errCode, String errDesc);
        void onGetDeviceElectricitySucc(DeviceElectricity arg0);
    }

    public interface GetDeviceInfoListener {
        void onError(int errCode, String errDesc);
        void onGetDeviceInfoSucc(MPosDeviceInfo arg0);
    }

    public interface GetDeviceKeyBoardListener {
        void onError(int errCode, String errDesc);
        void onGetDeviceKeyBoardSucc(MPosKeyBoardData arg0);
    }

    public interface GetDolDataListener {
        void onError(int errCode, String errDesc);
        void onGetDolDataSucc(byte[] arg0);
    }

    public interface GetOfflineFlowNumListener {
        void onError(int errCode, String errDesc);
        void onGetOfflineFlowNum(int arg0);
    }

    public interface GetPANCipherListener {
        void onError(int errCode, String errDesc);
        void onGetPANCipherSucc(String arg0);
    }

    public interface GetPANListener {
        void onError(int errCode, String errDesc);
        void onGetPANSucc(String arg0);
    }

    public interface GetTaximeterDataListener {
        void onError(int errCode, String errDesc);
        void onGetTaximeterDataSucc(UserData arg0);
    }

    public interface GetTrackDataCipherListener {
        void onError(int errCode, String errDesc);
        void onGetTrackDataCipherSucc(String arg0, String arg1, String arg2, String arg3);
    }

    public interface GetTrackDataPlainListener {
        void onError(int errCode, String errDesc);
        void onGetTrackDataPlainSucc(String arg0, String arg1, String arg2);
    }

    public interface GetUserDataListener {
        void onError(int errCode, String errDesc);
        void onGetUserDataSucc(String arg0);
    }

    public interface InputPinListener {
        void onError(int errCode, String errDesc);
        void onInputPinSucc(byte[] arg0);
    }

    public interface LightOffListener {
        void onError(int errCode, String errDesc);
        void onLightOffSucc();
    }

    public interface LightOnListener {
        void onError(int errCode, String errDesc);
        void onLightOnSucc();
    }

    public interface LoadMacKeyListener {
        void onError(int errCode, String errDesc);
        void onLoadMacKeySucc();
    }

    public interface LoadMasterKeyListener {
        void onError(int errCode, String errDesc);
        void onLoadMasterKeySucc();
    }

    public interface LoadPinKeyListener {
        void onError(int errCode, String errDesc);
        void onLoadPinKeySucc();
    }

    public interface LoadSessionKeyListener {
        void onError(int errCode, String errDesc);
        void onLoadSessionKeySucc();
    }

    public interface LoadTrackKeyListener {
        void onError(int errCode, String errDesc);
        void onLoadTrackKeySucc();
    }

    public interface LoadX509CrtListener {
        void onError(int errCode, String errDesc);
        void onLoadX509CrtSucc();
    }

    public interface OpenDeviceListener {
        void openFail();
        void openSucc();
    }

    public interface PowerDownICCardListener {
        void onError(int errCode, String errDesc);
        void onPowerDownICCardSucc();
    }

    public interface PowerUpICCardListener {
        void onError(int errCode, String errDesc);
        void onPowerUpICCardSucc();
    }

    public interface PrintListener {
        void onError(int errCode, String errDesc);
        void onPrintSucc();
    }

    /**
     * The reader reports the outcome only; the card fields of the six-argument form are then null.
     */
    public interface QpbocStartListener {
        void onQpbocStartSucc(QpbocStartTrade result, String qpbocDol, String pan, String track2, String panSerial, String panExpiryDate);

        default void onQpbocStartSucc(QpbocStartTrade result) {
            onQpbocStartSucc(result, null, null, null, null, null);
        }

        void onError(int errCode, String errDesc);
    }


    public interface QuerryKeyInfoListener {
        void onQuerryKeyInfoSucc(QuerryMasterKeyResult arg0, Byte arg1);
        void onError(int errCode, String errDesc);
    }

    public interface ReadOfflineFlowListener {
        void onError(int errCode, String errDesc);
        void onReadOfflineFlowSucc(MPosQpbocReadFlowResult arg0);
    }

    public interface ReadReversalListener {
        void onError(int errCode, String errDesc);
        void onReadReversalSucc(byte[] arg0);
    }

    public interface RequestRSAPinListener {
        void onError(int errCode, String errDesc);
        void onRequestRSAPinSucc(byte[] arg0);
    }

    public interface ResetDeviceListener {
        void onError(int errCode, String errDesc);
        void onResetDeviceSucc();
    }

    public interface SendAPDUListener {
        void onError(int errCode, String errDesc);
        void onSendAPDUSucc(byte[] arg0);
    }

    public interface SendListener {
        void sendFail(int arg0);
        void sendSucc();
    }

    public interface SetBackLightLevelListener {
        void onError(int errCode, String errDesc);
        void onSetBackLightLevelSucc();
    }

    public interface SetDateTimeListener {
        void onError(int errCode, String errDesc);
        void onSetDateTimeSucc();
    }

    public interface SetTLVListener {
        void onError(int errCode, String errDesc);
        void onSetTLVSucc();
    }

    public interface SetTerminalInfoListener {
        void onError(int errCode, String errDesc);
        void onSetTerminalInfoSucc();
    }

    public interface SetUserDataListener {
        void onError(int errCode, String errDesc);
        void onSetUserDataSucc();
    }

    public interface StartEmvTradeListener {
        void onError(int errCode, String errDesc);
        void onStartEmvTradeSucc(MPosSelectApplicationResult arg0);
    }

    public interface TestCommunicationLinkListener {
        void onError(int errCode, String errDesc);
        void onTestCommunicationLinkSucc();
    }

    public interface UpdateMasterKeyListener {
        void onError(int errCode, String errDesc);
        void onUpdateMasterKeySucc();
    }

    public interface WaitForInputDataListener {
        void onError(int errCode, String errDesc);
        void onWaitForInputDataSucc(String arg0);
    }

    public interface WaitingCardListener {
        void onError(int errCode, String errDesc);
        void onWaitingCardSucc(CardType arg0);
        void onProgressMsg(String arg0);
    }

    public interface WaitingCardUnplugListener {
        void onError(int errCode, String errDesc);
        void onWaitingCardUnplugSucc();
    }

    public interface WriteReversalListener {
        void onWriteReversalSucc();
        void onError(int errCode, String errDesc);
    }
}
