/*
 * Decodes a GIF stream into a list of full-size RGB_565 bitmaps with per-frame delays. read resets
 * state with init, then readHeader parses the signature, logical screen and global color table,
 * and readContents walks the blocks: a graphic control extension sets disposal, transparency and
 * delay for the next image, and each image descriptor goes through readImage. readImage picks a
 * color table, runs decodeLzw into indexPixels, composes the frame over the previous one in
 * renderFrame and stores it, then commitFrame moves the frame's geometry and disposal into the
 * last* fields the next renderFrame reads. Any read fault sets status, which stops the block loop
 * while frames already decoded are kept.
 */
package com.sf.myhome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sf.myhome.R;
import com.sf.myhome.sys.DemoApp;

import java.io.InputStream;
import java.util.Vector;

/**
 * Class GifDecoder - Decodes a GIF file into one or more frames.
 */
public class GifDecoder {
	/**
	 * File read status: No errors.
	 */
	public final static int STATUS_OK = 0;

	/**
	 * File read status: Error decoding file (may be partially decoded)
	 */
	public final static int STATUS_FORMAT_ERROR = 1;

	/**
	 * File read status: Unable to open source.
	 */
	public final static int STATUS_OPEN_ERROR = 2;

	/**
	 * Set by read or isGif, which also close it; every read helper pulls bytes from it.
	 */
	protected InputStream inputStream;
	/**
	 * Only init resets it to STATUS_OK; once set to an error, every block and sub-block loop
	 * exits.
	 */
	protected int status;

	protected int width; // full image width
	protected int height; // full image height
	protected boolean hasGlobalColorTable;
	protected int globalColorTableSize;
	protected int[] globalColorTable; // global color table
	protected int[] localColorTable; // local color table
	/**
	 * Points at the local or global table itself, so zeroing the transparent entry in readImage
	 * changes that table until it is restored.
	 */
	protected int[] activeColorTable; // active color table

	protected int bgIndex; // background color index
	protected int bgColor; // background color
	/**
	 * Captured by commitFrame and used by renderFrame to fill the previous frame's area when that
	 * frame's disposition was 2.
	 */
	protected int lastBgColor; // previous bg color
	protected int pixelAspect; // pixel aspect ratio

	protected boolean hasLocalColorTable; // local color table flag
	protected boolean interlace; // interlace flag

	protected int localColorTableSize; // local color table size
	protected int frameLeft; // current frame location
	protected int frameTop;
	protected int frameWidth;
	protected int frameHeight;
	protected int lastFrameLeft; // previous frame location
	protected int lastFrameTop;
	protected int lastFrameWidth;
	protected int lastFrameHeight;

	protected int loopCount = 1;
	protected Bitmap currentImage; // current image
	protected Bitmap lastImage; // previous image
	/**
	 * Cursor for nextFrame and getCurrentDelay; init does not reset it.
	 */
	protected int currentFrame = 0;
	/**
	 * A sub-block size is one byte, at most 255, so every sub-block fits.
	 */
	protected byte[] block = new byte[256]; // current data block
	protected int blockSize = 0; // block size
	protected int disposition = 0; // 0=no action; 1=leave in place; 2=restore
									// to bg; 3=restore to prev
	protected int lastDisposition = 0;
	protected boolean hasTransparency = false; // transparent color if given
	protected int transparentIndex; // transparent color index
	/**
	 * Holds the delay from the latest graphic control extension until commitFrame zeroes it;
	 * getDelay also writes its result here.
	 */
	protected int frameDelay = 0; // delay in milliseconds
	/**
	 * Incremented in readImage just before the frame is added, so it matches frames.size().
	 */
	protected int frameCount;
	protected Vector<GifFrame> frames; // frames read from current file

	/**
	 * Allocated lazily by decodeLzw at MAX_TABLE_SIZE and reused for every frame.
	 */
	protected short[] prefixTable; // decoder color tables
	protected byte[] suffixTable;
	protected byte[] pixelStack;
	/**
	 * Only ever grows, so it may be longer than the current frame's pixel count.
	 */
	protected byte[] indexPixels; // current frame pixel indices

