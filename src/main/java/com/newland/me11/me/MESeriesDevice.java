/*
 * Device facade that answers the generic device API in two ways: by sending a request message
 * through the inherited execute call, or by delegating to module objects it registers at
 * construction. Thirteen standard modules are kept in a map keyed by ModuleType, and one extension
 * module in a map keyed by name. Both maps are filled in the constructor and only read afterwards.
 * Application updates stream the image in chunks and check a SHA-1 returned by the device for each
 * chunk. They always close the session with an END request, then destroy the device.
 */
package com.newland.me11.me;

import com.newland.me11.mtype.BatteryInfoResult;
import com.newland.me11.mtype.DeviceInfo;
import com.newland.me11.mtype.DeviceInvokeException;
import com.newland.me11.mtype.DeviceState;
import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.log.DeviceLogger;
import com.newland.me11.mtype.log.DeviceLoggerFactory;
import com.newland.me11.mtype.module.common.security.SecurityModule;
import com.newland.me11.mtype.tlv.TLVPackage;
import com.newland.me11.mtype.util.Dump;
import com.newland.mobjack.SerializableMessage;
import com.newland.mobjack.ME31ExternalModule;
import com.newland.mobjack.CardReaderModule;
import com.newland.mobjack.EmvModule;
import com.newland.mobjack.QPbocModule;
import com.newland.mobjack.IcCardModule;
import com.newland.mobjack.KeyboardModule;
import com.newland.mobjack.LcdModule;
import com.newland.mobjack.IndicatorLightModule;
import com.newland.mobjack.PinPadModule;
import com.newland.mobjack.BitmapPrinterModule;
import com.newland.mobjack.QuickPassCardModule;
import com.newland.mobjack.DefaultSecurityModule;
import com.newland.mobjack.FileStorageModule;
import com.newland.mobjack.SwiperModule;
import com.newland.mobjack.AbstractDevice;
import com.newland.mobjack.DeviceChannel;
import com.newland.mobjack.DeviceStatusResponse;
import com.newland.mobjack.DeviceDateResponse;
import com.newland.mobjack.SetDeviceDateRequest;
import com.newland.mobjack.DeviceActionRequest;
import com.newland.mobjack.ArbitraryRequest;
import com.newland.mobjack.ParameterRequest;
import com.newland.mobjack.ParamDataRequest;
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

public class MESeriesDevice extends AbstractDevice {

    private static DeviceLogger logger = DeviceLoggerFactory.getLogger(MESeriesDevice.class);
    /**
     * Standard modules keyed by ModuleType. getStandardModule, getDeviceInfo and setCSN look
     * modules up here, and getSupportStandardModule reports this map's key set.
     */
    private final Map<ModuleType, com.newland.me11.mtype.Module> standardModules = new HashMap<ModuleType, com.newland.me11.mtype.Module>();

    /**
     * Extension modules keyed by a name string; getExModule returns null for any name not
     * registered here.
     */
    private final Map<String, com.newland.me11.mtype.Module> exModules = new HashMap<String, com.newland.me11.mtype.Module>();

    public MESeriesDevice(DeviceChannel deviceChannel) {
        super(deviceChannel);
        registerModules();
    }

    private void registerModules() {
        standardModules.put(ModuleType.COMMON_LCD, new LcdModule(this));
        standardModules.put(ModuleType.COMMON_KEYBOARD, new KeyboardModule(this));
        standardModules.put(ModuleType.COMMON_CARDREADER, new CardReaderModule(this));
        standardModules.put(ModuleType.COMMON_PRINTER, new BitmapPrinterModule(this));
        standardModules.put(ModuleType.COMMON_PININPUT, new PinPadModule(this));
        standardModules.put(ModuleType.COMMON_SWIPER, new SwiperModule(this));
        standardModules.put(ModuleType.COMMON_INDICATOR_LIGHT, new IndicatorLightModule(this));
        standardModules.put(ModuleType.COMMON_ICCARD, new IcCardModule(this));
        standardModules.put(ModuleType.COMMON_SECURITY, new DefaultSecurityModule(this));
        standardModules.put(ModuleType.COMMON_EMV, new EmvModule(this));
        standardModules.put(ModuleType.COMMON_NCCARD, new QuickPassCardModule(this));
        standardModules.put(ModuleType.COMMON_QPBOC, new QPbocModule(this));
        standardModules.put(ModuleType.COMMON_FILEIO, new FileStorageModule(this));
        //扩展模块
        exModules.put("FUIOU_ME31_EXTERNAL",new ME31ExternalModule(this));
    }

