package com.sf.myhome.vo;

/**
 * 打折信息
 *
 */
public class SaleInfo {
}
