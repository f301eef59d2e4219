// Stand-in for the Newland ME-series SDK (not served by any registry): the host answer handed back
// to the card (auth response code, issuer authentication data, issuer scripts).
package com.newland.me11.mtype.module.common.emv;

public class SecondIssuanceRequest extends AbstractEmvPackage {
	@EmvTagDefined(tag = 0x8A)
	private String authorisationResponseCode;
	@EmvTagDefined(tag = 0x91)
	private byte[] issuerAuthenticationData;
	@EmvTagDefined(tag = 0x71)
	private byte[] issuerScriptTemplate1;
	@EmvTagDefined(tag = 0x72)
	private byte[] issuerScriptTemplate2;

	public void setAuthorisationResponseCode(String authorisationResponseCode) {
		this.authorisationResponseCode = authorisationResponseCode;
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
}
