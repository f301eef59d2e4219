// Stand-in for the Newland ME-series SDK (not served by any registry): a CA public key as loaded
// into the reader's EMV kernel (RID and key index; the key itself is handled by the kernel).
package com.newland.me11.mtype.module.common.emv;

public class CAPublicKey {
	private int index;
	private byte[] rid;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public byte[] getRid() {
		return rid;
	}

	public void setRid(byte[] rid) {
		this.rid = rid;
	}
}
