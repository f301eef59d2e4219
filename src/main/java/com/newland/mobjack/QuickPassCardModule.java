/*
 * Drives the contactless card reader: card search and power-on, serial query, key loading and
 * authentication, block reads and writes, and APDU exchange. Each method sends one request through
 * the inherited $ call, some with a timeout, and several check the reply for null before reading
 * it. The power-on and search methods wait three seconds longer than the card timeout they pass to
 * the device. call follows a two-byte 61xx status by sending a second command through
 * transmitApdu.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.module.common.quickpass.QPCardModule;
import com.newland.me11.mtype.module.common.quickpass.QPCardType;
import com.newland.me11.mtype.module.common.quickpass.QPKeyMode;
import com.newland.me11.mtype.module.common.quickpass.QPResult;
import com.newland.me11.mtype.util.ISOUtils;

import java.util.concurrent.TimeUnit;

public class QuickPassCardModule extends BaseModule implements QPCardModule {

    public QuickPassCardModule(AbstractDevice device) {
        super(device);
    }

    /**
     * Builds a command by putting four fixed bytes in front of the caller's bytes, so a one-byte
     * command becomes five bytes, and sends it without a timeout; a null reply raises
     * NullPointerException.
     */
    public byte[] transmitApdu(byte[] command) {

        byte[] select = ISOUtils.hex2byte("00C00000");
        byte[] cmd = new byte[select.length + command.length];
        System.arraycopy(select, 0, cmd, 0, select.length);
        System.arraycopy(command, 0, cmd, select.length, command.length);
        ApduRequestCommand request = new ApduRequestCommand(cmd);
        ApduRequestCommand.ApduResponse response = (ApduRequestCommand.ApduResponse) $(request);
        if (response == null) {
            throw new NullPointerException("response is null!");
        }
        return response.getData();
    }

    @Override
    public void authenticateByExtendKey(QPKeyMode keyMode, byte[] key, int blocks, byte[] sn) {
        AuthenticateCommand request = new AuthenticateCommand(keyMode, key, blocks, sn);
        $(request);
    }

    @Override
    public void authenticateByLoadedKey(QPKeyMode keyMode, byte[] sn, int blocks) {
        AuthenticateBySnrCommand request = new AuthenticateBySnrCommand(keyMode, sn, blocks);
        $(request);
    }


    @Override
    public byte[] call(byte[] command, long timeout, TimeUnit timeUnit) {

        // A null reply, or a reply with null data, ends in the NullPointerException at the end of
        // the method.
        ApduRequestCommand request = new ApduRequestCommand(command);
        ApduRequestCommand.ApduResponse response = (ApduRequestCommand.ApduResponse) $(request, timeout, timeUnit);
        if (response != null) {
            byte[] result = response.getData();
            if (result != null) {
                String hexStr = ISOUtils.hexString(result);
                // status 61xx: fetch the remaining response data
                if (result.length == 2 && hexStr.startsWith("61")) {
                    // Only the second status byte is passed on: a reply of 0x61 0x1A calls
                    // transmitApdu with the single byte 0x1A and returns that reply's data
                    // instead.
                    byte[] cmd = new byte[1];
                    cmd[0] = result[1];
                    return transmitApdu(cmd);
                } else {
                    return result;
                }
            }
        }
        throw new NullPointerException("response is null!");
    }


    @Override
    public void chooseCard(byte[] sn) {
        SerialNumberSetCommand request = new SerialNumberSetCommand(sn);
        $(request);
    }

    @Override
    public void decrementOperation(int blockId, byte[] value) {
        ValueBlockCommand request = new ValueBlockCommand(blockId, value);
        $(request);
    }


    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_NCCARD;
    }

    @Override
    public void incrementOperation(int blockId, byte[] value) {
        BlockWriteCommand request = new BlockWriteCommand(blockId, value);
        $(request);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public void loadKey(QPKeyMode keyMode, int keyIndex) {
        KeySelectCommand request = new KeySelectCommand(keyMode, keyIndex);
        $(request);
    }

    @Override
    public void powerOff(int delay) {
        // The delay value goes into a TimeoutCommand, and no reply data is read.
        TimeoutCommand request = new TimeoutCommand(delay);
        $(request);
    }

    @Override
    public QPResult powerOn(QPCardType cardType, int timeout) {
        CardSearchCommand request = new CardSearchCommand(cardType, timeout);
        // The device gets timeout in seconds, while the local wait is timeout + 3 seconds (for
        // example, 10 becomes 13), so the wait here outlasts the device's search.
        CardSearchCommand.CardSearchResponse response = (CardSearchCommand.CardSearchResponse) $(request, timeout + 3, TimeUnit.SECONDS);
        if (response == null) {
            throw new NullPointerException("response is null!");
        }
        // Card type, serial number and ATQA are copied from the reply into the result.
        QPResult qp = new QPResult(response.getQpCardType(), response.getCardSerialNo(), response.getAtqa());
        return qp;
    }

    @Override
    public QPResult powerOnWithMsg(QPCardType cardType, int timeout, String transData) {
        PowerOnMsgRequest request = new PowerOnMsgRequest(cardType, timeout, transData);
        // Uses the same three-second margin as powerOn; transData is passed to the request
        // unchanged.
        PowerOnMsgRequest.PowerOnMsgResponse response = (PowerOnMsgRequest.PowerOnMsgResponse) $(request, timeout + 3, TimeUnit.SECONDS);
        if (response == null) {
            throw new NullPointerException("response is null!");
        }
        QPResult qp = new QPResult(response.getQpCardType(), response.getCardSerialNo(), response.getAtqa());
        return qp;
    }


    @Override
    public byte[] preventConflict() {
        // Returns the serial number carried in the reply; a null reply raises
        // NullPointerException.
        SerialNumberQuery cmd = new SerialNumberQuery();
        SerialNumberQuery.SerialNumberQueryResponse resp = (SerialNumberQuery.SerialNumberQueryResponse) $(cmd);
        if (resp == null) {
            throw new NullPointerException("response is null!");
        }
        return resp.getSerial();
    }

    @Override
    public byte[] readDataBlock(int blockId) {
        // blockId is passed through unchecked, and the block content is returned as the reply
        // gives it.
        BlockReadCommand cmd = new BlockReadCommand(blockId);
        BlockReadCommand.BlockReadResponse resp = (BlockReadCommand.BlockReadResponse) $(cmd);
        if (resp == null) {
            throw new NullPointerException("response is null!");
        }
        return resp.getData();
    }


    @Override
    public QPResult searchCard(QPCardType cardType, int validateTime) {
        CardActivateCommand cmd = new CardActivateCommand(cardType, validateTime);
        // validateTime serves both as the device's limit and, plus three seconds, as the local
        // wait.
        CardActivateCommand.CardActivateResponse resp = (CardActivateCommand.CardActivateResponse) $(cmd, validateTime + 3, TimeUnit.SECONDS);
        if (resp == null) {
            throw new NullPointerException("response is null!");
        }
        // Unlike powerOn, the serial is read through getSerial on the activation reply.
        QPResult qp = new QPResult(resp.getQpCardType(), resp.getSerial(), resp.getAtqa());
        return qp;
    }


    @Override
    public void storeKey(QPKeyMode keyMode, int keyIndex, byte[] key) {
        KeyLoadCommand cmd = new KeyLoadCommand(keyMode, keyIndex, key);
        $(cmd);
    }

    @Override
    public void writeDataBlock(int blockId, byte[] value) {
        BlockWrite16Command cmd = new BlockWrite16Command(blockId, value);
        $(cmd);
    }
}
