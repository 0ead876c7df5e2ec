/*
 * Shows trade categories as a grid of check boxes and returns the chosen category codes to the
 * caller, joined with commas, as the "types" result extra, along with the two filter check boxes
 * as "supportexchange" and "homeonly". The category list is read from the cached "tradecategory"
 * preference. If that is absent, a server request fills the cache for the next opening, and this
 * screen keeps the built-in arrays. Selection lives in checkedTypes, keyed by grid position. Both
 * the adapter's check listeners and the OK button read it. The "type" extra picks the mode:
 * "filter" allows several categories, any other mode keeps at most one.
 */
package com.sf.myhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import unnamed.JsonUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeTypeActivity extends BaseActivity {
	/**
	 * Keyed by grid position, not by category code; positions never put read as false.
	 */
	private SparseBooleanArray checkedTypes = new SparseBooleanArray();
	private String sourceType;
	private String subtypes;
	private List<HashMap<String, String>> typeList;
	private boolean supportExchange, homeOnly;
	private RelativeLayout supportExchangeContainer, homeOnlyContainer;
	private CheckBox supportExchangeBox, homeOnlyBox;
	/**
	 * Parallel to typeCodes index by index; position 0 is the "all" entry, whose code is the empty
	 * string.
	 */
	private String[] typeNames = new String[] { "全部", "手机", "数码产品", "家电", "家具",
			"母婴玩具", "服装箱包", "美容保健", "艺术收藏", "图书影像", "文体户外", "办公设施", "二手摩托",
			"自行车", "其他" };
	private String[] typeCodes = new String[] { "", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "10", "11", "12", "13", "14" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_selecttype);
		// Must follow setContentView, since it looks up views in the inflated layout.
		bindFilterViews();
		Intent intent = getIntent();
		if (intent != null) {
			sourceType = intent.getStringExtra("type");
			subtypes = intent.getStringExtra("subtypes");

			supportExchange = intent.getBooleanExtra("subsupport", false);
			homeOnly = intent.getBooleanExtra("subhomeonly", false);
		}
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Mode sets the title; only "filter" shows the two extra check box rows, seeded from the
		// caller's extras, while "sale" and "buy" hide those rows.
		if ("filter".equals(sourceType)) {
			((TextView) findViewById(R.id.tv_title)).setText("筛选");
			((CheckBox) findViewById(R.id.supportexchange))
					.setChecked(supportExchange);
			((CheckBox) findViewById(R.id.homeonly)).setChecked(homeOnly);
		} else if ("sale".equals(sourceType)) {
			((TextView) findViewById(R.id.tv_title)).setText("转让");
			findViewById(R.id.supportexchangecontainer).setVisibility(View.GONE);
			findViewById(R.id.homeonlycontainer).setVisibility(View.GONE);
		} else if ("buy".equals(sourceType)) {
			((TextView) findViewById(R.id.tv_title)).setText("求购");
			findViewById(R.id.supportexchangecontainer).setVisibility(View.GONE);
			findViewById(R.id.homeonlycontainer).setVisibility(View.GONE);
		}
		// INVISIBLE rather than GONE, so these header buttons still take their layout space.
		findViewById(R.id.filter).setVisibility(View.INVISIBLE);
		findViewById(R.id.publisher).setVisibility(View.INVISIBLE);
		findViewById(R.id.more).setVisibility(View.INVISIBLE);
		 String category=PrefsUtil.getString(this, "tradecategory");
		 if(category==null){
			 // The response is only written to preferences, so this opening keeps the built-in
			 // lists and no preselection from "subtypes" is applied.
			 loadTradeTypes();
		 }else{
			 try {
				JSONArray arr=new JSONArray(category);
				// One extra slot for "all" at position 0; for example, 3 cached categories give
				// arrays of length 4, with server entries at positions 1 to 3.
				typeNames = new String[arr.length()+1];
				typeCodes = new String[arr.length()+1];
				typeNames[0]="全部";
				typeCodes[0]="";
				for(int i=0;i<arr.length();i++){
					JSONObject obj=(JSONObject) arr.get(i);
					typeCodes[i+1]=obj.getString("catagory");
					typeNames[i+1]=obj.getString("catagoryname");
				}
				// An empty "subtypes" marks "all"; otherwise each comma-separated code is matched
				// against typeCodes, so "2,5" checks the positions whose codes are "2" and "5",
				// and codes with no match are ignored.
				if (subtypes != null ) {
					if("".equals(subtypes)){
						checkedTypes.put(0, true);
					}else{
						String[] types = subtypes.split(",");
						for (int i = 0; i < types.length; i++) {
							for (int j = 0; j < typeCodes.length; j++) {
								if(typeCodes[j].equals(types[i])) {
									checkedTypes.put(j, true);
								}
							}
						}
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }

		final GridView grid = (GridView) findViewById(R.id.typegrid);
		grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				showToast("onSelected");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		// Built after the arrays are final, since getCount and getView read typeCodes and
		// typeNames directly.
		final TypeAdapter adapter = new TypeAdapter();
		grid.setAdapter(adapter);

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Joins checked codes in position order and drops the trailing comma; for example,
				// positions 2 and 4 with codes "2" and "4" give "2,4", while "all" alone gives ","
				// and then "", the same as when nothing is checked.
				int count = typeCodes.length;
				StringBuilder bf = new StringBuilder();
				for (int i = 0; i < count; i++) {
					String id = typeCodes[i];
					boolean checked = checkedTypes.get(i);
					if (checked) {
						bf.append(id).append(",");
					}
				}
				if (bf.length() > 0) {
					bf.deleteCharAt(bf.length() - 1);
				}
				String types = bf.toString();
				// Read even in "sale" and "buy" modes, where their rows are hidden and keep their
				// layout state.
				boolean supportExchange = ((CheckBox) findViewById(R.id.supportexchange))
						.isChecked();
				boolean homeonly = ((CheckBox) findViewById(R.id.homeonly))
						.isChecked();
				Intent intent = new Intent();
				intent.putExtra("types", types);
				intent.putExtra("supportexchange", supportExchange);
				intent.putExtra("homeonly", homeonly);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	// 绑定过滤条件相关控件
	private void bindFilterViews() {
		// Kept as fields so the row click listeners below can reach the boxes.
		supportExchangeContainer = (RelativeLayout) findViewById(R.id.supportexchangecontainer);
		homeOnlyContainer = (RelativeLayout) findViewById(R.id.homeonlycontainer);
		supportExchangeBox = (CheckBox) findViewById(R.id.supportexchange);
		homeOnlyBox = (CheckBox) findViewById(R.id.homeonly);

		// Tapping anywhere on the row toggles its check box.
		supportExchangeContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				supportExchangeBox.setChecked(!supportExchangeBox.isChecked());
			}
		});
		homeOnlyContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				homeOnlyBox.setChecked(!homeOnlyBox.isChecked());
			}
		});
	}

	/**
	 * Supplies one check box per category position; the checked state is always taken from
	 * checkedTypes, so the shared map is the only source of truth.
	 */
	class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return typeCodes.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater
					.from(getBaseContext());
			// convertView is never reused, so each call inflates a new row whose root view must be
			// a CheckBox.
			final View v = inflater.inflate(R.layout.trade_type_item, null);
			CheckBox cb = (CheckBox) v;
			cb.setText(typeNames[position]);
			// Set before the listener is attached, so restoring the state does not fire
			// onCheckedChanged.
			cb.setChecked(checkedTypes.get(position));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean checked) {
					// outside the filter screen only one type may be selected
					if (!"filter".equals(sourceType)) {
						// Clears every position and then stores this one, so checking selects a
						// single type and unchecking leaves none; the notify redraws the other
						// boxes unchecked.
						for (int i = 0; i < typeCodes.length; i++) {
							checkedTypes.put(i, false);
						}
						checkedTypes.put(position, checked);
						
						notifyDataSetChanged();
						return;
					}
					// In filter mode, checking any real type clears "all", and checking "all"
					// clears every other position; for example, with "all" on, tapping position 3
					// leaves only 3 checked.
					checkedTypes.put(position, checked);
					if (position != 0) {
						checkedTypes.put(0, false);
					}
					if (position == 0 && checked) {
						for (int i = 1; i < typeCodes.length; i++) {
							checkedTypes.put(i, false);
						}
					}
					notifyDataSetChanged();
				}
			});
			return v;
		}
	}
	/**
	 * Posts with empty params; when the state is "1", the raw "data" array is saved as a string
	 * under "tradecategory", and the open grid is not refreshed.
	 */
	private void loadTradeTypes(){
		DataResponseHandler responseHandler = new DataResponseHandler(this,
				false, false) {
			@Override
			public void handleResponse(String response) {
				// Resp is parsed only for the state; the body is parsed again as JSON to pull out
				// the "data" array.
				Resp resp = JsonUtil.parseObject(response, Resp.class);

				if (resp.getState().equals("1")) {
					JSONObject obj;
					JSONArray array;
					try {
						obj = new JSONObject(response);
						array=obj.getJSONArray("data");
						PrefsUtil.putString(TradeTypeActivity.this
								.getApplicationContext(), "tradecategory", array
								.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void logFailure(Throwable error) {

			}
		};
		
		RequestParams params = new RequestParams();
		

		RestClient.post(ApiConfig.getTradeCategoryListUrl, params,
				responseHandler);
	}
}
