/*
 * Holds terminal configuration parameters as typed fields, each bound to an EMV tag number by
 * @EmvTagDefined, in a class that extends AbstractEmvPackage like QpbocOutput. The class has no
 * behaviour of its own: setters store what they receive and getters return it as stored, with no
 * validation or conversion. Reference-typed fields read as null until set, while
 * aidPartlyMatchSupported, a primitive byte, reads as 0.
 */
package com.newland.me11.mtype.module.common.emv;

public class TerminalConfig extends AbstractEmvPackage{
	
	/**
	 * Tag literals here are written in lowercase hex; 0xdf45 is the same int value as 0xDF45, so
	 * letter case has no effect on the tag number.
	 */
	@EmvTagDefined(tag=0xdf45)
	private byte[] defaultTDOL;
	
	/**
	 * It is held as raw bytes here, whereas QpbocOutput keeps tag 0x9F1A as a String.
	 */
	@EmvTagDefined(tag=0x9f1a)
	private byte[] terminalCountryCode;
	
	@EmvTagDefined(tag=0xdf7a)
	private byte[] trmnlICSConfig;
	
	@EmvTagDefined(tag=0x5f2a)
	private String transactionCurrencyCode;
	
	/**
	 * Currency exponents are kept as Strings, so no numeric parsing or range check happens in this
	 * class.
	 */
	@EmvTagDefined(tag=0x5f36)
	private String transactionCurrencyExp;
	
	@EmvTagDefined(tag=0x9f3c)
	private String transationReferenceCurrencyCode;
	
	@EmvTagDefined(tag=0x9f3d)
	private String transationReferenceCurrencyExp;

	/**
	 * Tag 9f33 is stored here as terminal capabilities.
	 */
	@EmvTagDefined(tag=0x9f33)
	private byte[] terminalCapabilities;
	
	@EmvTagDefined(tag=0x9f40)
	private byte[] additionalTerminalCapabilities;
	
	/**
	 * Tag 0x9f35 is an Integer here but a String in QpbocOutput.
	 */
	@EmvTagDefined(tag=0x9f35)
	private Integer terminalType;
	
	/**
	 * This is a primitive byte that defaults to 0, so an unset value and an explicit 0 look the
	 * same; bytes above 0x7F read back negative, for example 0x80 as -128.
	 */
	@EmvTagDefined(tag=0xdf01)
	private byte aidPartlyMatchSupported;
	
	@EmvTagDefined(tag=0x9f1e)
	private String interfaceDeviceSerialNumber;
	
	@EmvTagDefined(tag=0x9f1c)
	private String terminalIdentification;
	
	@EmvTagDefined(tag=0x9f01)
	private String acquirerIdentifier;

	@EmvTagDefined(tag=0x9f16)
	private String merchantIdentifier;
	
	@EmvTagDefined(tag=0x9f15)
	private String merchantCategryCode;

	/**
	 * It stays null until set, and unboxing it to an int while it is still null throws
	 * NullPointerException.
	 */
	@EmvTagDefined(tag=0x9f39)
	private Integer pointOfServiceEntryMode;
	
	@EmvTagDefined(tag=0xdf40)
	private byte[] fallbackPosentry;

	public String getAcquirerIdentifier() {
		return acquirerIdentifier;
	}

	public byte[] getAdditionalTerminalCapabilities() {
		return additionalTerminalCapabilities;
	}

	public byte getAidPartlyMatchSupported() {
		return aidPartlyMatchSupported;
	}

	/**
	 * The returned array is the stored one, not a copy, so changes the caller makes to it show up
	 * in this object.
	 */
	public byte[] getDefaultTDOL() {
		return defaultTDOL;
	}

	public byte[] getFallbackPosentry() {
		return fallbackPosentry;
	}

	public String getInterfaceDeviceSerialNumber() {
		return interfaceDeviceSerialNumber;
	}

	public String getMerchantCategryCode() {
		return merchantCategryCode;
	}

