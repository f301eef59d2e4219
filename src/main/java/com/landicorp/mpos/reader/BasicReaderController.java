/*
 * Drives a card-reader terminal through a request and reply protocol. Each public request method
 * stores the caller's listener in an inherited field, sets the inherited lastCommand to one of the
 * long codes declared below, and sends what commandBuilder returns through sendCommand or
 * sendCommandWithTimeout. Replies come back through onReceive2, which turns raw bytes into a
 * BasicResponsePacket for handleResponsePacket; transport failures and timeouts come back through
 * onFail and onTimeout2. Both the success path and the error path choose a listener only by
 * lastCommand, so only one command may be outstanding at a time: a new request sent before the
 * previous callback overwrites lastCommand, and the earlier reply then reaches the new command's
 * listener.
 */
package com.landicorp.mpos.reader;

import android.util.Log;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeleteAIDParameter;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 
 * 通用mPOS 接口
 * 
 */

public class BasicReaderController extends AbstractReader{
	
	/**
	 * Command codes written to lastCommand and compared with == in handleResponsePacket and
	 * handleErrorCode. They are used only as opaque identifiers here. Both dispatchers take the
	 * first branch that matches, so if two commands shared a value, both replies would reach the
	 * listener of the earlier branch.
	 */
	public static final long RESET_DEVICE = 1095216660480L;
	public static final long GET_DEVICE_CAPABILITY = 1095216791552L;
	public static final long GET_DATE_TIME = 1095216857088L;
	public static final long SET_DATE_TIME = 1095216857344L;
	public static final long GET_DEVICE_INFO = 1095216922624L;
	public static final long SET_TERMINAL_INFO = 1095216922625L;
	public static final long TEST_COMMUNICATION_LINK = 1095217053696L;
	public static final long CHECK_IC_CARD_ON = 1095233437696L;
	public static final long WAITING_CARD = 1095233503232L;
	public static final long WAITING_CARD_UNPLUG = 1095233568768L;
	public static final long POWER_UP_IC_CARD = 1095250280448L;
	public static final long POWER_DOWN_IC_CARD = 1095250214912L;
	public static final long SEND_APDU = 1095267057664L;
	public static final long CLEAR_SCREEN_AND_BACKLIGHT_OFF = 1095283769344L;
	public static final long SET_BACKLIGHT_LEVEL = 1095283769600L;
	public static final long BACKLIGHT_OFF = 1095283769856L;
	public static final long BACKLIGHT_ON = 1095283770112L;
	public static final long CLEAR_SCREEN = 1095283770368L;
	public static final long DISPLAY_LINES = 1095300546560L;
	public static final long DISPLAY_LINES_LIST = 1095300547072L;
	public static final long GET_DEVICE_KEYBOARD = 1095367655424L;

	public static final long SET_USER_DATA = 1095216988160L;
	public static final long GET_USER_DATA = 1095216988416L;
	
	
	public static final long EMV_COMPLETE = 1097382232064L;  
	public static final long EMV_STOP = 1097382297600L;
	
	public static final long LOAD_TRACK_KEY = 1097531982080L;   
	public static final long LOAD_PIN_KEY = 1097531982336L;
	public static final long LOAD_MAC_KEY = 1097531982592L;
	public static final long LOAD_SESSION_KEY = 1097531982593L;
	
	public static final long CALC_MAC = 1097532047360L;
	public static final long INPUT_PIN = 1097532112896L;
	
	public static final long GET_TRACK_DATA_CIPHER = 1097532178688L;
	public static final long GET_TRACK_DATA_CIPHER_ALT = 1097532375040L;
	public static final long GET_TRACK_DATA_PLAIN = 1097532178432L;
	
	public static final long GET_PAN_CIPHER = 1097532244224L;
	public static final long GET_PAN = 1097532243968L;
	
	public static final long LOAD_X509_CRT = 1097565470720L;
	public static final long LOAD_X509_CRT_ALT = 1097565470976L;
	public static final long REQUEST_RSA_PIN = 1097565536256L;
	
	public static final long QUERRY_KEY_INFO = 1097548693504L;
	public static final long ACQUIRE_TERMINAL_AUTHEN_DATA = 1097548759040L;
	public static final long DISPATCH_SERVER_AUTHEN_DATA = 1097548824576L;
	public static final long ACQUIRE_KEY_LOAD_REQUEST_DATA = 1097548890112L;
	public static final long UPDATE_MASTER_KEY = 1097548955648L;
	public static final long LOAD_MASTER_KEY = 1097532043008L;
	

	public static final long QPBOC_START = 1097383018496L;
	public static final long READ_OFFLINE_FLOW = 1097383084032L;
	public static final long GET_OFFLINE_FLOW_NUM = 1097383215104L;
	public static final long DELETE_ALL_OFFLINE_FLOW = 1097383280640L;

	public static final long BEEP = 1095384432640L;
	public static final long LIGHT_ON = 1095384498176L;
	public static final long LIGHT_OFF = 1095384498177L;
	public static final long GET_DEVICE_ELECTRICITY = 1095384563712L;
	
	public static final long PRINT_STATUS_A = 1095401209856L;   
	public static final long PRINT_STATUS_B = 1095401275392L;
	public static final long PRINT_STATUS_C = 1095401340928L;
	public static final long PRINT = 1095401406464L;
	public static final long PRINT_STATUS_D = 1095401472000L;
	
	public static final long WRITE_REVERSAL = 1095468384256L;
	public static final long READ_REVERSAL = 1095468318720L;
	public static final long CLEAR_REVERSAL = 1095468449792L;
	
	public static final long ADD_AID = 1097380921344L;
	public static final long CLEAR_AIDS = 1097380986880L;
	public static final long DELETE_AID = 1097381511168L;
	public static final long ADD_PUBLIC_KEY = 1097381052416L;
	public static final long DELETE_PUBLIC_KEY = 1097381117952L;
	public static final long CLEAR_PUBLIC_KEYS = 1097381183488L;
	public static final long SET_TLV = 1097381249024L;
	public static final long CONFIG_DOL_STATUS = 1097381314560L;
	public static final long CONFIG_DOL = 1097381380096L;
	public static final long GET_DOL_DATA = 1097381445632L;
	
	public static final long START_EMV_TRADE = 1097381969920L;
	public static final long FINAL_SELECT = 1097382035456L;
	public static final long EMV_PROCESS = 1097382100992L;
	public static final long EMV_CONTINUE_TRADE = 1097382166528L;
	
	public static final long DELETE_OFFLINE_FLOW = 1097383149568L;
	
	public static final long NONE_A = -1L;
	
	/**
	 * Used only by enterFirmwareUpdateMode. Because it is negative, it cannot match any of the
	 * positive command codes above.
	 */
	public static final long ENTER_FIRMWARE_UPDATE_MODE = -255L;

	public static final long UNUSED_A = 1090938470400L;

	public static final long UNUSED_B = 1090921693184L;
	
	public static final long CREATE_KEY_PAIR = 280976794058752L;
	public static final long UPDATE_MASTER_KEY_WITH_PARAMS = 280976794124288L;

	public static final long UNUSED_C = 280929666859008L;
	
	public static final long GET_CIPHER_DATA = 280968271233024L;
	public static final long WAIT_FOR_INPUT_DATA = 280414153342976L;

	
	/**
	 * Shared instance filled lazily by getInstance. The field is public, so assigning it directly
	 * changes what later getInstance calls return.
	 */
	public static BasicReaderController instance = null;
	
	/**
	 * Exposes BLANK_TEXT. This class also uses that constant as the Android log tag, as the prefix
	 * of debug messages and as the initial sessionName.
	 */
	public static String getBlankText() {
		return BLANK_TEXT;
	}
	private static final String BLANK_TEXT = "";
	private static final String BLANK_DEFAULT = "";
	/**
	 * Written by getDeviceInfo and read when the GET_DEVICE_INFO reply arrives. It is static, so
	 * every instance shares it, and the most recent getDeviceInfo call decides which manufacturer
	 * code the reply must carry.
	 */
	private static byte expectedManufacturerCode = 0;
	
	/**
	 * Stored statically, so a session name set through any instance is seen through all of them.
	 */
	public static void setSessionName(String sessionName) {
		BasicReaderController.sessionName = sessionName;
	}
	public static String getSessionName() {
		return BasicReaderController.sessionName;
	}
	private static String sessionName = getBlankText();
	
	/**
	 * Set once in the constructor from createResponseParser. Every request method sends whatever
	 * its builder call returns, and onReceive2 relies on the same object to produce the
	 * BasicResponsePacket for a reply.
	 */
	public CommandBuilder commandBuilder;
	
	/**
	 * Synchronized on the class, so concurrent first calls create a single instance. If the
	 * constructor throws, instance stays null and null is returned; the next call tries the
	 * construction again.
	 */
	public static synchronized BasicReaderController getInstance() {
		if (instance != null) {
			return instance;
		} else {
			try {
				instance = new BasicReaderController();
			} catch (Exception e) {
				instance = null;
			}
		}
		return instance;
	}
	
	/**
	 * createResponseParser is overridable and runs from this constructor, so a subclass override
	 * executes before the subclass's own field initialisers have run.
	 */
	public BasicReaderController() {
		commandBuilder = this.createResponseParser();
	}
	
	//IO
	
