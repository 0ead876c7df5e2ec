/*
 * Parses a JSON order description into fee-detail PayInfo objects, subsidy maps and order fields,
 * then shows a two-button dialog. The constructor shows the dialog before parsing, and the go
 * handler sends the parsed values, so they are all set by the time a button can be tapped. Go
 * starts PropertyPayActivity for a result with every parsed value as an extra; cancel only
 * dismisses.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.PayInfo;
import com.sf.myhome.lifecharge.PropertyPayActivity;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PropertyPayDialog implements View.OnClickListener {
	AlertDialog dialog;
	Activity activity;
	private TextView cancelView;
	private TextView goView;
	private JsonObject listener;
	/**
	 * Each map holds one activity entry under renamed keys: subsidy_id, subsidy_amount,
	 * activity_type and subsidy_name.
	 */
	ArrayList<HashMap<String, String>> subsidyList = new ArrayList<HashMap<String, String>>();
	ArrayList<PayInfo> payInfos = new ArrayList<PayInfo>();
	private String orderAmount;
	private String orderNo;
	private String discountAmount;
	private String userAmount;
	private String transactionNo;

	public PropertyPayDialog(Context context, JsonObject obj) {
		listener = obj;
		// The context must be an Activity; the cast fails otherwise, and startActivityForResult
		// needs it later.
		activity = (Activity) context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setView(LayoutInflater.from(context).inflate(R.layout.completed_dialog_view, null));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.completed_dialog_view);
		cancelView = (TextView) window.findViewById(R.id.completed_dialog_cancel);
		goView = (TextView) window.findViewById(R.id.completed_dialog_go);
		cancelView.setOnClickListener(this);
		goView.setOnClickListener(this);

		// Each element of feeDetailList becomes a PayInfo; only entries whose state is 0 are
		// marked checked here.
		JsonArray feeDetailArray = JsonUtil.parseArray(obj.getString("feeDetailList"));
		int size = feeDetailArray.size();
		for (int i = 0; i < size; i++) {
			JsonObject feeObject = feeDetailArray.getJSONObject(i);
			PayInfo info = new PayInfo();
			info.setAmount(feeObject.getString("amount"));
			info.setFee_item_id(feeObject.getString("fee_item_id"));
			info.setPrepay_amount(feeObject.getString("prepay_amount"));
			info.setFeeDetailId(feeObject.getString("feeDetailId"));
			info.setPeriod(feeObject.getString("period"));
			info.setFee_standards_id(feeObject.getString("fee_standards_id"));
			info.setState(feeObject.getIntValue("state"));
			if (info.getState() == 0) {
				info.setChecked(true);
			}
			payInfos.add(info);
		}

		// Activity fields are renamed while copying, for example action_id is stored under
		// subsidy_id and action_title under subsidy_name.
		JsonArray activityArray = JsonUtil.parseArray(obj.getString("activityList"));
		int len = activityArray.size();
		for (int i = 0; i < len; i++) {
			JsonObject activityObject = activityArray.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("subsidy_id", activityObject.getString("action_id"));
			map.put("subsidy_amount", activityObject.getString("action_amount"));
			map.put("activity_type", activityObject.getString("action_type"));
			map.put("subsidy_name", activityObject.getString("action_title"));
			subsidyList.add(map);
			// When several entries carry a non-empty pic_url, each overwrites the stored
			// preference, so the last one wins.
			if (activityObject.getString("pic_url") != null && !activityObject.getString("pic_url").equals("")) {
				PrefsUtil.putString(activity, "current_pay_pic_url", activityObject.getString("pic_url"));
			}
		}

		// A failure while reading orderInfo is printed and swallowed; fields assigned before it
		// keep their values, the rest stay null and are sent as null extras.
		try {
			JsonObject obj1 = JsonUtil.parseObject(obj.getString("orderInfo"));
			orderAmount = obj1.getString("order_amount");
			orderNo = obj1.getString("order_no");
			discountAmount = obj1.getString("other_amount");
			transactionNo = obj1.getString("tn");
			userAmount = obj1.getString("user_amount");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.completed_dialog_cancel:
			dialog.dismiss();
			break;
		case R.id.completed_dialog_go:
			// Dismissed before the activity starts, so the dialog does not remain over the caller.
			dialog.dismiss();
			Intent intent = new Intent(activity, PropertyPayActivity.class);
			intent.putExtra("property_totalAmount", orderAmount);
			intent.putExtra("property_discountAmount", discountAmount);
			intent.putExtra("property_payAmount", userAmount);
			// The lists travel through the Serializable overload of putExtra.
			intent.putExtra("property_activeList", subsidyList);
			intent.putExtra("property_tn", transactionNo);
			intent.putExtra("property_order_no", orderNo);
			intent.putExtra("property_subsidy_datas", payInfos);
			// Request code 100 identifies this result in the calling activity's onActivityResult.
			activity.startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}
}
