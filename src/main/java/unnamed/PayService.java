/*
 * Asks the server for a bill-payment transaction and launches the payment plugin with the returned
 * transaction number. payBill packs the user number and formatted amount into a billQueryInfo JSON
 * object and sends it with the other bill fields as GET parameters. On state "1" the handler reads
 * data.tn and data.orderId, starts the payment activity, and then passes both values to the
 * callback. Otherwise it shows the server's message.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.tools.MoneyUtil;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService {

	public interface PayBillCallback {
		void onPayInfo(String payNo, String orderId);
	}

	public static void payBill(final Activity mActivity, String bussCode,
			String userNum, String queryId, String amount, int usrNumType,
			PayBillCallback getPayBill) {
		DataResponseHandler registerHandler = new DataResponseHandler(
				mActivity, false, false) {

			@Override
			public void handleResponse(String response) {
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject datas = new JSONObject(response)
								.getJSONObject("data");
						String payNo = datas.getString("tn");
						// The payment UI is started before the callback runs. If reading orderId
						// throws, the exception is only printed and the callback is skipped.
						UPPayAssistEx.startPayByJAR(mActivity,
								com.unionpay.uppay.PayActivity.class, null,
								null, payNo, "00");
						getPayBill.onPayInfo(datas.getString("tn"),
								datas.getString("orderId"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mActivity, resp.getMessage(),
							Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void logFailure(Throwable error) {
				if (error != null) {
					Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG)
							.show();
				}
			}

		};

		// JSONObject.quote escapes the user number, and the amount is inserted as a quoted string
		// after MoneyUtil.formatAmount. If parsing fails, obj stays null.
		String queryInfo = "{\"usr_num\":" + JSONObject.quote(String.valueOf(userNum))
				+ ",\"amount\":" + "\"" + MoneyUtil.formatAmount(amount) + "\"}";
		JSONObject obj = null;
		try {
			obj = new JSONObject(queryInfo);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("bussCode", bussCode);
		params.put("billQueryInfo", obj);
		// txnAmt is the raw amount parsed as an int, so a non-integer string throws
		// NumberFormatException before any request is sent.
		params.put("txnAmt", Integer.parseInt(amount));
		params.put("queryId", queryId);
		params.put("usrNum", userNum);
		params.put("holderId", PrefsUtil.getString(mActivity,
				"user_id"));
		params.put("usrNumType", usrNumType);

		RestClient.get(ApiConfig.payBillInfoUrl, params, registerHandler);
	}

}
