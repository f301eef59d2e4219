/*
 * Exposes the device's security functions through the SecurityModule interface. Device
 * information, a security random value and the card serial number setting each travel as one
 * request through the inherited $ call, and the reply is cast to its matching response type to
 * read the result. The identification methods and the key or device-info update methods are not
 * implemented and throw UnsupportedOperationException whenever called, so callers must not rely on
 * them.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.DeviceInfo;
import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.module.common.security.CertifiedModel;
import com.newland.me11.mtype.module.common.security.SecurityModule;

public class DefaultSecurityModule extends BaseModule implements SecurityModule {

    public DefaultSecurityModule(AbstractDevice device) {
        super(device);
    }

    @Override
    public String deviceIdentify(CertifiedModel model, byte[] data) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // No arguments are needed; the device info comes entirely from the reply.
        DeviceInfoRequest request = new DeviceInfoRequest();
        DeviceInfoRequest.DeviceInfoResponse response = (DeviceInfoRequest.DeviceInfoResponse) $(request);
        return response.getDeviceInfo();
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public byte[] getSecurityRandom() {
        // The random bytes are taken from the reply as returned, with no length check here.
        SecurityRandomMessage request = new SecurityRandomMessage();
        SecurityRandomMessage.SecurityRandomResponse response = (SecurityRandomMessage.SecurityRandomResponse) $(request);
        return response.getSecurityRandom();
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SECURITY;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public void serverIdentify(CertifiedModel model, byte[] data) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void setCSN(String xml) {
        // The XML string is passed to the message unchanged, and no reply data is read.
        CardSerialNumberMessage request = new CardSerialNumberMessage(xml);
        $(request);
    }

    @Override
    public void updateDeviceInfo(byte[] data) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updateIdentifySecurity(CertifiedModel model, byte[] data) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updatePinPublicKey(byte[] publicKey) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updateTrackPublicKey(byte[] publicKey) {
        throw new UnsupportedOperationException("not support this method yet!");
    }
}
