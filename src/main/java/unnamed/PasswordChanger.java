/*
 * Validates a password change on the device, then posts it; on success it stores the new password
 * and closes the screen. Input that fails validation only shows a toast, and nothing is sent.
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

public class PasswordChanger {

    /**
     * 修改密码
     */
    public static void changePassword(Activity mActivity, String old_pwd, String new_pwd, String verify_new_pwd) {

        // The checks run in this order and stop at the first failure. Any of the three passwords
        // shorter than 6 characters fails here, so an old password of "12345" is reported before
        // the other rules are checked.
        if (old_pwd.length() < 6 || verify_new_pwd.length() < 6 || new_pwd.length() < 6) {
            Toast.makeText(mActivity, "密码不能少6位", Toast.LENGTH_LONG).show();
        } else if (verify_new_pwd.equals("888888") || new_pwd.equals("888888")) {
            Toast.makeText(mActivity, "新密码不能为888888", Toast.LENGTH_LONG).show();
        } else if (!new_pwd.equals(verify_new_pwd)) {
            Toast.makeText(mActivity, "两次密码输入不一致", Toast.LENGTH_LONG).show();
        } else {

            DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

                @Override
                public void handleResponse(String response) {
                    Resp resp = JsonUtil.parseObject(response, Resp.class);
                    if (resp.getState().equals("1")) {
                        // By this point new_pwd and verify_new_pwd are equal, so the stored
                        // "password" preference matches the value that was sent.
                        PrefsUtil.putString(mActivity, "password", verify_new_pwd);
                        Toast.makeText(mActivity, "密码修改成功", Toast.LENGTH_LONG).show();
                        mActivity.finish();
                    } else {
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
            params.put("mobile", PrefsUtil.getString(mActivity, "mobile"));
            params.put("password", new_pwd);
            // commid is always sent empty, and mobile comes from the stored preference, not from
            // an argument.
            params.put("commid", "");
            params.put("oldpwd", old_pwd);

            RestClient.post(ApiConfig.resetPasswordUrl, params, responseHandler);
        }

    }
}
