/*
 * Keeps the shared state of the card-reader payment flow as public static fields that other
 * classes set and read. These include handler message codes, transaction and entry-mode codes, the
 * selected device, the connection mode and status flags. Terminal settings live in three
 * SharedPreferences files addressed by group and child position through getParamValue and
 * savaParamValue. updateMposParam reads those settings and posts the terminal id, merchant id and
 * counters to a server through Volley. getDeviceType maps a reader serial number to a short model
 * code. downLoadCardParam clears the reader's public keys and AIDs, reloads them from the built-in
 * hex tables and reports the outcome to a Handler.
 */
package com.braridex.hrtpayment.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.landicorp.android.mpos.reader.HrtpaymentMPOS;
import com.landicorp.mpos.reader.BasicReaderListeners;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every member is static. Loading the class runs the static initializers, which call
 * HRTApplication.getInstance() and read resources from it, so a null instance at that point makes
 * class initialization fail with ExceptionInInitializerError.
 */
public class PubString {

	public static final String BIND_TYPE = "bind_type";
	/**
	 * These entry-mode values, stored in currentEntryMode, reuse 1 and 2, which TRANS_SALE and
	 * TRANS_VOID also hold, so a switch over one set cannot tell its cases apart from the other
	 * set.
	 */
	public static final int ENTRY_MODE_SWIPE = 1;
	public static final int ENTRY_MODE_INSERT = 2;
	public static int currentEntryMode;
	public static final String FIRST_CONNECT = "is_first_connect";
	public static final String POS_TRANS_BIND = "pos_trans_bind";
	public static final String VALUE_CARD_BIND = "value_card_bind";

	/**
	 * Together with SHOW_MESSAGE through SHOW_WAIT_CARD_MESSAGE and SIGNER, the message codes
	 * cover each integer from 100 to 126 exactly once. A Handler can therefore switch on msg.what
	 * without clashes, and a new code needs a value outside that range.
	 */
	public static final int GET_SN_CODE_COMPLETE = 109;
	public static final int INPUT_PASSWORD_COMPLETE = 102;
	public static final int READ_CARD_COMPLETE = 100;
	public static final int TRANS_CANCEL = 101;
	public static final int CONNECT_BLUETOOTH_SUCCESS = 111;
	public static final int CONNECT_BLUETOOTH_FAILED = 112;
	public static final int CONNECT_BLUETOOTH_NOT_FOUND = 113;
	public static final int READ_CARD_ERROR = 114;
	public static final int EMV_AND_PASSWORD_COMPLETE = 115;
	public static final int SHOW_CARD_INFO = 116;
	public static final int TRANS_SUCCESS = 117;
	public static final int TRANS_FAILED = 118;
	public static final int TRANS_RECEIVE_SUCCESS = 119;
	public static final int TRANS_RECEIVE_FAILED = 120;
	public static final int DOWNLOAD_PARAMETER_SUCCESS = 110;
	public static final int DOWNLOAD_PARAMETER_FAILED = 121;
	public static final int AUTO_CONFIG = 122;
	public static final int BLUETOOTH4_NOT_SUPPORT = 123;
	public static final int OFFINE_LINE_TRANS=124;
	public static final int OFFINE_LINE_TRANS_FULL=125;
	public static boolean turnOnline=false;


	/**
	 * These four messages start as literals and are replaced with string resources in the static
	 * block, so callers see the resource text once the class is loaded.
	 */
	public static String BIND_POS = "请先绑定收款器!";
	public static String BIND_AUDIO = "请先插入音频收款器并绑定";
	public static String BIND_FAILED = "绑定收款器失败!";
	public static String BLUETOOTH_DISCONNECTED = "收款器与手机蓝牙已断开连接，请重新连接!";

	/**
	 * Three key names declared in one statement; they are mutable static strings, not constants.
	 */
	public static String
			MASTER_KEY = "masterkey",
			MAC_KEY = "mackey",
			PIN_KEY = "pinkey";
	public static final String BLUETOOTH_NAME = "bluetoothName";

	//蓝牙连接默认超时时间 15s;
	public static int BLUETOOTH_TIMEOUT = 15000;


