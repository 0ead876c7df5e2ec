/*
 * Checks a phone number and verification code locally, then asks the server whether the code
 * matches and hands a boolean to ResultCallback. A local check that fails only shows a toast and
 * sends no request. A network failure also only shows a toast and never calls the callback.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

public class CaptchaRequester {

    /**
     * 检验验证码
     */
    public static void verifyCaptcha(final Activity mActivity, final String phone, String code, final ResultCallback checked) {
        // The checks run in order and stop at the first failure, so an invalid phone is reported
        // even when the code is also empty.
        if (!PinyinUtil.isMobileNumber(phone)) {
            Toast.makeText(mActivity, "请输入有效的手机号码", Toast.LENGTH_LONG).show();
        } else if (code.length() == 0) {
            Toast.makeText(mActivity, "请输入手机验证码", Toast.LENGTH_LONG).show();
        } else {


            DataResponseHandler responseHandler = new DataResponseHandler(mActivity, true, false) {

                // Unlike the BankCardManager handlers, this one does not call
                // super.handleResponse.
                @Override
                public void handleResponse(String response) {
                    Resp resp = JsonUtil.parseObject(response, Resp.class);
                    // Passes true only for state "1"; every other state passes false and also
                    // shows the server's message.
                    if (resp.getState().equals("1")) {
                        checked.onResult(true);
                    } else {
                        checked.onResult(false);
                        Toast.makeText(mActivity, resp.getMessage(), Toast.LENGTH_LONG).show();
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
            params.put("captcha", code);
            params.put("mobile", phone);

            RestClient.get(ApiConfig.isCaptchaUrl, params, responseHandler);

        }

    }

    public interface ResultCallback {
        void onResult(boolean result);
    }

}
