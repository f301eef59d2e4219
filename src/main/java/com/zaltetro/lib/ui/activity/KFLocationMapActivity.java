/*
 * Declares a class with no fields, methods or superclass.
 */
package com.zaltetro.lib.ui.activity;

public class KFLocationMapActivity
{
}
