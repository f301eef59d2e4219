/*
 * Module interface that starts a QPBOC transaction and returns its EmvTransInfo, given an amount
 * and timeout, optionally with transaction type and processing option.
 */
package com.newland.me11.mtype.module.common.emv;

import com.newland.me11.mtype.Module;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public interface QPBOCModule extends Module {



    EmvTransInfo startQPBOC(BigDecimal amount,long timeout, TimeUnit unit);

    EmvTransInfo startQPBOC(int transType, int procOption, BigDecimal bigDecimal,long timeout, TimeUnit unit);

}
