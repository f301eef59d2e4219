/*
 * Maps the Storage record operations onto device requests. Each method builds one request from its
 * arguments, sends it with the inherited $ call, and reads the result from the reply cast to the
 * matching response type. Records are addressed by a flag string plus a position or match
 * parameters. initializeRecord differs in that it reports success as a boolean instead of
 * returning reply data.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.log.DeviceLogger;
import com.newland.me11.mtype.log.DeviceLoggerFactory;
import com.newland.me11.mtype.module.common.storage.Storage;
import com.newland.me11.mtype.module.common.storage.StorageResult;

public class FileStorageModule extends BaseModule implements Storage {

    private DeviceLogger logger = DeviceLoggerFactory.getLogger(FileStorageModule.class);

    /**
     * 构造方法，传入该模块的直接父设备，也就是通讯设备
     *
     * @param device 通讯设备
     */
    public FileStorageModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public StorageResult addRecord(String flag, byte[] content) {
        StoreFileRequest request = new StoreFileRequest(flag, content);
        StoreFileRequest.StoreFileResponse response = (StoreFileRequest.StoreFileResponse) $(request);
        return response.getResult();
    }


    @Override
    public byte[] fetchRecord(String flag, int pos, String startStr, String len) {
        // pos, startStr and len are passed to the request as given; no range checks happen here.
        ReadRecordRequest request = new ReadRecordRequest(flag, pos, startStr, len);
        ReadRecordRequest.ReadRecordResponse rspMsg = (ReadRecordRequest.ReadRecordResponse) $(request);
        return rspMsg.getContent();
    }


    @Override
    public int fetchRecordCount(String flag) {

        RecordCountRequest request = new RecordCountRequest(flag);
        RecordCountRequest.RecordCountResponse rspMsg = (RecordCountRequest.RecordCountResponse) $(request);
        return rspMsg.getRecordCount();
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_FILEIO;
    }

    /**
     * Any exception thrown while building or sending the format request is swallowed, so the
     * caller sees only false and never the cause.
     */
    @Override
    public boolean initializeRecord(String flag, int len, int pos, int dataLen, int startStr, int strLen) {
        try {
            RecordFormatRequest request = new RecordFormatRequest(flag, len, pos, dataLen, startStr, strLen);
            $(request);
            return true;
        } catch (Exception e) {
            // failure is reported through the return value
        }
        return false;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }


    @Override
    public StorageResult updateRecord(String flag, int pos, String startStr, String len, byte[] data) {

        // Uses the same addressing parameters as fetchRecord, plus the data to write.
        WriteRecordRequest request = new WriteRecordRequest(flag, pos, startStr, len, data);
        WriteRecordRequest.WriteRecordResponse rspMsg = (WriteRecordRequest.WriteRecordResponse) $(request);
        return rspMsg.getResult();
    }
}
