/*
 * Thin wrappers that create a new GifDecoder for each call, either to decode a stream into frames
 * or to test whether it is a GIF.
 */
package com.sf.myhome.util;

import java.io.InputStream;

public class GifUtils {

	public static GifDecoder.GifFrame[] decodeFrames(InputStream inputStream) {
		GifDecoder gifHelper = new GifDecoder();
		// A read result of 0 counts as success and returns the frames. Any other value returns
		// null.
		if (gifHelper.read(inputStream) == 0)
			return gifHelper.getFrames();
		else
			return null;
	}

	public static boolean isGif(InputStream inputStream) {
		GifDecoder gifHelper = new GifDecoder();
		return gifHelper.isGif(inputStream);
	}

}
