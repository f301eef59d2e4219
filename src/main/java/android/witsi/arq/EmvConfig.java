package android.witsi.arq;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * The Class EmvConfig.
 */
public class EmvConfig implements Serializable {

	private String TAG = "emvConfig";
	private boolean D = true;

	/** 高字节为mIcs的字节下标,低字节为位掩码 */
	private final short ICS_TABLE[] = {	0x0080 , 0x0040, 0x0020 ,0x0010
											,0x0008, 0x0004,0x0180,0x0140
											,0x0120, 0x0110,0x0280,0x0240
											,0x0220, 0x0210,0x0208,0x0380
											,0x0340, 0x0320,0x0310,0x0308
											,0x0304, 0x0302,0x0480,0x0440
											,0x0420, 0x0410,0x0408,0x0404
											,0x0402, 0x0401,0x0580, 0x0540
											,0x0520,0x0510,0x0508,0x0504
											,0x0502,0x0680, 0x0640, 0x0620};
	
	/** 高字节为mCap的字节下标,低字节为位掩码 */
	private final short CAP_TABLE[] = {
				0x0080, 0x0040, 0x0020, 0x0180, 0x0140, 0x0120,
				0x0110, 0x0108, 0x0101, 0x0280, 0x0240,	0x0220,
				0x0208};
	
	/** 高字节为mAddCap的字节下标,低字节为位掩码 */
	private final short ADD_CAP_TABLE[] = {
				0x0080, 0x0040, 0x0020, 0x0010, 0x0008, 0x0004, 0x0002, 0x0001, 0x0180 ,
				0x0280, 0x0240, 0x0220, 0x0210, 0x0380, 0x0340, 0x0320, 0x0310, 0x0302,
				0x0301, 0x0480, 0x0440, 0x0420, 0x0410,	0x0408, 0x0404, 0x0402, 0x0401	
				};
	
	/** 高字节为mTransProp的字节下标,低字节为位掩码 */
	private final short TRANS_PROP_TABLE[] = {
									 0x0080,0x0040,0x0020,0x0010,
									 0x0008,0x0004,0x0002,0x0180,
									 0x0140, 0x0380
									 };

	private Status mStatus;

	private boolean mEcIndicator;

	private boolean mSmIndicator;

	private long mTransRefConv;
	
	private byte mType;
	
	private int mTransCurrCode;
	private int mTransCurrExp;
	
	private int mTransRefCurrCode;
	
	private int mTransRefCurrExp;
	
	private int mTermCountryCode;

	private boolean mStatusCheck;

	private int mDefaultDdolLen;
	
	private byte[] mDefaultDdol;
	
	private int mDefaultTdolLen;
	
	private byte[] mDefaultTdol;
	
	private long mAcqId;
	
	private byte[] mTerminalId; /*! < 终端代码FC  B(8)*/
	
	private int mMerCategoryCode;  //2 bytes
	
	private byte[] mMerchantId;  //15
	
	private int mMerchantNameLen;
	
	private byte[] mMerchantName;

	private byte[] mIfdSerialNum;

	private byte[] mIcs;
	
	private byte[] mCap;
	
	private byte[] mAddCap;
	
	private byte[] mTransProp;
	
	/**
	 * Defaults are written out by outEmvConfig as single bytes.
	 */
	private int _pos_entry = 5 ;
	
	private int _fallback_posentry = 0x80;
	
	/**
	 * Instantiates a new emv config.
	 */
	public EmvConfig() {
		// The constructor builds every fixed-size buffer before the init methods run, because
		// those methods write straight into mIcs, mCap, mAddCap and mTransProp.
		mStatus =Status.BCTC_ENB;
		mEcIndicator = true;
		mSmIndicator = true;

		mTransRefConv = 0;
		mType = 0x22;
		
		//2
		 mTransCurrCode = 156;
		//1
		 mTransCurrExp  = 2;
		//2
		 mTransRefCurrCode = 156;
		//1
		mTransRefCurrExp = 2;
		//2
		mTermCountryCode = 156;

		mStatusCheck = true;

		// 128 bytes is the largest DDOL setDefaultDdol and inEmvConfig can store without overflow.
		mDefaultDdol = new byte[128];
		mDefaultDdolLen = 0;
		
		mDefaultTdol = new byte[128];
		mDefaultTdolLen = 0;
		
		
		mAcqId = 0;
		
		mTerminalId = new byte[8];
		
		mMerCategoryCode = 0;  //2 bytes
		
		mMerchantId = new byte[15];
		
		mMerchantNameLen = 0;
		
		mMerchantName = new byte[20];
		
		mIfdSerialNum = new byte[8];
		//7
		mIcs = new byte[7];
		
		//3
		mCap = new byte[3];
		//5
		mAddCap = new byte[5];
		//4
		mTransProp = new byte[4];
		
		icsInit();
		terminalCapInit();
		addTerminalCapInit();
		transPropInit();
	}

	/**
	 * Sets the status.
	 *
	 * @param status the new status
	 * @return 0 成功 其他失败
	 */
	public int setStatus(Status status){
		
		int ret = 0;
		if(status == null){
			ret = -1;
		}else{
			mStatus =status;
		}
		return ret;
		
	}
	public Status getStatus(){
		
		return mStatus;
	}
	public void setEcIndicator(boolean config) {
		mEcIndicator = config;
	}

	/**
	 * Gets the ec indicator.
	 *
	 * @return true, if successful
	 */
	public boolean getEcIndicator() {
		return mEcIndicator;
	}

