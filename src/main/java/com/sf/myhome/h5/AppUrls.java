/*
 * Constant URLs of the H5 pages, each built from the API base URL plus "h5/" and a page file name.
 */
package com.sf.myhome.h5;

import com.sf.myhome.sys.ApiConfig;

/**
 * H5 页面地址，位于接口服务器上
 */
public class AppUrls {
	/**
	 * Evaluated once when the class is initialised, so a later change of the API base URL does not
	 * reach these constants.
	 */
	private static final String H5_BASE = ApiConfig.ServerConfig.getApiBaseUrl() + "h5/";

	/** 我的订单 */
	public static final String myOrderUrl = H5_BASE + "myOrder.html";
	/** 水电费缴费 */
	public static final String sdFeeUrl = H5_BASE + "sdFee.html";
	/** 物业费缴费 */
	public static final String propertyUrl = H5_BASE + "property.html";
	/** 水电费缴费记录 */
	public static final String sdFeeListUrl = H5_BASE + "sdFeeList.html";
	/** 停车费缴费 */
	public static final String parkingFeeUrl = H5_BASE + "parkingFee.html";
	/** 停车费缴费记录 */
	public static final String parkingFeeListUrl = H5_BASE + "parkingFeeList.html";
}
