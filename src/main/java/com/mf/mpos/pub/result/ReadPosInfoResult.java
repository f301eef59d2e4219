/*
 * Holds the device identity, initialisation status and version strings read from the POS,
 * alongside the shared communication result.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/**获取POS当前状态
 */
public class ReadPosInfoResult extends CommResult {
	public String sn;
	public CommEnum.POSSTATUS initStatus;
	public byte btype;
	public String posVer;
	public String dataVer;
	public String customInfo;
}
