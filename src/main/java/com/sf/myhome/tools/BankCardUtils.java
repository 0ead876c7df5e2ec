/*
 * Validates bank card numbers and fills in a card's bank name and icon. checkCardNumber strips
 * spaces and accepts only 16 or 19 digits that pass the Luhn check, showing a toast on each kind
 * of failure. isLuhnValid splits off the last digit and compares it with what computeCheckDigit
 * derives from the rest. fillBankInfo looks up the name from the first six digits and then picks
 * an icon by matching keywords in that name.
 */
package com.sf.myhome.tools;

import android.app.Activity;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.bean.BankCard;
import com.sf.myhome.bean.BankInfo;

public class BankCardUtils {
	/** 填充银行卡信息 */
	public static void fillBankInfo(BankCard bankCard) {
		// The stored card number must have at least six characters, or substring throws.
		String cardNum6 = bankCard.getBankcard().substring(0, 6);
		char[] array = cardNum6.toCharArray();
		// The six leading digits are passed as a char array with start offset 0.
		String bankName = BankInfo.getNameOfBank(array, 0);
		bankCard.setName(bankName);
		// The icon depends only on the name just resolved, so the name must be non-null for the
		// keyword matching in getBankIcon.
		bankCard.setDrawable(BankCardUtils.getBankIcon(bankName));
		

	}

	/**
	 * 过滤银行卡号，只允许银行卡长度为16或19位且校验通过，则返回 true - 有效 | 如果无效则 false - 无效！
	 * 
	 * @param BankCard
	 *            录入的银行卡号
	 * @return
	 */
	public static boolean checkCardNumber(Activity mActivity, String BankCard) {
		// Spaces are removed first, so grouped input such as "6222 0200 ..." is measured and
		// checked by its digits only.
		String bankCardtrim = BankCard.replace(" ", "").trim();

		/* 16或者19位银行账户 */
		if ((bankCardtrim.length() == 16) || (bankCardtrim.length() == 19)) {

			// Only 16- or 19-digit numbers reach the Luhn check, so the two toasts tell a bad
			// check digit apart from a wrong length.
			if (isLuhnValid(bankCardtrim)) {
				return true;
			} else {
				Toast.makeText(mActivity, "卡号校验失败", Toast.LENGTH_LONG).show();
				return false;
			}
		} else {

			Toast.makeText(mActivity, "卡号位数无效", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * 校验银行卡卡号
	 */
	public static boolean isLuhnValid(String cardId) {
		// The last character is treated as the check digit, so cardId must be at least one
		// character long. For "79927398713", the body "7992739871" gives '3', which matches.
		char checkBit = computeCheckDigit(cardId.substring(0,
				cardId.length() - 1));
		// 'N' marks a body that was not all digits, and such a card is rejected even if the last
		// characters happen to be equal.
		return (checkBit != 'N')
				&& (cardId.charAt(cardId.length() - 1) == checkBit);
	}

	/**
	 * 从不含校验位的cardId计算出校验位的值
	 */
	public static char computeCheckDigit(String nonCheckCodeCardId) {
		// The digit test runs on the untrimmed string, so a body with surrounding spaces returns
		// 'N'.
		if ((nonCheckCodeCardId == null)
				|| (nonCheckCodeCardId.trim().length() == 0)
				|| (!nonCheckCodeCardId.matches("\\d+"))) {
			// 如果传的不是数据返回N
			return 'N';
		}
		char[] chs = nonCheckCodeCardId.trim().toCharArray();
		int luhnSum = 0;
		// j counts from the rightmost body digit. Even positions are doubled because appending the
		// check digit shifts them onto the Luhn doubled positions.
		for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
			int k = chs[i] - '0';
			if (j % 2 == 0) {
				k *= 2;
				// This sums the digits of the doubled value, so 8 becomes 16 and then 1 + 6 = 7.
				k = k / 10 + k % 10;
			}
			luhnSum += k;
		}
		// This picks the digit that brings the total up to a multiple of 10. For the body
		// "7992739871" the sum is 67, so 10 - 7 gives '3'.
		return (luhnSum % 10 == 0) ? '0' : (char) ((10 - luhnSum % 10) + '0');
	}

	/** 获取银行图标 */
	public static int getBankIcon(String name) {
		// The first keyword found, in the order below, decides the icon, and names that match
		// nothing keep the default.
		int ret = R.drawable.default_bank_icon;

		if(name.contains("北京") ){
			ret=R.drawable.beijing_bank_icon;
		}else if(name.contains("工商") ){
			ret=R.drawable.gongshang_bank_icon;
		}else if(name.contains("光大") ){
			ret=R.drawable.guangda_bank_icon;
		}else if(name.contains("广发") ){
			ret=R.drawable.guangfa_bank_icon;
		}else if(name.contains("华夏") ){
			ret=R.drawable.huaxia_bank_icon;
		}else if(name.contains("建设") ){
			ret=R.drawable.jianshe_bank_icon;
		}else if(name.contains("交通") ){
			ret=R.drawable.jiaotong_bank_icon;
		}else if(name.contains("民生") ){
			ret=R.drawable.minsheng_bank_icon;
		}else if(name.contains("农业") ){
			ret=R.drawable.nongye_bank_icon;
		}else if(name.contains("平安") ){
			ret=R.drawable.pingan_bank_icon;
		}else if(name.contains("浦发") ){
			ret=R.drawable.pufa_bank_icon;
		}else if(name.contains("兴业") ){
			ret=R.drawable.xingye_bank_icon;
		}else if(name.contains("邮政") ){
			ret=R.drawable.youzheng_bank_icon;
		}else if(name.contains("招商") ){
			ret=R.drawable.zhaoshang_bank_icon;
		}else if(name.contains("中国") ){
			// "中国" is tested after the other keywords, so a name containing both it and, say, "农业"
			// gets the 农业 icon.
			ret=R.drawable.zhongguo_bank_icon;
		}else if(name.contains("中信") ){
			ret=R.drawable.zhongxin_bank_icon;
		}else{
			ret=R.drawable.default_bank_icon;	
		}
		

		return ret;
	}

}
