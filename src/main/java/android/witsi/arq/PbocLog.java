/*
 * Turns a card-log format descriptor and raw log records into titled, readable strings. setLogFmt
 * parses the descriptor into a list of field entries (title, byte length, display type) and totals
 * their lengths. setLogData then walks a record with those lengths, converting each field by its
 * type into mLogData, so it must follow setLogFmt. Entries in mLogList and mLogData share indices.
 * The whole state is Parcelable so it can cross processes.
 */
package android.witsi.arq;

import android.os.Parcel;
import android.os.Parcelable;
import android.witsi.arq.ArqEmvCommon.LogType;
import android.witsi.arq.EmvParam.TransMode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PbocLog implements Parcelable {
	private String TAG = "Pboclog"; 					// TAG
	private boolean D =	true;							// 日志标识
	private LogType mType = LogType.TRANS_LOG;			// 日志类型
	private TransMode mMode = TransMode.TRAN_MODE_ICC;	// 日志交易模式
	private int mLogNum = 0;							// 日志数目
	private int logDataLen = 0;							// 获取日志内容的长度
	private List<LogFmt> mLogList = new ArrayList<LogFmt>(); 		// 日志选项类型
	private List<String> mLogData = new ArrayList<String>();		// 日志结果内容
	
	// 基本属性类型
	public final static int AMOUT_TYPE = 0;		//金额:数字格式化
	public final static int HZ_TYPE = 1;		//中文:字符显示
	public final static int HEX_TYPE = 2;		//十六进制:字符显示
	public final static int TRANS_TYPE = 3;		//交易类型
	public final static int DATE_TYPE = 4;		//日期：YY年MM月DD日
	public final static int TIME_TYPE = 5;		//时间：HH:mm:ss
	public final static int COUNT_TYPE = 6;		//计数器：HEX
	
	public PbocLog () {
		
	}
	
	/**
	 * Read order must match writeToParcel exactly; TAG and D are not carried and keep their
	 * defaults.
	 */
	public PbocLog (Parcel in) {
		logDataLen = in.readInt();
		mType = (LogType)in.readSerializable();
		mMode = (TransMode)in.readSerializable();
		mLogNum = in.readInt();
		in.readList(mLogList, LogFmt.class.getClassLoader());
		in.readList(mLogData, String.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(logDataLen);
		dest.writeSerializable(mType);
		dest.writeSerializable(mMode);
		dest.writeInt(mLogNum);
		dest.writeList(mLogList);
		dest.writeList(mLogData);
	}
	
	public static final Creator<PbocLog> CREATOR = new Creator<PbocLog>(){

		@Override
		public PbocLog createFromParcel(Parcel in) {
			return new PbocLog(in);
		}
		@Override
		public PbocLog[] newArray(int size) {
			return new PbocLog[size];
		}
		
	};
	
	public String getLogOptionContent (int logIndex) {
		// Needs setLogData to have run, since ArrayList.get throws when mLogData has no entry at
		// logIndex.
		return mLogList.get(logIndex).title + mLogData.get(logIndex);
	}
	
	public String getLogOptionTitle (int logIndex) {
		return mLogList.get(logIndex).title;
	}
	
	public String getLogOptionData (int logIndex) {
		return mLogData.get(logIndex);
	}
	
	public int getLogOptionNum () {
		return mLogList.size();
	}
	
	public int getLogDataLen () {
		return logDataLen;
	}
	
	/**
	 * Clears decoded values only; the field format from setLogFmt is kept.
	 */
	public void resetLog () {
		mLogData.clear();
	}
	
	public int getLogNum () {
		return mLogNum;
	}
	
	public LogType getLogType () {
		return mType;
	}
	
	public int setTransMode (TransMode mode) {
		if (null == mode) {
			return -1;
		}
		mMode = mode;
		return 0;
	}
	
	public TransMode getTransMode() {
		return mMode;
	}
	
	public boolean isLogIndexVaLid (int logIndex) {
		// Log indices are 1-based: valid values run from 1 to mLogNum inclusive.
		if (mLogNum < logIndex || logIndex < 1) {
			return false;
		}
		return true;
	}
	
	protected int setLogFmt (LogType type, TransMode mode, int logNum, byte[] fmt, int fmtLen) {
		mType = type;
		mLogNum = logNum;
		mMode = mode;
		mLogList.clear();
		logDataLen = 0;
		// A load log gets three fixed leading fields of 2, 6 and 6 bytes, hence the 14 bytes added
		// up front.
		if (type == LogType.LOAD_LOG) {
			mLogList.add(addLogFmt("P1,P2值", 2, HEX_TYPE));
			mLogList.add(addLogFmt("圈存前EC余额", 6, AMOUT_TYPE));
			mLogList.add(addLogFmt("圈存后EC余额", 6, AMOUT_TYPE));
			logDataLen += 14;
		}
		// Parsing starts at offset 3, so the first three descriptor bytes are never read. Each
		// entry is a one- or two-byte tag followed by a length byte. The length is checked per
		// tag, with a distinct negative code for each failure.
		int idx = 3;
		while (idx < fmtLen) {
			switch (fmt[idx++] & 0xff) {
			case 0x9F:
				switch (fmt[idx++] & 0xff) {
				case 0x4E:
					if (fmt[idx] > 20) {
						return -7;	//终端给的商户名称不能超过20个字节
					}
					mLogList.add(addLogFmt("商户名称", fmt[idx], HZ_TYPE));
					break;
				case 0x21:
					if (fmt[idx] != 3) {
						return -3;	//交易时间的fmt[idx]域不等于3个字节
					}
					mLogList.add(addLogFmt("交易时间", fmt[idx], TIME_TYPE));
					break;
				case 0x02:
					if (fmt[idx] != 6) {
						return -4;
					}
					mLogList.add(addLogFmt("授权金额", fmt[idx], AMOUT_TYPE));
					break;
				case 0x03:
					if (fmt[idx] != 6) {
						return -5;
					}
					mLogList.add(addLogFmt("其他金额", fmt[idx], AMOUT_TYPE));
					break;
				case 0x1A:
					if (fmt[idx] != 2) {
						return -6;
					}
					mLogList.add(addLogFmt("终端国家代码", fmt[idx], HEX_TYPE));
					break;
				case 0x36:
					if (fmt[idx] != 2) {
						return -8;
					}
					mLogList.add(addLogFmt("交易计数器", fmt[idx], COUNT_TYPE));
					break;
				default: return -9;
				}
				break;
			case 0x9A:
				if (fmt[idx] != 3) {
					return -1;
				}
				mLogList.add(addLogFmt("交易日期", fmt[idx], DATE_TYPE));
				break;
			case 0x9C:
				if (fmt[idx] != 1) {
					return -2;
				}
				mLogList.add(addLogFmt("交易类型", fmt[idx], TRANS_TYPE));
				break;
			case 0x5F:
				if (fmt[idx++] == 0x2A) {
					if (fmt[idx] != 2) {
						return -10;
					}
					mLogList.add(addLogFmt("交易货币代码", fmt[idx], HEX_TYPE));
				}
				break;
			default: return -11;
			}
			// Every entry's length byte is added to the record size, and idx then steps past it.
			logDataLen += fmt[idx++];
		}
		// Example: descriptor bytes 9A 03 9C 01 from offset 3 give two fields and logDataLen 4,
		// and idx ends at 7. With fmtLen 7 the result is 0; a larger idx means the last entry ran
		// past fmtLen and gives -12.
		return (idx > fmtLen) ? -12 : 0;
	}
	
	private LogFmt addLogFmt (String strTitle, int len, int type) {
		LogFmt tmp = new LogFmt();
		tmp.title = strTitle;
		tmp.len = len;
		tmp.type = type;
		return tmp;
	}
	
	private String getTransType (byte type) {
		// OR-ing 0xffffff00 forces eight hex digits, so substring(6) keeps the last two with zero
		// padding: 0x0A gives "ffffff0a" and then "0a".
		String str = Integer.toHexString((type & 0x000000FF) | 0xffffff00);
		return str.substring(6);
	}
	
	protected int setLogData (byte[] data, int dataLen) {
		int index = 0;
		int idx = 0;
		long dAmout;
		String str;
		resetLog();
		while (idx < mLogList.size()) {
			switch(mLogList.get(idx).type) {
			case AMOUT_TYPE:
				// The amount is treated as hundredths: 12345 becomes "123.45", and 5 becomes
				// "0.05" because of the two-digit padding.
				dAmout = ArqConverts.bcd2Dec(data, index, mLogList.get(idx).len);
				// 分数部分补足两位
				str = (dAmout / 100) + "." + String.format("%02d", dAmout % 100);
				mLogData.add(str);
				break;
			case HZ_TYPE:
				try {
					mLogData.add(new String(data, index, mLogList.get(idx).len, "GB2312"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case HEX_TYPE:
				mLogData.add(ArqConverts.bytesToHexString(data, index, mLogList.get(idx).len));
				break;
			case TRANS_TYPE:
				mLogData.add(getTransType(data[index]));
				break;
			case DATE_TYPE:
				// Each byte is shown as two hex digits, so BCD bytes read as decimal: 24 03 15
				// gives 24年03月15日.
				str = ArqConverts.bytesToHexString(data, index, 1);
				str += "年";
				str += ArqConverts.bytesToHexString(data, index + 1, 1);
				str += "月";
				str += ArqConverts.bytesToHexString(data, index + 2, 1);
				str += "日";
				mLogData.add(str);
				break;
			case COUNT_TYPE:
				mLogData.add(ArqConverts.bytesToHexString(data, index, mLogList.get(idx).len));
				break;
			case TIME_TYPE:
				str = ArqConverts.bytesToHexString(data, index, 1);
				str += ":";
				str += ArqConverts.bytesToHexString(data, index + 1, 1);
				str += ":";
				str += ArqConverts.bytesToHexString(data, index + 2, 1);
				mLogData.add(str);
				break;
			}
			// The read offset advances by each field's declared length whatever its type.
			index += mLogList.get(idx++).len;
		}
		// Succeeds only when the field lengths consume exactly dataLen bytes.
		return (dataLen == index) ? 0 : -1;
	}
	
	private static class LogFmt implements Parcelable {
		public String title;
		public int len;
		public int type;
		
		public LogFmt () {
			
		}

		public LogFmt (Parcel in) {
			super();
			title = in.readString();
			len = in.readInt();
			type = in.readInt();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel in, int flag) {
			in.writeString(title);
			in.writeInt(len);
			in.writeInt(type);
		}
		
		public static final Creator<LogFmt> CREATOR = new Creator<LogFmt>(){

			@Override
			public LogFmt createFromParcel(Parcel in) {
				return new LogFmt(in);
			}
			@Override
			public LogFmt[] newArray(int size) {
				return new LogFmt[size];
			}
		};
	}
}
