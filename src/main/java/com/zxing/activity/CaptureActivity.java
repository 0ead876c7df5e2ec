/*
 * Activity that scans a barcode with the FrameSourceFactory camera; it opens the camera when its
 * preview surface exists, sends preview frames to the decode thread, keeps autofocus repeating,
 * and returns the decoded text as the "result" extra. The main-thread handler drives the loop:
 * decode_failed asks for another frame and decode_succeeded ends the screen; onPause closes the
 * camera and makes pending messages no-ops.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.sf.myhome.R;

import java.io.IOException;

import unnamed.FrameSourceFactory;
import unnamed.InactivityTimer;

/**
 * 二维码扫描：解码成功后以 "result" 返回文本
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, ResultPointCallback {
    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Bound to the main looper, so result handling and finish run on the UI thread whatever thread
     * sends the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message message) {
            // Messages queued before onPause can still arrive; without this check they would reach
            // the closed camera.
            if (decodeHandler == null) {
                return; // camera already closed
            }
            switch (message.what) {
                case R.id.auto_focus:
                    // Each focus message asks for the next focus cycle with this same handler, so
                    // focusing repeats until the camera closes.
                    FrameSourceFactory.get().requestAutoFocus(this, R.id.auto_focus);
                    break;
                case R.id.decode_failed:
                    // Frames are taken one at a time, so each failed decode must request the next
                    // frame or scanning stops.
                    FrameSourceFactory.get().requestPreviewFrame(decodeHandler, R.id.decode);
                    break;
                case R.id.decode_succeeded:
                    // Returns RESULT_OK to the caller with only the text of the decoded result.
                    setResult(RESULT_OK, new Intent().putExtra("result", ((Result) message.obj).getText()));
                    finish();
                    break;
            }
        }
    };
    /**
     * Non-null exactly while the camera is open; onPause and the handler's guard both depend on
     * that.
     */
    private Handler decodeHandler;
    private InactivityTimer inactivityTimer;
    /**
     * Tracks whether the preview surface exists, since the camera can only open onto a live
     * surface.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // If the surface survived the pause it is ready, so the camera opens now; otherwise
        // surfaceCreated opens it later.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before close so any message still in the queue is ignored by the handler.
        if (decodeHandler != null) {
            decodeHandler = null;
            FrameSourceFactory.get().close();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The inactivity timer lives from onCreate to onDestroy, not per resume.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(final SurfaceHolder holder) {
        try {
            // FrameSourceFactory.open also starts the preview and the decode thread and returns
            // the thread's handler.
            decodeHandler = FrameSourceFactory.get().open(holder, this, this);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera unavailable", e);
            // When the camera cannot be opened, the screen closes without setting a result.
            finish();
            return;
        }
        // The first frame goes to the decode thread; the focus loop reports to the main handler.
        FrameSourceFactory.get().requestPreviewFrame(decodeHandler, R.id.decode);
        FrameSourceFactory.get().requestAutoFocus(handler, R.id.auto_focus);
    }

    /** The handler the decode thread reports decode_succeeded / decode_failed to. */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void foundPossibleResultPoint(final ResultPoint point) {
        Log.v(TAG, "possible result point " + point);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Guards against a second open when the surface is created while the camera is already up.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // The next onResume will wait for surfaceCreated instead of opening at once.
        hasSurface = false;
    }
}
