/*
 * Encodes a slice of a char array into a new byte array using a java.nio CharsetEncoder. encode
 * sizes a scratch buffer from the encoder's maxBytesPerChar and takes it from BufferCache.
 * encodeInto then runs one encode-and-flush pass and copies out only the bytes written. The single
 * encoder field is reset and reused on every call, so its state is shared across calls on the same
 * instance.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Converter from <code>char</code> arrays into <code>byte</code> arrays using
 * a <code>CharsetEncoder</code> instance.
 */
public class CharEncoder {
	
	/** The <code>Charset</code>'s encoder */
	private final CharsetEncoder encoder;
	
	/**
	 * Construct an instance using a java.nio character set
	 * 
	 * @param cs
	 *            The character set with which to encode strings
	 */
	public CharEncoder(Charset cs) {
		// With REPLACE for both malformed and unmappable input, such characters become the
		// charset's replacement bytes and do not make encodeInto throw.
		this(cs
				.newEncoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE));
	}
	
	/**
	 * Construct an instance that will use the provided <code>CharsetEncoder</code>
	 * for encoding
	 * 
	 * @param encoder
	 *            A <code>CharsetEncoder</code> compatible with
	 *            <code>java.nio</code> standard library
	 */
	public CharEncoder(CharsetEncoder encoder) {
		this.encoder = encoder;
	}
	
	/**
	 * Encode chars into bytes
	 * 
	 * @param chars
	 *            An array of character data to be encoded
	 * @param thePos
	 *            The offset of the character data within the array
	 * @param numChars
	 *            The number of characters to use of the array
	 * @return The corresponding array of bytes
	 */
	public byte[] encode(final char[] chars, final int thePos, final int numChars) {
		byte[] bs;
		// Zero characters skip the encoder and the buffer entirely and give an empty array.
		if (numChars == 0) {
			bs = new byte[0];
		}
		else {
			// reset clears state left by the previous encode and flush, so each call starts from
			// the encoder's initial state.
			encoder.reset();
			
			// This is a worst-case size, so the single encode pass has room for every char. For
			// example, 10 chars at maxBytesPerChar 3.0 gives 30 bytes.
			int bytesLength = estimateBytes(numChars, encoder.maxBytesPerChar());
			byte[] bytes = BufferCache.getBytes(bytesLength);
			bs = encodeInto(chars, thePos, numChars, bytes);
		}
		return bs;
	}
	
	public CharsetEncoder getEncoder() {
		return encoder;
	}
	
	/**
	 * Encode chars into the provided byte array and return a copy of the
	 * bytes written.
	 */
	public byte[] encodeInto(final char[] chars, final int thePos, final int numChars,
			final byte[] bytes) {
		ByteBuffer byteBuf = ByteBuffer.wrap(bytes);
		CharBuffer charBuf = CharBuffer.wrap(chars, thePos, numChars);
		try {
			// Passing true marks the end of input. Any result other than underflow, such as
			// overflow or a coding error, is raised as a CharacterCodingException.
			CoderResult cr = encoder.encode(charBuf, byteBuf, true);
			if (!cr.isUnderflow()) {
				cr.throwException();
			}
			cr = encoder.flush(byteBuf);
			if (!cr.isUnderflow()) {
				cr.throwException();
			}
		}
		catch (CharacterCodingException x) {
			// Checked coding errors become the unchecked ApiException, and the original exception
			// is kept as the cause.
			throw new ApiException(x.getMessage(), x);
		}
		
		// position() is the count of bytes written. Copying just that many trims the unused tail
		// of the supplied array.
		int bytesLength = byteBuf.position();
		byte[] copy = new byte[bytesLength];
		System.arraycopy(bytes, 0, copy, 0, bytesLength);
		return copy;
	}
	
	/**
	 * The cast truncates toward zero. For example, 5 chars at 1.1 gives 5.5, which becomes 5.
	 */
	private static int estimateBytes(final int len, final float expansionFactor) {
		return (int) ((double) len * expansionFactor);
	}
}
