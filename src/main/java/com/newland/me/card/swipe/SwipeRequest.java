/*
 * Builds the card-read command sent to the terminal and decodes the terminal's reply. The
 * constructor turns module types, read modes, an algorithm name and a working key into the
 * thirteen @CommandField values numbered 0 to 12. It rejects unsupported input with
 * IllegalArgumentException. The bit constants are used in both directions: the constructor sets
 * MASK_SWIPER, MASK_ICCARD and MASK_NC_ICCARD in modelMask, and SwipeResponse.getModuleTypes reads
 * the same bits back from the reply. AccountParser decodes the reply's BCD account field, and the
 * nested response derives the expiry date and service code from its raw fields.
 */
package com.newland.me.card.swipe;

import com.newland.me.protocol.DefaultCommandHandler;
import com.newland.me.protocol.serializer.ByteArraySerializer;
import com.newland.me.protocol.serializer.ByteSerializer;
import com.newland.me.protocol.serializer.IntSerializer;
import com.newland.me.protocol.serializer.StringSerializer;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.command.CommandField;
import com.newland.mtypex.command.CommandHandler;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.ResponseCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds this request to its command code and names SwipeResponse as the class its reply is decoded
 * into.
 */
@Command(code = {0x11, 0x02}, response = SwipeResponse.class)
public class SwipeRequest extends com.newland.mtypex.request.AbstractRequest{

	private static final class ProtocolConstants {

		public static final int MAX_BYTE = 0xff;

		public static final int ONE = 0x01;

		public static final int TWO = 0x02;

	}

	// One entry of the algorithm table; the constructor copies encryptId into encryptAlgorithm and
	// typeCode into algorithmType.
	private static class AlgorithmSpec {

		private int mask;

		private int encryptId;

		/**
		 * Stays 0 unless the three-argument constructor is used; every table entry below uses the
		 * two-argument form, so algorithmType is sent as 0.
		 */
		private int typeCode = 0;

		public AlgorithmSpec(int mask, int encryptId) {
			this.mask = mask;
			this.encryptId = encryptId;
		}

		public AlgorithmSpec(int mask, int encryptId, int typeCode) {
			this(mask, encryptId);
			this.typeCode = typeCode;
		}

	}

	// Decode-only serializer for the reply's account field, where length counts bytes and each
	// byte holds two BCD digits.
	public static class AccountParser implements com.newland.mtypex.serializer.FieldSerializer {

		@Override
		public byte[] serialize(Object obj) throws Exception {
			// Only decoding is needed, because this parser is attached only to a response field.
			throw new UnsupportedOperationException(
					"not supported this method!");
		}

		@Override
		public Object deserialize(byte[] data, int offsets, int length)
				throws Exception {
			// Reads length*2 digits and turns every 'E' into '*'; for example, bytes 12 34 EE 56
			// 7F give "1234EE567F" and then "1234**567F".
			String resultStr = ISOUtils
					.bcd2str(data, offsets, length * 2, false).replace('E',
							'*');
			// The first 'F' ends the digits, so in the example everything from it on is cut,
			// giving "1234**567".
			int indexSep = resultStr.indexOf('F');
			// A string with no 'F' is returned whole; one that starts with 'F' gives an empty
			// string.
			if (indexSep >= 0) {
				return resultStr.substring(0, indexSep);
			} else {
				return resultStr;
			}
		}

	}

	// Decoded reply; each annotated field names its serializer and length bounds, and the getters
	// derive card-facing values from these raw fields.
	@ResponseCommand
	public static final class SwipeResponse extends CommandResponse {

		private static final long serialVersionUID = 7980345612313197152L;

		/**
		 * 开启的读卡模式
		 */
		@CommandField(maxLen = 1, minLen = 1, name = "开启的读卡模式", index = 0, serializer = ByteSerializer.class)
		private byte modelMask;

		/**
		 * 主账号
		 */
		@CommandField(maxLen = 10, name = "主账号", index = 1, serializer = AccountParser.class)
		private String account;

		/**
		 * 1磁道
		 */
		@CommandField(maxLen = 256, name = "1磁道", index = 2, serializer = ByteArraySerializer.class)
		private byte[] firstTrackData;

		/**
		 * 2磁道
		 */
		@CommandField(maxLen = 256, name = "2磁道", index = 3, serializer = ByteArraySerializer.class)
		private byte[] secondTrackData;

