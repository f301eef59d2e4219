// Stand-in for the Landi communication library (not served by any registry): firmware download
// callback. The callers only pass it on, so it declares no methods.
package com.landicorp.liu.comm.api;

public interface DownloadCallback {
}
