/*
 * Builds full request URLs for the reconciliation server's phone endpoints. Every public method
 * joins one base address with one endpoint path. getServiceAddress picks the base address from a
 * debug flag. The path comes either from an Android string resource read through the given Context
 * or from a string literal. No state is held beyond the page-size constant, so the methods can be
 * called in any order, and each call works out the base address again.
 */
package com.braridex.reconciliation.utils;

import android.content.Context;

import com.braridex.R;
import com.braridex.member.utils.URLFactory;

/**
 * Holds only static members; no URL is cached, so each one is rebuilt on every call.
 */
public class Constant {
	/**
	 * Shared page size of 10, exposed for callers; none of the URL builders below read it.
	 */
	public static final int PAGE_SIZE = 10;
	/** 获取服务器地址 */
	private static String getServiceAddress(Context context) {
		// Returns URLFactory.resText() when the member module's DUIZHANG_DEBUG flag is true and
		// URLFactory.reconciliationServerUrl() otherwise; the flag is read on every call, so every
		// URL built in this class follows the same choice of server.
		return (com.braridex.member.utils.Constant.DUIZHANG_DEBUG ? URLFactory.resText() : URLFactory
				.reconciliationServerUrl());
	}

	/**
	 * The login path is a literal, so this builder needs no resource lookup.
	 */
	public static String getUserLoginUrl(Context context) {
		// 手机登录
		String login = "/phoneUser_login.action";
		// Plain concatenation inserts no separator, so the path carries its own leading slash and
		// the result is the base followed directly by "/phoneUser_login.action".
		return getServiceAddress(context) + login;
	}

	/**
	 * Like the other resource-based builders, this throws Resources.NotFoundException if the
	 * string id is absent, and the text is resolved against the Context's current configuration.
	 */
	public static String getUserNoticeUrl(Context context) {
		// 公告
		String notice = context.getResources()
				.getString(R.string.account_notice);
		return getServiceAddress(context) + notice;
	}

	public static String getUserClearingUrl(Context context) {
		// 清算数据
		String clearing = context.getResources().getString(
				R.string.account_check);
		// The resource text is appended exactly as stored, so any slash or suffix must already be
		// part of it.
		return getServiceAddress(context) + clearing;
	}

	public static String getUserSettleAccountUrl(Context context) {
		// 结算信息
		String settleaccount = context.getResources().getString(
				R.string.settle_account);
		return getServiceAddress(context) + settleaccount;
	}

	public static String getSettleAccountDeailUrl(Context context) {
		// 结算信息明细
		String settleaccountdeail = context.getResources().getString(
				R.string.settle_account_deal);
		return getServiceAddress(context) + settleaccountdeail;
	}

	public static String getTodaySettleAccountUrl(Context context) {
		// 首页最上方绿色区域展示
		String todaysettleaccount = context.getResources().getString(
				R.string.today_settle_account);
		return getServiceAddress(context) + todaysettleaccount;
	}

	/**
	 * Reads the histertoy resource.
	 */
	public static String getHistertoyUrl(Context context) {
		// 历史收款数据
		String histertoy = context.getResources().getString(R.string.histertoy);
		return getServiceAddress(context) + histertoy;
	}
	/**
	 * Shares its comment with getHistertoyUrl but reads the separate histertor resource, so the
	 * two give different paths unless both resources hold the same text.
	 */
	public static String getHistertorUrl(Context context) {
		// 历史收款数据
		String histertoy = context.getResources().getString(R.string.histertor);
		return getServiceAddress(context) + histertoy;
	}

	public static String getReceiptsuploadUrl(Context context) {
		// 补传影像
		String receiptsupload = context.getResources().getString(
				R.string.receiptsupload);
		return getServiceAddress(context) + receiptsupload;
	}

	public static String getRealTimeUrl(Context context) {
		// 查询实时收款数据
		String realtime = context.getResources().getString(R.string.realtime);
		return getServiceAddress(context) + realtime;
	}

	public static String getDynamicUrl(Context context) {
		// 动态扫码
		String dynamic_piant = context.getResources().getString(
				R.string.dynamic_piant);
		return getServiceAddress(context) + dynamic_piant;
	}

	public static String getrealtimecountUrl(Context context) {
		// 实时收款总额
		String realtimecount = context.getResources().getString(
				R.string.realtimecount);
		return getServiceAddress(context) + realtimecount;
	}

	public static String getMoneycountUrl(Context context) {
		// 历史收款总额
		String moneycount = context.getResources().getString(
				R.string.histertoy_money);
		// Reads histertoy_money, not histertoy, so the total-amount path is kept apart from
		// getHistertoyUrl's.
		return getServiceAddress(context) + moneycount;
	}

	public static String getDynamicMonthUrl(Context context) {
		// 月动态扫码
		String dynamic_monthpiant = context.getResources().getString(
				R.string.dynamic_month);
		return getServiceAddress(context) + dynamic_monthpiant;
	}

	public static String getDynamicYearUrl(Context context) {
		// 年动态扫码
		String dynamic_yearpiant = context.getResources().getString(
				R.string.dynamic_year);
		return getServiceAddress(context) + dynamic_yearpiant;
	}

	public static String getTowTwentyUrl(Context context) {
		// 二十三盏灯
		String tow_twenty = context.getResources().getString(
				R.string.tow_twentys);
		return getServiceAddress(context) + tow_twenty;
	}

	public static String getRoseUrl(Context context) {
		// 收款指标考核玫瑰图（累计）
		String rose_call_option = context.getResources().getString(
				R.string.rose_call_option);
		return getServiceAddress(context) + rose_call_option;
	}

