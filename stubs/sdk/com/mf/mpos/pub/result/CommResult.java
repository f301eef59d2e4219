// Stand-in for the MF (MoFang) reader SDK (not served by any registry): CommResult, the base of the
// Controler result beans; holds the transport result of the exchange.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class CommResult {
    public CommEnum.COMMRET commResult;
}
