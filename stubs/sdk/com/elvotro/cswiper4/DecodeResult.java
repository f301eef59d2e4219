// Stand-in for the Elvotro audio-reader SDK (not served by any registry): why a swipe could not be
// decoded (CSwiperStateChangedListener.onDecodeError). The app only names the type.
package com.elvotro.cswiper4;

public enum DecodeResult {
}
