package com.sf.myhome.vo;

/**
 * 购物内容
 *
 */
public class BuyInfo {
}