	public static final int SHOW_MESSAGE = 103;
	public static final int SHOW_SWIPE_CARD_MESSAGE = 104;
	public static final int SHOW_INSERT_CARD_MESSAGE = 105;
	public static final int SHOW_ERROR_MESSAGE = 106;
	public static final int SHOW_TIMEOUT_MESSAGE = 107;
	public static final int SHOW_WAIT_CARD_MESSAGE = 108;
	public static final int TRANS_VOID = 2;

	public static final int TRANS_SALE = 1;

	public static final int TRANS_BALANCE = 3;
	public static final int TRANS_QUICK_SALE = 4;

	public static final int SIGNER=126;

	public static String path="";

	public static String fileName ="/settings.txt";

	/**
	 * Holds 13 labels, the same count as the DEVICE enum, and the two line up position by position
	 * (I21 with ELVOTRO_AUDIO, M35 with M35_BLUETOOTH and so on), so reordering one breaks any
	 * mapping by index between them.
	 */
	public static final String[] type = {"音频-I21",
			"蓝牙-M35",
			"音频-MI1210",
			"蓝牙-M368",
			"蓝牙-I21B",
			"蓝牙-ME15C",
			"蓝牙-M18",
			"蓝牙-安付",
			"蓝牙-A80",
			"蓝牙-M60",
			"蓝牙-P27",
			"蓝牙-魔方",
			"蓝牙-艾创M7A",
	};
	/**
	 * Static initializers run in textual order, so app is assigned here before the static block
	 * below dereferences it.
	 */
	public static HRTApplication app = HRTApplication.getInstance();

	static{
		BIND_POS =app.getString(R.string.BIND_POS);
		BIND_AUDIO = app.getString(R.string.BIND_AUDIO);
		BIND_FAILED = app.getString(R.string.BIND_FAILED);
		BLUETOOTH_DISCONNECTED = app.getString(R.string.BLUETOOTH_DISCONNECTED);
		// The app's private files directory; getRVFileName builds its path under this same
		// directory.
		path = app.getApplicationContext().getFilesDir().getAbsolutePath();
	}

	public static enum CONNECT_MODE{
		BLUETOOTH_MODE,AUDIO_MODE
	};
	/**
	 * Has no initializer, so it stays null until some caller assigns a mode.
	 */
	public static PubString.CONNECT_MODE currentConnectMode;


	public enum DEVICE {
		ELVOTRO_AUDIO, M35_BLUETOOTH, BB_AUDIO, BB_BLUETOOTH, ELVOTRO_BLUETOOTH, ME15C_BLUETOOTH ,
		M18S_BLUETOOTH, ANFU_BLUETOOTH, A80_BLUETOOTH, M60_BLUETOOTH, P27_BLUETOOTH, MOFANG_BLUETOOTH,
		ELVOTRO_M7A ,
	}
	;

	public enum PROXY {
		PROXY_HRT,
		PROXY_JIUJIU,
		}

	public static String POSTYPE = "postype";

	public static boolean VIP_SALE = false;

	public static boolean VOID = false;

	public static boolean COUPONPAY = false;

	public static int CONPONPOSITION = 0;

	//刷卡充值
	public static boolean CHARGE_CARD = false;

	/**
	 * socket通讯设置超时时间 30s;
	 */
	public static int SOCKET_OUTTIME = 30 * 1000;

	public static boolean downloadParamSuccess = false;

	/**
	 * 默认连接方式
	 */
	public static DEVICE currentDevice =  DEVICE.ELVOTRO_AUDIO;

	public static boolean AUDIO_CONNECT = false;

	public static boolean BLUETOOTH_CONNECT = false;

	public static PubString.PROXY currentProxy = PROXY.PROXY_JIUJIU;//和代理有关

	public enum CERTIFICATE_STATE {
		STATE_Z, STATE_W, STATE_C, STATE_K, STATE_Y,STATE_D
	}

	public static PubString.CERTIFICATE_STATE certificateState = CERTIFICATE_STATE.STATE_D;

	public static enum VERIFICATION_STATE {
		STATE_UNPASSED, STATE_START, STATE_PASS, STATE_WAIT
	};
	public static PubString.VERIFICATION_STATE currentVerificationState = VERIFICATION_STATE.STATE_START;
	public static HYBConnectMethod mposConnect;


	/*==============================终端参数页====================================================*/
	public static String[][] childName = { { "tid", "mid", "merchname" },
			{ "ip", "port", "ip_backup", "port_backup", "tpdu" },
			{ "stanNum", "batchNum", "invNum" } };

