// Stand-in for the Newland ME-series SDK (not served by any registry): a MAC and the KSN it was
// computed under.
package com.newland.me11.mtype.module.common.pin;

public class MacResult {
	private final byte[] mac;
	private final byte[] ksn;

	public MacResult(byte[] mac, byte[] ksn) {
		this.mac = mac;
		this.ksn = ksn;
	}

	public byte[] getMac() {
		return mac;
	}

	public byte[] getKsn() {
		return ksn;
	}
}
