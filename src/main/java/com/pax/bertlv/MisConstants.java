/*
 * Holds the fixed byte values of a framed message protocol, grouped in three nested classes:
 * PathCode gives the one-byte path values, TAG gives the one- or two-byte tags that label fields
 * inside a frame's content, and TransactionCode gives seven-byte codes made from digit strings.
 * Nothing here has behaviour or state beyond these static constants, which are built once when
 * each nested class is initialized. The path bytes are the values MisInterface's constructors take
 * as PATH.
 */
package com.pax.bertlv;

/**
 * Only a container: every value lives in a nested static class, so call sites write forms such as
 * MisConstants.TAG.Amount or MisConstants.PathCode.TRADE_REQUEST.
 */
public class MisConstants {
	
	//路径编码
	public static class PathCode{
		/**处理请求*/
		public final static byte HANDLE_REQUEST					= (byte)0x01;
		/**处理响应*/
		public final static byte HANDLE_RESPONSE					= (byte)0x81;
		/**金融类-请求*/
		public final static byte TRADE_REQUEST					= (byte)0x02;
		/**金融类-响应*/
		public final static byte TRADE_RESPONSE					= (byte)0x82;
		/**联网类-请求*/
		public final static byte ONLINE_REQUEST					= (byte)0x03;
		/**联网类-响应*/
		public final static byte ONLINE_RESPONSE					= (byte)0x83;
		/**外部请求交易*/
		public final static byte ECR_TRADE_REQUEST				= (byte)0x04;
		/**外部请求交易扩展*/
		public final static byte ECR_TRADE_REQUEST_EXTEND			= (byte)0x05;
		/**外部请求交易响应*/
		public final static byte ECR_TRADE_RESPONSE				= (byte)0x84;
		/**外部请求交易扩展响应*/
		public final static byte ECR_TRADE_RESPONSE_EXTEND		= (byte)0x85;
		/**电子签名请求*/
		public final static byte ELECTRIC_SIGNATURE_REQUEST		= (byte)0x06;
		/**电子签名响应*/
		public final static byte ELECTRIC_SIGNATURE_RESPONSE 	= (byte)0x86;
		/**TMS金融*/
		public final static byte TMS_TRADE_REQUEST				= (byte)0x10;
		/**
		 * Every response path in this class is its request path with the high bit set: 0x01 pairs
		 * with 0x81, 0x04 with 0x84, and here 0x10 | 0x80 = 0x90, so (byte)(path | 0x80) maps a
		 * request to its response and path & 0x7F maps back.
		 */
		public final static byte TMS_TRADE_RESPONSE				= (byte)0x90;
		/**TMS联网*/
		public final static byte TMS_ONLINE_REQUEST				= (byte)0x20;
		/**
		 * 0x20 | 0x80 = 0xa0. Values from 0x80 up are negative as Java bytes, 0xa0 being -96, so
		 * an int from InputStream.read() must be cast to byte, or the constant masked with 0xFF,
		 * before the two are compared.
		 */
		public final static byte TMS_ONLINE_RESPONSE				= (byte)0xa0;
	}
	//数据块标签
	public static class TAG{
		/**
		 * Tags are one or two bytes; the two-byte ones in this class start with 0xff, 0x9f, 0xdf
		 * or 0x7f, so code that reads or writes a tag must use the array's length rather than
		 * assume two. Being arrays, they compare by content only through Arrays.equals, and final
		 * fixes only the reference, not the bytes.
		 */
		public final static byte[] SALE_TAG						= {(byte)0xff,0x50}; // 消费
		/**
		 * TransactionCode has a member with this same name; qualifying with TAG selects this
		 * two-byte tag, not the seven-byte code.
		 */
		public final static byte[] DOWNLOAD_MAINKEY				= {(byte)0xff,(byte)0x99}; // 主密钥长度
		public final static byte[] DOWNLOAD_PINKEY				= {(byte)0xff,(byte)0x97}; // pin密钥
		public final static byte[] DOWNLOAD_MACKEY				= {(byte)0xff,(byte)0x98}; // mac密钥
		/**
		 * Same bytes, 0xff 0x30, as KEY_312 further down.
		 */
		public final static byte[] MACKEY_COMPUTE_DATA			= {(byte)0xff,(byte)0x30}; // mac计算数据
		/**
		 * Same bytes, 0xff 0x31, as PAYMODE_WLT, so the tag alone does not tell a MAC value from a
		 * payment mode.
		 */
		public final static byte[] MACKEY_DATA					= {(byte)0xff,0x31}; // mac
		/**
		 * A single byte, unlike every other tag in this group.
		 */
		public final static byte[] CardNo						= {0x5a}; // 主账号/卡号
		/**
		 * 刷卡模块
		 */
		public final static byte[] SW_DATA1_TAG					= {(byte)0xff,(byte)0x89}; //卡号数据
		public final static byte[] SW_DATA2_TAG					= {(byte)0xff,(byte)0x90}; //磁道2/3数据
		/**
		 * This tag and the next two, 0xff 0x91 to 0xff 0x93, share their bytes in order with
		 * MPOS_TRADE_CODE_TAG, MPOS_TRADE_PROGRESS_TAG and MPOS_TRADE_ERRCODE_TAG.
		 */
		public final static byte[] PIN_TAG						= {(byte)0xff,(byte)0x91}; //密码数据
		public final static byte[] EXPRIY_TAG					= {(byte)0xff,(byte)0x92}; //有效期
		public final static byte[] CARD_SEQ_TAG					= {(byte)0xff,(byte)0x93}; //卡序列号
		public final static byte[] NAME_TAG						= {(byte)0xff,(byte)0x94}; //姓名
		/**
		 * Same bytes, 0xff 0x88, as ClearDate.
		 */
		public final static byte[] FIELD55_TAG					= {(byte)0xff,(byte)0x88}; //55域
		/**
		 * 交易模块
		 */
		public final static byte[] TRAGE_DETAIL_TAG				= {(byte)0xff,(byte)0x60}; //交易明细
		public final static byte[] Amount						= {(byte)0x9f,0x02}; //交易金额
		public final static byte[] CONSUME_REDO_TAG				= {(byte)0xff,0x58}; //撤销/退货控制标识
		/**
		 * TransactionCode also has an ELECTRIC_SIGNATURE, a seven-byte code; this one is the
		 * two-byte tag 0xff 0x72.
		 */
		public final static byte[] ELECTRIC_SIGNATURE			= {(byte)0xff,0x72}; //电子签名字符串
		/**
		 * 0xff 0x71 is shared three ways, with SIGN_FLAG and DOWNLOAD_OFFSET_TAG, so the tag bytes
		 * alone do not say which of the three a 0xff 0x71 element holds.
		 */
		public final static byte[] ESignCode					= {(byte)0xff,0x71}; //电子签名码
		public final static byte[] ESignElement					= {(byte)0xff,0x73}; //电子签名元素
		/**
		 * A one-byte tag for a field inside the content; it is separate from the two-byte RSPCODE
		 * that MisInterface writes in every frame header.
		 */
		public final static byte[] REPONSE_CODE					= {(byte)0x8a}; // 响应码
		public final static byte[] TERMINAL_ID					= {(byte)0x9f,0x1c}; //终端号
		public final static byte[] MERCHANTS_ID					= {(byte)0x9f,0x16}; //商户号
		public final static byte[] MERCHANTS_NAME				= {(byte)0x9f,0x4e}; //商户名
		public final static byte[] OPERATOR_ID					= {(byte)0xff,0x46}; //操作员号
		public final static byte[] TRADE_NAME					= {(byte)0xff,0x51}; //交易名称
		public final static byte[] RefNO						= {(byte)0xff,0x45}; //参考号
		public final static byte[] TRANS_TIME					= {(byte)0x9f,0x21}; //交易时间
		/**
		 * One byte, while TRANS_TIME just above takes two.
		 */
		public final static byte[] TRANS_DATE					= {(byte)0x9a}; //交易日期
		public final static byte[] VoucherNo					= {(byte)0xff,0x42}; //凭证号
		public final static byte[] VOUCHER_NUMBER				= {(byte)0xff,0x43}; //打印执行次数
		public final static byte[] BathNo						= {(byte)0xff,0x44}; //批次号
		public final static byte[] ORIGINAL_REF_NUMBER			= {(byte)0xff,0x5a}; //原参考凭证号
		public final static byte[] ORIGINAL_BATCH_NUMBER		= {(byte)0xff,0x59}; //原批次号
		public final static byte[] ORIGINAL_VOUCHER_NUMBER		= {(byte)0xff,0x57}; //原凭证号
		public final static byte[] ORIGINAL_AMOUNT				= {(byte)0xff,(byte)0x5e}; //原交易金额

