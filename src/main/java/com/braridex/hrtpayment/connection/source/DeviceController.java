/*
 * Wraps one card reader handle, addressed by Bluetooth address, behind blocking calls for
 * connecting, loading keys, reading cards and taking PINs. Each call that shows a prompt clears
 * the reader's display in a finally block, so the screen is blanked even on timeout or error.
 * OpenCardReader waits for a card and then acts by its kind: it either reads the chip and hands a
 * controller over that data to the listener, or reads the magnetic tracks. PIN entry reports a
 * device error as an event instead of throwing it.
 */
package com.braridex.hrtpayment.connection.source;

import android.content.Context;
import android.os.Handler;

import com.braridex.hrtpayment.data.DataFromCard;
import com.newland.me11.me.ME15CReader;
import com.newland.me11.mtype.DeviceRTException;
import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.me11.mtype.conn.DeviceConnType;
import com.newland.me11.mtype.event.DeviceEventListener;
import com.newland.me11.mtype.module.common.cardreader.CardRule;
import com.newland.me11.mtype.module.common.cardreader.OpenCardType;
import com.newland.me11.mtype.module.common.emv.EmvCardInfo;
import com.newland.me11.mtype.module.common.emv.EmvTransController;
import com.newland.me11.mtype.module.common.emv.EmvTransInfo;
import com.newland.me11.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.me11.mtype.module.common.pin.KekUsingType;
import com.newland.me11.mtype.module.common.pin.PinInputEvent;
import com.newland.me11.mtype.module.common.pin.WorkingKeyType;
import com.newland.me11.mtype.module.common.swiper.SwipResult;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 新大陆蓝牙刷卡器（ME15C/ME30）的操作封装：连接、下载密钥、读卡、输密码。所有方法都会阻塞，
 * 需在 OperationTask 等后台线程调用。
 */
public class DeviceController {

    /**
     * The single handle shared by every method here and by the inner EMV controller, which cancels
     * through it.
     */
    private final ME15CReader reader;
    private final DeviceConnParams connParams;

    public DeviceController(String address) {
        reader = new ME15CReader(address);
        final String deviceAddress = address;
        // Fixed connection parameters, built once from the address. Only the key "address" is
        // offered, any other key yields null, and the type is always BLUETOOTH_V100.
        connParams = new DeviceConnParams() {
            @Override
            public String getParam(String key) {
                return "address".equals(key) ? deviceAddress : null;
            }

            @Override
            public Set<String> getParamKeys() {
                return Collections.singleton("address");
            }

            @Override
            public DeviceConnType getConnectType() {
                return DeviceConnType.BLUETOOTH_V100;
            }
        };
    }

    public void connect() {
        reader.connect();
    }

    public void disConnect() {
        reader.disconnect();
    }

    public boolean isConnected() {
        return reader.isConnected();
    }

    /**
     * 取消正在等待的刷卡/插卡
     */
    public void reset() {
        // Unlike clearScreen, this cancels before blanking the display.
        reader.cancel();
        reader.showMessage("");
    }

    public void clearScreen() {
        reader.showMessage("");
    }

    public DeviceConnParams getDeviceConnParams() {
        return connParams;
    }

    /**
     * 下载主密钥（key 为按 kekUsingType 加密的主密钥，checkValue 为其校验值）
     */
    public void loadMainKey(KekUsingType kekUsingType, int index, byte[] key, byte[] checkValue) {
        reader.loadMainKey(kekUsingType, index, key, checkValue);
    }

    /**
     * 同 loadMainKey，checkValueLen 为校验值参与比较的长度（字节）
     */
    public void loadMainKeyMe11(KekUsingType kekUsingType, int index, byte[] key, byte[] checkValue, int checkValueLen) {
        byte[] cv = checkValue;
        // The check value is cut only when 0 < checkValueLen < its length. For example, an 8-byte
        // value with checkValueLen 4 passes its first 4 bytes, while null, 0, or a length of 8 or
        // more passes it unchanged.
        if (cv != null && checkValueLen > 0 && checkValueLen < cv.length) {
            cv = new byte[checkValueLen];
            System.arraycopy(checkValue, 0, cv, 0, checkValueLen);
        }
        reader.loadMainKey(kekUsingType, index, key, cv);
    }

