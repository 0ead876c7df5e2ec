/*
 * Subclass of Resp whose one added field, data, holds an Apk object.
 */
package com.sf.myhome.vo;

public class Ewm extends Resp{
	
	public Apk data;
}
