/*
 * Cancels a payment order by sending, through RestClient.get to ApiConfig.cancelPaymentOrderUrl,
 * the order number together with the community and user ids read from preferences. All three
 * travel packed into one JSON data parameter. The DataResponseHandler callbacks report the outcome
 * by toast: the header message on a response, or a fixed network-failure text on an error.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.HashMap;

public class OrderCanceller {
	/**
	 * Sends the order number with the stored community and user ids to cancelPaymentOrderUrl and
	 * toasts the message from the response header.
	 */
	public static void cancelOrder(final Activity activity,String orderNo) {
		DataResponseHandler responseHandler = new DataResponseHandler(activity, false, false){
			@Override
			public void handleResponse(String response) {

				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// The Resp header is turned back into JSON text and reparsed as a JsonObject, so
				// that its message field can be read by name.
				JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
				Toast.makeText(activity, header.getString("message"), Toast.LENGTH_LONG).show();
				
			}
			@Override
			public void logFailure(Throwable error) {
				// A null error shows no toast.
				if (error !=null) {
					Toast.makeText(activity, "网络连接失败", Toast.LENGTH_LONG).show();
				} 
			}

			
		};
		RequestParams params = new RequestParams();
		HashMap<String, String> hash=new HashMap<String, String>();
		hash.put("order_no", orderNo);

		hash.put("communityId", PrefsUtil.getString(activity, "commid"));
		hash.put("userId", PrefsUtil.getString(activity, "user_id"));
		// All fields travel as one JSON string in the "data" parameter.
		params.add("data", JsonUtil.toJSON(hash).toString());
		// The outcome arrives only through responseHandler's callbacks, which use the activity to
		// show their toasts.
		RestClient.get(ApiConfig.cancelPaymentOrderUrl, params, responseHandler);
	}	


}
