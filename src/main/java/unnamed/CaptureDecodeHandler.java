/*
 * Runs on the decode thread's looper and turns camera preview frames into barcode results. A
 * decode message carries the frame bytes, with the width in arg1 and the height in arg2. The frame
 * is rotated a quarter turn, binarized, and passed to a reader set up with the hints given at
 * construction. The outcome goes back to the capture activity's handler as decode_succeeded, with
 * the result and a bitmap of the frame, or as decode_failed. A quit message stops this thread's
 * looper, which ends the loop started in DecodeThread.run().
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sf.myhome.R;
import com.zxing.activity.CaptureActivity;

import java.util.Hashtable;

/**
 * 解码处理器
 *
 */

final class CaptureDecodeHandler extends Handler {
    private static final String TAG = CaptureDecodeHandler.class.getSimpleName();
    private final CaptureActivity captureActivity;
    /**
     * Reused for every frame and reset after each attempt, so state from one frame never carries
     * into the next.
     */
    private final MultiFormatReader reader;

    CaptureDecodeHandler(final CaptureActivity activity,
                         final Hashtable<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        reader.setHints(hints);
        captureActivity = activity;
    }

    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            case R.id.decode:
                decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.quit:
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * 解码视频源
     *
     * @param data
     *            视频源
     * @param width
     *            视频源宽
     * @param height
     *            视频源高
     */
    private void decodeFrame(final byte[] data, final int width, final int height) {
        final long start = System.currentTimeMillis();
        Result rawResult = null;
        final byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rotates clockwise: source pixel (x, y) of a width-by-height frame lands at row
                // x, column height-1-y of a height-wide image. With width 4 and height 2, pixel
                // (0,0) goes to index 1 and pixel (3,1) goes to index 6. Only the first
                // width*height bytes are copied, and any rest of the buffer stays zero.
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int tmp = width; // width and height are swapped after the rotation
        // After rotation the image is height wide and width tall, so the two values are passed
        // swapped.
        final LuminanceFrame source = FrameSourceFactory.get().buildLuminanceSource(rotatedData, height, tmp);
        final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = reader.decodeWithState(bitmap);
        } catch (final ReaderException re) {
            // continue
        } finally {
            reader.reset();
        }
        if (rawResult != null) {
            final long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
            final Message message = Message.obtain(captureActivity.getHandler(),
                    R.id.decode_succeeded, rawResult);
            final Bundle bundle = new Bundle();
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, source.toBitmap());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            final Message message = Message.obtain(captureActivity.getHandler(),
                    R.id.decode_failed);
            message.sendToTarget();
        }
    }
}
