// Stand-in for the MF (MoFang) reader SDK (not served by any registry): firmware source and
// progress callback for Controler.UpdatePos.
package com.mf.mpos.pub;

import java.io.IOException;

public interface IUpdatePosProc {
    void UpdateProcess(int offset, int totalSize);

    int read(byte[] buff, int off, int len) throws IOException;

    int totalsize();
}
