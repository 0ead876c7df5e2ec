/*
 * Handles the mobile-binding login and two follow-up profile updates. login sends the phone,
 * password, stored community and open id, a chosen nickname, and the push registration id. On
 * state "1" it stores the first returned record in the application object and preferences,
 * broadcasts the home-screen switch, and then calls uploadAvatar after the avatar downloads and
 * calls updateNickname. The qq or weixin values are chosen from the stored login style. The
 * calling activity is finished after every handled response.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.FileCache;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.message.UmengRegistrar;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService {

	/**
	 * 用户登陆+登陆成功，发送我的小区界面切换Broadcast
	 * 
	 * @param phoneNum
	 *            手机号
	 * @param password
	 *            密码
	 */
	public static void login(final Activity mActivity, final String phoneNum,
			final String password) {
		DataResponseHandler responseHandler = new DataResponseHandler(mActivity,
				true, false) {

			@Override
			public void handleResponse(String response) {
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				// A state other than "1" shows no message. The activity is still finished below.
				if (resp.getState().equals("1")) {
					JSONArray arr;
					try {
						arr = new JSONObject(response).getJSONArray("data");
						int len = arr.length();
						// only the first entry is stored
						if (len > 0) {
							// The community id, name and type are written both to the DemoApp
							// fields and to preferences under commid, commname and commtype.
							JSONObject obj = arr.getJSONObject(0);
							((DemoApp) mActivity.getApplicationContext()).commId = obj
									.getString("commid");
							((DemoApp) mActivity.getApplicationContext()).commName = obj
									.getString("commname");
							((DemoApp) mActivity.getApplicationContext()).commType = obj
									.getString("commtype");

							PrefsUtil.putString(
									mActivity,
									"commid",
									((DemoApp) mActivity.getApplicationContext()).commId);
							PrefsUtil.putString(
									mActivity,
									"commname",
									((DemoApp) mActivity.getApplicationContext()).commName);
							PrefsUtil.putString(
									mActivity,
									"commtype",
									((DemoApp) mActivity.getApplicationContext()).commType);
							PrefsUtil.putString(mActivity,
									"user_id",
									obj.getString("userid"));
							PrefsUtil.putString(mActivity,
									"username",
									obj.getString("username"));
							PrefsUtil.putString(mActivity,
									"sex",
									obj.getString("sex"));
							PrefsUtil.putString(mActivity,
									"houses",
									obj.getString("houses"));
							PrefsUtil.putString(mActivity,
									"commlogo",
									obj.getString("commlogo"));
							// volunteerid and property both receive the same "property" value from
							// the response.
							PrefsUtil.putString(
									mActivity,
									"volunteerid",
									obj.getString("property"));
							PrefsUtil.putString(mActivity,
									"property",
									obj.getString("property"));
							PrefsUtil.putString(mActivity,
									"area_districtid",
									obj.getString("districtid"));

							// The mobile and password saved here are the arguments passed to
							// login, not values from the response.
							PrefsUtil
									.putString(mActivity,
											"mobile",
											phoneNum);
							PrefsUtil
									.putString(mActivity,
											"password",
											password);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The broadcast goes out after the preference writes, so receivers can read
					// the stored community and user fields.
					Intent intent = new Intent(
							"com.sf.myhome.HomeActivity");
					mActivity.sendBroadcast(intent);

					// 异步更新头像、昵称
					String avatar = "";
					// The qq avatar is used only for the qq login style. Every other style reads
					// the weixin avatar.
					if (PrefsUtil.getString(mActivity, "user_login_style")
							.equals("qq")) {
						avatar = PrefsUtil.getString(mActivity,
								"qq_user_avatar");
					} else {
						avatar = PrefsUtil.getString(mActivity,
								"weixin_user_avatar");
					}

					String nickname = "";
					// For qq login a null or empty qq nickname falls back to the weixin nickname.
					// Other styles always use the weixin nickname.
					if (PrefsUtil.getString(mActivity, "user_login_style")
							.equals("qq")) {
						if (PrefsUtil.getString(mActivity,
								"qq_user_nickname") != null
								&& !PrefsUtil.getString(mActivity,
										"qq_user_nickname")
										.equals("")) {
							nickname = PrefsUtil.getString(mActivity,
									"qq_user_nickname");
						} else {
							nickname = PrefsUtil.getString(mActivity,
									"weixin_user_nickname");
						}
					} else {
						nickname = PrefsUtil.getString(mActivity,
								"weixin_user_nickname");
					}

					if ((avatar != null) && !avatar.equals("")) {
						ImageLoader3.downloadImage(avatar, mActivity,
								new ImageLoader3.ImageCallback() {
									@Override
									public void onDownloaded(String filePath) {
										Log.v("hy", filePath);
										// The file uploaded is the fixed other_user_avatar.png
										// under FileCache.cachePath. The reported filePath is only
										// logged.
										File file = new File(
												FileCache.cachePath
														+ "imageCache/other_user_avatar.png");
										uploadAvatar(mActivity, file);
									}
								});
					}

					// 上传昵称
					updateNickname(mActivity, nickname);
				}
				// Runs for success and non-success states alike, after any profile requests have
				// been started.
				mActivity.finish();
			}

			@Override
			public void logFailure(Throwable error) {
				if (error != null) {
					Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG)
							.show();
				}
			}

		};

		RequestParams params = new RequestParams();
		params.put("clienttype", "android");
		params.put("mobile", phoneNum);
		params.put("password", password);
		params.put("commId", PrefsUtil.getString(mActivity,
				"commid"));
		params.put("openId",
				PrefsUtil.getString(mActivity, "openid"));
		// userName follows the same rule as the nickname above: a non-empty qq nickname for qq
		// login, and the weixin nickname otherwise.
		if (PrefsUtil.getString(mActivity, "user_login_style").equals(
				"qq")
				&& PrefsUtil.getString(mActivity, "qq_user_nickname") != null
				&& !PrefsUtil
						.getString(mActivity, "qq_user_nickname")
						.equals("")) {
			params.put("userName", PrefsUtil.getString(mActivity,
					"qq_user_nickname"));

		} else {
			params.put("userName", PrefsUtil.getString(mActivity,
					"weixin_user_nickname"));
		}

		// The push registrar's registration id is sent as device_token.
		params.put("device_token",
				UmengRegistrar.getRegistrationId(mActivity));

		RestClient.get(ApiConfig.bindingMobileUrl, params, responseHandler);
	}

	/**
	 * 用户登陆时，上传头像
	 * 
	 * @param file
	 *            头像文件
	 */
	public static void uploadAvatar(final Activity mActivity, File file) {
		// Any exception while building or sending the upload is printed and swallowed, so login
		// carries on.
		try {
			DataResponseHandler responseHandler = new DataResponseHandler(
					mActivity, true, false) {

				@Override
				public void handleResponse(String response) {
					LogUtil.debug("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					// The success branch does nothing, and the response is only logged.
					if (resp.getState().equals("1")) {

					}
				}

				@Override
				public void logFailure(Throwable error) {
					if (error != null) {
						LogUtil.error("MgqDataHandler", "===in  onFailure=="
								+ error.getMessage());
					}
				}

			};

			RequestParams params = new RequestParams();

			String user_id = PrefsUtil.getString(mActivity,
					"user_id");

			params.put("userid", user_id);

			// The avatar file goes in the filename0 parameter of the POST, alongside userid.
			params.put("filename0", file);

			RestClient.post(ApiConfig.myPicUrl, params, responseHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 用户登陆时，向服务器上传昵称
	 * 
	 * @param nickname
	 *            上传的昵称
	 */
	public static void updateNickname(final Activity mActivity,
			final String nickname) {
		DataResponseHandler responseHandler = new DataResponseHandler(mActivity,
				true, false) {

			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// The local username changes only after the server confirms with state "1".
				if (resp.getState().equals("1")) {
					PrefsUtil.putString(mActivity,
							"username", nickname);
				}
			}

			@Override
			public void logFailure(Throwable error) {
				if (error != null) {
					LogUtil.error("MgqDataHandler", "===in  onFailure=="
							+ error.getMessage());
				}
			}

		};

		RequestParams params = new RequestParams();
		params.put("holderId", PrefsUtil.getString(mActivity,
				"user_id"));
		params.put("userName", nickname);
		RestClient.get(ApiConfig.updateNameUrl, params, responseHandler);
	}

}