		/**
		 * 签到模块
		 */
		public final static byte[] TERMINAL_VER					= {(byte)0xff,(byte)0x70}; //终端版本
		public final static byte[] SIGN_FLAG					= {(byte)0xff,(byte)0x71}; //签到标志
		public final static byte[] TerminalPara					= {(byte)0xff,(byte)0x74}; //密钥索引
		public final static byte[] TerminalSn					= {(byte)0xff,(byte)0x75}; //终端流水号
		/**
		 * 程序下载模块
		 */
		public final static byte[] DOWNLOAD_TAG					= {(byte)0xff,(byte)0x76}; // 软件大版本号
		/**
		 * Same bytes, 0xff 0x61, as SettleCount.
		 */
		public final static byte[] DOWNLOAD_FILE_LEN			= {(byte)0xff,(byte)0x61}; // 程序文件长度
		public final static byte[] DOWNLOAD_OFFSET_TAG			= {(byte)0xff,(byte)0x71}; // 程序文件偏移
		public final static byte[] DOWNLOAD_TYPE_TAG			= {(byte)0xff,(byte)0x78}; // 文件类型
		/**
		 * 结算模块
		 */
		public final static byte[] SOFT_VER						= {(byte)0xff,(byte)0x76}; //软件版本
		/**
		 * SOFT_VER just above has the same bytes as DOWNLOAD_TAG, 0xff 0x76.
		 */
		public final static byte[] MONITOR_VER					= {(byte)0xff,(byte)0x77}; //监控版本
		/**
		 * 餐饮打印模块
		 */
		public final static byte[] PRINT_CATERING_INFO_TAG		= {(byte)0xff,(byte)0x83}; //餐饮打印信息
		/**
		 * 信息提示模块
		 */
		public final static byte[] MSG_TAG						= {(byte)0xff,(byte)0x80}; //提示信息
		/**
		 * 8583消息报文
		 */
		public final static byte[] MPOS_8553      			 	= {(byte)0xff,(byte)0x84}; //8583消息报文
		/**
		 * 完整签名串
		 */
		public final static byte[] MPOS_SIGNMSG       			 	= {(byte)0xff,(byte)0x85}; //完整签名串
		/**
		 * 打印次数
		 */
		public final static byte[] MPOS_FIELD57_TAG				= {(byte)0xff,(byte)0x79}; //交易次数
		/**
		 * mpos交易结果码
		 */
		public final static byte[] MPOS_TRADE_CODE_TAG			= {(byte)0xff,(byte)0x91}; //交易结果码
		/**
		 * mpos交易进度
		 */
		public final static byte[] MPOS_TRADE_PROGRESS_TAG		= {(byte)0xff,(byte)0x92}; //交易进度
		/**
		 * mpos交易失败码
		 */
		public final static byte[] MPOS_TRADE_ERRCODE_TAG		= {(byte)0xff,(byte)0x93}; //交易失败码
		/**
		 * 发卡行标识码
		 */
		public final static byte[] IssueBankNo					= {(byte)0xff,(byte)0x87}; //发卡行标识码
		/**
		 * 清算日期
		 */
		public final static byte[] ClearDate					= {(byte)0xff,(byte)0x88}; //清算日期
		/**
		 * 现金圈存笔数
		 */
		public final static byte[] SettleCount					= {(byte)0xff,(byte)0x61}; //现金圈存笔数
		/**
		 * 现金圈存金额
		 */
		public final static byte[] SettleMoney					= {(byte)0xff,(byte)0x62}; //现金圈存金额
		/**
		 * 电子现金笔数
		 */
		public final static byte[] RemainCount					= {(byte)0xff,(byte)0x63}; //电子现金笔数
		/**
		 * 电子现金余额
		 */
		public final static byte[] RemainMoney					= {(byte)0xff,(byte)0x64}; //电子现金余额
		
