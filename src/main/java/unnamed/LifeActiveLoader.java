/*
 * Loads a community's activity entries of one link type and hands them to a callback as ActiveItem
 * objects. loadLifeActives posts linkType and the stored commid to getCommActivityUrl. The handler
 * runs the base handleResponse, copies eight string fields from each array element, and then calls
 * onLoaded once with the full list.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.ActiveItem;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeActiveLoader {
	
    /**
     * Called only when state is "1" and every element parsed; the list is empty when data is an
     * empty array.
     */
    public interface LifeActiveCallback {
        void onLoaded(ArrayList<ActiveItem> itemList);
    }

    public static void loadLifeActives(final Activity mActivity, String linkType, final LifeActiveCallback getLifeActive) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, true) {
            @Override
            public void handleResponse(String content) {
                super.handleResponse(content);
                try {
					Resp resp = JsonUtil.parseObject(content,Resp.class);
					
					if (resp.getState().equals("1")) {
						ArrayList<ActiveItem> mDatas = new ArrayList<ActiveItem>();
						JSONObject json = new JSONObject(content);
						JSONArray jsonArray = json.getJSONArray("data");
						int lenght = jsonArray.length();
						// An element missing any of the eight keys makes getString throw
						// JSONException; the catch below drops the whole list and onLoaded is not
						// called.
						for (int i = 0; i < lenght; i++) {
							ActiveItem item = new ActiveItem();
							item.setCommunityId(jsonArray.getJSONObject(i).getString("communityId"));
							item.setId(jsonArray.getJSONObject(i).getString("id"));
							item.setLinkType(jsonArray.getJSONObject(i).getString("linkType"));
							item.setLinkUrl(jsonArray.getJSONObject(i).getString("linkUrl"));
							item.setPicUrl(jsonArray.getJSONObject(i).getString("picUrl"));
							item.setReleaseTime(jsonArray.getJSONObject(i).getString("releaseTime"));
							item.setRownum(jsonArray.getJSONObject(i).getString("rownum"));
							item.setTitle(jsonArray.getJSONObject(i).getString("title"));
							mDatas.add(item);
						}
						getLifeActive.onLoaded(mDatas);
					} else {
						// A non-"1" state shows the server message and skips the callback, so the
						// caller never receives a list for a failed request.
						Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
					}

                } catch (Exception e) {
					e.printStackTrace();
				}
            }
        };

        RequestParams params = new RequestParams();
        params.put("linkType", linkType);
        // commId comes from the commid preference rather than from a parameter.
        params.put("commId", PrefsUtil.getPref(mActivity, "commid"));
        
        RestClient.post(ApiConfig.getCommActivityUrl, params, responseHandler);
    }
}
