/*
 * Converts pixels to sp by dividing by scaledDensity, e.g. 30 px at 1.5 gives 20 sp; a zero
 * density gives infinity or NaN.
 */
package com.sf.myhome.util;

/**
 * 字号换算
 */
public class TextSizeUtil {

	/** 像素换成 sp */
	public static float pxToSp(float px, float scaledDensity) {
		return px / scaledDensity;
	}
}
