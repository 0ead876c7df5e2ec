/*
 * Shopping cart line with a goods id, count, unit price, name, type and picture URL. It implements
 * Serializable, so a whole instance can be put into an Intent or Bundle. The accessors do no
 * checks, so a zero or negative count or price is stored as given.
 */
package com.sf.myhome.bean;

import java.io.Serializable;

/**
 * 购物车中的商品
 */
public class GoodsInfo implements Serializable {
	private int goodsId;
	private int goodsCount;
	private double goodsPrice;
	private String goodsName;
	private String goodsType;
	private String picUrl;

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
