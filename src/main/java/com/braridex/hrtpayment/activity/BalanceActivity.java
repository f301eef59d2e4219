/*
 * Runs a bank-card balance inquiry through a card reader and a host socket. onCreate checks the
 * reader connection, loads host and port from stored parameters, hands the reader a zero-amount
 * PosTransactionInfo and asks for a swipe or inserted card. Reader events arrive on handler. Once
 * card data and PIN are in, connect() runs sendable on a worker thread: it builds a 0200 message
 * through performBCBBalance and formBalanceISOMsgGenerateMAC, sends it and reads the reply.
 * handler then calls transSuccessHandle or transFailedHandle, which show the balance or error and
 * finish. The worker thread writes sendMsg, retunScr and errorMsgString, and the main thread reads
 * them only after the handler message arrives.
 */
package com.braridex.hrtpayment.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.ISOMSGOperate;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 余额查询模块
 */

public class BalanceActivity extends BaseActivity implements View.OnClickListener {
	private TextView amtText;
	/**
	 * Card EMV data; it goes into field 55 only when the entry mode is 0x08.
	 */
	private String emvData;
	/**
	 * Request side of the transaction: card data, PIN and the terminal parameters used to build
	 * the outgoing message.
	 */
	private T_TRANS_OBJECT srTxnObject = new T_TRANS_OBJECT();
	/**
	 * Value taken from the card data for field 64; it is replaced by a fixed 16-character value
	 * when it is null or not 16 characters long.
	 */
	private String macData;
	private String strPAN;// 卡号
	private String expDate;// 卡有效期
	private String strTrack2;// 二磁道信息
	/**
	 * Reply side of the transaction, filled by iParseBalanceISOMsg and read by transSuccessHandle.
	 */
	private T_TRANS_OBJECT srTxn = new T_TRANS_OBJECT();
	private boolean transResult = true;// 交易结果
	/**
	 * Text shown by transFailedHandle; sendable updates it at each network stage so a failure
	 * shows the last stage reached.
	 */
	private String errorMsgString;// 交易返回结果
	// 新界面元素

	private TextView text_card;

