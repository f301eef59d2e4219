package android.witsi.arq;

import android.util.Log;

public class ArqMagcTransceiver extends ArqTransceiver {
	private static final String TAG = "ArqMagcTransceiver";
	/* The Params Max Length */
	private static final int ALGO_PARA_MAX = 1006;

	/*
	 * the flag means which parm need to marshal
	 */
	private byte Flag = 7;

	/*
	 * Set flag value that which parm need to marshal
	 * 
	 * @param flag
	 */
	public void setFlag(int flag) {
		this.Flag = (byte) (flag & 0xff);
	}

	/* Which track need to process */
	private byte[] Mask = new byte[10];

	/*
	 * set mask value that which track need to process
	 * 
	 * @param mask : at most 10 bytes are used
	 */
	public void setMask(byte[] mask) {
		// check param
		if (null == mask) {
			Log.e(TAG, "use default mask.");
		} else {
			// check mask length
			int len;
			// Shorter masks overwrite only their own leading bytes; the rest keep earlier values.
			if (mask.length > Mask.length)
				len = Mask.length;
			else
				len = mask.length;
			// copy bytes to internal buffer
			for (int mask_index = 0; mask_index < len; mask_index++) {
				Mask[mask_index] = mask[mask_index];
			}
		}
	}

	// defined the timeout member
	private int Timeout = 5000;

	/**
	 * set the timeout
	 * 
	 * @param value
	 *            - the wait time
	 */
	public void setTimeout(int value) {
		// Zero or negative values reset the timeout to the 5000 default.
		if (value > 0)
			this.Timeout = value;
		else
			this.Timeout = 5000;
	}

	/**
	 * get the current timeout setting.
	 * 
	 * @return - a timeout: unit is millisecond
	 */
	public int getTimeout() {
		return this.Timeout;
	}

	/*
	 * the algorithm identifiers
	 */
	private byte AlgoId = 0;

	/**
	 * set the algorithm identifier, '0' by default
	 * 
	 * @param algoId
	 */
	public void setAlgorithmId(int algoId) {
		AlgoId = (byte) (algoId & 0xff);
	}

	// Algorithm parameters
	private byte[] AlgoParaBuf = null;

	/**
	 * set Algorithm parameters
	 * 
	 * @param para
	 */
	public void setAlgorithmPara(byte[] para) {
		if (null == para) {
			AlgoParaBuf = null;
			return;
		}

		// the buffer holds at most ALGO_PARA_MAX bytes, so limit the length
		int len;
		// Longer input is cut to ALGO_PARA_MAX bytes rather than rejected.
		if (para.length < ALGO_PARA_MAX)
			len = para.length;
		else
			len = ALGO_PARA_MAX;

		AlgoParaBuf = new byte[len];
		// copy parameter
		for (int para_index = 0; para_index < len; para_index++) {
			AlgoParaBuf[para_index] = para[para_index];
		}
	}

	/**
	 * 组帧
	 * 
	 * @param cmdType
	 * @param cmdId
	 */
	@Override
	public byte[] buildSendPackage(byte cmdType, byte cmdId) {
		byte[] item = null;
		byte[] lenarr = new byte[2];
		byte[] msg = this.getTransceiverBuffer();

		msg[0] = cmdType;
		msg[1] = cmdId;

		super.appendParameter(Flag);
		super.appendParameter(Mask, Mask.length);
		super.appendParameterDec2Bcd(Timeout, 4);

		super.appendParameter(AlgoId);
		// The 2-byte BCD length is always sent, written as zero when there are no parameters, so
		// the receiver sees a fixed field order.
		if (AlgoParaBuf != null && AlgoParaBuf.length > 0) {
			super.appendParameterDec2Bcd(AlgoParaBuf.length, 2);
			super.appendParameter(AlgoParaBuf, AlgoParaBuf.length);
		} else {
			super.appendParameterDec2Bcd(0, 2);
		}

		item = toByteArray();
		final int len = item.length;

		// The payload length is sent as a 2-byte BCD field, and bodies over 1024 bytes are refused
		// with a null return.
		if (len > 1024) {
			Log.e(TAG, "Send Package Data Length must <= 1024; len = " + len);
			msg = null;
		} else {
			// Bytes 2 and 3 hold the BCD payload length, and the payload is copied from index 4
			// onward.
			ArqConverts.dec2Bcd(len, lenarr, 2);
			msg[2] = lenarr[0];
			msg[3] = lenarr[1];
			for (int i = 0; i < len; i++) {
				msg[4 + i] = item[i];
			}
		}
		return (msg);
	}

