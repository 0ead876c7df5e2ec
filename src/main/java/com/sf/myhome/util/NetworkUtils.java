/*
 * Static helpers that query Android's connectivity, telephony and location services: whether any
 * or a given network is connected, a display name for the active network, and a coarse 2G, 3G or
 * WIFI class. getNetworkClass reads the active network's type and the telephony network type and
 * passes both to classifyNetwork, and is3G compares that result. Every method looks up its system
 * service from the given Context on each call and keeps no state; isWifiAvailable alone is an
 * instance method.
 */
package com.sf.myhome.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class NetworkUtils {
	public static final String NETWORK_NONE = "None";
	public static final String NETWORK_2G = "2G";
	public static final String NETWORK_3G = "3G";
	public static final String NETWORK_WIFI = "WIFI";

	/**
	 * Local copies of telephony type codes; HSPAP, EHRPD and LTE are used in classifyNetwork's
	 * switch.
	 */
	public static final int NETWORK_TYPE_IDEN = 11;
	public static final int NETWORK_TYPE_HSUPA = 9;
	public static final int NETWORK_TYPE_HSDPA = 8;
	public static final int NETWORK_TYPE_HSPA = 10;
	public static final int NETWORK_TYPE_EVDO_B = 12;
	public static final int NETWORK_TYPE_LTE = 13;
	public static final int NETWORK_TYPE_EHRPD = 14;
	public static final int NETWORK_TYPE_HSPAP = 15;

	public static String getNetworkTypeName(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		String networkType = NETWORK_NONE;
		// Anything but a connected active network yields NETWORK_NONE; for a non-Wi-Fi network the
		// extra info string replaces the type name when it is non-empty.
		if (info != null && info.getState() == (NetworkInfo.State.CONNECTED)) {
			networkType = info.getTypeName();
			if (networkType != null && !networkType.equalsIgnoreCase("WIFI")) {
				String mobiName = info.getExtraInfo();
				if (mobiName != null && !mobiName.equals("")) {
					networkType = mobiName;
				}
			}
		}
		return networkType;
	}

	public static boolean isMobileAvailable(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = mConnectivityManager
				.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			// isAvailable means the network could be used, which does not require it to be
			// connected.
			return activeNetInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Inspects the Wi-Fi network whether or not it is the active one.
	 */
	public boolean isWifiAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWiFiNetworkInfo != null) {
			return mWiFiNetworkInfo.isAvailable();
		}
		return false;
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) lists only enabled providers, so any single enabled provider counts
		// as location on.
		List<String> accessibleProviders = locationManager.getProviders(true);
		return accessibleProviders != null && accessibleProviders.size() > 0;
	}

	public static boolean is3G(Context context) {
		return NETWORK_3G.equals(getNetworkClass(context));
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			// Unlike the other checks, this scans every network, not only the active one, and
			// returns true on the first connected one.
			NetworkInfo[] info = mConnectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static String getNetworkClass(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		String networkClass;
		if (info != null && info.getState() == (NetworkInfo.State.CONNECTED)) {
			int type = info.getType();
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The subtype comes from the telephony service, not from the network info, and is
			// ignored when the type is Wi-Fi.
			int subType = mTelephonyManager.getNetworkType();
			networkClass = classifyNetwork(type, subType);
		} else {
			networkClass = NETWORK_NONE;
		}
		return networkClass;
	}

	private static String classifyNetwork(int type, int subType) {
		String networkClass;
		if (type == ConnectivityManager.TYPE_WIFI) {
			networkClass = NETWORK_WIFI;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			// LTE and HSPA+ also count as NETWORK_3G; unlisted subtypes, and network types other
			// than Wi-Fi and mobile, fall to NETWORK_2G.
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case NETWORK_TYPE_HSPAP:
			case NETWORK_TYPE_EHRPD:
			case NETWORK_TYPE_LTE:
				networkClass = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			default:
				networkClass = NETWORK_2G;
			}
		} else {
			networkClass = NETWORK_2G;
		}
		return networkClass;
	}
}