	private ImageView image_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mpos_balance);
		image_back = (ImageView) findViewById(R.id.image_back);
		text_card = (TextView) findViewById(R.id.text_card);
		image_back.setOnClickListener(this);
		// startActivity returns at once, so the second check runs without waiting for the sign-in
		// screen; if it still fails, this activity finishes before the card is requested.
		if (!HYBConnectMethod.getInstance(BalanceActivity.this).connect()) {
			Intent intent = new Intent(BalanceActivity.this, ProxySignInActivity.class);
			startActivity(intent);
			if (!HYBConnectMethod.getInstance(BalanceActivity.this).connect()) {
				finish();
				return;
			}
		}
		PubString.turnOnline = false;
		// Host and port come from parameter group 1, indexes 0 and 1; a non-numeric port makes
		// parseInt throw here.
		this.host1 = PubString.getParamValue(this, 1, 0);
		this.port = Integer.parseInt(PubString.getParamValue(this, 1, 1));
		this.amtText = (TextView) findViewById(R.id.text_balance);

		// 向刷卡器发送让其刷卡
		 this.showProgressDialog(this.getString(R.string.swipe_card));
		PosTransactionInfo info = new PosTransactionInfo();
		Date dt = new Date();// 创建一个日期，用来获取系统时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");// 创建一个格式化日期格式
		info.transType = 0x03;
		// Same parameter (group 2, index 0) that performBCBBalance later reads as the STAN.
		info.stanNUM = PubString.getParamValue(this, 2, 0);
		// A balance inquiry carries no amount, so twelve zero digits are sent.
		info.transAmt = "000000000000";// 默认金额
		info.transDate = sdf.format(dt);
		sdf = new SimpleDateFormat("HHmmss");// 创建一个格式化时间格式
		info.transTime = sdf.format(dt);
		HYBConnectMethod.getInstance(BalanceActivity.this).setTransactionInfo(
				info);
		// The reader reports card, PIN and message events as Message objects on handler.
		HYBConnectMethod.getInstance(BalanceActivity.this).swipeOrInsertCard(
				handler);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the reader transaction before finishing so the reader does not keep waiting
		// for a card.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HYBConnectMethod.getInstance(BalanceActivity.this).cancelTransaction();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 交易失败处理
	private void transFailedHandle() {
		// The same error is shown on the phone and, through showMessage, on the reader display.
		Toast.makeText(BalanceActivity.this, errorMsgString, Toast.LENGTH_LONG).show();
		HYBConnectMethod.getInstance(BalanceActivity.this).showMessage(2, 3, errorMsgString, 5);
		finish();
	}

	// 交易成功处理
	private void transSuccessHandle() {
		// retunScr is hex text whose first 4 characters give the reply length in bytes.
		if (TextUtils.isEmpty(retunScr) || retunScr.length() < 4) {
			transResult = false;
			transFailedHandle();
		} else {
			// Example: a prefix "0041" is 65 bytes, so len is 130 hex characters and retunScr must
			// hold at least 134 characters to pass the next check.
			len = Integer.parseInt(retunScr.substring(0, 4), 16) * 2;
			if (len > retunScr.length() - 4) {
				transResult = false;
				transFailedHandle();
				return;
			}
			Log.d("debug", "len=" + len);
			// 解析返回包
			iParseBalanceISOMsg(retunScr.substring(4, 4 + len), len);
			// The response code and field 55 are written back to the reader before the reply is
			// validated; if parsing failed, srTxn keeps whatever values it held before.
			HYBConnectMethod.getInstance(BalanceActivity.this).writeBack(hexConvert.toHexString(srTxn.szRespCode), srTxn.szField55);
			// 检查返回包，成功继续，失败交易失败
			if (ISOMSGOperate.iValidateISOMsg(retunScr.substring(4, 4 + len),
					len, sendMsg, sendMsg.length() - 4)) {
				// 保存流水号
				int lInvNum;
				// The invoice number wraps from 999999 to 1; 41 becomes 42. srTxn.lInvNum was
				// copied from the request during parsing.
				if ((srTxn.lInvNum + 1) > 999999)
					lInvNum = 1;
				else
					lInvNum = srTxn.lInvNum + 1;

				ISOMSGOperate.saveInvNum(lInvNum, this);
				// lTxnAmt is in cents, so 12345 becomes "123.45".
				String balance = String.format("%.2f", srTxn.lTxnAmt / 100.00);
				// Ten-space pad; a prefix of it is cut below to centre the balance.
				String showBalance = "          ";
				balance = this.getString(R.string.balance_with_quote) + balance;
				
				// The PAN is masked to its first 6 and last 4 characters. The balance is then
				// centred in 21 columns: a balance text of 11 characters gets (21-11)/2 = 5
				// leading spaces.
				String card = this.getString(R.string.card_number_with_quote)+ srTxnObject.szPAN.substring(0,6)+"******"+srTxnObject.szPAN.substring(srTxnObject.szPAN.length()-4)+"  ";
				// 卡号后补空格，使余额居中显示
				showBalance = card + showBalance.substring(0, (21-balance.length())/2)+balance;
				Toast.makeText(BalanceActivity.this,this.getString(R.string.query_success_n)+ balance+getString(R.string.yuan),Toast.LENGTH_LONG).show();
				// On success the reader shows the masked card and balance for 15 rather than 5,
				// the value used on failure.
				HYBConnectMethod.getInstance(BalanceActivity.this).showMessage(1, 1, showBalance, 15);
				finish();

			} else {
				// 组包成功，结果失败，交易返回失败
				if (srTxn.szRespCode != null) {
					// A numeric response code indexes srISOMsg directly, so "51" gives
					// srISOMsg[51] + "<51>". Non-numeric codes throw NumberFormatException, and
					// codes past the array end throw an index exception; both fall to the catch.
					try {
						int temp;
						temp = Integer.parseInt(srTxn.szRespCode);
						this.errorMsgString = ISOMSGOperate.srISOMsg[temp]
								+ "<" + srTxn.szRespCode + ">";
					} catch (Exception e) {
						// Three alphanumeric codes have their own strings; any other code gets the
						// unknown-message text with the code appended.
						if (srTxn.szRespCode.equals("7B")) {
							errorMsgString = getString(R.string.retn_code_7b)
									+ "<" + srTxn.szRespCode + ">";
						} else if (srTxn.szRespCode.equals("7T")) {
							errorMsgString = getString(R.string.retn_code_7t)
									+ "<" + srTxn.szRespCode + ">";
						} else if (srTxn.szRespCode.equals("7U")) {
							errorMsgString = getString(R.string.retn_code_7u)
									+ "<" + srTxn.szRespCode + ">";
						} else {
							errorMsgString = getString(R.string.unknown_msg)
									+ "<" + srTxn.szRespCode + ">";
						}
					}
					Toast.makeText(BalanceActivity.this, errorMsgString,
							Toast.LENGTH_LONG).show();
					HYBConnectMethod.getInstance(BalanceActivity.this).showMessage(2, 3, errorMsgString, 5);
					finish();
				} else {
					// No response code at all gives the generic query-failure text.
					Toast.makeText(BalanceActivity.this,
							R.string.query_fail, Toast.LENGTH_LONG)
							.show();
					HYBConnectMethod.getInstance(BalanceActivity.this).showMessage(2, 3, getString(R.string.query_fail), 5);
					finish();
				}
			}
		}
	}

	// 解析返回包
	private boolean iParseBalanceISOMsg(String szRecBuf, int iRecLen) {
		boolean fRetVal = false;
		// ISOMSGOperate keeps its field store in static state shared with the message builder, so
		// it is cleared before parsing to drop the fields of the request.
		ISOMSGOperate.resetAllFields();
		String szErrMsg[] = { "" };
		srTxn.iTxnType = 3;
		if (ISOMSGOperate.ulParse(szRecBuf, iRecLen, szErrMsg)) {
			// Field 11 must be numeric, or parseInt throws out of this method.
			srTxn.lSTAN = Integer.parseInt(ISOMSGOperate.ulGetField(11));
			srTxn.szRRN = ISOMSGOperate.ulGetField(37);
			srTxn.szApprovalCode = ISOMSGOperate.ulGetField(38);
			srTxn.szRespCode = ISOMSGOperate.ulGetField(39);
			srTxn.szTID = ISOMSGOperate.ulGetField(41);
			srTxn.szMID = ISOMSGOperate.ulGetField(42);
			String szField54 = ISOMSGOperate.ulGetField(54);
			// The balance sits in characters 8 to 19 of field 54; a shorter field leaves lTxnAmt
			// unchanged.
			if (szField54.length() >= 20) {
				srTxn.lTxnAmt = Integer.parseInt(szField54.substring(8, 20));
			}
			// The reply carries no invoice number, so the request's value is kept for
			// transSuccessHandle to increment.
			srTxn.lInvNum = srTxnObject.lInvNum;
			srTxn.szField55 = ISOMSGOperate.ulGetField(55);
			 fRetVal = true;
		}
		return fRetVal;
	}

	// 发起socket，发送交易请求
	Runnable sendable = new Runnable() {
		// Runs on the worker thread started by connect(); it talks to the host and only reports
		// back through handler.
		public void run() {
			try {
				Log.d("debug", "开始执行socket");
				// Each stage sets its own srISOMsg entry (102, 103, 104) first, so an exception
				// leaves the message for the step that failed.
				errorMsgString = ISOMSGOperate.srISOMsg[102];
				// 创建Client套接字对象
				Socket socket = new Socket();
				// 连接指定的远程Server
				socket.connect(new InetSocketAddress(host1, port),
						PubString.SOCKET_OUTTIME);

				OutputStream os = socket.getOutputStream();
				InputStream is = socket.getInputStream();
				// 创建用于读取系统输入的输入流对象
				BufferedReader br = new BufferedReader(new InputStreamReader(
						System.in));
				// Reads time out after SOCKET_OUTTIME, ending in the catch below instead of
				// blocking the thread.
				socket.setSoTimeout(PubString.SOCKET_OUTTIME);
				Log.d("debug", "socket开始传输数据");
				errorMsgString = ISOMSGOperate.srISOMsg[103];
				// sendMsg already includes the 4-hex-digit length prefix that transSuccessHandle
				// strips before validation.
				sendMsg = performBCBBalance().trim();

				Log.d("debug", "len=" + sendMsg.length());
				// The STAN is increased only after the message is built, so this request carries
				// the current value and the next one gets the increased value.
				ISOMSGOperate.increaseSTAN(BalanceActivity.this);
				os.write(hexConvert.hexStringToByte(sendMsg));
				errorMsgString = ISOMSGOperate.srISOMsg[104];
				os.flush();
				// The reply is read until its length prefix is met, capped at the 1024-byte buffer.
				// A length check in transSuccessHandle rejects a reply that is still short.
				bytesRead = ISOMSGOperate.readReply(is, receiveBuffer);
				// Only the bytesRead bytes actually received are converted, giving hex text twice
				// that length.
				retunScr = hexConvert.bytesToHexString(receiveBuffer,
						bytesRead);
				is.close();
				os.close();
				socket.close();
				// The reply is left in retunScr for transSuccessHandle, which handler runs on the
				// main thread.
				Message msg_suc = new Message();
				msg_suc.what = PubString.TRANS_RECEIVE_SUCCESS;
				handler.sendMessage(msg_suc);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("debug", "挂了");
				Message msg_can = new Message();
				// Message 2 opens the reversal dialog in handler; otherwise the failure path shows
				// errorMsgString.
				if (!reversalSuccess) { // 冲正失败，禁止退出
					msg_can.what = 2;
				} else {
					msg_can.what = PubString.TRANS_RECEIVE_FAILED;
				}

				transResult = false;
				handler.sendMessage(msg_can);
			}
		}
	};
	private String host1;// IP地址
	private int port;// port号
	private int bytesRead;
	/**
	 * Length of the reply body in hex characters, set by transSuccessHandle.
	 */
	private int len = 0;
	private String sendMsg = "";// 发送报文
	private String retunScr = "";// 返回报文
	/**
	 * Holds up to 1024 reply bytes and is reused for every request.
	 */
	private byte[] receiveBuffer = new byte[1024];
	private boolean reversalSuccess = true;// 冲正是否成功

	private boolean calculateMacSuccess = false;
	// 刷卡，插卡交易回调函数，如果交易成功，进行网络连接
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The progress dialog is hidden for every message; cases that still need one show it
		// again.
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {

			case PubString.TRANS_CANCEL: // 取消交易
				HYBConnectMethod.getInstance(BalanceActivity.this)
						.cancelTransaction();
				finish();
				break;
			case 116: // 提示输入密码
				showProgressDialog(getString(
						R.string.please_input_pwd));
				break;
			// Continue calls connect(), which runs sendable again; cancel only finishes; delete
			// removes the file named by getRVFileName and reports whether a file existed.
			case 2: // 冲正失败
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BalanceActivity.this);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.reversal_fail);
				builder.setPositiveButton(R.string.continue_reversal,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								connect();
							}
						});
				builder.setNeutralButton(R.string.cancel_reversal,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 直接退出
								finish();
							}
						});
				builder.setNegativeButton(R.string.delete_reversal,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								File nRVFile = new File(
										PubString.getRVFileName(BalanceActivity.this));
								if (nRVFile.delete()) {
									Toast.makeText(
											BalanceActivity.this,
											R.string.delete_reversal_file_success,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(BalanceActivity.this,
											R.string.no_reversal_file,
											Toast.LENGTH_SHORT).show();
								}
								finish();
							}
						});
				builder.create().show();
				break;
			// A network failure writes a fixed response code and empty field 55 back to the reader
			// so it can end its side of the transaction.
			case PubString.TRANS_RECEIVE_FAILED: // 网络交易失败
				HYBConnectMethod.getInstance(BalanceActivity.this)
						.writeBack("3031", "");
				transFailedHandle();
				break;
			case PubString.TRANS_RECEIVE_SUCCESS: // 网络交易完成
				transSuccessHandle();
				break;
			// No break: after copying the IC card data this case falls through to read the PIN and
			// connect.
			case PubString.EMV_AND_PASSWORD_COMPLETE: // IC卡读卡成功，直接使用密码继续
				DataFromCard cardData = HYBConnectMethod
						.getInstance(BalanceActivity.this).getDataFromCard();
				srTxnObject.szPANSeqNum = cardData.cardSerial;
				emvData = cardData.emvDataInfo;
				srTxnObject.iEntryMode = PubString.currentEntryMode;
				macData = cardData.mac;
				srTxnObject.szExpDate = cardData.expDate;
				srTxnObject.szPAN = cardData.pan;
				srTxnObject.szTrack2 = cardData.tracks;
				emvData = cardData.emvDataInfo;
			case PubString.INPUT_PASSWORD_COMPLETE: // 密码输入完成
				srTxnObject.szPINBlock = (String)msg.getData().get("password");
				// An empty PIN gives fCVMPin 0, so formBalanceISOMsgGenerateMAC leaves field 52
				// out.
				srTxnObject.fCVMPin = (srTxnObject.szPINBlock.equals("") ? 0x00
						: 0x01);
				connect();
				break;
			// Card data is stored first; the PIN is then requested from the reader, passing this
			// Handler so the PIN result comes back here.
			case PubString.READ_CARD_COMPLETE: // 刷卡或插卡成功
				DataFromCard cardData1 = HYBConnectMethod
						.getInstance(BalanceActivity.this).getDataFromCard();
				srTxnObject.szPANSeqNum = cardData1.cardSerial;
				emvData = cardData1.emvDataInfo;
				srTxnObject.iEntryMode = PubString.currentEntryMode;
				macData = cardData1.mac;
				srTxnObject.szExpDate = cardData1.expDate;
				srTxnObject.szPAN = cardData1.pan;
				srTxnObject.szTrack2 = cardData1.tracks;
				// In Bluetooth mode the prompt is shown before inputPwd is called.
				if (PubString.currentConnectMode == PubString.CONNECT_MODE.BLUETOOTH_MODE) { // 蓝牙模式，
																// 先提示用户输入密码，再连接
					showProgressDialog(getString(
							R.string.please_input_pwd)); // 先给出提示，可在inputPwd()的时机调用
				}
				// 这里的this你自己根据你所在的类的写法
				HYBConnectMethod.getInstance(BalanceActivity.this).inputPwd(this,
						BalanceActivity.this, cardData1.pan);
				break;
			case 114: // 读卡失败
				transResult = false;
				// msg.obj carries the reader's error text.
				errorMsgString = (String) msg.obj;
				transFailedHandle();
				break;
			case PubString.SHOW_MESSAGE: // 刷卡器消息
				String message = (String) msg.getData().get("message");
				int message_type = msg.getData().getInt("message_type");
				// Error and timeout messages cancel the reader and finish, returning before
				// super.handleMessage; other messages only update the progress text.
				if (PubString.SHOW_ERROR_MESSAGE == message_type
						|| PubString.SHOW_TIMEOUT_MESSAGE == message_type) {
					HYBConnectMethod.getInstance(BalanceActivity.this)
							.cancelTransaction();
					Toast tst = Toast.makeText(BalanceActivity.this, message,
							Toast.LENGTH_LONG);
					tst.setGravity(Gravity.CENTER, 0, 0);
					tst.show();
					finish();
					return;
				} else {
					showProgressDialog(message);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Network I/O is not allowed on the main thread, so the request runs on a new thread and
	 * reports back through handler.
	 */
	private void connect() {
		showProgressDialog(getString(R.string.transferring_data));
		new Thread(sendable).start();
	}

	// 组balance包
	private String performBCBBalance() {
		// Clears the shared static field store so no field from an earlier message is sent.
		ISOMSGOperate.resetAllFields();
		String szMTI = "0200";
		String szProcCode = "310000";
		srTxnObject.iTxnType = 3;
		srTxnObject.szMTI = szMTI;
		ISOMSGOperate.g_acMTI = szMTI;
		srTxnObject.szProcCode = szProcCode;
		// TPDU comes from parameter group 1, index 4; terminal and merchant ids from group 0;
		// batch, STAN and invoice from group 2 at indexes 1, 0 and 2.
		srTxnObject.szTPDU = PubString.getParamValue(this, 1, 4);
		ISOMSGOperate.g_acTPDU = srTxnObject.szTPDU;
		srTxnObject.szNII = "008";
		srTxnObject.szTID = PubString.getParamValue(this, 0, 0);
		srTxnObject.szMID = PubString.getParamValue(this, 0, 1);
		srTxnObject.lBatchNum = Integer.parseInt(PubString
				.getParamValue(this, 2, 1));
		srTxnObject.lSTAN = Integer
				.parseInt(PubString.getParamValue(this, 2, 0));
		srTxnObject.lInvNum = Integer
				.parseInt(PubString.getParamValue(this, 2, 2));
		if (srTxnObject.szPAN == null || srTxnObject.szPAN.length() == 0) {
			srTxnObject.szPAN = strPAN;
		}
		if (srTxnObject.szExpDate == null || srTxnObject.szExpDate.length() == 0) {
			srTxnObject.szExpDate = expDate;
		}
		if (srTxnObject.szTrack2 == null || srTxnObject.szTrack2.length() == 0) {
			srTxnObject.szTrack2 = strTrack2;
		}

		// 组包
		sendMsg = formBalanceISOMsgGenerateMAC();
		// Prefixes the byte length as 4 hex digits: 130 hex characters are 65 bytes, giving
		// "0041".
		sendMsg = String.format("%04X", sendMsg.length() / 2) + sendMsg;
		int lSTAN;
		if ((srTxnObject.lSTAN + 1) > 999999)
			lSTAN = 1;
		else
			lSTAN = srTxnObject.lSTAN + 1;

		return sendMsg;
	}

	// 组包
	private String formBalanceISOMsgGenerateMAC() {

		// Fields are set in ascending order; any failed setField leaves acRetVal as "error" and
		// that text is returned instead of a message.
		boolean iRetVal = false;
		String acRetVal = "error";
		// 2
		iRetVal = ISOMSGOperate.setField(2, srTxnObject.szPAN,
				srTxnObject.szPAN.length());

		if (true == iRetVal) {
			// 3
			iRetVal = ISOMSGOperate.setField(3, srTxnObject.szProcCode,
					srTxnObject.szProcCode.length());

			if (true == iRetVal) {
				// 11
				iRetVal = ISOMSGOperate.setField(11,String.format("%06d", srTxnObject.lSTAN),6);
				if (true == iRetVal) {

					// 如果是磁条卡交易并且有效期不为空,则将其加入报文域中;IC卡交易必须组有效期域
					if ((0x08 == srTxnObject.iEntryMode || 0x01 == srTxnObject.iEntryMode)// 加上了磁条卡的情况
							&& (srTxnObject.szExpDate.length() > 0)) {
						// 14
						iRetVal = ISOMSGOperate.setField(14,srTxnObject.szExpDate, srTxnObject.szExpDate.length());
						if (true != iRetVal) {
							return acRetVal;
						}
					}

					// 22
					ISOMSGOperate.getPOSEntryMode(srTxnObject);
					iRetVal = ISOMSGOperate.setField(22,srTxnObject.szPOSEntryMode,srTxnObject.szPOSEntryMode.length());

					if (true == iRetVal) {

						// 如果是磁条卡或者IC卡交易并且卡序列号不为空,则将其加入报文域中
						if ((0x08 == srTxnObject.iEntryMode || 0x01 == srTxnObject.iEntryMode)// 加上了磁条卡的情况
								&& (srTxnObject.szPANSeqNum.length() > 0)) {

							// 23
							iRetVal = ISOMSGOperate.setField(23,srTxnObject.szPANSeqNum,
											srTxnObject.szPANSeqNum.length());
							if (true != iRetVal) {
								return acRetVal;
							}
						}

						// 24
						iRetVal = ISOMSGOperate.setField(24, srTxnObject.szNII,
								srTxnObject.szNII.length());

						if (true == iRetVal) {
							srTxnObject.szServiceCode = "14";
							iRetVal = ISOMSGOperate.setField(25,
									srTxnObject.szServiceCode,
									srTxnObject.szServiceCode.length());

							if (true == iRetVal) {

								// 如果不是手输,组35域
								if (0x02 != srTxnObject.iEntryMode) {

									// 35
									iRetVal = ISOMSGOperate.setField(35,
											srTxnObject.szTrack2,
											srTxnObject.szTrack2.length());

									if (true != iRetVal) {
										return acRetVal;
									}
								}

								// 41
								iRetVal = ISOMSGOperate.setField(41,
										srTxnObject.szTID,
										srTxnObject.szTID.length());

								if (true == iRetVal) {
									// 42
									iRetVal = ISOMSGOperate.setField(42,
											srTxnObject.szMID,
											srTxnObject.szMID.length());

									if (true == iRetVal) {
										// 49
										iRetVal = ISOMSGOperate.setField(49,"156", 3);

										if (true == iRetVal) {
											{
												// Field 52 is sent only when a non-empty PIN block
												// was entered.
												if (0x01 == srTxnObject.fCVMPin) {
													// 52
													iRetVal = ISOMSGOperate.setField(52, srTxnObject.szPINBlock,
																	srTxnObject.szPINBlock.length());

													if (true != iRetVal) {

														return acRetVal;
													}
												}

												// Field 55 is sent only for entry mode 0x08.
												if (0x08 == srTxnObject.iEntryMode) {
													// 55
													iRetVal = ISOMSGOperate.setField(55, emvData,emvData.length());
													if (true != iRetVal) {
														return acRetVal;
													}
												}

												String szBatchNo = String.format("%06d",srTxnObject.lBatchNum);
												String szInvNum = String.format("%06d",srTxnObject.lInvNum);

												// Field 61 is batch, "001", invoice, 15 digits;
												// batch 1 and invoice 42 give "000001001000042".
												String szFld61Buf = String.format("%s%s%s",szBatchNo,"001",szInvNum);

												iRetVal = ISOMSGOperate.setField(61,
														szFld61Buf,
														szFld61Buf.length());
												if (true == iRetVal) {
													// Field 64 is fixed at 16 characters, so a missing
													// or wrongly sized value is replaced before setting
													// it.
													if (macData == null
															|| macData.length() != 16) {
														macData = "8888888888888888";
													}
													//64
													
													iRetVal = ISOMSGOperate.setField(
															64, macData, 16);

													if (true == iRetVal) {
														// 组包
														sendMsg = ISOMSGOperate.form();
														if (true == iRetVal) {

															acRetVal = sendMsg;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return acRetVal;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image does the same as the Back key: cancel the reader transaction and finish.
		case R.id.image_back:
			// 触发点击事件，退出
			HYBConnectMethod.getInstance(BalanceActivity.this).cancelTransaction();
			finish();
			break;

		default:
			break;
		}
	}

}