	/**
	 * Sets the sm indicator.
	 *
	 * @param config the new sm indicator
	 */
	public void setSmIndicator(boolean config) {
		mSmIndicator = config;
	}

	/**
	 * Gets the sm indicator.
	 *
	 * @return true, if successful
	 */
	public boolean getSmIndicator() {
		return mSmIndicator;
	}
	
	/**
	 * 设置终端交易汇率
	 * @param conv 终端交易汇率
	 */	
	public void setTransRefConv(long conv) {
		mTransRefConv = conv;
	}
	
	/**
	 * 获取终端交易汇率
	 * @return 终端交易汇率
	 */	
	public long getTransRefConv() {
		return mTransRefConv;
	}
	/**
	 * 设置终端类型
	 * @param type 终端类型
	 */
	public void setType(byte type) {
		mType = type;
	}
	
	/**
	 * 获取终端类型
	 * @return 终端类型
	 */
	public byte getType() {
		return mType;
	}
	
	/**
	 * Sets the trans curr code.
	 *
	 * @param Code the new trans curr code
	 */
	public void setTransCurrCode(int Code) {
		mTransCurrCode = Code;
	}
	
	/**
	 * Gets the trans curr code.
	 *
	 * @return the trans curr code
	 */
	public int getTransCurrCode() {
		return mTransCurrCode;
	}
	/**
	 * Sets the txn curr exp.
	 *
	 * @param Code the new txn curr exp
	 */
	public void setTransCurrExp(int Code) {
		mTransCurrExp = Code;
	}
	
	/**
	 * Gets the txn curr exp.
	 *
	 * @return the txn curr exp
	 */
	public int getTransCurrExp() {
		return mTransCurrExp;
	}
	
	/**
	 * Sets the txn ref curr code.
	 *
	 * @param Code the new txn ref curr code
	 */
	public void setTransRefCurrCode(int Code) {
		mTransRefCurrCode = Code;
	}
	
	/**
	 * Gets the txn ref curr code.
	 *
	 * @return the txn ref curr code
	 */
	public int getTransRefCurrCode() {
		return mTransRefCurrCode;
	}
	
	/**
	 * Sets the txn ref curr exp.
	 *
	 * @param Code the new txn ref curr exp
	 */
	public void setTransRefCurrExp(int Code) {
		mTransRefCurrExp = Code;
	}
	
	/**
	 * Gets the txn ref curr exp.
	 *
	 * @return the txn ref curr exp
	 */
	public int getTransRefCurrExp() {
		return mTransRefCurrExp;
	}
	
	/**
	 * Sets the terminal country code.
	 *
	 * @param Code the new terminal country code
	 */
	public void setTermCountryCode(int Code) {
		mTermCountryCode = Code;
	}
	
	/**
	 * Gets the terminal country code.
	 *
	 * @return the terminal country code
	 */
	public int getTermCountryCode() {
		return mTermCountryCode;
	}
	
	/**
	 * Sets the status check.
	 *
	 * @param config the new status check
	 */
	public void setStatusCheck(boolean config) {
		mStatusCheck = config;
	}
	
	/**
	 * Gets the status check.
	 *
	 * @return the status check
	 */
	public boolean getStatusCheck() {
		return mStatusCheck;
	}
	
	/**
	 * 设置缺省DDOL
	 * @param dol DDOL
	 * @return 0 成功 其他失败
	 */
	public int setDefaultDdol(String dol) {
		int ret = 0;
		// Two hex digits make one byte, so odd or empty strings are rejected; "9F3704" gives
		// length 3. Strings longer than 256 hex digits overflow the 128-byte buffer in arraycopy.
		if (dol == null || dol.length() % 2 != 0|| dol.length() ==0) {
			ret = -1;
		} else {
			mDefaultDdolLen = dol.length() / 2;		
			System.arraycopy(ArqConverts.hexStringToBytes(dol), 0,
					mDefaultDdol, 0, mDefaultDdolLen);
		}
		return ret;
	}

	/**
	 * 获取缺省DDOL
	 * @return DDOL
	 */
	public String getDefaultDdol() {
		// An empty DDOL is reported as null, not as an empty string.
		return (mDefaultDdolLen ==0 ?null:ArqConverts.bytesToHexString(mDefaultDdol, 0,mDefaultDdolLen));		
	}
	
	/**
	 * 设置缺省TDOL
	 * @param dol TDOL
	 * @return 0 成功 其他失败
	 */
	public int setDefaultTdol(String dol) {
		int ret = 0;
		if (dol == null || dol.length() % 2 != 0|| dol.length() == 0) {
			ret = -1;
		} else {
			
			mDefaultTdolLen = dol.length() / 2;
		
			System.arraycopy(ArqConverts.hexStringToBytes(dol), 0,
					mDefaultTdol, 0, mDefaultTdolLen);
		}
		return ret;
	}

	/**
	 * 获取缺省TDOL
	 * @return TDOL
	 */
	public String getDefaultTdol() {
		return (mDefaultTdolLen ==0?null:ArqConverts.bytesToHexString(mDefaultTdol, 0, mDefaultTdolLen));
	}
	
	/**
	 * 设置收单行代码
	 * @param id 收单行代码
	 */
	public void setAcqId(long id) {
		
		mAcqId  = id;
	}
	
	/**
	 * 获取收单行代码
	 * @return 收单行代码
	 */
	public long getAcqId() {
		
		return mAcqId;
	}
	
