/*
 * Builds a card-read request whose fields are laid out by FieldSpec annotations: a one-byte mask
 * of enabled readers, a one-byte timeout and a screen-text field declared as 44 bytes. The
 * constructor turns the given ModuleType array into that mask. The nested result class turns a
 * returned mask back into ModuleType values using the same three bits. ResultBinding ties the
 * request to a two-byte tag and to CardReadResult as its final result type.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.log.DeviceLogger;
import com.newland.me11.mtype.log.DeviceLoggerFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

@ResultBinding(tag={(byte)0xd1, 0x01}, finalResultType=CardReadRequest.CardReadResult.class)
public class CardReadRequest extends AbstractRequest {
    // Bit flags OR-ed into modelMask: swiper 1, IC card 2, NC card 4, so swiper plus IC card gives
    // 3.
    private static final int MASK_SWIPER = 1 << 0;
    private static final int MASK_ICCARD = 1 << 1;
    private static final int MASK_NC_ICCARD = 1 << 2;

    private DeviceLogger logger = DeviceLoggerFactory.getLogger(CardReadRequest.class);

    @FieldSpec(label="读卡模式", position=0, length=1, count=1, converterType=ByteSerializer.class)
    private byte modelMask = 0;
    @FieldSpec(label="超时时间", position=2, length=1, count=1, converterType=IntegerSerializer.class)
    private int timeout;
    
    @FieldSpec(label="屏显信息", position=3, length=44, converterType=ByteArraySerializer.class)
    private byte[] screenShow = new byte[0];

    // Duplicates in supportedCardTypes do no harm, because OR-ing the same bit twice changes
    // nothing. An empty array leaves the mask at 0, and any other module type aborts construction.
    private CardReadRequest(ModuleType[] supportedCardTypes, int timeout) {
        for (ModuleType moduleType : supportedCardTypes) {
            if (moduleType == ModuleType.COMMON_SWIPER) {
                this.modelMask |= MASK_SWIPER;
            } else if (moduleType == ModuleType.COMMON_ICCARD) {
                this.modelMask |= MASK_ICCARD;
            } else if (moduleType == ModuleType.COMMON_NCCARD) {
                this.modelMask |= MASK_NC_ICCARD;
            } else {
                throw new IllegalArgumentException("not supported operation!");
            }
        }
        // The timeout must fit the one-byte field: 255 passes and 256 throws; negative values pass
        // this check.
        if (timeout > (1 << 8) - 1) {
            throw new IllegalArgumentException("not supported timeout!" + timeout);
        }
        this.timeout = timeout;
    }

    public CardReadRequest(ModuleType[] supportedCardTypes, int timeout, String screenShow) {
        this(supportedCardTypes, timeout);
        // A null screenShow keeps the empty default array. Text is encoded as GBK, and if that
        // charset is missing the error is logged and the field also stays empty.
        if (screenShow != null) {
            try {
                this.screenShow = screenShow.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                logger.error("failed to getBytes!", e);
            }
        }
    }

    @Override
    public Request2 createTask() {
        // The task produced for this request is a new SerializableMessage, not the request object
        // itself.
        return new SerializableMessage();
    }

    @Bindable
    public static final class CardReadResult extends FinalResult {
        private static final long serialVersionUID = 7980345612313197152L;
        @FieldSpec(label="开启的读卡模式", position=0, length=1, count=1, converterType=ByteSerializer.class)
        private byte modelMask;

        /**
         * Decodes the mask in fixed order: swiper, IC card, NC card. Mask 5 yields [COMMON_SWIPER,
         * COMMON_NCCARD], mask 0 yields an empty array, and bits above the low three are ignored.
         */
        public ModuleType[] getModuleTypes() {
            List<ModuleType> ret = new ArrayList<ModuleType>();
            if ((modelMask & MASK_SWIPER) != 0) {
                ret.add(ModuleType.COMMON_SWIPER);
            }
            if ((modelMask & MASK_ICCARD) != 0) {
                ret.add(ModuleType.COMMON_ICCARD);
            }
            if ((modelMask & MASK_NC_ICCARD) != 0) {
                ret.add(ModuleType.COMMON_NCCARD);
            }
            return ret.toArray(new ModuleType[ret.size()]);
        }
    }

}
