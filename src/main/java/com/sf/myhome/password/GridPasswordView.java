/*
 * Six-cell password input. A hidden ImeDelBugFixedEditText, 1 px wide, receives the keyboard
 * input. Each text change is moved into the chars array one character at a time and the edit text
 * is then emptied, so the array is the only store of the password. refresh paints each cell as
 * empty, as its character, or as a dot mask depending on visible. notifyChanged reports every
 * change and also calls onInputFinish when all six characters are present, and the delete key
 * clears the last filled cell.
 */
package com.sf.myhome.password;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 六格密码输入框：输入由隐藏的输入框接收，逐格显示为掩码；每次变化回调 onTextChanged，输满时回调 onInputFinish
 */
public class GridPasswordView extends LinearLayout implements PasswordView {
	private static final int LENGTH = 6;
	private static final String MASK = "●";
	/**
	 * Filled from index 0 with no gaps, where null means an empty cell. append and delete keep
	 * this order, so getPassword can join the non-null entries.
	 */
	private final String[] chars = new String[LENGTH];
	private final TextView[] cells = new TextView[LENGTH];
	private final ImeDelBugFixedEditText inputView;
	private OnPasswordChangedListener listener;
	private boolean visible;

	/** 密码变化回调 */
	public interface OnPasswordChangedListener {
		void onTextChanged(String psw);

		void onInputFinish(String psw);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		inputView = new ImeDelBugFixedEditText(context);
		// A width of 1 px keeps the edit text in the layout, where it can take focus and keys
		// while staying nearly invisible.
		addView(inputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
		for (int i = 0; i < LENGTH; i++) {
			cells[i] = new TextView(context);
			cells[i].setGravity(Gravity.CENTER);
			// Zero width with weight 1 splits the remaining width equally among the six cells.
			addView(cells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Starts as numeric, masked input.
		setPasswordType(PasswordType.NUMBER);
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					return;
				}
				String typed = s.toString();
				// Clearing the editable fires afterTextChanged again with empty text, and the
				// length check returns from that call.
				s.clear();
				for (int i = 0; i < typed.length(); i++) {
					// Pasted or multi-character input is split into single characters, and append
					// drops any past the sixth.
					append(typed.substring(i, i + 1));
				}
			}
		});
		inputView.setDelKeyEventListener(new ImeDelBugFixedEditText.DelKeyEventListener() {
			@Override
			public void onDelKey() {
				// Scans from the end and clears the last filled cell. When all cells are empty,
				// nothing changes and no callback fires.
				for (int i = LENGTH - 1; i >= 0; i--) {
					if (chars[i] != null) {
						chars[i] = null;
						refresh();
						notifyChanged();
						return;
					}
				}
			}
		});
	}

	private void append(String c) {
		for (int i = 0; i < LENGTH; i++) {
			if (chars[i] == null) {
				chars[i] = c;
				refresh();
				notifyChanged();
				return;
			}
		}
	}

	private void notifyChanged() {
		if (listener != null) {
			String password = getPassword();
			listener.onTextChanged(password);
			// onInputFinish fires when an append fills the sixth cell. Once full, further appends
			// change nothing, so it fires once each time the length reaches six.
			if (password.length() == LENGTH) {
				listener.onInputFinish(password);
			}
		}
	}

	private void refresh() {
		for (int i = 0; i < LENGTH; i++) {
			cells[i].setText(chars[i] == null ? "" : visible ? chars[i] : MASK);
		}
	}

	@Override
	public String getPassword() {
		StringBuilder password = new StringBuilder();
		for (String c : chars) {
			if (c != null) {
				password.append(c);
			}
		}
		return password.toString();
	}

	@Override
	public void clearPassword() {
		// Clears the cells without notifying the listener.
		for (int i = 0; i < LENGTH; i++) {
			chars[i] = null;
		}
		refresh();
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!visible);
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void setPassword(String password) {
		clearPassword();
		// Each character goes through append, so the listener gets one onTextChanged per
		// character, and characters past the sixth are ignored. A null password throws a
		// NullPointerException.
		for (int i = 0; i < password.length(); i++) {
			append(password.substring(i, i + 1));
		}
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		// NUMBER selects a numeric password keyboard; any other type selects a text password
		// keyboard.
		inputView.setInputType(passwordType == PasswordType.NUMBER
				? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Only TEXTVISIBLE shows the characters, and setting a type overrides any earlier
		// visibility toggle.
		visible = passwordType == PasswordType.TEXTVISIBLE;
		refresh();
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		this.visible = visible;
		refresh();
	}
}
