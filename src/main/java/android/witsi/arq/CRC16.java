/*
 * Computes a 16-bit table-driven CRC over a byte range, one byte at a time. crc16 walks the range
 * and feeds each byte, with the running value, into crc16_byte. crc16_byte combines the high byte
 * of the running value with a table entry chosen by the low byte XORed with the data byte. The
 * 256-entry table is filled once by the static initializer when the class loads, and the shown
 * code only reads it after that. The running value is both input and output, so a long stream can
 * be checksummed in pieces by passing each result as the seed of the next call.
 */
package android.witsi.arq;

public class CRC16
{
	/**
	 * Indexed by a value already masked to 0..255, so all 256 slots must be filled. Entries above
	 * 0x7fff are stored as negative shorts with the same 16-bit pattern.
	 */
	private static short[] crc16_table = new short[256];
	/**
	 * Advances the running value by one data byte and returns the new 16-bit value.
	 */
	private static short crc16_byte(short crc, byte data)
	{
		// & binds tighter than ^, so this is ((crc >> 8) & 0xff) ^ table[index]. The shift
		// sign-extends crc, and the mask drops those bits, so bits 8 to 15 become the new low
		// byte. crc ^ data also sign-extends the byte, but & 0xff keeps the index in 0..255. The
		// widened table entry carries its sign, and the final (short) cast keeps just the low 16
		// bits, so the result matches unsigned arithmetic. For example, seed 0x1234 with data 0x34
		// gives index 0 and table[0] = 0, so the result is 0x0012. Seed 0 with data 0x01 gives
		// exactly table[1].
		return (short)((crc >> 8)&0xff ^ (int)crc16_table[(crc ^ data)&0xff]);
	}

	/**
	 * Returns the seed unchanged for a null buffer or len <= 0. Otherwise it reads buffer[offset]
	 * through buffer[offset + len - 1], and a range past the end of the array throws
	 * ArrayIndexOutOfBoundsException. The caller picks the seed, and no preset or final XOR is
	 * applied here.
	 */
	public static short crc16(short crc, byte[] buffer, int offset, int len)
	{
		if (buffer != null) {
			// len and offset are local copies, so counting them down and up here leaves the
			// caller's values untouched. The post-decrement test runs the body exactly len times.
			while (len-- > 0) {
				crc = crc16_byte(crc, buffer[offset++]);
			}
		}
		// The value is returned raw as a signed short, so callers wanting 0..65535 must mask it
		// with 0xffff.
		return crc;
	}

