/*
 * Collects the settings of one EMV card transaction through setters that reject invalid input,
 * then serializes them with outEmvParam into one fixed-order byte message. The settings cover
 * mode, type, stop point, amounts, time, online response and PIN options. Enum settings go out as
 * their ordinal, except the transaction type, which goes through TransTypeTable, so reordering
 * enum constants changes the bytes produced.
 */
package android.witsi.arq;

import java.io.Serializable;

public class EmvParam  implements Serializable {
    private String TAG = "EmvParam";
    private boolean D = true;

    /**
     * Each constant's position is its wire value, so EMV_PROC_CONTINUE goes out as 8.
     */
    public static enum TransEmvSeq implements Serializable{
    	EMV_PROC_TO_APPSEL_INIT,		//应用选择，读终端，持卡人验证等之前为止
    	EMV_PROC_TO_READAPPDATA,		//读应用数据法为止（含）
    	EMV_PROC_TO_OFFLINEAUTH,		//脱机数据认证之前为止
    	EMV_PROC_TO_RESTRITCT,			//处理限制（含项目1，2，3）
    	EMV_PROC_TO_CV,					//持卡人验证(含密码的联机校验)
    	EMV_PROC_TO_RISKMANA,			//风险管理之前为止
    	EMV_PROC_TO_1GENAC,				//第一次卡片验证
    	EMV_PROC_TO_2GENAC,				//第二次卡片验证
    	EMV_PROC_CONTINUE,				//继续，不停止
    }
    
    /**
     * TRAN_MODE_ICC goes out as 0 and TRAN_MODE_RF as 1.
     */
    public static enum TransMode implements Serializable{
    	TRAN_MODE_ICC,			//接触模式
    	TRAN_MODE_RF,			//非接触模式
    }
    
    public static enum TransReqAmt implements Serializable{
    	EMV_TRANS_REQAMT_NO,			//未知
    	EMV_TRANS_REQAMT_APS,			//AIP决定需要金额
    	EMV_TRANS_REQAMT_DDA,			//动态数据验证需要金额
    	EMV_TRANS_REQAMT_RFPRECESS,	//非接RFTransIDFirstCheck完成之后需要
    	EMV_TRANS_REQAMT_BFTRANS,		//交易前
    }
    
    /**
     * Constants must stay aligned with TransTypeTable, which holds one code per constant by
     * ordinal. A constant added without a matching table entry makes getTransTypeVal index past
     * the end of the table or pick a neighbour's code.
     */
    public static enum TransType implements Serializable{
    	EMV_TRANS_GOODS,				//商品交易
    	EMV_TRANS_SERVICES,			//服务交易
    	EMV_TRANS_CASH,				//现金
    	EMV_TRANS_CASHBACK,			//商品交易+取现
    	EMV_TRANS_INQUIRY,				//查询
    	EMV_TRANS_TRANFER,				//转账
    	EMV_TRANS_ADMIN,				//指定账户圈存
    	EMV_TRANS_CASHDEPOSIT,			//登录(现存)
    	EMV_TRANS_PAYMENT,				//登录(还款)
    	EMV_TRANS_PBOCLOG,				//PBOC认证
    	EMV_TRANS_PREAUTH,				//预授权
    	
    	EMV_TRANS_EC_GOODS,  			//非绑定Ec商品交易  EC-Cash
    	EMV_TRANS_EC_SERVICES,  			//非绑定Ec服务交易  EC-Resi
    	EMV_TRANS_EC_BINDLOAD,  			//绑定圈存     EC-bind
    	EMV_TRANS_EC_NOBINDLOAD,  		//不绑定圈存                           
    	EMV_TRANS_EC_CASHLOAD,  			//现金圈存、电子现金现金充现  EC-CashIn
    	EMV_TRANS_EC_UPLOAD,  			//圈存文件上传                 			
    	EMV_TRANS_EC_INQUIRE_LOG,  		//查询日志 
    	EMV_TRANS_EC_INQUIRE_AMOUNT,  	//电子现金余额查询                    			
    	EMV_TRANS_EC_CASHLOAD_VOID,  		//现金圈存撤销
    	EMV_TRANS_EC_LOADLOG,  			//圈存日志   自定义流程  

