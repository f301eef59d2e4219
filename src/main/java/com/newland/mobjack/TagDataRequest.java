/*
 * Sends caller-supplied tag bytes, up to maxLength 1024, under command 28 3. EmvConfigRequest uses
 * the same command with tag data it packs itself. The response carries no fields.
 */
package com.newland.mobjack;

@MessageSpec(command = {28, 3}, responseType = TagDataRequest.TagDataResponse.class)
public class TagDataRequest extends PlainRequest {

	@FieldSpec(label = "标签数据", order = 0, maxLength = 1024, converter = ByteArraySerializer.class)
	private byte[] tagData;
	
	public TagDataRequest(byte[] tagData){
		this.tagData = tagData;
	}
	
	@ResultSpec
	public final static class TagDataResponse extends FinalResult{
		
	}
}
