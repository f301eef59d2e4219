package com.newland.me11.mtype.module.common.pin;

import com.newland.me11.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/**
 * <p/>
 * Pin 输入模块
 *
 */
public interface PinInput extends com.newland.me11.mtype.Module {

    /**
     * 获取工作密钥
     *
     * @return 工作密钥，如果失败就返回null
     */
    byte[] loadWorkingKey(WorkingKeyType workingKeyType, int workingKeyIndex, int deviceKeyIndex, byte[] workingKey);


    /**
     * 获取主密钥
     *
     * @return 主密钥，如果失败就返回null
     */
    byte[] loadMainKey(KekUsingType kekUsingType, int priKeyIndex, byte[] priKey);

    /**
     * 获取主密钥2
     *
     * @return 主密钥，如果失败就返回null
     */
    byte[] loadMainKey(KekUsingType kekUsingType, int priKeyIndex, byte[] priKey, int checkValueLen);


    /**
     * 启动用户PIN输入时候的回调。回调的时候将所有的数下数据暴露给用户。因为支持不同的算法格式，pinlock需要扩充
     *
     * @param workingKey  数字key值和对应的工作区的种类后面废弃
     * @param pinManageType pin管理算法的种类
     * @return pin密码锁和key随机数
     */
    PinInputResult startPinInputWithoutKeyboard(WorkingKey workingKey, PinManageType pinManageType,
                                                AccountInputType accountInputType, String accountNumOrPan, byte[] passWord,
                                                int wid, byte[] desInPutKey, byte[] transactionID);


    /**
     * 启动用户PIN输入时候的回调。回调的时候将所有的数下数据暴露给用户。因为支持不同的算法格式，pinlock需要扩充
     * 该接口为异步接口，请实现DeviceEventListener接口。
     *
     * @param workingKey		 数字key值和对应的工作区的种类
     * @param pinManageType pin管理算法的种类
     * @param inputType	账户输入类型
     * @param cardNo	如果AccountInputType为USE_ACCOUNT，需要提供16位卡号，
     *                  如果为USE_ACCT_HASH，需要提供SHA-1哈希后的卡号
     *
     * @param pinLen 输入密码的位数(4,6,12之类的固定值)
     * @param desInPutKey
     * 				安全数据，具体含义，要看采取的DES算法，一般为私用DES工作区加密所用的交换密钥，比如为中行的数字信封等。
     * @param hint 提示字样
     * @param timeout 超时时间
     * @param unit 超时时间单位
     *
     * @see AccountInputType
     */
    void startStandardPinInput(WorkingKey workingKey, PinManageType pinManageType,
                               AccountInputType inputType, String cardNo, int pinLen,
                               byte[] desInPutKey, boolean isShuffle, String hint, long timeout, TimeUnit unit,
                               DeviceEventListener<PinInputEvent> pinInputListener);

    /**
     * 调试用，同步接口
     * @param workingKey		 数字key值和对应的工作区的种类
     * @param pinManageType pin管理算法的种类
     * @param inputType	账户输入类型
     * @param cardNo	如果AccountInputType为USE_ACCOUNT，需要提供16位卡号，
     *                  如果为USE_ACCT_HASH，需要提供SHA-1哈希后的卡号
     *
     * @param pinLen 输入密码的位数(4,6,12之类的固定值)
     * @param desInPutKey
     * 				安全数据，具体含义，要看采取的DES算法，一般为私用DES工作区加密所用的交换密钥，比如为中行的数字信封等。
     * @param timeout 超时时间
     * @param unit 超时时间单位
     *
     * @see AccountInputType
     * @return
     */
    PinInputEvent startStandardPinInput(WorkingKey workingKey,
                                        PinManageType pinManageType, AccountInputType inputType, String cardNo,
                                        int pinLen, byte[] desInPutKey, boolean isShuffle, String hint, long timeout, TimeUnit unit);

    /**
     * 取消PIN输入
     */
    void cancelPinInput();

    /**
     * 利用工作密钥加密数据
     *
     * @param workingKeyIndex 工作密钥索引
     * @param encryptType     加密类型:0:cbc模式加密，1：ecb模式加密
     * @param plainData       加密数据
     * @param inDispersedKey  当加密类型为分散加密模式时，此处为输入的18位分散区数据
     * @return 加密后的密文，加密错误返回null
     */
    byte[] encrypt(WorkingKey workingKeyIndex, EncryptType encryptType, byte[] plainData, byte[] inDispersedKey);

    /**
     * 利用传进的工作密钥解密数据
     *
     * @param workingKeyIndex 工作密钥索引
     * @param isCBC           是否为CBC模式加密  0：cbc blocktype 加密模式 1: 删除为为8的8字节的0 2.eck加密模式   3.分散的cbc加密模式
     * @param cipherData      解密数据
     * @param inDispersedKey  当加密类型为分散加密模式时，此处为输入的18位分散区数据
     * @return 解密后的明文，解密错误返回null
     */
    byte[] decrypt(WorkingKey workingKeyIndex, EncryptType isCBC, byte[] cipherData, byte[] inDispersedKey);


    /**
     * 计算MAC 在小于1024的byte的情况下可以使用此接口，如已经存在的数据需要用bigData的接口
     *
     * @param macAlgorithm   mac计算的方式
     * @param workingKey     工作密钥
     * @param macData        mac 输入数据
     * @return 返回mac计算之后的值 如w果明文 有有其他需要添加的也要添加
     */
    byte[] calcMac(MacAlgorithm macAlgorithm, WorkingKey workingKey, byte[] macData);

    /**
     * 计算MAC 在小于1024的byte的情况下可以使用此接口，如已经存在的数据需要用bigData的接口
     *
     * @param macAlgorithm   mac计算的方式
     * @param pinManageType  加密的类型
     * @param workingKey     工作密钥
     * @param macData        mac 输入数据
     * @return 返回mac计算之后的值 如w果明文 有有其他需要添加的也要添加
     */
    byte[] calcMac(MacAlgorithm macAlgorithm, PinManageType pinManageType,
                   WorkingKey workingKey, byte[] macData);

    /**
     * 计算MAC 针对的是大量数据的情况
     *
     * @param macAlgorithm   MAC 计算的方式 MACX99 或者MACX919
     * @param pinManageType  pin 码加密的方式
     * @param workingKey     工作密钥
     * @param macData        mac 计算的数据
     * @return 加密结果  如果时dukpt的情况 会返回 KSN
     */
    MacResult calcMacWithBigData(MacAlgorithm macAlgorithm, PinManageType pinManageType,
                  WorkingKey workingKey, byte[] macData);

    /**
     * 针对pin 码方式的不同相同输入的MAC 值可以因为不同的pin 码管理方式 而计算出不一样的值
     * 算法内部自己把数据全部更具每次block大小的数据来进行拆分，然后计算MAC 然后得出最终的MAC 计算结果
     *
     * @param macAlgorithm   MAC 计算的方式 MACX99 或者MACX919
     * @param pinManageType  PIN 码加密的方式
     * @param workingKey     工作密钥
     * @param macData        mac 计算的数据
     * @return 加密结果
     */
    MacResult calcMacWithKsn(MacAlgorithm macAlgorithm, PinManageType pinManageType,
                          WorkingKey workingKey, byte[] macData);
}
