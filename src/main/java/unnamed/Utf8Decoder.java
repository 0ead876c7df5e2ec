package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class Utf8Decoder extends CharsetDecoder {

	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	public Utf8Decoder() {
		// At most one char per byte holds because the longest valid sequence, four bytes, yields
		// two chars.
		super(UTF8_CHARSET, 1, 1);
	}
	
	/**
	 * Test whether the input is <em>not</em> a UTF-8 continuation byte.
	 * A UTF-8 continuation byte has the two most-significant bits set to 10.
	 */
	private static boolean isNotContinuation(int b) {
		return (b & 0xc0) != 0x80;
	}

	/**
	 * Test whether the two input bytes form an invalid UTF-8 sequence.
	 * Return true if bits 1 to 4 of the first byte are all zero (an overlong
	 * form) or if the two most-significant bits of the second byte are not 10.
	 */
	private static final boolean isInvalidTwoByteTail(int b1, int b2) {
		return ((b1 & 0x1e) == 0) || ((b2 & 0xc0) != 0x80);
	}

	/**
	 * Test whether the three input bytes form an invalid UTF-8 sequence.
	 * Return true if any of the following holds.
	 *  <ol>
	 *  <li>The first byte is 0xE0 and the second byte is in 0x80..0x9F
	 *  (an overlong form),</li>
	 *  <li>the two most-significant bits of the second byte are not 10,</li>
	 *  <li>the two most-significant bits of the third byte are not 10.</li>
	 *  </ol>
	 */
	private static boolean isInvalidThreeByteTail(int b1, int b2, int b3) {
		return ((b1 == (byte) 0xe0 && ((b2 & 0xe0) == 0x80)) ||
			(((b2 & 0xc0) != 0x80) ||
			 ((b3 & 0xc0) != 0x80)));
	}

	/**
	 * Test whether the four input bytes form an invalid UTF-8 sequence.
	 * Return true if any of the following holds.
	 *  <ol>
	 *  <li>The two most-significant bits of the second byte are not 10,</li>
	 *  <li>the two most-significant bits of the third byte are not 10,</li>
	 *  <li>the two most-significant bits of the fourth byte are not 10.</li>
	 *  </ol>
	 *  It should be the caller's responsibility to test the correctness
	 *  of the first byte.
	 */
	private static final boolean isInvalidFourByteTail(int b2, int b3, int b4) {
		return (((b2 & 0xc0) != 0x80) ||
			((b3 & 0xc0) != 0x80) ||
			((b4 & 0xc0) != 0x80));
	}

	/**
	 * Reads up to n - 1 bytes following the lead byte and returns a
	 * malformed-input result covering the lead byte and the continuation
	 * bytes read before the first byte that is not a continuation byte.
	 */
	private static CoderResult malformedRun(ByteBuffer src, int n) {
		for (int i = 1; i < n; i++) {
			if (isNotContinuation(src.get())) {
				return CoderResult.malformedForLength(i);
			}
		}
		return CoderResult.malformedForLength(n);
	}

	/**
	 * Returns the malformed-input result for a broken sequence whose lead
	 * byte announced nb bytes, reading that sequence from the source buffer.
	 */
	public static CoderResult malformedLength(ByteBuffer src, int nb) {
		int b1;
		int b2;
		switch (nb) {

			// lead bytes of five- and six-byte forms: 111110xx, 1111110x
			case 1:
				b1 = src.get();
				// b1 is sign-extended, so 0xF8 becomes -8 and -8 >> 2 is -2; the next test matches
				// 0xFC and 0xFD the same way with >> 1.
				if ((b1 >> 2) == -2) {
					// malformedRun reads up to four more bytes here, so all must be present;
					// otherwise wait for more input.
					if (src.remaining() < 4) {
						return CoderResult.UNDERFLOW;
					}
					return malformedRun(src, 5);
				}
				if ((b1 >> 1) == -2) {
					if (src.remaining() < 5) {
						return CoderResult.UNDERFLOW;
					}
					return malformedRun(src, 6);
				}
				return CoderResult.malformedForLength(1);

			// two bytes, 11 bits: 110xxxxx
			case 2:
				// Only the lead is reported, so the next byte is examined again as the start of a
				// new sequence.
				return CoderResult.malformedForLength(1);

			// three bytes, 16 bits: 1110xxxx
			case 3:
				b1 = src.get();
				b2 = src.get();
				// An overlong E0 lead or a bad second byte makes only the lead malformed;
				// otherwise the third byte is at fault and two bytes are reported.
				return CoderResult.malformedForLength(
					((b1 == (byte) 0xe0 && (b2 & 0xe0) == 0x80) || isNotContinuation(b2)) ? 1 : 2);

			// four bytes, 21 bits: 11110xxx
			case 4:
				// Masked to 0..255 so the range comparisons below work on unsigned values.
				b1 = (src.get() & 0xff);
				b2 = (src.get() & 0xff);
				// F0 needs a second byte in 90..BF and F4 one in 80..8F; when lead and second byte
				// pass, the third byte decides between length 2 and 3.
				if ((b1 <= 0xf4) &&
					!(b1 == 0xf0 && (b2 < 0x90 || b2 > 0xbf)) &&
					!(b1 == 0xf4 && (b2 & 0xf0) != 0x80) &&
					!isNotContinuation(b2)) {
					if (isNotContinuation(src.get()))
					{
						return CoderResult.malformedForLength(2);
					} else {
						return CoderResult.malformedForLength(3);
					}
				} else {
					return CoderResult.malformedForLength(1);
				}

			default:
				// Callers pass only 1 to 4.
				throw new IllegalStateException();
		}
	}

	/*
	 * Combines the malformedLength and repositions the src buffer
	 * appropriately.
	 */
	private static CoderResult decodeStepAt(
		ByteBuffer src, int pos, CharBuffer dst, int d_pos, int malformedLength) {
		((Buffer) src).position(pos - src.arrayOffset());
		CoderResult result = malformedLength(src, malformedLength);
		// malformedLength advanced src while inspecting; restoring it lets CharsetDecoder skip the
		// reported length starting at the lead byte.
		setPositions(src, pos, dst, d_pos);
		return result;
	}
	

	private static CoderResult overflowOrUnderflow(
		Buffer src, int libPos, int libLimit, Buffer dst, int d_pos, int tail) {
		setPositions(src, libPos, dst, d_pos);
		// A zero tail means all input was used; fewer than tail bytes left means a truncated
		// sequence, so more input is needed; otherwise dst lacked room.
		if ((tail == 0) || (libLimit - libPos < tail)) {
			return CoderResult.UNDERFLOW;
		}
		return CoderResult.OVERFLOW;
	}

	private CoderResult decodeUtf8(ByteBuffer src, CharBuffer dst) {
		byte b1;
		byte b2;
		byte b3;
		byte b4;
		int uc;

		// array() works only on writable array-backed buffers; others throw.
		byte[] srcArray = src.array();
		int srcPosition = src.arrayOffset() + src.position();
		int srcLength = src.arrayOffset() + src.limit();
		char[] destArray = dst.array();
		int destPosition = dst.arrayOffset() + dst.position();
		int destLength = dst.arrayOffset() + dst.limit();

		// if there's remaining in dst, then try to copy over as many bytes as
		// possible if those are ASCII
		int destLengthASCII = destPosition + Math.min(srcLength - srcPosition, destLength - destPosition);
		// Bytes are signed, so >= 0 is exactly 0x00..0x7F.
		while ((destPosition < destLengthASCII) && ((b1 = srcArray[srcPosition]) >= 0))
		{
			// --- 单字节格式 ---
			// 速度优化：无论在src中有多少bytes，仅当dst中具有相同数量的字节时才进行处理
			destArray[destPosition] = (char)b1;
			destPosition++;
			srcPosition++;
		}

		while (srcPosition < srcLength) {
			// Are we only looking at an ascii byte, but did not have enough
			// space at the output buffer to start with? If we are here it means
			// the answer is yes
			if ((b1 = srcArray[srcPosition]) >= 0) {
				// --- 单字节格式 ---
				if (destPosition < destLength) {
					destArray[destPosition] = (char)b1;
					destPosition++;
					srcPosition++;
				} else {
					return overflowOrUnderflow(src, srcPosition, srcLength, dst, destPosition, 1);
				}

			} else if ((b1 >> 5) == -2) {
				// --- 双字节数格式 ---
				// 2:2个byte，11bit：110xxxxx
				if (srcLength - srcPosition >= 2 && destPosition < destLength) {
					b2 = srcArray[srcPosition + 1];
					if (isInvalidTwoByteTail(b1, b2)) {
						return decodeStepAt(src, srcPosition, dst, destPosition, 2);
					}

					// The XOR constant cancels the 110 and 10 marker bits and the sign extension
					// of both bytes; C3 A9 gives 0x0F69 ^ 0x0F80 = 0xE9.
					destArray[destPosition] = (char) ((b1 << 6) ^
						b2 ^ (((byte) 0xC0 << 6) ^ ((byte) 0x80)));
					destPosition++;
					srcPosition += 2;
				} else {
					return overflowOrUnderflow(src, srcPosition, srcLength, dst, destPosition, 2);
				}

			} else if ((b1 >> 4) == -2) {
				// 3:3个byte，16bit：1110xxxx
				if (srcLength - srcPosition >= 3 && destPosition < destLength) {
					b2 = srcArray[srcPosition + 1];
					b3 = srcArray[srcPosition + 2];
					if (isInvalidThreeByteTail(b1, b2, b3))  {
						return decodeStepAt(src, srcPosition, dst, destPosition, 3);
					}

					// Same cancellation for three bytes, and the char cast drops the leftover high
					// bits; E4 B8 AD gives 0x4E2D.
					destArray[destPosition] = (char) (
						(b1 << 12) ^
						(b2 << 6)  ^
						b3 ^
						(((byte) 0xE0 << 12) ^
						 ((byte) 0x80 << 6)  ^
						 ((byte) 0x80)));
					destPosition++;
					srcPosition += 3;
				} else {
					return overflowOrUnderflow(src, srcPosition, srcLength, dst, destPosition, 3);
				}

			} else if ((b1 >> 3) == -2) {
				// 4:4个byte，21bit：11110xxx
				if (srcLength - srcPosition >= 4 && destLength - destPosition >= 2) {
					b2 = srcArray[srcPosition + 1];
					b3 = srcArray[srcPosition + 2];
					b4 = srcArray[srcPosition + 3];
					uc = ((b1 & 0x07) << 18) | ((b2 & 0x3f) << 12) | ((b3 & 0x3f) << 6) | (b4 & 0x3f);

					// The range test also rejects overlong forms below 0x10000 and leads F5 to F7,
					// or F4 with values above 0x10FFFF; F0 9F 98 80 gives 0x1F600.
					if (isInvalidFourByteTail(b2, b3, b4) || !Surrogates.isSupplementary(uc)) {	// invalid tail or outside the supplementary range
						return decodeStepAt(src, srcPosition, dst, destPosition, 4);
					}
				} else {
					return overflowOrUnderflow(src, srcPosition, srcLength,
						dst, destPosition, 4);
				}

				// UTF-8 encoding is 4 bytes, Java utf16 char is 2 bytes
				destArray[destPosition] =
					Surrogates.highSurrogate(uc);
				destPosition++;
				destArray[destPosition] =
					Surrogates.lowSurrogate(uc);
				destPosition++;
				srcPosition += 4;

			} else {
				// Stray continuation bytes 0x80..0xBF and leads 0xF8..0xFF end up here.
				return decodeStepAt(src, srcPosition, dst, destPosition, 1);
			}
		}
		return overflowOrUnderflow(src, srcPosition, srcLength, dst, destPosition, 0);
	}

	@Override
	protected CoderResult decodeLoop(ByteBuffer src, CharBuffer dst) {
		return decodeUtf8(src, dst);
	}
	
	static final void setPositions(Buffer src, int srcPos, Buffer dst, int dstPos) {
		src.position(srcPos - src.arrayOffset());
		dst.position(dstPos - dst.arrayOffset());
	}
	
	private static class Surrogates {
		static public final int MIN_SUPPLEMENTARY_CODE_POINT = 0x10000;
		static public final int MAX_CODE_POINT = 0x10FFFF;

		static public boolean isSupplementary(int c) {
			return c >= MIN_SUPPLEMENTARY_CODE_POINT && c <= MAX_CODE_POINT;
		}

		static public char highSurrogate(int c) {
			assert (isSupplementary(c));
			// For 0x1F600: 0xF600 >>> 10 is 0x3D, giving 0xD83D; the low half is 0xDC00 | 0x200 =
			// 0xDE00.
			return (char) (0xD800 | ((c - 0x10000) >>> 10) & 0x3FF);
		}

		static public char lowSurrogate(int c) {
			assert (isSupplementary(c));
			return (char) (0xDC00 | (c & 0x3FF));
		}
	}

}
