/*
 * Lets the user review subsidy offers passed in from the calling screen and returns them with
 * their checked state. The intent supplies a mixed list and a total amount. Only Subsidy entries
 * are shown, and the starting discount is the sum of the checked ones. The adapter shares the
 * subsidies list and the handler, so it can report a new sum through message 0. Both the title
 * back button and the back key return the result.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.Expression;
import com.sf.myhome.bean.Subsidy;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import unnamed.JsonUtil;
import unnamed.SubsidyAdapter;

/**
 * 优惠活动列表页面
 */
public class DiscountActivity extends BaseActivity {

	private Activity activity;
	private ListView listView;
	private SubsidyAdapter adapter;
	private TextView moneyText;
	private float totalAmount;
	private float moneySum;
	/**
	 * Holds every entry from the intent, not only subsidies, and is sent back whole so the caller
	 * keeps the other entries.
	 */
	private ArrayList<Object> activeList = new ArrayList<Object>();
	private ArrayList<Subsidy> subsidies = new ArrayList<Subsidy>();
	private boolean hasDiscount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.discount_activity_layout);
		initTitleBar("优惠活动");
		listView = (ListView) findViewById(R.id.discount_activity_listview);
		adapter = new SubsidyAdapter(this, subsidies, handler);
		listView.setAdapter(adapter);
		moneyText = (TextView) findViewById(R.id.discount_money_text);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		initData();
		MobclickAgent.onEvent(this,"优惠活动页面");
	}

	/**
	 * 初始化Subsidy数据
	 */
	public void initData() {
		activeList = (ArrayList<Object>) getIntent().getSerializableExtra("property_active_list_data");
		totalAmount = getIntent().getFloatExtra("property_total_amount", 0f);
		// Entries of other types are skipped; subsidies holds the same objects as activeList, so
		// check changes on them show up in the returned list.
		for (int i = 0; i < activeList.size(); i++) {
			if (activeList.get(i) instanceof Subsidy) {
				subsidies.add((Subsidy) activeList.get(i));
			}
		}
		for (Subsidy subsidy : subsidies) {
			if (subsidy.isChecked()) {
				Expression expression = JsonUtil.parseObject(subsidy.getSubsidy_expression(), Expression.class);
				// Each checked subsidy's JSON expression gives its money as a string; e.g. checked
				// amounts "5" and "2.5" sum to 7.5, shown as "7.5".
				moneySum=moneySum+Float.parseFloat(expression.getSubsidyMoney());
			}
		}
		moneyText.setText(moneySum + "");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before super handles the key.
			finishWithResult();
		}
		return super.onKeyUp(keyCode, event);
	}

	public void finishWithResult() {
		Intent intent = new Intent();
		// The total is returned as it was received; this screen does not change it.
		intent.putExtra("property_total_amount", totalAmount);
		intent.putExtra("property_active_list_data", activeList);
		for (Subsidy subsidy : subsidies) {
			if (subsidy.isChecked()) {
				// Set when any subsidy is checked; nothing in this class sets it back to false.
				hasDiscount=true;
			}
		}
		intent.putExtra("property_active_hasdiscount", hasDiscount);
		setResult(RESULT_OK, intent);
		finish();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Message 0 carries the new sum in obj, which is shown as text.
				moneyText.setText(msg.obj + "");
				break;
			}
		}

	};

}