    	EMV_TRANS_RF_GOODS,       //商品交易 
    	EMV_TRANS_RF_SERVICES,    //服务交易
    	EMV_TRANS_RF_START,
    	EMV_TRANS_RF_BINDLOAD,    //非现金绑定圈存
    	EMV_TRANS_RF_NOBINDLOAD,  //非现金不绑定圈存
    	EMV_TRANS_RF_CASHLOAD,   //现金圈存
    	EMV_TRANS_RF_INQUIRE_AMOUNT,  //电子现金余额查询
    	EMV_TRANS_RF_UPLOAD,          //上送圈存交易流水文件 
    	EMV_TRANS_RF_CASHLOAD_VOID,   //圈存撤销 
    	EMV_TRANS_RF_PBOCLOG,         //PBOC认证 
    	EMV_TRANS_RF_UPTCARDINFO,     //上送最新卡信息文件 
    	EMV_TRANS_RF_LOADLOG,         //圈存日志   自定义流程  
    	
    }
    
    public static enum RfTransId implements Serializable{
    	KEEP_ORIGINAL,
		ONLY_PBOC,
		ONLY_QPBOC,
    }
    
    public static enum TransOnlineResult implements Serializable{
    	EMV_TRANS_ONLINEFAIL,
    	EMV_TRANS_ONLINESUCC_ACCEPT,
    	EMV_TRANS_ONLINESUCC_DENIAL,
    	EMV_TRANS_ONLINESUCC_ISSREF,
    }

	private TransMode mTransMode = TransMode.TRAN_MODE_ICC ;
	private TransType mTransType = TransType.EMV_TRANS_GOODS ;
	private TransEmvSeq mTransEmvSeq = TransEmvSeq.EMV_PROC_CONTINUE ;
	private TransReqAmt mTransReqAmt = TransReqAmt.EMV_TRANS_REQAMT_NO ;
	private RfTransId mRfTransId = RfTransId.KEEP_ORIGINAL ;
	private boolean mForceOnline = false ;
	private boolean mAccounSel = false ;
	/**
	 * Amounts are kept as doubles and turned into whole cents only when serialized.
	 */
	private double mCash = 0.00 ;
	private double mCashBack = 0.00 ;
	private byte[] mTime = new byte[7] ;
	private byte[] mAuthRespCode = new byte[2] ;
	private TransOnlineResult mTransOnlineResult = TransOnlineResult.EMV_TRANS_ONLINEFAIL ;
	private int mRecvField55Len = 0 ;
	/**
	 * A fixed 512-byte store; only the first mRecvField55Len bytes are meaningful.
	 */
	private byte[] mRecvField55 = new byte[512] ;
	
	/**
	 * With the defaults, the PIN part serializes as algorithm 0, a zero length and no parameter
	 * bytes.
	 */
	private int pinAlgorithm = 0;
	private int pinParamLen = 0;	
	private byte[] pinParam = null;
    
    /**
     * Like the other enum setters, returns -1 and keeps the current value when given null,
     * otherwise returns 0.
     */
    public int setTransMode(TransMode transMode){
    	if(transMode == null){
    		return -1 ;
    	}
    	else{
    		mTransMode = transMode ;
    		return 0 ;
    	}
    }
    
    public TransMode getTransMode(){
    	return mTransMode ;
    }

	public int setTransType(TransType transType){
    	if(transType == null){
    		return -1 ;
    	}
    	else{
    		mTransType = transType;
    		return 0 ;
    	}
    }
    
    public TransType getTransType(){
    	return mTransType ;
    }
    
    public int setTransEmvSeq(TransEmvSeq transEmvSeq){
    	if(transEmvSeq == null){
    		return -1 ;
    	}
    	else{
			mTransEmvSeq = transEmvSeq;
			return 0 ;
    	}
    }
    
    public TransEmvSeq getTransEmvSeq(){
    	return mTransEmvSeq ;
    }
    