    @Override
    public void cancelCurrentExecute() {
        connection.cancel();
    }

    @Override
    public boolean echo(byte[] bytes) {
        // The raw bytes are sent unchanged. The result is true only when the reply content matches
        // them byte for byte.
        ArbitraryRequest.ArbitraryResponse resp = (ArbitraryRequest.ArbitraryResponse) execute(new ArbitraryRequest(bytes));
        return Arrays.equals(bytes, resp.getResponseContent());
    }

    @Override
    public BatteryInfoResult getBatteryInfo() {

        DeviceStatusResponse.DeviceStatusData status = (DeviceStatusResponse.DeviceStatusData) execute(new DeviceStatusResponse());
        // A null status means no status data came back, and it is reported as a
        // DeviceInvokeException instead of a null result.
        if (status == null) {
            throw new DeviceInvokeException("failed to invode getBatteryInfo!");
        }
        return new BatteryInfoResult(
                status.getElectricBattery(), status.getChargeStatus(), status.getUsbStatus());
    }
    
    @Override
	public DeviceState getDeviceState() {
		return null;
	}

    @Override
    public Date getDeviceDate() {
        return ((DeviceDateResponse.DateResult) execute(new DeviceDateResponse())).getDeviceDate();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // Delegates to the module registered under COMMON_SECURITY instead of sending a request of
        // its own.
        return ((SecurityModule) standardModules.get(ModuleType.COMMON_SECURITY)).getDeviceInfo();
    }

    @Override
    public TLVPackage getDeviceParams(int... keys) {
        return ((ParameterRequest.ParameterResponse) execute(new ParameterRequest(keys))).getTlvPackage();
    }

    @Override
    public com.newland.me11.mtype.Module getExModule(String moduleName) {
        return exModules.get(moduleName);
    }

    @Override
    public com.newland.me11.mtype.Module getStandardModule(ModuleType moduleType) {
        return standardModules.get(moduleType);
    }

    @Override
    public String[] getSupportExModule() {
        Set<String> keys = exModules.keySet();
        // Sizing the array to the key count lets toArray fill it directly. The order follows
        // HashMap iteration, not registration order.
        return keys.toArray(new String[keys.size()]);
    }

    @Override
    public ModuleType[] getSupportStandardModule() {
        Set<ModuleType> moduleTypes = standardModules.keySet();
        return moduleTypes.toArray(new ModuleType[moduleTypes.size()]);
    }

    @Override
    public void reset() {
        // The finally block sends the SerializableMessage even if cancelling the current exchange
        // throws, so the reset request always reaches execute.
        try {
            connection.cancel();
        } finally {
            execute(new SerializableMessage());
        }
    }

    @Override
    public void setCSN(String csn) {
        SecurityModule security = (SecurityModule) standardModules.get(ModuleType.COMMON_SECURITY);
        // With no COMMON_SECURITY entry the call is refused with UnsupportedOperationException
        // instead of failing on a null module.
        if (security == null) {
            throw new UnsupportedOperationException("not support this method!");
        }
        security.setCSN(csn);
    }

    @Override
    public void setDeviceDate(Date date) {
        execute(new SetDeviceDateRequest(date));
    }

    @Override
    public void setDeviceParams(TLVPackage params) {
        execute(new ParamDataRequest(params.pack()));
    }

