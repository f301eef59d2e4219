package com.braridex.member.exception;

/**
 * When no title view found Exception.
 */
@SuppressWarnings("serial")
public class NoTitleViewRuntimeException extends RuntimeException {

	/**
	 * Instantiates a new no title view runtime exception.
	 */
	public NoTitleViewRuntimeException() {
		// Raised when a required title view is absent from the layout.
		super("No title View found. Are you sure it exists?");
	}
}
