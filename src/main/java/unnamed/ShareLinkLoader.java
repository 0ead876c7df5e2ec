/*
 * Fetches the user's share link for the current community and caches it in preferences.
 * loadShareLink sends userId and communityId as one JSON data parameter. On header code "0000" the
 * handler stores data.shareLink under share_link_url and then calls onShared. onShared carries no
 * value, so callers read the link from that preference.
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

public class ShareLinkLoader {
	
    public interface ShareLinkCallback {
        void onShared();
    }

    public static void loadShareLink(final Activity mActivity, final ShareLinkCallback getShareLink) {
        DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {
            @Override
            public void handleResponse(String content) {
            	Resp resp = JsonUtil.parseObject(content,Resp.class);
            	JsonObject header = JsonUtil.parseObject(resp.getHeader().toString());
                if(header.getString("code").equals("0000"))
				{
                    // data is cast straight to JsonObject with no try block; data of another type,
                    // or null data, makes handleResponse throw before anything is stored.
                    JsonObject obj = (JsonObject) resp.getData();
                    PrefsUtil.setPref(mActivity, "share_link_url", obj.getString("shareLink"));
                    // The preference is written before the callback runs, so onShared can rely on
                    // share_link_url already being set.
                    getShareLink.onShared();

                }else{
                	// Failure shows resp.getMessage, whereas the fee loaders show header.message.
                	Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void logFailure(Throwable error) {

                if (error != null) {
                    Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        RequestParams params = new RequestParams();
        
        HashMap<String, String> hash = new HashMap<String, String>();
        
        hash.put("userId", PrefsUtil.getPref(mActivity, "user_id"));
        hash.put("communityId", PrefsUtil.getPref(mActivity, "commid"));
        params.add("data", JsonUtil.toJSON(hash).toString());
        
        RestClient.get(ApiConfig.getShareLinkUrl, params, responseHandler);
    }
}