		/**
		 * 3磁道
		 */
		@CommandField(maxLen = 256, name = "3磁道", index = 4, serializer = ByteArraySerializer.class)
		private byte[] thirdTrackData;

		/**
		 * 二磁的有效期+服务代码
		 */
		@CommandField(maxLen = 7, name = "二磁的有效期+服务代码", index = 5, serializer = StringSerializer.class)
		private String validService;

		/**
		 * ksn
		 */
		@CommandField(maxLen = 10, name = "ksn", index = 6, serializer = ByteArraySerializer.class)
		private byte[] ksn;

		/**
		 * extInfo
		 */
		@CommandField(maxLen = 256, name = "附加信息", index = 7, serializer = ByteArraySerializer.class)
		private byte[] extInfo;

		/**
		 * 返回用于和设备打交道的模块类型
		 */
		public ModuleType[] getModuleTypes() {
			// Bits are checked in a fixed order and at most one type is returned: swiper first,
			// then contact IC card, then contactless. A mask of 0x03 yields only COMMON_SWIPER,
			// and a mask with none of the three bits yields an empty array.
			int mask = this.modelMask;
			List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
			if ((mask & MASK_SWIPER) != 0) {
				moduleTypes.add(ModuleType.COMMON_SWIPER);
			} else if ((mask & MASK_ICCARD) != 0) {
				moduleTypes.add(ModuleType.COMMON_ICCARD);
			} else if ((mask & MASK_NC_ICCARD) != 0) {
				moduleTypes.add(ModuleType.COMMON_NCCARD);
			}
			return moduleTypes.toArray(new ModuleType[moduleTypes.size()]);
		}

		public SwipResultType getSwipResultType() {
			// A mask equal to 17 reports a failed swipe; any other value, including 0, counts as
			// success.
			if (modelMask == 17) {
				return SwipResultType.SWIP_FAILED;
			} else {
				return SwipResultType.SUCCESS;
			}
		}

		/**
		 * 获取主账号
		 *
		 * @return 主账号
		 */
		public Account getAccount() {
			return new Account(account, "");
		}

		/**
		 * 获取1磁道数据
		 */
		public byte[] getFirstTrackData() {
			return firstTrackData;
		}

		/**
		 * 获取2磁道数据
		 */
		public byte[] getSecondTrackData() {
			return secondTrackData;
		}

		/**
		 * 获取3磁道数据
		 */
		public byte[] getThirdTrackData() {
			return thirdTrackData;
		}

		/**
		 * 获取有效期
		 */
		public String getExpiryDate() {
			// Only a value of exactly seven characters is split, and the null check keeps length()
			// from being called on null. Any other length gives an empty string, and "ABCDEFG"
			// gives "ABCD".
			if (validService == null || validService.equals("")
					|| validService.length() != 7) {
				return "";
			}
			return validService.substring(0, 4);
		}

		/**
		 * 获取服务代码
		 */
		public String getServiceCode() {
			if (validService == null || validService.equals("")
					|| validService.length() != 7) {
				return "";
			}
			// Everything after the first four characters, so "ABCDEFG" gives "EFG"; the same
			// seven-character rule as in getExpiryDate applies.
			return validService.substring(4);
		}

		public byte[] getKsn() {
			return ksn;
		}

		public byte[] getExtInfo() {
			return extInfo;
		}
	}

	// Starts at 0 so that the constructor can OR in one bit for each requested module type.
	@CommandField(maxLen = 1, minLen = 1, name = "读卡模式", index = 0, serializer = ByteSerializer.class)
	private byte modelMask = (byte) 0x0;

	// The constructor rejects values above 0xff, which matches this one-byte field.
	@CommandField(maxLen = 1, minLen = 1, name = "超时时间", index = 1, serializer = IntSerializer.class)
	private int timeout;

	@CommandField(maxLen = 1, minLen = 1, name = "模式", index = 2, serializer = ByteSerializer.class)
	private byte readModel;

	// The 0xFF default is always overwritten by the caller's value in the constructor.
	@CommandField(maxLen = 1, minLen = 1, name = "主账号屏蔽掩码", index = 3, serializer = ByteSerializer.class)
	private byte acctMask = (byte) 0xFF;

