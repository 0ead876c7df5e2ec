/*
 * Holds one API response; only the data setter transforms its input, wrapping it through JsonUtil.
 */
package com.sf.myhome.vo;

import unnamed.JsonUtil;

/**
 * 接口应答：state 为 "1" 表示成功，message 为提示，header 与 data 为内容
 */
public class Resp {
	/**
	 * Kept as text, so callers compare it with "1" as a string, not a number.
	 */
	private String state;
	private String message;
	private Object header;
	private Object data;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getHeader() {
		return header;
	}

	public void setHeader(Object header) {
		this.header = header;
	}

	public Object getData() {
		return data;
	}

	/** JSON 对象与数组以 JsonObject / JsonArray 保存，代码中的强制转换才成立 */
	public void setData(Object data) {
		// Any value JsonUtil.wrap does not convert is stored as it was passed.
		this.data = JsonUtil.wrap(data);
	}
}
