/*
 * Contract for three operations: a protocol lookup by id with a Handler, order creation from user,
 * house and list data, and wallet balances.
 */
package com.sf.myhome.bean;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

public interface ActiveInterface {
	void getProtocol(String id,Handler mHandler);
	void createOrder(String id,String usrNum,String usrNumType,String p_houseId,ArrayList<HashMap<String,String>> p_list,ArrayList<HashMap<String,String>> h_list,boolean b);
	public void getWalletBalances();
}