	@CommandField(maxLen = 1, minLen = 1, name = "加密算法标识", index = 4, serializer = IntSerializer.class)
	private int encryptAlgorithm;

	@CommandField(maxLen = 1, minLen = 1, name = "密钥索引", index = 5, serializer = IntSerializer.class)
	private int keyIndex;

	@CommandField(maxLen = 1, minLen = 1, name = "算法模式", index = 6, serializer = IntSerializer.class)
	private int algorithmType;

	@CommandField(maxLen = 6, minLen = 6, name = "系统时间", index = 7, serializer = ByteArraySerializer.class)
	private byte[] systemTime;

	// Holds the working key bytes only when the key is supplied from outside; otherwise it holds
	// an empty array.
	@CommandField(maxLen = 24, name = "密钥", index = 8, serializer = ByteArraySerializer.class)
	private byte[] keyPayload;

	@CommandField(maxLen = 8, name = "随机数(或金额)", index = 9, serializer = ByteArraySerializer.class)
	private byte[] random;

	@CommandField(maxLen = 12, name = "平台流水号", index = 10, serializer = ByteArraySerializer.class)
	private byte[] flowId;

	@CommandField(maxLen = 44, name = "全屏信息", index = 11, serializer = ByteArraySerializer.class)
	private byte[] screenInfo;

	@CommandField(maxLen = 256, name = "附加信息", index = 12, serializer = ByteArraySerializer.class)
	private byte[] extInfo;

	// Maps an algorithm name to its spec. The static block fills it once, and only the constructor
	// reads it; an unknown name throws there.
	private static final Map<String, AlgorithmSpec> algorithmMapping = new HashMap<String, SwipeRequest.AlgorithmSpec>();

	static {
		algorithmMapping.put("BY_FULLTRACK_ENCRYPT_MODEL", new AlgorithmSpec(
				0xff, 0));
		algorithmMapping.put("BY_FUIOU_MODEL", new AlgorithmSpec(0xff, 0));
		algorithmMapping.put("BY_UNIONPAY_MODEL", new AlgorithmSpec(0xff, 1));
		algorithmMapping.put("BY_MINIPAY_MODEL", new AlgorithmSpec(0xff, 2));
		algorithmMapping.put("BY_ICARDPAY_MODEL", new AlgorithmSpec(0xff, 3));
		algorithmMapping.put("BY_ALLINPAY_MODEL", new AlgorithmSpec(0xff, 4));
		algorithmMapping.put("BY_QDONE_MODEL", new AlgorithmSpec(0xff, 5));
		algorithmMapping.put("BY_99BILL_MODEL", new AlgorithmSpec(0x01, 6));
		algorithmMapping
				.put("BY_CHINAUMS_BOX_MODEL", new AlgorithmSpec(0xff, 7));
		algorithmMapping.put("BY_HEFU_MODEL", new AlgorithmSpec(0xff, 8));
		algorithmMapping.put("BY_HANDPAY_MODEL", new AlgorithmSpec(0x02, 9));
		algorithmMapping.put("BY_LAKALA_KAIDIANBAO_MODEL", new AlgorithmSpec(
				0x02, 10));
		algorithmMapping.put("BY_GUOTONGFY_MODEL", new AlgorithmSpec(0xff, 11));
		algorithmMapping.put("BY_DIANYIN_MODEL", new AlgorithmSpec(0xff, 12));
		algorithmMapping.put("BY_HANXIN_MODEL", new AlgorithmSpec(0xff, 13));
		algorithmMapping.put("BY_YIFUBAO_MODEL", new AlgorithmSpec(0xff, 14));
		algorithmMapping.put("BY_EPTOK_MODEL", new AlgorithmSpec(2, 14));
		algorithmMapping.put("BY_JIFUBAO_MODEL", new AlgorithmSpec(0xff, 18));
		algorithmMapping.put("BY_M10_MODEL", new AlgorithmSpec(0xff, 19));
		algorithmMapping.put("BY_PLAIN_MODEL", new AlgorithmSpec(2, 0xff));
		algorithmMapping.put("BY_TONGYIN_MODEL", new AlgorithmSpec(0xff, 23));
	}

	/**
	 * 不进行数据填充
	 */
	private static final int DATA_WITHOUT_PADDING = 0x00;

	/**
	 * 进行数据填充
	 */
	private static final int DATA_WITH_PADDING = 0x01;

