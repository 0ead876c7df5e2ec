/*
 * Shows the amount of the current paid order and, when rating is open, offers a confirm button
 * that opens CustomUserDialog for the people returned by PersonService. The constructor starts the
 * amount request, builds the dialog, then loads the person list. The list callback stores the open
 * flag and the people, and shows or hides confirm. The amount response stores orderAmount and
 * posts to updateHandler, which formats the amount into the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.bean.CustomPerson;
import com.sf.myhome.lifecharge.RenterActivity;
import com.sf.myhome.lifecharge.WaterChargeActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付结果对话框
 */
public class PayResultDialog implements View.OnClickListener {

    AlertDialog dialog;
    Activity activity;
    private TextView amountView;
    private TextView confirmView;
    private ImageView cancelView;
    private String orderAmount;
    private DecimalFormat amountFormat;
    /**
     * False until the person-list callback runs, so an earlier confirm tap only dismisses.
     */
    private boolean isOpen;
    /**
     * The callback replaces its contents in place; this same list is handed to CustomUserDialog,
     * which changes the people's ratings.
     */
    ArrayList<CustomPerson> customPersons = new ArrayList<>();

    public PayResultDialog(final Context context) {
        activity = (Activity) context;
        // updateHandler is a field initializer, so it already exists here, even though the request
        // starts before the views are looked up.
        requestOrderAmount();
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(LayoutInflater.from(context).inflate(R.layout.pay_result_dialog_view, null));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.pay_result_dialog_view);
        amountView = (TextView) window.findViewById(R.id.pay_dialog_amount);
        confirmView = (TextView) window.findViewById(R.id.pay_result_confirm);
        cancelView = (ImageView) window.findViewById(R.id.pay_result_cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        amountFormat = new DecimalFormat("0.00");
        PersonService.loadPersonList((Activity) context, new PersonService.PersonListCallback() {

            @Override
            public void onPersonList(ArrayList<CustomPerson> list, boolean isOpen) {
                PayResultDialog.this.isOpen = isOpen;
                customPersons.clear();
                customPersons.addAll(list);
                if (PayResultDialog.this.isOpen) {
                    confirmView.setVisibility(View.VISIBLE);
                } else {
                    confirmView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_result_confirm:
                // The rating dialog opens only when rating is open and at least one person came
                // back; this dialog closes either way.
                if (isOpen && customPersons.size() > 0) {
                    new CustomUserDialog(activity, customPersons);
                }
                dismiss();
                break;
            case R.id.pay_result_cancel:
                dismiss();
                // Cancel also finishes the host, but only for the water-charge and renter screens.
                if (activity instanceof WaterChargeActivity || activity instanceof RenterActivity) {
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created by the thread that builds the dialog, so handleMessage runs on that thread and
     * cannot run before the constructor has assigned amountView and amountFormat.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: an orderAmount of "12.5" is shown as "¥ 12.50元". The message's what value
            // is ignored.
            amountView.setText("¥ " + amountFormat.format(Float.parseFloat(orderAmount)) + "元");
            amountView.invalidate();
        }
    };

    public void requestOrderAmount() {
        DataResponseHandler registerHandler = new DataResponseHandler(activity, true,
                false) {
            @Override
            public void handleResponse(String response) {
                Resp resp = JsonUtil.parseObject(response, Resp.class);
                JsonUtil.parseObject(resp.getHeader().toString());
                JsonObject obj = (JsonObject) resp.getData();
                // No data object means no amount: the server message is shown as a toast and the
                // amount view is left as it is.
                if (obj == null) {
                    Toast.makeText(activity, resp.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                orderAmount = obj.getString("orderAmount");
                updateHandler.sendEmptyMessage(0);
            }

            @Override
            public void logFailure(Throwable error) {
                // The failure toast shows only when an error object is supplied.
                if (error != null) {
                    Toast.makeText(activity, "网络连接失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        RequestParams params = new RequestParams();
        HashMap<String, String> hash = new HashMap<String, String>();
        // The same stored order number is used later by CustomUserDialog when it submits a grade.
        hash.put("order_no", PrefsUtil.getString(activity, "current_pay_order_no"));
        params.add("data",
                JsonUtil.toJSON(hash).toString());
        RestClient.get(ApiConfig.queryOrderAmountUrl, params, registerHandler);
    }

}
