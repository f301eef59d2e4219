// Stand-in for the Newland ME-series SDK (not served by any registry): outcome of a card swipe.
package com.newland.me11.mtype.module.common.swiper;

public enum SwipResultType {
	SUCCESS, SWIP_FAILED
}
