/*
 * Fetches the fee categories under one area code and delivers them as CostUnit beans through
 * CategoryCallback. The code is appended to the request path and sent by RestClient.post with
 * empty parameters. The handler flattens a JSON array in which each entry is either a group with a
 * nested categories array or a single category, and it copies only code and name. On a network
 * failure a toast is shown and the callback is skipped.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.bean.CostUnit;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;

import java.util.ArrayList;

public class CategoryRequests {

    public interface CategoryCallback {

        void onCategories(ArrayList<CostUnit> mDatas);

    }

    public static void fetchCostCategories(final Activity mActivity, String code,
                                           final CategoryCallback getCostUnit) {
        DataResponseHandler registerHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String response) {
                JsonArray array = JsonUtil.parseArray(response);
                ArrayList<CostUnit> mDatas = new ArrayList<>();
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    JsonObject obj = (JsonObject) array.get(i);
                    // A group entry contributes only its nested categories, in their order; the
                    // group's own code and name are dropped. For example
                    // [{categories:[x,y]},{code:z}] gives x, y, z.
                    if (obj.containsKey("categories")) {
                        JsonArray area = obj.getJSONArray("categories");
                        for (int k = 0; k < area.size(); k++) {
                            CostUnit cost = new CostUnit();
                            cost.setCode(area.getJSONObject(k).getString("code"));
                            cost.setName(area.getJSONObject(k).getString("name"));
                            mDatas.add(cost);
                        }
                    } else {
                        CostUnit comm = new CostUnit();
                        comm.setCode(obj.getString("code"));
                        comm.setName(obj.getString("name"));
                        mDatas.add(comm);
                    }
                }
                // The callback is called even for an empty reply array, with an empty list.
                getCostUnit.onCategories(mDatas);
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
        // The code is joined directly into the path, so the caller must pass the area code. A null
        // would append the text null.
        RestClient.post(ApiConfig.ServerConfig.resolve("https://gateway.95516.com/jiaofei/config/s/categories/" + code), params, registerHandler);
    }
}
