/*
 * Runs one card read against the reader through static Controler calls and packs what it gets into
 * a SwiperInfo. StartCSwiper resets the reader, opens it for magnetic, IC or contactless cards,
 * then branches on the card type. Magnetic and forced-IC cards have their tracks read, while IC
 * and contactless cards start an EMV flow that reads TLV data and card fields. Progress text
 * reaches the UI thread through ShowMsg. When IC data is read successfully the EMV session is left
 * open, and EmvDealOnlineRsp later sends the host reply and ends it.
 */
package com.mf.mpos.pub.swiper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.ECASHPERMIT;
import com.mf.mpos.pub.CommEnum.EMVDEALONLINERSP;
import com.mf.mpos.pub.CommEnum.EMVEXECTYPE;
import com.mf.mpos.pub.CommEnum.FORCEONLINE;
import com.mf.mpos.pub.CommEnum.PANMASK;
import com.mf.mpos.pub.CommEnum.READCARDTRACK;
import com.mf.mpos.pub.CommEnum.STARTEMVRESULT;
import com.mf.mpos.pub.CommEnum.SWIPECARDTYPE;
import com.mf.mpos.pub.CommEnum.TRANSTYPE;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.EmvTlvData;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.GetEmvICDataResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/*
 *默认便捷使用的实现
 */
public class BaseSwiper implements ISwiper {

	String TAG="BaseSwiper";
	
	/*
	 * 交易类型名称
	 */
	HashMap<TRANSTYPE, String> transnames=new HashMap<TRANSTYPE,String>(); 
	
	/**
	 * Receives progress text; when null, ShowMsg falls back to a short Toast.
	 */
	ISwiperMsg imsg=null;
	
	/**
	 * Fills the transaction names that are passed to OpenCardReader; transaction types not listed
	 * here look up as null.
	 */
	public BaseSwiper(ISwiperMsg msg){
		
		transnames.put(TRANSTYPE.FUNC_BALANCE,"余额查询");
		transnames.put(TRANSTYPE.FUNC_SALE,"消费");
		transnames.put(TRANSTYPE.FUNC_PREAUTH,"预授权");
		transnames.put(TRANSTYPE.FUNC_AUTHSALE,"预授权完成");
		transnames.put(TRANSTYPE.FUNC_REFUND,"退货");
		transnames.put(TRANSTYPE.FUNC_VOID_SALE,"消费撤销");
		transnames.put(TRANSTYPE.FUNC_VOID_PREAUTH,"预授权撤销");
		transnames.put(TRANSTYPE.FUNC_VOID_AUTHSALE,"预授权完成撤销");
		transnames.put(TRANSTYPE.FUNC_VOID_REFUND,"撤销退货");
		
		imsg=msg;
	}
	
	/*
	 * 读磁条卡数据
	 */
	void ReadMagcardproc(boolean trackencry,SwiperInfo ret){
		// trackencry selects COMBINED or COMBINED_N track mode, and the PAN is never masked.
		ShowMsg("正在读取磁条卡信息..");
		ReadMagcardResult magResult=Controler.ReadMagcard(trackencry?READCARDTRACK.COMBINED:READCARDTRACK.COMBINED_N,PANMASK.NOMASK);
		
		// ret.result is overwritten with this read's status, replacing any earlier card-type
		// result. Card fields are copied only on NOERROR; otherwise whatever ret already held
		// stays.
		ret.result=(Error.COMMRET(magResult.commResult));
		if(magResult.commResult.equals(COMMRET.NOERROR)){
			ret.isIcCard=false;
			ret.sPan=(magResult.sPan);
			ret.sExpData=(magResult.sExpData);
			String serviceCode=Misc.BytesToStr(magResult.serviceCode);
			ret.serviceCode=(serviceCode);
			ret.sTrack2=(magResult.sTrack2);
			ret.sTrack3=(magResult.sTrack3);
			ret.track2Len=(magResult.track2Len);
			ret.track3Len=(magResult.track3Len);
			ret.randomdata=(magResult.randomdata);
		}
	}
	
	public void ShowMsg(final String showtext){
		// Returns without showing anything when no application context is set.
		if(MessageComm.s_appcontext==null)
			return;
		// Posting to the main looper lets worker threads show text; the message appears later, not
		// before ShowMsg returns.
		Handler handler = new Handler(MessageComm.s_appcontext.getMainLooper());
		 //handler.post(r)运行于主线程
		 handler.post(new Runnable(){
			 @SuppressLint("ShowToast")
			 @Override
			 public void run(){
				 if(imsg!=null)
					 imsg.onShowMsg(showtext);
				 else
					 Toast.makeText(MessageComm.s_appcontext, showtext, Toast.LENGTH_SHORT).show();
			 }
		 });
	}