	/**
	 * 设置终端号
	 * @param terminalId 终端号
	 * @return 0 成功 其他失败
	 */
	public int setTerminalId(String terminalId)
	{
			int ret = 0;
			try {
				// The limit is counted in GB2312 bytes, not characters, so a two-byte character
				// uses up two of the 8 slots.
				if(terminalId == null ||terminalId.length() ==0 || terminalId.getBytes("GB2312").length > 8){
					ret = -1;
				}else{
				      // Clearing first keeps a shorter new value from leaving old trailing bytes,
				      // which getTerminalId would otherwise read back up to the first zero.
				      ArqConverts.memset(mTerminalId, 0, (byte)0x00, mTerminalId.length); 		
				      System.arraycopy(terminalId.getBytes("GB2312"), 0, mTerminalId, 0, terminalId.getBytes("GB2312").length);
				}
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
			return ret;
	}
	
	/**
	 * 获取终端号
	 * @return 终端号
	 */
	public String getTerminalId() {
		String ret =null;
		try {
			// The string ends at the first zero byte, so an id containing a zero byte is cut
			// short.
			ret = new String(mTerminalId,0,ArqConverts.strlen(mTerminalId),"GB2312");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 设置商户类型码
	 * @param code 商户类型码
	 */
	public void setMerCategoryCode(int code)
	{
		mMerCategoryCode =code;
	}
	/**
	 * 取商户类型码
	 * @return 商户类型码
	 */
	public long getMerCategoryCode()
	{
		return mMerCategoryCode;
	}
	
	/**
	 * 设置商户号
	 * @param MerchantId 商户号
	 * @return 0 成功 其他失败
	 */
	public int setMerchantId(String MerchantId) {
		int ret = 0;
		
		try {
			if(MerchantId == null ||MerchantId.length() ==0 || MerchantId.getBytes("GB2312").length > 15){
				ret = -1;
			}else{
			      ArqConverts.memset(mMerchantId, 0, (byte)0x00, mMerchantId.length); 		
			      System.arraycopy(MerchantId.getBytes("GB2312"), 0, mMerchantId, 0, MerchantId.getBytes("GB2312").length);
			}
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * 获取商户号
	 * @return 商户号
	 */
	public String getMerchantId() {
		String ret=null;
		try {
			ret = new String(mMerchantId,0,ArqConverts.strlen(mMerchantId),"GB2312");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 设置商户名称
	 * @param name 商户名称
	 * @return 0 成功 其他失败
	 */
	public int setMerchantName(String name)
	{
		int ret = 0;
		try {
			if(name == null ||name.length() ==0 || name.getBytes("GB2312").length > 20){
				ret = -1;
			}else{
				// The length is stored separately here, because the getter reads by
				// mMerchantNameLen instead of scanning for a zero byte.
				for (int i = 0; i < mMerchantName.length; i++) mMerchantName[i] = 0;
				mMerchantNameLen = name.getBytes("GB2312").length;
			      System.arraycopy(name.getBytes("GB2312"), 0, mMerchantName, 0,mMerchantNameLen);
			}
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return ret;
		
	}
	
	/**
	 * 获取商户名称
	 * @return 商户名称
	 */
	public String getMerchantName() {
		String ret = null;
		try {
			// Before any name is set the length is 0, so this returns an empty string, not null.
			ret = new String(mMerchantName,0,mMerchantNameLen,"GB2312");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 设置终端接口设备的序列号
	 * @param ifd 终端接口设备的序列号
	 * @return 0 成功 其他失败
	 */
	public int setIfdSerialNum(String ifd){
		int ret = 0;
		try {
			if(ifd == null ||ifd.length() ==0 || ifd.getBytes("GB2312").length > 8){
				ret = -1;
			}else{
			      ArqConverts.memset(mIfdSerialNum, 0, (byte)0x00, mIfdSerialNum.length); 		
			      System.arraycopy(ifd.getBytes("GB2312"), 0, mIfdSerialNum, 0, ifd.getBytes("GB2312").length);
			}
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取终端接口设备的序列号
	 * @return 终端接口设备的序列号
	 */
	public String getIfdSerialNum() {
		String ret = null;
		try {
			ret = new String(mIfdSerialNum,0,ArqConverts.strlen(mIfdSerialNum),"GB2312");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 设置ICS选项
	 * @param opt ICS选项
	 * @return 0 成功 其他失败
	 */
	public int icsOptSet(ICS opt) {
		int ret = 0;
		if(opt == null){
			ret = -1;
		}else{
		// Each table entry packs a byte index in the high byte and a bit mask in the low byte:
		// 0x0180 sets mask 0x80 in mIcs[1]. Table order must match the ICS enum order exactly,
		// because lookup is by ordinal.
		int val =  ICS_TABLE[opt.ordinal()];

			// Setting ORs in the mask and leaves the other bits of that byte unchanged.
			mIcs[(val >> 8)] |= (val & 0x00FF);
		}
		return ret;
	}
	
	/**
	 * 删除ICS选项
	 * @param opt ICS选项
	 * @return 0 成功 其他失败
	 */
	public int icsOptUnSet(ICS opt) {
		int ret = 0;
		if(opt == null){
			ret = -1;
		}else{
		int val =  ICS_TABLE[opt.ordinal()];

			// Clearing ANDs with the inverted mask, so only this option's bit changes.
			mIcs[(val >> 8)] &= ~(val & 0x00FF);
		}
		return ret;
	}
	
	/**
	 * 获取是否设置了该ICS选项
	 * @param opt ICS选项
	 * @return 是否设置
	 */
	public boolean icsOptGet(ICS opt) {
		boolean ret = false;
		if(opt == null){
			// Unboxing a null Boolean throws NullPointerException, so a null option makes this
			// getter throw instead of returning a value.
			ret = (Boolean) null;
		}else{
		int val =  ICS_TABLE[opt.ordinal()];

	// The mask is at most 0x80, and a byte ANDed with a positive int mask stays non-negative, so
	// "> 0" is true exactly when the bit is set.
	if (( mIcs[(val >> 8)] & (val & 0x00FF)) > 0)
		ret =true;
		}
		return ret;
	}
	
	
	/**
	 * 初始化ICS.
	 */
	public void icsInit()
	{
		icsOptSet(ICS.AS_Support_PSE);
		icsOptSet(ICS.AS_Support_CardHolder_Confirm);
		icsOptSet(ICS.AS_Support_Prefferd_Order);
		icsOptSet(ICS.AS_Support_Partial_AID);
		icsOptUnSet(ICS.AS_Support_Multi_Language);
		icsOptSet(ICS.AS_Support_Common_Charset);
		
		icsOptSet(ICS.DA_Support_IPKC_Revoc_Check);
		icsOptSet(ICS.DA_Support_Default_DDOL);
		icsOptSet(ICS.DA_Support_CAPKLoad_Fail_Action);
		icsOptSet(ICS.DA_Support_CAPK_Checksum);
		
		icsOptSet(ICS.CV_Support_Bypass_PIN);
		icsOptSet(ICS.CV_Support_PIN_Try_Counter);
		icsOptSet(ICS.CV_Support_Fail_CVM);
		icsOptSet(ICS.CV_Support_Amounts_before_CVM);
		icsOptUnSet(ICS.CV_Support_Bypass_ALL_PIN);

		icsOptSet(ICS.TRM_Support_FloorLimit);
		icsOptSet(ICS.TRM_Support_RandomSelect);
		icsOptSet(ICS.TRM_Support_VelocityCheck);
		icsOptSet(ICS.TRM_Support_TransLog);
		icsOptSet(ICS.TRM_Support_ExceptionFile);
		icsOptUnSet(ICS.TRM_Support_AIPBased);
		icsOptUnSet(ICS.TRM_Use_EMV_LogPolicy);
		
		icsOptSet(ICS.TAA_Support_TAC);
		icsOptUnSet(ICS.TAA_Support_DAC_before_1GenAC);
		icsOptSet(ICS.TAA_Support_DAC_after_1GenAC);
		icsOptUnSet(ICS.TAA_Support_Skip_DAC_OnlineFail);
		icsOptSet(ICS.TAA_Support_DAC_OnlineFail);
		icsOptSet(ICS.TAA_Support_CDAFail_Detected);
		icsOptSet(ICS.TAA_Support_CDA_Always_in_ARQC);
		icsOptSet(ICS.TAA_Support_CDA_Alawys_in_2TC);
		
		icsOptUnSet(ICS.CP_Support_Force_Online);
		icsOptUnSet(ICS.CP_Support_Force_Accept);
		icsOptSet(ICS.CP_Support_Advices);
		icsOptSet(ICS.CP_Support_Issuer_VoiceRef);
		icsOptSet(ICS.CP_Support_Batch_Data_Capture);
		icsOptSet(ICS.CP_Support_Online_Data_capture);
		icsOptSet(ICS.CP_Support_Default_TDOL);
		
		icsOptUnSet(ICS.MISC_Support_Account_Select);
		icsOptSet(ICS.MISC_Support_ISDL_Greater_than_128);
		icsOptSet(ICS.MISC_Support_Internal_Date_Mana);
	}

	/**
	 * 设置终端能力
	 * @param opt 终端能力
	 * @return 0 成功 其他失败
	 */
	public int terminalCapSet(CAP opt)
	{
		int ret = 0;
		if(opt == null){
			ret = -1;
		}else{
		int val =  CAP_TABLE[opt.ordinal()];

			mCap[(val>> 8 )] |= (val & 0x00FF);
		}
		return ret;
	}

	/**
	 * 删除终端能力
	 * @param opt 终端能力
	 * @return 0 成功 其他失败
	 */
	public int terminalCapUnSet(CAP opt)
	{
		int ret = 0;
		if(opt == null){
			ret = -1;
		}else{
		int val =  CAP_TABLE[opt.ordinal()];

			// The high byte of each CAP_TABLE entry is 0 to 2, matching the three bytes of mCap.
			mCap[(val >> 8) &0xFFFF] &= ~(val & 0x00FF);
		}
		return ret;
	}

	/**
	 * 获取是否存在该终端能力
	 * @param opt 终端能力
	 * @return 是否存在
	 */
	public boolean terminalCapGet(CAP opt)
	{
		boolean ret = false;
		if(opt == null){
			ret = (Boolean) null;
		}else{
		int val =  CAP_TABLE[opt.ordinal()];

		if((mCap[(val >> 8) &0x00FF] & (val &0x00FF)) >0)
			ret =true;
		}
		return ret;
	}

	/**
	 * 初始化终端能力
	 */
	public void terminalCapInit()
	{
		terminalCapSet(CAP.TC_Manual_Key_Entry);
		terminalCapSet(CAP.TC_Magnetic_Stripe);
		terminalCapSet(CAP.TC_IC_With_Contacts);
		terminalCapSet(CAP.TC_Plaintext_PIN);
		terminalCapSet(CAP.TC_Enciphered_PIN_Online);
		terminalCapUnSet(CAP.TC_Signature_Paper);
		terminalCapSet(CAP.TC_Enciphered_PIN_Offline);
		terminalCapSet(CAP.TC_No_CVM_Required);
		terminalCapSet(CAP.TC_Cardholder_Cert);
		terminalCapSet(CAP.TC_SDA);
		terminalCapSet(CAP.TC_DDA);
		terminalCapUnSet(CAP.TC_Card_Capture);
		terminalCapSet(CAP.TC_CDA);
	}

	/**
	 * 设置终端附加性能,见ADD_CAP Table
	 * @param opt 终端附加性能索引
	 * @return 0 成功 其他失败
	 */
	public int addTerminalCapSet(ADD_CAP opt)
	{
		int ret = 0;
		if(opt == null){
			ret = -1;
		}else{
		int val =  ADD_CAP_TABLE[opt.ordinal()];

			// Each entry names one byte of mAddCap and one bit in it, so set, unset and get act
			// on that single bit.
			mAddCap[(val >>8) &0xFFFF] |= (val&0x00FF);
		}
		return ret;
	}
	
	/**
	 * 删除终端附加性能,见ADD_CAP Table
	 * @param opt 终端附加性能索引
	 * @return 0 成功 其他失败
	 */
	public int addTerminalCapUnSet(ADD_CAP opt)
	{
		int ret = 0;
		if(opt == null){
			ret = -1;
		}else{
		int val =  ADD_CAP_TABLE[opt.ordinal()];

			mAddCap[(val >>8) &0xFFFF] &= ~(val&0x00FF) ;
		}
		return ret;
	}
	
	/**
	 * 获取是否存在该终端附加性能,见ADD_CAP Table
	 * @param opt 终端附加性能索引
	 * @return 是否存在
	 */
	public boolean addTerminalCapGet(ADD_CAP opt)
	{
		boolean ret = false;
		if(opt == null){
			ret = (Boolean) null;
		}else{
		int val =  ADD_CAP_TABLE[opt.ordinal()];

			if((mAddCap[(val >>8 )&0x00FF] & (val&0x00FF)) > 0)
				ret  = true;
		}
		return ret;
	}
	
	
	/**
	 * 初始化终端附加性能
	 */
	public void addTerminalCapInit() 
	{

		addTerminalCapSet(ADD_CAP.ATC_Cash);
		addTerminalCapSet(ADD_CAP.ATC_Goods);
		addTerminalCapSet(ADD_CAP.ATC_Services);
		addTerminalCapSet(ADD_CAP.ATC_Cashback);
		addTerminalCapSet(ADD_CAP.ATC_Inquiry);
		addTerminalCapSet(ADD_CAP.ATC_Transfer);
		addTerminalCapSet(ADD_CAP.ATC_Payment);
		addTerminalCapSet(ADD_CAP.ATC_Administrative);
		addTerminalCapSet(ADD_CAP.ATC_Cash_Deposit);
		addTerminalCapSet(ADD_CAP.ATC_Numeric_Keys);
		addTerminalCapSet(ADD_CAP.ATC_Alphabetic_Special_Keys);
		addTerminalCapSet(ADD_CAP.ATC_Command_Keys);
		addTerminalCapSet(ADD_CAP.ATC_Function_Keys);
		addTerminalCapUnSet(ADD_CAP.ATC_Print_Attendant);
		addTerminalCapUnSet(ADD_CAP.ATC_Print_Cardholder);
		addTerminalCapSet(ADD_CAP.ATC_Display_Attendant);
		addTerminalCapUnSet(ADD_CAP.ATC_Display_Cardholder);

		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_10);
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_9);
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_8);
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_7);
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_6);
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_5);
		
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_4);
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_3);
		addTerminalCapUnSet(ADD_CAP.ATC_Code_Table_2);
		addTerminalCapSet(ADD_CAP.ATC_Code_Table_1);
	}
	
	/**
	 * 设置交易属性
	 * @param opt 交易属性
	 * @return 0 成功 其他失败
	 */
	public int  transPropSet(TRANS_PROP opt)
	{
		int ret = 0;
		if(opt == null){
			ret = -1;
		}else{
		int val = TRANS_PROP_TABLE[opt.ordinal()];

		// The last TRANS_PROP_TABLE entry, 0x0380, is at ordinal 9 and uses byte 3 of mTransProp;
		// byte 2 is never touched by any option.
		mTransProp[(val >>8) &0xFFFF] |=(val &0x00FF) ;
		}
		return ret;
	}
	/**
	 * 删除交易属性
	 * @param opt 交易属性
	 * @return 0 成功 其他失败
	 */
	public int  transPropUnSet(TRANS_PROP opt)
	{
		int ret = 0;
		if(opt == null){
			ret = -1;
		}else{
		int val = TRANS_PROP_TABLE[opt.ordinal()];

		mTransProp[(val >>8) &0xFFFF] &= ~(val &0x00FF) ;
		}
		return ret;
	}
	/**
	 * 获取是否存在该交易属性
	 * @param opt 交易属性
	 * @return 是否存在
	 */
	public boolean  transPropGet(TRANS_PROP opt)
	{
		boolean ret = false;
		if(opt == null){
			ret = (Boolean) null;
		}else{
		int val = TRANS_PROP_TABLE[opt.ordinal()];

			if((mTransProp[(val >>8) &0x00FF] & (val &0x00FF))> 0)
				ret = true;
		}
		return ret;
	}
	/**
	 * 交易属性初始化
	 */
	public void transPropInit() 
	{

		// The defaults are applied over a freshly zeroed array, so the UnSet calls only document
		// intent and change nothing.
		transPropUnSet(TRANS_PROP.EMV_PROP_MSD);

		transPropUnSet(TRANS_PROP.EMV_PROP_PBOCCLSS);
		transPropSet(TRANS_PROP.EMV_PROP_QPBOC);
		transPropSet(TRANS_PROP.EMV_PROP_PBOC);
		transPropUnSet(TRANS_PROP.EMV_PROP_OFFLINE_ONLY);
		transPropSet(TRANS_PROP.EMV_PROP_ONLINEPIN);
		transPropSet(TRANS_PROP.EMV_PROP_SIGNATURE);
		transPropSet(TRANS_PROP.EMV_PROP_FDDA01);
	}
	
	/**
	 * Gets the byte value of a status.
	 *
	 * @param status the status
	 * @return the byte val
	 */
	private byte getStatusVal(Status status) {
		byte val = 0;

		// A switch on an enum throws NullPointerException when status is null; any value without a
		// case maps to 0.
		switch (status) {

		case BCTC_ENB:
			val =1;
			break;
		case PBOC2_ENB:
			val = 2;
			break;
		case VISA_ENB:
			val = 4;
			break;
		case MASTERCARD_ENB:
			val = 8;
			break;
		case JCB_ENB:
			val = 16;
			break;
		case AMEX_ENB:
			val = 32;
			break;
			default:
				break;
		}
		return val;
	}

	/**
	 * Gets the byte value of an indicator.
	 *
	 * @param indicator the indicator
	 * @return the byte val
	 */
	private byte getIndicatorVal(boolean indicator) {
		byte val;

		if (indicator) {
			val = 1;
		} else {
			val = 0;
		}
		return val;
	}
	/**
	 * 设置输入方式
	 * @param posEntry  输入方式
	 */
	public void setPosEntry(int posEntry) {
		_pos_entry = posEntry;
	}
	/**
	 * 获取输入方式
	 * @return 输入方式
	 */
	public int getPosEntry() {
		return _pos_entry;
	}
	
	/**
	 * 设置降级交易是输入方式
	 * @param fallbackPosentry  降级交易是输入方式
	 */
	public void setFallbackPosentry(int fallbackPosentry) {
		_fallback_posentry = fallbackPosentry;
	}
	/**
	 * 获取降级交易是输入方式
	 * @return 降级交易是输入方式
	 */
	public int getFallbackPosentry() {
		return _fallback_posentry;
	}
	
	/**
	 * 将配置按字节写入out
	 *
	 * @param out 参数输出
	 * @param pos 起始位置
	 * @return 写入的字节数
	 */
	protected int outEmvConfig(byte[] out, int pos)
	{
		// Layout is fixed-order and must stay in step with inEmvConfig field by field; the caller
		// has to size out for the variable DDOL, TDOL and merchant name lengths (up to 128, 128
		// and 20 bytes).
		int getpos =pos;
		// Status is written as a single bit value (1, 2, 4, 8, 16, 32), which is the inverse of
		// getStatusEnum.
		out[getpos++] = getStatusVal(mStatus);
		
		out[getpos++] = getIndicatorVal(mEcIndicator);
		out[getpos++] = getIndicatorVal(mSmIndicator);
		// mTransRefConv is packed into 4 BCD bytes, so it holds at most eight decimal digits.
		ArqConverts.dec2Bcd(mTransRefConv, out, getpos, 4);
		getpos += 4;
		out[getpos++] = mType;
		// A currency code such as 156 takes 2 BCD bytes and is written as 0x01 0x56.
		ArqConverts.dec2Bcd(mTransCurrCode, out, getpos, 2);
		getpos += 2;
		ArqConverts.dec2Bcd(mTransCurrExp, out, getpos, 1);
		getpos += 1;
		ArqConverts.dec2Bcd(mTransRefCurrCode, out, getpos, 2);
		getpos += 2;
		ArqConverts.dec2Bcd(mTransRefCurrExp, out, getpos, 1);
		getpos += 1;
		ArqConverts.dec2Bcd(mTermCountryCode, out, getpos, 2);
		getpos += 2;
		out[getpos++] = getIndicatorVal(mStatusCheck);
		
		// Only the low byte of the length is written, so the one-byte prefix can describe lengths
		// up to 255 even though the buffer holds 128.
		out[getpos++] = (byte)(mDefaultDdolLen & 0x00FF);
		if(mDefaultDdolLen > 0)
		{
			System.arraycopy(mDefaultDdol, 0, out, getpos, mDefaultDdolLen);
		    getpos += mDefaultDdolLen;
		}
		out[getpos++] = (byte)(mDefaultTdolLen & 0x00FF);
		if(mDefaultTdolLen > 0)
		{
			System.arraycopy(mDefaultTdol, 0, out, getpos, mDefaultTdolLen);
		    getpos += mDefaultTdolLen;
		}
		
		// Six BCD bytes hold twelve decimal digits of the acquirer id.
		ArqConverts.dec2Bcd(mAcqId, out, getpos,6);
		getpos += 6;
		// The full fixed width is copied, including trailing zero padding left by setTerminalId,
		// so readers see a NUL-padded field.
		System.arraycopy(mTerminalId, 0, out, getpos, 8);		
		getpos += 8;
		
		ArqConverts.dec2Bcd(mMerCategoryCode, out, getpos, 2);
		getpos +=2;
		System.arraycopy(mMerchantId, 0, out, getpos, 15);		
		getpos += 15;
		
		out[getpos++] = (byte)mMerchantNameLen;
		System.arraycopy(mMerchantName, 0, out, getpos, mMerchantNameLen);	
		getpos = getpos+mMerchantNameLen;
		
		System.arraycopy(mIfdSerialNum, 0, out, getpos, 8);	
		getpos = getpos+8;
		
		System.arraycopy(mIcs, 0, out, getpos, 7);	
		getpos = getpos+7;
		
		System.arraycopy(mCap, 0, out, getpos, 3);	
		getpos = getpos+3;
		
		System.arraycopy(mAddCap, 0, out, getpos, 5);	
		getpos = getpos+5;
		
		System.arraycopy(mTransProp, 0, out, getpos, 4);	
		getpos = getpos+4;

		// Entry modes are stored as one byte each, so only the low 8 bits survive: 0x80 stays
		// 0x80, 0x180 becomes 0x80.
		out[getpos++] = (byte)(getPosEntry() & 0x00FF);
		out[getpos++] = (byte)(getFallbackPosentry() & 0x00FF);
		return getpos-pos;
	}

	/**
	 * Gets the status for a byte value.
	 *
	 * @param val the byte value
	 * @return the status, or null if unknown
	 */
	private Status getStatusEnum(int val) {
		Status status=null;

		switch (val) {
		case 1:
			status = Status.BCTC_ENB;
			break;
		case 2:
			status = Status.PBOC2_ENB;
			break;
		case 4:
			status = Status.VISA_ENB;
			break;
		case 8:
			status = Status.MASTERCARD_ENB;
			break;
		case 16:
			status = Status.JCB_ENB;
			break;
		case 32:
			status = Status.AMEX_ENB;
			break;
		}
		return status;
	}

	/**
	 * Gets the indicator for a byte value.
	 *
	 * @param val the byte value
	 * @return the indicator
	 */
	private boolean getIndicatorBoolean(int val) {
		boolean indicator;

		// Bytes are signed, so a stored 0x80 to 0xFF reads as negative and gives false; only 0x01
		// to 0x7F give true.
		if (val > 0) {
			indicator = true; 
		} else {
			indicator = false; 
		}
		return indicator;
	}

	/**
	 * 从in中按字节读取配置
	 *
	 * @param in 参数输入
	 * @param pos 起始位置
	 * @return 读取的字节数
	 */
	protected int inEmvConfig(byte[] in, int pos)
	{
		if (D)	Log.i(TAG, "inEmvConfig  pos = " + pos);
		
		int getpos =pos;
		// The byte is sign-extended, so any value outside 1, 2, 4, 8, 16 and 32 (including 0 and
		// negative bytes) leaves mStatus null, which outEmvConfig then passes to a switch that
		// throws on null.
		mStatus = (getStatusEnum(in[getpos++]));
		mEcIndicator = (getIndicatorBoolean(in[getpos++]));
		mSmIndicator = (getIndicatorBoolean(in[getpos++]));
		
		mTransRefConv = (ArqConverts.bcd2Dec(in, getpos, 4));
		getpos +=4;
		mType =(in[getpos++]);
		
		//2
		 mTransCurrCode = (int)ArqConverts.bcd2Dec(in, getpos, 2);
		 getpos +=2;
		//1
		 mTransCurrExp  =(int) ArqConverts.bcd2Dec(in, getpos, 1);
		 getpos +=1;

		//2
		 mTransRefCurrCode = (int)ArqConverts.bcd2Dec(in, getpos, 2);
		 getpos +=2;

		//1
		mTransRefCurrExp = (int)ArqConverts.bcd2Dec(in, getpos, 1);
		getpos +=1;
		//2
		mTermCountryCode = (int)ArqConverts.bcd2Dec(in, getpos, 2);
		getpos +=2;
		
		mStatusCheck = (getIndicatorBoolean(in[getpos++]));
		
	  	// The 0xFF mask turns the signed byte into 0..255; a length above 128 would overrun
	  	// mDefaultDdol and throw from arraycopy.
	  	mDefaultDdolLen =( in[getpos++] & 0xFF);
	  	if (D)	Log.i(TAG, "inEmvConfig  mDefaultDdolLen = " + mDefaultDdolLen);
		if(mDefaultDdolLen > 0)
		{
			System.arraycopy(in, getpos, mDefaultDdol, 0, mDefaultDdolLen);
		    getpos += mDefaultDdolLen;
		}
		mDefaultTdolLen =( in[getpos++] & 0xFF);
		if (D)	Log.i(TAG, "inEmvConfig  mDefaultTdolLen = " + mDefaultTdolLen);

		if(mDefaultTdolLen > 0)
		{
			System.arraycopy(in, getpos, mDefaultTdol, 0, mDefaultTdolLen);
		    getpos += mDefaultTdolLen;
		}
		mAcqId = (long)ArqConverts.bcd2Dec(in, getpos, 6);
		getpos += 6;

		System.arraycopy(in, getpos, mTerminalId, 0, 8);			
		getpos += 8;

		mMerCategoryCode =(int) ArqConverts.bcd2Dec(in, getpos, 2);
		getpos +=2;
		
		System.arraycopy(in, getpos, mMerchantId, 0, 15);			
		getpos += 15;
		
		// The merchant name length is read as 0..255 but must not exceed the 20-byte buffer.
		mMerchantNameLen = (in[getpos++]&0xFF);
		if (D)	Log.i(TAG, "inEmvConfig  mMerchantNameLen = " + mMerchantNameLen);
		// The merchant name buffer is 20 bytes, so a stored length above 20 throws here.
		System.arraycopy(in, getpos, mMerchantName, 0,mMerchantNameLen);
		getpos = getpos+mMerchantNameLen;
		
		System.arraycopy(in, getpos, mIfdSerialNum, 0,8 );
		getpos = getpos+8;
		
		System.arraycopy(in, getpos, mIcs, 0, 7);			
		getpos = getpos+7;
		
		System.arraycopy(in, getpos, mCap, 0, 3);			
		getpos = getpos+3;
		
		System.arraycopy(in, getpos, mAddCap, 0,5);	
		getpos = getpos+5;
		
		System.arraycopy(in, getpos,mTransProp,0, 4);	
		getpos = getpos+4;

		setPosEntry((int)(in[getpos++] & 0x00FF));
		setFallbackPosentry((int)(in[getpos++] & 0x00FF));
		// Returns the number of bytes consumed, which callers use to advance to the next record.
		return getpos-pos;
	}

	/**
	 * The Enum Status.
	 */
	public enum Status implements Serializable{

	 BCTC_ENB,
 PBOC2_ENB,
 VISA_ENB,		
	 MASTERCARD_ENB,
		
	 JCB_ENB,
	 
	 AMEX_ENB};
	
	/**
	 * The Enum ICS.
	 */
	public enum ICS implements Serializable{ //40
		
		/*Byte1-Application Selection Facilities*/
		AS_Support_PSE,
		
		AS_Support_CardHolder_Confirm,
		
		AS_Support_Prefferd_Order,
		
		AS_Support_Partial_AID,
		
		AS_Support_Multi_Language,
		
		AS_Support_Common_Charset,
		
		/*Byte2-Data Authentication Facilities*/
		DA_Support_IPKC_Revoc_Check,
		
		DA_Support_Default_DDOL,
		
		DA_Support_CAPKLoad_Fail_Action,
		
		DA_Support_CAPK_Checksum,
		
		/*Byte3-CVM Facilities*/
		CV_Support_Bypass_PIN,
		
		CV_Support_PIN_Try_Counter,
		
		CV_Support_Fail_CVM,
		
		CV_Support_Amounts_before_CVM,
		
		CV_Support_Bypass_ALL_PIN,
		
		/*Byte4-Terminal Risk Management Facilities*/
		TRM_Support_FloorLimit,
		
		TRM_Support_RandomSelect,
		
		TRM_Support_VelocityCheck,
		
		TRM_Support_TransLog,
		
		TRM_Support_ExceptionFile,
		
		TRM_Support_AIPBased,
		
		TRM_Use_EMV_LogPolicy,
		
		/*Byte5-Terminal Action Analysis*/
		TAA_Support_TAC,
		
		TAA_Support_DAC_before_1GenAC,
		
		TAA_Support_DAC_after_1GenAC,
		
		TAA_Support_Skip_DAC_OnlineFail,
		
		TAA_Support_DAC_OnlineFail,
		
		TAA_Support_CDAFail_Detected,
		
		TAA_Support_CDA_Always_in_ARQC,
		
		TAA_Support_CDA_Alawys_in_2TC,
		
		/*Byte6*/
		CP_Support_Force_Online,
		
		CP_Support_Force_Accept,
		
		CP_Support_Advices,
		
		CP_Support_Issuer_VoiceRef,
		
		CP_Support_Batch_Data_Capture,
		
		CP_Support_Online_Data_capture,
		
		CP_Support_Default_TDOL,
		
		/*Byte7*/
		MISC_Support_Account_Select,
		
		MISC_Support_ISDL_Greater_than_128,
		
		MISC_Support_Internal_Date_Mana
	};

	/**
	 * The Enum CAP.
	 */
	public enum CAP implements Serializable{ //13
		
		/*Byte1*/
		TC_Manual_Key_Entry,

		TC_Magnetic_Stripe,

		TC_IC_With_Contacts,

		/*Byte2*/
		TC_Plaintext_PIN,

		TC_Enciphered_PIN_Online,

		TC_Signature_Paper,

		TC_Enciphered_PIN_Offline,

		TC_No_CVM_Required,

		TC_Cardholder_Cert,

		/*Byte3*/
		TC_SDA,

		TC_DDA,

		TC_Card_Capture,

		TC_CDA};
  	

	/**
	 * The Enum ADD_CAP.
	 */
	public enum ADD_CAP implements Serializable {	//27
  		
		ATC_Cash,
  		
  		ATC_Goods,
				
				ATC_Services,
				ATC_Cashback,
				ATC_Inquiry,
				ATC_Transfer,
				ATC_Payment,
				ATC_Administrative,
				ATC_Cash_Deposit,
 			
				ATC_Numeric_Keys,
				ATC_Alphabetic_Special_Keys,
				ATC_Command_Keys,
				ATC_Function_Keys,
			
				ATC_Print_Attendant,
				ATC_Print_Cardholder,
				ATC_Display_Attendant,
				ATC_Display_Cardholder,
			
				ATC_Code_Table_10,
				ATC_Code_Table_9,
				ATC_Code_Table_8,
				ATC_Code_Table_7,
				ATC_Code_Table_6,
				ATC_Code_Table_5,
				ATC_Code_Table_4,
				ATC_Code_Table_3,
				ATC_Code_Table_2,
				ATC_Code_Table_1,
	};

	/**
	 * The Enum TRANS_PROP.
	 */
	public enum TRANS_PROP implements Serializable{
		
		EMV_PROP_MSD,
		
		EMV_PROP_PBOCCLSS,
		
		EMV_PROP_QPBOC,
		
		EMV_PROP_PBOC,
		
		EMV_PROP_OFFLINE_ONLY,
		
		EMV_PROP_ONLINEPIN,
		
		EMV_PROP_SIGNATURE,//支持签名
		
		EMV_PROP_ONLINEAC,
		
		EMV_PROP_CVM,
		
		EMV_PROP_FDDA01
		
	}
;

}
