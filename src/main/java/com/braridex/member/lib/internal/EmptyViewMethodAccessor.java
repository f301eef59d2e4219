/*
 * Exposes two setters that install an empty view, one marked internal.
 */
package com.braridex.member.lib.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
