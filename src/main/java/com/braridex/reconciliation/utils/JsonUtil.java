/*
 * Converts server JSON responses for reconciliation and payment screens into model lists, counts
 * and amount strings. Most responses use an envelope whose "obj" value is read as text and parsed
 * again as an object holding a "rows" array and a "total" count. The list methods copy named
 * string fields from each row into a new model object, and the count methods read "total" from the
 * same envelope, so both kinds can be applied to one response. Failures are swallowed: each method
 * prints the stack trace and returns what it has so far, which is an empty or partial list, 0, or
 * its default string. Cash withdrawal records differ: there "obj" is itself the array of records.
 */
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
 * Holds only static methods and keeps no state, so each call builds its own JSONObjects from the
 * string it is given.
 */
public class JsonUtil {
	/**
	 * Turns a response such as
	 * {"obj":"{\"rows\":[{\"MID\":\"1\",\"NOMNAMTALL\":\"9.00\",\"RNAME\":\"a\"}]}"} into one
	 * SettleAccountInfo per row. A missing "obj", text that does not parse, or a row without any
	 * of the three keys throws JSONException, which ends the loop. Rows added before that point
	 * stay in the returned list.
	 */
	public static List<SettleAccountInfo> getSettleInfo(Context context,String result){
		 List<SettleAccountInfo>InfoInfos=new ArrayList<SettleAccountInfo>();
	      	
			try {
				JSONObject json=new JSONObject(result);
			// The obj value is taken as a string and parsed a second time, so its inner text must
			// itself be a JSON object.
			String str=	 json.getString("obj");
	         
			   JSONObject json1=new JSONObject(str);
		          JSONArray rows=json1.getJSONArray("rows");
		          for(int i=0;i<rows.length();i++){
		   			// An element that is not an object raises ClassCastException here, which the
		   			// JSONException handler below does not catch.
		   			JSONObject row=(JSONObject)rows.get(i);
		   			SettleAccountInfo mSettleAccountInfo=new SettleAccountInfo();
		   			
		   			
		   			mSettleAccountInfo.setMID(row.getString("MID"));
		   			mSettleAccountInfo.setNOMNAMTALL(row.getString("NOMNAMTALL"));
		   			mSettleAccountInfo.setRNAME(row.getString("RNAME"));
		   			
		   			
		   			InfoInfos.add(mSettleAccountInfo);
		   		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   return InfoInfos;
	}
   /**
    * Returns obj.total, so {"obj":"{\"total\":37,\"rows\":[]}"} gives 37. getInt also accepts a
    * numeric string such as "37". Any parse failure or missing key leaves the result at 0.
    */
   public static int getTotalInfo(Context context,String results){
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
	 * Settlement detail rows; each row must carry all five keys (CARDPAN, MNAMT,
	 * SCHEDULESETTLEDATE, TXNAMOUNT, TXNDAY), or parsing stops at that row.
	 */
	public static List<SettleAccountDealInfo> getDeailInfo(Context context,String result){
		 List<SettleAccountDealInfo> dealInfos=new ArrayList<SettleAccountDealInfo> ();
		
			try {
				JSONObject jSonObject=new JSONObject(result);
				String json =jSonObject.getString("obj");
				JSONObject json1=new JSONObject(json);
				JSONArray   rows=json1.getJSONArray("rows");
				for(int i=0;i<rows.length();i++){
					JSONObject row=(JSONObject)rows.get(i);
					SettleAccountDealInfo dealInfo=new SettleAccountDealInfo();
		   			dealInfo.setCARDPAN(row.getString("CARDPAN"));
		   			dealInfo.setMNAMT(row.getString("MNAMT"));
		   			dealInfo.setSCHEDULESETTLEDATE(row.getString("SCHEDULESETTLEDATE"));
		   			dealInfo.setTXNAMOUNT(row.getString("TXNAMOUNT"));
		   			dealInfo.setTXNDAY(row.getString("TXNDAY"));
		   			
		   			
		   			dealInfos.add(dealInfo);
		   		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   return dealInfos;
	}
	
	/**
	 * 小票列表，IFUPLOAD 为 "2" 时带 MINFO1
	 * */
	public static List<HistertorInfo> getReceiptor(Context context,
			String result) {
		// str stays null when the response has no "obj" key, so the method returns an empty list
		// instead of throwing.
		String  str=null;
		List<HistertorInfo> receipts = new ArrayList<HistertorInfo>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str!=null) {
				JSONObject json1 = new JSONObject(str);
				JSONArray rows = json1.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = (JSONObject) rows.get(i);
					HistertorInfo receipt = new HistertorInfo();
					receipt
							.setCARDPAN(row.getString("CARDPAN"));
					receipt.setSTAN(row
							.getString("STAN"));		
					receipt.setPKID(row
							.getString("PKID"));
					
					
					receipt.setTID(row.getString("TID"));
					receipt.setTXNDAY(row
							.getString("TXNDAY"));
					receipt.setIFUPLOAD(row
							.getString("IFUPLOAD"));
					// MINFO1 is required and copied only when the IFUPLOAD value just stored is
					// exactly "2"; for any other value the row may lack MINFO1 and the field is
					// left unset.
					if (receipt.getIFUPLOAD().equals("2")) {
						receipt.setMINFO1(row
								.getString("MINFO1"));
					}
					// The amount is read after the branch, so a row with IFUPLOAD "2" but no
					// MINFO1 stops parsing before its amount is set and before the receipt is
					// added.
					receipt.setTXNAMOUNT(row
							.getString("TXNAMOUNT"));
					receipts.add(receipt);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return receipts;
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
			// The has() check means a response without "obj" gives 0 with no exception; an "obj"
			// that is present must still contain an integer "total".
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
		// History rows need all ten keys (MID, STAN, TID, CARDPAN, CBRAND, TXNDAY, TXNDATE,
		// TXNAMOUNT, TXNTYPE, RRN). The first row that lacks one ends the list.
		String str = null;
		List<HistertorInfo> historyInfos = new ArrayList<HistertorInfo>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str!=null) {
				JSONObject json1 = new JSONObject(str);
				JSONArray rows = json1.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = (JSONObject) rows.get(i);
					HistertorInfo historyInfo = new HistertorInfo();
					historyInfo.setMID(row.getString("MID"));
					historyInfo
							.setSTAN(row.getString("STAN"));
					historyInfo.setTID(row.getString("TID"));
					historyInfo.setCARDPAN(row
							.getString("CARDPAN"));
					historyInfo.setCBRAND(row
							.getString("CBRAND"));
					historyInfo.setTXNDAY(row
							.getString("TXNDAY"));
					historyInfo.setTXNDATE(row
							.getString("TXNDATE"));
					historyInfo.setTXNAMOUNT(row
							.getString("TXNAMOUNT"));
					historyInfo.setTXNTYPE(row
							.getString("TXNTYPE"));
					historyInfo.setRRN(row.getString("RRN"));
					historyInfos.add(historyInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return historyInfos;
	}
	
	/**
	 * Uses the same guarded read of obj.total as getReceipTotalInfo, returning 0 when "obj" is
	 * absent or malformed.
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
	 * Reads countTxnAmount from the top level, not from inside "obj". There are three outcomes:
	 * the value as text when the key is present, null when it is absent, and "" when result is not
	 * valid JSON.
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
		 // Account movement rows hold only TXNAMOUNTALL and TXNDAY. Without a has() guard, a
		 // missing "obj" throws and yields an empty list.
		 List<DynamicInfo> mdDynamicInfos=new ArrayList<DynamicInfo> ();
		
			try {
				JSONObject jSonObject=new JSONObject(result);
				String json =jSonObject.getString("obj");
				JSONObject json1=new JSONObject(json);
				JSONArray   rows=json1.getJSONArray("rows");
				for(int i=0;i<rows.length();i++){
					JSONObject row=(JSONObject)rows.get(i);
					DynamicInfo mdDynamicInfo=new DynamicInfo();
		   			mdDynamicInfo.setTXNAMOUNTALL(row.getString("TXNAMOUNTALL"));
		   			mdDynamicInfo.setTXNDAY(row.getString("TXNDAY"));
		   			mdDynamicInfos.add(mdDynamicInfo);
		   		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   return mdDynamicInfos;
	}
	
	/*收款达人*/
	public static List<TowTwentyInfo> getTowTwentyInfos(Context mContext,String result){
		// Each row must supply TXNAMOUNT, MID and RNAME; the count for this list comes from
		// getTopTwentyTotalInfo on the same response.
		List<TowTwentyInfo> mTowTwentyInfos=new ArrayList<TowTwentyInfo> ();
		
		try {
			JSONObject jSonObject=new JSONObject(result);
			String json =jSonObject.getString("obj");
			JSONObject json1=new JSONObject(json);
			JSONArray   rows=json1.getJSONArray("rows");
			for(int i=0;i<rows.length();i++){
				JSONObject row=(JSONObject)rows.get(i);
				TowTwentyInfo towTwentyInfo =new TowTwentyInfo();
				towTwentyInfo.setTXNAMOUNT(row.getString("TXNAMOUNT"));
				towTwentyInfo.setMID(row.getString("MID"));
				towTwentyInfo.setRNAME(row.getString("RNAME"));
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
		 // check stays null both when memCount is absent and when the text does not parse, so
		 // callers get null rather than an empty string.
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
		// Returns obj.total for the top-twenty list, or 0 on any parse failure or missing key.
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
		 // Each row needs TODAYTRADING, YESTERDAYTRADING, GAINS and MER_NAME; the values are
		 // stored as strings, not numbers.
		 List<CallOptionInfo> mCallOptionInfos=new ArrayList<CallOptionInfo> ();
		
			try {
				JSONObject jSonObject=new JSONObject(result);
				String json =jSonObject.getString("obj");
				JSONObject json1=new JSONObject(json);
				JSONArray   rows=json1.getJSONArray("rows");
				for(int i=0;i<rows.length();i++){
					JSONObject row=(JSONObject)rows.get(i);
					CallOptionInfo mCallOptionInfo=new CallOptionInfo();
		   			mCallOptionInfo.setTODAYTRAING(row.getString("TODAYTRADING"));
		   			mCallOptionInfo.setYESTERDAYTRADING(row.getString("YESTERDAYTRADING"));
		   			mCallOptionInfo.setGAINS(row.getString("GAINS"));
		   			mCallOptionInfo.setMER_NAME(row.getString("MER_NAME"));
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
		// Returns obj.total for the combined-earnings list, or 0 on any failure.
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
		 // Today's expected settlement rows; each must have CARDPAN, PRFITS, TXNAMOUNT and TXNDAY.
		 List<TodaySettleAccountInfo> mTodaySettleAccountInfos=new ArrayList<TodaySettleAccountInfo> ();
		
			try {
				JSONObject jSonObject=new JSONObject(result);
				String json =jSonObject.getString("obj");
				JSONObject json1=new JSONObject(json);
				JSONArray   rows=json1.getJSONArray("rows");
				for(int i=0;i<rows.length();i++){
					JSONObject row=(JSONObject)rows.get(i);
					TodaySettleAccountInfo mTodaySettleAccountInfo=new TodaySettleAccountInfo();
					mTodaySettleAccountInfo.setCARDPAN(row.getString("CARDPAN"));
					mTodaySettleAccountInfo.setPRFITS(row.getString("PRFITS"));
					mTodaySettleAccountInfo.setTXNAMOUNT(row.getString("TXNAMOUNT"));
					mTodaySettleAccountInfo.setTXNDAY(row.getString("TXNDAY"));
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
		// Returns obj.total for today's settlement list, or 0 on any failure.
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
		// Real-time transaction rows require all thirteen keys copied below. A single row missing
		// RESPCODE, for example, drops that row and every row after it.
		String str = null;
		List<RealTimeInfo> realTimeInfos = new ArrayList<RealTimeInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str !=null) {
				JSONObject json1 = new JSONObject(str);
				JSONArray rows = json1.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = (JSONObject) rows.get(i);
					RealTimeInfo realTimeInfo = new RealTimeInfo();
					realTimeInfo.setCARDPAN(row.getString("CARDPAN"));
					realTimeInfo.setTXNDAY(row.getString("TXNDAY"));
					realTimeInfo.setTXNAMOUNT(row.getString("TXNAMOUNT"));
					realTimeInfo.setPROCCODE(row.getString("PROCCODE"));
					realTimeInfo.setMID(row.getString("MID"));
					realTimeInfo.setTID(row.getString("TID"));
					realTimeInfo.setPKID(row.getString("PKID"));
					realTimeInfo.setTXNDATE(row.getString("TXNDATE"));
					realTimeInfo.setTXNTYPE(row.getString("TXNTYPE"));
					realTimeInfo.setAUTHCODE(row.getString("AUTHCODE"));
					realTimeInfo.setSTAN(row.getString("STAN"));

					realTimeInfo.setRRN(row.getString("RRN"));
					realTimeInfo.setRESPCODE(row.getString("RESPCODE"));
					realTimeInfos.add(realTimeInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return realTimeInfos;
	}
	/**
	 * Tag:实时交易总条数总数
	 * Name:JsonUtil
	 * @return  查询到的实时交易条数
	 */
	public static int getRealTimeInfo(Context context,String result){
		// Returns 0 either when "obj" is missing (guarded by has) or when parsing fails.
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
	
	public static List<AccountInfo> getAccountInfo(Context context,
			String result) {
		String str = null;
		// Account message rows use lower-case keys msgDesc and msgGetTime, unlike the upper-case
		// keys of the other row formats.
		List<AccountInfo> accountInfos = new ArrayList<AccountInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str!=null) {
				JSONObject json1 = new JSONObject(str);
				JSONArray rows = json1.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = (JSONObject) rows.get(i);
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.setMsgDesc(row
							.getString("msgDesc"));
					accountInfo.setMsgGetTime(row
							.getString("msgGetTime"));
					accountInfos.add(accountInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return accountInfos;
	}
	
	/**
	 * Returns the integer "total" inside the nested "obj" object, or 0 when "obj" is absent or
	 * anything fails to parse.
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
		// Here "obj" is a JSON array of records placed directly in the response, not a string
		// wrapping rows. The catch takes any Exception, so a non-object element also ends in an
		// empty or partial list.
		List<CashTransactionInfo> cashTransactionInfos = new ArrayList<CashTransactionInfo>();
		try {
			JSONObject total = new JSONObject(result);
			// both keys must be present, otherwise an empty list is returned
			total.getString("success");
			total.getString("msg");
			// Starting from an empty array lets a response without "obj" produce an empty list
			// instead of an exception.
			JSONArray json = new JSONArray();
			if (total.has("obj"))
				json = total.getJSONArray("obj");
			for (int i = 0; i < json.length(); i++) {
				JSONObject OBJ = (JSONObject) json.get(i);
				CashTransactionInfo cashTransactionInfo = new CashTransactionInfo();
				// optString yields "" for an absent key, so a record is never skipped for missing
				// fields.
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
		// Defaults to "0", which is returned both when countTxnAmount is missing and when the text
		// fails to parse. getHistertorCounttxnAmount instead yields null or "" in those cases.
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

	public static List<MyBankCardBean> myBankcardList(Context context,
			String result) {
		String str = null;
		// Bank card rows must contain BANKACCNAME, BANKACCNO, STATUS, MERCARDTYPE and BANKBRANCH;
		// a missing "obj" gives an empty list.
		List<MyBankCardBean> myBankCardBeans = new ArrayList<MyBankCardBean>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("obj")) {
				str = jsonObject.getString("obj");
			} 
			if (str!=null) {
				JSONObject json1 = new JSONObject(str);
				JSONArray rows = json1.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = (JSONObject) rows.get(i);
					MyBankCardBean myBankCardBean = new MyBankCardBean();
					myBankCardBean.setBANKACCNAME(row
							.getString("BANKACCNAME"));
					myBankCardBean.setBANKACCNO(row
							.getString("BANKACCNO"));
					myBankCardBean.setSTATUS(row.getString("STATUS"));
					myBankCardBean.setMERCARDTYPE(row
							.getString("MERCARDTYPE"));
					myBankCardBean.setBANKBRANCH(row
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
