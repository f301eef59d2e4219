/*
 * Carries one transaction's EMV result data as typed fields, each bound to its EMV tag number by
 * @EmvTagDefined, in a class that extends AbstractEmvPackage. Nothing here parses or encodes tag
 * data: each setter stores the value it is given, and each getter hands it back unchanged. Fields
 * stay at their Java defaults until something sets them. Most fields are reference types that read
 * as null when unset, while cryptogramInformationData is the one primitive and reads as 0. Several
 * tags that also appear in TerminalConfig have different Java types here, so their values cannot
 * be passed between the two classes without conversion.
 */
package com.newland.me11.mtype.module.common.emv;

public class QpbocOutput extends AbstractEmvPackage {

	/**
	 * Tags 0x71 and 0x72 are one-byte tags, so the int literal holds the tag value directly; the
	 * raw bytes are kept with no length or format check.
	 */
	@EmvTagDefined(tag=0x71)
	private byte[] issuerScriptTemplate1;
	
	@EmvTagDefined(tag=0x72)
	private byte[] issuerScriptTemplate2;
	
	@EmvTagDefined(tag=0x9F63)
	private byte[] cardProductIdatification;
	
	@EmvTagDefined(tag=0x84)
	private byte[] dedicatedFileName;
	
	/**
	 * A two-byte tag is written as one int: 0x9F26 is the byte 0x9F followed by the byte 0x26.
	 */
	@EmvTagDefined(tag=0x9F26)
	private byte[] appCryptogram;
	
	/**
	 * This is a primitive byte, so it has no unset state and defaults to 0; Java bytes are signed,
	 * so a value of 0x80 reads back as -128 and needs masking with 0xFF to give 128.
	 */
	@EmvTagDefined(tag=0x9F27)
	private byte cryptogramInformationData;
	
	@EmvTagDefined(tag=0x9F10)
	private byte[] issuerApplicationData;
	
	/**
	 * This is a boxed Integer that stays null until set, and unboxing it into an int before it is
	 * set throws NullPointerException.
	 */
	@EmvTagDefined(tag=0x9F36)
	private Integer appTransactionCounter;
	
	@EmvTagDefined(tag=0x91)
	private byte[] issuerAuthenticationData;
	
	/**
	 * It is kept as a String here, the same Java type TerminalConfig uses for tag 0x5F2A.
	 */
	@EmvTagDefined(tag=0x5F2A)
	private String transactionCurrencyCode;
	
	@EmvTagDefined(tag=0xDF33)
	private byte[] sessionKeyData;
	
	/**
	 * Amounts are kept as Strings, not numbers, so no arithmetic or range check happens in this
	 * class.
	 */
	@EmvTagDefined(tag=0x9F02)
	private String amountAuthorisedNumeric;
	
	@EmvTagDefined(tag=0x9F03)
	private String amountOtherNumeric;
	
	@EmvTagDefined(tag=0x82)
	private byte[] applicationInterchangeProfile;
	
	@EmvTagDefined(tag=0x9F37)
	private byte[] unpredictableNumber;
	
	@EmvTagDefined(tag=0x9F41)
	private byte[] transactionSequenceCounter;
	
	@EmvTagDefined(tag=0x9F1E)
	private String interfaceDeviceSerialNumber;
	
	@EmvTagDefined(tag=0x9F40)
	private byte[] additionalTerminalCapabilities;
	
	@EmvTagDefined(tag=0x9F34)
	private byte[] cvmRslt;
	
	/**
	 * Tag 0x9F35 is a String here but an Integer in TerminalConfig, so copying it between the two
	 * needs a conversion.
	 */
	@EmvTagDefined(tag=0x9F35)
	private String terminalType;
	
	@EmvTagDefined(tag=0x9F09)
	private Integer appVersionNumberTerminal;
	
	@EmvTagDefined(tag=0x9C)
	private Integer transactionType;
	
	@EmvTagDefined(tag=0x9A)
	private String transactionDate;
	
	@EmvTagDefined(tag=0xDF34)
	private String terminalReadingTime;
	
	/**
	 * Tag 0x9F1A is a String here but a byte[] in TerminalConfig.
	 */
	@EmvTagDefined(tag=0x9F1A)
	private String terminalCountryCode;
	
	@EmvTagDefined(tag=0x95)
	private byte[] terminalVerificationResults;
	
	@EmvTagDefined(tag=0xDF75)
	private Integer executeRslt;
	
	@EmvTagDefined(tag=0xDF32)
	private byte[] chipSerialNo;
	
	/**
	 * Each byte[] getter returns the stored array itself, not a copy, so writing into the returned
	 * array changes this object's data.
	 */
	public byte[] getAdditionalTerminalCapabilities() {
		return additionalTerminalCapabilities;
	}

	public String getAmountAuthorisedNumeric() {
		return amountAuthorisedNumeric;
	}

	public String getAmountOtherNumeric() {
		return amountOtherNumeric;
	}

	public byte[] getAppCryptogram() {
		return appCryptogram;
	}

	public Integer getAppTransactionCounter() {
		return appTransactionCounter;
	}

	public Integer getAppVersionNumberTerminal() {
		return appVersionNumberTerminal;
	}

	public byte[] getApplicationInterchangeProfile() {
		return applicationInterchangeProfile;
	}

	public byte[] getCardProductIdatification() {
		return cardProductIdatification;
	}

	public byte[] getChipSerialNo() {
		return chipSerialNo;
	}

