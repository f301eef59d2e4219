/*
 * Sends a terminal configuration to the device as packed tag data. The constructor turns the
 * TerminalConfig into bytes with an EMV packager, and the response carries no fields.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.emv.TerminalConfig;
import com.newland.me11.mtype.util.ISOUtils;

@MessageSpec(command = {28, 3}, responseType = EmvConfigRequest.EmvConfigResponse.class)
public class EmvConfigRequest extends PlainRequest {

	// Built once for the class and used by every constructor call.
	private final static EmvPackageCodec packager = ISOUtils.newEmvPackager();
	@FieldSpec(label = "标签数据", order = 0, maxLength = 1024, converter = ByteArraySerializer.class)
	private byte[] tagData;
	
	public EmvConfigRequest(TerminalConfig terminalConfig){
		tagData = packager.packPackage(terminalConfig);
	}
	
	@ResultSpec
	public final static class EmvConfigResponse extends FinalResult{
		
	}
}
