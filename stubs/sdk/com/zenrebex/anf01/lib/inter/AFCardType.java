// Stand-in for the AnFu reader SDK (not served by any registry): the kind of card the reader detected.
package com.zenrebex.anf01.lib.inter;

public enum AFCardType {
    IC_CARD, MAGNETIC_CARD, RF_CARD
}
