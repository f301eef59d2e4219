/*
 * Abstract Request2 with no members and no termination support, unlike AbstractRequest.
 */
package com.newland.mobjack;

public abstract class PlainRequest implements Request2 {
}
