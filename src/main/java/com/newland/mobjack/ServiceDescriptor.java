/*
 * Declares a plain request with code {-47, 2} whose reply is the empty DescriptorHandler result
 * type.
 */
package com.newland.mobjack;

@RequestDefinition(code = {-47, 2}, responseType = ServiceDescriptor.DescriptorHandler.class)
public class ServiceDescriptor extends PlainRequest {

    @Bindable
    public static class DescriptorHandler extends FinalResult {
    }
}
