/*
 * Sends printer setting command 1B 53 with type byte 'B' followed by a one-byte density.
 */
package com.newland.mobjack;

@CommandEntity(code = { 0x1b, 0x53 }, responseClass = DensityCommand.DensityResponse.class)
public class DensityCommand extends PlainRequest {

	@CommandField(maxLength = 1, minLength = 1, index = 0, formatter = ByteFormatter.class, description = "")
	private byte type = 'B';

	@CommandField(maxLength = 1, minLength = 1, index = 1, formatter = OneByteIntFormatter.class, description = "")
	private int density;

	public DensityCommand(int density) {
		// Values above 0x0F are rejected before assignment, so 16 throws and 15 is accepted.
		if(density > 0x0F) {
			throw new IllegalArgumentException("density should below to 0x0F!");
		}
		
		this.density = density;
	}

	@ResponseEntity
	public static class DensityResponse extends FinalResult {
	}
}
