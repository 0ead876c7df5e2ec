/*
 * Searches the server for residential communities, either by name or by province and city, and
 * hands the parsed Comm list to a CommunityCallback. Each search method builds an anonymous
 * response handler, fills the request parameters and issues a GET; parsing happens later in
 * handleResponse. The callback receives a list, possibly empty, when the state is "1", and null
 * for any other state. A network failure only shows a toast and does not call the callback.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.Comm;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityLoader {
	/**
	 * Receives the parsed communities, or null when the server's state is not "1".
	 */
	public interface CommunityCallback {
		public void onResult(ArrayList<Comm> commList);
	}

	/**
	 * Matches communities by name for the given phone number; the reply groups results under
	 * commdata, and each group holds its own subdata array.
	 */
	public static void searchCommunityByName(final Activity mActivity,
			String commname, String phoneNum, final CommunityCallback search) {
		DataResponseHandler responseHandler = new DataResponseHandler(mActivity,
				false, false) {
			@Override
			public void handleResponse(String response) {
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				ArrayList<Comm> mDatas = new ArrayList<Comm>();
				if (resp.getState().equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);
						JSONArray array = obj.getJSONArray("commdata");
						int count = array.length();
						for (int i = 0; i < count; i++) {
							// A malformed group is skipped on its own, so communities from the
							// other groups still reach the list.
							try {
								JSONArray subArray = array.getJSONObject(i).getJSONArray(
										"subdata");
								for (int j = 0; j < subArray.length(); j++) {
									JSONObject json = subArray.getJSONObject(j);
									String name = json.getString("commname");
									Comm comm = new Comm();
									comm.setCommid(json.getString("commid"));
									comm.setCommname(name);
									comm.setCommtype(json.getString("commtype"));
									comm.setDistrictid(json
											.getString("districtid"));
									comm.setIsBinding(json
											.getString("isBinding"));
									comm.setPy(json.getString("py"));
									mDatas.add(comm);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// If the top-level commdata array is missing, the exception skips this
						// call and the callback never runs.
						search.onResult(mDatas);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					search.onResult(null);
				}
			}

			@Override
			public void logFailure(Throwable throwable) {
				if (throwable != null) {
					Toast.makeText(mActivity, "网络连接失败",
							Toast.LENGTH_LONG).show();
				}
			}
		};

		RequestParams params = new RequestParams();
		params.put("clienttype", "android");
		params.put("commname", commname);
		params.put("mobile", phoneNum);

		RestClient.get(ApiConfig.searchCommUrl, params,
				responseHandler);
	}

	/**
	 * Lists the communities for a province and city, also sending the last known device location;
	 * results come back as a flat data array.
	 */
	public static void searchCommunityByCity(final Activity mActivity,
			final String province, final String city, final CommunityCallback search) {
		DataResponseHandler responseHandler = new DataResponseHandler(mActivity,
				false, false) {
			@Override
			public void handleResponse(String response) {
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				ArrayList<Comm> mDatas = new ArrayList<Comm>();
				if (resp.getState().equals("1")) {
					try {
						JSONObject obj = new JSONObject(response);
						JSONArray array = obj.getJSONArray("data");
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject json = array.getJSONObject(i);
							String name = json.getString("communityName");
							// The reply carries no pinyin here, so it is computed locally from the
							// community name.
							String py = PinyinUtil.getPinyin(name);
							Comm comm = new Comm();
							comm.setCommid(json.getString("communityId"));
							comm.setCommname(name);
							// Every city result is given type "1" and uses the city code as its
							// district id.
							comm.setCommtype("1");
							comm.setDistrictid(json.getString("citycode"));
							comm.setPy(py);
							mDatas.add(comm);
						}
						// An empty result shows the server message as a hint but still calls back
						// with the empty list.
						if(mDatas.size()<=0){
							Toast.makeText(mActivity, resp.getMessage(),
									Toast.LENGTH_LONG).show();
						}

						search.onResult(mDatas);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					search.onResult(null);
				}
			}

			@Override
			public void logFailure(Throwable throwable) {
				if (throwable != null) {
					Toast.makeText(mActivity, "网络连接失败",
							Toast.LENGTH_LONG).show();
				}
			}
		};

		RequestParams params = new RequestParams();
		DemoApp globalValue = (DemoApp) mActivity
				.getApplication();
		// Without a last known location, 0 and 0 are sent as the coordinates.
		double lng = 0;
		double lat = 0;
		if (globalValue.lastLocation != null) {
			lng = globalValue.lastLocation.getLongitude();
			lat = globalValue.lastLocation.getLatitude();
		}
		params.put("clienttype", "android");
		params.put("province", province);
		params.put("city", city);
		params.put("district", "");
		params.put("longitude", lng);
		params.put("latitude", lat);

		RestClient.get(ApiConfig.queryCommsByPcdUrl, params,
				responseHandler);
	}
}
