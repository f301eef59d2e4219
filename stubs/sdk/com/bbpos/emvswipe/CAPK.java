// Stand-in for the BBPOS EmvSwipe audio-reader SDK (not served by any registry): the CA public key
// bean that the reader reports in onReturnCAPKList/onReturnCAPKDetail. The app only names the type.
package com.bbpos.emvswipe;

public class CAPK {
}