	public static String getDeclineUrl(Context context) {
		// 收款指标考核柱状图（累计）
		String decline_call_option = context.getResources().getString(
				R.string.decline_call_option);
		return getServiceAddress(context) + decline_call_option;
	}

	public static String getImageUrl(Context context) {
		// 影像
		String phone_image = context.getResources().getString(
				R.string.phone_image);
		return getServiceAddress(context) + phone_image;
	}

	public static String getRiskTradeImageUrl(Context context) {
		// 高风险交易影像上传
		String phone_image = "/phoneReceiptsUpload_saveRiskReceiptsImg";
		// Both risk-image upload paths are literals that differ only by the trailing 2, so the
		// choice between them is made by the caller.
		return getServiceAddress(context) + phone_image;
	}

	public static String getRiskTradeImageUrl2(Context context) {
		// 高风险交易影像上传
		String phone_image = "/phoneReceiptsUpload_saveRiskReceiptsImg2";
		return getServiceAddress(context) + phone_image;
	}


	public static String getQueryBalancesUrl(Context context) {
		// 查询余额
		String querybalances = context.getResources().getString(
				R.string.query_balances);
		return getServiceAddress(context) + querybalances;
	}

	public static String getQueryWalletUrl(Context context) {
		// 查询钱包
		String querybalances = context.getResources().getString(
				R.string.query_wallet);
		// Despite the local variable's name, this reads the query_wallet resource, not
		// query_balances.
		return getServiceAddress(context) + querybalances;
	}

	public static String getQuerysettkecycleUrl(Context context) {
		// 查询商户结算周期
		String querysettkecvcl = context.getResources().getString(
				R.string.query_merchant_settke_cycle);
		return getServiceAddress(context) + querysettkecvcl;
	}

	// 查询可提现金额
	public static String getQueryCashWithdrawalUrl(Context context) {
		// 现金提现
		String cash_withdrawal = context.getResources().getString(
				R.string.query_cash_withdrawal);
		// Reads query_cash_withdrawal.
		return getServiceAddress(context) + cash_withdrawal;
	}
	// 查询可提现金额
	public static String getQueryCashAssetUrl(Context context) {
		// T+1现金提现
		String cash_withdrawal = context.getResources().getString(
				R.string.query_cash_with_asset);
		// Reads query_cash_with_asset, a separate resource from getQueryCashWithdrawalUrl's.
		return getServiceAddress(context) + cash_withdrawal;
	}
	/**
	 * Reads query_cash_withdrawal2, so its path is independent of both builders above.
	 */
	public static String getQueryCashWithdrawalUrl2(Context context) {
		// 现金提现
		String cash_withdrawal = context.getResources().getString(
				R.string.query_cash_withdrawal2);
		return getServiceAddress(context) + cash_withdrawal;
	}

	// T+1 快提现金
	public static String getCashwith(Context context) {
		// T+1现金提现
		String Cashwith = context.getResources().getString(
				R.string.query_cash_with_drawal);
		// Reads query_cash_with_drawal, which is a different resource id from
		// query_cash_withdrawal despite the similar spelling.
		return getServiceAddress(context) + Cashwith;
	}

	// 查询微商户状态
	public static String getMicroMerchantStatus(Context context) {
		String MicroMerchantStatus = context.getResources().getString(
				R.string.MicroMerchant_Status);
		// Reads the MicroMerchant_Status resource.
		return getServiceAddress(context) + MicroMerchantStatus;
	}

	// 修改商户密码
	public static String getMerchantPasswordInfo(Context context) {
		// 修改商户密码
		String MerchantPasswordInfo = context.getResources().getString(
				R.string.Merchant_Password_Info);
		return getServiceAddress(context) + MerchantPasswordInfo;
	}

	// 添加银行卡
	public static String getAddBankCard(Context context) {
		// 添加银行卡
		String addBankCard = context.getResources().getString(
				R.string.ADD_BANK_CARD);
		return getServiceAddress(context) + addBankCard;
	}

	// 我的银行卡
	public static String getMyBankCard(Context context) {
		// 我的银行卡
		String myBankCard = context.getResources().getString(
				R.string.My_Bank_Card);
		// Reads the My_Bank_Card resource.
		return getServiceAddress(context) + myBankCard;
	}

    public static String getDeleteBankcard(Context context) {
        // 删除银行卡
        String deleteBankcard = context.getResources().getString(
                R.string.Delete_Merchat_bank_card);
        // Reads the Delete_Merchat_bank_card resource, spelled as declared in the resources.
        return getServiceAddress(context) + deleteBankcard;
    }
	public static String getQueryBankCardName(Context context) {
		// 查询微商户信息
		String queryBankCardName = context.getResources().getString(
				R.string.Query_Micro_Merchant_Info);
		// Despite its name, this returns the URL built from the Query_Micro_Merchant_Info
		// resource.
		return getServiceAddress(context) + queryBankCardName;
	}
	/**
	 * Builds from a literal with no local variable, so it skips the resource lookup and cannot
	 * fail on a missing id.
	 */
	public static String getQueryRiskTrade(Context context) {
		// 查询高风险交易
		return getServiceAddress(context) + "/phoneCheckUnitDealData_findRiskReceiptsUploadData.action";
	}
	/**
	 * Has no get prefix but, like the others, only returns a URL string and sends no request
	 * itself.
	 */
	public static String updateAutoToAsset(Context context){
		// 修改wallet自动提现状态
		return getServiceAddress(context) + "/phoneMerchantWallet_updateAutoToAsset.action";
	}

}
