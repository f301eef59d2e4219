/*
 * Static lookups turn status bytes read from a device into CommEnum values, and turn a
 * CommEnum.TRANSTYPE into the byte code for an EMV transaction type. The three methods share no
 * state and can be called in any order.
 */
package com.mf.mpos.pub;

public class UpayPub {
	public static CommEnum.STARTEMVRESULT convertStartEmvResult(byte ret) {
		CommEnum.STARTEMVRESULT result;
		switch (ret) {
		case -2:
			result = CommEnum.STARTEMVRESULT.FALLBACK;
			break;
		case -1:
			result = CommEnum.STARTEMVRESULT.FAIL;
			break;
		case 0:
			result = CommEnum.STARTEMVRESULT.SUCC;
			break;
		case 1:
			result = CommEnum.STARTEMVRESULT.ACCEPT;
			break;
		case 2:
			result = CommEnum.STARTEMVRESULT.REJECT;
			break;
		case 3:
			result = CommEnum.STARTEMVRESULT.ONLINE;
			break;
		// Any byte outside -2..3 maps to REJECT, the same result as 2.
		default:
			result = CommEnum.STARTEMVRESULT.REJECT;
			break;
		}
		return result;
	}

	public static CommEnum.POSSTATUS convertPosStatus(byte status) {
		CommEnum.POSSTATUS ps;
		switch (status) {
		case -1:
			ps = CommEnum.POSSTATUS.DEFAULT;
			break;
		case 0:
			ps = CommEnum.POSSTATUS.WORKKEYLOAD;
			break;
		case 1:
			ps = CommEnum.POSSTATUS.MAINKEYLOAD;
			break;
		case 2:
			ps = CommEnum.POSSTATUS.KEKLOAD;
			break;
		// Unlisted status bytes fall back to DEFAULT, matching -1.
		default:
			ps = CommEnum.POSSTATUS.DEFAULT;
			break;
		}
		return ps;
	}

	public static byte get_emv_trans_type(CommEnum.TRANSTYPE eTransType) {
		byte ret;
		switch (eTransType) {
		case FUNC_BALANCE:
		case FUNC_ALLIANCE_BALANCE:
			ret = 0x31;
			break;
		case FUNC_SALE:
		case FUNC_QPBOC:
		case FUNC_INSTALMENT:
		case FUNC_BONUS_ALLIANCE:
		case FUNC_BONUS_IIS_SALE:
		case FUNC_EC_PURCHASE:
			ret = 0x00;
			break;
		case FUNC_PREAUTH:
			ret = 0x03;
			break;
		case FUNC_EC_LOAD:
			ret = 0x60;
			break;
		case FUNC_EC_LOAD_CASH:
			ret = 0x63;
			break;
		// FUNC_EC_NOT_BIND_IN and FUNC_EC_NOT_BIND_OUT yield the same code, 0x62.
		case FUNC_EC_NOT_BIND_IN:
			ret = 0x62;
			break;
		case FUNC_EC_NOT_BIND_OUT:
			ret = 0x62;
			break;
		case FUNC_EC_VOID_LOAD_CASH:
			ret = 0x17;
			break;
		case FUNC_EC_BALANCE:
			ret = 0x67;
			break;
		case FUNC_PBOC_LOG:
			ret = 0x0a;
			break;
		case FUNC_LOAD_LOG:
			ret = 0x0b;
			break;
		// Unlisted types yield 0x99; the cast is required because 153 exceeds the byte range, so
		// the stored value is -103.
		default:
			ret = (byte) 0x99;
			break;
		}
		return ret;
	}
}