	/**
	 * Has the same shape as childName (3, 5 and 3 entries). defValueStrings[g][c] is the default
	 * for key childName[g][c] in the preferences file groupName[g]. The transaction defaults are
	 * zero-padded digit strings; for example, batchNum's "000010" is parsed to 10 by
	 * updateMposParam.
	 */
	private static String[][] defValueStrings = { { "", "", "" },
			{ "", "0","", "", "" },
			{ "000100", "000010", "000100" } };

	/**
	 * The group position indexes this array to pick the preferences file, so it must be 0, 1 or 2
	 * or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] groupName = { "terminal", "connection", "transaction" };

	/**
	 * Returns the stored string for key childName[groupPosition][childPosition] in file
	 * groupName[groupPosition], falling back to the matching defValueStrings entry. For example,
	 * (2, 1) reads batchNum from the "transaction" file and gives "000010" if it was never saved.
	 */
	public static String getParamValue(Context context, int groupPosition,
											 int childPosition) {
		SharedPreferences MyPreferences = context.getSharedPreferences(groupName[groupPosition], Context.MODE_PRIVATE);

		// Positions (0,1) and (0,2) bypass the group file and come from SharedPreferencesUtil
		// under keys mid and merchantName. The file is still opened above, but it is unused on
		// these paths.
		if(groupPosition == 0 && childPosition == 1){
			return SharedPreferencesUtil.getInstance(context).getKey("mid");
		}

		if(groupPosition == 0 && childPosition == 2){
			return SharedPreferencesUtil.getInstance(context).getKey("merchantName");
		}
		return MyPreferences.getString(childName[groupPosition][childPosition],
				defValueStrings[groupPosition][childPosition]);
	}

