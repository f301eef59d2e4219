/*
 * Sends command 1B 49 with a single byte holding the character '0'; the field initializer and the
 * constructor both set that value.
 */
package com.newland.mobjack;

@CommandEntity(code = { 0x1b, 0x49 }, responseClass = DeviceInitCommand.DeviceInitResponse.class)
public class DeviceInitCommand extends PlainRequest {

	@CommandField(maxLength = 1, minLength = 1, index = 0, formatter = OneByteIntFormatter.class, description = "")
	private int init = '0';

	public DeviceInitCommand() {
		init = '0';
	}

	@ResponseEntity
	public static class DeviceInitResponse extends FinalResult {
	}

}