    /**
     * 下载工作密钥（主密钥加密的密文及其校验值）
     */
    public void updateWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue) {
        reader.loadWorkingKey(type, key, checkValue);
    }

    /**
     * 等待刷卡，超时返回 null
     */
    public SwipResult swipCard(String msg, long timeout, TimeUnit unit) throws InterruptedException {
        reader.showMessage(msg);
        try {
            // The prompt stays up for the whole wait. The finally clears it whether the swipe
            // returns, times out or throws InterruptedException.
            return reader.swipe(timeout, unit);
        } finally {
            reader.showMessage("");
        }
    }

    /**
     * 读取卡片磁道信息（IC 卡为二磁道等效数据），type 未使用
     */
    public SwipResult getTrackText(int type) throws InterruptedException {
        return reader.readTracks();
    }

    /**
     * 在刷卡器上输入密码，返回密码事件
     */
    public PinInputEvent startPininput(String acctHash, int inputMaxLen, String msg) {
        reader.showMessage(msg);
        try {
            // The PIN result and inputMaxLen are wrapped in an event. A DeviceRTException becomes
            // an error event instead of propagating, while other runtime exceptions still escape
            // after the display is cleared.
            return new PinInputEvent(reader.enterPin(acctHash, inputMaxLen), inputMaxLen, null);
        } catch (DeviceRTException e) {
            return new PinInputEvent(e);
        } finally {
            reader.showMessage("");
        }
    }

    /**
     * 在刷卡器上输入密码，结果通过 listener 返回
     */
    public void startPininput(String acctHash, int inputMaxLen, String msg, DeviceEventListener<PinInputEvent> listener) {
        // Runs the blocking overload on the calling thread, then calls the listener before
        // returning, passing along the listener's own UI handler.
        PinInputEvent event = startPininput(acctHash, inputMaxLen, msg);
        listener.onEvent(event, listener.getUIHandler());
    }

    /**
     * 打开读卡器等待刷卡或插卡：IC 卡走 EMV 流程并回调 onRequestOnline，磁条卡回调 onSwipMagneticCard，
     * 超时或取消回调 onOpenCardreaderCanceled。
     */
    public void OpenCardReader(Context context, OpenCardType[] types, CardRule cardRule, String msg, long timeout,
                               TimeUnit unit, SimpleTransferListener listener, Handler handler, DataFromCard data)
            throws Exception {
        reader.showMessage(msg);
        OpenCardType opened;
        try {
            // The prompt is cleared as soon as the wait ends, before any chip or track read, so
            // errors from those reads reach the caller with the display already blank.
            opened = reader.waitForCard(types, timeout, unit);
        } finally {
            reader.showMessage("");
        }
        // A null from the wait reports cancellation. An ICCARD result reads the chip, and any
        // other card type is read as a magnetic swipe.
        if (opened == null) {
            listener.onOpenCardreaderCanceled();
        } else if (opened == OpenCardType.ICCARD) {
            EmvTransInfo info = reader.readChip();
            listener.onRequestOnline(new ReaderEmvController(info), info);
        } else {
            // 非 0 表示 ME15 的密码流程（手机上输入密码）
            listener.onSwipMagneticCard(reader.readTracks(), null, 1);
        }
    }

    /**
     * EMV 流程控制：联机请求之后的二次发卡、结束、取消
     */
    private class ReaderEmvController implements EmvTransController {
        /**
         * Chip data read once in OpenCardReader. getTransferInfo returns it whatever tag set is
         * asked for.
         */
        private final EmvTransInfo info;

        ReaderEmvController(EmvTransInfo info) {
            this.info = info;
        }

        @Override
        public void startEmv(BigDecimal authAmount, BigDecimal otherAmount, boolean allowStartByMsr) {
        }

        @Override
        public void startEmv(int transType, int eTransType, BigDecimal authAmount, boolean forceOnline) {
        }

        @Override
        public EmvCardInfo getCardInfo(Set<Integer> tags) {
            return null;
        }

        @Override
        public EmvTransInfo getTransferInfo(Set<Integer> tags) {
            return info;
        }

        @Override
        public void secondIssuance(SecondIssuanceRequest onlineInfo) {
        }

        @Override
        public void doEmvFinish(boolean success) {
        }

        @Override
        public void cancelEmv() {
            // Cancelling the EMV flow cancels the shared reader itself.
            reader.cancel();
        }

        @Override
        public void selectApplication(byte[] aid) {
        }

        @Override
        public void transferConfirm(boolean continueTrans) {
        }

        @Override
        public void sendPinInputResult(byte[] data) {
        }
    }
}
