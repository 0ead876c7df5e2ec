/*
 * Forwards a single camera preview frame, with the current camera resolution, to the handler that
 * requestPreviewFrame set up. The handler is cleared after one delivery, so each frame needs a new
 * request.
 */
package unnamed;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PreviewFrameHandler implements Camera.PreviewCallback {

	private static final String TAG = PreviewFrameHandler.class.getSimpleName();

	private final CameraConfigManager configManager;
	private final boolean oneShotPreview;

	private Handler previewHandler;
	private int previewMessage;

	PreviewFrameHandler(CameraConfigManager configManager, boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
		this.oneShotPreview = useOneShotPreviewCallback;
	}

	void requestPreviewFrame(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = configManager.getCameraResolution();
		// Outside one-shot mode the camera keeps calling back, so the callback is removed after
		// the first frame.
		if (!oneShotPreview) {
			camera.setPreviewCallback(null);
		}
		if (previewHandler != null) {
			Message message = previewHandler.obtainMessage(previewMessage,
					cameraResolution.x, cameraResolution.y, data);
			message.sendToTarget();
			previewHandler = null;
		} else {
			Log.d(TAG, "Got preview callback, but no handler for it");
		}
	}

}
