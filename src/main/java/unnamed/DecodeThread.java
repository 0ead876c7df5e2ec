/*
 * Hosts barcode decoding on its own looper thread. The constructor builds the decoding hints.
 * run() prepares a looper, creates a CaptureDecodeHandler with those hints, releases the latch and
 * loops until that handler quits it. Callers get the handler through getHandler(), which waits on
 * the latch until run() has created it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.zxing.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程
 *
 */
final class DecodeThread extends Thread {
    public static final String BARCODE_BITMAP = "barcode_bitmap";
    private final CaptureActivity captureActivity;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerLatch;

    DecodeThread(final CaptureActivity activity,
                 Vector<BarcodeFormat> decodeFormats, final String characterSet,
                 final ResultPointCallback resultPointCallback) {
        captureActivity = activity;
        handlerLatch = new CountDownLatch(1);
        // Hashtable rejects null values, so resultPointCallback must be non-null, and characterSet
        // is added only when present.
        hints = new Hashtable<DecodeHintType, Object>(3);

        // Null or empty formats fall back to the union of the three DecodeFormatSets groups.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.addAll(DecodeFormatSets.PRIMARY_FORMATS);
            decodeFormats.addAll(DecodeFormatSets.SECONDARY_FORMATS);
            decodeFormats.addAll(DecodeFormatSets.EXTRA_FORMATS);
        }

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (null != characterSet) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // If the wait is interrupted, the handler is returned as it stands, which is null if
            // run() has not set it yet.
            handlerLatch.await();
        } catch (final InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new CaptureDecodeHandler(captureActivity, hints);
        handlerLatch.countDown();
        Looper.loop();
    }

}
