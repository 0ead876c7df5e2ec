/*
 * Queries the bill for a user number and, when the server reports success, opens PayActivity with
 * the bill's query id, amount and lock flag so it can be paid. launchPayment first builds a
 * response handler, then sends the query. The handler's callbacks run later, with either the
 * response or a failure.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.lifecharge.PayActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import org.json.JSONException;
import org.json.JSONObject;

public class BillPaymentLauncher {
	public static void launchPayment(final Activity mActivity,
			final String bussCode, final String userNum, final int usrNumType) {
		DataResponseHandler registerHandler = new DataResponseHandler(
				mActivity, true, false) {
			@Override
			public void handleResponse(String response) {
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// State "1" marks success; any other state skips the payment screen but still
				// shows the server message below.
				if (resp.getState().equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);
						JSONObject datas = obj.getJSONObject("data");
						Intent intent = new Intent(mActivity,
								PayActivity.class);
						intent.putExtra("queryId",
								datas.getString("queryId"));
						intent.putExtra("amount", datas.getString("amount"));
						intent.putExtra("bussCode", bussCode);
						intent.putExtra("userNum", userNum);
						intent.putExtra("isLocked", datas.getString("isLocked"));
						intent.putExtra("usrNumType", usrNumType);
						// Request code 1 lets the calling activity tell this result apart in
						// onActivityResult.
						mActivity.startActivityForResult(intent, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs on both the success and non-success paths, so the server message is toasted
				// either way.
				Toast.makeText(mActivity, resp.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void logFailure(Throwable throwable) {
				if (throwable != null) {
					Toast.makeText(mActivity, "网络连接失败",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("usr_num", String.valueOf(userNum));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("bussCode", bussCode);
		// The bill query info is sent as a JSON object whose only key is usr_num.
		params.put("billQueryInfo", obj);
		RestClient.get(ApiConfig.queryBillInfoUrl, params,
				registerHandler);
	}
}
