/*
 * Resp subclass whose getData override narrows the returned type to a list of Jiazhuang.
 */
package com.sf.myhome.vo;

import java.util.List;

/**
 * 家装分页数据
 *
 */
public class JzPage extends Resp {
	private List<Jiazhuang> data;

	@Override
	public List<Jiazhuang> getData() {
		return data;
	}

	public void setData(List<Jiazhuang> data) {
		this.data = data;
	}
	
}
