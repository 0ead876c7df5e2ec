package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.SelectHomeActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.util.ToastUtil;
import com.sf.myhome.vo.Resp;

/**
 * Checks a new password on the device, posts it to the reset endpoint with the phone number, and
 * on success stores it and either opens home selection or closes with a prompt to log in.
 */
public class PasswordResetHelper {
	public static void setPassword(final Activity mActivity,
			final String phoneNum, final String pwd, final String pwdConfirm,
			final String house) {
		// Both entries must be at least 6 characters; if either is shorter, only the length toast
		// at the end is shown.
		if (pwd.length() >= 6 && pwdConfirm.length() >= 6) {
			// The 888888 check runs before the match check, so a matching 888888 pair is still
			// refused.
			if (pwdConfirm.equals("888888")) {
				Toast.makeText(mActivity, "新密码不能为888888",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (!pwd.equals(pwdConfirm)) {
				Toast.makeText(mActivity, "两次密码输入不一致",
						Toast.LENGTH_LONG).show();
				return;
			}

			DataResponseHandler responseHandler = new DataResponseHandler(
					mActivity, true, false) {
				@Override
				public void handleResponse(String response) {
					LogUtil.log("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					// A state of "1" counts as success; any other state shows the server's message
					// and keeps the screen open.
					if (resp.getState().equals("1")) {
						PrefsUtil.saveString(mActivity, "password", pwdConfirm);
						// A non-empty house forwards the user to home selection, while an empty
						// one only shows a toast before finishing.
						if (house.length() > 0) {
							Intent intent = new Intent(mActivity,
									SelectHomeActivity.class);
							intent.putExtra("house", house);
							mActivity.startActivity(intent);
						} else
							ToastUtil.show("密码设置成功，请登录");
						mActivity.finish();
					} else
						Toast.makeText(mActivity, resp.getMessage(),
								Toast.LENGTH_LONG).show();
				}

				@Override
				public void logFailure(Throwable throwable) {
					// A null throwable shows no toast.
					if (throwable != null) {
						Toast.makeText(mActivity, "网络连接失败",
								Toast.LENGTH_LONG).show();
					}
				}
			};

			RequestParams params = new RequestParams();
			params.put("mobile", phoneNum);
			params.put("password", pwd);
			params.put("commid", "");

			// The handler above receives the reply, so the outcome is reported through it rather
			// than here.
			RestClient
					.post(ApiConfig.resetPasswordUrl, params, responseHandler);

		} else
			Toast.makeText(mActivity, "密码不能少6位", Toast.LENGTH_LONG)
					.show();
	}
}
