/*
 * Wraps one shared card-reader controller behind a single app-level object, so callers reach
 * device search and connection, display, key loading, EMV/PBOC trades, offline flow records, track
 * and PAN reads, MAC and user data through one set of methods. Most methods fill a parameter
 * object with fixed values and pass it, with the caller's listener, straight to the controller;
 * results come back asynchronously on those listeners. startPBOC and onlineDataProcess instead
 * chain several controller calls, each started from the previous call's success callback, so their
 * order of steps is fixed. onlineDataProcess is the follow-up that hands the host's reply to
 * emvComplete, and PBOCStop ends a trade. The single instance holds the controller obtained and
 * initialised in its constructor.
 */
package com.landicorp.android.mpos.reader;

import android.content.Context;

import com.landicorp.android.mpos.reader.codec.MPosParamFactory;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.AbstractReader;
import com.landicorp.mpos.reader.BasicReaderController;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * At most one instance exists per process. It is created lazily by getInstance, and the
 * constructor is private.
 */
public class HrtpaymentMPOS {
    /**
     * Stays null until a construction succeeds, so a failed attempt is retried on the next
     * getInstance call.
     */
    private static HrtpaymentMPOS mBasicSimpleReader = null;
    private Context mContext;
    /**
     * Every device call goes through this controller. Several methods cast it to AbstractReader,
     * so the object returned by BasicReaderController.getInstance must be one.
     */
    protected BasicReaderController basicReader;
    protected long mCommandId;

