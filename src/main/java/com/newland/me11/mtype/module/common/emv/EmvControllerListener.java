package com.newland.me11.mtype.module.common.emv;

/**
 * Emv交易控制接口的监听器<br>
 * 如果需要处理EMV事件，则必须实现该接口
 */
public interface EmvControllerListener {
    /**
     * Emv交易完成
     * @param isOnline 是否经过联机
     * @param info Emv交易信息
     */
	void onEmvFinished(boolean isOnline, EmvTransInfo info) throws Exception;

    /**
     * Emv降级（例如转为刷磁卡）
     * @param transferInfo 交易信息
     */
    void onFallback(EmvTransInfo transferInfo) throws Exception;

    /**
     * Emv发生错误
     * @param controller EMV交易
     * @param e 错误对象
     */
    void onError(EmvTransController controller, Exception e);

    /**
     * 请求输入密码
     * @param controller EMV交易
     * @param emvCardInfo Emv相关的卡片信息
     */
    void onRequestPinEntry(EmvTransController controller, EmvTransInfo emvCardInfo)
            throws Exception;

    /**
     * 请求联机处理
     * @param controller EMV交易
     * @param emvCardInfo Emv相关的卡片信息
     */
    void onRequestOnline(EmvTransController controller, EmvTransInfo emvCardInfo)throws Exception;

    /**
     * 请求确认交易
     * @param controller EMV交易
     * @param emvCardInfo Emv相关的卡片信息
     */
    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo emvCardInfo) throws Exception;

    /**
     * 请求选择应用
     * @param controller EMV交易
     * @param info 选择应用事件数据
     */
    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info)throws Exception;
}