	/**
	 * Returns the index of the current frame.
	 */
	public int getCurrentFrame() {
		return currentFrame;
	}

	public void setCurrentFrame(int frameindex) {
		currentFrame = frameindex;
		if (frameindex > frames.size() - 1) {
			// an out-of-range index is accepted without reporting an error
		}
	}

	/**
	 * Returns the width of the image in pixels.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Gets display duration for specified frame.
	 * 
	 * @param n
	 *            int index of frame
	 * @return delay in milliseconds
	 */
	public int getDelay(int n) {
		// Returns -1 for an index outside 0 to frameCount - 1; the result also overwrites the
		// frameDelay field.
		frameDelay = -1;
		if ((n >= 0) && (n < frameCount)) {
			frameDelay = frames.elementAt(n).delay;
		}
		return frameDelay;
	}

	/**
	 * Gets the number of frames read from file.
	 * 
	 * @return frame count
	 */
	public int getFrameCount() {
		return frameCount;
	}

	/**
	 * Gets the first (or only) image read.
	 */
	public Bitmap getFirstFrame() {
		return getFrameImage(0);
	}

	/**
	 * Gets the "Netscape" iteration count, if any. A count of 0 means repeat
	 * indefinitiely.
	 * 
	 * @return iteration count if one was specified, else 1.
	 */
	public int getLoopCount() {
		return loopCount;
	}

