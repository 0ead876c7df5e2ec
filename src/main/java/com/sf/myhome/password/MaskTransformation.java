/*
 * Shows a password field's text as repeated copies of one mask character. It does this by wrapping
 * the source text in a masking CharSequence each time the field asks for a transformation.
 */
package com.sf.myhome.password;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 以掩码字符显示的密码
 */
public class MaskTransformation extends PasswordTransformationMethod {
	String mask;
	
	public MaskTransformation(String mask) {
		this.mask = mask;
	}
     
	@Override
    public CharSequence getTransformation(CharSequence source, View view) {
		return new MaskedCharSequence(source);
	}
     
    private class MaskedCharSequence implements CharSequence {

    	private CharSequence source;
    	
    	public MaskedCharSequence(CharSequence source) {
    		this.source = source;
    	}
    	
		@Override
		public int length() {
			return source.length();
		}

		@Override
		public char charAt(int index) {
			// Every index gives the mask's first character, so the mask must be non-empty; the
			// index itself is not checked.
			return mask.charAt(0);
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return source.subSequence(start, end);
		}
    	
    }
     
}
