/*
 * An EditText that passes delete presses to a DelKeyEventListener instead of editing the text when
 * a listener is set. Its input connection wrapper catches key-down DEL events, and it also turns a
 * one-character backspace sent through deleteSurroundingText into DEL down/up key events. This way
 * both kinds of soft-keyboard delete reach the listener.
 */
package com.sf.myhome.password;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class ImeDelBugFixedEditText extends EditText {
	private DelKeyEventListener delKeyListener;

	public ImeDelBugFixedEditText(Context context) {
		super(context);
	}

	public ImeDelBugFixedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Wraps the default connection as mutable so every IME call passes through
		// DelKeyInputConnection first.
		return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
	}

	public void setDelKeyEventListener(DelKeyEventListener delKeyEventListener) {
		this.delKeyListener = delKeyEventListener;
	}

	public interface DelKeyEventListener {
		void onDelKey();
	}

	private class DelKeyInputConnection extends InputConnectionWrapper {

		public DelKeyInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		/**
		 * A DEL key-down goes to the listener and is consumed; key-up events and all other keys
		 * pass through to the wrapped connection, as does DEL when no listener is set.
		 */
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			boolean isDelKey = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DEL:
					if (delKeyListener != null) {
						delKeyListener.onDelKey();
						isDelKey = true;
					}
					break;
				}
			}
			return isDelKey ? true : super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			boolean result = false;
			// Only a single-character delete before the cursor is treated as backspace; the result
			// is true only if both synthetic events are accepted.
			if (beforeLength == 1 && afterLength == 0) {
				// backspace
				result = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			} else
				result = super.deleteSurroundingText(beforeLength, afterLength);
			return result;
		}

	}
}
