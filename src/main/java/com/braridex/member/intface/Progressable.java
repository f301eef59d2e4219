/*
 * Callback contract that reports progress to an implementer as an integer.
 */
package com.braridex.member.intface;

public interface Progressable {

	void onProgress(int progress);

}
