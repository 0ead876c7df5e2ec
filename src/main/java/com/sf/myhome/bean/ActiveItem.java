/*
 * Data holder for one community activity entry: a title, a picture URL, a release time, and a link
 * type with its link URL. communityId, id and rownum have setters only, so values set there are
 * never read back through this class; the other fields have plain getters and setters with no
 * checks.
 */
package com.sf.myhome.bean;

/**
 * 社区活动
 */
public class ActiveItem {
	private String communityId;
	private String id;
	private String linkType;
	private String linkUrl;
	private String picUrl;
	private String releaseTime;
	private String rownum;
	private String title;

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public void setRownum(String rownum) {
		this.rownum = rownum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
