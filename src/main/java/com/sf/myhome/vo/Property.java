/*
 * Data holder for one record: eleven private String fields with matching getters and setters that
 * store and return values unchanged, with no checks or defaults.
 */
package com.sf.myhome.vo;

public class Property {
	private String infoid;
	private String title;
	private String publishtime;
	private String thumburl;
	private String infopuretext;
	private String contenturl;
	/**
	 * Counts and flags such as praisenum and isRead are held as text, so any numeric or boolean
	 * use has to parse them where they are read.
	 */
	private String praisenum;
	private String isRead;
	private String infocontent;
	private String noticeSign;
	private String honorific;
	
	public String getInfoid() {
		return infoid;
	}
	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPublishtime() {
		return publishtime;
	}
	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}
	public String getThumburl() {
		return thumburl;
	}
	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}
	public String getInfopuretext() {
		return infopuretext;
	}
	public void setInfopuretext(String infopuretext) {
		this.infopuretext = infopuretext;
	}
	public String getContenturl() {
		return contenturl;
	}
	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}
	public String getPraisenum() {
		return praisenum;
	}
	public void setPraisenum(String praisenum) {
		this.praisenum = praisenum;
	}
	/**
	 * The accessors are getIsRead and setIsRead rather than isIsRead, so JavaBeans introspection
	 * sees a String property named isRead.
	 */
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	public String getInfocontent() {
		return infocontent;
	}
	public void setInfocontent(String infocontent) {
		this.infocontent = infocontent;
	}
	public String getNoticeSign() {
		return noticeSign;
	}
	public void setNoticeSign(String noticeSign) {
		this.noticeSign = noticeSign;
	}
	public String getHonorific() {
		return honorific;
	}
	public void setHonorific(String honorific) {
		this.honorific = honorific;
	}
	
	
	
	
}