		/**
         * 神州行钱包支付
         */
		public final static byte[] KEY_312      		         = {(byte)0xff,(byte)0x30};
		public final static byte[] PAYMODE_WLT                   = {(byte)0xff,(byte)0x31}; //支付方式
		public final static byte[] ACCOUNTNO_WLT                 = {(byte)0xff,(byte)0x32}; //账户号
		public final static byte[] PASSWORD_WLT                  = {(byte)0xff,(byte)0x33}; //用户密码
		public final static byte[] CONSUME_TYPE_WLT              = {(byte)0xff,(byte)0x34}; //0：快捷支付；1：支付验证
		public final static byte[] LISTINFO1_WLT                 = {(byte)0xff,(byte)0x35}; //商品清单
		/**
		 * These six tags start with 0x7F; each is two bytes like the 0xff tags.
		 */
		public final static byte[] KEY_300                       = {(byte)0x7F,(byte)0x01};
		public final static byte[] KEY_301                       = {(byte)0x7F,(byte)0x02};
		public final static byte[] KEY_302                       = {(byte)0x7F,(byte)0x03};
		public final static byte[] KEY_303                       = {(byte)0x7F,(byte)0x04};
		public final static byte[] KEY_307                       = {(byte)0x7F,(byte)0x06};
		public final static byte[] KEY_308                       = {(byte)0x7F,(byte)0x07};
		/**
		 * 0xFF written in capitals is the same byte as the 0xff used elsewhere; these six tags run
		 * from 0xFF 0x21 to 0xFF 0x26.
		 */
		public final static byte[] ORDERNO_WLT                   = {(byte)0xFF,(byte)0x21}; //订单号
		public final static byte[] HUOKUAN_WLT                   = {(byte)0xFF,(byte)0x22}; //货款
		public final static byte[] YUNFEI_WLT                    = {(byte)0xFF,(byte)0x23}; //运费
		public final static byte[] REFUND_CONT_WLT               = {(byte)0xFF,(byte)0x24}; //退款次数
		public final static byte[] REFUND_AMOUNT_WLT             = {(byte)0xFF,(byte)0x25}; //退款金额
		public final static byte[] REF_WLT                       = {(byte)0xFF,(byte)0x26}; //REF
		
