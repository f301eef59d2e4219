package com.braridex.reconciliation.utils;

import android.content.Context;

import com.braridex.hrtpayment.data.CashTransactionInfo;
import com.braridex.hrtpayment.data.MyBankCardBean;
import com.braridex.reconciliation.model.AccountInfo;
import com.braridex.reconciliation.model.CallOptionInfo;
import com.braridex.reconciliation.model.DynamicInfo;
import com.braridex.reconciliation.model.HistertorInfo;
import com.braridex.reconciliation.model.RealTimeInfo;
import com.braridex.reconciliation.model.SettleAccountDealInfo;
import com.braridex.reconciliation.model.SettleAccountInfo;
import com.braridex.reconciliation.model.TodaySettleAccountInfo;
import com.braridex.reconciliation.model.TowTwentyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each parser expects the response's "obj" value to be a JSON object, or a string holding one,
 * that carries "rows" and/or "total". Failures are printed and swallowed, so callers get partial
 * or default results, never an exception.
 */
public class JsonUtil {
	/**
	 * Parses the settle-account rows. If any row lacks MID, NOMNAMTALL or RNAME, getString throws
	 * and the loop stops. The list then holds only the rows parsed before the bad one.
	 */
	public static List<SettleAccountInfo> getSettleInfo(Context context,String result){
		 List<SettleAccountInfo>InfoInfos=new ArrayList<SettleAccountInfo>();
	      	
			try {
				JSONObject json=new JSONObject(result);
			// "obj" is read as a string and parsed again, so both an embedded object and a
			// JSON-encoded string are accepted. A missing "obj" throws and yields an empty list.
			String str=	 json.getString("obj");
	         
			   JSONObject json1=new JSONObject(str);
		          JSONArray jarr1=json1.getJSONArray("rows");
		          for(int i=0;i<jarr1.length();i++){
		   			// The cast assumes every element of "rows" is an object. Any other element
		   			// type throws ClassCastException, which this catch does not handle.
		   			JSONObject flglistObject1=(JSONObject)jarr1.get(i);
		   			SettleAccountInfo mSettleAccountInfo=new SettleAccountInfo();
		   			
		   			
		   			mSettleAccountInfo.setMID(flglistObject1.getString("MID"));
		   			mSettleAccountInfo.setNOMNAMTALL(flglistObject1.getString("NOMNAMTALL"));
		   			mSettleAccountInfo.setRNAME(flglistObject1.getString("RNAME"));
		   			
		   			
		   			InfoInfos.add(mSettleAccountInfo);
		   		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   return InfoInfos;
	}
   /**
    * Returns obj.total, or 0 when the response cannot be parsed or lacks "obj" or "total". Callers
    * cannot tell a real zero from a failure.
    */
   public static int getTotalInfo(Context context,String results){
	   int  totals=0;
	   JSONObject json;
	try {
		json = new JSONObject(results);
		String str=	 json.getString("obj");
	    JSONObject js=new JSONObject(str);
	    // getInt also accepts a numeric string such as "12". A non-numeric value throws, and 0 is
	    // kept.
	    totals=js.getInt("total");
	} catch (JSONException e) {
		e.printStackTrace();
	}
	   
	   return totals;
   }
   /*获取总记录数*/
   public static int getUserDeailInfo(Context context,String result){
	   int total=0;
	   JSONObject json;
	try {
		json = new JSONObject(result);
		String obj=	json.getString("obj");
		JSONObject jsonTotal=new JSONObject(obj);
	    total=jsonTotal.getInt("total");
	} catch (JSONException e) {
		e.printStackTrace();
	}
	   
	   return total;
   }
   
   
   
	/**
	 * Parses deal rows. All five keys are required per row, and the first row missing one ends
	 * parsing, keeping earlier rows.
	 */
	public static List<SettleAccountDealInfo> getDeailInfo(Context context,String result){
		 List<SettleAccountDealInfo> msAccountDealInfo=new ArrayList<SettleAccountDealInfo> ();
		
			try {
				JSONObject jSonObject=new JSONObject(result);
				String json =jSonObject.getString("obj");
				JSONObject json1=new JSONObject(json);
				JSONArray   jarr1=json1.getJSONArray("rows");
				for(int i=0;i<jarr1.length();i++){
					JSONObject flglistObject=(JSONObject)jarr1.get(i);
					SettleAccountDealInfo msAccountDealInfo1=new SettleAccountDealInfo();
		   			msAccountDealInfo1.setCARDPAN(flglistObject.getString("CARDPAN"));
		   			msAccountDealInfo1.setMNAMT(flglistObject.getString("MNAMT"));
		   			msAccountDealInfo1.setSCHEDULESETTLEDATE(flglistObject.getString("SCHEDULESETTLEDATE"));
		   			msAccountDealInfo1.setTXNAMOUNT(flglistObject.getString("TXNAMOUNT"));
		   			msAccountDealInfo1.setTXNDAY(flglistObject.getString("TXNDAY"));
		   			
		   			
		   			msAccountDealInfo.add(msAccountDealInfo1);
		   		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   return msAccountDealInfo;
	}
	
	/**
	 * 小票列表，IFUPLOAD 为 "2" 时带 MINFO1
	 * */
	public static List<HistertorInfo> getReceiptor(Context context,
			String result) {
		String  str=null;
		List<HistertorInfo> msAccountDealInfo = new ArrayList<HistertorInfo>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str!=null) {
				JSONObject json1 = new JSONObject(str);
				JSONArray jarr1 = json1.getJSONArray("rows");
				for (int i = 0; i < jarr1.length(); i++) {
					JSONObject flglistObject1 = (JSONObject) jarr1.get(i);
					HistertorInfo msAccountDealInfo1 = new HistertorInfo();
					msAccountDealInfo1
							.setCARDPAN(flglistObject1.getString("CARDPAN"));
					msAccountDealInfo1.setSTAN(flglistObject1
							.getString("STAN"));		
					msAccountDealInfo1.setPKID(flglistObject1
							.getString("PKID"));
					
					
					msAccountDealInfo1.setTID(flglistObject1.getString("TID"));
					msAccountDealInfo1.setTXNDAY(flglistObject1
							.getString("TXNDAY"));
					msAccountDealInfo1.setIFUPLOAD(flglistObject1
							.getString("IFUPLOAD"));
					// MINFO1 is read only when IFUPLOAD is exactly "2". For other values the field
					// stays unset, and its absence then causes no exception. IFUPLOAD is read just
					// before, so this comparison never sees null.
					if (msAccountDealInfo1.getIFUPLOAD().equals("2")) {
						msAccountDealInfo1.setMINFO1(flglistObject1
								.getString("MINFO1"));
					}
					msAccountDealInfo1.setTXNAMOUNT(flglistObject1
							.getString("TXNAMOUNT"));
					msAccountDealInfo.add(msAccountDealInfo1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msAccountDealInfo;
	}
	/***
	 *个人小票返回的总数
	 *
	 */
	public static int getReceipTotalInfo(Context context,String result) {
		JSONObject jsonObject = null;
		int total =0;
		String str=null;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str!=null) {
				JSONObject jsonTotal=new JSONObject(str);
				total =jsonTotal.getInt("total");
			}}catch (JSONException e) {
			e.printStackTrace();
		}
		return total;
	}
	
	/**
	 * 历史账单
	 * */
	public static List<HistertorInfo> getHistertor(Context context,
			String result) {
		String str = null;
		List<HistertorInfo> msAccountDealInfo = new ArrayList<HistertorInfo>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str!=null) {
				JSONObject json1 = new JSONObject(str);
				JSONArray jarr1 = json1.getJSONArray("rows");
				for (int i = 0; i < jarr1.length(); i++) {
					JSONObject flglistObject1 = (JSONObject) jarr1.get(i);
					HistertorInfo msAccountDealInfo1 = new HistertorInfo();
					msAccountDealInfo1.setMID(flglistObject1.getString("MID"));
					msAccountDealInfo1
							.setSTAN(flglistObject1.getString("STAN"));
					msAccountDealInfo1.setTID(flglistObject1.getString("TID"));
					msAccountDealInfo1.setCARDPAN(flglistObject1
							.getString("CARDPAN"));
					msAccountDealInfo1.setCBRAND(flglistObject1
							.getString("CBRAND"));
					msAccountDealInfo1.setTXNDAY(flglistObject1
							.getString("TXNDAY"));
					msAccountDealInfo1.setTXNDATE(flglistObject1
							.getString("TXNDATE"));
					msAccountDealInfo1.setTXNAMOUNT(flglistObject1
							.getString("TXNAMOUNT"));
					msAccountDealInfo1.setTXNTYPE(flglistObject1
							.getString("TXNTYPE"));
					msAccountDealInfo1.setRRN(flglistObject1.getString("RRN"));
					msAccountDealInfo.add(msAccountDealInfo1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msAccountDealInfo;
	}
	
	/**
	 * Same total extraction as getReceipTotalInfo, with 0 as the fallback.
	 */
	public static int getHistertorTotalInfo(Context context,String result) {
		JSONObject jsonObject = null;
		int total =0;
		String str=null;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str!=null) {
				JSONObject jsonTotal=new JSONObject(str);
				total =jsonTotal.getInt("total");
			}}catch (JSONException e) {
			e.printStackTrace();
		}
		return total;
	}
	
	/**
	 * Three outcomes: the "countTxnAmount" value when present, null when the key is absent, and ""
	 * when the response is not valid JSON. Callers must handle both null and "".
	 */
	public static String getHistertorCounttxnAmount(Context context,String result) {
		JSONObject jsonObject = null;
		String total ="";
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.has("countTxnAmount")) {
				total = jsonObject.getString("countTxnAmount");
			} else {
				total = null;
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return total;
	}
	
    /*动账明细*/
	public static List<DynamicInfo> getDynamicInfos(Context context,String result){
		 List<DynamicInfo> mdDynamicInfos=new ArrayList<DynamicInfo> ();
		
			try {
				JSONObject jSonObject=new JSONObject(result);
				String json =jSonObject.getString("obj");
				JSONObject json1=new JSONObject(json);
				JSONArray   jarr1=json1.getJSONArray("rows");
				for(int i=0;i<jarr1.length();i++){
					JSONObject flglistObject=(JSONObject)jarr1.get(i);
					DynamicInfo mdDynamicInfo=new DynamicInfo();
		   			mdDynamicInfo.setTXNAMOUNTALL(flglistObject.getString("TXNAMOUNTALL"));
		   			mdDynamicInfo.setTXNDAY(flglistObject.getString("TXNDAY"));
		   			mdDynamicInfos.add(mdDynamicInfo);
		   		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   return mdDynamicInfos;
	}
	
	/*收款达人*/
	public static List<TowTwentyInfo> getTowTwentyInfos(Context mContext,String result){
		List<TowTwentyInfo> mTowTwentyInfos=new ArrayList<TowTwentyInfo> ();
		
		try {
			JSONObject jSonObject=new JSONObject(result);
			String json =jSonObject.getString("obj");
			JSONObject json1=new JSONObject(json);
			JSONArray   jarr1=json1.getJSONArray("rows");
			for(int i=0;i<jarr1.length();i++){
				JSONObject flglistObject=(JSONObject)jarr1.get(i);
				TowTwentyInfo towTwentyInfo =new TowTwentyInfo();
				towTwentyInfo.setTXNAMOUNT(flglistObject.getString("TXNAMOUNT"));
				towTwentyInfo.setMID(flglistObject.getString("MID"));
				towTwentyInfo.setRNAME(flglistObject.getString("RNAME"));
				mTowTwentyInfos.add(towTwentyInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mTowTwentyInfos;
	}
	/**
	 * memCount
	 * */
	public static String jsonMsg(Context context,String json){
		 String check =null ;
	
		try {
			JSONObject jsonObject=new JSONObject(json);
			check =jsonObject.getString("memCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return check;
	}

	/**
	 * Tag:关于收款达人的总数的返回
	 * Name:JsonUtil
	 * @return  查询到的收款达人条数
	 */
	public static int getTopTwentyTotalInfo(Context context,String results){
		int  totals=0;
		JSONObject json;
		try {
			json = new JSONObject(results);
			String str=	 json.getString("obj");
			JSONObject js=new JSONObject(str);
			totals=js.getInt("total");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totals;
	}
	/*综合收益*/
	public static List<CallOptionInfo> getCallOptionInfo(Context mContext,String result){
		 List<CallOptionInfo> mCallOptionInfos=new ArrayList<CallOptionInfo> ();
		
			try {
				JSONObject jSonObject=new JSONObject(result);
				String json =jSonObject.getString("obj");
				JSONObject json1=new JSONObject(json);
				JSONArray   jarr1=json1.getJSONArray("rows");
				for(int i=0;i<jarr1.length();i++){
					JSONObject flglistObject=(JSONObject)jarr1.get(i);
					CallOptionInfo mCallOptionInfo=new CallOptionInfo();
		   			mCallOptionInfo.setTODAYTRAING(flglistObject.getString("TODAYTRADING"));
		   			mCallOptionInfo.setYESTERDAYTRADING(flglistObject.getString("YESTERDAYTRADING"));
		   			mCallOptionInfo.setGAINS(flglistObject.getString("GAINS"));
		   			mCallOptionInfo.setMER_NAME(flglistObject.getString("MER_NAME"));
		   			mCallOptionInfos.add(mCallOptionInfo);
		   		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   return mCallOptionInfos;
	}
	/**
	 * Tag:综合收益总条数总数
	 * Name:JsonUtil
	 * @return  查询到的综合收益条数
	 */
	public static int getCallOptionTotalInfo(Context context,String results){
		int  totals=0;
		JSONObject json;
		try {
			json = new JSONObject(results);
			String str=	 json.getString("obj");
			JSONObject js=new JSONObject(str);
			totals=js.getInt("total");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totals;
	}
	
	/**
	 * Tag:本日预计结算金额
	 * Name:JsonUtil
	 * @return  查询到的本日预计结算金额列表
	 */
	public static List<TodaySettleAccountInfo> getTodaySettleAccountInfo(Context mContext,String result){
		 List<TodaySettleAccountInfo> mTodaySettleAccountInfos=new ArrayList<TodaySettleAccountInfo> ();
		
			try {
				JSONObject jSonObject=new JSONObject(result);
				String json =jSonObject.getString("obj");
				JSONObject json1=new JSONObject(json);
				JSONArray   jarr1=json1.getJSONArray("rows");
				for(int i=0;i<jarr1.length();i++){
					JSONObject flglistObject=(JSONObject)jarr1.get(i);
					TodaySettleAccountInfo mTodaySettleAccountInfo=new TodaySettleAccountInfo();
					mTodaySettleAccountInfo.setCARDPAN(flglistObject.getString("CARDPAN"));
					mTodaySettleAccountInfo.setPRFITS(flglistObject.getString("PRFITS"));
					mTodaySettleAccountInfo.setTXNAMOUNT(flglistObject.getString("TXNAMOUNT"));
					mTodaySettleAccountInfo.setTXNDAY(flglistObject.getString("TXNDAY"));
					mTodaySettleAccountInfos.add(mTodaySettleAccountInfo);
		   		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   return mTodaySettleAccountInfos;
	}
	/**
	 * Tag:本日预计结算金额总条数总数
	 * Name:JsonUtil
	 * @return  查询到的本日预计结算金额接口条数
	 */
	public static int getTodaySettleTotalInfo(Context context,String results){
		int  totals=0;
		JSONObject json;
		try {
			json = new JSONObject(results);
			String str=	 json.getString("obj");
			JSONObject js=new JSONObject(str);
			totals=js.getInt("total");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totals;
	}
	
	/*实时交易*/
	public static List<RealTimeInfo> getRealTime(Context context,String result) {
		String str = null;
		List<RealTimeInfo> msAccountDealInfo = new ArrayList<RealTimeInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str !=null) {
				JSONObject json1 = new JSONObject(str);
				JSONArray jarr1 = json1.getJSONArray("rows");
				for (int i = 0; i < jarr1.length(); i++) {
					JSONObject flglistObject = (JSONObject) jarr1.get(i);
					RealTimeInfo msAccountDealInfo1 = new RealTimeInfo();
					msAccountDealInfo1.setCARDPAN(flglistObject.getString("CARDPAN"));
					msAccountDealInfo1.setTXNDAY(flglistObject.getString("TXNDAY"));
					msAccountDealInfo1.setTXNAMOUNT(flglistObject.getString("TXNAMOUNT"));
					msAccountDealInfo1.setPROCCODE(flglistObject.getString("PROCCODE"));
					msAccountDealInfo1.setMID(flglistObject.getString("MID"));
					msAccountDealInfo1.setTID(flglistObject.getString("TID"));
					msAccountDealInfo1.setPKID(flglistObject.getString("PKID"));
					msAccountDealInfo1.setTXNDATE(flglistObject.getString("TXNDATE"));
					msAccountDealInfo1.setTXNTYPE(flglistObject.getString("TXNTYPE"));
					msAccountDealInfo1.setAUTHCODE(flglistObject.getString("AUTHCODE"));
					msAccountDealInfo1.setSTAN(flglistObject.getString("STAN"));

					msAccountDealInfo1.setRRN(flglistObject.getString("RRN"));
					msAccountDealInfo1.setRESPCODE(flglistObject.getString("RESPCODE"));
					msAccountDealInfo.add(msAccountDealInfo1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msAccountDealInfo;
	}
	/**
	 * Tag:实时交易总条数总数
	 * Name:JsonUtil
	 * @return  查询到的实时交易条数
	 */
	public static int getRealTimeInfo(Context context,String result){
		int  total=0;
		JSONObject jsonObject;
		String str=null;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
			str=jsonObject.getString("obj");}
			if (str!=null) {
			JSONObject jsonTotal=new JSONObject(str);
			total=jsonTotal.getInt("total");}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return total;
	}
	
	/**
	 * Parses message rows using camelCase keys msgDesc and msgGetTime, unlike the upper-case keys
	 * used elsewhere.
	 */
	public static List<AccountInfo> getAccountInfo(Context context,
			String result) {
		String str = null;
		List<AccountInfo> msAccountDealInfo = new ArrayList<AccountInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str!=null) {
				JSONObject json1 = new JSONObject(str);
				JSONArray jarr1 = json1.getJSONArray("rows");
				for (int i = 0; i < jarr1.length(); i++) {
					JSONObject flglistObject = (JSONObject) jarr1.get(i);
					AccountInfo msAccountDealInfo1 = new AccountInfo();
					msAccountDealInfo1.setMsgDesc(flglistObject
							.getString("msgDesc"));
					msAccountDealInfo1.setMsgGetTime(flglistObject
							.getString("msgGetTime"));
					msAccountDealInfo.add(msAccountDealInfo1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msAccountDealInfo;
	}
	
	/**
	 * Always reads obj.total, whatever name is passed. Returns 0 when it cannot be read.
	 */
	public static int getIntFromJson(String result,String name){
		int total=0;
		JSONObject jsonObject;
		String str=null;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
			str=jsonObject.getString("obj");}
			if (str!=null) {
			JSONObject jsonTotal=new JSONObject(str);
			total=jsonTotal.getInt("total");}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return total;
		
	}

	/**
	 * 提现记录
	 */
	public static List<CashTransactionInfo> getcashtransaction(Context context,
			String result) {
		List<CashTransactionInfo> cashTransactionInfos = new ArrayList<CashTransactionInfo>();
		try {
			JSONObject total = new JSONObject(result);
			// both keys must be present, otherwise an empty list is returned
			total.getString("success");
			total.getString("msg");
			// Defaults to an empty array, so a response without "obj" gives an empty list. Here
			// "obj" must be an array itself, not an object with "rows".
			JSONArray json = new JSONArray();
			if (total.has("obj"))
				json = total.getJSONArray("obj");
			for (int i = 0; i < json.length(); i++) {
				JSONObject OBJ = (JSONObject) json.get(i);
				CashTransactionInfo cashTransactionInfo = new CashTransactionInfo();
				// optString yields "" for an absent key, so missing cash fields never abort the
				// loop, unlike the getString parsers above.
				cashTransactionInfo.setCASHAMT(OBJ.optString("CASHAMT"));
				cashTransactionInfo.setCASHFEE(OBJ.optString("CASHFEE"));
				cashTransactionInfo.setCASHSTATUS(OBJ.optString("CASHSTATUS"));
				cashTransactionInfo.setCASHDATE(OBJ.optString("CASHDATE"));
				cashTransactionInfo.setINFO(OBJ.optString("INFO"));
				cashTransactionInfos.add(cashTransactionInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cashTransactionInfos;
	}
	
	/*获取交易总金额*/
	public static String Result(Context context,String result){
		String   total="0";

		try {
			JSONObject jsonObject=new JSONObject(result);
		if(jsonObject.has("countTxnAmount")){
			total=jsonObject.getString("countTxnAmount");
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		   return total;
	}

	/**
	 * Parses bank card rows. All five keys are required per row, and an absent "obj" gives an
	 * empty list.
	 */
	public static List<MyBankCardBean> myBankcardList(Context context,
			String result) {
		String str = null;
		List<MyBankCardBean> myBankCardBeans = new ArrayList<MyBankCardBean>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str!=null) {
				JSONObject json1 = new JSONObject(str);
				JSONArray jarr1 = json1.getJSONArray("rows");
				for (int i = 0; i < jarr1.length(); i++) {
					JSONObject flglistObject1 = (JSONObject) jarr1.get(i);
					MyBankCardBean myBankCardBean = new MyBankCardBean();
					myBankCardBean.setBANKACCNAME(flglistObject1
							.getString("BANKACCNAME"));
					myBankCardBean.setBANKACCNO(flglistObject1
							.getString("BANKACCNO"));
					myBankCardBean.setSTATUS(flglistObject1.getString("STATUS"));
					myBankCardBean.setMERCARDTYPE(flglistObject1
							.getString("MERCARDTYPE"));
					myBankCardBean.setBANKBRANCH(flglistObject1
							.getString("BANKBRANCH"));

					myBankCardBeans.add(myBankCardBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myBankCardBeans;
	}
}
