// Stand-in for the MF (MoFang) reader SDK (not served by any registry): EndEmvResult, a result bean of the
// Controler API with the public fields its callers (Controler, BaseSwiper, the app's MoFang
// connection class) read and write.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class EndEmvResult extends CommResult {

}
