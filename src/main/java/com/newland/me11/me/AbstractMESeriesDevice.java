/*
 * Common base for terminal device classes. It keeps two module registries and carries out
 * device-level operations by passing request objects to execute() and unpacking their typed
 * responses. The constructor creates both maps before calling the abstract initModules(), so
 * subclasses fill them during base construction, before their own field initializers have run.
 * Getters and the security-dependent operations read those maps. An app update streams its input
 * in chunks, checks each SHA-1 the device reports against a local digest, and in every case
 * finishes with an END request.
 */
package com.newland.me11.me;

import com.newland.me11.mtype.BatteryInfoResult;
import com.newland.me11.mtype.DeviceInfo;
import com.newland.me11.mtype.DeviceInvokeException;
import com.newland.me11.mtype.DeviceState;
import com.newland.me11.mtype.Module;
import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.log.DeviceLogger;
import com.newland.me11.mtype.log.DeviceLoggerFactory;
import com.newland.me11.mtype.module.common.security.SecurityModule;
import com.newland.me11.mtype.tlv.TLVPackage;
import com.newland.me11.mtype.util.Dump;
import com.newland.mobjack.AbstractDevice;
import com.newland.mobjack.ArbitraryRequest;
import com.newland.mobjack.DeviceActionRequest;
import com.newland.mobjack.DeviceChannel;
import com.newland.mobjack.DeviceDateResponse;
import com.newland.mobjack.DeviceStatusResponse;
import com.newland.mobjack.ParamDataRequest;
import com.newland.mobjack.ParameterRequest;
import com.newland.mobjack.SerializableMessage;
import com.newland.mobjack.SetDeviceDateRequest;
import com.newland.mobjack.UpdateRequest;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMESeriesDevice extends AbstractDevice {
	private DeviceLogger logger = DeviceLoggerFactory.getLogger(this
			.getClass().getName());

	/**
	 * Built-in modules keyed by type; filled by initModules and read by getStandardModule,
	 * getDeviceInfo and setCSN.
	 */
	protected final Map<ModuleType, Module> standardModules;

	/**
	 * Additional modules keyed by a free-form name and read by getExModule and getSupportExModule.
	 */
	protected final Map<String, Module> exModules;

	public AbstractMESeriesDevice(DeviceChannel channel) {
		super(channel);
		standardModules = new HashMap<ModuleType, Module>();
		exModules = new HashMap<String, Module>();
		// Runs the subclass hook inside this constructor, which is why both maps must already
		// exist at this point.
		initModules();
	}

	/**
	 * 子类需要复写基类的该方法，在该方法中，对设备进行模块初始化注册
	 */
	protected abstract void initModules();

	private void sendFirmwareChunk(UpdateRequest request,
			byte[] firmwareChunk, int offset, int length)
			throws NoSuchAlgorithmException {
		// The expected digest is taken before the request runs and covers exactly the bytes the
		// request was built from.
		byte[] expectedHash = sha1Digest(firmwareChunk, offset, length);
		UpdateRequest.UpdateResponse response = (UpdateRequest.UpdateResponse) this.execute(request);
		// Any response code other than "00" fails the chunk with that code before the hash is
		// compared.
		if (!response.getCode().equals("00")) {
			throw new DeviceInvokeException(response.getCode(),
					"failed to invode update!");
		} else {
			byte[] actualHash = response.getHash();
			// A mismatch reports both digests in hex so the failing chunk can be compared.
			if (!Arrays.equals(expectedHash, actualHash)) {
				String expectedValue = Dump.getHexDump(expectedHash);
				String actualValue = Dump.getHexDump(actualHash);
				throw new DeviceInvokeException(new StringBuilder().append(
						"expected sha-1 :").append(expectedValue).append(
						", but actually is: ").append(actualValue).toString());
			}
		}
	}

	private void updateFirmwareStream(InputStream firmwareStream)
			throws IOException, NoSuchAlgorithmException {
		// Chunks hold at most 0xc00 = 3072 bytes; a read may return fewer, and that count is what
		// gets sent and hashed.
		int chunkSize = (int) 0xc00;
		byte[] chunkBuffer = new byte[chunkSize];
		int length = 0;
		boolean first = true;

		try {
			while (true) {
				// The buffer is reused, but the next read happens only after the previous chunk
				// has been sent and verified.
				length = firmwareStream.read(chunkBuffer);
				if (length <= 0) {
					break;
				}
				// The first chunk is tagged START and every later one UPDATING; an empty stream
				// sends neither, only END.
				if (first) {
					UpdateRequest updateRequest = new UpdateRequest(
							UpdateRequest.RequestState.START, chunkBuffer, 0,
							length);
					this.sendFirmwareChunk(updateRequest, chunkBuffer, 0,
							length);
					first = false;
				} else {
					UpdateRequest updateRequest = new UpdateRequest(
							UpdateRequest.RequestState.UPDATING, chunkBuffer, 0,
							length);
					this.sendFirmwareChunk(updateRequest, chunkBuffer, 0,
							length);
				}
			}
		} finally {
			// Runs even after a failed chunk or read, so the device always receives END. An
			// exception thrown here replaces any earlier one.
			UpdateRequest.UpdateResponse response = (UpdateRequest.UpdateResponse) this
					.execute(new UpdateRequest(UpdateRequest.RequestState.END,
							null, -1, -1));
			if (!response.getCode().equals("00")) {
				throw new DeviceInvokeException(response.getCode(),
						"failed to invode update!");
			}
			logger.info("update firmware finished! bluetooth disconnected!");
			// Reached only when END returns "00", so a failed END skips destroy().
			destroy();
		}

	}

	/**
	 * A new SHA-1 instance on each call, hashing length bytes of firmwareChunk starting at offset.
	 */
	private byte[] sha1Digest(byte[] firmwareChunk, int offset, int length)
			throws NoSuchAlgorithmException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(firmwareChunk, offset, length);
		return sha1.digest();
	}

	@Override
	public void cancelCurrentExecute() {
		channel.cancel();
	}

	@Override
	public boolean echo(byte[] data) {
		ArbitraryRequest.ArbitraryResponse arbitraryResponse = (ArbitraryRequest.ArbitraryResponse) this
				.execute(new ArbitraryRequest(data));
		byte[] responseContent = arbitraryResponse.getResponseContent();
		// True only when the device echoes back exactly the bytes sent, in the same order.
		return Arrays.equals(data, responseContent);

	}

	@Override
	public BatteryInfoResult getBatteryInfo() {
		DeviceStatusResponse.DeviceStatusData response = (DeviceStatusResponse.DeviceStatusData) this
				.execute(new DeviceStatusResponse());
		// A null status reply becomes a DeviceInvokeException instead of being returned.
		if (response != null) {
			BatteryInfoResult result = new BatteryInfoResult(
					response.getElectricBattery(), response.getChargeStatus(),
					response.getUsbStatus());
			return result;
		} else {
			throw new DeviceInvokeException("failed to invode getBatteryInfo!");
		}
	}

	@Override
	public Date getDeviceDate() {
		return ((DeviceDateResponse.DeviceDateData) this.execute(new DeviceDateResponse()))
				.getDeviceDate();
	}

	/**
	 * ME11 设备的设备信息从安全模块中可以得到
	 */
	@Override
	public DeviceInfo getDeviceInfo() {
		// Works only if the subclass registered a COMMON_SECURITY module; otherwise it throws
		// UnsupportedOperationException.
		SecurityModule securityModule = (SecurityModule) standardModules
				.get(ModuleType.COMMON_SECURITY);
		if (securityModule != null) {
			return securityModule.getDeviceInfo();
		} else {
			throw new UnsupportedOperationException("not support this method!");
		}
	}

	@Override
	public TLVPackage getDeviceParams(int... tags) {
		return ((ParameterRequest.ParameterResponse) this.execute(new ParameterRequest(tags)))
				.getTlvPackage();
	}

	@Override
	public DeviceState getDeviceState() {
		throw new UnsupportedOperationException("not support this method");
	}

	@Override
	public Module getExModule(String moduleName) {
		return exModules.get(moduleName);
	}

	@Override
	public Module getStandardModule(ModuleType moduleType) {
		return standardModules.get(moduleType);
	}

	@Override
	public String[] getSupportExModule() {
		Set<String> keySet = exModules.keySet();
		// Returns a new array on each call, in HashMap order, which is not fixed.
		return keySet.toArray(new String[keySet.size()]);
	}

	@Override
	public ModuleType[] getSupportStandardModule() {
		Set<ModuleType> keySet = standardModules.keySet();
		return keySet.toArray(new ModuleType[keySet.size()]);
	}

	@Override
	public void reset() {
		try {
			// The send is attempted even if cancel throws. A failure of the send is swallowed,
			// while an exception from cancel still propagates afterwards.
			channel.cancel();
		} finally {
			try {
				channel.send(new SerializableMessage());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * ME11 安全模块中设置 CSN
	 */
	@Override
	public void setCSN(String csn) {
		SecurityModule securityModule = (SecurityModule) standardModules
				.get(ModuleType.COMMON_SECURITY);
		if (securityModule != null) {
			securityModule.setCSN(csn);
		} else {
			throw new UnsupportedOperationException("not support this method!");
		}
	}

	@Override
	public void setDeviceDate(Date date) {
		this.execute(new SetDeviceDateRequest(date));
	}

	@Override
	public void setDeviceParams(TLVPackage params) {
		this.execute(new ParamDataRequest(params.pack()));
	}

	@Override
	public void shutdown() {
		this.execute(DeviceActionRequest.createStart());
	}

	@Override
	public void sleep() {
		this.execute(DeviceActionRequest.createStop());
	}

	@Override
	public void updateApp(InputStream appStream) {
		try {
			updateFirmwareStream(appStream);
		} catch (DeviceInvokeException e) {
			throw e;
		} catch (Exception e) {
			throw new DeviceInvokeException("failed to update app!", e);
		}

	}

	@Override
	public void updateFirmware(InputStream firmWareStream) {
		throw new UnsupportedOperationException("not supported this method!");
	}
}
