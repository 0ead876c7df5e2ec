/*
 * Records the camera's current preview size and turns the preview display to portrait.
 */
package unnamed;

import android.graphics.Point;
import android.hardware.Camera;

/**
 * 相机参数：预览分辨率，竖屏显示
 */
final class CameraConfigManager {
    private Point cameraResolution;

    void initFromCameraParameters(final Camera camera) {
        // Keeps the size the camera reports instead of choosing one, so frames arrive at whatever
        // size is set.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // Width and height follow the sensor's landscape orientation.
        cameraResolution = new Point(size.width, size.height);
        // Portrait preview; CaptureDecodeHandler rotates each frame to match.
        camera.setDisplayOrientation(90);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }
}
