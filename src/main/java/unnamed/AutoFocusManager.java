/*
 * Passes the camera's auto-focus outcome on to a handler. requestAutoFocus arms it with a handler
 * and message code, and this must happen before the camera calls onAutoFocus; otherwise the result
 * is only logged.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusManager implements Camera.AutoFocusCallback {

	private static final String TAG = AutoFocusManager.class.getSimpleName();

	/**
	 * Delay before the focus result reaches the handler, 1.5 seconds.
	 */
	private static final long AUTO_FOCUS_DELAY_MS = 1500L;

	private Handler autoFocusHandler;
	private int autoFocusMessage;

	void requestAutoFocus(Handler autoFocusHandler, int autoFocusMessage) {
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			Message message = autoFocusHandler.obtainMessage(autoFocusMessage,
					success);
			// Deliver the focus result after a delay; the handler is used only once.
			autoFocusHandler.sendMessageDelayed(message, AUTO_FOCUS_DELAY_MS);
			autoFocusHandler = null;
		} else {
			Log.d(TAG, "Got auto-focus callback, but no handler for it");
		}
	}

}