    @Override
    public void shutdown() {
        execute(DeviceActionRequest.createStart());
    }

    @Override
    public void sleep() {
        execute(DeviceActionRequest.createStop());
    }

    @Override
    public void updateApp(InputStream inputStream) {
        // A DeviceInvokeException is rethrown unchanged so its code survives. IOException,
        // NoSuchAlgorithmException and any other exception are wrapped in a DeviceInvokeException
        // with the cause attached.
        try {
            uploadApp(inputStream);
        } catch (DeviceInvokeException e) {
            throw e;
        } catch (Exception e) {
            throw new DeviceInvokeException("failed to update app!", e);
        }
    }

    /**
     * The expected SHA-1 is taken over exactly this chunk's bytes before the request is executed.
     * The device must answer with code "00" and return the same digest. Otherwise a
     * DeviceInvokeException carries the code, or both digests in hex.
     */
    private void sendAndVerifyChunk(UpdateRequest updateRequest, byte[] inBytes, int offset, int readBytes) throws NoSuchAlgorithmException {
        byte[] expectedHash = computeSha1(inBytes, offset, readBytes);

        UpdateRequest.UpdateResponse response = (UpdateRequest.UpdateResponse) execute(updateRequest);
        if (!response.getCode().equals("00")) {
            throw new DeviceInvokeException(response.getCode(), "failed to invode update!");
        }
        byte[] actualHash = response.getHash();
        if (!Arrays.equals(expectedHash, actualHash)) {
            throw new DeviceInvokeException("expected sha-1 :" + Dump.getHexDump(expectedHash) + ", but actually is: " + Dump.getHexDump(actualHash));
        }
    }


    /**
     * Reads the stream in chunks of up to 3072 bytes. The first chunk goes out as START and every
     * later one as UPDATING, each verified before the next read. For example, a 7000-byte image
     * arriving in full reads is sent as 3072 (START), 3072 and 856 (UPDATING), then END. The loop
     * stops when read returns 0 or -1, so an empty stream sends only END.
     */
    private void uploadApp(InputStream inputStream) throws IOException, NoSuchAlgorithmException {
        boolean first = true;
        int readBytes;

        // One buffer is reused for every chunk, so each request and hash must cover only its first
        // readBytes bytes; this matters on a short final read.
        byte[] inBytes = new byte[3072];
        UpdateRequest req;

        try {
            while ((readBytes = inputStream.read(inBytes)) > 0) {
                if (first) {
                    req = new UpdateRequest(UpdateRequest.RequestState.START, inBytes, 0, readBytes);
                    first = false;
                } else {
                    req = new UpdateRequest(UpdateRequest.RequestState.UPDATING, inBytes, 0, readBytes);
                }
                sendAndVerifyChunk(req, inBytes, 0, readBytes);
            }
        } finally {
            // END runs in the finally block, whether the loop succeeded, a chunk failed or a read
            // threw. An exception thrown here replaces any exception from the loop, and destroy is
            // reached only when END returns code "00".
            UpdateRequest.UpdateResponse response = (UpdateRequest.UpdateResponse) execute(new UpdateRequest(UpdateRequest.RequestState.END, null, -1, -1));
            if (!response.getCode().equals("00")) {
                throw new DeviceInvokeException(response.getCode(), "failed to invode update!");
            }
            logger.info("update firmware finished! bluetooth disconnected!");
            destroy();
        }
    }


    private byte[] computeSha1(byte[] inBytes, int offset, int readBytes) throws NoSuchAlgorithmException {
        // A fresh SHA-1 digest per call, so each chunk's hash covers that chunk alone.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(inBytes, offset, readBytes);
        return digest.digest();
    }

    @Override
    public void updateFirmware(InputStream inputStream) {
        // Firmware images are refused; only application images go through updateApp.
        throw new UnsupportedOperationException("not supported yet!");
    }

}