	public synchronized void resetDevice(BasicReaderListeners.ResetDeviceListener listener) {
		// Every request method keeps this order: listener, then lastCommand, then send. Both must
		// be in place before the frame leaves, because the reply handlers read nothing else to
		// decide whom to notify. Exceptions while building or sending are only printed, so in that
		// case the listener is never called back and lastCommand still names this command.
		this.resetDeviceListener = listener;
		lastCommand = RESET_DEVICE;
		try {
			this.sendCommand(this.commandBuilder.a());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void getDeviceCapability(BasicReaderListeners.GetDeviceCapabilityListener listener) {
		this.getDeviceCapabilityListener = listener;
		// A 0x9000 reply is passed to handleGetDeviceCapability, which wraps the capability tag's
		// bytes in MPosCapability or reports 19 when the tag is absent.
		lastCommand = GET_DEVICE_CAPABILITY;
		try {
			this.sendCommand(this.commandBuilder.b());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	public synchronized void getDeviceKeyBoard(String kblayout, List<String> capList, BasicReaderListeners.GetDeviceKeyBoardListener listener, int timeout) {
		this.getDeviceKeyBoardListener = listener;
		this.lastCommand = GET_DEVICE_KEYBOARD;
		try {
			// The same timeout goes into the frame and into the transport wait, so the host waits
			// as long as the device. The reply's first byte is turned into an MPosKeyBoardData in
			// handleResponsePacket.
			this.sendCommandWithTimeout(this.commandBuilder.a(kblayout, capList, timeout), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public synchronized void setUserData(UserData data, BasicReaderListeners.SetUserDataListener listener, int timeout) {
		this.setUserDataListener = listener;
		this.lastCommand = SET_USER_DATA;
		try {
			// As with getDeviceKeyBoard, one timeout value is used for both the frame and the
			// transport wait.
			this.sendCommandWithTimeout(this.commandBuilder.a(data, timeout), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void getUserData(int tag, BasicReaderListeners.GetUserDataListener listener, int timeout) {
		this.getUserDataListener = listener;
		// This code is shared with getTaximeterData, so the reply branch cannot tell which of the
		// two asked. It calls each of the two listeners that is set, and both get data from the
		// same parsed reply.
		this.lastCommand = GET_USER_DATA;
		try {
			this.sendCommandWithTimeout(this.commandBuilder.a(tag, timeout), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public synchronized void getTaximeterData(BasicReaderListeners.GetTaximeterDataListener listener, int timeout) {
		this.getTaximeterDataListener = listener;
		// Reuses the GET_USER_DATA code and the same builder call as getUserData, with the fixed
		// tag 99. If an earlier getUserData left getUserDataListener set, that listener is also
		// called when this reply arrives, and the reverse holds for getTaximeterDataListener.
		this.lastCommand = GET_USER_DATA;
		try {
			this.sendCommandWithTimeout(this.commandBuilder.a(99, timeout), timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public synchronized void getDateTime(BasicReaderListeners.GetDateTimeListener listener) {
		this.getDateTimeListener = listener;
		// The reply payload is decoded straight into a string for onGetDateTimeSucc. If the
		// charset is rejected, code 19 goes to the same listener.
		lastCommand = GET_DATE_TIME;
		try {
			this.sendCommand(this.commandBuilder.c());
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	public synchronized void setDateTime(String date, BasicReaderListeners.SetDateTimeListener listener) {
		this.setDateTimeListener = listener;
		lastCommand = SET_DATE_TIME;
		try {
			this.sendCommand(this.commandBuilder.a(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public synchronized void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener listener, byte manufacturerCode) {
		this.getDeviceInfoListener = listener;
		// Saved before the send so that the reply branch can compare against it. A device that
		// reports no manufacturer code at all is accepted whatever value is passed here.
		BasicReaderController.expectedManufacturerCode = manufacturerCode;
		lastCommand = GET_DEVICE_INFO;
		try {
			this.sendCommand(this.commandBuilder.d());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void setTerminalInfo(MPosTerminalInfo info, BasicReaderListeners.SetTerminalInfoListener listener) {
		this.setTerminalInfoListener = listener;
		lastCommand = SET_TERMINAL_INFO;
		try {
			this.sendCommand(this.commandBuilder.a(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public synchronized void testCommunicationLink(BasicReaderListeners.TestCommunicationLinkListener listener) {
		this.testCommunicationLinkListener = listener;
		// Only the status word is checked for this command; any payload in the reply is ignored.
		lastCommand = TEST_COMMUNICATION_LINK;
		try {
			this.sendCommand(this.commandBuilder.e());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	//IC 
	
	public synchronized void checkICCardOn(BasicReaderListeners.CheckICCardOnListener listener) {
		this.checkICCardOnListener = listener;
		// This command never reaches onError. A 0x9000 reply gives onCheckICCardOnSucc(true), and
		// any failure, including the transport timeout code 3, gives onCheckICCardOnSucc(false). A
		// broken link therefore looks the same as an empty slot.
		lastCommand = CHECK_IC_CARD_ON;
		try {
			this.sendCommand(this.commandBuilder.f());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void waitForCard(BasicReaderListeners.WaitCardType capList,String kblayout,String cardData,int timeout,BasicReaderListeners.WaitingCardListener listener) {
		this.waitingCardListener = listener;
		lastCommand = WAITING_CARD;
		try {
			// The caller's timeout goes only into the frame. The transport wait is fixed at 1000 *
			// 60, so if the device is told to wait longer than that, the transport wait expires
			// first and the listener gets error code 3 through onTimeout2. The reply carries a
			// one-byte card type.
			this.sendCommandWithTimeout(this.commandBuilder.a(capList,kblayout,cardData,timeout), 1000 * 60);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void waitForCardUnplug(int timeout, BasicReaderListeners.WaitingCardUnplugListener listener) {
		this.waitingCardUnplugListener = listener;
		lastCommand = WAITING_CARD_UNPLUG;
		try {
			// Here the timeout goes only into the frame, and the ordinary sendCommand wait applies
			// on the host side.
			this.sendCommand(this.commandBuilder.a(timeout));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void powerUpICCard(byte type, BasicReaderListeners.PowerUpICCardListener listener) {
		this.powerUpICCardListener = listener;
		lastCommand = POWER_UP_IC_CARD;
		try {
			// powerUpICCard passes a card type while powerDownICCard passes a slot number, and
			// each goes through a different builder overload.
			this.sendCommand(this.commandBuilder.a(type));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	public synchronized void powerDownICCard(byte slot, BasicReaderListeners.PowerDownICCardListener listener) {
		this.powerDownICCardListener = listener;
		lastCommand = POWER_DOWN_IC_CARD;
		try {
			this.sendCommand(this.commandBuilder.b(slot));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	public synchronized void sendAPDU(byte slot, byte[] apdu, BasicReaderListeners.SendAPDUListener listener) {
		this.sendAPDUListener = listener;
		lastCommand = SEND_APDU;
		try {
			// On success the reply is read as TLV, and the value bytes of one tag are handed to
			// onSendAPDUSucc as the card's response.
			this.sendCommand(this.commandBuilder.a(slot, apdu));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	//Display
	
	public synchronized void clearScreenAndBackLightOff(BasicReaderListeners.ClearScreenAndBackLightOffListener listener) {
		this.clearScreenAndBackLightOffListener= listener;
		lastCommand = CLEAR_SCREEN_AND_BACKLIGHT_OFF;
		try {
			this.sendCommand(this.commandBuilder.g());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	public synchronized void setBackLightLevel(byte level, BasicReaderListeners.SetBackLightLevelListener listener) {
		this.setBackLightLevelListener = listener;
		lastCommand = SET_BACKLIGHT_LEVEL;
		try {
			this.sendCommand(this.commandBuilder.c(level));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public synchronized void backLightOff(BasicReaderListeners.BackLightOffListener listener) {
		this.backLightOffListener= listener;
		lastCommand = BACKLIGHT_OFF;
		try {
			this.sendCommand(this.commandBuilder.h());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void backLightOn(BasicReaderListeners.BackLightOnListener listener) {
		this.backLightOnListener= listener;
		lastCommand = BACKLIGHT_ON;
		try {
			this.sendCommand(this.commandBuilder.i());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void clearScreen(BasicReaderListeners.ClearScreenListener listener) {
		this.clearScreenListener= listener;
		lastCommand = CLEAR_SCREEN;
		try {
			this.sendCommand(this.commandBuilder.j());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void displayLines(int mode, int line, String msg, boolean timeOut, int timeOutValue,BasicReaderListeners.DisplayLinesListener listener) {
		this.displayLinesListener = listener;
		// DISPLAY_LINES and DISPLAY_LINES_LIST both report through displayLinesListener, so
		// calling either one replaces the listener set by the other.
		lastCommand = DISPLAY_LINES;
		try {
			this.sendCommand(this.commandBuilder.a(mode, line, msg, timeOut, timeOutValue));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	public synchronized void displayLinesList(ArrayList<MPosScreenLine> lines, boolean waitKey,int waitTime,BasicReaderListeners.DisplayLinesListener listener) {
		this.displayLinesListener = listener;
		lastCommand = DISPLAY_LINES_LIST;
		try {
			// waitTime is used both inside the frame and as the transport wait.
			this.sendCommandWithTimeout(this.commandBuilder.a(lines, waitKey, waitTime), waitTime);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	public synchronized void beep(int val, BasicReaderListeners.BeepListener listener) {
		this.beepListener = listener;
		lastCommand = BEEP;
		try {
			this.sendCommand(this.commandBuilder.b(val));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public synchronized void lightOn(BasicReaderListeners.LightOnListener listener) {
		this.lightOnListener = listener;
		lastCommand = LIGHT_ON;
		try {
			// lightOn and lightOff use the same builder call and differ only in the argument (1
			// here, 0 there) and in the command code, which decides whether lightOnListener or
			// lightOffListener gets the reply.
			this.sendCommand(this.commandBuilder.c(1));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public synchronized void lightOff(BasicReaderListeners.LightOffListener listener) {
		this.lightOffListener = listener;
		lastCommand = LIGHT_OFF;
		try {
			this.sendCommand(this.commandBuilder.c(0));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}	
	
	public synchronized void getDeviceElectricity(BasicReaderListeners.GetDeviceElectricityListener listener) {
		this.getDeviceElectricityListener = listener;
		// The reply holds a one-byte level from 0x00 to 0x05, which handleResponsePacket maps to a
		// DeviceElectricity value.
		lastCommand = GET_DEVICE_ELECTRICITY;
		try {
			this.sendCommand(this.commandBuilder.k());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public synchronized void print(int timeOut,ArrayList<MPosPrintLine> lines, int waitTime,BasicReaderListeners.PrintListener listener) {
		this.printListener = listener;
		lastCommand = PRINT;
		try {
			this.sendCommandWithTimeout(this.commandBuilder.a(timeOut, lines), waitTime);
		} catch (Exception e) {
			// Unlike most senders, this method reports a build or send failure to the caller.
			// lastCommand is already PRINT, so handleErrorCode(4095) reaches
			// printListener.onError.
			this.handleErrorCode(4095);
			e.printStackTrace();
		}
	}

	public synchronized void printLines(int timeOut, ArrayList<MPosPrintLine> lines, int waitTime,BasicReaderListeners.PrintListener listener) {
		this.printListener = listener;
		// Identical to print: same command code, same builder call, same listener and the same
		// 4095 report on failure.
		lastCommand = PRINT;
		try {
			this.sendCommandWithTimeout(this.commandBuilder.a(timeOut, lines), waitTime);
		} catch (Exception e) {
			this.handleErrorCode(4095);
			e.printStackTrace();
		}
	}



	
	//EMV
	public synchronized void loadX509Crt(byte index,byte[] x509Key, BasicReaderListeners.LoadX509CrtListener listener) {
		this.loadX509CrtListener = listener;
		// Only success or failure is reported for the certificate load; the reply payload is not
		// read.
		lastCommand = LOAD_X509_CRT;
		try {
			this.sendCommand(this.commandBuilder.b(index, x509Key));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	// 输入pin【rsa公钥】
    public synchronized void requestRSAPin(byte publickKeyIndex, String pan,BasicReaderListeners.RequestRSAPinListener listener){
    	this.requestRSAPinListener = listener;
    	// The reply branch parses the payload as TLV and passes one tag's value bytes to
    	// onRequestRSAPinSucc.
    	lastCommand = REQUEST_RSA_PIN;
		try {
			this.sendCommand(this.commandBuilder.d(publickKeyIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void readReversal(BasicReaderListeners.ReadReversalListener listener) {
		this.readReversalListener = listener;
		// The reply goes to handleReadReversal, which requires one TLV tag and returns its value
		// bytes.
		lastCommand = READ_REVERSAL;
		try {
			this.sendCommand(this.commandBuilder.l());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void writeReversal(byte[] reversalData, BasicReaderListeners.WriteReversalListener listener) {
		this.writeReversalListener = listener;
		lastCommand = WRITE_REVERSAL;
		try {
			// The reversal bytes are handed to the builder as they are; the reply reports only
			// success or failure.
			this.sendCommand(this.commandBuilder.a(reversalData));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void clearReversal(BasicReaderListeners.ClearReversalListener listener) {
		this.clearReversalListener = listener;
		lastCommand = CLEAR_REVERSAL;
		try {
			this.sendCommand(this.commandBuilder.m());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	
	public synchronized void addAid(MPosAID aid, BasicReaderListeners.AddAidListener listener) {
		this.addAidListener = listener;
		lastCommand = ADD_AID;
		try {
			this.sendCommand(this.commandBuilder.a(aid));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void addAidRaw(byte[] rawAid, BasicReaderListeners.AddAidListener listener) {
		this.addAidListener = listener;
		// Shares ADD_AID and addAidListener with addAid, so both reach the same success and error
		// branches; only the frame-building overload differs. addPublicKeyRaw pairs with
		// addPublicKey in the same way.
		lastCommand = ADD_AID;
		try {
			this.sendCommand(this.commandBuilder.b(rawAid));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void clearAids(BasicReaderListeners.ClearAidsListener listener) {
		this.clearAidsListener = listener;
		lastCommand = CLEAR_AIDS;
		try {
			this.sendCommand(this.commandBuilder.n());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void deleteAid(MPosDeleteAIDParameter param, BasicReaderListeners.DeleteAidListener listener) {
		this.deleteAidListener = listener;
		lastCommand = DELETE_AID;
		try {
			this.sendCommand(this.commandBuilder.a(param));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void addPublicKey(MPosAddPublicKeyParameter parameter, BasicReaderListeners.AddPubKeyListener listener) {
		this.addPubKeyListener = listener;
		lastCommand = ADD_PUBLIC_KEY;
		try {
			this.sendCommand(this.commandBuilder.a(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void addPublicKeyRaw(byte[] rawPublicKey, BasicReaderListeners.AddPubKeyListener listener) {
		this.addPubKeyListener = listener;
		lastCommand = ADD_PUBLIC_KEY;
		try {
			this.sendCommand(this.commandBuilder.c(rawPublicKey));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void deletePublicKey(MPosDeletePublicKeyParameter parameter, BasicReaderListeners.DeletePubKeyListener listener) {
		this.deletePubKeyListener = listener;
		lastCommand = DELETE_PUBLIC_KEY;
		try {
			this.sendCommand(this.commandBuilder.a(parameter));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public synchronized void clearPublicKeys(byte paramType, BasicReaderListeners.ClearPubKeysListener listener) {
		this.clearPubKeysListener = listener;
		lastCommand = CLEAR_PUBLIC_KEYS;
		try {
			// paramType goes into the frame unchanged; only success or failure comes back.
			this.sendCommand(this.commandBuilder.e(paramType));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void setTLV(List<BERTLV> tlvList,BasicReaderListeners.SetTLVListener listener){
		this.setTLVListener=listener;
		lastCommand=SET_TLV;
		try {
			this.sendCommand(this.commandBuilder.a(tlvList));
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	public synchronized void configDol(DOLType domtype, List<String> dolIndexList, BasicReaderListeners.ConfigDolListener listener) {
		this.configDolListener = listener;
		lastCommand = CONFIG_DOL;
		try {
			this.sendCommand(this.commandBuilder.a(domtype, dolIndexList));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void getDolData(DOLType dOLType,  BasicReaderListeners.GetDolDataListener listener){
		this.getDolDataListener=listener;
		// The raw reply payload reaches onGetDolDataSucc without any TLV parsing or length check.
		lastCommand=GET_DOL_DATA;
		try {
			this.sendCommand(this.commandBuilder.a(dOLType));
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	public synchronized void startEmvTrade(MPosEMVStartParameter parameter, BasicReaderListeners.StartEmvTradeListener listener) {
		this.startEmvTradeListener = listener;
		lastCommand = START_EMV_TRADE;
		try {
			// Uses a fixed transport wait of 1000 * 60 instead of the default sendCommand wait.
			// The reply is decoded by status byte and tag count in handleResponsePacket.
			this.sendCommandWithTimeout(this.commandBuilder.a(parameter), 1000 * 60);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void finalSelect(MPosCandidateAID candidateAID,BasicReaderListeners.FinalSelectListener listener) {
		this.finalSelectListener = listener;
		// Its reply is decoded by the same status-byte and tag-count rules as the reply to
		// startEmvTrade.
		lastCommand = FINAL_SELECT;
		try {
			this.sendCommand(this.commandBuilder.a(candidateAID));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void emvProcess(List<BERTLV> tlvList, BasicReaderListeners.EMVProcessListener listener) {
		this.emvProcessListener = listener;
		// The tlvList goes into the frame. The reply carries a status byte, the
		// cardholder-verification method and card fields such as PAN, track 2 and expiry.
		lastCommand = EMV_PROCESS;
		try {
			this.sendCommand(this.commandBuilder.b(tlvList));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void emvContinueTrade(MPosCardHolderValidResult cardHolderValidResult, BasicReaderListeners.EMVContinueTradeListener listener) {
		this.emvContinueTradeListener = listener;
		// The reply's status byte chooses APPROVE, DENIAL or ONLINE_REQUEST, and the first two
		// non-denial results also carry a DOL.
		lastCommand = EMV_CONTINUE_TRADE;
		try {
			this.sendCommand(this.commandBuilder.a(cardHolderValidResult));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void emvComplete(MPosPBOCOnlineData pbocOnlineData, BasicReaderListeners.EMVCompleteListener listener) {
		this.emvCompleteListener = listener;
		// The reply's status byte chooses between AC_APPROVE, AC_DENIAL and IC_TRADE_FAILED.
		lastCommand = EMV_COMPLETE;
		try {
			this.sendCommand(this.commandBuilder.a(pbocOnlineData));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void emvStop(BasicReaderListeners.EMVStopListener listener) {
		this.emvStopListener = listener;
		lastCommand = EMV_STOP;
		try {
			this.sendCommand(this.commandBuilder.o());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void qpbocStart(MPosQPBOCStartTradeParameter qpbocStartParam, BasicReaderListeners.QpbocStartListener listener) {
		this.qpbocStartListener = listener;
		lastCommand = QPBOC_START;
		try {
			this.sendCommand(this.commandBuilder.a(qpbocStartParam));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public synchronized void readOfflineFlow(int index, BasicReaderListeners.ReadOfflineFlowListener listener) {
		this.readOfflineFlowListener = listener;
		lastCommand = READ_OFFLINE_FLOW;
		try {
			// The four offline-flow requests share one builder call and differ only in the
			// selector byte and the index: 0x21 here, 0x22 in deleteOfflineFlow, 0x23 in
			// getOfflineFlowNum and 0x24 in deleteAllOfflineFlow. The count and delete-all
			// requests pass index 0.
			this.sendCommand(this.commandBuilder.a((byte)0x21, index));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public synchronized void getOfflineFlowNum(BasicReaderListeners.GetOfflineFlowNumListener listener) {
		this.getOfflineFlowNumListener = listener;
		lastCommand = GET_OFFLINE_FLOW_NUM;
		try {
			this.sendCommand(this.commandBuilder.a((byte)0x23, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public synchronized void deleteOfflineFlow(int index, BasicReaderListeners.DeleteOfflineFlowListener listener) {
		this.deleteOfflineFlowListener = listener;
			lastCommand = DELETE_OFFLINE_FLOW;
		try {
			this.sendCommand(this.commandBuilder.a((byte)0x22, index));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void deleteAllOfflineFlow(BasicReaderListeners.DeleteAllOfflineFlowListener listener) {
		this.deleteAllOfflineFlowListener = listener;
			lastCommand = DELETE_ALL_OFFLINE_FLOW;
		try {
			this.sendCommand(this.commandBuilder.a((byte)0x24, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	
	
	//PIN
	
	public synchronized void loadTrackKey(LoadKeyParameter loadKeyParam, BasicReaderListeners.LoadTrackKeyListener listener) {
		this.loadTrackKeyListener = listener;
		// The four key loaders all take a LoadKeyParameter but each uses a different builder
		// overload and command code. Each reports only success or error, and none reads a payload.
		lastCommand = LOAD_TRACK_KEY;
		try {
			this.sendCommand(this.commandBuilder.a(loadKeyParam));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	public synchronized void loadPinKey(LoadKeyParameter loadKeyParam, BasicReaderListeners.LoadPinKeyListener listener) {
		this.loadPinKeyListener = listener;
		lastCommand = LOAD_PIN_KEY;
		try {
			this.sendCommand(this.commandBuilder.c(loadKeyParam));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void loadMacKey(LoadKeyParameter loadKeyParam, BasicReaderListeners.LoadMacKeyListener listener) {
		this.loadMacKeyListener = listener;
		lastCommand = LOAD_MAC_KEY;
		try {
			this.sendCommand(this.commandBuilder.d(loadKeyParam));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void loadSessionKey(LoadKeyParameter loadKeyParam, BasicReaderListeners.LoadSessionKeyListener listener) {
		this.loadSessionKeyListener = listener;
		lastCommand = LOAD_SESSION_KEY;
		try {
			this.sendCommand(this.commandBuilder.b(loadKeyParam));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void calcMac(MPocCalculateMacDataIn calculateMacDataIn, BasicReaderListeners.CalcMacListener listener) {
		this.calcMacListener = listener;
		lastCommand = CALC_MAC;
		try {
			// On success one TLV tag's value bytes are returned as the MAC; a missing tag or
			// payload gives 19.
			this.sendCommand(this.commandBuilder.a(calculateMacDataIn));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void inputPin(MPosInputPinDataIn inputPinDataIn, BasicReaderListeners.InputPinListener listener) {
		this.inputPinListener = listener;
		lastCommand = INPUT_PIN;
		try {
			// Uses a fixed transport wait of 1000 * 90, longer than the 1000 * 60 used for
			// waitForCard and startEmvTrade, to leave time for keypad entry.
			this.sendCommandWithTimeout(this.commandBuilder.a(inputPinDataIn), 1000 * 90);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void getTrackDataCipher(MPosTrackParameter trackParam, BasicReaderListeners.GetTrackDataCipherListener listener) {
		this.getTrackDataCipherListener = listener;
		lastCommand = GET_TRACK_DATA_CIPHER;
		try {
			this.sendCommand(this.commandBuilder.a(trackParam));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void getTrackDataCipherAlt(MPosTrackParameter trackParam, BasicReaderListeners.GetTrackDataCipherListener listener) {
		this.getTrackDataCipherListener = listener;
		// Sends the same builder output as getTrackDataCipher. The two codes share one listener,
		// one success branch and one error branch, so the two methods differ only in the code left
		// in lastCommand.
		lastCommand = GET_TRACK_DATA_CIPHER_ALT;
		try {
			this.sendCommand(this.commandBuilder.a(trackParam));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void getTrackDataPlain(MPosTrackParameter trackParam, BasicReaderListeners.GetTrackDataPlainListener listener) {
		this.getTrackDataPlainListener = listener;
		lastCommand = GET_TRACK_DATA_PLAIN;
		try {
			// The reply goes to handleTrackDataPlain, which needs all three of its tags before it
			// reports anything.
			this.sendCommand(this.commandBuilder.b(trackParam));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void getPAN(PANParameter panParam, BasicReaderListeners.GetPANListener listener) {
		this.getPANListener = listener;
		lastCommand = GET_PAN;
		try {
			// getPAN returns the PAN as decoded text through handlePan, while getPANCipher returns
			// its tag as hex text through handlePanCipher.
			this.sendCommand(this.commandBuilder.a(panParam));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void getPANCipher(PANParameter panParam, BasicReaderListeners.GetPANCipherListener listener) {
		this.getPANCipherListener = listener;
		lastCommand = GET_PAN_CIPHER;
		try {
			this.sendCommand(this.commandBuilder.b(panParam));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void querryKeyInfo(BasicReaderListeners.QuerryKeyInfoListener listener){
		this.queryKeyInfoListener= listener;
		// The reply's first byte says whether a master key is present; an empty payload gives 19.
		lastCommand=QUERRY_KEY_INFO;
		try {
			this.sendCommand(this.commandBuilder.p());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void acquireTerminalAuthenData(BasicReaderListeners.AcquireTerminalAuthenDataListener listener){
		this.acquireTerminalAuthenDataListener= listener;
		// The raw reply payload is passed to the listener without parsing.
		// acquireKeyLoadRequestData does the same with its reply.
		lastCommand=ACQUIRE_TERMINAL_AUTHEN_DATA;
		try {
			this.sendCommand(this.commandBuilder.q());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void waitForInputData(String input, byte minLen, byte maxLen, byte inputMode,int timeOut,BasicReaderListeners.WaitForInputDataListener listener){
		this.waitForInputDataListener= listener;
		lastCommand=WAIT_FOR_INPUT_DATA;
		try {
			// timeOut goes only into the frame, and the ordinary sendCommand wait applies. The
			// reply is decoded as text, and an empty string is delivered when the expected tag is
			// missing.
			this.sendCommand(this.commandBuilder.a(input, minLen, maxLen, inputMode,timeOut));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void dispatchServerAuthenData(byte[] data,BasicReaderListeners.DispatchServerAuthenDataListener listener){
		this.dispatchServerAuthenDataListener= listener;
		lastCommand=DISPATCH_SERVER_AUTHEN_DATA;
		try {
			this.sendCommand(this.commandBuilder.d(data));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void acquireKeyLoadRequestData(BasicReaderListeners.AcquireKeyLoadRequestDataListener listener){
		this.acquireKeyLoadRequestDataListener= listener;
		lastCommand=ACQUIRE_KEY_LOAD_REQUEST_DATA;
		try {
			this.sendCommand(this.commandBuilder.r());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void updateMasterKey(byte[] data,BasicReaderListeners.UpdateMasterKeyListener listener){
		this.updateMasterKeyListener= listener;
		// Shares updateMasterKeyListener with updateMasterKeyWithParams. Each has its own command
		// code, but both success branches call onUpdateMasterKeySucc, so the listener cannot tell
		// which request finished.
		lastCommand=UPDATE_MASTER_KEY;
		try {
			this.sendCommand(this.commandBuilder.e(data));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void loadMasterKey(Byte index, byte[] data, BasicReaderListeners.LoadMasterKeyListener listener) {
		this.loadMasterKeyListener = listener;
		// index is a boxed Byte. On a 0x9000 reply the listener is called only when the reply has
		// a payload; if the payload is null, no callback is made.
		lastCommand = LOAD_MASTER_KEY;
		try {
			this.sendCommand(this.commandBuilder.a(index, data));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}



	// MISC
	// 尝试开启固件升级模式
	public void enterFirmwareUpdateMode(BasicReaderListeners.EnterFirmwareUpdateModeListener listener) {
		// Not synchronized, unlike the other senders, and it bypasses commandBuilder: an empty
		// byte array is sent through sendBytesWithTimeout with a wait of 20000. A 0x9000 reply
		// then calls onEnterFirmwareUpdateModeSucc, and any error reaches this listener's onError.
		this.enterFirmwareUpdateModeListener = listener;
		lastCommand = ENTER_FIRMWARE_UPDATE_MODE;
		this.sendBytesWithTimeout(new byte[] {}, 20000);
	}
	
	// 尝试下载文件
	public void downloadFile2(String filePath, DownloadCallback callback) {
		// Delegates straight to the inherited downloadFile; this method changes neither
		// lastCommand nor any listener field.
		super.downloadFile(filePath, callback);
	}
	
	public synchronized void createKeyPair(BasicReaderListeners.CreateKeyPairListtener listener) {
		this.createKeyPairListener = listener;
		// On success the value of one TLV tag is returned to the listener as hex text from
		// ByteUtils.byte2hex.
		lastCommand = CREATE_KEY_PAIR;
		try {
			this.sendCommand(this.commandBuilder.s());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public synchronized void updateMasterKeyWithParams(Byte index, String hexPubKey, String hexEncryptedMasterKey, BasicReaderListeners.UpdateMasterKeyListener listener) {
		this.updateMasterKeyListener = listener;
		lastCommand = UPDATE_MASTER_KEY_WITH_PARAMS;
		try {
			// The index and both hex strings are passed to the builder unchanged. The reply is
			// reported through updateMasterKeyListener, the same listener updateMasterKey uses.
			this.sendCommand(this.commandBuilder.a(index, hexPubKey, hexEncryptedMasterKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void getCipherData(byte keyType, byte[] keyIndexBytesFromData, BasicReaderListeners.GetCipherDataListener listener) {
		this.getCipherDataListener = listener;
		lastCommand = GET_CIPHER_DATA;
		try {
			// On a reply with a payload, one TLV tag's value bytes go to onGetCipherData.
			this.sendCommand(this.commandBuilder.c(keyType, keyIndexBytesFromData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Factory called from the constructor; overriding it is how a subclass supplies its own
	 * CommandBuilder.
	 */
	@Override
	public CommandBuilder createResponseParser()
	{
		return new CommandBuilder();
	}
	
	/**
	 * Success dispatcher. It folds the two status bytes into one int, sends anything but 0x9000 to
	 * handleErrorCode, and otherwise runs the branch for lastCommand. Branches that need data
	 * parse the payload with TlvUtils.parseTLV into a map keyed by tag text. They report 19
	 * through handleErrorCode when a payload or required tag is missing, has the wrong length or
	 * holds an unknown status byte, and several EMV branches report 21 for status 0xff.
	 */
	public void handleResponsePacket(BasicResponsePacket pkt)
	{
		if (debugEnabled) {
			String swLow = Integer.toHexString(pkt.getSw1() & 0xFF);
			String swHight = Integer.toHexString(pkt.getSw2() & 0xFF);
			Log.e(BLANK_TEXT, BLANK_TEXT + swLow + BLANK_TEXT + swHight);
		}
		// The 0xFF masks undo Java's sign extension of byte. For example, sw1 0x90 and sw2 0x00
		// give 144 * 256 + 0 = 36864, which is 0x9000, the only success value. Without the mask,
		// 0x90 would read as -112.
		int errCode = (pkt.getSw1() & 0xFF) * 256 + (pkt.getSw2() & 0xFF);
		if (errCode != 0x9000) {
			this.handleErrorCode(errCode);
			return;
		} else {
			if (debugEnabled) {
				Log.e(BLANK_TEXT, BLANK_TEXT + lastCommand);
			}
			if ((lastCommand == RESET_DEVICE)) {
				if (this.resetDeviceListener != null) {
					this.resetDeviceListener.onResetDeviceSucc();
				}
			} else if ((lastCommand == GET_DEVICE_CAPABILITY)) {
				this.handleGetDeviceCapability(pkt.getData());
			} else if ((lastCommand == GET_DATE_TIME)) {
				if (this.getDateTimeListener != null) {
					try {
						String dateTime = new String(pkt.getData(), BLANK_DEFAULT);
						this.getDateTimeListener.onGetDateTimeSucc(dateTime);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						this.getDateTimeListener.onError(19, MPosResultCode.getDescription(19));
					}
				}
			} else if ((lastCommand == SET_DATE_TIME)) {
				if (this.setDateTimeListener != null) {
					this.setDateTimeListener.onSetDateTimeSucc();
				}
			} else if ((lastCommand == GET_DEVICE_INFO)) {
				if (this.getDeviceInfoListener != null) {
					MPosDeviceInfo deviceInfo = this.parseDeviceInfo(pkt.getData());
					// A missing manufacturer code counts as a match. A present code must equal
					// expectedManufacturerCode; otherwise the listener gets onError(2, BLANK_TEXT)
					// directly, without going through handleErrorCode.
					if (deviceInfo.manufacturerCode == null) {
						this.getDeviceInfoListener.onGetDeviceInfoSucc(deviceInfo);
					} else if (deviceInfo.manufacturerCode != null
									&& deviceInfo.manufacturerCode.byteValue() == BasicReaderController.expectedManufacturerCode) {
						this.getDeviceInfoListener.onGetDeviceInfoSucc(deviceInfo);
					} else {
						this.getDeviceInfoListener.onError(2, BLANK_TEXT);
					}
				}

			} else if ((lastCommand == SET_TERMINAL_INFO)) {
				if (this.setTerminalInfoListener != null) {
					this.setTerminalInfoListener.onSetTerminalInfoSucc();
				}

			} else if ((lastCommand == TEST_COMMUNICATION_LINK)) {
				if (this.testCommunicationLinkListener != null) {
					this.testCommunicationLinkListener.onTestCommunicationLinkSucc();
				}

			} else if ((lastCommand == CHECK_IC_CARD_ON)) {
				if (this.checkICCardOnListener != null) {
					this.checkICCardOnListener.onCheckICCardOnSucc(true);
				}

			} else if ((lastCommand == WAITING_CARD)) {
				if (this.waitingCardListener != null) {
					if (pkt.getData() != null) {
						// The card-type tag must hold exactly one byte. 0x02 is reported as
						// IC_CARD, 0x01 as MAGNETIC_CARD and 0x04 as RF_CARD; any other byte, such
						// as 0x03, and any other length give 19.
						BERTLV tlv = TlvUtils.parseTLV(pkt.getData()).get("");
						if (tlv != null) {
							if (tlv.getLength() != 1) {
								this.waitingCardListener
										.onError(19, MPosResultCode.getDescription(19));
							} else {
								byte cardType = tlv.getValueBytes()[0];
								if (cardType == 0x02) {
									this.waitingCardListener
										.onWaitingCardSucc(BasicReaderListeners.CardType.IC_CARD);
								} else if (cardType == 0x01) {
									this.waitingCardListener
										.onWaitingCardSucc(BasicReaderListeners.CardType.MAGNETIC_CARD);
								} else if (cardType == 0x04) {
									this.waitingCardListener
										.onWaitingCardSucc(BasicReaderListeners.CardType.RF_CARD);
								} else {
									this.waitingCardListener
											.onError(19, MPosResultCode.getDescription(19));
								}
							}
						} else {
							this.waitingCardListener
									.onError(19, MPosResultCode.getDescription(19));
							this.handleErrorCode(19);
						}
					} else {
						this.handleErrorCode(19);
					}

				}
			} else if ((lastCommand == WAITING_CARD_UNPLUG)) {
				if (this.waitingCardUnplugListener != null) {
					this.waitingCardUnplugListener.onWaitingCardUnplugSucc();
				}
			} else if ((lastCommand == POWER_UP_IC_CARD)) {
				if (this.powerUpICCardListener != null) {
					this.powerUpICCardListener.onPowerUpICCardSucc();
				}

			} else if ((lastCommand == POWER_DOWN_IC_CARD)) {
				if (this.powerDownICCardListener != null) {
					this.powerDownICCardListener.onPowerDownICCardSucc();
				}

			} else if ((lastCommand == SEND_APDU)) {
				if (this.sendAPDUListener != null) {
					if (pkt.getData() != null) {
						BERTLV tlv = TlvUtils.parseTLV(pkt.getData()).get("");
						this.sendAPDUListener
							.onSendAPDUSucc(tlv.getValueBytes());
					} else {
						this.handleErrorCode(19);
					}
				}

			} else if ((lastCommand == CLEAR_SCREEN_AND_BACKLIGHT_OFF)) {
				if (this.clearScreenAndBackLightOffListener != null) {
					this.clearScreenAndBackLightOffListener
							.onClearScreenAndBackLightOffSucc();
				}
			} else if ((lastCommand == SET_BACKLIGHT_LEVEL)) {
				if (this.setBackLightLevelListener != null) {
					this.setBackLightLevelListener.onSetBackLightLevelSucc();
				}
			} else if ((lastCommand == BACKLIGHT_OFF)) {
				if (this.backLightOffListener != null) {
					this.backLightOffListener.onBackLightOffSucc();
				}
			} else if ((lastCommand == BACKLIGHT_ON)) {
				if (this.backLightOnListener != null) {
					this.backLightOnListener.onBackLightOnSucc();
				}
			} else if ((lastCommand == CLEAR_SCREEN)) {
				if (this.clearScreenListener != null) {
					this.clearScreenListener.onClearScreenSucc();
				}
			} else if ((lastCommand == DISPLAY_LINES)) {
				if (this.displayLinesListener != null) {
					this.displayLinesListener.onDisplayLinesSucc();
				}
			} else if ((lastCommand == DISPLAY_LINES_LIST)) {
				if (this.displayLinesListener != null) {
					this.displayLinesListener.onDisplayLinesSucc();
				}
			} else if ((lastCommand == BEEP)) {
				if (this.beepListener != null) {
					this.beepListener.onBeepSucc();
				}
			} else if ((lastCommand == GET_DEVICE_KEYBOARD)) {
				if (this.getDeviceKeyBoardListener != null) {
					// The first byte alone decides the result: 0x0d sets inputConfirm, 0x1b sets
					// inputCancle, and any other byte is reported as a timeout. A null payload
					// gives 19.
					byte[] keyData = pkt.getData();
					MPosKeyBoardData mPosKeyData = new MPosKeyBoardData();
					if(keyData != null){
						if(keyData[0] == 0x0d){
							mPosKeyData.setInputConfirm(true);
						} else if(keyData[0] == 0x1b){
							mPosKeyData.setInputCancle(true);
						} else {
							mPosKeyData.setTimeOut(true);
						}
						this.getDeviceKeyBoardListener.onGetDeviceKeyBoardSucc(mPosKeyData);
					}else{
						this.handleErrorCode(19);
					}

				}
			} else if ((lastCommand == SET_USER_DATA)) {
				if (this.setUserDataListener != null) {
					this.setUserDataListener.onSetUserDataSucc();
				}
			} else if ((lastCommand == GET_USER_DATA)) {			
				// Each field is optional and stays an empty string, or null for the taximeter
				// bytes, when its tag is missing. Any exception during parsing or decoding is
				// caught and reported as 19.
				byte[] data = pkt.getData();
				String userData = "";
				String barchNo = "";
				String traceNo = "";
				try {
					if (data != null) {
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(pkt.getData());
						BERTLV tlv_bn = hashtable.get("");
						BERTLV tlv_traceNo = hashtable.get("");
						BERTLV tlv_merchantName = hashtable.get("");
						BERTLV tlv_merchantNo = hashtable.get("");
						BERTLV tlv_taximeterData = hashtable.get("");
						if(tlv_bn != null){
							barchNo = new String(tlv_bn.getValueBytes(),"");
						}
						if(tlv_traceNo != null){
							traceNo = new String(tlv_traceNo.getValueBytes(),"");
						}
						// The user-data string is simply the batch text followed by the trace
						// text; for example, batch "000001" and trace "000123" give
						// "000001000123".
						userData = barchNo + traceNo;
						
						String merchantName = "";
						if(tlv_merchantName != null){
							merchantName = new String(tlv_merchantName.getValueBytes(),"");
						}
						
						String merchantNo = "";
						if(tlv_merchantNo != null){
							merchantNo = new String(tlv_merchantNo.getValueBytes(),"");
						}
						
						byte[] taximeterData = null;
						if(tlv_taximeterData != null){
							taximeterData = tlv_taximeterData.getValueBytes();
						}
						
						UserData ud = new UserData();
						ud.setBatchNo(barchNo);
						ud.setTraceNo(traceNo);
						ud.setMerchantNo(merchantNo);
						ud.setMerchantName(merchantName);
						ud.setTaximeterData(taximeterData);

						// Both listeners may be called for one reply, because getUserData and
						// getTaximeterData share this command code. The taximeter listener gets
						// the full UserData, and the user-data listener gets only the concatenated
						// string.
						if(getTaximeterDataListener!=null)
							getTaximeterDataListener.onGetTaximeterDataSucc(ud);
						if(this.getUserDataListener!=null)
							this.getUserDataListener.onGetUserDataSucc(userData);
					} else {
						this.handleErrorCode(19);
					}
				} catch (Exception e) {
					this.handleErrorCode(19);
				}
			} else if ((lastCommand == LIGHT_ON)) {
				if (this.lightOnListener != null) {
					this.lightOnListener.onLightOnSucc();
				} 
			}else if ((lastCommand == LIGHT_OFF)) {
				if (this.lightOffListener != null) {
					this.lightOffListener.onLightOffSucc();
				}
			} else if ((lastCommand == GET_DEVICE_ELECTRICITY)) {
				byte[] data = pkt.getData();
				// BAD_BATTERY is only a starting value. The payload must carry a one-byte tag:
				// 0x03 becomes NORMAL_BATTERY and 0x05 FULL_BATTERY. A byte outside 0x00 to 0x05,
				// such as 0x09, leaves BAD_BATTERY and is still reported as success.
				BasicReaderListeners.DeviceElectricity electricity = BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
				if (data != null) {
					Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(pkt.getData());
					BERTLV tlv = hashtable.get("");
					if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
						this.handleErrorCode(19);
						return;
					} else {
						byte batteryPct = tlv.getValueBytes()[0];
						if (batteryPct == 0x00) {
							electricity = BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
						} else if (batteryPct == 0x01) {
							electricity = BasicReaderListeners.DeviceElectricity.NEED_CHARGE;
						} else if (batteryPct == 0x02) {
							electricity = BasicReaderListeners.DeviceElectricity.LOW_BATTERY;
						} else if (batteryPct == 0x03) {
							electricity = BasicReaderListeners.DeviceElectricity.NORMAL_BATTERY;
						} else if (batteryPct == 0x04) {
							electricity = BasicReaderListeners.DeviceElectricity.HIGH_BATTERY;
						} else if (batteryPct == 0x05) {
							electricity = BasicReaderListeners.DeviceElectricity.FULL_BATTERY;
						}
					}
				} else {
					this.handleErrorCode(19);
					return;
				}
				if (this.getDeviceElectricityListener != null) {
					this.getDeviceElectricityListener
							.onGetDeviceElectricitySucc(electricity);
				}

			} else if ((lastCommand == PRINT_STATUS_A)) {

			} else if ((lastCommand == LOAD_X509_CRT)) {
				if (this.loadX509CrtListener != null) {
					this.loadX509CrtListener.onLoadX509CrtSucc();
				}
			} else if ((lastCommand == REQUEST_RSA_PIN)) {
				BERTLV tlv = TlvUtils.parseTLV(pkt.getData()).get("");
				if (this.requestRSAPinListener != null) {
					this.requestRSAPinListener.onRequestRSAPinSucc(tlv.getValueBytes());
				}

			} else if ((lastCommand == PRINT_STATUS_B)) {

			} else if ((lastCommand == PRINT_STATUS_C)) {

			} else if ((lastCommand == PRINT)) {
				// Print completion carries no payload; only the status word decides between
				// onPrintSucc and onError.
				if (this.printListener != null) {
					this.printListener.onPrintSucc();
				}

			} else if ((lastCommand == PRINT_STATUS_D)) {

			} else if ((lastCommand == WRITE_REVERSAL)) {
				if (this.writeReversalListener != null) {
					this.writeReversalListener.onWriteReversalSucc();
				}
			} else if ((lastCommand == READ_REVERSAL)) {
				this.handleReadReversal(pkt.getData());

			} else if ((lastCommand == CLEAR_REVERSAL)) {
				if (this.clearReversalListener != null) {
					this.clearReversalListener.onClearReversalSucc();
				}

			} else if ((lastCommand == ADD_AID)) {
				if (this.addAidListener != null) {
					this.addAidListener.onAddAidSucc();
				}
			} else if ((lastCommand == CLEAR_AIDS)) {
				if (this.clearAidsListener != null) {
					this.clearAidsListener.onClearAidsSucc();
				}

			} else if ((lastCommand == DELETE_AID)) {
				if (this.deleteAidListener != null) {
					this.deleteAidListener.onDeleteAidSucc();
				}

			} else if ((lastCommand == ADD_PUBLIC_KEY)) {
				if (this.addPubKeyListener != null) {
					this.addPubKeyListener.onAddPubKeySucc();
				}

			} else if ((lastCommand == DELETE_PUBLIC_KEY)) {
				if (this.deletePubKeyListener != null) {
					this.deletePubKeyListener.onDeletePubKeySucc();
				}

			} else if ((lastCommand == CLEAR_PUBLIC_KEYS)) {
				if (this.clearPubKeysListener != null) {
					this.clearPubKeysListener.onClearPubKeysSucc();
				}

			} else if ((lastCommand == SET_TLV)) {
				if (this.setTLVListener != null) {
					this.setTLVListener.onSetTLVSucc();
				}

			} else if ((lastCommand == CONFIG_DOL)) {
				if (this.configDolListener != null) {
					this.configDolListener.onConfigDolSucc();
				}

			}else if ((lastCommand == GET_DOL_DATA)) {
				if (this.getDolDataListener != null) {
					// GET_DOL_DATA hands back the whole payload, not a parsed tag, so the listener
					// must do its own TLV parsing.
					this.getDolDataListener.onGetDolDataSucc(pkt.getData());
				}
			} else if ((lastCommand == DELETE_OFFLINE_FLOW)) {
				this.deleteOfflineFlowListener.onDeleteOfflineFlow();

			} else if ((lastCommand == DELETE_ALL_OFFLINE_FLOW)) {
				this.deleteAllOfflineFlowListener.onDeleteAllOfflineFlow();
				
			} else if ((lastCommand == GET_OFFLINE_FLOW_NUM)) {
				// The count tag's bytes are turned into text by ByteUtils.byte2hex and then read
				// with Integer.parseInt in base 10, so the text must consist of decimal digits.
				// Any other character makes parseInt throw NumberFormatException.
				if (pkt.getData() == null) {
					this.handleErrorCode(19);
				} else {
					Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(pkt.getData());
					if(hashtable == null || hashtable.get("") == null){
						this.handleErrorCode(19);
					}else{
						byte[] flowSerialNoBytes = hashtable.get("").getValueBytes();
						String flowSerialNo = ByteUtils.byte2hex(flowSerialNoBytes);
						this.getOfflineFlowNumListener.onGetOfflineFlowNum(Integer.parseInt(flowSerialNo));
					}
				}
			} else if ((lastCommand == QPBOC_START)) {
				if (this.qpbocStartListener != null) {
					if (pkt.getData() == null) {
						this.handleErrorCode(19);
					} else {
						// The status tag must be a single byte: 0x00 gives OFFLINE_APPROVE, 0x01
						// OFFLINE_REFUSE, 0x02 TURN_ONLINE, 0xfd TURN_PAYOFF and 0xff FAILURE.
						// Here 0xff reaches the success callback with FAILURE rather than error
						// 21, and any other byte gives 19.
						BERTLV tlv = TlvUtils.parseTLV(pkt.getData()).get("");  
						if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
							this.handleErrorCode(19);
						} else {
							if (tlv.getValueBytes()[0] == 0x00) {
								this.qpbocStartListener.onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade.OFFLINE_APPROVE);
							} else if (tlv.getValueBytes()[0] == 0x01) {
								this.qpbocStartListener.onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade.OFFLINE_REFUSE);
							} else if (tlv.getValueBytes()[0] == 0x02) {
								this.qpbocStartListener.onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade.TURN_ONLINE);
							} else if (tlv.getValueBytes()[0] == (byte)0xfd) {
								this.qpbocStartListener.onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade.TURN_PAYOFF);
							} else if (tlv.getValueBytes()[0] == (byte)0xff) {
								this.qpbocStartListener.onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade.FAILURE);
							} else if (tlv.getValueBytes()[0] == (byte)0xff) {
								this.handleErrorCode(21);
							} else {
								this.handleErrorCode(19);
							}
						}
					}
				}
			} else if ((lastCommand == READ_OFFLINE_FLOW)) {
				if(pkt.getData() == null) {
					this.handleErrorCode(19);
				} else {
					String pan = "";
					String panSer = "";
					String amount = "";
					// Five tags are looked up in the outer map. The flow tag's value is itself TLV
					// and is parsed again for the post date and time, which are read without a
					// presence check, and for card expiry and currency code, which default to
					// empty strings.
					Hashtable<String, BERTLV> hash = TlvUtils.parseTLV(pkt.getData());
					if(hash != null){
						BERTLV flowTlv		= hash.get("");	
						BERTLV panTlv     = hash.get("");     
						BERTLV reservedTlv = hash.get("");
						BERTLV amountTlv		= hash.get("");
						BERTLV panSerialTlv     = hash.get("");
						MPosQpbocReadFlowResult result = new MPosQpbocReadFlowResult();
						if(flowTlv.getValueBytes() != null){
							Hashtable<String, BERTLV> _hash = TlvUtils.parseTLV(pkt.getData());
							result.setFlowData(flowTlv.getValueBytes());
							Hashtable<String, BERTLV> _ht = TlvUtils.parseTLV(_hash.get("").getValueBytes());
							String postDate = ByteUtils.byte2hex(_ht.get("").getValueBytes());
							String postTime = ByteUtils.byte2hex(_ht.get("").getValueBytes());
							String cardExpireDate = "";
							String moneyType = "";
							if(_ht.containsKey("") && _ht.get("").getValueBytes() != null){
								cardExpireDate = ByteUtils.byte2hex(_ht.get("").getValueBytes());
							}
							if(_ht.containsKey("") && _ht.get("").getValueBytes() != null){
								moneyType = ByteUtils.byte2hex(_ht.get("").getValueBytes());
							}
							result.setPostDate(postDate);
							result.setPostTime(postTime);
							result.setCardExpireDate(cardExpireDate);
							result.setMoneyCode(moneyType);
						}
						if(panTlv.getValueBytes() != null){
							// PAN and PAN serial are decoded with the platform default charset,
							// while the amount becomes hex text from ByteUtils.byte2hex.
							pan = new String(panTlv.getValueBytes());
							result.setPan(pan);
						}
						
						if(amountTlv.getValueBytes() != null){
							amount = ByteUtils.byte2hex(amountTlv.getValueBytes());
							result.setAmount(amount);
						}
						
						if(panSerialTlv.getValueBytes() != null){
							panSer = new String(panSerialTlv.getValueBytes());
							result.setPanSerial(panSer);
						}
						this.readOfflineFlowListener.onReadOfflineFlowSucc(result);
					}else{
						this.handleErrorCode(19);
					}
				}
			} else if ((lastCommand == START_EMV_TRADE)) {
				if (this.startEmvTradeListener != null) {
					MPosSelectApplicationResult sar = new MPosSelectApplicationResult();
					if (pkt.getData() == null) {
						this.handleErrorCode(19);
					} else {
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(pkt.getData());
						// Only the status tag's length is checked. For status 0xa0 the result
						// depends on how many tags the reply holds: the status tag alone (map size
						// 1) gives SELECT_COMPLETE, and any extra tag gives SELECT_MANUAL. In both
						// cases the AIDs are set to null. Status 0xfe gives IC_CARD_FALLBACK, 0xff
						// gives 21 and any other byte gives 19.
						BERTLV tlv = hashtable.get("");  
						if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
							this.handleErrorCode(19);
						} else {
							if (tlv.getValueBytes()[0] == (byte)0xa0) {
								if(hashtable.keySet().size() == 1){
									sar.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE);
									sar.setAids(null);
								}else{
									sar.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL);
									sar.setAids(null);
								}
								this.startEmvTradeListener.onStartEmvTradeSucc(sar);
							} else if (tlv.getValueBytes()[0] == (byte)0xfe) {
								sar.setResult(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK);
								sar.setAids(null);
								this.startEmvTradeListener.onStartEmvTradeSucc(sar);
							} else if (tlv.getValueBytes()[0] == (byte)0xff) {
								this.handleErrorCode(21);
							} else {
								this.handleErrorCode(19);
							}
						}
					}
				}
			
			} else if ((lastCommand == FINAL_SELECT)) {
				if(this.finalSelectListener != null){
					MPosSelectApplicationResult fsResult = new MPosSelectApplicationResult();
					if(pkt.getData() == null){
						this.handleErrorCode(19);
					}else{
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(pkt.getData());
						// Same decoding as the START_EMV_TRADE branch, applied to the reply to
						// finalSelect.
						BERTLV tlv = hashtable.get("");  
						if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
							this.handleErrorCode(19);
						} else {
							if (tlv.getValueBytes()[0] == (byte)0xa0) {
								if(hashtable.keySet().size() == 1){
									fsResult.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_COMPLETE);
									fsResult.setAids(null);
								}else{
									fsResult.setResult(MPosSelectApplicationResult.SelectApplication.SELECT_MANUAL);
									fsResult.setAids(null);
								}
								this.finalSelectListener.onFinalSelectSucc(fsResult);
							} else if (tlv.getValueBytes()[0] == (byte)0xfe) {
								fsResult.setResult(MPosSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK);
								fsResult.setAids(null);
								this.finalSelectListener.onFinalSelectSucc(fsResult);
							} else if (tlv.getValueBytes()[0] == (byte)0xff) {
								this.handleErrorCode(21);
							} else {
								this.handleErrorCode(19);
							}
						}
					}
				}
				
			} else if ((lastCommand == EMV_PROCESS)) {
				
				if(this.emvProcessListener != null){
					MPosEMVProcessResult epResult = new MPosEMVProcessResult();
					if(pkt.getData() == null){
						this.handleErrorCode(19);
					}else{
						Hashtable<String, BERTLV> hash = TlvUtils.parseTLV(pkt.getData());
						// The outer status tag must be one byte. 0xA0 leads to the detail path
						// below, 0xFE gives IC_FALL_BACK with no other fields, 0xff gives 21 and
						// anything else gives 19.
						BERTLV _tlv = hash.get(""); 	
						if (_tlv == null || _tlv.getValueBytes() == null || _tlv.getValueBytes().length != 1){
							this.handleErrorCode(19);
						}else{
							if(_tlv.getValueBytes()[0] == (byte)0xA0){
								if(pkt.getData() != null){
									BERTLV tlv = hash.get(""); 
									MPosEMVProcessResult.CardHolderAuthentication cardHolderAuthentication = null;
									// The verification-method tag must also be one byte: 0x01
									// gives ONLINE_PIN_AUTH, 0x02 OFFLINE_PIN_AUTH and 0x05
									// CREDENTIAL_AUTH. Any other byte returns 19 before any card
									// field is read.
									if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1){
										this.handleErrorCode(19);
										return;
									}else{
										if(tlv.getValueBytes()[0] == 0x01){
											cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
										}else if(tlv.getValueBytes()[0] == 0x02){
											cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.OFFLINE_PIN_AUTH;
										}else if(tlv.getValueBytes()[0] == 0x05){
											cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.CREDENTIAL_AUTH;
										}else{
											this.handleErrorCode(19);
											return;
										}
									}

									BERTLV tlv1 = hash.get(""); 
									BERTLV track2TLV = hash.get("");
									// Track 2, cardholder name, expiry and PAN serial are
									// optional. A missing tag or a decoding failure leaves that
									// field unset without any error, because each catch block is
									// empty.
									if(track2TLV!= null&&track2TLV.getValueBytes()!=null){
										try {
											epResult.setTrack2(new String(track2TLV.getValueBytes(),""));
										} catch (Exception e) {
										}
									
									}
									BERTLV nameTLV = hash.get("");
									if(nameTLV!= null&&nameTLV.getValueBytes()!=null){
										try {
											epResult.setCardHolderName(new String(nameTLV.getValueBytes(),""));
										} catch (Exception e) {
										}
									}
									BERTLV expiredDateTLV = hash.get("");
									if(expiredDateTLV!= null&&expiredDateTLV.getValueBytes()!=null){
										try {
											String expiredDate = new String(expiredDateTLV.getValueBytes(),"");
											// Keeps the first four characters: "251231" becomes
											// "2512". A value shorter than four characters throws
											// inside the try, so the expiry is left unset.
											expiredDate = expiredDate!=null?expiredDate.substring(0, 4):expiredDate;
											epResult.setExpireData(expiredDate);
										} catch (Exception e) {
										}
									}
									BERTLV panSerialTLV = hash.get("");
									if(panSerialTLV!= null&&panSerialTLV.getValueBytes()!=null){
										try {
											epResult.setPanSerial(new String(panSerialTLV.getValueBytes(),""));
										} catch (Exception e) {
										}
									}
									
									
									
									// The PAN tag is the one required card field. Without it, or
									// if it cannot be decoded, the listener gets 19 instead of a
									// partial result.
									if (tlv1 == null){
										this.handleErrorCode(19);
										return;
									}
									String panString= null;
									try {
										panString = new String(tlv1.getValueBytes(), BLANK_DEFAULT);		
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
										this.handleErrorCode(19);
										return;
									}
									epResult.setAuthentication(cardHolderAuthentication);
									epResult.setPan(panString);
									
									this.emvProcessListener.onEMVProcessSucc(epResult);
									
								}else{
									this.handleErrorCode(19);
								}
							}else if(_tlv.getValueBytes()[0] == (byte)0xFE){
								epResult.setAuthentication(MPosEMVProcessResult.CardHolderAuthentication.IC_FALL_BACK);
								this.emvProcessListener.onEMVProcessSucc(epResult);
							}else if(_tlv.getValueBytes()[0] == (byte)0xff){
								this.handleErrorCode(21);
							}else{
								this.handleErrorCode(19);
							}
						}
					}

				}	
			} else if ((lastCommand == EMV_CONTINUE_TRADE)) {
				
				if(this.emvContinueTradeListener != null){
					MPosEMVContinueTradeResult ectResult = new MPosEMVContinueTradeResult();
					if(pkt.getData() == null){
						this.handleErrorCode(19);
					}else{
						Hashtable<String, BERTLV> hash = TlvUtils.parseTLV(pkt.getData());
						BERTLV _tlv = hash.get(""); 
						if (_tlv == null || _tlv.getValueBytes() == null || _tlv.getValueBytes().length != 1) {
							this.handleErrorCode(19);
						} else {
							// 0x00 (APPROVE) and 0x02 (ONLINE_REQUEST) both need the DOL tag, and
							// 0x01 (DENIAL) carries no DOL. Status 0xa0 and unknown bytes give 19,
							// and 0xff gives 21.
							if(_tlv.getValueBytes()[0] == 0x00){
								MPosEMVContinueTradeResult.EMVContinueTradeOption option = MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE;
								BERTLV tlv = hash.get(""); 
								if (tlv != null && tlv.getValueBytes() != null){
									// Drops the first value byte and keeps the rest as the DOL.
									// For example, value {0x05, 0xAA, 0xBB} becomes dol {0xAA,
									// 0xBB}. The value must hold at least one byte for the array
									// size to be valid.
									byte[] dol = new byte[tlv.getValueBytes().length - 1];
									System.arraycopy(tlv.getValueBytes(), 1, dol, 0, tlv.getValueBytes().length - 1);
									ectResult.setOption(option);
									ectResult.setDol(dol);
									this.emvContinueTradeListener.onEMVContinueTradeSucc(ectResult);
								}else{
									this.handleErrorCode(19);
								}
							}else if(_tlv.getValueBytes()[0] == 0x01){
								ectResult.setOption(MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL);
								this.emvContinueTradeListener.onEMVContinueTradeSucc(ectResult);
							}else if(_tlv.getValueBytes()[0] == 0x02){
								MPosEMVContinueTradeResult.EMVContinueTradeOption option = MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST;
								BERTLV tlv = hash.get(""); 
								if (tlv != null && tlv.getValueBytes() != null){
									byte[] dol = new byte[tlv.getValueBytes().length - 1];
									System.arraycopy(tlv.getValueBytes(), 1, dol, 0, tlv.getValueBytes().length - 1);
									ectResult.setOption(option);
									ectResult.setDol(dol);
									this.emvContinueTradeListener.onEMVContinueTradeSucc(ectResult);
								}else{
									this.handleErrorCode(19);
								}
							}else if(_tlv.getValueBytes()[0] == (byte)0xa0){
								this.handleErrorCode(19);
							}else if(_tlv.getValueBytes()[0] == (byte)0xff){
								this.handleErrorCode(21);
							}else{
								this.handleErrorCode(19);
							}
						}
					}
				}
			} else if (lastCommand == EMV_COMPLETE) {
				if(this.emvCompleteListener != null){
					MPosEMVCompleteResult completeResult = new MPosEMVCompleteResult();
					if(pkt.getData() == null){
						this.handleErrorCode(19);
					}else{
						Hashtable<String, BERTLV> hash = TlvUtils.parseTLV(pkt.getData());
						BERTLV _tlv = hash.get(""); 
						if (_tlv == null || _tlv.getValueBytes() == null || _tlv.getValueBytes().length != 1) {
							this.handleErrorCode(19);
						} else {
							// 0x00 gives AC_APPROVE and 0x01 gives AC_DENIAL. Both need the
							// response-DOL tag, stripped of its first byte as in the
							// continue-trade branch.
							if(_tlv.getValueBytes()[0] == 0x00){
								MPosEMVCompleteResult.AC ac = MPosEMVCompleteResult.AC.AC_APPROVE;
								BERTLV tlv = hash.get(""); 
								if (tlv != null && tlv.getValueBytes() != null){
									byte[] respondDOL = new byte[tlv.getValueBytes().length - 1];
									System.arraycopy(tlv.getValueBytes(), 1, respondDOL, 0, tlv.getValueBytes().length - 1);
									completeResult.setAc(ac);
									completeResult.setResponDOL(respondDOL);
									this.emvCompleteListener.onEMVCompleteSucc(completeResult);
								}else{
									this.handleErrorCode(19);
								}
							}else if(_tlv.getValueBytes()[0] == 0x01){
								MPosEMVCompleteResult.AC ac = MPosEMVCompleteResult.AC.AC_DENIAL;
								BERTLV tlv = hash.get(""); 
								if (tlv != null && tlv.getValueBytes() != null){
									byte[] respondDOL = new byte[tlv.getValueBytes().length - 1];
									System.arraycopy(tlv.getValueBytes(), 1, respondDOL, 0, tlv.getValueBytes().length - 1);
									completeResult.setAc(ac);
									completeResult.setResponDOL(respondDOL);
									this.emvCompleteListener.onEMVCompleteSucc(completeResult);
								}else{
									this.handleErrorCode(19);
								}
							}else{
								// Every other status byte, 0xff included, reaches
								// onEMVCompleteSucc with IC_TRADE_FAILED and no DOL rather than
								// going through handleErrorCode. Callers must therefore check the
								// AC value and not rely only on onError.
								completeResult.setAc(MPosEMVCompleteResult.AC.IC_TRADE_FAILED);
								this.emvCompleteListener.onEMVCompleteSucc(completeResult);
							}
						}
					}
				}
			} else if ((lastCommand == EMV_STOP)) {
				if(this.emvStopListener != null){
					this.emvStopListener.onEMVStopSucc();
				}
			} else if ((lastCommand == LOAD_TRACK_KEY)) {
				if(this.loadTrackKeyListener != null){
					this.loadTrackKeyListener.onLoadTrackKeySucc();
				}
			} else if ((lastCommand == LOAD_PIN_KEY)) {
				if(this.loadPinKeyListener != null){
					this.loadPinKeyListener.onLoadPinKeySucc();
				}
			} else if ((lastCommand == LOAD_MAC_KEY)) {
				if(this.loadMacKeyListener != null){
					this.loadMacKeyListener.onLoadMacKeySucc();
				}
			} else if ((lastCommand == LOAD_SESSION_KEY)) {
				if(this.loadSessionKeyListener != null){
					this.loadSessionKeyListener.onLoadSessionKeySucc();
				}
			} else if ((lastCommand == CALC_MAC)) {
				if(this.calcMacListener != null){
					if(pkt.getData() != null){
						BERTLV tlv = TlvUtils.parseTLV(pkt.getData()).get("");
						if(tlv != null){
							this.calcMacListener.onCalcMacSucc(tlv.getValueBytes());
						} else {
							this.handleErrorCode(19);
						}
					} else {
						this.handleErrorCode(19);
					}
				}
			} else if ((lastCommand == INPUT_PIN)) {
				if(this.inputPinListener != null){
					if(pkt.getData() != null){
						BERTLV tlv = TlvUtils.parseTLV(pkt.getData()).get("");
						if(tlv != null){
							this.inputPinListener.onInputPinSucc(tlv.getValueBytes());
						} else {
							this.handleErrorCode(19);
						}
					} else {
						this.handleErrorCode(19);
					}
				}
			} else if ((lastCommand == GET_TRACK_DATA_CIPHER) || (lastCommand == GET_TRACK_DATA_CIPHER_ALT)) {
				// Both cipher track codes end in the same handler, and which one was sent makes no
				// difference to how the reply is parsed.
				this.handleTrackDataCipher(pkt.getData());
			} else if ((lastCommand == GET_TRACK_DATA_PLAIN)) {
				this.handleTrackDataPlain(pkt.getData());
			} else if ((lastCommand == GET_PAN_CIPHER)) {
				this.handlePanCipher(pkt.getData());
			} else if ((lastCommand == GET_PAN)) {
				this.handlePan(pkt.getData());
			} else if ((lastCommand == GET_TRACK_DATA_PLAIN)) {
				this.handleTrackDataPlain(pkt.getData());
			} else if (lastCommand == QUERRY_KEY_INFO) {
				if (this.queryKeyInfoListener != null) {
					// The first payload byte is compared with -1, which is how the signed byte
					// 0xFF reads. Any other value counts as a stored master key and is passed back
					// as the second argument.
					if (pkt.getData().length > 0) {
						if (-1 != pkt.getData()[0]) {
							// 已写入主密钥
							this.queryKeyInfoListener.onQuerryKeyInfoSucc(
									BasicReaderListeners.QuerryMasterKeyResult.HAS_MATERKEY, pkt.getData()[0]);
						} else {
							// 未写入主密钥
							this.queryKeyInfoListener.onQuerryKeyInfoSucc(
									BasicReaderListeners.QuerryMasterKeyResult.NO_MASTERKEY, null);
						}
					} else {
						this.handleErrorCode(19);
					}
				}
			} else if (lastCommand == ACQUIRE_TERMINAL_AUTHEN_DATA) {
				if (this.acquireTerminalAuthenDataListener != null) {
					this.acquireTerminalAuthenDataListener
							.onAcquireTerminalAuthenDataSucc(pkt.getData());
				}
			} else if (lastCommand == DISPATCH_SERVER_AUTHEN_DATA) {
				if (this.dispatchServerAuthenDataListener != null) {
					this.dispatchServerAuthenDataListener
							.onDispatchServerAuthenDataSucc();
				}
			} else if (lastCommand == ACQUIRE_KEY_LOAD_REQUEST_DATA) {
				if (this.acquireKeyLoadRequestDataListener != null) {
					this.acquireKeyLoadRequestDataListener
							.onAcquireKeyLoadRequestDataSucc(pkt.getData());
				}
			} else if (lastCommand == UPDATE_MASTER_KEY) {
				if (this.updateMasterKeyListener != null) {
					this.updateMasterKeyListener.onUpdateMasterKeySucc();
				}
			} else if (lastCommand == UPDATE_MASTER_KEY_WITH_PARAMS) {
				if (this.updateMasterKeyListener != null) {
					this.updateMasterKeyListener.onUpdateMasterKeySucc();
				}
			} else if (lastCommand == LOAD_MASTER_KEY) {
				if (this.loadMasterKeyListener != null) {
					if (pkt.getData() != null) {
						// The parsed map is discarded, so success depends only on the payload
						// being non-null.
						TlvUtils.parseTLV(pkt.getData());
						this.loadMasterKeyListener.onLoadMasterKeySucc();
					}
				}
			} else if (lastCommand == ENTER_FIRMWARE_UPDATE_MODE) {
				if (this.enterFirmwareUpdateModeListener != null) {
					this.enterFirmwareUpdateModeListener.onEnterFirmwareUpdateModeSucc();
				}
			}
			else if (lastCommand == CREATE_KEY_PAIR) {
				if (pkt.getData() != null) {
					// The key-pair tag's value goes back as hex text from ByteUtils.byte2hex.
					BERTLV tlv = TlvUtils.parseTLV(pkt.getData()).get("");   
					this.createKeyPairListener.onCreateKeyPairListtener(ByteUtils.byte2hex(tlv.getValueBytes()));
				}
			}
			else if(lastCommand == GET_CIPHER_DATA) {
				if(pkt.getData() != null) {
					BERTLV tlv = TlvUtils.parseTLV(pkt.getData()).get("");
					this.getCipherDataListener.onGetCipherData(tlv.getValueBytes());
				}
			}

			else if (lastCommand == WAIT_FOR_INPUT_DATA) {
				if(pkt.getData() != null) {
					// The input tag is optional. If it is missing or its decoding throws, the
					// listener still gets a success callback with an empty string.
					String inputData = "";
					BERTLV  tlv = TlvUtils.parseTLV(pkt.getData()).get("");
					if(tlv != null){
						try {
							inputData = new String(tlv.getValueBytes(), "");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					this.waitForInputDataListener.onWaitForInputDataSucc(inputData);
				}
			}
		}
	}


	@Override
	public void onReceive2(byte[] result) {
		// A reply shorter than two bytes cannot hold the status pair, so it is rejected with 19
		// before the builder sees it. A null packet from the builder is also reported as 19.
		if (result.length < 2) {
			this.handleErrorCode(19);
		} else {
			BasicResponsePacket respPkt = this.commandBuilder.f(result);
			if (respPkt == null) {
				this.handleErrorCode(19);
			} else {
				this.handleResponsePacket(respPkt);
			}
		}
	}

	/**
	 * Failure dispatcher. It looks up the text for the code with MPosResultCode.getDescription and
	 * passes code and text to onError of the listener chosen by lastCommand. The codes come from
	 * the device status word, from the parse checks in handleResponsePacket (19 and 21), from
	 * onTimeout2 (3), from onFail and from print (4095).
	 */
	public void handleErrorCode(int errorCode)
	{
		if (debugEnabled) {
			Log.e(BLANK_TEXT, BLANK_TEXT + lastCommand);
		}
		String errMsg = MPosResultCode.getDescription(errorCode);
		// This check runs before the lastCommand branches, so a status word of 36369 (bytes 0x8E
		// and 0x11) goes only to cancelTradeListener, whatever command was outstanding. If that
		// listener is null, the code falls through to the normal routing.
		if (this.cancelTradeListener != null && errorCode == 36369) {
			this.cancelTradeListener.onCancelTradeSucc();
		}else if ((lastCommand == RESET_DEVICE)) {
			if (this.resetDeviceListener != null) {
				this.resetDeviceListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == GET_DEVICE_CAPABILITY)) {
			if (this.getDeviceCapabilityListener != null) {
				this.getDeviceCapabilityListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == GET_DATE_TIME)) {
			if (this.getDateTimeListener != null) {
				this.getDateTimeListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == SET_DATE_TIME)) {
			if (this.setDateTimeListener != null) {
				this.setDateTimeListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == GET_DEVICE_INFO)) {
			if (this.getDeviceInfoListener != null) {
				this.getDeviceInfoListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == SET_TERMINAL_INFO)) {
			if (this.setTerminalInfoListener != null) {
				this.setTerminalInfoListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == TEST_COMMUNICATION_LINK)) {
			if (this.testCommunicationLinkListener != null) {
				this.testCommunicationLinkListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == CHECK_IC_CARD_ON)) {
			if (this.checkICCardOnListener != null) {
				// The error is turned into a "card absent" result rather than onError, as
				// described for checkICCardOn.
				this.checkICCardOnListener.onCheckICCardOnSucc(false);
			}
		} else if ((lastCommand == WAITING_CARD)) {
			if (this.waitingCardListener != null) {
				this.waitingCardListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == WAITING_CARD_UNPLUG)) {
			if (this.waitingCardUnplugListener != null) {
				this.waitingCardUnplugListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == POWER_UP_IC_CARD)) {
			if (this.powerUpICCardListener != null) {
				this.powerUpICCardListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == POWER_DOWN_IC_CARD)) {
			if (this.powerDownICCardListener != null) {
				this.powerDownICCardListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == SEND_APDU)) {
			if (this.sendAPDUListener != null) {
				this.sendAPDUListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == CLEAR_SCREEN_AND_BACKLIGHT_OFF)) {
			if (this.clearScreenAndBackLightOffListener != null) {
				this.clearScreenAndBackLightOffListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == SET_BACKLIGHT_LEVEL)) {
			if (this.setBackLightLevelListener != null) {
				this.setBackLightLevelListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == BACKLIGHT_OFF)) {
			if (this.backLightOffListener != null) {
				this.backLightOffListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == BACKLIGHT_ON)) {
			if (this.backLightOnListener != null) {
				this.backLightOnListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == CLEAR_SCREEN)) {
			if (this.clearScreenListener != null) {
				this.clearScreenListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == DISPLAY_LINES)) {
			if (this.displayLinesListener != null) {
				this.displayLinesListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == DISPLAY_LINES_LIST)) {
			if (this.displayLinesListener != null) {
				this.displayLinesListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == BEEP)) {
			if (this.beepListener != null) {
				this.beepListener.onError(errorCode, errMsg);
			}
		}else if ((lastCommand == LIGHT_ON)) {
			if (this.lightOnListener != null) {
				this.lightOnListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == LIGHT_OFF)) {
			if (this.lightOffListener != null) {
				this.lightOffListener.onError(errorCode, errMsg);  
			}
		} else if ((lastCommand == GET_DEVICE_ELECTRICITY)) {
			if (this.getDeviceElectricityListener != null) {
				this.getDeviceElectricityListener.onError(errorCode, errMsg);
			}

		} else if ((lastCommand == PRINT_STATUS_A)) {

		} else if ((lastCommand == LOAD_X509_CRT)) {
			if (this.loadX509CrtListener != null) {
				this.loadX509CrtListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == REQUEST_RSA_PIN)) {
			if (this.requestRSAPinListener != null) {
				this.requestRSAPinListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == PRINT_STATUS_B)) {

		} else if ((lastCommand == PRINT_STATUS_C)) {

		} else if ((lastCommand == PRINT)) {
			if (this.printListener != null)
				this.printListener.onError(errorCode, errMsg);
		} else if ((lastCommand == PRINT_STATUS_D)) {

		} else if ((lastCommand == WRITE_REVERSAL)) {
			if (this.writeReversalListener != null)
				this.writeReversalListener.onError(errorCode, errMsg);
		} else if ((lastCommand == READ_REVERSAL)) {
			if (this.readReversalListener != null) {
				this.readReversalListener.onError(errorCode, errMsg);
			}

		} else if ((lastCommand == CLEAR_REVERSAL)) {
			if (this.clearReversalListener != null)
				this.clearReversalListener.onError(errorCode, errMsg);

		} else if ((lastCommand == ADD_AID)) {
			if (this.addAidListener != null) {
				this.addAidListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == CLEAR_AIDS)) {
			if (this.clearAidsListener != null)
				this.clearAidsListener.onError(errorCode, errMsg);

		} else if ((lastCommand == DELETE_AID)) {
			if (this.deleteAidListener != null)
				this.deleteAidListener.onError(errorCode, errMsg);

		} else if ((lastCommand == ADD_PUBLIC_KEY)) {
			if (this.addPubKeyListener != null)
				this.addPubKeyListener.onError(errorCode, errMsg);
		} else if ((lastCommand == DELETE_PUBLIC_KEY)) {
			if (this.deletePubKeyListener != null)
				this.deletePubKeyListener.onError(errorCode, errMsg);

		} else if ((lastCommand == CLEAR_PUBLIC_KEYS)) {
			if (this.clearPubKeysListener != null)
				this.clearPubKeysListener.onError(errorCode, errMsg);

		} else if ((lastCommand == SET_TLV)) {
			if (this.setTLVListener != null)
				this.setTLVListener.onError(errorCode, errMsg);

		} else if ((lastCommand == CONFIG_DOL)) {
			if (this.configDolListener != null)
				this.configDolListener.onError(errorCode, errMsg);

		} else if ((lastCommand == GET_DOL_DATA)) {
			if (this.getDolDataListener != null)
				this.getDolDataListener.onError(errorCode, errMsg);

		}else if ((lastCommand == START_EMV_TRADE)) {
			if (this.startEmvTradeListener != null) {
				this.startEmvTradeListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == FINAL_SELECT)) {
			if (this.finalSelectListener != null) {
				this.finalSelectListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == EMV_PROCESS)) {
			if (this.emvProcessListener != null) {
				this.emvProcessListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == EMV_CONTINUE_TRADE)) {
			if (this.emvContinueTradeListener != null) {
				this.emvContinueTradeListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == EMV_COMPLETE)) {
			if (this.emvCompleteListener != null) {
				this.emvCompleteListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == EMV_STOP)) {
			if (this.emvStopListener != null) {
				this.emvStopListener.onError(errorCode, errMsg);
			}
		}else if ((lastCommand == LOAD_TRACK_KEY)) {
			if (this.loadTrackKeyListener != null) {
				this.loadTrackKeyListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == LOAD_PIN_KEY)) {
			if (this.loadPinKeyListener != null) {
				this.loadPinKeyListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == LOAD_MAC_KEY)) {
			if (this.loadMacKeyListener != null) {
				this.loadMacKeyListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == LOAD_SESSION_KEY)) {
			if (this.loadSessionKeyListener != null) {
				this.loadSessionKeyListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == CALC_MAC)) {
			if(this.calcMacListener != null){
				this.calcMacListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == INPUT_PIN)) {
			if(this.inputPinListener != null){
				this.inputPinListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == GET_TRACK_DATA_CIPHER) || (lastCommand == GET_TRACK_DATA_CIPHER_ALT)) {
			if(this.getTrackDataCipherListener != null){
				this.getTrackDataCipherListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == GET_TRACK_DATA_PLAIN)) {
			if(this.getTrackDataPlainListener != null){
				this.getTrackDataPlainListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == GET_PAN_CIPHER)) {
			if(this.getPANCipherListener != null){
				this.getPANCipherListener.onError(errorCode, errMsg);
			}
		} else if ((lastCommand == GET_PAN)) {
			if(this.getPANListener != null){
				this.getPANListener.onError(errorCode, errMsg);
			}
		} else if (lastCommand == QUERRY_KEY_INFO) {
			if (this.queryKeyInfoListener != null) {
				this.queryKeyInfoListener.onError(errorCode, errMsg);
			}
		} else if (lastCommand == ACQUIRE_TERMINAL_AUTHEN_DATA) {
			if (this.acquireTerminalAuthenDataListener != null) {
				this.acquireTerminalAuthenDataListener.onError(errorCode,
						errMsg);
			}
		} else if (lastCommand == DISPATCH_SERVER_AUTHEN_DATA) {
			if (this.dispatchServerAuthenDataListener != null) {
				this.dispatchServerAuthenDataListener.onError(errorCode, errMsg);
			}
		} else if (lastCommand == ACQUIRE_KEY_LOAD_REQUEST_DATA) {
			if (this.acquireKeyLoadRequestDataListener != null) {
				this.acquireKeyLoadRequestDataListener.onError(errorCode,
						errMsg);
			}
		} else if (lastCommand == UPDATE_MASTER_KEY) {
			if (this.updateMasterKeyListener != null) {
				this.updateMasterKeyListener.onError(errorCode, errMsg);
			}
		} else if (lastCommand == LOAD_MASTER_KEY) {
			if (this.loadMasterKeyListener != null) {
				this.loadMasterKeyListener.onError(errorCode, errMsg);
			}
		} else if (lastCommand == ENTER_FIRMWARE_UPDATE_MODE) {
			if (this.enterFirmwareUpdateModeListener != null) {
				this.enterFirmwareUpdateModeListener.onError(errorCode, errMsg);
			}
		} else if (lastCommand == GET_DEVICE_KEYBOARD) {
			if(getDeviceKeyBoardListener != null)
				getDeviceKeyBoardListener.onError(errorCode, errMsg);			
		}else if (lastCommand == GET_DEVICE_KEYBOARD) {
			if(getDeviceKeyBoardListener != null)
				getDeviceKeyBoardListener.onError(errorCode, errMsg);			
		}else if (lastCommand == GET_USER_DATA){
			// Only one listener hears the error: getUserDataListener when it is set, otherwise
			// getTaximeterDataListener. The success branch, by contrast, can notify both.
			if(this.getUserDataListener != null){
				this.getUserDataListener.onError(errorCode, errMsg);
			}else if(this.getTaximeterDataListener != null){
				this.getTaximeterDataListener.onError(errorCode, errMsg);
			}
		}else if (lastCommand == SET_USER_DATA) {
			if(this.setUserDataListener != null)
				this.setUserDataListener.onError(errorCode, errMsg);
		}else if ((lastCommand == QPBOC_START)) {
			if(this.qpbocStartListener != null){
				this.qpbocStartListener.onError(errorCode, errMsg);
			}
		}else if ((lastCommand == READ_OFFLINE_FLOW)) {
			if(this.readOfflineFlowListener != null){
				this.readOfflineFlowListener.onError(errorCode, errMsg);
			}
		}else if ((lastCommand == DELETE_OFFLINE_FLOW)) {
			if(this.deleteOfflineFlowListener != null){
				this.deleteOfflineFlowListener.onError(errorCode, errMsg);
			}	
		}else if ((lastCommand == DELETE_ALL_OFFLINE_FLOW)) {
			if(this.deleteAllOfflineFlowListener != null){
				this.deleteAllOfflineFlowListener.onError(errorCode, errMsg);
			}
		}else if ((lastCommand == GET_OFFLINE_FLOW_NUM)) {
			if(this.getOfflineFlowNumListener != null){
				this.getOfflineFlowNumListener.onError(errorCode, errMsg);
			}
		}
		else if (lastCommand == CREATE_KEY_PAIR) {
			if(this.createKeyPairListener != null){
				this.createKeyPairListener.onError(errorCode, errMsg);
			}
		} else if (lastCommand == UPDATE_MASTER_KEY_WITH_PARAMS) {
			if(this.updateMasterKeyListener != null){
				this.updateMasterKeyListener.onError(errorCode, errMsg);
			}
		}
		else if(lastCommand == GET_CIPHER_DATA) {
			if(this.getCipherDataListener != null){
				this.getCipherDataListener.onError(errorCode, errMsg);
			}
		}
		 
		else if (lastCommand == WAIT_FOR_INPUT_DATA) {
			if(this.waitForInputDataListener != null){
				this.waitForInputDataListener.onError(errorCode, errMsg);				
			}
		}
	}
	
	@Override
	public void onFail(int errCode, String errMsg)
	{
		// Transport failures are routed like device status codes. The transport's errMsg is not
		// passed on; the listener gets the MPosResultCode description of errCode instead.
		handleErrorCode(errCode);
	}
	
	/**
	 * Intermediate data is ignored; a command completes only through onReceive2, onFail or
	 * onTimeout2.
	 */
	@Override
	public void onProgress2(byte[] result)
	{
		
		
	}
	
	@Override
	public void onSendOk()
	{
		// Nothing is notified when a frame leaves; the listener hears only the reply, a failure or
		// a timeout.
		if (debugEnabled) {
			Log.d("", "");
		}
	}
	
	@Override
	public void onTimeout2()
	{
		// A transport timeout becomes code 3 for the listener of the command named by lastCommand.
		handleErrorCode(3);
	}


	
	/**
	 * Lookups in this and the following helpers upper-case the tag text, so they match only tags
	 * that TlvUtils.parseTLV stores in upper case. Nothing is parsed when no capability listener
	 * is set.
	 */
	private void handleGetDeviceCapability(byte[] data) {
		if(getDeviceCapabilityListener != null) {
			Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(data);
			BERTLV tlv = hashtable.get("".toUpperCase());
			if (tlv == null) {
				this.handleErrorCode(19);
			} else {
				MPosCapability deviceCapability = new MPosCapability(tlv.getValueBytes());
				this.getDeviceCapabilityListener.onGetDeviceCapabilitySucc(deviceCapability);
			}
		}
	}
	

	/**
	 * Returns the reversal tag's value bytes unchanged; a missing tag gives 19. Nothing is parsed
	 * when readReversalListener is null.
	 */
	private void handleReadReversal(byte[] data) {
		if (this.readReversalListener != null) {
			Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(data);
			BERTLV tlv = hashtable.get("".toUpperCase());
			if (tlv == null) {
				this.handleErrorCode(19);
			} else {
				byte[] reversal = tlv.getValueBytes();
				this.readReversalListener.onReadReversalSucc(reversal);
			}
		}
	}
	
	/**
	 * Every field is optional. A missing tag leaves that field at its MPosDeviceInfo default, and
	 * a text field whose decoding throws is skipped after its stack trace is printed, so one bad
	 * field does not stop the rest.
	 */
	private MPosDeviceInfo parseDeviceInfo(byte[] data) {
		MPosDeviceInfo deviceInfo = new MPosDeviceInfo();
		Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(data);

		BERTLV manufacturerCodeTLV = hashtable.get("".toUpperCase());
		// The manufacturer code is taken only when its value is exactly one byte; otherwise it
		// stays null, and the GET_DEVICE_INFO branch accepts a null code.
		if (manufacturerCodeTLV != null
				&& manufacturerCodeTLV.getValueBytes() != null
				&& manufacturerCodeTLV.getValueBytes().length == 1) {
			deviceInfo.manufacturerCode = manufacturerCodeTLV.getValueBytes()[0];
		}
		BERTLV deviceSerNoTLV = hashtable.get("".toUpperCase());
		if (deviceSerNoTLV != null) {
			try {
				deviceInfo.deviceSN = new String(
						deviceSerNoTLV.getValueBytes(), BLANK_DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		BERTLV pinSerNoTLV = hashtable.get("".toUpperCase());
		if (pinSerNoTLV != null) {
			try {
				deviceInfo.pinpadSN = new String(pinSerNoTLV.getValueBytes(),	BLANK_DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		BERTLV softwareVerTLV = hashtable.get("".toUpperCase());
		if (softwareVerTLV != null) {
			try {
				deviceInfo.userSoftVer = new String(softwareVerTLV.getValueBytes(), BLANK_DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		BERTLV ctrlSoftwareVersionTLV = hashtable.get("".toUpperCase());
		if (ctrlSoftwareVersionTLV != null) {
			try {
				deviceInfo.ctrlSoftVer = new String(ctrlSoftwareVersionTLV.getValueBytes(), BLANK_DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		BERTLV bootSoftwareVersionTLV = hashtable.get("".toUpperCase());
		if (bootSoftwareVersionTLV != null) {
			try {
				deviceInfo.bootSoftVer = new String(bootSoftwareVersionTLV.getValueBytes(), BLANK_DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		BERTLV softwareSystemVersionTLV = hashtable.get("".toUpperCase());
		if (softwareSystemVersionTLV != null) {
			try {
				deviceInfo.filesysSoftVer = new String(softwareSystemVersionTLV.getValueBytes(), BLANK_DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}


		BERTLV clientSerialNoTLV = hashtable.get("".toUpperCase());
		if (clientSerialNoTLV != null) {
			try {
				deviceInfo.clientSN = new String(clientSerialNoTLV.getValueBytes(), BLANK_DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		BERTLV hardwareVersionTLV = hashtable.get("".toUpperCase());
		if (hardwareVersionTLV != null) {
			try {
				deviceInfo.hardwareVer = new String(hardwareVersionTLV.getValueBytes(), BLANK_DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		BERTLV hardwareSerialNoTLV = hashtable.get("".toUpperCase());
		if (hardwareSerialNoTLV != null) {
			try {
				deviceInfo.hardwareSN = new String(hardwareSerialNoTLV.getValueBytes(), BLANK_DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		BERTLV emvParamVersionTLV = hashtable.get("");
		if (emvParamVersionTLV != null) {
			// The EMV parameter version and public key version are kept as raw bytes, while the
			// key serial number becomes hex text.
			deviceInfo.emvParamVersion = emvParamVersionTLV.getValueBytes();
		}
		
		BERTLV keySeriaNoTLV = hashtable.get("");
		if (keySeriaNoTLV != null) {
			deviceInfo.ksn = ByteUtils.byte2hex(keySeriaNoTLV.getValueBytes());
		}
		
		BERTLV lastPubKeyVerTLV = hashtable
				.get("");
		if (lastPubKeyVerTLV != null) {
			deviceInfo.publicKeyVersion = lastPubKeyVerTLV.getValueBytes();
		}

		// 获取能力tagList
		BERTLV capabilityTLV = hashtable.get(""
				.toUpperCase());
		// The capability is set only when its tag carries at least one byte; otherwise
		// deviceInfo.capability keeps its default.
		if (capabilityTLV != null && capabilityTLV.getValueBytes() != null
				&& capabilityTLV.getValueBytes().length > 0) {
			deviceInfo.capability = new MPosCapability(
					capabilityTLV.getValueBytes());
		}
		// 获取电量信息
		BERTLV electivity = hashtable.get("".toUpperCase());
		if (electivity != null && electivity.getValueBytes() != null
				&& electivity.getValueBytes().length > 0) {
			// The first byte is shown as a signed decimal number: 0x50 becomes "80", and bytes
			// above 0x7F come out negative, for example 0xC8 becomes "-56".
			deviceInfo.electPercent = String.valueOf(electivity
					.getValueBytes()[0]);
		}

		return deviceInfo;
	}
	
	
	@SuppressWarnings("unused")
	private BasicReaderListeners.CardType parseCardType(byte[] cardTypeData) {
		BasicReaderListeners.CardType cardType = null;
		if (cardTypeData != null) {
			int intValue = cardTypeData.length;
		}
		if (cardTypeData[0] == 0x00) {
			cardType = BasicReaderListeners.CardType.IC_CARD;
		} else if (cardTypeData[0] == (byte) 0xFF) {
			cardType = BasicReaderListeners.CardType.MAGNETIC_CARD;
		}
		return cardType;
	}
	
	private BasicReaderListeners.DeviceElectricity parseElectricity(byte[] b) {
		BasicReaderListeners.DeviceElectricity electricity = null;
		if (b != null) {
			int len = b.length;
			if (len < 1) {
				
			}
		}
		if (b[0] == (byte) 0x00) {
			electricity = BasicReaderListeners.DeviceElectricity.BAD_BATTERY;
		} else if (b[1] == (byte) 0x01) {
			electricity = BasicReaderListeners.DeviceElectricity.NEED_CHARGE;
		} else if (b[2] == (byte) 0x02) {
			electricity = BasicReaderListeners.DeviceElectricity.LOW_BATTERY;
		} else if (b[3] == (byte) 0x03) {
			electricity = BasicReaderListeners.DeviceElectricity.NORMAL_BATTERY;
		} else if (b[4] == (byte) 0x04) {
			electricity = BasicReaderListeners.DeviceElectricity.HIGH_BATTERY;
		} else if (b[5] == (byte) 0x05) {
			electricity = BasicReaderListeners.DeviceElectricity.FULL_BATTERY;
		}
		return electricity;
	}
	
	/**
	 * The three tags are mandatory and are checked in order. The first missing tag stops
	 * processing with 19, so no partial result is ever delivered. All three values are decoded as
	 * text, not hex.
	 */
	private void handleTrackDataPlain(byte[] data){
		if (this.getTrackDataPlainListener != null) {
			Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(data);
			String aimString = null;
			String originString=null;
			String track3String=null;
			try {
				BERTLV aimTLV = hashtable.get("".toUpperCase());
				if (aimTLV == null) {
					this.handleErrorCode(19);
					return;
				} else {
					aimString = new String(aimTLV.getValueBytes(), BLANK_DEFAULT);
					BERTLV originTLV = hashtable.get("".toUpperCase());
					if (originTLV == null) {
						this.handleErrorCode(19);
						return;
					} else {
						originString = new String(originTLV.getValueBytes(), BLANK_DEFAULT);
						BERTLV track3TLV = hashtable.get("".toUpperCase());
						if (track3TLV == null) {
							this.handleErrorCode(19);
							return;
						} else {
							track3String = new String(track3TLV.getValueBytes(), BLANK_DEFAULT);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				this.handleErrorCode(19);
				return;
			}
			
			this.getTrackDataPlainListener.onGetTrackDataPlainSucc(aimString, originString, track3String);
		}
	}
	/**
	 * Unlike the plain variant, every tag here is optional. The three track tags become hex text
	 * through StringUtil.bytesToHexString, while the aim tag is decoded as a string.
	 */
	private void handleTrackDataCipher(byte[] data)
	{
		if (this.getTrackDataCipherListener != null) {
			Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(data);

			String aimString = null;
			String trackData1String = null;
			String trackData2String = null;
			String trackData3String = null;

			try {
				BERTLV aimTLV = hashtable.get("".toUpperCase());
				if (aimTLV != null) {
					aimString = new String(aimTLV.getValueBytes(), BLANK_DEFAULT);
				}

				BERTLV trackData1TLV = hashtable.get(""
						.toUpperCase());
				if (trackData1TLV != null) {
					trackData1String = StringUtil.bytesToHexString(
							trackData1TLV.getValueBytes(),
							trackData1TLV.getValueBytes().length);
				}

				BERTLV trackData2TLV = hashtable.get(""
						.toUpperCase());
				if (trackData2TLV != null) {
					trackData2String = StringUtil.bytesToHexString(
							trackData2TLV.getValueBytes(),
							trackData2TLV.getValueBytes().length);
				}

				BERTLV trackData3TLV = hashtable.get(""
						.toUpperCase());
				if (trackData3TLV != null) {
					trackData3String = StringUtil.bytesToHexString(
							trackData3TLV.getValueBytes(),
							trackData3TLV.getValueBytes().length);
				}
				
				// alternative tag for the first track value
				BERTLV trackData1AltTLV = hashtable.get("");
				// This lookup runs after the primary first-track tag, so when both tags are
				// present this value replaces the earlier one.
				if (trackData1AltTLV != null) {
					trackData1String = ByteUtils.byte2hex(trackData1AltTLV.getValueBytes());
				}

				// alternative tag for the second track value; clears the third one
				BERTLV trackData2AltTLV = hashtable.get("".toUpperCase());
				if (trackData2AltTLV != null) {
					trackData2String = StringUtil.bytesToHexString(
							trackData2AltTLV.getValueBytes(),
							trackData2AltTLV.getValueBytes().length);
					// The third track becomes an empty string rather than null, which also
					// satisfies the success check below.
					trackData3String = "";
				}
				
				// Only the second and third tracks decide success. A reply carrying just the aim
				// and first-track tags still fails with 19.
				if (trackData2String == null && trackData3String == null) {
					this.handleErrorCode(19);
					return;
				}

			} catch (Exception e) {
				// Any exception in this block, including one from the hex helpers or the decoding,
				// is reported as 19.
				e.printStackTrace();
				this.handleErrorCode(19);
				return;
			}
			
			this.getTrackDataCipherListener.onGetTrackDataCipherSucc(trackData1String, trackData2String, trackData3String, aimString);
		}
		
	}
	
	private void handlePanCipher(byte[] data)
	{
		if (this.getPANCipherListener != null) {
			Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(data);
			// The PAN cipher tag's value goes back as hex text; a missing tag gives 19.
			BERTLV panTlv = hashtable.get("".toUpperCase());
			if (panTlv == null) {
				this.handleErrorCode(19);
				return;
			} else {
				String panCipherString = StringUtil.bytesToHexString(
						panTlv.getValueBytes(), panTlv.getValueBytes().length);
				this.getPANCipherListener.onGetPANCipherSucc(panCipherString);
			}
		}
	}
	
	private void handlePan(byte[] data)
	{
		if (this.getPANListener != null) {
			try {
				Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(data);
				// The PAN is decoded as text rather than hex. A missing tag or a rejected charset
				// gives 19, and no callback is made when getPANListener is null.
				BERTLV panTlv = hashtable.get("".toUpperCase());
				if (panTlv == null) {
					this.handleErrorCode(19);
					return;
				} else {
					String panString = new String(panTlv.getValueBytes(), BLANK_DEFAULT);
					this.getPANListener.onGetPANSucc(panString);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				this.handleErrorCode(19);
			}
		}
	}
	

}