	/**
	 * Creates new frame image from current data (and previous frames as
	 * specified by their disposition codes).
	 */
	protected void renderFrame() {
		// create new image to receive frame data
		int[] dest = new int[width * height];

		// lastDisposition is 0 for the first frame and for any frame whose predecessor had no
		// graphic control extension; dest then starts all zero (black) instead of from the
		// previous image.
		if (lastDisposition > 0) {
			// frameCount already counts the current frame, so for the 4th frame n = 2 and the
			// canvas becomes frame index 1, the one before the previous; for the 2nd frame n = 0
			// and the canvas starts empty.
			if (lastDisposition == 3) {
				// use image before last
				int n = frameCount - 2;
				if (n > 0) {
					lastImage = getFrameImage(n - 1);
				} else {
					lastImage = null;
				}
			}

			if (lastImage != null) {
				// The whole previous bitmap becomes the starting canvas.
				lastImage.getPixels(dest, 0, width, 0, 0, width, height);
				// copy pixels

				if (lastDisposition == 2) {
					// fill last image rect area with background color
					int c = 0;
					// The fill is 0 when the current frame declares transparency, else the saved
					// background; columns are clipped at width, e.g. lastFrameLeft 10,
					// lastFrameWidth 30, width 32 fills columns 10 to 31.
					if (!hasTransparency) {
						c = lastBgColor;
					}
					int right = Math.min(lastFrameLeft + lastFrameWidth, width);
					for (int i = 0; i < lastFrameHeight
							&& (lastFrameTop + i) < height; i++) {
						int n1 = (lastFrameTop + i) * width + lastFrameLeft;
						int n2 = (lastFrameTop + i) * width + right;
						for (int k = n1; k < n2; k++) {
							dest[k] = c;
						}
					}
				}
			}
		}

		// copy each source line to the appropriate place in the destination
		int pass = 1;
		// For interlaced frames source row i maps to rows taken from four passes: from 0 step 8,
		// from 4 step 8, from 2 step 4, from 1 step 2; with frameHeight 10 the order is 0, 8, 4,
		// 2, 6, 1, 3, 5, 7, 9.
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frameHeight; i++) {
			int line = i;
			if (interlace) {
				if (iline >= frameHeight) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					default:
						break;
					}
					;
				}
				line = iline;
				iline += inc;
			}
			line += frameTop;

			// Rows past the bottom and frames starting past the right edge are skipped rather than
			// written out of bounds.
			if (line < height && frameLeft < width) {
				int k = line * width;
				int dx = k + frameLeft; // start of line in dest
				int dlim = k + Math.min(frameLeft + frameWidth, width); // end of dest line, clipped to dest edge
				int sx = i * frameWidth; // start of line in source
				while (dx < dlim) {
					// map color and insert in destination
					int index = ((int) indexPixels[sx++]) & 0xff;
					int c = activeColorTable[index];
					// Color 0 marks transparency, since readImage zeroes the transparent entry and
					// real entries carry full alpha; such pixels, and indices beyond the table's
					// colors, keep the canvas underneath.
					if (c != 0) {
						dest[dx] = c;
					}
					dx++;
				}
			}
		}
		// If creating the bitmap throws an exception, a bundled drawable is used so the frame list
		// still gets an image.
		try {
			currentImage = Bitmap.createBitmap(dest, width, height,
					Bitmap.Config.RGB_565);
		} catch (Exception e) {

			currentImage = BitmapFactory.decodeResource(DemoApp.getContext()
					.getResources(), R.drawable.n_start_last);
		}

	}

	/**
	 * Gets the image contents of frame n.
	 * 
	 * @return Bitmap representation of frame, or null if n is invalid.
	 */
	public Bitmap getFrameImage(int n) {
		Bitmap image = null;
		if ((n >= 0) && (n < frameCount)) {
			image = frames.elementAt(n).image;
		}
		return image;
	}

	public GifFrame[] getFrames() {
		// Returns a fresh array of the decoded frames, or null before init.
		return frames != null ? frames.toArray(new GifFrame[] {}) : null;
	}

	/**
	 * Advances to next frame.
	 */
	public Bitmap nextFrame() {
		// Wraps to 0 after the last frame and needs at least one decoded frame.
		currentFrame++;
		if (currentFrame > frames.size() - 1) {
			currentFrame = 0;
		}
		return frames.elementAt(currentFrame).image;
	}

	/**
	 * Returns display time in milliseconds in specified frame.
	 * 
	 */
	public int getCurrentDelay() {
		GifFrame f = frames.elementAt(currentFrame);
		return f.delay;
	}

	/**
	 * Reads GIF file from stream
	 * 
	 * @param inputStream
	 *            containing GIF file.
	 * @return read status code (0 = no errors)
	 */
	public int read(InputStream inputStream) {
		// init resets status, the frame list and both color tables before parsing.
		init();
		if (inputStream != null) {
			this.inputStream = inputStream;
			readHeader();
			if (!hasError()) {
				readContents();
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}
		} else {
			status = STATUS_OPEN_ERROR;
		}
		// The stream is closed whatever the status, so callers cannot reuse it.
		try {
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	public boolean isGif(InputStream inputStream) {
		// Consumes the first six bytes and closes the stream when the signature matches, so the
		// same stream cannot then be passed to read.
		init();
		if (inputStream != null) {
			this.inputStream = inputStream;
			String id = "";
			for (int i = 0; i < 6; i++) {
				id += (char) readByte();
			}
			if (!id.toUpperCase().startsWith("GIF")) {
				return false;
			}
		}
		try {
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Decodes LZW image data into pixel array.
	 */
	protected void decodeLzw() {
		// Standard GIF LZW: codes are read LSB-first from sub-blocks, each expands into a string
		// of color indices pushed in reverse onto pixelStack, and pixels are popped one per loop
		// step into indexPixels.
		int NullCode = -1;
		int npix = frameWidth * frameHeight;
		int available, clear, code_mask, code_size, end_of_information, in_code, old_code, bits, code, count, i, datum, data_size, first, top, bi, pi;

		if ((indexPixels == null) || (indexPixels.length < npix)) {
			indexPixels = new byte[npix]; // allocate new pixel array
		}
		if (prefixTable == null) {
			prefixTable = new short[MAX_TABLE_SIZE];
		}
		if (suffixTable == null) {
			suffixTable = new byte[MAX_TABLE_SIZE];
		}
		if (pixelStack == null) {
			pixelStack = new byte[MAX_TABLE_SIZE + 1];
		}

		// Initialize GIF data stream decoder.
		data_size = readByte();
		// With a minimum code size of 2: clear is 4, end of information 5, the first free code 6,
		// and codes start 3 bits wide with mask 7.
		clear = 1 << data_size;
		end_of_information = clear + 1;
		available = clear + 2;
		old_code = NullCode;
		code_size = data_size + 1;
		code_mask = (1 << code_size) - 1;
		for (code = 0; code < clear; code++) {
			prefixTable[code] = 0; // XXX ArrayIndexOutOfBoundsException
			suffixTable[code] = (byte) code;
		}

		// Decode GIF pixel stream.
		datum = bits = count = first = top = pi = bi = 0;
		for (i = 0; i < npix;) {
			if (top == 0) {
				if (bits < code_size) {
					// Load bytes until there are enough bits for a code.
					if (count == 0) {
						// Read a new data block.
						count = readBlock();
						// A zero-length terminator or end of stream stops decoding; the remaining
						// pixels are zeroed below.
						if (count <= 0) {
							break;
						}
						bi = 0;
					}
					// Bytes are appended above the bits already held, so datum is a little-endian
					// bit buffer.
					datum += (((int) block[bi]) & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				// Get the next code.
				code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;

				// Interpret the code
				if ((code > available) || (code == end_of_information)) {
					// A code beyond the next free entry cannot be decoded, so decoding stops
					// there.
					break;
				}
				if (code == clear) {
					// Reset decoder.
					code_size = data_size + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = NullCode;
					continue;
				}
				// The first code after a clear is a literal: it is emitted and remembered, and no
				// table entry is added.
				if (old_code == NullCode) {
					pixelStack[top++] = suffixTable[code];
					old_code = code;
					first = code;
					continue;
				}
				in_code = code;
				// A code equal to the next free entry is not yet defined; its string is the
				// previous code's string plus that string's first index.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				// Walks the prefix chain, pushing suffixes, until reaching a root code whose
				// suffix is the index itself.
				while (code > clear) {
					pixelStack[top++] = suffixTable[code];
					code = prefixTable[code];
				}
				first = ((int) suffixTable[code]) & 0xff;

				// Add a new string to the string table,
				if (available >= MAX_TABLE_SIZE) {
					// With all 4096 entries used no more strings can be added, so decoding stops.
					break;
				}
				pixelStack[top++] = (byte) first;
				prefixTable[available] = (short) old_code;
				suffixTable[available] = (byte) first;
				available++;
				// The code width grows when the next free entry reaches a power of two: at width
				// 3, mask 7, available 8 gives width 4 and mask 15; width stays at most 12.
				if (((available & code_mask) == 0)
						&& (available < MAX_TABLE_SIZE)) {
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}

			// Pop a pixel off the pixel stack.
			top--;
			indexPixels[pi++] = pixelStack[top];
			i++;
		}

		for (i = pi; i < npix; i++) {
			indexPixels[i] = 0; // clear missing pixels
		}
	}

	/**
	 * Returns true if an error was encountered during reading/decoding
	 */
	protected boolean hasError() {
		return status != STATUS_OK;
	}

	/**
	 * Initializes or re-initializes reader
	 */
	protected void init() {
		status = STATUS_OK;
		frameCount = 0;
		frames = new Vector<GifFrame>();
		globalColorTable = null;
		localColorTable = null;
	}

	/**
	 * Reads a single byte from the input stream.
	 */
	protected int readByte() {
		// InputStream.read returns -1 at end of stream without an exception, so EOF leaves status
		// unchanged and shows up as -1 values in callers.
		int curByte = 0;
		try {
			curByte = inputStream.read();
		} catch (Exception e) {
			status = STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/**
	 * Reads next variable length block from input.
	 * 
	 * @return number of bytes stored in "block"
	 */
	protected int readBlock() {
		// A size of 0 is the sequence terminator, and -1 at end of stream also yields 0 bytes
		// read.
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count = 0;
				while (n < blockSize) {
					// read may deliver fewer bytes than asked, so it loops until the block is full
					// or the stream ends.
					count = inputStream.read(block, n, blockSize - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (n < blockSize) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/**
	 * Reads color table as 256 RGB integer values
	 * 
	 * @param ncolors
	 *            int number of colors to read
	 * @return int array containing 256 colors (packed ARGB with full
	 *         alpha)
	 */
	protected int[] readColorTable(int ncolors) {
		// A short read sets a format error and returns null; otherwise colors are packed with full
		// alpha, e.g. bytes 0x12, 0x34, 0x56 give 0xff123456.
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try {
			int count = 0;
			while (n < nbytes) {
				count = inputStream.read(c, n, nbytes - n);
				if (count == -1) {
					break;
				}
				n += count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (n < nbytes) {
			status = STATUS_FORMAT_ERROR;
		} else {
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = ((int) c[j++]) & 0xff;
				int g = ((int) c[j++]) & 0xff;
				int b = ((int) c[j++]) & 0xff;
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	/**
	 * Main file parser. Reads GIF content blocks.
	 */
	protected void readContents() {
		// read GIF file content blocks
		boolean done = false;
		// Loops until the trailer byte or the first error.
		while (!(done || hasError())) {
			int code = readByte();
			switch (code) {
			case 0x2C: // image separator
				readImage();
				break;
			case 0x21: // extension
				code = readByte();
				switch (code) {
				case 0xf9: // graphics control extension
					readGraphicControl();
					break;
				case 0xff: // application extension
					readBlock();
					// The first sub-block of an application extension holds the 11-byte identifier
					// compared below.
					String app = "";
					for (int i = 0; i < 11; i++) {
						app += (char) block[i];
					}
					if (app.equals("NETSCAPE2.0")) {
						readNetscapeExt();
					} else {
						skipBlocks();
					}
					break;
				default:
					// don't care
					skipBlocks();
					break;
				}
				break;
			case 0x3b: // terminator
				done = true;
				break;
			case 0x00: // bad byte, but keep going and see what happens
				break;
			// Any other byte, including -1 at end of stream, ends parsing with a format error.
			default:
				status = STATUS_FORMAT_ERROR;
			}
		}
	}

	/**
	 * Reads Graphics Control Extension values
	 */
	protected void readGraphicControl() {
		readByte(); // block size
		int packed = readByte(); // packed fields
		// Disposal sits in bits 2 to 4; these values apply to the next image until commitFrame
		// clears them.
		disposition = (packed & 0x1c) >> 2; // disposal method
		if (disposition == 0) {
			disposition = 1; // elect to keep old image if discretionary
		}
		hasTransparency = (packed & 1) != 0;
		// The delay is stored in hundredths of a second, so 5 becomes 50 ms.
		frameDelay = readShort() * 10; // delay in milliseconds
		transparentIndex = readByte(); // transparent color index
		readByte(); // block terminator
	}

	/**
	 * Reads GIF file header information.
	 */
	protected void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		// Only the first three of the six signature bytes are checked; the version is ignored.
		if (!id.toUpperCase().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		readLogicalScreen();
		// A negative size comes from -1 bytes at end of stream, and the product limit keeps
		// renderFrame's width * height array allocatable as an int size.
		if (width < 0 || height < 0
				|| (long) width * height > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if (hasGlobalColorTable && !hasError()) {
			globalColorTable = readColorTable(globalColorTableSize);
			if (globalColorTable != null) {
				bgColor = globalColorTable[bgIndex];
			}
		}

	}

	/**
	 * Reads next frame image
	 */
	protected void readImage() {
		frameLeft = readShort(); // (sub)image position & size
		frameTop = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		if (frameLeft < 0 || frameTop < 0 || frameWidth < 0 || frameHeight < 0
				|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0; // 1 - local color table flag
		interlace = (packed & 0x40) != 0; // 2 - interlace flag
		// 3 - sort flag
		// 4-5 - reserved
		localColorTableSize = 2 << (packed & 7); // 6-8 - local color table size

		// The table size is 2 << (packed & 7), so bits 0 give 2 colors and bits 7 give 256.
		if (hasLocalColorTable) {
			localColorTable = readColorTable(localColorTableSize);
			activeColorTable = localColorTable;
		} else {
			activeColorTable = globalColorTable;
			if (bgIndex == transparentIndex) {
				bgColor = 0;
			}
		}
		int save = 0;
		// Zeroing the transparent entry lets renderFrame skip those pixels; the saved color is put
		// back after the frame is stored.
		if (hasTransparency && activeColorTable != null) {
			save = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0; // set transparent color if
													// specified
		}

		// A frame with neither a local nor a global table cannot be rendered.
		if (activeColorTable == null) {
			status = STATUS_FORMAT_ERROR; // no color table defined
		}

		if (hasError()) {
			return;
		}

		decodeLzw(); // decode pixel data
		skipBlocks();

		if (hasError()) {
			return;
		}
		frameCount++;

		// create new image to receive frame data
		currentImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		renderFrame(); // transfer pixel data to image
		// The stored delay is the frameDelay from this frame's graphic control extension, or 0
		// when it had none.
		frames.addElement(new GifFrame(currentImage, frameDelay)); // add image
																	// to frame
																	// list

		if (hasTransparency) {
			// Restores the entry in the table itself, since activeColorTable may be the shared
			// global table.
			activeColorTable[transparentIndex] = save;
		}
		// Must run after renderFrame, which still reads the previous frame's last* values.
		commitFrame();
	}

	/**
	 * Reads Logical Screen Descriptor
	 */
	protected void readLogicalScreen() {
		// logical screen size
		width = readShort();
		height = readShort();
		// packed fields
		int packed = readByte();
		// Bit 7 flags a global color table; the size code in bits 0 to 2 uses the same 2 << n rule
		// as local tables.
		hasGlobalColorTable = (packed & 0x80) != 0; // 1 : global color table
													// flag
		// 2-4 : color resolution
		// 5 : gct sort flag
		globalColorTableSize = 2 << (packed & 7); // 6-8 : gct size
		bgIndex = readByte(); // background color index
		pixelAspect = readByte(); // pixel aspect ratio
	}

	/**
	 * Reads Netscape extenstion to obtain iteration count
	 */
	protected void readNetscapeExt() {
		// A sub-block starting with 1 carries the loop count little-endian, e.g. bytes 5, 0 give 5
		// and 0, 0 give 0; sub-blocks are read until the terminator.
		do {
			readBlock();
			if (block[0] == 1) {
				// loop count sub-block
				int b1 = ((int) block[1]) & 0xff;
				int b2 = ((int) block[2]) & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Reads next 16-bit value, LSB first
	 */
	protected int readShort() {
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	/**
	 * Resets frame state for reading next image.
	 */
	protected void commitFrame() {
		// Resets the per-frame extension state, so a frame without its own graphic control
		// extension gets disposition 0, no transparency and delay 0.
		lastDisposition = disposition;
		lastFrameLeft = frameLeft;
		lastFrameTop = frameTop;
		lastFrameWidth = frameWidth;
		lastFrameHeight = frameHeight;
		lastImage = currentImage;
		lastBgColor = bgColor;
		disposition = 0;
		hasTransparency = false;
		frameDelay = 0;
		localColorTable = null;
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	protected void skipBlocks() {
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}

	public static class GifFrame {
		/**
		 * The constructor always overwrites the default delay of 1000, so stored frames carry
		 * frameDelay, possibly 0.
		 */
		public GifFrame(Bitmap im, int del) {
			image = im;
			delay = del;
		}

		public int delay = 1000;
		public Bitmap image;
	}

	/**
	 * The 12-bit maximum code count of GIF LZW; it sizes the prefix, suffix and pixel-stack
	 * tables.
	 */
	protected static final int MAX_TABLE_SIZE = 4096;
}
