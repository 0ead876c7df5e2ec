/*
 * Immutable repair-progress entry holding its text and time as given.
 */
package com.sf.myhome.vo;

/**
 * 报修进度：内容与时间
 */
public class ReportProgress {
	private final String content;
	private final String time;

	public ReportProgress(String content, String time) {
		// A null content becomes "", but a null time is kept as null.
		this.content = content == null ? "" : content;
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