	/**
	 * This returns 0 when the field was never set, which cannot be told apart from a real value of
	 * 0.
	 */
	public byte getCryptogramInformationData() {
		return cryptogramInformationData;
	}

	public byte[] getCvmRslt() {
		return cvmRslt;
	}

	public byte[] getDedicatedFileName() {
		return dedicatedFileName;
	}

	public Integer getExecuteRslt() {
		return executeRslt;
	}

	public String getInterfaceDeviceSerialNumber() {
		return interfaceDeviceSerialNumber;
	}

	public byte[] getIssuerApplicationData() {
		return issuerApplicationData;
	}

	public byte[] getIssuerAuthenticationData() {
		return issuerAuthenticationData;
	}

	public byte[] getIssuerScriptTemplate1() {
		return issuerScriptTemplate1;
	}

	public byte[] getIssuerScriptTemplate2() {
		return issuerScriptTemplate2;
	}

	public byte[] getSessionKeyData() {
		return sessionKeyData;
	}

	public String getTerminalCountryCode() {
		return terminalCountryCode;
	}

	public String getTerminalReadingTime() {
		return terminalReadingTime;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public byte[] getTerminalVerificationResults() {
		return terminalVerificationResults;
	}

	public String getTransactionCurrencyCode() {
		return transactionCurrencyCode;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public byte[] getTransactionSequenceCounter() {
		return transactionSequenceCounter;
	}

	public Integer getTransactionType() {
		return transactionType;
	}

	public byte[] getUnpredictableNumber() {
		return unpredictableNumber;
	}

	/**
	 * Setters store the reference they are given and accept null; if the caller reuses the array
	 * after the call, that still changes what this object holds.
	 */
	public void setAdditionalTerminalCapabilities(
			byte[] additionalTerminalCapabilities) {
		this.additionalTerminalCapabilities = additionalTerminalCapabilities;
	}

	public void setAmountAuthorisedNumeric(String amountAuthorisedNumeric) {
		this.amountAuthorisedNumeric = amountAuthorisedNumeric;
	}

	public void setAmountOtherNumeric(String amountOtherNumeric) {
		this.amountOtherNumeric = amountOtherNumeric;
	}

	public void setAppCryptogram(byte[] appCryptogram) {
		this.appCryptogram = appCryptogram;
	}

	public void setAppTransactionCounter(Integer appTransactionCounter) {
		this.appTransactionCounter = appTransactionCounter;
	}

	public void setAppVersionNumberTerminal(Integer appVersionNumberTerminal) {
		this.appVersionNumberTerminal = appVersionNumberTerminal;
	}

	public void setApplicationInterchangeProfile(
			byte[] applicationInterchangeProfile) {
		this.applicationInterchangeProfile = applicationInterchangeProfile;
	}

	public void setCardProductIdatification(byte[] cardProductIdatification) {
		this.cardProductIdatification = cardProductIdatification;
	}

	public void setChipSerialNo(byte[] chipSerialNo) {
		this.chipSerialNo = chipSerialNo;
	}

	/**
	 * Any byte value is accepted, with no range or format check.
	 */
	public void setCryptogramInformationData(byte cryptogramInformationData) {
		this.cryptogramInformationData = cryptogramInformationData;
	}

	public void setCvmRslt(byte[] cvmRslt) {
		this.cvmRslt = cvmRslt;
	}

	public void setDedicatedFileName(byte[] dedicatedFileName) {
		this.dedicatedFileName = dedicatedFileName;
	}

	public void setExecuteRslt(Integer executeRslt) {
		this.executeRslt = executeRslt;
	}

	public void setInterfaceDeviceSerialNumber(
			String interfaceDeviceSerialNumber) {
		this.interfaceDeviceSerialNumber = interfaceDeviceSerialNumber;
	}

	public void setIssuerApplicationData(byte[] issuerApplicationData) {
		this.issuerApplicationData = issuerApplicationData;
	}

	public void setIssuerAuthenticationData(byte[] issuerAuthenticationData) {
		this.issuerAuthenticationData = issuerAuthenticationData;
	}

	public void setIssuerScriptTemplate1(byte[] issuerScriptTemplate1) {
		this.issuerScriptTemplate1 = issuerScriptTemplate1;
	}

	public void setIssuerScriptTemplate2(byte[] issuerScriptTemplate2) {
		this.issuerScriptTemplate2 = issuerScriptTemplate2;
	}

	public void setSessionKeyData(byte[] sessionKeyData) {
		this.sessionKeyData = sessionKeyData;
	}

	public void setTerminalCountryCode(String terminalCountryCode) {
		this.terminalCountryCode = terminalCountryCode;
	}

	public void setTerminalReadingTime(String terminalReadingTime) {
		this.terminalReadingTime = terminalReadingTime;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public void setTerminalVerificationResults(
			byte[] terminalVerificationResults) {
		this.terminalVerificationResults = terminalVerificationResults;
	}

	public void setTransactionCurrencyCode(String transactionCurrencyCode) {
		this.transactionCurrencyCode = transactionCurrencyCode;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setTransactionSequenceCounter(byte[] transactionSequenceCounter) {
		this.transactionSequenceCounter = transactionSequenceCounter;
	}

	/**
	 * Integer setters accept null, which puts the field back in the same state as never set.
	 */
	public void setTransactionType(Integer transactionType) {
		this.transactionType = transactionType;
	}

	public void setUnpredictableNumber(byte[] unpredictableNumber) {
		this.unpredictableNumber = unpredictableNumber;
	}
	
	
}
