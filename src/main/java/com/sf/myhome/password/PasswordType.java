package com.sf.myhome.password;

/**
 * Input modes that a PasswordView takes through setPasswordType.
 */
public enum PasswordType {
	
	/**
	 * 数字：0-9
	 */
	NUMBER,
	/**
	 * 普通密码
	 */
	TEXT,
	/**
	 * 可选择密码是否可见
	 */
	TEXTVISIBLE,
	/**
	 * 网络输入密码
	 */
	TEXTWEB
}