	// Module bits of modelMask, set by the constructor and read back by
	// SwipeResponse.getModuleTypes.
	private static final int MASK_SWIPER = 0x01;

	private static final int MASK_ICCARD = 0x02;

	private static final int MASK_NC_ICCARD = 0x04;

	// Track bits of readModel, combined by toReadModelMask; for example, the first and third
	// tracks give 0x05.
	private static final int MASK_FIRSTTRACK = 0x01;

	private static final int MASK_SECONDTRACK = 0x02;

	private static final int MASK_THIRDTRACK = 0x04;

	// Never combined with other bits: when this mode is requested it replaces any track bits.
	private static final int MASK_IC_SECONDTRACK = 0x12;

	public SwipeRequest(ModuleType[] moduleTypes, int timeout,
			SwiperReadModel[] swiperReadModels, byte acctMask,
			String algorithmName, WorkingKey workingKey, byte[] systemTime,
			byte[] random, byte[] flowId) {
		// Each supported type ORs in its bit, so COMMON_SWIPER plus COMMON_ICCARD gives 0x03 and a
		// repeated type changes nothing. Any other type aborts construction.
		for (ModuleType moduleType : moduleTypes) {
			if (moduleType == ModuleType.COMMON_SWIPER) {
				this.modelMask |= MASK_SWIPER;
			} else if (moduleType == ModuleType.COMMON_ICCARD) {
				this.modelMask |= MASK_ICCARD;
			} else if (moduleType == ModuleType.COMMON_NCCARD) {
				this.modelMask |= MASK_NC_ICCARD;
			} else {
				throw new IllegalArgumentException("not supported operation!");
			}
		}
		if (timeout > 0xff) {
			throw new IllegalArgumentException("not supported timeout!"
					+ timeout);
		} else {
			this.timeout = timeout;
		}

		this.readModel = toReadModelMask(swiperReadModels);

		this.acctMask = acctMask;
		// Lookup is by exact name; the spec's encryptId and typeCode become the algorithm fields
		// sent to the device.
		AlgorithmSpec spec = algorithmMapping.get(algorithmName);
		if (spec == null) {
			throw new IllegalArgumentException(
					"NOT SUPPORT THIS ALGORITHM!" + algorithmName);
		} else {
			this.encryptAlgorithm = spec.encryptId;
			this.algorithmType = spec.typeCode;
		}
		// Both branches send the key index. Only an externally supplied key also sends its bytes;
		// otherwise an empty array leaves the key field empty.
		if (workingKey.isUsingOutWK()) {
			this.keyIndex = workingKey.getIndex();
			this.keyPayload = workingKey.getWk();
		} else {
			this.keyIndex = workingKey.getIndex();
			this.keyPayload = new byte[0];
		}
		// Stored as given; the system time field's annotation requires exactly 6 bytes.
		this.systemTime = systemTime;
		this.random = random;
		this.flowId = flowId;
	}

	private byte toReadModelMask(SwiperReadModel[] swiperReadModels) {
		int result = 0;
		// Track bits accumulate as the array is walked, and an empty array gives 0.
		for (SwiperReadModel swiperReadModel : swiperReadModels) {
			// READ_IC_SECOND_TRACK discards the bits gathered so far and ends the loop. So
			// [READ_FIRST_TRACK, READ_IC_SECOND_TRACK] yields 0x12, and any later entries are
			// never checked, not even for validity.
			if (swiperReadModel == SwiperReadModel.READ_IC_SECOND_TRACK) {
				result = MASK_IC_SECONDTRACK;
				break;
			}
			switch (swiperReadModel) {
			case READ_FIRST_TRACK:
				result |= MASK_FIRSTTRACK;
				break;
			case READ_SECOND_TRACK:
				result |= MASK_SECONDTRACK;
				break;
			case READ_THIRD_TRACK:
				result |= MASK_THIRDTRACK;
				break;
			// Any other read mode throws, unless READ_IC_SECOND_TRACK came earlier and ended the
			// loop.
			default:
				throw new IllegalArgumentException("not support read model!");
			}
		}
		// The result never exceeds 0x12, so the narrowing cast keeps its value.
		return (byte) (result & 0xff);
	}

	@Override
	public CommandHandler getCommandHandler() {
		return new DefaultCommandHandler();
	}

}