	/**
	 * Writes one key into file groupName[groupPosition] and returns commit(), which writes
	 * synchronously and is true when the value was stored. For positions (0,1) and (0,2) the value
	 * lands in the "terminal" file, while getParamValue reads those two positions from
	 * SharedPreferencesUtil instead.
	 */
	public static boolean savaParamValue(Context context, int groupPosition, int childPosition,
											   String value) {

		SharedPreferences MyPreferences = context.getSharedPreferences(groupName[groupPosition], Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		editor.putString(childName[groupPosition][childPosition], value);

		return editor.commit();
	}

	/**
	 * Builds the path of RVS.DAT in the app's files directory from the application context, so any
	 * Context passed in gives the same result.
	 */
	public static String getRVFileName(Context context) {
		return context.getApplicationContext().getFilesDir().getAbsolutePath() + "/RVS.DAT";
	}


	/**
	 * Reads the terminal id, merchant id and three counters through getParamValue and sends them
	 * as one JSON object to Constant.UPDATE_MPOS_PARAM. The method returns as soon as the request
	 * is queued, and the listeners below handle the reply later.
	 */
	public static void updateMposParam(final Context context ) {
		VolleySingleton.getInstance(context).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {

				try {
					LogUtils.d("updateMposParam=="+json);
					String status = json.getString("status");
					if (status.equals("1")) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.d("updateMposParam");
					// Runs only when the response has no string status. Toast.makeText needs a
					// thread with a Looper, so this relies on the callback arriving on such a
					// thread.
					Toast.makeText(context, "商户信息下载失败！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network or server error is only logged; the caller gets no signal.
				LogUtils.d("updateMposParam=="+arg0.getMessage());
			}
		};

		// Positions (0,0) and (0,1) give the terminal id and the merchant id. If either one is an
		// empty string, no request is sent.
		String  tid = PubString.getParamValue(context, 0, 0);
		if(tid.equals(""))
			return;
		String mid = PubString.getParamValue(context, 0, 1);
		if(mid.equals(""))
			return;
		// The counters come from group 2 out of array order: child 1 is batchNum, child 0 is
		// stanNum and child 2 is invNum. Integer.parseInt throws NumberFormatException, which is
		// not caught here, if a stored value is not a plain integer.
		int batachNo = Integer.parseInt(PubString.getParamValue(context, 2, 1));
		int transFlowNo = Integer.parseInt(PubString.getParamValue(context, 2, 0));
		int invNum = Integer.parseInt(PubString.getParamValue(context, 2, 2));
		try {
			JSONObject params = new JSONObject();
			params.put("mid", mid);
			params.put("tid", tid);
			// Pads back to six digits. For example, 10 becomes "000010", while a value above
			// 999999 keeps all its digits.
			params.put("batachNo",String.format("%06d",batachNo));
			params.put("transFlowNo",String.format("%06d",transFlowNo));
			params.put("invNum",String.format("%06d",invNum));
			// Rewrites the serialized text: a quoted value that starts with [ or ends with ] loses
			// those quotes, and every backslash is removed before the text is parsed again into
			// jsonObject1.
			String heasderParams = params.toString().replace("\"[","[").replace("]\"","]");
			JSONObject jsonObject1 = new JSONObject(heasderParams.replace("\\",""));

			VolleySingleton.getInstance(context).addJsonObjectRequest(listener, errorlistener, jsonObject1, Constant.UPDATE_MPOS_PARAM);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 根据厂商提供的设备号标示,规范化设备名字
	 */
	public static String getDeviceType(String snCode) {
		if(snCode.startsWith("BBCAFE")){
			return "Mi-1210";
		}else if(snCode.startsWith("CAFE")||snCode.startsWith("AACAFE")){
			//音频
			return "i21";
		}else if(snCode.length() == 15 && snCode.matches("^\\d+")){
			//音频
			return "i21";
		}else if(snCode.length() == 8 && snCode.matches("^\\d+")){
			//蓝牙
			return "M35";
		}else if(snCode.length() == 10 && snCode.matches("^BB\\d+")){
			//蓝牙
			return "M368";
		}else if(snCode.startsWith("HYB1")){
			return "i21b" ;
		}else if(snCode.startsWith("HYB2")){
			return "ME15C";
		}else if(snCode.startsWith("HYB3")){
			return "M18";
		}else if(snCode.startsWith("HYB4")){
			return "AF";

		}else if(snCode.startsWith("HYB5")||snCode.startsWith("HYB0")){
			return "A80";

		}else if(snCode.startsWith("HYB6")){
			return "M60";
		}else if(snCode.startsWith("HYB7")){
			return "DL";
		}else if(snCode.startsWith("HYB8")){
			return "MF";
		}else if(snCode.startsWith("HYB9")||snCode.startsWith("AC99") ){
			return "M7A";
		}

		//默认返回
		return "M35";
	}

	/**
	 * Twelve hex strings. downloadICParam converts each one to bytes and passes it to
	 * reader.addPubKey, one call per string, and this class never parses their content.
	 */
	private static String[] CardParam = new String[]{
			"9F0605A000000003DF2801019F220101DF050420091231DF060101DF070101DF028180C696034213D7D8546984579D1D0F0EA519CFF8DEFFC429354CF3A871A6F7183F1228DA5C7470C055387100CB935A712C4E2864DF5D64BA93FE7E63E71F25B1E5F5298575EBE1C63AA617706917911DC2A75AC28B251C7EF40F2365912490B939BCA2124A30A28F54402C34AECA331AB67E1E79B285DD5771B5D9FF79EA630B75DF040103DF0314D34A6A776011C7E7CE3AEC5F03AD2F8CFC5503CCDF25080420081014214014",
			"9F0605A000000003DF2801029F220107DF050420121231DF060101DF070101DF028190A89F25A56FA6DA258C8CA8B40427D927B4A1EB4D7EA326BBB12F97DED70AE5E4480FC9C5E8A972177110A1CC318D06D2F8F5C4844AC5FA79A4DC470BB11ED635699C17081B90F1B984F12E92C1C529276D8AF8EC7F28492097D8CD5BECEA16FE4088F6CFAB4A1B42328A1B996F9278B0B7E3311CA5EF856C2F888474B83612A82E4E00D0CD4069A6783140433D50725FDF040103DF0314B4BC56CC4E88324932CBC643D6898F6FE593B172DF25080420081014214014",

			"9F0605A000000003DF2801039F220108DF050420141231DF060101DF070101DF0281B0D9FD6ED75D51D0E30664BD157023EAA1FFA871E4DA65672B863D255E81E137A51DE4F72BCC9E44ACE12127F87E263D3AF9DD9CF35CA4A7B01E907000BA85D24954C2FCA3074825DDD4C0C8F186CB020F683E02F2DEAD3969133F06F7845166ACEB57CA0FC2603445469811D293BFEFBAFAB57631B3DD91E796BF850A25012F1AE38F05AA5C4D6D03B1DC2E568612785938BBC9B3CD3A910C1DA55A5A9218ACE0F7A21287752682F15832A678D6E1ED0BDF040103DF031420D213126955DE205ADC2FD2822BD22DE21CF9A8DF25080420081014214014",

			"9F0605A000000003DF2801049F220109DF050420161231DF060101DF070101DF0281F89D912248DE0A4E39C1A7DDE3F6D2588992C1A4095AFBD1824D1BA74847F2BC4926D2EFD904B4B54954CD189A54C5D1179654F8F9B0D2AB5F0357EB642FEDA95D3912C6576945FAB897E7062CAA44A4AA06B8FE6E3DBA18AF6AE3738E30429EE9BE03427C9D64F695FA8CAB4BFE376853EA34AD1D76BFCAD15908C077FFE6DC5521ECEF5D278A96E26F57359FFAEDA19434B937F1AD999DC5C41EB11935B44C18100E857F431A4A5A6BB65114F174C2D7B59FDF237D6BB1DD0916E644D709DED56481477C75D95CDD68254615F7740EC07F330AC5D67BCD75BF23D28A140826C026DBDE971A37CD3EF9B8DF644AC385010501EFC6509D7A41DF040103DF03141FF80A40173F52D7D27E0F26A146A1C8CCB29046DF25080420081014214014",

			"9F0605A000000004DF2801019F220103DF050420091231DF060101DF070101DF028180C2490747FE17EB0584C88D47B1602704150ADC88C5B998BD59CE043EDEBF0FFEE3093AC7956AD3B6AD4554C6DE19A178D6DA295BE15D5220645E3C8131666FA4BE5B84FE131EA44B039307638B9E74A8C42564F892A64DF1CB15712B736E3374F1BBB6819371602D8970E97B900793C7C2A89A4A1649A59BE680574DD0B60145DF040103DF03145ADDF21D09278661141179CBEFF272EA384B13BBDF25080420130426152002",

			"9F0605A000000004DF2801029F220104DF050420251231DF060101DF070101DF028190A6DA428387A502D7DDFB7A74D3F412BE762627197B25435B7A81716A700157DDD06F7CC99D6CA28C2470527E2C03616B9C59217357C2674F583B3BA5C7DCF2838692D023E3562420B4615C439CA97C44DC9A249CFCE7B3BFB22F68228C3AF13329AA4A613CF8DD853502373D62E49AB256D2BC17120E54AEDCED6D96A4287ACC5C04677D4A5A320DB8BEE2F775E5FEC5DF040103DF0314381A035DA58B482EE2AF75F4C3F2CA469BA4AA6CDF25080420130426152002",

			"9F0605A000000004DF2801039F220105DF050420251231DF060101DF070101DF0281B0B8048ABC30C90D976336543E3FD7091C8FE4800DF820ED55E7E94813ED00555B573FECA3D84AF6131A651D66CFF4284FB13B635EDD0EE40176D8BF04B7FD1C7BACF9AC7327DFAA8AA72D10DB3B8E70B2DDD811CB4196525EA386ACC33C0D9D4575916469C4E4F53E8E1C912CC618CB22DDE7C3568E90022E6BBA770202E4522A2DD623D180E215BD1D1507FE3DC90CA310D27B3EFCCD8F83DE3052CAD1E48938C68D095AAC91B5F37E28BB49EC7ED597DF040103DF0314EBFA0D5D06D8CE702DA3EAE890701D45E274C845DF25080420130426152002",

			"9F0605A000000004DF2801049F220106DF050420251231DF060101DF070101DF0281F8CB26FC830B43785B2BCE37C81ED334622F9622F4C89AAE641046B2353433883F307FB7C974162DA72F7A4EC75D9D657336865B8D3023D3D645667625C9A07A6B7A137CF0C64198AE38FC238006FB2603F41F4F3BB9DA1347270F2F5D8C606E420958C5F7D50A71DE30142F70DE468889B5E3A08695B938A50FC980393A9CBCE44AD2D64F630BB33AD3F5F5FD495D31F37818C1D94071342E07F1BEC2194F6035BA5DED3936500EB82DFDA6E8AFB655B1EF3D0D7EBF86B66DD9F29F6B1D324FE8B26CE38AB2013DD13F611E7A594D675C4432350EA244CC34F3873CBA06592987A1D7E852ADC22EF5A2EE28132031E48F74037E3B34AB747FDF040103DF0314F910A1504D5FFB793D94F3B500765E1ABCAD72D9DF25080420130426152002",

			"9F0605A000000333DF2801019F220101DF050420101231DF060101DF070101DF028180BBE9066D2517511D239C7BFA77884144AE20C7372F515147E8CE6537C54C0A6A4D45F8CA4D290870CDA59F1344EF71D17D3F35D92F3F06778D0D511EC2A7DC4FFEADF4FB1253CE37A7B2B5A3741227BEF72524DA7A2B7B1CB426BEE27BC513B0CB11AB99BC1BC61DF5AC6CC4D831D0848788CD74F6D543AD37C5A2B4C5D5A93BDF040103DF0314E881E390675D44C2DD81234DCE29C3F5AB2297A0DF25080420081231145137",

			"9F0605A000000333DF2801029F220102DF050420161231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060DF25080420081231145137",
			"9F0605A000000333DF2801039F220103DF050420181231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26DF25080420081231145137",

			"9F0605A000000333DF2801049F220104DF050420181231DF060101DF070101DF0281F8BC853E6B5365E89E7EE9317C94B02D0ABB0DBD91C05A224A2554AA29ED9FCB9D86EB9CCBB322A57811F86188AAC7351C72BD9EF196C5A01ACEF7A4EB0D2AD63D9E6AC2E7836547CB1595C68BCBAFD0F6728760F3A7CA7B97301B7E0220184EFC4F653008D93CE098C0D93B45201096D1ADFF4CF1F9FC02AF759DA27CD6DFD6D789B099F16F378B6100334E63F3D35F3251A5EC78693731F5233519CDB380F5AB8C0F02728E91D469ABD0EAE0D93B1CC66CE127B29C7D77441A49D09FCA5D6D9762FC74C31BB506C8BAE3C79AD6C2578775B95956B5370D1D0519E37906B384736233251E8F09AD79DFBE2C6ABFADAC8E4D8624318C27DAF1DF040103DF0314F527081CF371DD7E1FD4FA414A665036E0F5E6E5DF25080420081231145137",};

	/**
	 * Seven hex strings that downloadICParam converts to bytes and passes to reader.AddAid in
	 * array order.
	 */
	private static String[] AIDParam = new String[]{
			"9F0607A0000000031010DF0101019F090214E9DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160100DF170100DF180103DF14029F379F3501229F15024511DF250803201208090953489F7B06000000000000DF4006000000000000DF2006000000000000DF2106000000000000",
			"9F0607A0000000041010DF0101019F09020200DF1105FC50ACA000DF1205F850ACF800DF130504000000009F1B0400000000DF150400000000DF160100DF170100DF180103DF14029F379F3501229F15024511DF250803201208090959409F7B06000000000000DF4006000000000000DF2006000000000000DF2106000000000000",
			"9F0608A000000333010101DF0101019F090220E9DF1105FC78FCF8F0DF1205FC78FCF8F0DF130500100000009F1B0400000000DF150400000000DF160100DF170100DF180103DF14039F37049F3501229F15024511DF250803201208091001499F7B06000000000000DF4006000000000000DF2006000000000000DF2106000000000000",
			"9F0608A000000333010102DF0101019F090220E9DF1105FC78FCF8F0DF1205FC78FCF8F0DF130500100000009F1B0400000000DF150400000000DF160100DF170100DF180103DF14039F37049F3501229F15024511DF250803201208091002079F7B06000000000000DF4006000000000000DF2006000000000000DF2106000000000000",
			"9F0608A000000333010103DF0101019F090220E9DF1105FC78FCF8F0DF1205FC78FCF8F0DF130500100000009F1B0400000000DF150400000000DF160100DF170100DF180103DF14039F37049F3501229F15024511DF250803201208091002189F7B06000000000000DF4006000000000000DF2006000000000000DF2106000000000000",
			"9F0608A000000333010106DF0101009F09020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160100DF170100DF180103DF14039F37049F3501229F15024511DF250803201208091002439F7B06000000000000DF4006000000000000DF2006000000000000DF2106000000000000",
			"9F0607A0000000032010DF0101019F090214E9DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160100DF170100DF180103DF14029F379F3501229F15024511DF250803201302200905379F7B06000000000000DF4006000000000000DF2006000000000000DF2106000000000000",};
	/**
	 * Returns the array field itself, not a copy, so a caller that writes into it changes what
	 * later downloads send.
	 */
	public static String[] getCardParam(){
		return CardParam;
	}
	public static String[] getAIDParam(){
		return AIDParam;
	}

	public static final boolean YINLIAN_AUTHENTUCATE =false;
	/**
	 * Runs three steps, each started only from the previous step's success callback: clear public
	 * keys, clear AIDs, then load both tables. An error in either clear step posts
	 * DOWNLOAD_PARAMETER_FAILED and ends the chain without loading anything.
	 */
	public static void downLoadCardParam(final HrtpaymentMPOS reader, final Handler handler) {
		reader.clearPubKey(new BasicReaderListeners.ClearPubKeysListener() {
			@Override
			public void onError(int i, String s) {
				Message msg = new Message();
				msg.what = DOWNLOAD_PARAMETER_FAILED;
				handler.sendMessage(msg);
			}

			@Override
			public void onClearPubKeysSucc() {
				reader.clearAids(new BasicReaderListeners.ClearAidsListener() {
					@Override
					public void onError(int i, String s) {
						Message msg = new Message();
						msg.what = DOWNLOAD_PARAMETER_FAILED;
						handler.sendMessage(msg);
					}

					@Override
					public void onClearAidsSucc() {
						// This call blocks the thread delivering onClearAidsSucc for at least 19
						// seconds, one second per entry for 12 keys and 7 AIDs, before the result
						// message is sent.
						boolean result = PubString.downloadICParam(reader, handler);
						Message msg = new Message();
						// downloadICParam returns false when an add listener reported an error.
						// That listener already posted DOWNLOAD_PARAMETER_FAILED, so the handler
						// can receive the failure message more than once.
						if(result){
							msg.what = DOWNLOAD_PARAMETER_SUCCESS;
							handler.sendMessage(msg);
						}else{
							msg.what = DOWNLOAD_PARAMETER_FAILED;
							handler.sendMessage(msg);
						}

					}
				});
			}
		});
	}
	/**
	 * Sends every CardParam entry, then every AIDParam entry, to the reader, pausing one second
	 * after each call, and returns whether any listener had reported an error by the end.
	 */
	public static boolean downloadICParam(final HrtpaymentMPOS reader, final Handler handler) {
		// A captured local must be effectively final, so the flag is a holder object.
		// AtomicBoolean also makes a write from a listener's callback thread visible to this
		// thread.
		final AtomicBoolean failed = new AtomicBoolean(false);

		for (int i = 0; i < PubString.getCardParam().length; i++) {
			// Each hex string becomes bytes through hexConvert.HexString2Bytes before the call, so
			// the reader receives one entry per addPubKey call.
			reader.addPubKey(hexConvert.HexString2Bytes(PubString.getCardParam()[i]),
					new BasicReaderListeners.AddPubKeyListener() {
						@Override
						public void onAddPubKeySucc() {

						}

						@Override
						public void onError(int i, String s) {
							Message msg = new Message();
							msg.what = DOWNLOAD_PARAMETER_FAILED;
							// Sets the flag so that the return value reports failure; this
							// listener also posts its own failure message.
							failed.set(true);
							handler.sendMessage(msg);
						}
					});
			try {
				// The one-second pause spaces out the calls to the reader. An interrupt only ends
				// the pause early, and the loop moves on to the next entry.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// AIDs are sent only after every public key has been sent.
		for (int i = 0; i < PubString.getAIDParam().length; i++) {
			reader.AddAid(hexConvert.HexString2Bytes(PubString.getAIDParam()[i]),
					new BasicReaderListeners.AddAidListener() {
						@Override
						public void onAddAidSucc() {}
						@Override
						public void onError(int i, String s) {
							failed.set(true);
							Message msg = new Message();
							msg.what = DOWNLOAD_PARAMETER_FAILED;
							handler.sendMessage(msg);
						}
					});
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Returns true when no onError has set the flag up to this point. The result covers only
		// errors reported before this line runs.
		return !failed.get();
	}
}