	/**
	 * get track data offset from command frame-Data field
	 * 
	 * @return -1 means error, 0 means ok
	 */
	private int getTrackDataOffset(int which_track, int[] p_offset) {
		int ret = 0;

		byte[] track = new byte[1];
		byte[] len = new byte[1];
		/*
		 * track data field is laid this: ---------------------------------
		 * TrackFlag: TR1Len: |TR1Data:| : TR2Len: TR2Data |TR3Len: | TR3Data
		 * -------------------------------- TrackFlag: 1 byte TR1Len: 1byte
		 * TR1Data:nbyte TR2Len: 1byte TR2Data: nbyte TR3Len: 1 byte TR3Data:
		 * nbyte
		 */
		/* track data field start at index 12 */
		long[] trackLen = new long[3];

		// Each length comes from one byte masked with 0xFF, so it is 0..255 and a later offset
		// never goes negative.
		trackLen[0] = trackLen[1] = trackLen[2] = 0;

		// Only the first byte is checked for presence; if this read fails the caller gets -1 and
		// nothing is parsed.
		ret = getFrameData(track, 0, 1);

		if (ret != 1) {
			return (-1);
		}

		/*
		 * parsing the track data len start at index: 11 for track1data
		 * contain's header: card number
		 */
		int field_index[] = { 12, 0, 0 };

		/* track1 len */
		getFrameData(len, 11, 1);
		trackLen[0] = len[0] & 0xFF;

		/* track1 len: 1 byte, value = 0x00, means track1 not exist */
		field_index[1] = 13 + (int) trackLen[0];
		// Track 2's length byte sits right after track 1's data: with a track 1 length of 20 it is
		// read from index 32 and the data starts at 33.
		getFrameData(len, 12 + (int) trackLen[0], 1);
		trackLen[1] = len[0] & 0xFF;

		/* track2 len */
		field_index[2] = 14 + (int) trackLen[0] + (int) trackLen[1];
		// Track 3's length byte follows track 2's data; with lengths 20 and 30 it is read at 63
		// and the data starts at 64.
		getFrameData(len, (13 + (int) trackLen[0] + (int) trackLen[1]) /* field_index[2]-1 */, 1);
		trackLen[2] = len[0] & 0xFF;

		// which_track must be 1..3; any other value indexes past the arrays and throws.
		p_offset[0] = field_index[which_track - 1];
		p_offset[1] = (int) trackLen[which_track - 1];

		return (0);
	}

	private byte[] getTrackData(int track_index) {
		byte[] track_data = null;
		int[] offset_len = new int[2];

		int ret = getTrackDataOffset(track_index, offset_len);
		if (0 != ret) {
			Log.e(TAG, "MagcRead need to call first and have 0 return");
		} else if (0 == offset_len[1]) {
			Log.i(TAG, "Track" + track_index + " not exist or decode failed.");
		} else {
			track_data = new byte[offset_len[1]];
			getFrameData(track_data, offset_len[0], offset_len[1]);
		}
		return track_data;
	}

	/**
	 * get track1 data
	 * 
	 * @return - track1 data buffer
	 */
	public byte[] getTrack1Data() {
		return getTrackData(1);
	}

	/**
	 * get track2 data
	 * 
	 * @return - track2 data buffer
	 */
	public byte[] getTrack2Data() {
		return getTrackData(2);
	}

	/**
	 * get track3 data
	 * 
	 * @return - track3 data buffer
	 */
	public byte[] getTrack3Data() {
		return getTrackData(3);
	}

	/**
	 * get main account
	 * 
	 * @return - main account buffer
	 */
	public byte[] getMainAccount() {
		byte[] mAccount = new byte[10];
		/* main account is read from index 1, 10 bytes */
		int ret = getFrameData(mAccount, 1, 10);
		if (ret != mAccount.length) {
			Log.e(TAG, "get Main account failed. ret = " + ret);
			mAccount = null;
		}
		return mAccount;
	}
}
