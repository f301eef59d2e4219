/*
 * Holds the data elements of one EMV transaction as fields, and exposes them through plain getters
 * and setters that do no checks or conversion. Each field carries an @EmvTagDefined annotation
 * naming the BER-TLV tag it stands for. No code in this class reads or writes TLV data itself, so
 * the tie between a field and a tag rests only on that annotation. Byte-array fields hold raw
 * element values, while String and Integer fields hold values converted elsewhere. A field that is
 * never set stays null, except the primitive cryptogramInformationData, which stays 0.
 */
package com.newland.me11.mtype.module.common.emv;

public class EmvTransInfo extends AbstractEmvPackage {
	/**
	 * Every array getter returns the stored array itself, not a copy, so a caller that changes its
	 * contents also changes this object.
	 */
	public byte[] getAdditionalTerminalCapabilities() {
		return additionalTerminalCapabilities;
	}
	public byte[] getAid() {
		return aid;
	}
	public byte[] getAid_card() {
		return aid_card;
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
	public byte[] getAppTransactionCounter() {
		return appTransactionCounter;
	}
	public byte[] getAppVersionNumberTerminal() {
		return appVersionNumberTerminal;
	}
	public String getApp_preferred_name() {
		return app_preferred_name;
	}
	public byte[] getApplicationInterchangeProfile() {
		return applicationInterchangeProfile;
	}
	public String getApplication_label() {
		return application_label;
	}
	public String getAuthorisationResponseCode() {
		return authorisationResponseCode;
	}
	public String getCardExpirationDate() {
		return cardExpirationDate;
	}
	public String getCardNo() {
		return cardNo;
	}
	public byte[] getCardProductIdatification() {
		return cardProductIdatification;
	}
	public String getCardSequenceNumber() {
		return cardSequenceNumber;
	}
	public byte[] getChipSerialNo() {
		return chipSerialNo;
	}
	/**
	 * This is the only primitive field, so it can't report "absent": a value never set reads as 0,
	 * the same as a card-returned 0x00.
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
	public byte[] getEcIssuerAuthorizationCode() {
		return ecIssuerAuthorizationCode;
	}
	public byte[] getErrorcode() {
		return errorcode;
	}
	/**
	 * Integer rather than int, so null here means the element was never set.
	 */
	public Integer getExecuteRslt() {
		return executeRslt;
	}
	public byte[] getInner_transaction_type() {
		return inner_transaction_type;
	}
	public String getInterface_device_serial_number() {
		return interface_device_serial_number;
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
	public byte[] getKsn() {
		return ksn;
	}
	public byte[] getOnLinePin() {
		return onLinePin;
	}
	public String getPbocCardFunds() {
		return pbocCardFunds;
	}
	public String getPoint_of_service_entry_mode() {
		return point_of_service_entry_mode;
	}
	public String getQpbocCardFunds() {
		return qpbocCardFunds;
	}
	public byte[] getScriptExecuteRslt() {
		return scriptExecuteRslt;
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
	public byte[] getTerminal_capabilities() {
		return terminal_capabilities;
	}
	public byte[] getTrack_2_eqv_data() {
		return track_2_eqv_data;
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
	public byte[] getTransaction_status_information() {
		return transaction_status_information;
	}
	public String getTransaction_time() {
		return transaction_time;
	}
	public byte[] getUnpredictableNumber() {
		return unpredictableNumber;
	}
	/**
	 * Setters store the given reference as is, with no null, length or format check, so an empty
	 * array or null is kept unchanged.
	 */
	public void setAdditionalTerminalCapabilities(
			byte[] additionalTerminalCapabilities) {
		this.additionalTerminalCapabilities = additionalTerminalCapabilities;
	}
	public void setAid(byte[] aid) {
		this.aid = aid;
	}
	public void setAid_card(byte[] aid_card) {
		this.aid_card = aid_card;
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
	public void setAppTransactionCounter(byte[] appTransactionCounter) {
		this.appTransactionCounter = appTransactionCounter;
	}
	public void setAppVersionNumberTerminal(byte[] appVersionNumberTerminal) {
		this.appVersionNumberTerminal = appVersionNumberTerminal;
	}
	public void setApp_preferred_name(String app_preferred_name) {
		this.app_preferred_name = app_preferred_name;
	}
	public void setApplicationInterchangeProfile(
			byte[] applicationInterchangeProfile) {
		this.applicationInterchangeProfile = applicationInterchangeProfile;
	}
	public void setApplication_label(String application_label) {
		this.application_label = application_label;
	}
	public void setAuthorisationResponseCode(String authorisationResponseCode) {
		this.authorisationResponseCode = authorisationResponseCode;
	}
	public void setCardExpirationDate(String cardExpirationDate) {
		this.cardExpirationDate = cardExpirationDate;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public void setCardProductIdatification(byte[] cardProductIdatification) {
		this.cardProductIdatification = cardProductIdatification;
	}
	public void setCardSequenceNumber(String cardSequenceNumber) {
		this.cardSequenceNumber = cardSequenceNumber;
	}
	public void setChipSerialNo(byte[] chipSerialNo) {
		this.chipSerialNo = chipSerialNo;
	}
	public void setCryptogramInformationData(byte cryptogramInformationData) {
		this.cryptogramInformationData = cryptogramInformationData;
	}
	public void setCvmRslt(byte[] cvmRslt) {
		this.cvmRslt = cvmRslt;
	}
	public void setDedicatedFileName(byte[] dedicatedFileName) {
		this.dedicatedFileName = dedicatedFileName;
	}
	public void setEcIssuerAuthorizationCode(byte[] ecIssuerAuthorizationCode) {
		this.ecIssuerAuthorizationCode = ecIssuerAuthorizationCode;
	}
	public void setErrorcode(byte[] errorcode) {
		this.errorcode = errorcode;
	}
	public void setExecuteRslt(Integer executeRslt) {
		this.executeRslt = executeRslt;
	}
	public void setInner_transaction_type(byte[] inner_transaction_type) {
		this.inner_transaction_type = inner_transaction_type;
	}
	public void setInterface_device_serial_number(
			String interface_device_serial_number) {
		this.interface_device_serial_number = interface_device_serial_number;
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
	public void setKsn(byte[] ksn) {
		this.ksn = ksn;
	}
	public void setOnLinePin(byte[] onLinePin) {
		this.onLinePin = onLinePin;
	}
	public void setPbocCardFunds(String pbocCardFunds) {
		this.pbocCardFunds = pbocCardFunds;
	}
	public void setPoint_of_service_entry_mode(
			String point_of_service_entry_mode) {
		this.point_of_service_entry_mode = point_of_service_entry_mode;
	}
	public void setQpbocCardFunds(String qpbocCardFunds) {
		this.qpbocCardFunds = qpbocCardFunds;
	}
	public void setScriptExecuteRslt(byte[] scriptExecuteRslt) {
		this.scriptExecuteRslt = scriptExecuteRslt;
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
	public void setTerminal_capabilities(byte[] terminal_capabilities) {
		this.terminal_capabilities = terminal_capabilities;
	}
	public void setTrack_2_eqv_data(byte[] track_2_eqv_data) {
		this.track_2_eqv_data = track_2_eqv_data;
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
	public void setTransactionType(Integer transactionType) {
		this.transactionType = transactionType;
	}
	public void setTransaction_status_information(
			byte[] transaction_status_information) {
		this.transaction_status_information = transaction_status_information;
	}
	public void setTransaction_time(String transaction_time) {
		this.transaction_time = transaction_time;
	}
	public void setUnpredictableNumber(byte[] unpredictableNumber) {
		this.unpredictableNumber = unpredictableNumber;
	}
	/**
	 * In EMV, tag 4F is the AID as read from the card, while 9F06 further down is the terminal's
	 * AID; both are kept as raw bytes.
	 */
	@EmvTagDefined(tag=0x4F)
	private byte[] aid_card;
	@EmvTagDefined(tag=0x50)
	private String application_label;
	/**
	 * In EMV, this element packs the PAN, a separator nibble D, the expiry and the service code as
	 * BCD digits, padded with a trailing F when the digit count is odd.
	 */
	@EmvTagDefined(tag=0x57)
	private byte[] track_2_eqv_data;
	/**
	 * EMV encodes tag 5A as BCD digits, possibly padded with F, so this String holds digits
	 * already decoded from that form.
	 */
	@EmvTagDefined(tag=0x5A)
	private String cardNo;
	@EmvTagDefined(tag=0x84)
	private byte[] dedicatedFileName;
	/**
	 * Two-byte tags are written as one int with the first tag byte high, e.g. 0x5F24 is tag bytes
	 * 5F then 24; EMV codes this date as YYMMDD.
	 */
	@EmvTagDefined(tag=0x5F24)
	private String cardExpirationDate;
	@EmvTagDefined(tag=0x82)
	private byte[] applicationInterchangeProfile;
	/**
	 * A first tag byte of DF falls in the BER-TLV private class, so EMV does not fix the meaning
	 * of this or the other DF tags below.
	 */
	@EmvTagDefined(tag=0xDF34)
	private String terminalReadingTime;
	/**
	 * EMV holds this as a three-digit ISO 4217 numeric code in two BCD bytes, e.g. 0156 for 156.
	 */
	@EmvTagDefined(tag=0x5F2A)
	private String transactionCurrencyCode;
	/**
	 * Tags 71 and 72 are the issuer script templates that EMV runs before and after the final
	 * GENERATE AC; both are kept as raw constructed TLV bytes.
	 */
	@EmvTagDefined(tag=0x71)
	private byte[] issuerScriptTemplate1;
	/**
	 * EMV codes this as two alphanumeric characters, which is why it is a String rather than
	 * bytes.
	 */
	@EmvTagDefined(tag=0x8A)
	private String authorisationResponseCode;
	@EmvTagDefined(tag=0x91)
	private byte[] issuerAuthenticationData;
	/**
	 * The five bytes of the TVR are bit flags that the terminal sets during processing, so they
	 * stay raw.
	 */
	@EmvTagDefined(tag=0x95)
	private byte[] terminalVerificationResults;
	@EmvTagDefined(tag=0x5F34)
	private String cardSequenceNumber;
	/**
	 * EMV codes tag 9A as YYMMDD in three BCD bytes.
	 */
	@EmvTagDefined(tag=0x9A)
	private String transactionDate;
	@EmvTagDefined(tag=0x9B)
	private byte[] transaction_status_information;
	/**
	 * Integer, so null means the element was never set, rather than transaction type 0.
	 */
	@EmvTagDefined(tag=0x9C)
	private Integer transactionType;
	@EmvTagDefined(tag=0x72)
	private byte[] issuerScriptTemplate2;
	/**
	 * In EMV, tag 9F02 is twelve BCD digits in minor units, e.g. 000000001234 is 12.34 in a
	 * currency with two decimals.
	 */
	@EmvTagDefined(tag=0x9F02)
	private String amountAuthorisedNumeric;
	@EmvTagDefined(tag=0x9F03)
	private String amountOtherNumeric;
	@EmvTagDefined(tag=0x9F06)
	private byte[] aid;
	@EmvTagDefined(tag=0x9F10)
	private byte[] issuerApplicationData;
	@EmvTagDefined(tag=0x9F1A)
	private String terminalCountryCode;
	@EmvTagDefined(tag=0x9F1E)
	private String interface_device_serial_number;
	/**
	 * EMV codes tag 9F21 as HHMMSS in three BCD bytes.
	 */
	@EmvTagDefined(tag=0x9F21)
	private String transaction_time;
	/**
	 * The 8-byte application cryptogram; its kind is given by the top two bits of tag 9F27 below,
	 * as 00 AAC, 01 TC or 10 ARQC.
	 */
	@EmvTagDefined(tag=0x9F26)
	private byte[] appCryptogram;
	@EmvTagDefined(tag=0x9F27)
	private byte cryptogramInformationData;
	@EmvTagDefined(tag=0x9F33)
	private byte[] terminal_capabilities;
	/**
	 * In EMV, the three CVM result bytes give the method performed, its condition and its outcome.
	 */
	@EmvTagDefined(tag=0x9F34)
	private byte[] cvmRslt;
	@EmvTagDefined(tag=0x9F35)
	private String terminalType;
	/**
	 * The card's 2-byte counter; EMV increments it on each transaction.
	 */
	@EmvTagDefined(tag=0x9F36)
	private byte[] appTransactionCounter;
	/**
	 * The 4-byte terminal random value that EMV feeds into cryptogram generation.
	 */
	@EmvTagDefined(tag=0x9F37)
	private byte[] unpredictableNumber;
	@EmvTagDefined(tag=0x9F39)
	private String point_of_service_entry_mode;
	@EmvTagDefined(tag=0x9F41)
	private byte[] transactionSequenceCounter;
	@EmvTagDefined(tag=0x9F74)
	private byte[] ecIssuerAuthorizationCode;
	@EmvTagDefined(tag=0x9F79)
	private String pbocCardFunds;
	@EmvTagDefined(tag=0x9F5D)
	private String qpbocCardFunds;
	/**
	 * Integer, so null means the element was never set, unlike a reported result of 0.
	 */
	@EmvTagDefined(tag=0xDF75)
	private Integer executeRslt;
	@EmvTagDefined(tag=0xDF36)
	private byte[] onLinePin;
	@EmvTagDefined(tag=0xDF32)
	private byte[] chipSerialNo;
	@EmvTagDefined(tag=0xDF33)
	private byte[] sessionKeyData;
	@EmvTagDefined(tag=0xDF31)
	private byte[] scriptExecuteRslt;
	@EmvTagDefined(tag=0xDF76)
	private byte[] errorcode;
	@EmvTagDefined(tag=0xDF79)
	private byte[] ksn;
	@EmvTagDefined(tag=0xDF7C)
	private byte[] inner_transaction_type;
	@EmvTagDefined(tag=0x9F12)
	private String app_preferred_name;
	@EmvTagDefined(tag=0x9F09)
	private byte[] appVersionNumberTerminal;
	@EmvTagDefined(tag=0x9F63)
	private byte[] cardProductIdatification;
	@EmvTagDefined(tag=0x9F40)
	private byte[] additionalTerminalCapabilities;

}
