/*
 * Contract for a password input: read, set and clear it, change its type and visibility, and
 * register a change listener.
 */
package com.sf.myhome.password;

interface PasswordView {
	String getPassword();

	void clearPassword();

	void togglePasswordVisibility();

	void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);

	void setPassword(String password);

	void setPasswordType(PasswordType passwordType);

	void setPasswordVisibility(boolean visible);
}
