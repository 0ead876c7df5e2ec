/*
 * Fetches the child houses of a parent and returns them as ChooseHouse objects through
 * HouseCallback. The request posts a single "data" parameter holding a JSON object with parentId
 * and parentType. The reply's header code decides between parsing data.subHouses and toasting the
 * header message. The callback is not called on a network failure or when the code is not "0000".
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.ChooseHouse;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseLoader {

    /**
     * 下载子房屋列表
     */
    public static void loadHouses(Activity mActivity, String parentId, String parentType, final HouseCallback getHouse) {

        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // The header is turned into text and parsed again so that its code and message can
                // be read by name.
                JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                String code = header.getString("code");
                if (code.equals("0000")) {

                    JsonObject data = (JsonObject) resp.getData();
                    JsonArray subHouses = data.getJSONArray("subHouses");

                    ArrayList<ChooseHouse> houses = new ArrayList<>();
                    int h = subHouses.size();
                    // Each element is read as text and parsed with org.json. An element missing
                    // SUBID, SUBNAME or SUBTYPE throws JSONException and is skipped, so the list
                    // can be shorter than the array.
                    for (int j = 0; j < h; j++) {
                        try {
                            JSONObject house_item = new JSONObject(subHouses.getString(j));
                            ChooseHouse house = new ChooseHouse();
                            house.setSUBID(house_item.getString("SUBID"));
                            house.setSUBNAME(house_item.getString("SUBNAME"));
                            house.setSUBTYPE(house_item.getString("SUBTYPE"));
                            houses.add(house);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // This runs even when no element survives, passing an empty list.
                    getHouse.onHousesLoaded(houses);
                } else {
                    Toast.makeText(mActivity, header.getString("message"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void logFailure(Throwable e) {
                if (e != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        RequestParams params = new RequestParams();
        HashMap<String, Object> hash = new HashMap<>();
        hash.put("parentId", parentId);
        hash.put("parentType", parentType);
        // Both ids travel as one JSON string in the "data" field, for example
        // {"parentId":"12","parentType":"2"}, not as separate parameters.
        params.add("data", JsonUtil.toJSON(hash).toString());

        RestClient.post(ApiConfig.getCommunitySubHousesUrl, params, responseHandler);
    }

    public interface HouseCallback {
        void onHousesLoaded(ArrayList<ChooseHouse> houses);
    }

}
