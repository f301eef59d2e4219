/*
 * Marker interface with no methods, implemented by AbstractRequest and PlainRequest.
 */
package com.newland.mobjack;

public interface Request2 {
}
