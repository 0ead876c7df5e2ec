/*
 * Gives ZXing the first width×height bytes of a preview buffer, its luminance plane, as a
 * LuminanceSource, so rows and the full matrix are read straight from that buffer. toBitmap
 * renders the same bytes as an opaque grey image.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

import java.util.Arrays;

/**
 * 预览帧（NV21/YUV）的亮度平面，整帧参与解码
 */
final class LuminanceFrame extends LuminanceSource {
    private final byte[] yuv;

    LuminanceFrame(final byte[] yuv, final int width, final int height) {
        super(width, height);
        this.yuv = yuv;
    }

    @Override
    public byte[] getRow(final int y, byte[] row) {
        final int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Rows are packed with no stride padding, so row y starts at byte y*width.
        System.arraycopy(yuv, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        return Arrays.copyOf(yuv, getWidth() * getHeight());
    }

    /** 灰度图 */
    Bitmap toBitmap() {
        final int[] pixels = new int[getWidth() * getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            // Each luma byte is masked to 0–255 and multiplied by 0x010101, which copies it into
            // R, G and B, and alpha is forced opaque; for example 0x80 gives 0xFF808080.
            pixels[i] = 0xFF000000 | (yuv[i] & 0xFF) * 0x010101;
        }
        return Bitmap.createBitmap(pixels, getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    }
}
