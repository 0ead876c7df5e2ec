/*
 * Fetches the current user's bound bank cards and hands them to the caller's callback.
 * loadBankCards posts the stored user id and mobile as holder_id and mobile, and the handler
 * reacts asynchronously. On state "1" it passes the "data" array to the callback. Any other state
 * either opens the add-card dialog or passes null, depending on which activity made the call.
 */
package unnamed;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.customview.AddBankCardDialog;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.tokenpay.activity.SelectBankCardActivity;
import com.sf.myhome.tokenpay.activity.TokenPayActivity;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

public class BankCardService {

	public interface BankCardCallback {
		void onBankCards(JsonArray cards);
	}

	public static void loadBankCards(final Activity mActivity,
			BankCardCallback pocketBankCard) {

		DataResponseHandler requestHandler = new DataResponseHandler(mActivity,
				true, false) {
			@Override
			public void logFailure(Throwable error) {
				super.logFailure(error);
			}

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// If the state is not "1" and the activity is neither TokenPayActivity nor
				// SelectBankCardActivity, nothing happens and the callback is never called.
				if (resp.getState().equals("1")) {

					JsonArray array = JsonUtil.parseObject(response)
							.getJSONArray("data");
					pocketBankCard.onBankCards(array);

				} else {
					// 没有绑卡，弹出对话框
					if (mActivity instanceof TokenPayActivity) {
						new AddBankCardDialog(mActivity);
					}
					else if (mActivity instanceof SelectBankCardActivity) {
						pocketBankCard.onBankCards(null);
					}
				}
			}
		};
		RequestParams params = new RequestParams();
		params.put("holder_id",
				PrefsUtil.getString(mActivity, "user_id"));
		params.put("mobile",
				PrefsUtil.getString(mActivity, "mobile"));
		RestClient.post(ApiConfig.getHolderCardsUrl, params, requestHandler);
	}

}