	public String getMerchantIdentifier() {
		return merchantIdentifier;
	}

	public Integer getPointOfServiceEntryMode() {
		return pointOfServiceEntryMode;
	}

	public byte[] getTerminalCapabilities() {
		return terminalCapabilities;
	}

	public byte[] getTerminalCountryCode() {
		return terminalCountryCode;
	}

	public String getTerminalIdentification() {
		return terminalIdentification;
	}

	public Integer getTerminalType() {
		return terminalType;
	}

	public String getTransactionCurrencyCode() {
		return transactionCurrencyCode;
	}

	public String getTransactionCurrencyExp() {
		return transactionCurrencyExp;
	}

	public String getTransationReferenceCurrencyCode() {
		return transationReferenceCurrencyCode;
	}

	public String getTransationReferenceCurrencyExp() {
		return transationReferenceCurrencyExp;
	}

	public byte[] getTrmnlICSConfig() {
		return trmnlICSConfig;
	}

	public void setAcquirerIdentifier(String acquirerIdentifier) {
		this.acquirerIdentifier = acquirerIdentifier;
	}

	public void setAdditionalTerminalCapabilities(
			byte[] additionalTerminalCapabilities) {
		this.additionalTerminalCapabilities = additionalTerminalCapabilities;
	}

	public void setAidPartlyMatchSupported(byte aidPartlyMatchSupported) {
		this.aidPartlyMatchSupported = aidPartlyMatchSupported;
	}

	/**
	 * This stores the caller's array reference as is, including null, and later writes to that
	 * array by the caller alter the stored value.
	 */
	public void setDefaultTDOL(byte[] defaultTDOL) {
		this.defaultTDOL = defaultTDOL;
	}

	public void setFallbackPosentry(byte[] fallbackPosentry) {
		this.fallbackPosentry = fallbackPosentry;
	}

	public void setInterfaceDeviceSerialNumber(
			String interfaceDeviceSerialNumber) {
		this.interfaceDeviceSerialNumber = interfaceDeviceSerialNumber;
	}

	public void setMerchantCategryCode(String merchantCategryCode) {
		this.merchantCategryCode = merchantCategryCode;
	}

	public void setMerchantIdentifier(String merchantIdentifier) {
		this.merchantIdentifier = merchantIdentifier;
	}

	public void setPointOfServiceEntryMode(Integer pointOfServiceEntryMode) {
		this.pointOfServiceEntryMode = pointOfServiceEntryMode;
	}

	public void setTerminalCapabilities(byte[] terminalCapabilities) {
		this.terminalCapabilities = terminalCapabilities;
	}

	public void setTerminalCountryCode(byte[] terminalCountryCode) {
		this.terminalCountryCode = terminalCountryCode;
	}

	public void setTerminalIdentification(String terminalIdentification) {
		this.terminalIdentification = terminalIdentification;
	}

	/**
	 * Null is accepted and leaves the field in its unset state.
	 */
	public void setTerminalType(Integer terminalType) {
		this.terminalType = terminalType;
	}

	public void setTransactionCurrencyCode(String transactionCurrencyCode) {
		this.transactionCurrencyCode = transactionCurrencyCode;
	}

	public void setTransactionCurrencyExp(String transactionCurrencyExp) {
		this.transactionCurrencyExp = transactionCurrencyExp;
	}

	public void setTransationReferenceCurrencyCode(
			String transationReferenceCurrencyCode) {
		this.transationReferenceCurrencyCode = transationReferenceCurrencyCode;
	}

	public void setTransationReferenceCurrencyExp(
			String transationReferenceCurrencyExp) {
		this.transationReferenceCurrencyExp = transationReferenceCurrencyExp;
	}

	/**
	 * No length or content check is applied to the stored bytes.
	 */
	public void setTrmnlICSConfig(byte[] trmnlICSConfig) {
		this.trmnlICSConfig = trmnlICSConfig;
	}


}
