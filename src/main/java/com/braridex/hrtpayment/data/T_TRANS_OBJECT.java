/*
 * A Serializable record of one card transaction. Its public fields cover terminal and merchant
 * ids, batch and sequence numbers, amounts, card and track data, EMV results, DCC values and
 * status flags. With no constructor or methods, strings start null and numbers start at 0 until
 * other code assigns them.
 */
package com.braridex.hrtpayment.data;

import java.io.Serializable;

public class T_TRANS_OBJECT implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized objects readable after compatible field
     * changes. Without it, Java derives the ID from the class shape, and most edits would break
     * deserialization.
     */
    private static final long serialVersionUID = 1L;

	public String szTID;
	public int    lBatchNum;
	public int    lOrigInvNum;
	public int    lInvNum;
	public int    lOrigSTAN;
	public int    lSTAN;
	public int    iTxnType;

	public String szAppName;
	public String newTid;
	public String newMid;
	public String newMerchantName;
	public int    bVisaSpecial;

	public int    iEMVApprovedOffline;

	public String szPAN;
	public String szTxnDate;
	public String szTxnTime;

	public String szOrigRRN;

	public String szRRN;
	public String szAID;
	public String szAppID;
	public String szTVR;
	public String szTSI;
	public String szATC;
	public String szPINBlock;
	public String szTC;
	public String szIssScriptResult;
	public int    iIssScritResultLen;
	public String szCVMR;
	public int    fCVMSignature;
	public int    fCVMPin;

	public String szCHName;
	public String szCardName;
	public String szServiceCode;
	public String szTPDU;
	/**
	 * Nothing ties iField55Len to szField55, so code changing one must update the other; the same
	 * holds for the reversal and notice pairs.
	 */
	public String szField55;
	public int    iField55Len;
	public String szRVSField55;
	public int    iRVSField55Len;

	public String szNoticeField55;
	public int    iNoticeField55Len;

	public int    iPinEnterCount;

	public int bUseDCC;
	public int iDCCTxnFlag;
	public String szMarkup;
	public String szDCCRate;
	public String szDCCAmt;
	public String szDCCInfo;
	public int iDCCChgFlag;

	public int iAACorARPCErr;
	public int iCardType;
	public int iEntryMode;
	public String chChipStatus;
	public String szTrack1;
	public String szTrack2;
	public String szTrack3;
	public String szMTI;
	public String szCardType;
	public String szProcCode;
	/**
	 * Amounts are plain ints, so any total above Integer.MAX_VALUE overflows.
	 */
	public int    lTxnAmt;
	public int    lTipAmt;
	public int    lOrigTxnAmt;
	public int    lOrigTipAmt;
	public String szTxnOrigDate;
	public int    lPrevTipAmt;
	public String szRespCode;
	public String szApprovalCode;
	public String szOrigApprovalCode;
	public String szNII;
	public String bECSale;
	public String szPOSEntryMode;
	public String szPANSeqNum;
	public String szCVV2;
	public String szExpDate;

	public String szTargetPAN;
	public String szThirdParty;
	public int    uiLengthThirdParty;
	public int    ulOffLineFloat;
	public int    fFloorLimit;
	public String szMID;
	public int    iMerchID;
	public String szMACBlock;
	public int    fOffline;
	public int    fPending;
	public int    fUploaded;
	public int    fAdjusted;
	public int    fVoided;
	public int    fTipsAdjustUploaded;
	public int    fVoidUploaded;
	public int    fVoidRefund;
	public int    fSend;
	public int    iTipsAdjustCount;
	public String szBalaceTxnAmt;
	public String szBalaceTipAmt;
	public String szUserInvNum;
	public int fAmtAdjusted;
	public int fOfflinePiggyBacked;
	public int fFallBack;
	public int fReferral;
	public String szNoCardTxnErrMsg;

	public String szIACDef;
	public String szIACDen;
	public String szIACOnl;
}