    /**
     * Runs the controller's init with the context before any other call can reach it. A
     * ClassCastException or an init failure is caught by getInstance.
     */
    private HrtpaymentMPOS(Context context) {
        this.mContext = context;
        this.basicReader = BasicReaderController.getInstance();
        ((AbstractReader) this.basicReader).init(context);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances. The context only
     * matters on the first successful call; later calls return the existing instance and ignore
     * the argument. If construction throws, null is returned.
     */
    public static synchronized HrtpaymentMPOS getInstance(Context context) {
        if (mBasicSimpleReader != null) {
            return mBasicSimpleReader;
        } else {
            try {
                mBasicSimpleReader = new HrtpaymentMPOS(context);
            } catch (Exception e) {
                mBasicSimpleReader = null;
            }
            return mBasicSimpleReader;
        }
    }

    /**
     * 搜索设备
     *
     * @param listener        搜索回调listener
     * @param isContinue      是否连续不断搜索设备
     * @param isScanAllDevice 是否搜索所有设备
     * @param timeout         搜索超时时间
     */
    public void startSearchDev(CommunicationManagerBase.DeviceSearchListener listener, boolean isContinue, boolean isScanAllDevice, long timeout) {
        ((AbstractReader) basicReader).searchDevices(listener, isContinue, isScanAllDevice, timeout);
    }

    /**
     * 停止搜索
     */
    public void stopSearchDev() {
        // Unlike search, open and close, this call and most below need no cast to AbstractReader.
        basicReader.stopSearchDevices();
    }
    /**
     * 打开设备
     */
    public void openDevice(DeviceInfo connectParam, BasicReaderListeners.OpenDeviceListener openDeviceListener) {
        ((AbstractReader) basicReader).openDevice(connectParam, openDeviceListener);
    }

    /**
     * 打断打开设备流程
     */
    public void breakOpenProcess() {
        basicReader.breakOpen();
    }


    /**
     * 关闭设备
     */
    public void closeDevice(BasicReaderListeners.CloseDeviceListener closeDeviceListener) {
        ((AbstractReader) basicReader).closeDevice(closeDeviceListener);
    }

    /**
     * 获取设备时间
     */
    public void getDateTime(BasicReaderListeners.GetDateTimeListener getDateTimeListener) {
        basicReader.getDateTime(getDateTimeListener);
    }

    /**
     * 获取设备支持的功能
     * @param getDeviceCapabilityListener listener
     */
    protected void getDeviceCapability(BasicReaderListeners.GetDeviceCapabilityListener getDeviceCapabilityListener){
        // Protected, so it is reachable only from this package or a subclass.
        basicReader.getDeviceCapability(getDeviceCapabilityListener);
    }

    /**
     * 获取设备当前电量
     *
     * @param getDeviceElectricityListener listener
     */
    public void getDeviceElectricity(BasicReaderListeners.GetDeviceElectricityListener getDeviceElectricityListener) {
        basicReader.getDeviceElectricity(getDeviceElectricityListener);
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener getDeviceInfoListener) {
        // Passes 15 as the second argument, whereas getUserData passes 0 to the same controller
        // call.
        basicReader.getDeviceInfo(getDeviceInfoListener, (byte) 15);
    }

    /**
     * 设备是否已经连接
     */
    public boolean isConnected() {
        return this.basicReader.isConnected();
    }
    /**
     * Get Lib version
     *
     */
    protected String getLibVersion(){
        // Nothing is read from the device; the text comes from a static method of the controller
        // class.
        return BasicReaderController.getBlankText();
    }
    //显示文本

    public void displayLines(int line, int lineFormat, String content, boolean clearLine, int speakType, final BasicReaderListeners.DisplayLinesListener displayLinesListener) {
        // All display options, including the speech type, are passed through unchanged.
        this.basicReader.displayLines(line, lineFormat, content, clearLine, speakType, displayLinesListener);
    }

    /**
     * 获取当前设备密钥信息
     */
    public void querryKeyInfo(BasicReaderListeners.QuerryKeyInfoListener querryKeyInfoListener) {
        this.basicReader.querryKeyInfo(querryKeyInfoListener);
    }

    /**
     * The key loaders build a LoadKeyParameter from the caller's master key index and key bytes.
     * MAC, PIN and session keys use key ID 0x00.
     */
    public void loadMacKey(Byte masterKeyIndex, byte[] key, BasicReaderListeners.LoadMacKeyListener loadMacKeyListener) {
        LoadKeyParameter loadKeyParameter = new LoadKeyParameter();
        loadKeyParameter.setMasterKeyIndex(masterKeyIndex);
        loadKeyParameter.setKey(key);
        loadKeyParameter.setKeyID((byte) 0x00);
        this.basicReader.loadMacKey(loadKeyParameter, loadMacKeyListener);
    }

    public void loadPinKey(Byte masterKeyIndex, byte[] key, BasicReaderListeners.LoadPinKeyListener loadPinKeyListener) {
        LoadKeyParameter loadKeyParameter = new LoadKeyParameter();
        loadKeyParameter.setMasterKeyIndex(masterKeyIndex);
        loadKeyParameter.setKey(key);
        loadKeyParameter.setKeyID((byte) 0x00);
        this.basicReader.loadPinKey(loadKeyParameter, loadPinKeyListener);
    }

    public void loadTrackKey(Byte masterKeyIndex, byte[] key, BasicReaderListeners.LoadTrackKeyListener loadTrackKeyListener) {
        LoadKeyParameter loadKeyParameter = new LoadKeyParameter();
        loadKeyParameter.setMasterKeyIndex(masterKeyIndex);
        loadKeyParameter.setKey(key);
        // The track key is the only one loaded with key ID 0x01.
        loadKeyParameter.setKeyID((byte) 0x01);
        this.basicReader.loadTrackKey(loadKeyParameter, loadTrackKeyListener);
    }

    public void loadSessionKey(Byte masterKeyIndex, byte[] key, BasicReaderListeners.LoadSessionKeyListener loadSessionKeyListener) {
        LoadKeyParameter loadKeyParameter = new LoadKeyParameter();
        loadKeyParameter.setMasterKeyIndex(masterKeyIndex);
        loadKeyParameter.setKey(key);
        loadKeyParameter.setKeyID((byte) 0x00);
        this.basicReader.loadSessionKey(loadKeyParameter, loadSessionKeyListener);
    }
    /**
     * 寻卡
     *
     * @param waitCardType                  等待的卡类型
     * @param waitingCardListener   回调
     * @param displayContent1               行1的文本内容
     * @param displayContent2               行2的文本内容
     * @param timeout_inSecond              寻卡超时时间
     */
    public void waitingCard(BasicReaderListeners.WaitCardType waitCardType, String displayContent1, String displayContent2, int timeout_inSecond ,  BasicReaderListeners.WaitingCardListener waitingCardListener) {
        // The timeout comes before the listener here, the reverse of the parameter order in the
        // javadoc.
        this.basicReader.waitForCard(waitCardType, displayContent1, displayContent2, timeout_inSecond , waitingCardListener);
    }

    /**
     * Builds the PIN request through MPosParamFactory with fixed leading bytes 0x01 and 0x00. The
     * amount string is converted by hexStringToBytes, and the card number is passed as given.
     */
    public void inputPin(InputPinParameter inputPinParam, final BasicReaderListeners.InputPinListener inputPinListener) {
        MPosInputPinDataIn mPosInputPinDataIn = new MPosInputPinDataIn();
        // The timeout is narrowed to a byte, so values above 127 wrap to negative: 200 becomes
        // -56. The object created on the line before is replaced by the factory result.
        mPosInputPinDataIn = MPosParamFactory.createInputPinDataIn(
                (byte) 0x01, (byte) 0x00, (byte) (int) inputPinParam.getTimeout(), StringUtil.hexStringToBytes(inputPinParam.getAmount()), inputPinParam.getCardNO());
        this.basicReader.inputPin(mPosInputPinDataIn, inputPinListener);
    }

    /**
     * 添加AID
     *
     */
    public void AddAid(byte[] userData, BasicReaderListeners.AddAidListener addAidListener) {
        // The factory builds the AID from a new four-byte array and the caller's raw bytes.
        MPosAID mposAid = MPosParamFactory.createAid(new byte[4], userData);
        this.basicReader.addAid(mposAid, addAidListener);
    }

    /**
     * 添加CAPK
     */
    public void addPubKey(byte[] userData, BasicReaderListeners.AddPubKeyListener addPubKeyListener) {
        MPosAddPublicKeyParameter mPosAddPublicKeyParameter = new MPosAddPublicKeyParameter();
        // The empty object made just above is replaced by the factory result, built from a new
        // four-byte array and the caller's bytes.
        mPosAddPublicKeyParameter = MPosParamFactory.createPublicKeyParameter(new byte[4], userData);
        this.basicReader.addPublicKey(mPosAddPublicKeyParameter, addPubKeyListener);
    }

    /**
     * 清除终端的所有AID
     */
    public void clearAids(BasicReaderListeners.ClearAidsListener clearAidsListener) {
        this.basicReader.clearAids(clearAidsListener);
    }

    /**
     * 清除公钥
     */
    public void clearPubKey(BasicReaderListeners.ClearPubKeysListener clearPubKeyListener) {
        this.basicReader.clearPublicKeys((byte) 0x02, clearPubKeyListener);
    }

    /**
     * Runs a contact EMV trade as a chain of asynchronous steps, each started only from the
     * previous step's success callback. The steps are: configure the online DOL, start the trade,
     * run EMV processing, ask for the PIN, then continue the trade with online PIN as the
     * verification method. An error at any step goes to pbocStartListener.onError and ends the
     * chain. emvProcessListener only receives the processing result, never errors.
     */
    public void startPBOC(StartPBOCParam startPBOCParam, final BasicReaderListeners.EMVProcessListener emvProcessListener, final PBOCStartListener pbocStartListener) {
        final MPosEMVStartParameter mPosEMVStartParameter = new MPosEMVStartParameter();
        mPosEMVStartParameter.setAuthorizedAmount(startPBOCParam.getAuthorizedAmount());
        mPosEMVStartParameter.setDate(startPBOCParam.getDate());
        mPosEMVStartParameter.setForbidContactCard(startPBOCParam.isForbidContactCard());
        mPosEMVStartParameter.setForbidContactlessCard(startPBOCParam.isForbidContactlessCard());
        mPosEMVStartParameter.setForbidMagicCard(startPBOCParam.isForbidMagicCard());
        // Force-online is copied only when the caller set it, so a null leaves the parameter's own
        // value untouched.
        if(startPBOCParam.getForceOnline() != null ){
            mPosEMVStartParameter.setForceOnline(startPBOCParam.getForceOnline());
        }
        mPosEMVStartParameter.setOtherAmount(startPBOCParam.getOtherAmount());
        mPosEMVStartParameter.setTime(startPBOCParam.getTime());
        mPosEMVStartParameter.setTransactionType(startPBOCParam.getTransactionType());
        // These tags are registered as the online DOL. The callback nesting ensures configDol has
        // succeeded before startEmvTrade is issued.
        List<String> configList = new ArrayList<>();
        configList.add("9F26");
        configList.add("9F27");
        configList.add("9F10");
        configList.add("9F37");
        configList.add("9F36");
        configList.add("95");
        configList.add("9A");
        configList.add("9C");
        configList.add("9F02");
        configList.add("5F2A");
        configList.add("82");
        configList.add("9F1A");
        configList.add("9F03");
        configList.add("9F33");
        configList.add("9F34");
        configList.add("9F35");
        configList.add("9F1E");
        configList.add("84");
        configList.add("9F09");
        configList.add("9F41");

        // 配置DOL -> 开始EMV交易 -> EMV处理 -> 输入密码 -> 继续交易
        basicReader.configDol(DOLType.ONLINE_DOL, configList, new BasicReaderListeners.ConfigDolListener() {
            @Override
            public void onError(int errorCode, String message) {
                pbocStartListener.onError(errorCode, message);
            }

            @Override
            public void onConfigDolSucc() {
                basicReader.startEmvTrade(mPosEMVStartParameter, new BasicReaderListeners.StartEmvTradeListener() {
                    @Override
                    public void onError(int errorCode, String message) {
                        pbocStartListener.onError(errorCode, message);
                    }

                    @Override
                    public void onStartEmvTradeSucc(MPosSelectApplicationResult mPosSelectApplicationResult) {
                        // emvProcess is called with null as its parameter.
                        basicReader.emvProcess(null, new BasicReaderListeners.EMVProcessListener() {
                            @Override
                            public void onError(int errorCode, String message) {
                                pbocStartListener.onError(errorCode, message);
                            }

                            @Override
                            public void onEMVProcessSucc(MPosEMVProcessResult mPosEMVProcessResult) {
                                // The caller gets the processing result first. The chain then
                                // moves on to the PIN step without waiting for the caller.
                                emvProcessListener.onEMVProcessSucc(mPosEMVProcessResult);

                                MPosInputPinDataIn inputPinDataIn = new MPosInputPinDataIn();
                                // PIN entry uses a fixed timeout of 0x3C (60). It takes the amount
                                // from the start parameters and the PAN from the EMV processing
                                // result.
                                inputPinDataIn = MPosParamFactory.createInputPinDataIn((byte) 0x01, (byte) 0x00, (byte) 0x3C,
                                        StringUtil.hexStringToBytes(mPosEMVStartParameter.getAuthorizedAmount()),
                                        mPosEMVProcessResult.getPan());
                                basicReader.inputPin(inputPinDataIn, new BasicReaderListeners.InputPinListener() {
                                    @Override
                                    public void onError(int errorCode, String message) {
                                        pbocStartListener.onError(errorCode, message);
                                    }

                                    @Override
                                    public void onInputPinSucc(final byte[] pinData) {
                                        MPosCardHolderValidResult mPosCardHolderValidResult = new MPosCardHolderValidResult();
                                        // Verification is always reported as complete by online
                                        // PIN, regardless of anything in the processing result.
                                        mPosCardHolderValidResult.setStep(CardHolderValidationStep.COMPLETE);
                                        mPosCardHolderValidResult.setWay(MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH);

                                        basicReader.emvContinueTrade(mPosCardHolderValidResult, new BasicReaderListeners.EMVContinueTradeListener() {
                                            @Override
                                            public void onError(int errorCode, String message) {
                                                pbocStartListener.onError(errorCode, message);
                                            }

                                            @Override
                                            public void onEMVContinueTradeSucc(MPosEMVContinueTradeResult mPosEMVContinueTradeResult) {
                                                // The result pairs the PIN data from the PIN step
                                                // with the DOL data from the continue-trade step.
                                                StartPBOCResult startPBOCResult = new StartPBOCResult();
                                                startPBOCResult.setPwdData(pinData);
                                                startPBOCResult.setICCardData(mPosEMVContinueTradeResult.getDol());
                                                pbocStartListener.onPBOCStartSuccess(startPBOCResult);
                                            }
                                        });

                                    }
                                });

                            }
                        });


                    }
                });


            }
        });
    }


    /**
     * Hands the host's reply to the reader to finish the trade. It first configures the response
     * DOL, then splits the reply's TLV data into issuer authentication, response code and scripts,
     * and finally calls emvComplete. The callbacks read from a local PBOCOnlineData built from the
     * caller's two fields.
     */
    public void onlineDataProcess(PBOCOnlineData onlineData, final PBOCOnlineDataProcessListener onlineDataProcessListener) {
        final MPosPBOCOnlineData mPosPBOCOnlineData = new MPosPBOCOnlineData();
        final PBOCOnlineData data = new PBOCOnlineData();
        data.setAuthRespCode(onlineData.getAuthRespCode());
        data.setOnlineData(onlineData.getOnlineData());

        // The same tags as the online DOL in startPBOC, plus 4F, 9B, 50 and 5F34, registered as
        // the response DOL.
        List<String> configList = new ArrayList<>();
        configList.add("9F26");
        configList.add("9F27");
        configList.add("9F10");
        configList.add("9F37");
        configList.add("9F36");
        configList.add("95");
        configList.add("9A");
        configList.add("9C");
        configList.add("9F02");
        configList.add("5F2A");
        configList.add("82");
        configList.add("9F1A");
        configList.add("9F03");
        configList.add("9F33");
        configList.add("9F34");
        configList.add("9F35");
        configList.add("9F1E");
        configList.add("84");
        configList.add("9F09");
        configList.add("9F41");
        configList.add("4F");
        configList.add("9B");
        configList.add("50");
        configList.add("5F34");

        basicReader.configDol(DOLType.RESPONSE_DOL, configList, new BasicReaderListeners.ConfigDolListener() {
            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onConfigDolSucc() {
                // The host reply is parsed as BER-TLV into a table keyed by tag string. Only tags
                // 91, 71 and 72 are taken from it.
                Hashtable<String, BERTLV> tlvMap = TlvUtils.parseTLV(data.getOnlineData());
                BERTLV bertlv = tlvMap.get("91");
                if (bertlv != null) {
                    // 91标签的最后两个字节作为授权响应码
                    byte[] signatureBytes = bertlv.getValueBytes();
                    mPosPBOCOnlineData.setIssuerAuthentication(signatureBytes);
                    byte[] rspCode = new byte[2];
                    // Copies the last two bytes of the tag 91 value: for a 10-byte value, bytes 8
                    // and 9. A value shorter than two bytes makes arraycopy throw.
                    System.arraycopy(signatureBytes, signatureBytes.length - 2, rspCode, 0, 2);
                    mPosPBOCOnlineData.setAuthorizationRespCode(rspCode);
                } else {
                    // Without tag 91, the response code comes from the caller's authRespCode, and
                    // no issuer authentication data is set.
                    mPosPBOCOnlineData.setAuthorizationRespCode(data.getAuthRespCode());
                }

                BERTLV bertlv1 = tlvMap.get("71");
                // Each script is set only when its tag is present; an absent tag leaves that field
                // unset.
                if (bertlv1 != null) {
                    mPosPBOCOnlineData.setScript71(bertlv1.getValueBytes());
                }

                BERTLV bertlv2 = tlvMap.get("72");
                if (bertlv2 != null) {
                    mPosPBOCOnlineData.setScript72(bertlv2.getValueBytes());
                }

                basicReader.emvComplete(mPosPBOCOnlineData, new BasicReaderListeners.EMVCompleteListener() {
                    @Override
                    public void onError(int errorCode, String message) {
                        // Both completion callbacks null-check the listener, so a missing listener
                        // does not cause a crash at this stage.
                        if (onlineDataProcessListener != null) {
                            onlineDataProcessListener.onError(errorCode, message);
                        }
                    }

                    @Override
                    public void onEMVCompleteSucc(final MPosEMVCompleteResult mPosEMVCompleteResult) {
                        OnlineDataProcessResult processResult = new OnlineDataProcessResult();
                        // The caller receives the response DOL data from the completion result.
                        processResult.setICCardData(mPosEMVCompleteResult.getResponDOL());
                        if (onlineDataProcessListener != null) {
                            onlineDataProcessListener.onPBOCOnlineDataProcess(processResult);
                        }
                    }
                });
            }
        });
    }


    /**
     * 终止PBOC交易
     */
    public void PBOCStop(final PBOCStopListener pbocStopListener) {
        // Maps the controller's stop callbacks one to one onto PBOCStopListener.
        this.basicReader.emvStop(new BasicReaderListeners.EMVStopListener() {
            @Override
            public void onError(int errorCode, String message) {
                pbocStopListener.onError(errorCode, message);
            }

            @Override
            public void onEMVStopSucc() {
                pbocStopListener.onPBOCStopSuccess();
            }
        });
    }


    public void qpbocStartTrade(MPosQPBOCStartTradeParameter mPosQPBOCStartTradeParameter, final BasicReaderListeners.QpbocStartListener qpbocStartListener) {
        // Unlike startPBOC, no DOL is configured before this start call.
        this.basicReader.qpbocStart(mPosQPBOCStartTradeParameter, qpbocStartListener);
    }

    /**
     * Offline flow records are addressed by serial number. This method and the three after it pass
     * their arguments through unchanged.
     */
    public void readAOfflineFlow(int serialNO, BasicReaderListeners.ReadOfflineFlowListener readOfflineFlowListener) {
        this.basicReader.readOfflineFlow(serialNO, readOfflineFlowListener);

    }

    public void deleteAOfflineFlow(int serialNO, BasicReaderListeners.DeleteOfflineFlowListener deleteOfflineFlowListener) {
        this.basicReader.deleteOfflineFlow(serialNO, deleteOfflineFlowListener);
    }

    public void getOfflineFlowNum(BasicReaderListeners.GetOfflineFlowNumListener getOfflineFlowNumListener) {
        this.basicReader.getOfflineFlowNum(getOfflineFlowNumListener);
    }

    public void deleteAllOffilineFlow(BasicReaderListeners.DeleteAllOfflineFlowListener deleteAllOfflineFlowListener) {
        this.basicReader.deleteAllOfflineFlow(deleteAllOfflineFlowListener);
    }

    public void getTrackDataCipher(BasicReaderListeners.GetTrackDataCipherListener getTrackDataCipherListener){
        // Fixed request: PAN cache 0x01, timeout 0x60 (96), track key index 0x01, manufacturer
        // code 0x01.
        MPosTrackParameter mPosTrackParameter = new MPosTrackParameter();
        mPosTrackParameter.setPanCache((byte) 0x01);
        mPosTrackParameter.setTimeout((byte) 0x60);
        mPosTrackParameter.setTrackKeyIndex((byte) 0x01);
        mPosTrackParameter.setManufacturerCode((byte) 0x01);
        this.basicReader.getTrackDataCipher(mPosTrackParameter, getTrackDataCipherListener);
    }

    public void getTrackDataPlain(BasicReaderListeners.GetTrackDataPlainListener getTrackDataPlainListener){
        // Uses the same fixed values as the cipher request, except that no manufacturer code is
        // set.
        MPosTrackParameter mPosTrackParameter = new MPosTrackParameter();
        mPosTrackParameter.setPanCache((byte) 0x01);
        mPosTrackParameter.setTimeout((byte) 0x60);
        mPosTrackParameter.setTrackKeyIndex((byte) 0x01);
        this.basicReader.getTrackDataPlain(mPosTrackParameter, getTrackDataPlainListener);
    }

    public void calculateMac(byte[] inputData, BasicReaderListeners.CalcMacListener calcMacListener){
        MPocCalculateMacDataIn mPocCalculateMacDataIn = new MPocCalculateMacDataIn();
        // The MAC key index is fixed at 0x00 and the manufacturer code at 0x01. inputData is sent
        // as given.
        mPocCalculateMacDataIn.setMacKeyIndex((byte) 0x00);
        mPocCalculateMacDataIn.setMacDataIn(inputData);
        mPocCalculateMacDataIn.setManufacturerCode((byte) 0x01);
        this.basicReader.calcMac(mPocCalculateMacDataIn, calcMacListener);
    }

    public void getPANPlain(BasicReaderListeners.GetPANListener getPANListener) {
        PANParameter panParameter = new PANParameter();
        // Force swipe is off (0x00), and the data key index is fixed at 0x01.
        panParameter.setManufacturerCode((byte) 0x01);
        panParameter.setForceSwipe((byte) 0x00);
        panParameter.setDataKeyIndex((byte) 0x01);
        this.basicReader.getPAN(panParameter, getPANListener);
    }

    public void getPANCipher(BasicReaderListeners.GetPANCipherListener getPANCipherListener) {
        PANParameter panParameter = new PANParameter();
        panParameter.setManufacturerCode((byte) 0x01);
        panParameter.setForceSwipe((byte) 0x00);
        panParameter.setDataKeyIndex((byte) 0x01);
        panParameter.setManufacturerCode((byte) 0x00);
        this.basicReader.getPANCipher(panParameter, getPANCipherListener);
    }

    /**
     * 进入固件升级模式
     */
    public void enterFirmwareUpdateMode(BasicReaderListeners.EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener) {
        this.basicReader.enterFirmwareUpdateMode(enterFirmwareUpdateModeListener);
    }

    public void updateFirmware(String filePath, DownloadCallback callback) {
        ((AbstractReader) basicReader).downloadFile(filePath, callback);
    }

    // userDataType: 0 批次号, 1 流水号, 2 商户名称
    public void setUserData(int userDataType, String userDataValue, BasicReaderListeners.SetUserDataListener setUserDataListener, int timeout_second){
        // Each call sets only the UserData field chosen by userDataType. Any other type sends a
        // UserData with none of the three fields set by this method.
        try {
            UserData ud = new UserData();
            if (userDataType == 0) {
                ud.setBatchNo(userDataValue);
            } else if (userDataType == 1) {
                ud.setTraceNo(userDataValue);
            } else if (userDataType == 2) {
                ud.setMerchantName(userDataValue);
            }
            this.basicReader.setUserData(ud, setUserDataListener, timeout_second);
        } catch (Exception e) {

        }
    }

    public void getUserData(int userDataType, final BasicReaderListeners.GetUserDataListener getUserDataListener, int timeout_second){
        // 类型1从设备信息中取SN
        if(userDataType == 1){
            this.basicReader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
                @Override
                public void onError(int errorCode, String message) {

                }

                @Override
                public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
                    getUserDataListener.onGetUserDataSucc(deviceInfo.clientSN);
                }
            }, (byte) 0);
        }else {
            this.basicReader.getUserData(userDataType, getUserDataListener, timeout_second);
        }
    }

    public void loadMasterKey(Byte masterKeyIndex, byte[] key, final BasicReaderListeners.LoadMasterKeyListener loadMasterKeyListener) {
        // Unlike the other key loaders, the index and key go to the controller directly, without a
        // LoadKeyParameter.
        this.basicReader.loadMasterKey(masterKeyIndex, key, loadMasterKeyListener);
    }
    
    public void cancleTrade(){
        // Cancels the reader's current exchange. No listener is notified from here.
        basicReader.cancelExchange();
    }
}
