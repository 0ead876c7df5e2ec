/*
 * Declares one constant boolean switch, set to false, and nothing else.
 */
package com.sf.myhome;

public final class FeatureFlags {
	
	public static final boolean enabled = false;
	
}
