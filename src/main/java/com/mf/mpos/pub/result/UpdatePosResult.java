/*
 * Holds the outcome of one POS update exchange and turns it into a completion check and a display
 * message. An update counts as complete only when communication succeeded, the response code is
 * SUCC, the status is END and bUpdateSucc is set.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.CommEnum.UPDATERESCODE;
import com.mf.mpos.pub.CommEnum.UPDATESTATUS;

/**升级返回结果
 */
public class UpdatePosResult extends CommResult {

	public UPDATERESCODE rescode;
	public UPDATESTATUS resstatus;
	public byte[] info;
	public boolean bUpdateSucc;
	
	public boolean isComplete(){
		return commResult==CommEnum.COMMRET.NOERROR && rescode==UPDATERESCODE.SUCC && resstatus==UPDATESTATUS.END && bUpdateSucc;
	}
	
	public String getErrorMsg(){
		if(commResult!=CommEnum.COMMRET.NOERROR)
			return "通讯失败:"+commResult.toDisplayName();
		// SUCC with END but a false bUpdateSucc is reported as a check error rather than as
		// success.
		if(rescode==UPDATERESCODE.SUCC && resstatus==UPDATESTATUS.END){
			return bUpdateSucc?"升级成功":"校验错误";
		}
		return rescode.toDisplayName()+" "+resstatus.toDisplayName();
		
	}
}
