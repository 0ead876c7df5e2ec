/*
 * Fetches the payable areas for the current community and hands them to a caller-supplied callback
 * as Comm beans. fetchCostAreas puts a JSON string into a single data parameter, sends it with
 * RestClient.get, and an anonymous DataResponseHandler parses the reply. Each entry of the reply
 * array is either a group holding a nested areas array or a single area object. Both shapes are
 * flattened into one list, and every item gets its name, its code and a pinyin form of the name.
 * On a network failure a toast is shown and the callback is not called.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.Comm;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AreaRequests {

    /**
     * Receives the flattened area list. It is called once for each handled response and never from
     * the failure path.
     */
    public interface AreaCallback {

        void onAreas(ArrayList<Comm> mDatas);

    }

    public static void fetchCostAreas(final Activity mActivity, final AreaCallback getCostArea) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String response) {
                JsonArray array = JsonUtil.parseArray(response);
                ArrayList<Comm> mDatas = new ArrayList<>();
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    JsonObject obj = (JsonObject) array.get(i);
                    // A group entry contributes only its nested areas, in order, and the group
                    // itself is not added. For example [{areas:[a,b]},{name:c}] yields three
                    // items: a, b, c.
                    if (obj.containsKey("areas")) {
                        JsonArray area = obj.getJSONArray("areas");
                        for (int k = 0; k < area.size(); k++) {
                            // Each nested element is read as a string and parsed again into an
                            // object before its name and code are read.
                            JsonObject areaObj = JsonUtil.parseObject(area.getString(k).toString());
                            String name = areaObj.getString("name");
                            String py = PinyinUtil.getPinyin(name);
                            Comm cost = new Comm();
                            cost.setCommname(name);
                            cost.setCommid(areaObj.getString("code"));
                            cost.setPy(py);
                            mDatas.add(cost);
                        }
                    } else {
                        String name = obj.getString("name");
                        String py = PinyinUtil.getPinyin(name);
                        Comm comm = new Comm();
                        comm.setCommid(obj.getString("code"));
                        comm.setCommname(name);
                        comm.setPy(py);
                        mDatas.add(comm);
                    }
                }
                // The callback runs even when the reply array is empty; it then receives an empty
                // list.
                getCostArea.onAreas(mDatas);
            }

            @Override
            public void logFailure(Throwable throwable) {
                // A null throwable produces no toast, so in that case the caller hears nothing at
                // all.
                if (throwable != null) {
                    Toast.makeText(mActivity, "网络连接失败",
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        RequestParams params = new RequestParams();
        Map<String, Object> hash = new HashMap<>();
        hash.put("userId", "10000356");
        // The community id comes from the commid preference, so it must already be saved. The
        // whole map is serialized as one JSON string.
        hash.put("communityId", PrefsUtil.getString(mActivity, "commid"));
        params.add("data", JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.ServerConfig.resolve("https://gateway.95516.com/jiaofei/config/s/areas"), params, registerHandler);
    }
}
