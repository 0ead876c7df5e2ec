/*
 * Singleton camera driver for scanning: open attaches the camera to a surface, starts the preview
 * and a decode thread, then hands preview frames and focus results to handlers one request at a
 * time, and close stops them both. open must come before any request or close, since both use the
 * camera and thread it sets.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.ResultPointCallback;
import com.sf.myhome.R;
import com.zxing.activity.CaptureActivity;

import java.io.IOException;

/**
 * 扫描用的相机驱动：打开 android.hardware.Camera，把预览帧交给解码线程，并为每帧建立亮度源
 */
public final class FrameSourceFactory {
    /**
     * Lazily created and shared, so camera and decode thread state carry over between scanning
     * screens.
     */
    private static FrameSourceFactory instance;
    private final CameraConfigManager configManager = new CameraConfigManager();
    /**
     * One callback object is reused for every frame request; each request replaces its target
     * handler and message id.
     */
    private final PreviewFrameHandler previewCallback = new PreviewFrameHandler(configManager, true);
    private final AutoFocusManager autoFocusCallback = new AutoFocusManager();
    private Camera camera;
    private DecodeThread decodeThread;

    public static synchronized FrameSourceFactory get() {
        if (instance == null) {
            instance = new FrameSourceFactory();
        }
        return instance;
    }

    /** Opens the camera on the surface, starts the preview and the decode thread; returns its handler. */
    public Handler open(final SurfaceHolder holder, final CaptureActivity activity,
                        final ResultPointCallback callback) throws IOException {
        // Camera.open() takes the first back-facing camera and returns null when there is none, so
        // the next line then throws a RuntimeException that the caller catches.
        camera = Camera.open();
        camera.setPreviewDisplay(holder);
        // Read after the preview display is set and before the preview starts, so frame sizes are
        // known when decoding begins.
        configManager.initFromCameraParameters(camera);
        camera.startPreview();
        decodeThread = new DecodeThread(activity, null, null, callback);
        decodeThread.start();
        // Returns the decode thread's handler, which the caller uses as the target for preview
        // frames.
        return decodeThread.getHandler();
    }

    /** Stops the decode thread, the preview and releases the camera. */
    public void close() {
        // Asks the decode thread to quit through its own queue, so it ends after any frame already
        // being decoded.
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms; the camera is released even when the thread is still running.
            decodeThread.join(500L);
        } catch (final InterruptedException e) {
            // continue
        }
        camera.stopPreview();
        camera.release();
        // Cleared so a later open builds a fresh camera; any request between close and open would
        // throw on a null camera.
        camera = null;
    }

    /** The next preview frame goes to handler as message what (arg1/arg2 = width/height, obj = data). */
    public void requestPreviewFrame(final Handler handler, final int what) {
        previewCallback.requestPreviewFrame(handler, what);
        // A one-shot callback delivers a single frame, so every further frame needs another
        // request.
        camera.setOneShotPreviewCallback(previewCallback);
    }

    public void requestAutoFocus(final Handler handler, final int what) {
        autoFocusCallback.requestAutoFocus(handler, what);
        // Target handler and message id are stored before focusing starts, so the result has
        // somewhere to go.
        camera.autoFocus(autoFocusCallback);
    }

    LuminanceFrame buildLuminanceSource(final byte[] data, final int width, final int height) {
        // Wraps the raw preview bytes with their size for the decoder.
        return new LuminanceFrame(data, width, height);
    }
}
