/*
 * Works with two property-staff endpoints: loadPersonList fetches the staff list for the stored
 * community id, and submitGrade sends a rating for one staff member. Both put their fields into a
 * HashMap, serialize it to JSON, and send it as a single "data" GET parameter. Both read the
 * outcome from the response header object rather than a state field. A network failure with a
 * non-null error shows a toast.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.CustomPerson;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonService {

	public interface PersonListCallback {
		void onPersonList(ArrayList<CustomPerson> persons,boolean dzOpen);
	}

	/**
	 * 获取物业人员列表
	 */
	public static void loadPersonList(final Activity mActivity,
			PersonListCallback getPersonList) {
		DataResponseHandler registerHandler = new DataResponseHandler(
				mActivity, false, false) {

			@Override
			public void handleResponse(String response) {
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				JsonObject header = JsonUtil.parseObject(resp.getHeader()
						.toString());

				// Only header code "0000" counts as success. Any other code shows the header's
				// message instead.
				if (header.getString("code").equals("0000")) {
					try {
						ArrayList<CustomPerson> mDatas = new ArrayList<CustomPerson>();
						JsonObject obj = (JsonObject) resp.getData();
						// wyPersonList is read as a string and parsed again as an array. Each
						// element is then parsed on its own into a CustomPerson.
						JsonArray subArray = JsonUtil.parseArray(obj
								.getString("wyPersonList"));
						String isOpen = obj.getString("isOpenDzFunction");

						int size1 = subArray.size();
						for (int i = 0; i < size1; i++) {
							CustomPerson coupon = JsonUtil.parseObject(
									subArray.getString(i), CustomPerson.class);
							mDatas.add(coupon);
						}

						// isOpenDzFunction equal to "1" gives true, and any other value gives
						// false. Any exception while building the list is printed, and the
						// callback is then not called.
						getPersonList.onPersonList(mDatas,isOpen.equals("1")?true:false);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					Toast.makeText(mActivity, header.getString("message"),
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

		RequestParams params = new RequestParams();

		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("communityId",
				PrefsUtil.getString(mActivity, "commid"));
		// The whole payload travels as one JSON string under the "data" key.
		params.add("data", JsonUtil.toJSON(hash).toString());
		RestClient.get(ApiConfig.getWyPersonListUrl, params, registerHandler);
	}

	/**
	 * 物业人员打分
	 * 
	 * @param wyPersonId
	 *            物业人员ID
	 * @param order_no
	 *            工单编号
	 * @param wyMobile
	 *            物业人员手机号
	 * @param grade
	 *            得分
	 */
	public static void submitGrade(final Activity mActivity,
			String wyPersonId, String order_no, String wyMobile, String grade) {
		DataResponseHandler registerHandler = new DataResponseHandler(
				mActivity, true, false) {

			@Override
			public void handleResponse(String response) {
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				JsonObject header = JsonUtil.parseObject(resp.getHeader()
						.toString());

				// The header message is shown whether or not the grade was accepted, because no
				// code check is made here.
				Toast.makeText(mActivity, header.getString("message"),
						Toast.LENGTH_LONG).show();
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

		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("wyPersonId", wyPersonId);
		hash.put("userId", PrefsUtil.getString(mActivity,
				"user_id"));
		hash.put("order_no", order_no);
		hash.put("wyMobile", wyMobile);
		hash.put("userMobile",
				PrefsUtil.getString(mActivity, "mobile"));
		hash.put("grade", grade);
		params.add("data", JsonUtil.toJSON(hash).toString());
		RestClient.get(ApiConfig.dianZanToWyPersonUrl, params, registerHandler);
	}

}