    public int setTransReqAmt(TransReqAmt transReqAmt){
    	if(transReqAmt == null){
    		return -1 ;
    	}
    	else{
    		mTransReqAmt = transReqAmt;
			return 0 ;
		}
    }
    
    public TransReqAmt getTransReqAmt(){
    	return mTransReqAmt ;
    }
    
    public int setRfTransId(RfTransId id){
    	if(id == null){
    		return -1 ;
    	}
    	else{
    		mRfTransId = id;
			return 0 ;
		}
    }
    
    public RfTransId getRfTransId(){
    	return mRfTransId ;
    }
    
    public void setForceOnline(boolean enable){
    	mForceOnline = enable ;
    }
    
    public boolean isForceOnline(){
    	return mForceOnline ;
    }
    
    public void setAccounSel(boolean enable){
    	mAccounSel = enable ;
    }
    
    public boolean isAccounSel(){
    	return mAccounSel ;
    }
    
    public void setCash(double cash){
    	mCash = cash ;
    }
    
    public double getCash(){
    	return mCash ;
    }
    
    public void setCashBack(double cash){
    	mCashBack = cash ;
    }
    
    public double getCashBack(){
    	return mCashBack ;
    }
    
    /**
     * Only the length is checked: a 14-character string goes through ArqConverts.hexStringToBytes,
     * and 7 bytes of the result replace the stored time.
     */
    public int setTime(String date){
    	if((date == null) || (date.length() != 14)){
    		return -1 ;
    	}
    	else{
    		System.arraycopy(ArqConverts.hexStringToBytes(date), 0, mTime, 0, 7) ;
    		return 0 ;
    	}
    }
    
    public String getTime(){
    	return ArqConverts.bytesToHexString(mTime, 0 , 7);
    }
    
    public int setAuthRespCode(byte[] code,int offset){
    	// Needs two bytes available from offset; the bytes are copied, not referenced.
    	if((code == null) || (offset + 2 > code.length)){
    		return -1 ;
    	}
    	else{
    		System.arraycopy(code, offset, mAuthRespCode, 0, 2);
    		return 0;
    	}
    }
    
    /**
     * Returns the internal 2-byte array, so changes made by the caller alter what outEmvParam
     * sends.
     */
    public byte[] getAuthRespCode(){
    	return mAuthRespCode ;
    }
    
    public int setTransOnlineResult(TransOnlineResult transOnlineResult){
    	if(transOnlineResult == null){
    		return -1 ;
    	}
    	else{
    		mTransOnlineResult = transOnlineResult;
			return 0 ;
		}
    }
    public TransOnlineResult getTransOnlineResult(){
    	return mTransOnlineResult ;
    }
    
    
    public int setRecvField55(byte[] data,int offset,int len){
    	// Rejects null data, a negative offset or length, a range past the end of data, or more
    	// than 512 bytes. On rejection, the previous field-55 contents stay unchanged.
    	if((data == null) || (len > data.length) || (len < 0) || (offset < 0)
    			|| (offset + len > data.length) || (len > mRecvField55.length)){
    		return -1 ;
    	}
    	else{
    		mRecvField55Len = len ;
    		System.arraycopy(data, offset, mRecvField55, 0, len);
    		return 0 ;
    	}
    }
    
    /**
     * Copies the stored bytes to the start of the caller's array and returns their count, or -1 if
     * the array is null or shorter than that count. An empty field returns 0.
     */
    public int getRecvField55(byte[] data){
    	if((data == null) || (mRecvField55Len > data.length)){
    		return -1 ;
    	}
    	else{
    		System.arraycopy(mRecvField55, 0, data, 0, mRecvField55Len);
    		return mRecvField55Len ;
    	}
    }

    	
	public void setPinAlgorithm(int algorithm) {
		this.pinAlgorithm = algorithm;
	}

	
	/**
	 * param must not be null, because its length is read at once. The array is stored by
	 * reference, so later changes by the caller reach the output.
	 */
	public void setPinParam(byte[] param) 
	{
		this.pinParamLen = param.length;
		this.pinParam = param;
	}
	

