/*
 * Requests SMS verification codes and reads the received code back out of the device's SMS store.
 * Once a SmsObserver is registered for changes, each change calls syncSmsCode. That method looks
 * for the newest message from a fixed sender within the last minute, takes its first six-digit run
 * and posts it to the handler as message 99. requestSmsCode checks the number first: it posts 97
 * when the number is invalid and 96 on network failure. A rejected request opens a dialog that can
 * ask again. handler is set only by the SmsObserver constructor, so an observer must exist before
 * any message is posted.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeHelper {

    private Activity activity;
    /**
     * Shared by the observer and the helper, and assigned only when a SmsObserver is constructed.
     */
    private android.os.Handler handler;

    public SmsCodeHelper(final Activity activity) {
        this.activity = activity;
    }

    public class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);
            // Stores the handler in the outer helper as well as in ContentObserver, so change
            // notifications and the posted code use the same handler.
            SmsCodeHelper.this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            syncSmsCode();
        }
    }

    public void syncSmsCode() {
        ContentResolver cr = activity.getContentResolver();
        final String[] projection = new String[]{"body"};
        // Matches only messages from that address whose date is after now minus 60*1000 = 60000
        // ms. For example, at time T a message dated T-30000 matches, while one dated T-90000 does
        // not.
        final String where = " address='106900000000000000' AND date >  "
                + (System.currentTimeMillis()-60*1000);
        Cursor cur = cr.query(Uri.parse("content://sms/"), projection, where, null, "date desc");
        try {
            if (cur != null) {
                // The results are ordered by date descending, so only the newest matching message
                // is examined.
                if (cur.moveToNext()) {
                    String body = cur.getString(cur.getColumnIndex("body"));
                    // Finds the first run of six digits. "Code 123456" yields 123456, "1234567"
                    // yields 123456, and a body with only "12345" posts nothing.
                    Pattern pattern = Pattern.compile("[0-9]{6}");
                    Matcher matcher = pattern.matcher(body);
                    if (matcher.find()) {
                        String res = matcher.group();
                        Message message = new Message();
                        message.what = 99;
                        message.obj = res;
                        handler.sendMessage(message);
                    }
                }
                cur.close();
            }
        } catch (Exception localException) {
            // Any exception inside the try is swallowed after the cursor is closed, so no code is
            // posted.
            if (cur != null) {
                cur.close();
            }
        }
    }

    /***
     * 验证码
     */
    public void requestSmsCode(final String phoneNum, final String type) {

        // An invalid number posts 97 and shows a toast without sending a request.
        if (!PinyinUtil.isValidPhone(phoneNum)) {
            Message message = new Message();
            message.what = 97;
            handler.sendMessage(message);
            Toast.makeText(activity, "请输入有效的手机号码", Toast.LENGTH_LONG).show();
            return;
        }
        DataResponseHandler responseHandler = new DataResponseHandler(activity, true, false) {

            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                // On state "1" only the server message is shown. The code itself arrives by SMS
                // and is picked up by syncSmsCode.
                if (resp.getState().equals("1")) {
                    Toast.makeText(SmsCodeHelper.this.activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    showQueryDialog(SmsCodeHelper.this.activity,resp.getMessage(), phoneNum);
                }
            }

            @Override
            public void logFailure(Throwable throwable) {
                if (throwable != null) {

                    // 96 is posted only when the failure carries a throwable.
                    Message message = new Message();
                    message.what = 96;
                    SmsCodeHelper.this.handler.sendMessage(message);
                    Toast.makeText(SmsCodeHelper.this.activity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("mobile", phoneNum);
        RestClient.get(ApiConfig.getCaptchaUrl, params, responseHandler);
    }

    /**
     * The left button requests the code again, always with type "1" whatever type was used before.
     * The right and close buttons both finish the activity.
     */
    void showQueryDialog(final Activity mActivity, String text, final String phoneNum) {
        final Dialog mDialog = new Dialog(mActivity, R.style.dialog);
        mDialog.setContentView(R.layout.dialog_query);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (R.id.left == v.getId()) {
                    requestSmsCode(phoneNum, "1");
                } else {
                    mActivity.finish();
                }
            }
        };
        final TextView contentView = (TextView) mDialog.findViewById(R.id.content);
        contentView.setText(text);
        mDialog.findViewById(R.id.left).setOnClickListener(listener);
        mDialog.findViewById(R.id.right).setOnClickListener(listener);
        mDialog.findViewById(R.id.close).setOnClickListener(listener);
        mDialog.show();
    }



}