		/**
		 * 0x89, 0x72 and 0x91 here are one-byte tags; 0x91 on its own is a different tag from the
		 * two-byte PIN_TAG, 0xff 0x91, whose second byte it equals.
		 */
		public final static byte[] EMV_AUTH_NO					 = {(byte)0x89}; //授权码
		public final static byte[] EMV_SCRIPT					 = {(byte)0x72}; //发卡行脚本
		public final static byte[] EMV_INSURE_AUTH_DATA		     = {(byte)0x91}; //发卡行认证数据
		/**
		 * These three start with 0xdf and are two bytes long.
		 */
		public final static byte[] EMV_SCRIPT_RESULT			 = {(byte)0xdf,0x31}; //脚本执行结果
		public final static byte[] EMV_SECAUTH_RESULT			 = {(byte)0xdf,0x75}; //二次授权结果
		public final static byte[] EMV_SECAUTH_ERR_CODE			 = {(byte)0xdf,0x76}; //二次授权失败原因
	}
	
	/**
	 * 交易tag
	 */
	public static class TransactionCode{
		// 消费
		public final static byte[] CONSUME 								= "0121110".getBytes();
		// 消费撤销
		public final static byte[] CONSUME_CANCLE 						= "0132110".getBytes();
		// 余额查询
		public final static byte[] BALANCE 								= "0113110".getBytes();
		// 账号查询
		public final static byte[] ACCOUNT								= "0153110".getBytes();
		// 农村转账
		public final static byte[] COUNTRYSIDE_WITHDRAWING				= "0121120".getBytes();
		// 预授权
		public final static byte[] PRE_AUTHOR	 						= "0122110".getBytes();
		// 预授权追加
		public final static byte[] PRE_AUTHOR_ADDITIONAL				= "0122310".getBytes();
		//预授权撤销
		public final static byte[] PRE_AUTHOR_CANCLE 					= "0132210".getBytes();
		//预授权完成撤销
		public final static byte[] PRE_AUTHOR_CANCLE_COMPLETE			= "0132310".getBytes();
		// 电子现金查询
		public final static byte[] ECASH_BALANCE		 				= "0113120".getBytes();
		// 标记预留
		public final static byte[] EARMARK 								= "0161110".getBytes();
		// 签到
		public final static byte[] SIGN_IN 								= "0083130".getBytes();
		// 下载参数
		public final static byte[] DOWNLOAD_PARA			 			= "0183120".getBytes();
		// 下载主秘钥
		public final static byte[] DOWNLOAD_MAINKEY			 			= "0183151".getBytes();
		// 下载工作秘钥
		public final static byte[] DOWNLOAD_WORKINGKEY			 		= "0083130".getBytes();
		// 留点交易
		public final static byte[] RETAIN_GOODS							= "0132111".getBytes();
		// 转交易
		public final static byte[] TRANS_PAYMENT						= "0121140".getBytes();
		// 电子现金支付
		public final static byte[] ECASH_PAYMENT						= "0121130".getBytes();
		// 校验交易
		public final static byte[] VERTIFY								= "0121131".getBytes();
		// 脱机交易上送
		public final static byte[] OFFLINE_TRADE_COMMIT					= "0153120".getBytes();
		// 交易明细上送
		public final static byte[] READ_TRADE_DETAILS					= "0183160".getBytes();
		// 失败交易明细上送
		public final static byte[] READ_FAILURE_TRADE_DETAILS			= "0183170".getBytes();
		// 清除交易明细
		public final static byte[] CLEAR_TRADE_DETAILS					= "0183180".getBytes();
		// 同步电子签名
		public final static byte[] ELECTRIC_SIGNATURE					= "0190000".getBytes();
		// 上传电子签名
		public final static byte[] ELECTRIC_SIGNATURE_UPLOAD			= "0154110".getBytes();
		// 获取交易情况
		public final static byte[] GET_TRADE_SPEC_LOG					= "0180120".getBytes();
		// 团购
		public final static byte[] FUKUAN								= "0121150".getBytes();
		/**
		 * Every code in TransactionCode is a seven-character digit string turned into bytes by
		 * String.getBytes(), which uses the platform default charset; with an ASCII-compatible
		 * charset each digit becomes one byte, so "0121110" gives 0x30 0x31 0x32 0x31 0x31 0x31
		 * 0x30. The arrays are built once at class initialization and are equal only by content.
		 * SIGN_IN and DOWNLOAD_WORKINGKEY hold the same digits, 0083130, so their contents compare
		 * equal.
		 */
		public final static byte[] RUZHANG								= "0132120".getBytes();
		// 获取终端信息
		public final static byte[] TERMINAL_INFO						= "0190010".getBytes();
		// 程序下载请求 
		public final static byte[] DOWNLOAD_SOFT_REQUEST				= "0200010".getBytes();
		// 程序下载
		public final static byte[] DOWNLOAD_SOFT						= "0200020".getBytes();
		// 程序下载结束
		public final static byte[] DOWNLOAD_SOFT_COMPLETE				= "0200030".getBytes();
		// 获取终端型号版本
		public final static byte[] GET_TERMINAL_SOFT_INFO				= "0200040".getBytes();
		// 打印中文提示信息 
		public final static byte[] PRINT_CATERING_INFO					= "0180140".getBytes();
		// 上传结算日志 
		public final static byte[] PRINT_STATUS_INFO					= "0200050".getBytes();
		
		//设置终端参数
		public final static byte[] SET_TERM_PARA						= "0300010".getBytes();
		//获取终端参数
		public final static byte[] GET_TERM_PARA						= "0300020".getBytes();
		//自检授权类
		public final static byte[] GET_MAC = "0500010".getBytes();
		//二次授权完成
		public final static byte[] SEC_AUTHOR_COMPLETE					= "0133310".getBytes();
	}
}
