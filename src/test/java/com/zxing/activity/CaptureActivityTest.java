/*
 * Checks that a QR code seen by the camera comes back as the scan activity's result. The test
 * builds and starts CaptureActivity, then fires the preview surface's creation, which the activity
 * waits for. It takes the Camera out of FrameSourceFactory's "camera" field and feeds it one
 * synthetic NV21 preview frame. It then runs the main looper until the activity finishes, and
 * reads the result code and intent.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sf.myhome.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.FrameSourceFactory;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    @Test
    public void scannedQrCodeIsReturnedAsResult() throws Exception {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        final ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        final CaptureActivity activity = controller.get();
        // The device creates the preview surface.
        final SurfaceView preview = activity.findViewById(R.id.preview_view);
        // The fake holder never creates a surface on its own, so each registered callback is
        // invoked by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // A preview frame (NV21, white) with a QR code drawn into its luminance plane.
        final Camera camera = ReflectionHelpers.getField(FrameSourceFactory.get(), "camera");
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final BitMatrix qr = new QRCodeWriter().encode("house:A-12-0301", BarcodeFormat.QR_CODE, 240, 240);
        // An NV21 frame is a full-size luminance plane followed by chroma at half that size. For
        // example, 480x360 gives 172800 + 86400 = 259200 bytes.
        final byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xFF makes the luminance white, so only the drawn modules are dark.
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // The 240x240 code is drawn at x offset 150 and y offset 100, so the preview
                    // must be at least 390 wide and 340 high.
                    frame[(y + 100) * size.width + x + 150] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        final long end = System.currentTimeMillis() + 10000;
        // Idles the main looper every 20 ms until the activity finishes. After 10 seconds it gives
        // up, so a missed scan fails the asserts instead of hanging.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The lifecycle is ended before the asserts, and the shadow still holds the result code
        // and intent afterwards.
        controller.pause().stop().destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("house:A-12-0301", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
