/*
 * Asks the device for disk usage with command bytes 0xC1 0x0B and sends no request fields. The
 * response carries two 8-byte fields decoded in order, unused space and then used space, and
 * getTotalSpace adds the two.
 */
package com.newland.mobjack;

@MessageSpec(command = {(byte) 0xc1, 0x0b}, responseType = DiskSpaceRequest.DiskSpaceResponse.class)
public class DiskSpaceRequest extends PlainRequest {


	@ResultSpec
	public static class DiskSpaceResponse extends FinalResult{
		@FieldSpec(label = "未使用磁盘空间", order = 0, maxLength = 8, length = 8, converter = EightByteIntegerSerializer.class)
		private int unusedSpace;
		/**
		 * Declares order 1, so it is read from the 8 bytes that follow unusedSpace.
		 */
		@FieldSpec(label = "使用磁盘空间", order = 1, maxLength = 8, length = 8, converter = EightByteIntegerSerializer.class)
		private int usedSpace;
		
		public int getUsedSpace(){
			return usedSpace;
		}
		
		public int getUnusedSpace(){
			return unusedSpace;
		}
		
		public int getTotalSpace(){
			return usedSpace + unusedSpace;
		}
	}

}
