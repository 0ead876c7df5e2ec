/*
 * Measures a call to the number stored in DemoApp.callPhone and reports it. An outgoing-call
 * broadcast to that number starts tracking, and every broadcast delivered here after that is
 * counted. The first counted broadcast records a start time in seconds. The third computes the
 * elapsed seconds, sends them through reportCall and clears the shared call fields.
 */
package com.sf.myhome;

import android.content.BroadcastReceiver;
import unnamed.JsonUtil;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

public class PhoneReceiver extends BroadcastReceiver {
	/**
	 * These fields are static so the tracking state survives between onReceive calls, whichever
	 * receiver object handles each broadcast.
	 */
	static boolean trackingCall = false;
	static int callCount = 0;
	static int callDuration = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			// An empty callPhone never starts tracking.
			if (((DemoApp) context.getApplicationContext()).callPhone.length() > 0 && ((DemoApp) context.getApplicationContext()).callPhone.equals(phoneNumber)) {
				trackingCall = true;
			}
		}
		if (trackingCall) {
			// The outgoing-call broadcast that set trackingCall is itself count one, so the start
			// time is taken at dialling.
			if (callCount == 0)
				callDuration = (int) (System.currentTimeMillis() / 1000L);

			callCount = callCount + 1;

			if (callCount == 3) {
				// For example, a start stored as 1000 and a third broadcast at 1090 give a
				// telduration of 90 seconds.
				callDuration = (int) (System.currentTimeMillis() / 1000L) - callDuration;
				// Must run before the fields below are cleared, because it reads callBrandName, callBrandId
				// and callDuration.
				reportCall(context);
				((DemoApp) context.getApplicationContext()).callBrandName = "";
				((DemoApp) context.getApplicationContext()).callBrandId = "";
				((DemoApp) context.getApplicationContext()).callPhone = "";
				callCount = 0;
				callDuration = 0;
				trackingCall = false;
			}
		}
	}

	private void reportCall(Context ctx) {
		 DataResponseHandler responseHandler = new DataResponseHandler(ctx, false, false) {
		    @Override
		    public void handleResponse(String response) {
		    	super.handleResponse(response);

		        Resp resp = JsonUtil.parseObject(response, Resp.class);
		        resp.getState().equals("1");
		    }

		    @Override
		    public void logFailure(Throwable error) {
		    }
		};

		RequestParams params = new RequestParams();
		params.put("communityid", ((DemoApp) ctx.getApplicationContext()).commId);
		params.put("businessid", ((DemoApp) ctx.getApplicationContext()).callBrandId);
		params.put("businessname", ((DemoApp) ctx.getApplicationContext()).callBrandName);
		// Each report counts as exactly one call.
		params.put("telecount", "1");
		params.put("holderid", PrefsUtil.getString(ctx, "user_id"));
		params.put("telduration", String.valueOf(callDuration));
		RestClient.get(ApiConfig.businessTeleUrl, params, responseHandler);
	}
}
