/*
 * Runs hashing, DES and 3DES, MAC, PIN and track or data encryption on the remote side by sending
 * requests through the inherited sendRecvMessage and reading the replies. Each public method
 * checks its buffers, builds a fresh ArqSimpleTransceiver, sets its timeout and appends parameters
 * in a fixed order. It then sends command type 0x06 with a per-operation subcommand, checks the
 * reply status and copies frame data into the caller's buffer. Results are int codes: -1 for a
 * failed exchange, -2 mostly for bad arguments, and other negatives for status or length
 * mismatches, while some methods return the output length on success. Only the two hash methods
 * split their input over several frames.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ArqEncryption extends ArqServerFunction {
	
	/**
	 * Command type shared by every request in this class; each method pairs it with one of the
	 * subcommand codes below when calling sendRecvMessage.
	 */
	private static final byte CMD_TYPE_ENCRYPTION = (byte) 0x06;
	
	/**
	 * Subcommand codes, one per public method, in the same order as the methods from sha1 through
	 * commTrackEncrypt.
	 */
	private static final byte CMD_ENCRYPTION_SHA1 = (byte) 0x01;
	private static final byte CMD_ENCRYPTION_SHA256 = (byte) 0x02;
	private static final byte CMD_ENCRYPTION_DES = (byte) 0x03;
	private static final byte CMD_ENCRYPTION_3DES = (byte) 0x04;
	private static final byte CMD_ENCRYPTION_MAC = (byte) 0x05;
	private static final byte CMD_ENCRYPTION_PIN = (byte) 0x06;
	private static final byte CMD_ENCRYPTION_TRACK = (byte) 0x07;
	private static final byte CMD_ENCRYPTION_COMM_PIN = (byte) 0x08;
	private static final byte CMD_ENCRYPTION_COMM_MAC=(byte)0X09;
	private static final byte CMD_ENCRYPTION_COMM_DATA=(byte)0X0A;
	private static final byte CMD_ENCRYPTION_COMM_TRACK=(byte)0X0B;
	private static final short MIDLE_FRAME_RECV_SUCCESS = 0x0000;
	/**
	 * Status values compared with getFrameRespond(); the DES and 3DES pairs are turned into -3 for
	 * a key setup failure and -4 for an operation failure by desOperation and des3Operation.
	 */
	private static final short ENCRYPTION_SUCCESS = 0x0000;
	private static final short ENCRYPTION_DES_SETKEY_ERROR = 0x0601;
	private static final short ENCRYPTION_DES_OPERATION_ERROR = 0x0602;
	private static final short ENCRYPTION_3DES_SETKEY_ERROR = 0x0603;
	private static final short ENCRYPTION_3DES_OPERATION_ERROR = 0x0604;
	
	/**
	 * Hands the context and service to ArqServerFunction, whose sendRecvMessage every operation
	 * here uses.
	 */
	public ArqEncryption(Context ctx, ArqService arqService) {
		super(ctx, arqService);
	}
	
	/************************************************************************
	 *
	 * int sha1(IN byte* msg, IN int msglen, OUT byte* sha1buf)
	 * 1. 参数  msg   [IN]  输入的消息
	 *          msglen[IN]  消息的长度
	 *          sha1buf[OUT] 得到的结果buf
	 * 2. 结果：输入msg经过sha1算法后，得到的20个字节的结果数据；
	 * 3. 描述：该函数的功能是输出msg经过sha1算法后得到的20个字节的结果，即哈希结果
	 * 4. 返回值: =0 计算成功；<0 失败
	 */
	public int sha1(byte[] msg, int msglen, byte[] sha1buf)
	{
		// Streams msglen bytes in frames of at most 1023 bytes and takes the 20-byte digest from
		// the reply to the last frame. Returns 0 on success, -1 on a failed exchange, -2 on bad
		// arguments, -3 on a frame-count mismatch, -4 on a non-zero reply status and -5 on an
		// unexpected final reply.
		final String TAG = ArqEncryption.class.getSimpleName() + ".sha1";
		
		// Only the first msglen bytes are sent, so msg may be longer than msglen.
		if (msg == null || msg.length < msglen)
		{
			if (msg == null)
				Log.e(TAG, "Bad args: msg == null.");
			else
				Log.e(TAG, "Bad args: msg.length = " + msg.length + "; msglen = " + msglen);
			return -2;
		}
		if (sha1buf == null || sha1buf.length < 20)
		{
			if (sha1buf == null)
				Log.e(TAG, "Bad args: sha1buf == null.");
			else
				Log.e(TAG, "Bad args: sha1buf.length = " + sha1buf.length + " < 20");
			return -2;
		}

		int ret;
		int frCount = 0;
		short respond;
		
		// Staging buffer for one frame; its 1023-byte size matches the chunk limit below.
		byte[] tmp_buf = new byte[1023];
		byte[] bcd2 = new byte[2];
		// One transceiver is reused for every frame of the message, and the last reply left in it
		// is read after the loop.
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		trans.setArqTimeOut();
		// judge stays true until the first non-final frame is tagged, so only that frame is marked
		// as the start.
		boolean judge = true;
		int remain = msglen;
		int offset = 0;
		do
		{
			int len;
			int type;
			if (remain > 1023)
				len = 1023;
			else
				len = remain;
			// Frame types are 0 for the first of several frames, 1 for a middle frame and 2 for
			// the last, and a message that fits in one frame is sent only as type 2. For msglen =
			// 2500 the frames are 1023 bytes (type 0), 1023 (type 1) and 454 (type 2). With msglen
			// = 0 one empty type-2 frame is still sent, because the do-while body runs once.
			if ((remain - len) == 0) // end frame
			{
				type = 2;
			}
			else
			{
				if (judge == true)
				{
					type = 0;
					judge = false;
				}
				else
					type = 1;
			}
			// Each frame carries the type byte followed by the chunk bytes.
			trans.appendParameter((byte) type);
			for (int i = 0; i < len; ++i)
				tmp_buf[i] = msg[i + offset];
			trans.appendParameter(tmp_buf, len);
			ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_SHA1, trans);
			if (ret < 0)
			{
				Log.e(TAG, "IO Error!");
				ret = -1;
				return ret;
			}
			++frCount;
			respond = trans.getFrameRespond();
			if (respond != 0)
			{
				Log.e(TAG, "return frame with respond = " + respond);
				return -4;
			}
			// Every reply starts with a two-byte counter, decoded by bcd2Dec, of the frames the
			// device has received. It must equal frCount, the number of frames sent so far, or the
			// exchange is out of step and -3 is returned.
			trans.getFrameData(bcd2, 0, 2);
			int retCount = (int) ArqConverts.bcd2Dec(bcd2, 2);
			if (retCount != frCount)
			{
				Log.e(TAG, "return frame Count = " + retCount + " != " + frCount);
				return -3;
			}
			remain -= len;
			offset += len;
		} while (remain > 0);	

		// Only the reply to the last frame is checked here: 2 counter bytes plus the 20-byte
		// digest make 22, and the digest is copied from frame offset 2.
		ret = trans.getFrameDataLen();
		if (ret == 22)
		{
			ret = trans.getFrameData(sha1buf, 2, 20);
			if (ret == 20)
			{
				return 0;
			}
		}
		else
		{
			Log.e(TAG, "Frame data length != 22.");
		}
		
		// Reached when the final reply has the wrong length or fewer than 20 digest bytes could be
		// copied.
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -5;
	}
	
	/************************************************************************
	 *
	 * sha256计算
	 * msg为需要计算的消息
	 * msglen为msg的长度
	 * sha256buf为得到的计算结果
	 * 返回值: 
	 *      =0     为一切正常，计算成功
	 *      <0     失败
	 */
	public int sha256(byte[] msg, int msglen, byte[] sha256buf)
	{
		// Uses the same framing and frame-count checks as sha1, with the SHA-256 subcommand and a
		// 32-byte digest; the return codes match sha1.
		final String TAG = ArqEncryption.class.getSimpleName() + ".sha256";
		
		if (msg == null || msg.length < msglen)
		{
			if (msg == null)
				Log.e(TAG, "Bad args: msg == null.");
			else
				Log.e(TAG, "Bad args: msg.length = " + msg.length + "; msglen = " + msglen);
			return -2;
		}
		if (sha256buf == null || sha256buf.length < 32)
		{
			if (sha256buf == null)
				Log.e(TAG, "Bad args: sha256buf == null.");
			else
				Log.e(TAG, "Bad args: sha256buf.length = " + sha256buf.length + " < 32");
			return -2;
		}

		int ret;
		int frCount = 0;
		short respond;
		
		byte[] tmp_buf = new byte[1023];
		byte[] bcd2 = new byte[2];
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		trans.setArqTimeOut();
		boolean judge = true;
		int remain = msglen;
		int offset = 0;
		do
		{
			int len;
			int type;
			if (remain > 1023)
				len = 1023;
			else
				len = remain;
			if (remain - len == 0) // end frame
			{
				type = 2;
			}
			else
			{
				if (judge == true)
				{
					type = 0;
					judge = false;
				}
				else
					type = 1;
			}
			trans.appendParameter((byte) type);
			for (int i = 0; i < len; ++i)
				tmp_buf[i] = msg[i + offset];
			trans.appendParameter(tmp_buf, len);
			ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_SHA256, trans);
			if (ret < 0)
			{
				Log.e(TAG, "IO Error!");
				ret = -1;
				return ret;
			}
			++frCount;
			respond = trans.getFrameRespond();
			if (respond != 0)
			{
				Log.e(TAG, "return frame with respond = " + respond);
				return -4;
			}
			trans.getFrameData(bcd2, 0, 2);
			int retCount = (int) ArqConverts.bcd2Dec(bcd2, 2);
			if (retCount != frCount)
			{
				Log.e(TAG, "return frame Count = " + retCount + " != " + frCount);
				return -3;
			}
			remain -= len;
			offset += len;
		} while (remain > 0);	

		// The last reply must hold 2 counter bytes plus 32 digest bytes, 34 in all.
		ret = trans.getFrameDataLen();
		if (ret == 34)
		{
			ret = trans.getFrameData(sha256buf, 2, 32);
			if (ret == 32)
			{
				return 0;
			}
		}
		else
		{
			Log.e(TAG, "Frame data length != 34.");
		}
		
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -5;
	}
	
	/************************************************************************
	 *
	 * DES/解密计算(加密结果，即加密后的密文长度不变)
	 * mode   0  为加密操作
	 *        1  为解密操作
	 * keybuf 为密钥(长度固定为8个字节)
	 * databuf为需要计算的明文
	 * datalen为明文的长度，值需要为8的倍数
	 * recbuf 为计算后得到的密文
	 * 返回值: 
	 *      >=0    计算成功，为得到的结果长度
	 *      <0     失败
	 */
	public int desOperation(int mode, byte[] keybuf, byte[] databuf, int datalen, byte[] recbuf)
	{
		// Runs single DES remotely by sending the mode, the first 8 key bytes and datalen data
		// bytes in one frame. On success it copies the whole reply into recbuf and returns its
		// length. Status 0x0601 gives -3, 0x0602 gives -4 and anything else -5, while -1 and -2
		// mean a failed exchange and bad arguments.
		final String TAG = ArqEncryption.class.getSimpleName() + ".desOperation";
		int ret = -2;
		
		if (keybuf == null || keybuf.length < 8)
		{
			if (keybuf == null)
				Log.e(TAG, "Bad args: keybuf == null.");
			else
				Log.e(TAG, "Bad args: keybuf.length = " + keybuf.length + " < 8");
			return -2;
		}
		// datalen must be a multiple of 8, the DES block size; 0 also passes this check.
		if (databuf == null || databuf.length < datalen || datalen % 8 != 0)
		{
			if (databuf == null)
				Log.e(TAG, "Bad args: databuf == null.");
			else if (databuf.length < datalen)
				Log.e(TAG, "Bad args: databuf.length = " + databuf.length + "; datalen = " + datalen);
			else
				Log.e(TAG, "Bad args: datalen % 8 = " + (datalen % 8) + " != 0");
			return -2;
		}
		if (recbuf == null)
		{
			Log.e(TAG, "Bad args: recbuf == null.");
			return -2;
		}
		
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		trans.setArqTimeOut();
		// The parameter order is fixed: one mode byte (0 encrypt, 1 decrypt per the header), then
		// the key, then the data.
		trans.appendParameter((byte) mode);
		trans.appendParameter(keybuf, 8);
		trans.appendParameter(databuf, datalen);
		ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_DES, trans);
		if (ret < 0)
		{
			Log.e(TAG, "IO Error!");
			ret = -1;
			return ret;
		}
		
		short respond = trans.getFrameRespond();
		if (respond == ENCRYPTION_SUCCESS)
		{
			// The copy length comes from the reply, not from datalen; per the header DES keeps the
			// length, so recbuf needs room for datalen bytes.
			int msglen = trans.getFrameDataLen();
			ret = trans.getFrameData(recbuf, 0, msglen);
			if (ret == msglen)
				return ret;
		}
		// A success status whose data could not be copied in full also falls through to here and
		// ends in the -5 branch.
		if (respond == ENCRYPTION_DES_SETKEY_ERROR)
		{
			Log.e(TAG, "set des key failed.");
			return -3;
		}
		else if (respond == ENCRYPTION_DES_OPERATION_ERROR)
		{
			Log.e(TAG, "des operation failed.");
			return -4;
		}
		else
		{
			Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
			return -5;
		}
	}
	
	/************************************************************************
	 *
	 * 3DES/解密计算(加密结果，即加密后的密文长度不变)
	 * mode   0  为加密操作
	 *        1  为解密操作
	 * keybuf 为密钥，可以是16字节或者24字节
	 * keylen 是密钥的长度，当为16字节时是双倍长度模式，当为24字节时是三倍
	 *       长度模式
	 * databuf为需要计算的明文
	 * datalen为明文的长度，值需要为8的倍数
	 * recbuf 为计算后得到的密文
	 * 返回值: 
	 *      >=0    计算成功，为得到的结果长度
	 *      <0     失败
	 */
	public int des3Operation(int mode, byte[] keybuf, int keylen, byte[] databuf, int datalen, byte[] recbuf)
	{
		// Works like desOperation but for 3DES, with a 16- or 24-byte key and a key-length byte
		// sent between the mode byte and the key. Status 0x0603 gives -3 and 0x0604 gives -4.
		final String TAG = ArqEncryption.class.getSimpleName() + ".des3Operation";
		int ret = -2;
		
		if (keybuf == null || keybuf.length < keylen)
		{
			if (keybuf == null)
				Log.e(TAG, "Bad args: keybuf == null.");
			else
				Log.e(TAG, "Bad args: keybuf.length = " + keybuf.length + " < keylen = " + keylen);
			return -2;
		}
		if (keylen != 16 && keylen != 24)
		{
			Log.e(TAG, "Only 16/24-Bytes keylen allowed. keylen = " + keylen);
			return -2;
		}
		if (databuf == null || databuf.length < datalen || datalen % 8 != 0)
		{
			if (databuf == null)
				Log.e(TAG, "Bad args: databuf == null.");
			else if (databuf.length < datalen)
				Log.e(TAG, "Bad args: databuf.length = " + databuf.length + "; datalen = " + datalen);
			else
				Log.e(TAG, "Bad args: datalen % 8 = " + (datalen % 8) + " != 0");
			return -2;
		}
		if (recbuf == null)
		{
			Log.e(TAG, "Bad args: recbuf == null.");
			return -2;
		}
		
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		trans.setArqTimeOut();
		trans.appendParameter((byte) mode);
		// This byte tells the device double-length (16) or triple-length (24) key mode.
		trans.appendParameter((byte) keylen);
		trans.appendParameter(keybuf, keylen);
		trans.appendParameter(databuf, datalen);
		ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_3DES, trans);
		if (ret < 0)
		{
			Log.e(TAG, "IO Error!");
			ret = -1;
			return ret;
		}
		
		short respond = trans.getFrameRespond();
		if (respond == ENCRYPTION_SUCCESS)
		{
			int msglen = trans.getFrameDataLen();
			ret = trans.getFrameData(recbuf, 0, msglen);
			if (ret == msglen)
				return ret;
		}
		if (respond == ENCRYPTION_3DES_SETKEY_ERROR)
		{
			Log.e(TAG, "set 3des key failed.");
			return -3;
		}
		else if (respond == ENCRYPTION_3DES_OPERATION_ERROR)
		{
			Log.e(TAG, "3des operation failed.");
			return -4;
		}
		else
		{
			Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
			return -5;
		}
	}
	
	/*******************************************************************************
	 *mac计算
	 *index 是密钥的位置
	 *macbuf为需要计算mac的明文
	 *maclen为明文的字节长度
	 *parabuf 附加参数字段，可以为空
	 *paralen 附加参数字段的长度，可以为0
	 *recbuf为返回的8个字节的MAC的值
	 *返回值: 
	 *      =0     为一切正常，计算成功
	 *      =其它  失败
	*/
	public int macCalculate(int index, byte[] macbuf, int maclen, byte[] parabuf, int paralen, byte[] recbuf)
	{
		// Asks the device for an 8-byte MAC over maclen bytes using the key at position index,
		// optionally with extra parameter bytes. Returns 0 with the MAC in recbuf, -1 on a failed
		// exchange, -2 on bad arguments, -3 on a failed status or wrong length, or any non-zero
		// value from check83TypeRespond.
		final String TAG = ArqEncryption.class.getSimpleName() + ".macCalculate";
		int ret = -2;
		
		if (macbuf == null || macbuf.length < maclen)
		{
			if (macbuf == null)
				Log.e(TAG, "Bad args: macbuf == null.");
			else
				Log.e(TAG, "Bad args: macbuf.length = " + macbuf.length + " < maclen = " + maclen);
			return -2;
		}
		if (recbuf == null || recbuf.length < 8)
		{
			if (recbuf == null)
				Log.e(TAG, "Bad args: recbuf == null.");
			else
				Log.e(TAG, "Bad args: recbuf.length = " + recbuf.length + " < 8");
			return -2;
		}
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		trans.setArqTimeOut();
		// The request is the index byte, a 2-byte BCD length, the data, a 2-byte BCD parameter
		// length and the parameter bytes. trackEncrypt, commMac and commDataEncrypt use the same
		// layout, as does commTrackEncrypt with a packed body.
		trans.appendParameter((byte) index);
		trans.appendParameterDec2Bcd(maclen, 2);
		trans.appendParameter(macbuf, maclen);
		// A null parabuf or non-positive paralen sends a zero length and no parameter bytes, so
		// callers may leave out extra parameters.
		if (parabuf == null || paralen <= 0)
		{
			trans.appendParameterDec2Bcd(0, 2);
		}
		else
		{
			// Returning here drops the partly built transceiver without sending anything.
			if (paralen > parabuf.length)
			{
				Log.e(TAG, "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
				return -2;
			}
			trans.appendParameterDec2Bcd(paralen, 2);
			trans.appendParameter(parabuf, paralen);
		}
		ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_MAC, trans);
		if (ret < 0)
		{
			Log.e(TAG, "IO Error!");
			ret = -1;
			return ret;
		}
		
		// check83TypeRespond runs before the status check, and any non-zero result is returned to
		// the caller unchanged instead of being mapped to this method's codes.
		ret = trans.check83TypeRespond();
		if (ret != 0)
		{
			return ret;
		}
		
		short respond = trans.getFrameRespond();
		if (respond == ENCRYPTION_SUCCESS)
		{
			// Only a reply of exactly 8 bytes is accepted.
			ret = trans.getFrameDataLen();
			if (ret == 8)
			{
				ret = trans.getFrameData(recbuf, 0, 8);
				if (ret == 8)
				{
					return 0;
				}
			}
			else
			{
				Log.e(TAG, "Frame data length = " + ret + " != 8");
			}
		}
		
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -3;
	}
	
	/**
	 *  密码输入
	 * @param password 输入的密码
	 * @param pan		 卡号
	 * @param retPin 返回加密后的8字节密文
	 * @return 0 成功，其它为失败
	 */
	public int pinCipherText(int index, String password, String pan, byte[] retPin)
	{
		// Sends a password of 4 to 12 characters and an optional card number, and returns the
		// 8-byte ciphertext in retPin. The return codes follow macCalculate.
		final String TAG = ArqEncryption.class.getSimpleName() + ".pinCipherText";
		int ret = 0;
		
		// Lengths outside 4 to 12 are rejected before anything is sent; a 3-digit password, for
		// example, returns -2.
		if (password == null || password.length() < 4
				|| password.length() > 12)
		{
			if (password == null)
				Log.e(TAG, "Bad args: password == null.");
			else
				Log.e(TAG, "Bad args: password.length = " + password.length());
			return -2;
		}
		
		if (retPin == null || retPin.length < 8)
		{
			if (retPin == null)
				Log.e(TAG, "Bad args: retPin == null.");
			else
				Log.e(TAG, "Bad args: retPin.length = " + retPin.length);
			return -2;
		}
		
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		trans.setArqTimeOut();
		trans.appendParameter((byte) index);
		// The layout is the index byte, the password length byte and the password bytes, then the
		// pan length byte and the pan bytes.
		trans.appendParameter((byte) password.length());
		trans.appendParameter(password.getBytes(), password.length());
		// With no pan a single zero length byte is sent, so the field is still present.
		if (pan != null)
		{
			trans.appendParameter((byte) pan.length());
			trans.appendParameter(pan.getBytes(), pan.length());
		}
		else
		{
			trans.appendParameter((byte) 0);
		}
		ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_PIN, trans);
		if (ret < 0)
		{
			Log.e(TAG, "IO Error!");
			ret = -1;
			return ret;
		}
		
		ret = trans.check83TypeRespond();
		if (ret != 0)
		{
			return ret;
		}
		
		short respond = trans.getFrameRespond();
		if (respond == ENCRYPTION_SUCCESS)
		{
			ret = trans.getFrameDataLen();
			if (ret == 8)
			{
				ret = trans.getFrameData(retPin, 0, 8);
				if (ret == 8)
				{
					return 0;
				}
			}
			else
			{
				Log.e(TAG, "Frame data length = " + ret + " != 8");
			}
		}
		
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -3;
	}

	/************************************************************************
	 *
	 * 磁道计算
	 * index 是密钥的位置
	 * in为需要加密的数据
	 * inlen为需要加密数据的长度
	 * recbuf为加密后的结果
	 * parabuf 附加参数字段，可以为空
	 * paralen 附加参数字段的长度，可以为0
	 * 返回值: 成功时返回加密后数据的长度
	 *        <0  失败
	 */
	public int trackEncrypt(int index, byte[] in, int inlen, byte[] parabuf, int paralen, byte[] recbuf)
	{
		// Encrypts inlen bytes with the key at index using the macCalculate request layout, but
		// accepts a reply of any length. On success it returns the number of bytes copied into
		// recbuf; it returns -2 if the reply is longer than recbuf and -3 on a failed status.
		final String TAG = ArqEncryption.class.getSimpleName() + ".trackCalculate";
		int ret = -2;
		
		if (in == null || in.length < inlen)
		{
			if (in == null)
				Log.e(TAG, "Bad args: macbuf == null.");
			else
				Log.e(TAG, "Bad args: macbuf.length = " + in.length + " < maclen = " + inlen);
			return -2;
		}
		// recbuf must hold at least 8 bytes up front; the real limit is checked against the reply
		// length after the exchange.
		if (recbuf == null || recbuf.length < 8)
		{
			if (recbuf == null)
				Log.e(TAG, "Bad args: recbuf == null.");
			else
				Log.e(TAG, "Bad args: recbuf.length = " + recbuf.length + " < 8");
			return -2;
		}
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		trans.setArqTimeOut();
		trans.appendParameter((byte) index);
		trans.appendParameterDec2Bcd(inlen, 2);
		trans.appendParameter(in, inlen);
		if (parabuf == null || paralen <= 0)
		{
			trans.appendParameterDec2Bcd(0, 2);
		}
		else
		{
			if (paralen > parabuf.length)
			{
				Log.e(TAG, "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
				return -2;
			}
			trans.appendParameterDec2Bcd(paralen, 2);
			trans.appendParameter(parabuf, paralen);
		}
		ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_TRACK, trans);
		if (ret < 0)
		{
			Log.e(TAG, "IO Error!");
			ret = -1;
			return ret;
		}
		
		ret = trans.check83TypeRespond();
		if (ret != 0)
		{
			return ret;
		}
		
		short respond = trans.getFrameRespond();
		if (respond == ENCRYPTION_SUCCESS)
		{
			// ret now holds the reply length, which becomes the return value when it fits.
			ret = trans.getFrameDataLen();
			if (recbuf != null && ret <= recbuf.length)
			{
				trans.getFrameData(recbuf, 0, ret);
			}
			else
			{
				Log.e(TAG, "Bad args: recbuf == null || ret > recbuf.length");
				return -2;
			}
		}
		else
		{
			Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
			return -3;
		}
		return ret;
	}
	
	/**
	 * 通用密码输入
	 */
	
	public int commPinInput(int index, PinInput_II pinInput, int paraLen, byte[] para,byte[]pin)
	{
		// Starts a pin entry described by pinInput and waits for an 8-byte result in pin. Unlike
		// the other methods, the wait uses pinInput's timeout in seconds converted to
		// milliseconds, so 60 s becomes 60000 ms.
		final String TAG = "pinInput";

		int ret = -2;
		
		if (pinInput == null)
		{
			Log.e(TAG, "Bad args: result = " + pinInput);
			return -2;
		}
		

		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		trans.setArqTimeOut(pinInput.getTimeOutS()*1000);

		
		trans.appendParameter((byte) index);
		// pinInput.outParam writes its settings into out from offset 0 and returns the byte count,
		// and that many bytes are appended, so the settings must fit in 128 bytes.
		byte[]out=new byte[128];
	    int inLenLen=pinInput.outParam(out,0);
		trans.appendParameter(out,inLenLen);
		// Extra parameters follow the same zero-length rule as macCalculate.
		if (para == null || paraLen <= 0)
		{
			trans.appendParameterDec2Bcd(0, 2);
		}
		else
		{
			if (paraLen > para.length)
			{
				Log.e(TAG, "Bad args: parabuf.length = " + para.length + "; paralen = " + paraLen);
				return -2;
			}
			trans.appendParameterDec2Bcd(paraLen, 2);
			trans.appendParameter(para, paraLen);
		}
		ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_PIN, trans);
		if (ret < 0)
		{
			Log.e(TAG, "IO Error!");
			ret = -1;
			return ret;
		}
		
		ret = trans.check83TypeRespond();
		if (ret != 0)
		{
			return ret;
		}
		
		short respond = trans.getFrameRespond();
		if (respond == ENCRYPTION_SUCCESS)
		{
			// Only an 8-byte reply is copied; any other length or status ends with -3.
			ret = trans.getFrameDataLen();
			if (ret == 8)
			{
				ret = trans.getFrameData(pin, 0, 8);
				if (ret == 8)
				{
					return 0;
				}
			}
			else
			{
				Log.e(TAG, "Frame data length = " + ret + " != 8");
			}
		}
		Log.e(TAG, "serious error: respond = " + respond + "; ret = " + ret);
		return -3;
	}
	
	public int commMac(int index, byte[] macbuf, int maclen, byte[] parabuf, int paralen, byte[] recbuf)
	{
		// Uses the same request, checks and return codes as macCalculate, sent with the COMM_MAC
		// subcommand.
		final String TAG = ArqEncryption.class.getSimpleName() + ".macCalculate";
		int ret = -2;
		
		if (macbuf == null || macbuf.length < maclen)
		{
			if (macbuf == null)
				Log.e(TAG, "Bad args: macbuf == null.");
			else
				Log.e(TAG, "Bad args: macbuf.length = " + macbuf.length + " < maclen = " + maclen);
			return -2;
		}
		if (recbuf == null || recbuf.length < 8)
		{
			if (recbuf == null)
				Log.e(TAG, "Bad args: recbuf == null.");
			else
				Log.e(TAG, "Bad args: recbuf.length = " + recbuf.length + " < 8");
			return -2;
		}
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		trans.setArqTimeOut();
		trans.appendParameter((byte) index);
		trans.appendParameterDec2Bcd(maclen, 2);
		trans.appendParameter(macbuf, maclen);
		if (parabuf == null || paralen <= 0)
		{
			trans.appendParameterDec2Bcd(0, 2);
		}
		else
		{
			if (paralen > parabuf.length)
			{
				Log.e(TAG, "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
				return -2;
			}
			trans.appendParameterDec2Bcd(paralen, 2);
			trans.appendParameter(parabuf, paralen);
		}
		ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_MAC, trans);
		if (ret < 0)
		{
			Log.e(TAG, "IO Error!");
			ret = -1;
			return ret;
		}
		
		ret = trans.check83TypeRespond();
		if (ret != 0)
		{
			return ret;
		}
		
		short respond = trans.getFrameRespond();
		if (respond == ENCRYPTION_SUCCESS)
		{
			ret = trans.getFrameDataLen();
			if (ret == 8)
			{
				ret = trans.getFrameData(recbuf, 0, 8);
				if (ret == 8)
				{
					return 0;
				}
			}
			else
			{
				Log.e(TAG, "Frame data length = " + ret + " != 8");
			}
		}
		
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -3;
	}
	
	public int commDataEncrypt(int index, byte[] in, int inlen, byte[] parabuf, int paralen, byte[] recbuf)
	{
		// Uses the same request layout and reply handling as trackEncrypt, sent with the COMM_DATA
		// subcommand, and returns the reply length on success.
		final String TAG = ArqEncryption.class.getSimpleName() + ".trackCalculate";
		int ret = -2;
		
		if (in == null || in.length < inlen)
		{
			if (in == null)
				Log.e(TAG, "Bad args: macbuf == null.");
			else
				Log.e(TAG, "Bad args: macbuf.length = " + in.length + " < maclen = " + inlen);
			return -2;
		}
		if (recbuf == null || recbuf.length < 8)
		{
			if (recbuf == null)
				Log.e(TAG, "Bad args: recbuf == null.");
			else
				Log.e(TAG, "Bad args: recbuf.length = " + recbuf.length + " < 8");
			return -2;
		}
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		trans.setArqTimeOut();
		trans.appendParameter((byte) index);
		trans.appendParameterDec2Bcd(inlen, 2);
		trans.appendParameter(in, inlen);
		if (parabuf == null || paralen <= 0)
		{
			trans.appendParameterDec2Bcd(0, 2);
		}
		else
		{
			if (paralen > parabuf.length)
			{
				Log.e(TAG, "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
				return -2;
			}
			trans.appendParameterDec2Bcd(paralen, 2);
			trans.appendParameter(parabuf, paralen);
		}
		ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_DATA, trans);
		if (ret < 0)
		{
			Log.e(TAG, "IO Error!");
			ret = -1;
			return ret;
		}
		
		ret = trans.check83TypeRespond();
		if (ret != 0)
		{
			return ret;
		}
		
		short respond = trans.getFrameRespond();
		if (respond == ENCRYPTION_SUCCESS)
		{
			ret = trans.getFrameDataLen();
			if (recbuf != null && ret <= recbuf.length)
			{
				trans.getFrameData(recbuf, 0, ret);
			}
			else
			{
				Log.e(TAG, "Bad args: recbuf == null || ret > recbuf.length");
				return -2;
			}
		}
		else
		{
			Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
			return -3;
		}
		return ret;
	}

	public int commTrackEncrypt(int index, String track2,String track3, byte[] parabuf, int paralen, byte[] recbuf)
	{
		// Encrypts track data given as strings, with track2 required and track3 optional. Both are
		// packed into one body, sent after its 2-byte BCD length and before the optional
		// parameters, and the reply is handled as in trackEncrypt.
		final String TAG = ArqEncryption.class.getSimpleName() + ".trackCalculate";
		int ret = -2;
		
		// A null track2 is rejected with -2 without logging.
		if (track2 == null)
		{
				return -2;
		}
		if (recbuf == null|| recbuf.length < 8)
		{
			if (recbuf == null)
				Log.e(TAG, "Bad args: recbuf == null.");
			else
				Log.e(TAG, "Bad args: recbuf.length = " + recbuf.length + " < 8");
			return -2;
		}
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		trans.setArqTimeOut();
		trans.appendParameter((byte) index);

				// 磁道数据: track2长度 + track2 + track3长度 + track3 (GBK编码)
				ByteArrayOutputStream OutputStream = null;
				try {
					OutputStream = new ByteArrayOutputStream();
					// Each length prefix is one byte holding the GBK byte count, not the character
					// count.
					OutputStream.write((byte) track2.getBytes("GBK").length);
					OutputStream.write(track2.getBytes("GBK"));
					if (track3!=null){
						OutputStream.write((byte) track3.getBytes("GBK").length);
						OutputStream.write(track3.getBytes("GBK"));
					}else{
						OutputStream.write(0);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The BCD length covers the whole packed body, 6 in the example above.
				trans.appendParameterDec2Bcd(OutputStream.toByteArray().length, 2);
		trans.appendParameter(OutputStream.toByteArray(), OutputStream.toByteArray().length);
		if (parabuf == null || paralen <= 0)
		{
			trans.appendParameterDec2Bcd(0, 2);
		}
		else
		{
			if (paralen > parabuf.length)
				{
					Log.e(TAG, "Bad args: parabuf.length = " + parabuf.length + "; paralen = " + paralen);
					return -2;
				}
				trans.appendParameterDec2Bcd(paralen, 2);
				trans.appendParameter(parabuf, paralen);
			}
		ret = sendRecvMessage(CMD_TYPE_ENCRYPTION, CMD_ENCRYPTION_COMM_TRACK, trans);
		if (ret < 0)
		{
			Log.e(TAG, "IO Error!");
			ret = -1;
			return ret;
		}
		
		ret = trans.check83TypeRespond();
		if (ret != 0)
		{
			return ret;
		}
		
		short respond = trans.getFrameRespond();
		if (respond == ENCRYPTION_SUCCESS)
		{
			ret = trans.getFrameDataLen();
			// The reply is copied whole when it fits in recbuf, and its length is returned.
			if (recbuf != null && ret <= recbuf.length)
			{
				trans.getFrameData(recbuf, 0, ret);
			}
			else
			{
				Log.e(TAG, "Bad args: recbuf == null || ret > recbuf.length");
				return -2;
			}
		}
		else
		{
			Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
			return -3;
		}
		return ret;
	}
	
	
	
}