	@Override
	public SwiperInfo StartCSwiper(long amount, TRANSTYPE cTransType,int timeout, boolean trackencry) {
		// Wraps the arguments in a parameter object with no custom tags, so the default tag set
		// for the transaction type is used.
		StartCSwiperParam sp=new StartCSwiperParam();
		sp.setAmount(amount);
		sp.setTransType(cTransType);
		sp.setTimeout(timeout);
		sp.setTrackencry(trackencry);
		sp.setTags(null);
		// For manufacturer ID 9, a MAC is requested and track encryption is forced on, whatever
		// trackencry was passed.
		if(Controler.s_nManufacturerID==9){
			sp.setGetmac(true);
			sp.setTrackencry(true);
		}
			
		return StartCSwiper(sp);
		
	}

	@Override
	public boolean EmvDealOnlineRsp(boolean bOnlineSucc, byte[] tlvData) {
		// Returns true only when communication succeeded and the reader answered SUCC. An empty
		// tlvData skips the call and yields false.
		boolean ret=false;
		if(tlvData.length>0){
			EmvDealOnlineRspResult res=Controler.EmvDealOnlineRsp(bOnlineSucc, tlvData,tlvData.length );
			if(res.commResult.equals(COMMRET.NOERROR)&& res.authResult.equals(EMVDEALONLINERSP.SUCC)){
				ret=true;
			}
			
		}
		
		// EndEmv runs in every case, closing the EMV session that StartCSwiper left open after a
		// successful IC read.
		Controler.EndEmv();
		
		return ret;
		
	}

