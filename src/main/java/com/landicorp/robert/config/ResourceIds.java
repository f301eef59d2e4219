/*
 * Groups resource ids in nested classes, one per resource kind, with the attribute group empty.
 * The ids are public static but not final, so they are not compile-time constants and any code can
 * reassign them at runtime.
 */
package com.landicorp.robert.config;

/**
 * Resource ids used by the Robert SDK.
 */
public final class ResourceIds {
	///////////////////////////////////////////////////////////////////
	// Attribute resources
	public static final class Attrs {};
	
	///////////////////////////////////////////////////////////////////
	// Drawable resources
	public static final class DrawableIds {
		public static int mainDrawable = 2130837504;
	};
	
	///////////////////////////////////////////////////////////////////
	// Layout resources
	public static final class LayoutIds {
		public static int mainLayout = 2130903040;
	};
	
	///////////////////////////////////////////////////////////////////
	// Control resources
	public static final class ControlIds {
		public static int firstControl = 2130968576;
		public static int secondControl = 2130968577;
	};
}