    /**
     * One byte per TransType constant, indexed by ordinal. For example, EMV_TRANS_PREAUTH (ordinal
     * 10) maps to 0x0C and EMV_TRANS_EC_GOODS (ordinal 11) maps to 0x01, so several types share a
     * code.
     */
    private final byte[] TransTypeTable = {
    		0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0A,0x0C,0x01,0x02,
    		0x21,0x22,0x23,0x24,0x0A,0x25,0x26,0x27,0x01,0x02,0x30,0x31,0x32,
    		0x33,0x34,0x35,0x36,0x0a,0x38,0x27
    };
    
    private byte getTransModeVal(){
    	return (byte) mTransMode.ordinal();
    }
    
    private byte getTransTypeVal(){
    	return TransTypeTable[mTransType.ordinal()];
    }
    
    private byte getTransEmvSeqVal(){
    	return (byte) mTransEmvSeq.ordinal();
    }
    
    private byte getTransReqAmtVal(){
    	return (byte) mTransReqAmt.ordinal();
    }
    
    private byte getTransOnlineResultVal(){
    	return (byte) mTransOnlineResult.ordinal();
    }
    
    private byte getEnableVal(boolean enable){
    	return enable?(byte)1:(byte)0 ;
    }
    
    /**
     * Fields are written in a fixed order and the method returns the number of bytes written.
     * Amounts go out as 6-byte BCD in cents, so 12.34 becomes 1234. Amounts are rounded to the
     * nearest cent. The caller's buffer must hold 35 fixed bytes
     * plus field 55 and the PIN parameters.
     */
    protected int outEmvParam(byte[] out,int pos){
    	int currentPos = pos ;
    	
    	out[currentPos++] = getTransModeVal();
    	out[currentPos++] = getTransTypeVal();
    	out[currentPos++] = getTransEmvSeqVal();
    	out[currentPos++] = getTransReqAmtVal();
    	out[currentPos++] = (byte) (mRfTransId.ordinal() & 0xff);
    	out[currentPos++] = getEnableVal(mForceOnline);
    	out[currentPos++] = getEnableVal(mAccounSel);
    	// 0.125 times 100 is 12.5, which Math.round turns into 13 cents.
    	ArqConverts.dec2Bcd(Math.round(mCash * 100), out, currentPos, 6);
    	currentPos += 6 ;
    	ArqConverts.dec2Bcd(Math.round(mCashBack * 100), out, currentPos, 6);
    	currentPos += 6 ;
    	System.arraycopy(mTime, 0, out, currentPos, 7);
    	currentPos += 7 ;
    	System.arraycopy(mAuthRespCode, 0, out, currentPos, 2);
    	currentPos += 2 ;
    	out[currentPos++] = getTransOnlineResultVal();
    	// The field-55 length goes out as 2-byte BCD followed by exactly that many bytes, so a
    	// 120-byte field adds 122 bytes here.
    	ArqConverts.dec2Bcd(mRecvField55Len, out, currentPos, 2);
    	currentPos += 2 ;
    	System.arraycopy(mRecvField55, 0, out, currentPos, mRecvField55Len);
    	currentPos += mRecvField55Len;
    	
    	// Only the low byte of the algorithm is kept. The parameter length is written even when no
    	// parameters are set, and in that case it is 0.
    	out[currentPos++] = (byte)(pinAlgorithm&0xFF);
	 	ArqConverts.dec2Bcd(pinParamLen, out, currentPos, 2);
	 	currentPos +=2;
	 	
	 	// Parameter bytes are copied only when present, so the output matches the length field
	 	// just written.
	 	if ((pinParam != null)&&(pinParamLen!=0))
	 	{
	 		System.arraycopy(pinParam, 0, out, currentPos, pinParamLen);	
	 		currentPos += pinParamLen;
	 		
	 		
	 	}
    	
    	// Returns the byte count so the caller can step past this block; with an empty field 55
    	// and no PIN parameters, it is the fixed part alone.
    	return currentPos - pos ;
    }
}