	@Override
	public SwiperInfo StartCSwiper(StartCSwiperParam param) {
		long amount=param.getAmount();
		TRANSTYPE cTransType=param.getTransType();
		int timeout=param.getTimeout();
		boolean trackencry=param.isTrackencry();
		Log.w(TAG, "StartCSwiper "+(int)Controler.s_nManufacturerID);
		// ret.result is reassigned after each step, so it reports the last step that ran.
		SwiperInfo ret=new SwiperInfo();
		
		ShowMsg("正在重置读卡器..");
		// The reader is reset before it is opened, and the reset result is not checked.
		Controler.ResetPos();
		
		
		OpenCardReaderResult openResult;
		// The reader is reopened while it reports CHECKERR, so a bad swipe prompts the user again.
		// A communication error or any other card type ends the loop, and no retry limit is
		// applied.
		do{
			ShowMsg("请插卡或刷卡..");
			String trans=transnames.get(cTransType);
			openResult=Controler.OpenCardReader( trans,amount, timeout,CommEnum.OPENCARDTYPE.MAG_IC_RFID,"");
		}while(openResult.commResult.equals(COMMRET.NOERROR)&&openResult.cardType.equals(SWIPECARDTYPE.CHECKERR));
		// Timing starts after a card is presented, so the logged duration leaves out the wait for
		// the card.
		long startm = System.currentTimeMillis();
		
		ret.result=(Error.COMMRET(openResult.commResult));
		if(openResult.commResult.equals(COMMRET.NOERROR)){
			// On NOERROR, the card type may replace the status with USERCACEL, FORCEIC or
			// TIMEOVER; MAGCARD, ICCARD and RFID keep NOERROR.
			ret.result=(Error.SWIPECARDTYPE(ret.result,openResult.cardType));
			if(openResult.cardType.equals(SWIPECARDTYPE.MAGCARD)){
				ret.isIcCard=false;
				ret.isMag=true;
				ret.isRfid=false;
				ReadMagcardproc(trackencry,ret);
			}else if(openResult.cardType.equals(SWIPECARDTYPE.ICCARD)||openResult.cardType.equals(SWIPECARDTYPE.RFID)){
				ShowMsg("正在读卡，请勿拔卡..");
				// EMV starts with an other-amount of zero, e-cash forbidden, the full flow and
				// forced online.
				StartEmvResult resultStartEmv= Controler.StartEmv(amount, 0,cTransType, ECASHPERMIT.FORBIT,EMVEXECTYPE.FULL,FORCEONLINE.YES);
				ret.result=(Error.COMMRET(resultStartEmv.commResult));
				if(resultStartEmv.commResult.equals(COMMRET.NOERROR)){
					// Stays true unless the IC card fields are read successfully; only then is EMV
					// left open for EmvDealOnlineRsp.
					boolean mustendemv=true;
					// SUCC, ONLINE and ACCEPT are the outcomes after which card data is read.
					if(resultStartEmv.execResult.equals(STARTEMVRESULT.SUCC)||resultStartEmv.execResult.equals(STARTEMVRESULT.ONLINE)||resultStartEmv.execResult.equals(STARTEMVRESULT.ACCEPT)){
						if(openResult.cardType.equals(SWIPECARDTYPE.RFID)){
							ret.isIcCard=(false);
							ret.isMag=(false);
							ret.isRfid=(true);
						}else{
							ret.isIcCard=(true);
							ret.isMag=(false);
							ret.isRfid=(false);
						}
						ret.isFallBack=(false);
						ShowMsg("正在读取EMV数据..");
						GetEmvDataResult getdata;
						// Custom tags, when given and non-empty, take precedence over the default
						// tags for the transaction type.
						if(param.getTags()!=null&&param.getTags().size()!=0)
							 getdata= Controler.GetEmvData(param.getTags(),false);   
						else
							getdata= Controler.GetEmvData(cTransType, false);
						
						ret.tlvData=(getdata.tlvData);
						ret.nDatalen=(getdata.nDatalen);
						ret.randomdata=(getdata.randomdata);
						ret.result=(Error.COMMRET(getdata.commResult));
						// If GetEmvData failed, its TLV fields have still been copied, but no card
						// fields are read and EMV is ended.
						if(getdata.commResult.equals(COMMRET.NOERROR)){
							// In encrypted mode the card fields come as raw bytes from
							// GetEmvICData; otherwise they come from four plain EMV tags.
							if(trackencry==true){
								ShowMsg("正在读取IC卡数据..");
								GetEmvICDataResult icinfo= Controler.GetEmvICData();
								// IC read status is written into openResult and into ret.result.
								openResult.commResult=(icinfo.commResult);
								ret.result=(Error.COMMRET(icinfo.commResult));
								if(openResult.commResult==COMMRET.NOERROR){
									// Each value is converted to text at two characters per byte,
									// so a one-byte 5F34 gives a two-character pansn.
									ret.pansn=(Misc.hex2asc(icinfo.PANSN_5F34, icinfo.PANSN_5F34.length*2, 0,  true));   
									ret.sPan=(Misc.hex2asc(icinfo.PAN_5A, icinfo.PAN_5A.length*2, 0,   true));
									ret.sExpData=(Misc.hex2asc(icinfo.APPEXPIREDATE_5F24, icinfo.APPEXPIREDATE_5F24.length*2, 0,   true));
									ret.sTrack2=(Misc.hex2asc(icinfo.TRACK2EQUDATA_57, icinfo.TRACK2EQUDATA_57.length*2, 0,   true));
									// track2Len counts the characters of the converted string, not
									// bytes.
									ret.track2Len=(ret.sTrack2.length());
									
								}
								
							}else{
								List<byte[]> ictags=new ArrayList<byte[]>();
								ictags.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
								ictags.add(EmvTagDef.EMV_TAG_5A_IC_PAN);
								ictags.add(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA);
								ictags.add(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE);
								GetEmvDataResult icinfo= Controler.GetEmvData(ictags);
								openResult.commResult=(icinfo.commResult);
								ret.result=(Error.COMMRET(icinfo.commResult));
								if(openResult.commResult==COMMRET.NOERROR){
									Vector<EmvTlvData> r=new Vector<EmvTlvData>();
									// Splits the returned TLV block into entries, which are then
									// matched by tag.
									Misc.unPackTlv(r, icinfo.tlvData, icinfo.nDatalen);
									// Any exception while matching ends the loop early; fields set
									// so far are kept, and the expiry step below still runs.
									try{
									for(EmvTlvData i:r){
										if(i.isTag(EmvTagDef.EMV_TAG_5F34_IC_PANSN))
											ret.pansn=(i.datahex2asc());
										else if(i.isTag(EmvTagDef.EMV_TAG_5A_IC_PAN))
											 ret.sPan=(i.datahex2asc());
										else if(i.isTag(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE))
											ret.sExpData=(i.datahex2asc());
										else if(i.isTag(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA)){
											ret.sTrack2=(i.datahex2asc());
											ret.track2Len=(ret.sTrack2.length());
										}
										
									}
									}catch(Exception e){
										
									}
									// Replaces sExpData with what Controler.Track2Expiredate
									// returns for the tag value and the track 2 equivalent data.
									ret.sExpData=Controler.Track2Expiredate(ret.sExpData, ret.sTrack2);
								}
								
							}
							// openResult.commResult now holds the status of the IC read; EMV stays
							// open only when that read succeeded.
							mustendemv=(openResult.commResult!=COMMRET.NOERROR);
						}		
					}
					// REJECT or FAIL overrides any earlier status with FAIL.
					if(resultStartEmv.execResult.equals(STARTEMVRESULT.REJECT)||resultStartEmv.execResult.equals(STARTEMVRESULT.FAIL)){
						ret.result=(Error.FAIL);
					}
					else if(resultStartEmv.execResult.equals(STARTEMVRESULT.FALLBACK)){
						// On fallback the magnetic tracks are read with the same encryption
						// choice; isIcCard is set false there.
						ret.isFallBack=(true);
						ReadMagcardproc(trackencry,ret);
					}
					// Ends EMV for every outcome except a successful IC read.
					if(mustendemv)
						Controler.EndEmv();
					
				}
			}
			else if(openResult.cardType.equals(SWIPECARDTYPE.FORCEIC)){
				// The tracks are still read, and ReadMagcardproc then replaces the FORCEIC result
				// with the read's communication status while isForceic stays true.
				ret.isForceic=(true);
				ReadMagcardproc(trackencry,ret);
			}
		}
		
		// Logs the time from card detection to the end of the read.
		long t = System.currentTimeMillis() - startm; 
		String s=String.format("StartCSwiper t=%d ", t);
		Log.w("MessageComm",s );
		return ret;
		
	}
	
}
