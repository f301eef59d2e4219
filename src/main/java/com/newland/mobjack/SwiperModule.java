/*
 * Reads magnetic card swipes as plain or encrypted track data. Every read sends one request and
 * waits at most TIMEOUT_SECONDS. A successful reply is copied into a SwipResult, a non-success
 * reply yields a SwipResult carrying only its result type, and a null reply yields SWIP_FAILED.
 * The three readEncryptResult overloads all delegate to readSimposResult and differ only in the
 * padding type they pass.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.module.common.pin.WorkingKey;
import com.newland.me11.mtype.module.common.swiper.SwipResult;
import com.newland.me11.mtype.module.common.swiper.SwipResultType;
import com.newland.me11.mtype.module.common.swiper.Swiper;
import com.newland.me11.mtype.module.common.swiper.SwiperReadModel;
import com.newland.me11.mtype.module.common.swiper.TrackSecurityPaddingType;

import java.util.concurrent.TimeUnit;

public class SwiperModule extends BaseModule implements Swiper {

    /**
     * Fixed wait for a swipe; callers cannot change it.
     */
    private static final int TIMEOUT_SECONDS = 15;

    /**
     * 构造方法，传入该模块的直接父设备，也就是通讯设备
     *
     * @param device 通讯设备
     */
    public SwiperModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SWIPER;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }


    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] model, WorkingKey pinWorkingKey, String ped) {
        // Uses NONE padding with no preset factor or session info; the ped string goes into the
        // same slot that the other overloads use for the master key serial.
        return readSimposResult(model, TrackSecurityPaddingType.NONE, pinWorkingKey, ped, null, null);
    }

    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] model, WorkingKey trackMKey, String mkeySN, byte[] presetFactor, String initSessionInfo) {
        // Same as the previous overload but with STANDARD_MODEL padding.
        return readSimposResult(model, TrackSecurityPaddingType.STANDARD_MODEL, trackMKey, mkeySN, presetFactor, initSessionInfo);
    }

    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] model, TrackSecurityPaddingType paddingType, WorkingKey trackMKey, String mkeySN, byte[] presetFactor, String initSessionInfo) {
        return readSimposResult(model, paddingType, trackMKey, mkeySN, presetFactor, initSessionInfo);
    }


    @Override
    public SwipResult readPKIResult(SwiperReadModel[] model, TrackSecurityPaddingType paddingType, int pubKeyAreaIndex, byte[] seed, String initSessionInfo) {
        throw new UnsupportedOperationException("not support this method yet!");
    }


    @Override
    public SwipResult readPlainResult(SwiperReadModel[] model) {
        PlainSwipRequest request = new PlainSwipRequest(model);
        PlainSwipRequest.PlainSwipResponse resp = (PlainSwipRequest.PlainSwipResponse) $(request, TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (resp != null) {
            if (resp.getResultType() == SwipResultType.SUCCESS) {
                // Plain reads fill only tracks one to three, the account and the valid date; the
                // five trailing encryption fields stay null.
                return new SwipResult(resp.getFirstTrackData(), resp.getSecondTrackData(), resp.getThirdTrackData(), resp.getAccount(), resp.getValidDate(),
                        null, null, null, null, null);
            } else {
                return new SwipResult(resp.getResultType());
            }

        }
        // A null reply is reported as a failed swipe, not as an exception.
        return new SwipResult(SwipResultType.SWIP_FAILED);
    }


    @Override
    public SwipResult readSimposResult(SwiperReadModel[] model, TrackSecurityPaddingType paddingType, WorkingKey pinWorkingKey, String ped, byte[] presetFactor, String initSessionInfo) {
        // The request takes ped last, after presetFactor and initSessionInfo, unlike this method's
        // own parameter order.
        SimposSwipRequest request = new SimposSwipRequest(model, paddingType, pinWorkingKey, presetFactor, initSessionInfo, ped);
        SimposSwipRequest.SimposSwipResponse resp = (SimposSwipRequest.SimposSwipResponse) $(request, TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (resp != null) {
            if (resp.getResultType() == SwipResultType.SUCCESS) {
                // Encrypted reads add KSN, track random, extra info and track MAC; the sixth field
                // is left null.
                return new SwipResult(resp.getFirstTrackData(), resp.getSecondTrackData(), resp.getThirdTrackData(), resp.getAccount(), resp.getValidDate(), null,
                        resp.getKsn(), resp.getTrackRandom(), resp.getExtInfo(), resp.getTrackMac());
            } else {
                return new SwipResult(resp.getResultType());
            }
        }
        return new SwipResult(SwipResultType.SWIP_FAILED);
    }

}