	static {
		// Runs once when the class is loaded, before any crc16 call can reach crc16_byte, so the
		// table is complete by the first lookup. Literals above 0x7fff are ints in Java and need
		// the (short) cast to compile; the cast keeps their low 16 bits.
		crc16_table[0] = (short) 0;
		crc16_table[1] = (short) 0xc0c1;
		crc16_table[2] = (short) 0xc181;
		crc16_table[3] = (short) 0x0140;
		crc16_table[4] = (short) 0xc301;
		crc16_table[5] = (short) 0x03c0;
		crc16_table[6] = (short) 0x0280;
		crc16_table[7] = (short) 0xc241;
		crc16_table[8] = (short) 0xc601;
		crc16_table[9] = (short) 0x06c0;
		crc16_table[10] = (short) 0x0780;
		crc16_table[11] = (short) 0xc741;
		crc16_table[12] = (short) 0x0500;
		crc16_table[13] = (short) 0xc5c1;
		crc16_table[14] = (short) 0xc481;
		crc16_table[15] = (short) 0x0440;
		crc16_table[16] = (short) 0xcc01;
		crc16_table[17] = (short) 0x0cc0;
		crc16_table[18] = (short) 0x0d80;
		crc16_table[19] = (short) 0xcd41;
		crc16_table[20] = (short) 0x0f00;
		crc16_table[21] = (short) 0xcfc1;
		crc16_table[22] = (short) 0xce81;
		crc16_table[23] = (short) 0x0e40;
		crc16_table[24] = (short) 0x0a00;
		crc16_table[25] = (short) 0xcac1;
		crc16_table[26] = (short) 0xcb81;
		crc16_table[27] = (short) 0x0b40;
		crc16_table[28] = (short) 0xc901;
		crc16_table[29] = (short) 0x09c0;
		crc16_table[30] = (short) 0x0880;
		crc16_table[31] = (short) 0xc841;
		crc16_table[32] = (short) 0xd801;
		crc16_table[33] = (short) 0x18c0;
		crc16_table[34] = (short) 0x1980;
		crc16_table[35] = (short) 0xd941;
		crc16_table[36] = (short) 0x1b00;
		crc16_table[37] = (short) 0xdbc1;
		crc16_table[38] = (short) 0xda81;
		crc16_table[39] = (short) 0x1a40;
		crc16_table[40] = (short) 0x1e00;
		crc16_table[41] = (short) 0xdec1;
		crc16_table[42] = (short) 0xdf81;
		crc16_table[43] = (short) 0x1f40;
		crc16_table[44] = (short) 0xdd01;
		crc16_table[45] = (short) 0x1dc0;
		crc16_table[46] = (short) 0x1c80;
		crc16_table[47] = (short) 0xdc41;
		crc16_table[48] = (short) 0x1400;
		crc16_table[49] = (short) 0xd4c1;
		crc16_table[50] = (short) 0xd581;
		crc16_table[51] = (short) 0x1540;
		crc16_table[52] = (short) 0xd701;
		crc16_table[53] = (short) 0x17c0;
		crc16_table[54] = (short) 0x1680;
		crc16_table[55] = (short) 0xd641;
		crc16_table[56] = (short) 0xd201;
		crc16_table[57] = (short) 0x12c0;
		crc16_table[58] = (short) 0x1380;
		crc16_table[59] = (short) 0xd341;
		crc16_table[60] = (short) 0x1100;
		crc16_table[61] = (short) 0xd1c1;
		crc16_table[62] = (short) 0xd081;
		crc16_table[63] = (short) 0x1040;
		crc16_table[64] = (short) 0xf001;
		crc16_table[65] = (short) 0x30c0;
		crc16_table[66] = (short) 0x3180;
		crc16_table[67] = (short) 0xf141;
		crc16_table[68] = (short) 0x3300;
		crc16_table[69] = (short) 0xf3c1;
		crc16_table[70] = (short) 0xf281;
		crc16_table[71] = (short) 0x3240;
		crc16_table[72] = (short) 0x3600;
		crc16_table[73] = (short) 0xf6c1;
		crc16_table[74] = (short) 0xf781;
		crc16_table[75] = (short) 0x3740;
		crc16_table[76] = (short) 0xf501;
		crc16_table[77] = (short) 0x35c0;
		crc16_table[78] = (short) 0x3480;
		crc16_table[79] = (short) 0xf441;
		crc16_table[80] = (short) 0x3c00;
		crc16_table[81] = (short) 0xfcc1;
		crc16_table[82] = (short) 0xfd81;
		crc16_table[83] = (short) 0x3d40;
		crc16_table[84] = (short) 0xff01;
		crc16_table[85] = (short) 0x3fc0;
		crc16_table[86] = (short) 0x3e80;
		crc16_table[87] = (short) 0xfe41;
		crc16_table[88] = (short) 0xfa01;
		crc16_table[89] = (short) 0x3ac0;
		crc16_table[90] = (short) 0x3b80;
		crc16_table[91] = (short) 0xfb41;
		crc16_table[92] = (short) 0x3900;
		crc16_table[93] = (short) 0xf9c1;
		crc16_table[94] = (short) 0xf881;
		crc16_table[95] = (short) 0x3840;
		crc16_table[96] = (short) 0x2800;
		crc16_table[97] = (short) 0xe8c1;
		crc16_table[98] = (short) 0xe981;
		crc16_table[99] = (short) 0x2940;
		crc16_table[100] = (short) 0xeb01;
		crc16_table[101] = (short) 0x2bc0;
		crc16_table[102] = (short) 0x2a80;
		crc16_table[103] = (short) 0xea41;
		crc16_table[104] = (short) 0xee01;
		crc16_table[105] = (short) 0x2ec0;
		crc16_table[106] = (short) 0x2f80;
		crc16_table[107] = (short) 0xef41;
		crc16_table[108] = (short) 0x2d00;
		crc16_table[109] = (short) 0xedc1;
		crc16_table[110] = (short) 0xec81;
		crc16_table[111] = (short) 0x2c40;
		crc16_table[112] = (short) 0xe401;
		crc16_table[113] = (short) 0x24c0;
		crc16_table[114] = (short) 0x2580;
		crc16_table[115] = (short) 0xe541;
		crc16_table[116] = (short) 0x2700;
		crc16_table[117] = (short) 0xe7c1;
		crc16_table[118] = (short) 0xe681;
		crc16_table[119] = (short) 0x2640;
		crc16_table[120] = (short) 0x2200;
		crc16_table[121] = (short) 0xe2c1;
		crc16_table[122] = (short) 0xe381;
		crc16_table[123] = (short) 0x2340;
		crc16_table[124] = (short) 0xe101;
		crc16_table[125] = (short) 0x21c0;
		crc16_table[126] = (short) 0x2080;
		crc16_table[127] = (short) 0xe041;
		crc16_table[128] = (short) 0xa001;
		crc16_table[129] = (short) 0x60c0;
		crc16_table[130] = (short) 0x6180;
		crc16_table[131] = (short) 0xa141;
		crc16_table[132] = (short) 0x6300;
		crc16_table[133] = (short) 0xa3c1;
		crc16_table[134] = (short) 0xa281;
		crc16_table[135] = (short) 0x6240;
		crc16_table[136] = (short) 0x6600;
		crc16_table[137] = (short) 0xa6c1;
		crc16_table[138] = (short) 0xa781;
		crc16_table[139] = (short) 0x6740;
		crc16_table[140] = (short) 0xa501;
		crc16_table[141] = (short) 0x65c0;
		crc16_table[142] = (short) 0x6480;
		crc16_table[143] = (short) 0xa441;
		crc16_table[144] = (short) 0x6c00;
		crc16_table[145] = (short) 0xacc1;
		crc16_table[146] = (short) 0xad81;
		crc16_table[147] = (short) 0x6d40;
		crc16_table[148] = (short) 0xaf01;
		crc16_table[149] = (short) 0x6fc0;
		crc16_table[150] = (short) 0x6e80;
		crc16_table[151] = (short) 0xae41;
		crc16_table[152] = (short) 0xaa01;
		crc16_table[153] = (short) 0x6ac0;
		crc16_table[154] = (short) 0x6b80;
		crc16_table[155] = (short) 0xab41;
		crc16_table[156] = (short) 0x6900;
		crc16_table[157] = (short) 0xa9c1;
		crc16_table[158] = (short) 0xa881;
		crc16_table[159] = (short) 0x6840;
		crc16_table[160] = (short) 0x7800;
		crc16_table[161] = (short) 0xb8c1;
		crc16_table[162] = (short) 0xb981;
		crc16_table[163] = (short) 0x7940;
		crc16_table[164] = (short) 0xbb01;
		crc16_table[165] = (short) 0x7bc0;
		crc16_table[166] = (short) 0x7a80;
		crc16_table[167] = (short) 0xba41;
		crc16_table[168] = (short) 0xbe01;
		crc16_table[169] = (short) 0x7ec0;
		crc16_table[170] = (short) 0x7f80;
		crc16_table[171] = (short) 0xbf41;
		crc16_table[172] = (short) 0x7d00;
		crc16_table[173] = (short) 0xbdc1;
		crc16_table[174] = (short) 0xbc81;
		crc16_table[175] = (short) 0x7c40;
		crc16_table[176] = (short) 0xb401;
		crc16_table[177] = (short) 0x74c0;
		crc16_table[178] = (short) 0x7580;
		crc16_table[179] = (short) 0xb541;
		crc16_table[180] = (short) 0x7700;
		crc16_table[181] = (short) 0xb7c1;
		crc16_table[182] = (short) 0xb681;
		crc16_table[183] = (short) 0x7640;
		crc16_table[184] = (short) 0x7200;
		crc16_table[185] = (short) 0xb2c1;
		crc16_table[186] = (short) 0xb381;
		crc16_table[187] = (short) 0x7340;
		crc16_table[188] = (short) 0xb101;
		crc16_table[189] = (short) 0x71c0;
		crc16_table[190] = (short) 0x7080;
		crc16_table[191] = (short) 0xb041;
		crc16_table[192] = (short) 0x5000;
		crc16_table[193] = (short) 0x90c1;
		crc16_table[194] = (short) 0x9181;
		crc16_table[195] = (short) 0x5140;
		crc16_table[196] = (short) 0x9301;
		crc16_table[197] = (short) 0x53c0;
		crc16_table[198] = (short) 0x5280;
		crc16_table[199] = (short) 0x9241;
		crc16_table[200] = (short) 0x9601;
		crc16_table[201] = (short) 0x56c0;
		crc16_table[202] = (short) 0x5780;
		crc16_table[203] = (short) 0x9741;
		crc16_table[204] = (short) 0x5500;
		crc16_table[205] = (short) 0x95c1;
		crc16_table[206] = (short) 0x9481;
		crc16_table[207] = (short) 0x5440;
		crc16_table[208] = (short) 0x9c01;
		crc16_table[209] = (short) 0x5cc0;
		crc16_table[210] = (short) 0x5d80;
		crc16_table[211] = (short) 0x9d41;
		crc16_table[212] = (short) 0x5f00;
		crc16_table[213] = (short) 0x9fc1;
		crc16_table[214] = (short) 0x9e81;
		crc16_table[215] = (short) 0x5e40;
		crc16_table[216] = (short) 0x5a00;
		crc16_table[217] = (short) 0x9ac1;
		crc16_table[218] = (short) 0x9b81;
		crc16_table[219] = (short) 0x5b40;
		crc16_table[220] = (short) 0x9901;
		crc16_table[221] = (short) 0x59c0;
		crc16_table[222] = (short) 0x5880;
		crc16_table[223] = (short) 0x9841;
		crc16_table[224] = (short) 0x8801;
		crc16_table[225] = (short) 0x48c0;
		crc16_table[226] = (short) 0x4980;
		crc16_table[227] = (short) 0x8941;
		crc16_table[228] = (short) 0x4b00;
		crc16_table[229] = (short) 0x8bc1;
		crc16_table[230] = (short) 0x8a81;
		crc16_table[231] = (short) 0x4a40;
		crc16_table[232] = (short) 0x4e00;
		crc16_table[233] = (short) 0x8ec1;
		crc16_table[234] = (short) 0x8f81;
		crc16_table[235] = (short) 0x4f40;
		crc16_table[236] = (short) 0x8d01;
		crc16_table[237] = (short) 0x4dc0;
		crc16_table[238] = (short) 0x4c80;
		crc16_table[239] = (short) 0x8c41;
		crc16_table[240] = (short) 0x4400;
		crc16_table[241] = (short) 0x84c1;
		crc16_table[242] = (short) 0x8581;
		crc16_table[243] = (short) 0x4540;
		crc16_table[244] = (short) 0x8701;
		crc16_table[245] = (short) 0x47c0;
		crc16_table[246] = (short) 0x4680;
		crc16_table[247] = (short) 0x8641;
		crc16_table[248] = (short) 0x8201;
		crc16_table[249] = (short) 0x42c0;
		crc16_table[250] = (short) 0x4380;
		crc16_table[251] = (short) 0x8341;
		crc16_table[252] = (short) 0x4100;
		crc16_table[253] = (short) 0x81c1;
		crc16_table[254] = (short) 0x8081;
		// Index 255 is the last slot. Each index from 0 to 255 is assigned exactly once, which
		// covers the whole masked lookup range.
		crc16_table[255] = (short) 0x4040;
	}
}
