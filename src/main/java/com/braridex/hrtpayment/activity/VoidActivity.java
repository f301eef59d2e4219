/*
 * Voids an earlier card sale on a payment terminal. The user picks a stored transaction by its
 * query number, presents the card and PIN on the connected reader, and confirms on a signature
 * screen; the activity then exchanges ISO 8583 messages with the host over a raw socket. Control
 * runs from the button's confirm dialog to the reader, back through the handler's message codes,
 * and on to onActivityResult, which starts the socket worker. The worker posts the reply to the
 * handler, which parses it and ends in transSuccessHandle or transFailedHandle. Before each void a
 * reversal copy is written to a file, and any pending reversal is sent first on the next attempt.
 * srTxnObject is shared by every step: it starts as the stored sale and is rewritten into the void
 * request.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.MposInfo;
import com.braridex.hrtpayment.adapter.SearchAlladapter;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.data.PosTransactionInfo;
import com.braridex.hrtpayment.data.T_REVERSAL_OBJECT;
import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.ISOMSGOperate;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class VoidActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Records returned by QueryVoidAllInfo for the configured merchant and terminal ids; positions
     * from the list view index straight into it.
     */
    private List<MposInfo> list;
    private Button button;
    private ListView listview;
    private TextView msg;
    private EditText inv_num;
    /**
     * Last hex-encoded request written to the socket, including its four-hex-digit length prefix;
     * transSuccessHandle strips that prefix by passing the length minus 4.
     */
    String sendMsg;
    /**
     * Hex text of the host's reply; its first four characters encode the body length in bytes, and
     * the TRANS_RECEIVE_SUCCESS branch reads them.
     */
    String retunScr = "";
    byte[] readBuffer = new byte[1200];
    private ImageView image_back;
    String errorMsgString = "";
    /**
     * Stays true unless a step fails. transFailedHandle only opens the failure screen while it is
     * false, so every failure path clears it first.
     */
    boolean transResult = true;
    private Context mContext;// 上下文
    private SearchAlladapter searchAlladapter;// 适配器
    /**
     * Host address and port are read once in onCreate from parameter group 1, and the socket
     * worker uses them.
     */
    private String host1;
    private int port;
    int inv_number;
    int readLen;
    private String invNumStr;//输入的查询号
    private int stanNum;
    private String saleInfo;
    /**
     * Starts as the stored sale filled by getInfoByStanNum, then gains card data from the reader.
     * performBCBVoid rewrites it into the void request, and both message builders and the reply
     * check read it.
     */
    private T_TRANS_OBJECT srTxnObject = new T_TRANS_OBJECT();
    /**
     * Filled only from the host's reply in iParseVOIDSALEISOMsg and saved as the void record on
     * success.
     */
    private T_TRANS_OBJECT srTxn = new T_TRANS_OBJECT();
    private String pwdString;
    Intent intent;
    MposInfo mposInfo;
    String strAMT;
    //pos相关变量
    String strPAN;
    String strTrack2;
    private String szField64;
    /**
     * Invoice number of the original sale, kept so its row can be updated after approval, because
     * srTxnObject.lInvNum is overwritten with the terminal's next invoice number.
     */
    private int currentInvNum;
    String field64;
    /**
     * IC卡交易的DE55信息域数据
     */
    String field55;

    /**
     * Reply body length in hex characters, twice the byte count from the header;
     * transSuccessHandle reuses it to slice the same body again.
     */
    int len = 0;

    String expDate;

    private boolean isConformPAN = true;
    /**
     * Set false just before a pending reversal is sent and true once its reply parses. An
     * exception while it is false makes the worker post message 2, the reversal dialog, instead of
     * a plain failure.
     */
    private boolean reversalSuccess = true;        //默认冲正成功
    private String memberID = "";
    /** 签名ID **/
    private String signID;
    private String transCode = "";

    /**
     * Request code for the confirmation screen; onActivityResult only acts on this code.
     */
    private final int TO_INFORMATION = 10;

    DatabseDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mpos_reversal);
        // The reader must be connected before anything else. If it is not, the proxy sign-in
        // screen is started and the connection is tried once more, and this screen closes when
        // that also fails.
        if (!HYBConnectMethod.getInstance(this).connect()) {
            Intent intent = new Intent(this, ProxySignInActivity.class);
            startActivity(intent);
            if (!HYBConnectMethod.getInstance(this).connect()) {
                finish();
                return;
            }
        }

        PubString.turnOnline = false;
        host1 = PubString.getParamValue(this, 1, 0);
        // parseInt throws if the stored port is not numeric, which ends onCreate here.
        port = Integer.parseInt(PubString.getParamValue(this, 1, 1));
        button = (Button) findViewById(R.id.reversalbtn);
        inv_num = (EditText) findViewById(R.id.inv_num);
        image_back = (ImageView) this.findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        dao = new DatabseDao(this);
        msg = (TextView) findViewById(R.id.msg);
        inv_num.setFocusable(true);
        inv_num.setFocusableInTouchMode(true);
        inv_num.requestFocus();

        mContext = this;
        listview = (ListView) this.findViewById(R.id.listview);
        list = new ArrayList<MposInfo>();
        dao = new DatabseDao(this);
        // Lists transactions for parameter group 0 values 1 and 0, the same pair the message
        // builders later use as merchant id (0,1) and terminal id (0,0).
        list = dao.QueryVoidAllInfo(PubString.getParamValue(mContext, 0, 1),
                PubString.getParamValue(mContext, 0, 0));
        Log.i("lyj", "" + list);
        searchAlladapter = new SearchAlladapter(mContext, list);
        listview.setAdapter(searchAlladapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping a row only opens the detail screen with that row's invoice number; it
                // does not start a void.
                mposInfo = list.get(position);
                Intent intent = new Intent(VoidActivity.this,
                        SearchInformation.class);
                inv_number = mposInfo.getInv_num();
                Log.i("lyj", "inv+num" + String.valueOf(inv_num));
                intent.putExtra("inv_num", inv_number);
                startActivity(intent);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                msg.setVisibility(View.GONE);
                // Empty input shows a hint, and values outside 1 to 999999 are refused; that is
                // the same range the invoice counter wraps within in transSuccessHandle.
                if (inv_num.getText().toString().equals("")) {
                    Toast.makeText(VoidActivity.this, R.string.please_input_query_number, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    int sTanNum = Integer.parseInt(inv_num.getText().toString());
                    if (sTanNum <= 0 || sTanNum > 999999) {
                        Toast.makeText(VoidActivity.this,
                                R.string.please_input_correct_query_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                invNumStr = inv_num.getText().toString();

                stanNum = Integer.parseInt(invNumStr);

                // 通过stan在数据库中找到相应条目
                saleInfo = dao.getInfoByStanNum(
                        stanNum,
                        PubString.getParamValue(mContext, 0, 1),
                        PubString.getParamValue(mContext, 0, 0), srTxnObject);

                Log.i("lyj", saleInfo + "str1");
                // getInfoByStanNum fills srTxnObject and returns the summary shown in the confirm
                // dialog. A void is refused when nothing was found, when a type-1 record is
                // already flagged voided, or when the record is itself of type 2, the type
                // performBCBVoid gives to voids.
                if ("" == saleInfo) {
                    Toast.makeText(VoidActivity.this, R.string.sale_not_found, Toast.LENGTH_SHORT).show();
                } else if (srTxnObject.iTxnType == 1
                        && srTxnObject.fVoided == 1) {
                    Toast.makeText(VoidActivity.this, R.string.cant_repeat_this_process, Toast.LENGTH_SHORT).show();
                } else if (srTxnObject.iTxnType == 2) {
                    Toast.makeText(VoidActivity.this, R.string.cant_revoke, Toast.LENGTH_SHORT).show();
                } else {
                    // Saved before the dialog, because performBCBVoid later replaces lInvNum with
                    // the terminal's current invoice number.
                    currentInvNum = srTxnObject.lInvNum;
                    Log.i("lyj", currentInvNum + "查询号");

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setMessage(saleInfo)
                            .setTitle(R.string.sure_to_revoke)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            //执行撤销操作
                                            button.setClickable(false);//禁止按钮再次点击
                                            // By now the button is unclickable, so one
                                            // confirmation drives the rest of the flow. The reader
                                            // is checked again here: when it is down the sign-in
                                            // screen opens, and this screen closes if parameter
                                            // download has not succeeded.
                                            if (!HYBConnectMethod.getInstance(VoidActivity.this).connect()) {
                                                Intent intent = new Intent(VoidActivity.this, ProxySignInActivity.class);
                                                startActivity(intent);
                                                if (!PubString.downloadParamSuccess) {
                                                    finish();
                                                    return;
                                                }
                                            }

                                            // Amount in minor units padded to 12 digits, e.g. 1250
                                            // becomes "000000001250".
                                            strAMT = String.format("%012d", srTxnObject.lTxnAmt);
                                            PosTransactionInfo posTransactionInfo = new PosTransactionInfo();
                                            Date dt = new Date();
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                            // The reader request carries type 2, the current STAN
                                            // counter from parameter group 2, the padded amount
                                            // and the local date and time.
                                            posTransactionInfo.transType = 2;
                                            posTransactionInfo.stanNUM = PubString.getParamValue(VoidActivity.this, 2, 0);
                                            posTransactionInfo.transAmt = strAMT;
                                            posTransactionInfo.transDate = sdf.format(dt);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("HHmmss");
                                            posTransactionInfo.transTime = sdf1.format(dt);

                                            HYBConnectMethod.getInstance(VoidActivity.this).setTransactionInfo(posTransactionInfo);
                                            // Card reading runs asynchronously; its outcome
                                            // returns as messages to handler, which drives the
                                            // rest of the flow.
                                            HYBConnectMethod.getInstance(VoidActivity.this).swipeOrInsertCard(handler);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Created on the main thread, it is the single dispatcher for reader callbacks and socket
     * results, so all UI work for the flow happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first hides the progress dialog; branches that need it shown again
            // call showProgressDialog themselves.
            hideProgressDialog();
            switch (msg.what) {
                case PubString.READ_CARD_COMPLETE:
                    //获取刷卡或插卡数据
                    DataFromCard khDataFromCard = HYBConnectMethod.getInstance(VoidActivity.this).getDataFromCard();
                    srTxnObject.szPANSeqNum = khDataFromCard.cardSerial;
                    field55 = khDataFromCard.emvDataInfo;
                    srTxnObject.iEntryMode = PubString.currentEntryMode;
                    field64 = khDataFromCard.mac;
                    srTxnObject.szExpDate = khDataFromCard.expDate;
                    srTxnObject.szPAN = khDataFromCard.pan;
                    srTxnObject.szTrack2 = khDataFromCard.tracks;
                    HYBConnectMethod.getInstance(VoidActivity.this).inputPwd(handler, VoidActivity.this, khDataFromCard.pan);
                    break;
                case PubString.EMV_AND_PASSWORD_COMPLETE:
                    // This branch has no break. After copying the card data it falls into the PIN
                    // branch and then into case 126, so one message both records the PIN and opens
                    // the confirmation screen.
                    khDataFromCard = HYBConnectMethod.getInstance(VoidActivity.this).getDataFromCard();
                    srTxnObject.szPANSeqNum = khDataFromCard.cardSerial;
                    field55 = khDataFromCard.emvDataInfo;
                    srTxnObject.iEntryMode = PubString.currentEntryMode;
                    field64 = khDataFromCard.mac;
                    srTxnObject.szExpDate = khDataFromCard.expDate;
                    srTxnObject.szPAN = khDataFromCard.pan;
                    srTxnObject.szTrack2 = khDataFromCard.tracks;
                    field55 = khDataFromCard.emvDataInfo;
                case PubString.INPUT_PASSWORD_COMPLETE:
                    //返回输入的密码
                    srTxnObject.szPINBlock = (String) msg.getData().get("password");
                    srTxnObject.fCVMPin = srTxnObject.szPINBlock.equals("") ? 0 : 1;
                // Reached directly, this opens the confirmation screen without touching the PIN
                // fields. The amount is shown from minor units, e.g. 1250 as "12.50".
                case 126:
                    Intent intent = new Intent();
                    intent.setClass(VoidActivity.this, InformationActivity2.class);
                    intent.putExtra("money", String.format("%.2f", srTxnObject.lTxnAmt / 100.0));
                    startActivityForResult(intent, TO_INFORMATION);
                    break;
                case 116:
                    showProgressDialog(getString(R.string.please_input_pwd));
                    break;
                case 2:
                    // Shown when the worker failed while a pending reversal was unresolved.
                    // Continue reruns the whole socket exchange, cancel closes the screen, and
                    // delete removes the reversal file before closing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            VoidActivity.this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.reversal_fail);
                    builder.setPositiveButton(R.string.continue_reversal,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    connect();
                                }

                            });
                    builder.setNeutralButton(R.string.cancel_reversal,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    finish();
                                }

                            });

                    builder.setNegativeButton(R.string.delete_reversal,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    File file = new File(PubString.getRVFileName(VoidActivity.this));
                                    // delete() returns false when nothing was deleted, which the
                                    // second toast reports.
                                    if (file.delete()) {
                                        Toast.makeText(VoidActivity.this,
                                                R.string.delete_reversal_file_success,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(VoidActivity.this,
                                                R.string.no_reversal_file,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    finish();
                                }

                            });
                    builder.create().show();
                    break;
                case PubString.SHOW_MESSAGE:
                    String message = (String) msg.getData().get("message");
                    int type = msg.getData().getInt("message_type");
                    // Error and timeout messages cancel the reader transaction and close the
                    // screen; any other type is shown as progress text.
                    if (PubString.SHOW_ERROR_MESSAGE == type || PubString.SHOW_TIMEOUT_MESSAGE == type) {
                        HYBConnectMethod.getInstance(VoidActivity.this).cancelTransaction();
                        Toast success = Toast.makeText(VoidActivity.this, message,
                                Toast.LENGTH_LONG);
                        success.setGravity(Gravity.CENTER, 0, 0);
                        success.show();
                        finish();
                        return;
                    }
                    showProgressDialog(message);
                    break;
                case PubString.TRANS_CANCEL:
                    HYBConnectMethod.getInstance(VoidActivity.this).cancelTransaction();
                    finish();
                    break;
                case 117:
                    // 117 leads to the success path; iParseVOIDSALEISOMsg also sends it when no
                    // MAC check is needed.
                    transSuccessHandle();
                    break;
                case 114:
                    // 114 carries its error text in msg.obj rather than in the bundle.
                    transResult = false;
                    errorMsgString = (String) msg.obj;
                    transFailedHandle();
                    break;
                case 118:
                    // parse iso error
                    transResult = false;
                    Log.d("king", "parse iso error");
                    errorMsgString = getString(R.string.incorrect_format);
                    transFailedHandle();
                    break;
                case PubString.TRANS_RECEIVE_SUCCESS:
                    // The reply needs at least its four-hex-character length header before it can
                    // be sliced.
                    if (retunScr == "" || retunScr.length() < 4) {
                        transResult = false;
                        transFailedHandle();
                        return;
                    }
                    // The header is a byte count in hex, doubled to count hex characters. For
                    // example, "0096" is 150 bytes, so len is 300 and the body is characters 4 to
                    // 304; a reply shorter than that is treated as a format error.
                    len = Integer.parseInt(retunScr.substring(0, 4), 16) * 2;
                    if (len + 4 > retunScr.length()) {
                        transResult = false;
                        errorMsgString = getString(R.string.incorrect_format);
                        transFailedHandle();
                        return;
                    }
                    Log.d("debug", "len=" + len);
                    iParseVOIDSALEISOMsg(retunScr.substring(4, len + 4), len);
                    break;
                case PubString.TRANS_RECEIVE_FAILED:
                    transFailedHandle();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };//Handler的结尾

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels any reader transaction in progress and closes the screen; the event still
        // goes to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HYBConnectMethod.getInstance(this).cancelTransaction();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows progress and runs the blocking socket exchange on a new thread, since Android forbids
     * network I/O on the main thread; results return through handler.
     */
    private void connect() {

        showProgressDialog(getString(R.string.transferring_data));
        new Thread(sendable).start();
    }

    Runnable sendable = new Runnable() {

        @Override
        public void run() {
            try {

                int readLen;
                Log.d("debug", "开始执行socket");
                // errorMsgString is set to a stage-specific srISOMsg entry before each step, so a
                // failure reported later carries the text of the last stage reached.
                errorMsgString = ISOMSGOperate.srISOMsg[102];
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(host1, port),
                        PubString.SOCKET_OUTTIME);
                OutputStream os = socket.getOutputStream();
                InputStream is = socket.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        System.in));
                // The same timeout bounds the connect and every read, so a silent host surfaces as
                // an exception and takes the catch path.
                socket.setSoTimeout(PubString.SOCKET_OUTTIME);
                byte[] readBuffer = new byte[1200];
                Log.d("debug", "socket开始传输数据");
                // 发冲正报文
                if (false == ISOMSGOperate.emptyRVFile(VoidActivity.this)) {
                    Log.d("debug", "冲正文件存在");
                    T_REVERSAL_OBJECT srRevObject = ISOMSGOperate.performReversal(VoidActivity.this);
                    sendMsg = srRevObject.szISOMsg;
                    // Frames the message with its byte length as four hex digits: a 300-character
                    // hex string is 150 bytes, giving "0096".
                    sendMsg = String.format("%04X", sendMsg.length() / 2) + sendMsg;
                    Log.d("debug", "len=" + sendMsg.length());
                    reversalSuccess = false;
                    os.write(hexConvert.hexStringToByte(sendMsg));
                    os.flush();
                    readLen = ISOMSGOperate.readReply(is, readBuffer);
                    retunScr = hexConvert.bytesToHexString(readBuffer, readLen);
                    // Decodes the header the same way the handler does: the byte count is doubled
                    // to index hex characters.
                    int len = Integer.parseInt(retunScr.substring(0, 4), 16) * 2;
                    Log.d("debug", "len=" + len);
                    // If the reversal reply does not parse, the void is abandoned and the reversal
                    // file is kept, because only the else branch deletes it.
                    if (!ISOMSGOperate.parseRV(srRevObject.iTxnType, retunScr.substring(4, len + 4))) {
                        // 解析冲正应答失败，冲正失败
                        transResult = false;
                        transFailedHandle();
                        socket.close();
                        return;
                    } else {
                        // 冲正成功
                        reversalSuccess = true;
                        ISOMSGOperate.delRVFile(VoidActivity.this);
                    }
                }
                // 发正常报文
                errorMsgString = ISOMSGOperate.srISOMsg[103];
                // performBCBVoid also writes the new reversal file, so under the HRT proxy a
                // reversal copy exists before the void leaves the terminal.
                sendMsg = performBCBVoid();
                // An empty result means performBCBVoid has already reported the failure, so the
                // worker only closes the socket.
                if (sendMsg.equals("")) {
                    socket.close();
                    return;
                }
                Log.d("debug", "len=" + sendMsg.length());
                // 发送报文并且报文流水加一
                ISOMSGOperate.increaseSTAN(VoidActivity.this);
                os.write(hexConvert.hexStringToByte(sendMsg));
                errorMsgString = ISOMSGOperate.srISOMsg[104];
                os.flush();
                readLen = ISOMSGOperate.readReply(is, readBuffer);

                retunScr = hexConvert.bytesToHexString(readBuffer, readLen);
                is.close();
                os.close();
                socket.close();
                // The reply is only captured here; parsing happens on the handler's thread after
                // TRANS_RECEIVE_SUCCESS.
                Message message = new Message();
                message.what = PubString.TRANS_RECEIVE_SUCCESS;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("debug", "挂了");
                Message message = new Message();
                // Any exception, timeouts included, ends here. With a reversal still outstanding
                // it posts 2 for the reversal dialog; otherwise it posts a plain receive failure.
                if (!reversalSuccess) {
                    message.what = 2;
                } else {
                    message.what = PubString.TRANS_RECEIVE_FAILED;
                }
                transResult = false;
                handler.sendMessage(message);
            }
        }
    };

    /* 执行正常交易 */
    private String performBCBVoid() {
        // lSTAN still holds the original sale's STAN from the stored record. It is copied to
        // lOrigSTAN before being replaced with the current counter, because field 62 of the void
        // carries the original STAN.
        srTxnObject.lOrigSTAN = srTxnObject.lSTAN;

        // Clears fields left in ISOMSGOperate by any earlier message before the setField calls
        // begin.
        ISOMSGOperate.resetAllFields();

        SimpleDateFormat sDataFormat = new SimpleDateFormat("yyMMdd");
        sDataFormat.format(new java.util.Date());
        // Type 2 is the type the button handler refuses to void and the type the reply parser
        // gives srTxn.
        srTxnObject.iTxnType = 2;
        srTxnObject.szMTI = "0200";
        srTxnObject.szProcCode = "200000";
        srTxnObject.szTPDU = PubString.getParamValue(VoidActivity.this, 1, 4);
        srTxnObject.szNII = "008";
        ISOMSGOperate.g_acMTI = srTxnObject.szMTI;
        ISOMSGOperate.g_acTPDU = srTxnObject.szTPDU;
        // Terminal id, merchant id, batch, STAN and invoice number all come from the terminal's
        // current parameters, replacing the values loaded from the stored sale.
        srTxnObject.szTID = PubString.getParamValue(VoidActivity.this, 0, 0);
        srTxnObject.szMID = PubString.getParamValue(VoidActivity.this, 0, 1);
        srTxnObject.lBatchNum = Integer.parseInt(PubString.getParamValue(VoidActivity.this, 2, 1));
        srTxnObject.lSTAN = Integer.parseInt(PubString.getParamValue(VoidActivity.this, 2, 0));
        srTxnObject.lInvNum = Integer.parseInt(PubString.getParamValue(VoidActivity.this, 2, 2));

        // PAN and track 2 fall back to strPAN and strTrack2 only when the reader left them null or
        // empty.
        if (srTxnObject.szPAN == null || srTxnObject.szPAN.equals(""))
            srTxnObject.szPAN = strPAN;
        if (srTxnObject.szTrack2 == null || srTxnObject.szTrack2.equals(""))
            srTxnObject.szTrack2 = strTrack2;
        // "error" is the builders' failure value, distinct from any hex message.
        String sendMsg = formVoidISOMsgGenerateMAC();
        if (sendMsg.equals("error")) {
            transResult = false;
            errorMsgString = "";
            transFailedHandle();
            return "";
        }
        // Only under the HRT proxy is a reversal copy built and written to file before sending; if
        // writing fails, the void is never sent.
        if (PubString.currentProxy == PubString.PROXY.PROXY_HRT) {
            // This must run after formVoidISOMsgGenerateMAC. It reuses the szPOSEntryMode and
            // service code set there and the new lSTAN, and its resetAllFields would otherwise
            // wipe the void's fields before form().
            String sendRVMsg = formVOIDSALERVSISOMsg();
            if (!ISOMSGOperate.writeFileRV(sendRVMsg, sendRVMsg.length(),
                    srTxnObject.iTxnType, 0, this)) {
                Log.d("debug", "冲正失败");
                transResult = false;
                errorMsgString = getString(R.string.fail_to_write_reversal_file);
                transFailedHandle();
                return "";
            } else
                Log.d("debug", "写冲正文件成功");
        }
        // Same framing as the reversal: hex length divided by two, written as four hex digits.
        sendMsg = String.format("%04X", sendMsg.length() / 2) + sendMsg;
        return sendMsg;
    }

    /* 组撤销ISO8583报文 */
    private String formVoidISOMsgGenerateMAC() {
        // Each setField result is checked, and the first refusal returns "error". The partly
        // filled field set is cleared by the next resetAllFields.
        String acErrMsg = "error";

        boolean iRetVal;
        String szTxnAmt, szBatchNo, szInvNum, szTxnDate, szFld61Buf, szFld62Buf;
        // 2场
        iRetVal = ISOMSGOperate.setField(2, srTxnObject.szPAN,
                srTxnObject.szPAN.length());
        if (true != iRetVal)
            return acErrMsg;

        // 3场
        iRetVal = ISOMSGOperate.setField(3, srTxnObject.szProcCode,
                srTxnObject.szProcCode.length());
        if (true != iRetVal)
            return acErrMsg;

        // 4场
        szTxnAmt = String.format("%012d", srTxnObject.lTxnAmt+srTxnObject.lTipAmt);
        iRetVal = ISOMSGOperate.setField(4, szTxnAmt, szTxnAmt.length());
        if (true != iRetVal)
            return acErrMsg;

        // 11场
        szTxnDate = String.format("%06d", srTxnObject.lSTAN);
        iRetVal = ISOMSGOperate.setField(11, szTxnDate, 6);
        if (true != iRetVal)
            return acErrMsg;

        // 22场，服务点输入方式码
        ISOMSGOperate.getPOSEntryMode(srTxnObject);
        iRetVal = ISOMSGOperate.setField(22, srTxnObject.szPOSEntryMode,
                srTxnObject.szPOSEntryMode.length());
        if (true != iRetVal)
            return acErrMsg;

        // 23场，卡片序列号
        if (8 == srTxnObject.iEntryMode
                || 1 == srTxnObject.iEntryMode) {
            if (srTxnObject.szPANSeqNum.length() > 0) {
                iRetVal = ISOMSGOperate.setField(23, srTxnObject.szPANSeqNum,
                        srTxnObject.szPANSeqNum.length());
                if (true != iRetVal)
                    return acErrMsg;

            }
        }
        // 24场，NII
        iRetVal = ISOMSGOperate.setField(24, srTxnObject.szNII,
                srTxnObject.szNII.length());
        if (true != iRetVal)
            return acErrMsg;

        // 25场
        srTxnObject.szServiceCode = "14";
        iRetVal = ISOMSGOperate.setField(25, srTxnObject.szServiceCode,
                srTxnObject.szServiceCode.length());
        if (true != iRetVal)
            return acErrMsg;

        // 35场
        if (2 != srTxnObject.iEntryMode) {
            iRetVal = ISOMSGOperate.setField(35, srTxnObject.szTrack2,
                    srTxnObject.szTrack2.length());
            if (true != iRetVal)
                return acErrMsg;

        }
        // 38场
        if (srTxnObject.szApprovalCode.length() == 6) {
            iRetVal = ISOMSGOperate.setField(38, srTxnObject.szApprovalCode, 6);
            if (true != iRetVal)
                return acErrMsg;

        }

        // 41场
        iRetVal = ISOMSGOperate.setField(41, srTxnObject.szTID,
                srTxnObject.szTID.length());
        if (true != iRetVal)
            return acErrMsg;

        // 42场
        iRetVal = ISOMSGOperate.setField(42, srTxnObject.szMID,
                srTxnObject.szMID.length());
        if (true != iRetVal)
            return acErrMsg;
        // 49场
        iRetVal = ISOMSGOperate.setField(49, "156",
                3);
        if (true != iRetVal)
            return acErrMsg;
        // 52场,加密PIN
        if (1 == srTxnObject.fCVMPin) {
            iRetVal = ISOMSGOperate.setField(52, srTxnObject.szPINBlock,
                    srTxnObject.szPINBlock.length());
            if (true != iRetVal)
                return acErrMsg;
        }

        // 61场
        szBatchNo = String.format("%06d", srTxnObject.lBatchNum);
        szInvNum = String.format("%06d", srTxnObject.lInvNum);
        // Field 61 joins batch, the literal 001 and the invoice number: batch 12 and invoice 34
        // give "000012001000034".
        szFld61Buf = String.format("%s%s%s", szBatchNo, "001", szInvNum);
        iRetVal = ISOMSGOperate.setField(61, szFld61Buf, szFld61Buf.length());
        if (true != iRetVal)
            return acErrMsg;
        // 62域放MTI、原STAN(6位)、交易日期和时间
        szFld62Buf = String.format("%s%06d%s%s", srTxnObject.szMTI,
                srTxnObject.lOrigSTAN, srTxnObject.szTxnDate,
                srTxnObject.szTxnTime);
        iRetVal = ISOMSGOperate.setField(62, szFld62Buf, szFld62Buf.length());
        if (true != iRetVal)
            return acErrMsg;

        // 64场，MAC占位
        iRetVal = ISOMSGOperate.setField(64, "8888888888888888", 16);
        if (true != iRetVal)
            return acErrMsg;

        // form() serialises the fields set above into one hex string; iRetVal is always true by
        // this point.
        String sendMsg = ISOMSGOperate.form();
        if (true == iRetVal)
            acErrMsg = sendMsg;
        return acErrMsg;
    }

    /**
     * Builds the reversal copy of the void for the reversal file. It reuses the PAN, amount, entry
     * data and track from srTxnObject but takes its own STAN by advancing the counter, so the void
     * and its reversal never share field 11.
     */
    private String formVOIDSALERVSISOMsg() {
        String acErrMsg = "error";
        boolean iRetVal;
        T_TRANS_OBJECT reversalObject = new T_TRANS_OBJECT();

        ISOMSGOperate.resetAllFields();

        reversalObject.szMTI = "0400";
        reversalObject.szProcCode = "200000";
        reversalObject.szTPDU = PubString.getParamValue(VoidActivity.this, 1, 4);
        ISOMSGOperate.g_acMTI = reversalObject.szMTI;
        ISOMSGOperate.g_acTPDU = srTxnObject.szTPDU;
        reversalObject.szTID = PubString.getParamValue(VoidActivity.this, 0, 0);
        reversalObject.szMID = PubString.getParamValue(VoidActivity.this, 0, 1);
        reversalObject.lBatchNum = Integer.parseInt(PubString.getParamValue(VoidActivity.this, 2, 1));
        // Advancing the counter here gives the reversal the number after the void's STAN;
        // transSuccessHandle steps the counter back under the same HRT condition.
        ISOMSGOperate.increaseSTAN(VoidActivity.this);
        reversalObject.lSTAN = Integer.parseInt(PubString.getParamValue(VoidActivity.this, 2, 0));
        // The reversal carries the same invoice number as the void it would cancel.
        reversalObject.lInvNum = srTxnObject.lInvNum;
        reversalObject.szPOSEntryMode = srTxnObject.szPOSEntryMode;
        reversalObject.szNII = "008";

        // 2场
        iRetVal = ISOMSGOperate.setField(2, srTxnObject.szPAN,
                srTxnObject.szPAN.length());
        if (true != iRetVal)
            return acErrMsg;

        // 3场
        iRetVal = ISOMSGOperate.setField(3, reversalObject.szProcCode,
                reversalObject.szProcCode.length());
        if (true != iRetVal)
            return acErrMsg;

        // 4场
        String szTxnAmt = String.format("%012d", srTxnObject.lTxnAmt+srTxnObject.lTipAmt);
        iRetVal = ISOMSGOperate.setField(4, szTxnAmt, szTxnAmt.length());
        if (true != iRetVal)
            return acErrMsg;

        // 11场
        String szTxnDate = String.format("%06d", reversalObject.lSTAN);
        iRetVal = ISOMSGOperate.setField(11, szTxnDate, 6);
        if (true != iRetVal)
            return acErrMsg;

        // 22场，服务点输入方式码
        iRetVal = ISOMSGOperate.setField(22, reversalObject.szPOSEntryMode,
                reversalObject.szPOSEntryMode.length());
        if (true != iRetVal)
            return acErrMsg;

        // 23场，卡片序列号
        if (8 == srTxnObject.iEntryMode
                || 1 == srTxnObject.iEntryMode) {
            if (srTxnObject.szPANSeqNum.length() > 0) {
                // Unlike in the void message, field 23 is always given length 3 here.
                iRetVal = ISOMSGOperate.setField(23, srTxnObject.szPANSeqNum,
                        3);
                if (true != iRetVal)
                    return acErrMsg;

            }

        }
        // 24场，NII
        iRetVal = ISOMSGOperate.setField(24, reversalObject.szNII,
                reversalObject.szNII.length());
        if (true != iRetVal)
            return acErrMsg;

        // 25场
        iRetVal = ISOMSGOperate.setField(25, srTxnObject.szServiceCode, 2);
        if (true != iRetVal)
            return acErrMsg;

        // 35场
        if (2 != srTxnObject.iEntryMode) {

            iRetVal = ISOMSGOperate.setField(35, srTxnObject.szTrack2,
                    srTxnObject.szTrack2.length());
            if (true != iRetVal)
                return acErrMsg;

        }
        // 41场
        iRetVal = ISOMSGOperate.setField(41, reversalObject.szTID,
                reversalObject.szTID.length());
        if (true != iRetVal)
            return acErrMsg;

        // 42场
        iRetVal = ISOMSGOperate.setField(42, reversalObject.szMID,
                reversalObject.szMID.length());
        if (true != iRetVal)
            return acErrMsg;

        // 49场
        iRetVal = ISOMSGOperate.setField(49, "156",
                3);
        if (true != iRetVal)
            return acErrMsg;
        // 61场
        String szBatchNo = String.format("%06d", reversalObject.lBatchNum);
        String szInvNum = String.format("%06d", reversalObject.lInvNum);
        String szFld61Buf = String.format("%s%s%s", szBatchNo, "001", szInvNum);
        iRetVal = ISOMSGOperate.setField(61, szFld61Buf, szFld61Buf.length());
        if (true != iRetVal)
            return acErrMsg;
        // 62域放MTI、STAN(6位)和10位0
        String szFld62Buf = String.format("%s%06d%s", srTxnObject.szMTI,
                srTxnObject.lSTAN, "0000000000");
        iRetVal = ISOMSGOperate.setField(62, szFld62Buf, szFld62Buf.length());
        if (true != iRetVal)
            return acErrMsg;

        // 64场，MAC占位
        iRetVal = ISOMSGOperate.setField(64, "88888888", 8);
        if (true != iRetVal)
            return acErrMsg;

        String sendMsg = ISOMSGOperate.form();
        if (true == iRetVal)
            acErrMsg = sendMsg;
        return acErrMsg;
    }

    /* 解析撤销报文 */
    private void iParseVOIDSALEISOMsg(String psz_ISOMsg, int i_ISOMsgSize) {
        // Parses the reply body into srTxn and picks the next step by posting to handler. It posts
        // 118 for a parse error or a changed PAN, or 117 for the success path; when the host
        // approved with a 16-character field 64, it starts a MAC check on the reader instead.
        boolean lRetVal;
        String[] szError = {""};
        Message message = new Message();
        // message starts as 118 and changes to 117 only in the final else, so every early exit
        // reports a format error.
        message.what = 118;

        ISOMSGOperate.resetAllFields();

        srTxn.iTxnType = 2;
        lRetVal = ISOMSGOperate.ulParse(psz_ISOMsg, i_ISOMsgSize, szError);
        if (false == lRetVal) {
            handler.sendMessage(message);
            return;
        }

        // 获取TPDU
        ISOMSGOperate.ulGetTPDU();
        if (false == lRetVal) {
            handler.sendMessage(message);
        }

        // MTI
        ISOMSGOperate.ulGetMTI();
        if (false == lRetVal) {
            handler.sendMessage(message);
        }

        srTxn.szPAN = ISOMSGOperate.ulGetField(2);
        // The reply must echo the PAN that was sent; any difference is reported as a format error
        // and stops parsing.
        if (!srTxn.szPAN.equals(srTxnObject.szPAN)) {
            szError[0] = "PAN is different"; // "卡号不一致";
            handler.sendMessage(message);
            return;
        }

        // Amount and STAN come back as digit strings, e.g. "000000001250" parses to 1250.
        srTxn.lTxnAmt = Integer.parseInt(ISOMSGOperate.ulGetField(4));
        srTxn.lSTAN = Integer.parseInt(ISOMSGOperate.ulGetField(11));
        srTxn.szTxnTime = ISOMSGOperate.ulGetField(12);
        srTxn.szTxnDate = ISOMSGOperate.ulGetField(13);
        srTxn.szRRN = ISOMSGOperate.ulGetField(37);
        srTxn.szApprovalCode = ISOMSGOperate.ulGetField(38);

        // 响应码39
        srTxn.szRespCode = ISOMSGOperate.ulGetField(39);
        // Numeric codes index the srISOMsg table, e.g. "05" selects entry 5. Alphanumeric codes
        // make parseInt throw and are mapped in the catch, with the raw code appended in angle
        // brackets such as "<7B>".
        if (srTxn.szRespCode != null) {
            try {
                errorMsgString = ISOMSGOperate.srISOMsg[Integer.parseInt(srTxn.szRespCode)];
            } catch (Exception e) {
                if (srTxn.szRespCode.equals("7B"))
                    errorMsgString = getString(R.string.retn_code_7b) + "<" + srTxn.szRespCode + ">";
                else if (srTxn.szRespCode.equals("7T"))
                    errorMsgString = getString(R.string.retn_code_7t) + "<" + srTxn.szRespCode + ">";
                else if (srTxn.szRespCode.equals("7U"))
                    errorMsgString = getString(R.string.retn_code_7u) + "<" + srTxn.szRespCode + ">";
                else
                    errorMsgString = getString(R.string.unknown_msg) + "<" + srTxn.szRespCode + ">";
            }
        }

        srTxn.szTID = ISOMSGOperate.ulGetField(41);
        srTxn.szMID = ISOMSGOperate.ulGetField(42);
        ISOMSGOperate.ulGetField(11);
        srTxn.szTxnTime = ISOMSGOperate.ulGetField(12);
        srTxn.szTxnDate = ISOMSGOperate.ulGetField(13);

        String szField61 = ISOMSGOperate.ulGetField(61);
        // The invoice number is the one that was sent, not anything read from field 61.
        srTxn.lInvNum = srTxnObject.lInvNum;

        if (null != ISOMSGOperate.ulGetField(43))
            srTxn.newMerchantName = ISOMSGOperate.ulGetField(43).trim();
        else
            srTxn.newMerchantName = "";

        // Field 47 is used only when it is exactly 23 characters: the first 15 become newMid and
        // the last 8 newTid.
        if (!TextUtils.isEmpty(ISOMSGOperate.ulGetField(47))) {
            if (ISOMSGOperate.ulGetField(47).length() == 23) {
                srTxn.newMid = ISOMSGOperate.ulGetField(47).substring(0, 15);
                srTxn.newTid = ISOMSGOperate.ulGetField(47).substring(15, 23);
                Log.d("hxs", "newMerchantName=" + srTxn.newMerchantName);
                Log.d("hxs", "newTid=" + srTxn.newTid);
                Log.d("hxs", "newMid=" + srTxn.newMid);
            }
        }
        try {
            // The batch is the first six digits of field 61, and a card name starts at index 17
            // when the field is longer than 15; if parsing throws, the sent batch number is kept.
            srTxn.lBatchNum = Integer.parseInt(szField61.substring(0, 6));
            if (szField61.length() > 15)
                srTxn.szCardName = szField61.substring(17);
        } catch (Exception e) {
            srTxn.lBatchNum = srTxnObject.lBatchNum;
        }

        szField64 = ISOMSGOperate.ulGetField(64);
        ISOMSGOperate.ulGetField(11);
        srTxn.szTxnTime = ISOMSGOperate.ulGetField(12);
        srTxn.szTxnDate = ISOMSGOperate.ulGetField(13);
        Log.d("king", "length = " + (szField64 == null ? 0 : szField64.length()));
        // Only an approved reply ("00") with a 16-character field 64 starts a MAC check on the
        // reader, which reports back through handler. Every other reply, declined ones included,
        // goes straight to 117, where errorMsgString carries the response text.
        if (szField64 != null
                && szField64.length() == 16
                && srTxn.szRespCode.equals("00")) {        //需要验证mac
            String macData = ISOMSGOperate
                    .formMacData();
            Log.d("king", "macdata = " + macData);
            HYBConnectMethod.getInstance(this).calculateMAC(hexConvert.hexStringToByte(macData), szField64, handler);
        } else {
            message.what = 117;
            handler.sendMessage(message);
        }
    }

    /**
     * 交易失败提示页面
     */
    private void transFailedHandle() {
        // Acts only when transResult is false, so a call during a successful flow does nothing.
        // The result screen gets type "2" and result "1".
        if (!transResult) {
            intent = new Intent(this, CompeleteActivity1.class);
            intent.putExtra("type", "2");//2表示撤销
            intent.putExtra("code", errorMsgString);
            intent.putExtra("result", "1");//1表示交易失败
            startActivity(intent);
            finish();
        }
    }

    private void transSuccessHandle() {
        // Under the HRT proxy the void's reversal file is deleted and the STAN counter stepped
        // back, undoing the advance made when the reversal copy was built.
        if (PubString.currentProxy == PubString.PROXY.PROXY_HRT) {
            ISOMSGOperate.delRVFile(this);
            ISOMSGOperate.decreaseSTAN(this);
        }
        intent = new Intent(VoidActivity.this,
                CompeleteActivity1.class);
        // The reply body, sliced with the same len as in the handler, is checked against the sent
        // message without its four-character prefix; the void is recorded only if this passes.
        if (ISOMSGOperate.iValidateISOMsg(retunScr.substring(4, len + 4), len,
                sendMsg, sendMsg.length() - 4)) {
            // The invoice counter wraps after 999999 back to 1: 999999 gives 1, while 41 gives 42.
            int nextInvNo = srTxn.lInvNum + 1 > 999999 ? 1: srTxn.lInvNum + 1;
            ISOMSGOperate.saveInvNum(nextInvNo,
                    VoidActivity.this);
            // The void's invoice number is stored under "trans_invNo" and read back below to find
            // the saved row for upload.
            SharedPreferencesUtil.getInstance(this).putKey("trans_invNo", srTxn.lInvNum);//保存当前流水号用于上传

            dao = new DatabseDao(VoidActivity.this);
            // Saves the void as a new row built from the reply, then updates the original sale's
            // row, found through currentInvNum.
            dao.addInfoDao(srTxn.szPAN, srTxn.iTxnType, srTxn.szMID, srTxn.szTID,
                    srTxn.lBatchNum, srTxn.lSTAN, srTxn.szTxnDate + srTxn.szTxnTime,
                    srTxn.szRRN, srTxn.szApprovalCode, srTxn.lTxnAmt, srTxn.lInvNum,
                    0, srTxn.szCardName, expDate, "", "", srTxnObject.szCHName,
                    srTxn.newMid, srTxn.newTid, srTxn.newMerchantName);
            dao.UpdateInfoDao(1, currentInvNum);
            intent.putExtra("type", "2");
            intent.putExtra("code", errorMsgString);
            intent.putExtra("inv_num", srTxn.lInvNum);
            intent.putExtra("result", "0");

            int trans_invNo = SharedPreferencesUtil.getInstance(this).getIntKey("trans_invNo");
            setSMposTxnInfo(trans_invNo);
        } else {
            // A reply that fails validation still opens the result screen, marked as failed, but
            // nothing is saved or uploaded.
            intent.putExtra("type", "2");
            intent.putExtra("code", errorMsgString);
            intent.putExtra("inv_num", srTxn.lInvNum);
            intent.putExtra("result", "1");
        }
        handler = null;
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                HYBConnectMethod.getInstance(VoidActivity.this).cancelTransaction();
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // PubString.VOID is a shared flag; when it is set, returning to this screen clears it and
        // closes the screen at once.
        if (true == PubString.VOID) {
            PubString.VOID = false;
            this.finish();
        }
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TO_INFORMATION:
                // Only RESULT_OK from the confirmation screen starts the socket exchange, after
                // keeping the returned signID for the upload. Code 2 closes this screen, and any
                // other result leaves it open.
                if (resultCode == RESULT_OK) {//签字确认
                    signID = data.getStringExtra("signID");//保存签名ID
                    LogUtils.d("signID=="+signID);
                    connect();
                } else if (resultCode == 2) {//取消
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the saved void row back by invoice number and posts a JSON summary to the server. The
     * outcome is only logged, so a failed upload does not change the result screen already
     * started.
     */
    private void setSMposTxnInfo(int inv_num) {
        T_TRANS_OBJECT t_trans_object = new T_TRANS_OBJECT();
        DatabseDao dao = new DatabseDao(this);
        dao.getInfoByStanNum(inv_num, PubString.getParamValue(VoidActivity.this, 0, 1),
                PubString.getParamValue(VoidActivity.this, 0, 0), t_trans_object);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("signID", signID);
            // The amount comes from srTxnObject in minor units, formatted with Locale.US so 1250
            // is always "12.50" with a dot.
            jsonObject.put("amount", String.format(Locale.US, "%.2f", srTxnObject.lTxnAmt / 100.0));
            jsonObject.put("authCode", t_trans_object.szApprovalCode);
            jsonObject.put("batchNo", String.format("%06d", t_trans_object.lBatchNum));
            jsonObject.put("cardNum", t_trans_object.szPAN);
            jsonObject.put("cardType", t_trans_object.szCardName);
            jsonObject.put("expireDate", t_trans_object.szExpDate);
            jsonObject.put("merName", PubString.getParamValue(this, 0, 2));
            jsonObject.put("mid", t_trans_object.szMID);
            jsonObject.put("refNo", t_trans_object.szRRN);
            jsonObject.put("tid", t_trans_object.szTID);
            jsonObject.put("traceNo", String.format("%06d", t_trans_object.lInvNum));
            LogUtils.dking(t_trans_object.newMid);
            LogUtils.dking(t_trans_object.newTid);
            LogUtils.dking(t_trans_object.newMerchantName);
            jsonObject.put("bankMid", t_trans_object.newMid);//银行MID和TID
            jsonObject.put("bankTid", t_trans_object.newTid);
            jsonObject.put("bankMerName", t_trans_object.newMerchantName);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date timeDate = null;
            // The stored date carries no year, so the current year is prefixed and the whole must
            // fit yyyyMMddHHmmss; a parse failure sends an empty txnDate.
            String yeah = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            String date = yeah + t_trans_object.szTxnDate + t_trans_object.szTxnTime;
            try {
                timeDate = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            jsonObject.put("txnDate", timeDate != null ? df.format(timeDate) : "");
            // iTxnType 1 gets the first label and every other type the second.
            jsonObject.put("txnType", t_trans_object.iTxnType == 1 ? "消费" : "撤销");
            jsonObject.put("serialNo", String.format("%06d", t_trans_object.lSTAN));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // This StringEntity constructor declares UnsupportedEncodingException for the named
            // charset, hence the catch around the upload.
            StringEntity entity = new StringEntity(jsonObject.toString(), "utf-8");
            BrariDexAsyncHttp.setSMposTxnInfo(VoidActivity.this, entity, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
                @Override
                public void onSuccess(String body) {
                    Log.d("hxs", "成功" + body.toString());
                }

                @Override
                public void onFailed(String error_msg) {
                    Log.d("hxs", "失败" + error_msg.toString());
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


}
