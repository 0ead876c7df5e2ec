/*
 * Shows the user's repair or complaint records for the current community in a pull-to-refresh
 * list, loaded page by page from the report API. The "type" intent extra ("1" or "2") chooses
 * which kind. onResume clears the list and lastRecordId and reloads from the start; pulling from
 * the bottom calls loadReports again with the last received rownum so the server returns the next
 * page. ReportAdapter renders the shared reports list, and its delete button goes through
 * showDeleteDialog to deleteReport. The new-report button picks a house from stored preferences
 * before opening MyReportActivity, and onDestroy nulls reports so late network callbacks return
 * early.
 */
package com.sf.myhome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommunityLoginChecker;
import unnamed.JsonUtil;

public class MyReportListActivity extends BaseActivity {
	
	/**
	 * Hint panel shown instead of the list whenever no reports are loaded.
	 */
	private LinearLayout haveInfoLayout;
	private Button phoneButton;
	private PullToRefreshListView listView;
	ReportAdapter adapter;
	/**
	 * Report rows kept as raw JSON objects and shared by the adapter, the load and delete
	 * callbacks and the click handlers; set to null in onDestroy.
	 */
	ArrayList<JSONObject> reports = new ArrayList<JSONObject>();
	/**
	 * rownum of the last report received, sent as lastrecordid; 0 asks for the first page.
	 */
	int lastRecordId = 0;
	/**
	 * Department whose name, service time and phone showServiceDialog displays, so it must be set
	 * before that dialog opens.
	 */
	JSONObject selectedDept = null;
	/**
	 * Community name prefixed to each house name in the house picker.
	 */
	private String commName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_report_list);
		
		initViews();
	}
	
	private void initViews(){
		// Read once here, so the picker keeps the community name that was stored when the screen
		// was created.
		commName=PrefsUtil.getString(this, "commname");
		haveInfoLayout=(LinearLayout)findViewById(R.id.have_info_linear);
		phoneButton = (Button)findViewById(R.id.titleRight);
		listView = (PullToRefreshListView) this.findViewById(R.id.listview);

		// Only pulling past the bottom triggers a refresh, and that refresh appends the next page
		// instead of reloading.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// false loads without a progress dialog, since the pull indicator already shows
				// progress.
				loadReports(false);
			}
		});

		ListView listview = listView.getRefreshableView();
		adapter = new ReportAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(reports!=null&&reports.size()>0){
					Intent intent = new Intent(MyReportListActivity.this,MyReportDetailActivity.class);
					// Positions here run one ahead of reports, so tapping position 1 opens
					// reports.get(0); the whole JSON row is passed on as a string.
					intent.putExtra("value",reports.get(arg2-1).toString());
					intent.putExtra("type",getIntent().getStringExtra("type"));
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The type extra must be present; "1" keeps the repair wording from the layout, while "2"
		// switches the title, button and empty-list hint texts to the complaint wording.
		if(getIntent().getStringExtra("type").equals("1")){
			((TextView)findViewById(R.id.tv_title)).setText("报修");
		}else if(getIntent().getStringExtra("type").equals("2")){
			((TextView)findViewById(R.id.tv_title)).setText("投诉");
			((Button)findViewById(R.id.new_report)).setText("我要投诉");
			((TextView)findViewById(R.id.remark_info_tv)).setText("您还没提过意见哦？");
			((TextView)findViewById(R.id.content1_tv)).setText("不满意请直说");
			((TextView)findViewById(R.id.content2_tv)).setText("点击下方我要投诉\n您的宝贵意见是我们改进的方向");
		}
		// Logs an analytics event named after the title text, so it must run after the title has
		// been set above.
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
		phoneButton.setVisibility(View.VISIBLE);
		phoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// DIAL only opens the dialer with the property center number from preferences
				// filled in; the user still places the call.
				Intent intent=new  Intent("android.intent.action.DIAL",Uri.parse("tel:"+PrefsUtil.getString(MyReportListActivity.this,"propertycenter")));
				startActivity(intent);
				
			}
		});
		//新增报修
		findViewById(R.id.new_report).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Nothing happens when the user is not logged in.
				if(isUserLoggedIn(MyReportListActivity.this)){
				boolean validate=false;
				// houses is a JSON array stored in preferences, and its length decides which path
				// is taken.
				String houses=PrefsUtil.getString(MyReportListActivity.this,"houses");
				if(houses!=null){
					try {
						JSONArray array=new JSONArray(houses);
						if(array.length()>0){
							validate=true;
							// With exactly one house the report form opens for it directly, e.g.
							// [{"houseid":"7","housename":"2-301"}] passes houseid 7 and housename
							// 2-301.
							if(array.length()==1){
								JSONObject json = array.getJSONObject(0);
								Intent intent = new Intent(
										MyReportListActivity.this,
										MyReportActivity.class);
								intent.putExtra("type", getIntent().getStringExtra("type"));
								intent.putExtra("houseid",
										json.getString("houseid"));
								intent.putExtra("housename",
										json.getString("housename"));
								startActivity(intent);
							}else{
								// With two or more houses the user picks one in a dialog.
								showHouseDialog();
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached when houses is missing, empty or unparseable, or when the single entry
				// lacks houseid or housename; the community login check then runs with the stored
				// mobile and community id.
				if(!validate){
				String mobile=PrefsUtil.getString(MyReportListActivity.this, "mobile");
				String communityId=PrefsUtil.getString(MyReportListActivity.this, "commid"); 
				CommunityLoginChecker.checkCommunityLogin(MyReportListActivity.this,mobile,communityId,true);
				}
				}
			}
		});

		phoneButton.setVisibility(View.VISIBLE);
		phoneButton.setText("物业电话");
		// This listener is set after the one above, so it is the one the title button ends up
		// using.
		phoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new  Intent("android.intent.action.DIAL");
				Uri data = Uri.parse("tel:"+PrefsUtil.getString(MyReportListActivity.this,"propertycenter"));
				intent.setData(data);
				startActivity(intent);
				
				
			}
		});
			
	}
	
	private void showHouseDialog() throws JSONException{
		//重新读取房号信息
		int len = loadHouses().size();
		
		// One entry per house plus a trailing back entry, so with 2 houses the array has 3 items
		// and index 2 is the back entry.
		String[] house = new String[len+1];
		for (int i = 0; i < len; i++) {
			house[i] = commName+loadHouses().get(i).getHousename();
		}
		house[len] = "返回";
		 new AlertDialog.Builder(this)
					.setTitle("选择房号")
					.setItems(house, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1 ) {
							// Indexes below len map to the same position in loadHouses(); tapping
							// the back entry at len only closes the dialog.
							if(arg1<len){
									Intent intent=new Intent(MyReportListActivity.this,MyReportActivity.class);
									intent.putExtra("type",getIntent().getStringExtra("type"));
									intent.putExtra("houseid", loadHouses().get(arg1).getHouseid());
									intent.putExtra("housename", loadHouses().get(arg1).getHousename());
									startActivity(intent);
								}
							} }).show();	
	}

	public void showServiceDialog() {
		// All dialog text comes from selectedDept; a missing field is logged and leaves that text
		// unset.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.tel_report);
		dialog.setCancelable(true);
		dialog.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					// Dials selectedDept's telephone, and the dialog closes whether or not the
					// number could be read.
					Intent intent=new  Intent("android.intent.action.DIAL",Uri.parse("tel:"+selectedDept.getString("telephone")));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		try {
			// Top text is the department name, a blank line, the service-time label and value,
			// then the phone label; the number itself goes in the separate bottom view.
			StringBuffer top = new StringBuffer();
			top.append(selectedDept.getString("deptname"));
			top.append("\n");
			top.append("\n");
			top.append("服务时间");
			top.append("\n");
			top.append(selectedDept.getString("servicetime"));
			top.append("\n");
			top.append("服务电话");
			
			((TextView)dialog.findViewById(R.id.top)).setText(top.toString());
			((TextView)dialog.findViewById(R.id.bottom)).setText(selectedDept.getString("telephone"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dialog.show();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Resetting the paging cursor and emptying the list before loading means that each return
		// to this screen reloads the list from the first page, for example after filing a report.
		lastRecordId = 0;
		reports.removeAll(reports);
		// Notifies at once so the list stops drawing rows that are no longer in reports while the
		// new page loads.
		adapter.notifyDataSetChanged();
		loadReports(true);
	}
	private void loadReports(boolean show) {
		// show decides whether the handler displays a progress dialog.
		DataResponseHandler responseHandler = new DataResponseHandler(this,show,false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				// reports is null once onDestroy has run, so a response arriving after the screen
				// closes is dropped.
				if (reports == null) {
					return;
				}
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				ArrayList<JSONObject> data = new ArrayList<JSONObject>();
				if (resp.getState().equals("1")) {
					try {
						JSONArray array = new JSONObject(response)
								.getJSONArray("data");
						int len = array.length();
						// Walking backward while inserting at index 0 keeps the server's order in
						// data.
						for (int i = len-1; i >=0; i--) {
							data.add(0, array.getJSONObject(i));
						}
						if(data.size()>0)
						lastRecordId = data.get(data.size()-1).getInt("rownum");
						reports.addAll(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// A state other than "1" shows the server message and keeps the current rows.
					showToast(""+resp.getMessage());
				}
				// The empty hint replaces the list whenever reports is still empty after this
				// response.
				if(adapter.getCount()==0){
					haveInfoLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					haveInfoLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				// Stops the pull animation after both the success and the error-state branches.
				listView.onRefreshComplete();
				if(MyReportListActivity.this.progressDialog!=null){
					MyReportListActivity.this.progressDialog.dismiss();
				}
			}
			
			@Override
			public void logFailure(Throwable error) {
				listView.onRefreshComplete();
				MyReportListActivity.this.progressDialog.dismiss();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		};
		RequestParams params = new RequestParams();
		
		// The community id comes from the application object, while the user id comes from
		// preferences.
		params.put("commid", ((DemoApp)getApplicationContext()).commId);
		params.put("lastrecordid", lastRecordId+"");
		params.put("info_type",getIntent().getStringExtra("type"));
		params.put("userid",PrefsUtil.getString(this,"user_id"));
		RestClient.post(ApiConfig.myReportUrl, params, responseHandler);
	}

	public final class ReportHolder {
		public TextView title, timeTv, complaintTv, resultTv , complaintContentTv;
		public ImageView imageView ;
		public LinearLayout reportLayout ;
	}

	class ReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return reports.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ReportHolder holder = null;
			if (convertView == null) {
				holder = new ReportHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_report, null);

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.timeTv = (TextView) convertView.findViewById(R.id.time);
				holder.resultTv = (TextView)convertView.findViewById(R.id.result);
				holder.resultTv = (TextView)convertView.findViewById(R.id.result);
				holder.imageView = (ImageView)convertView.findViewById(R.id.img);
				holder.complaintTv = (TextView)convertView.findViewById(R.id.comlaint_tv);
				holder.complaintContentTv = (TextView) convertView.findViewById(R.id.comlaint_content_tv);
				holder.reportLayout = (LinearLayout)convertView.findViewById(R.id.report_linear);
				convertView.setTag(holder); 
			} else {
				holder = (ReportHolder) convertView.getTag();
			}
			// Reattached on every bind because a recycled row may now show a different position.
			convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(position);
				}
			});
			JSONObject item = reports.get(position);
			try {
				// Reset to the logo first, since a recycled row may still show the previous item's
				// image.
				holder.imageView.setImageResource(R.drawable.logo);
				holder.title.setText(item.getString("remark"));
				boolean showImg = false;
				JSONArray array = item.getJSONArray("media");
				if(array.length()>0){
					int len = array.length();
					// Only the first media entry with media_type 1 is loaded as the thumbnail; the
					// loop stops there.
					for (int i1 = 0; i1 < len; i1++) {
						JSONObject obj=array.getJSONObject(i1);
						if(obj.getInt("media_type")==1){
							holder.imageView.setVisibility(View.VISIBLE);
							showImg = true;
							ImageLoader3.displayImage(R.drawable.default_design,holder.imageView,obj.getString("media_url"));
							break;
						}
					}
				}
				if(!showImg){
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(item.getString("remark"));
				}
				String text = item.getString("deal_content");
				if(text.length() > 0){
					holder.resultTv.setText("处理结果: "+text);
				}
				holder.resultTv.setText("状态："+item.getString("statusname"));
				holder.timeTv.setText(item.getString("report_time"));
				// Rows whose remark equals "已处理" get a lighter grey title than the others.
				if(item.getString("remark").equals("已处理")){
					holder.title.setTextColor(Color.parseColor("#cccccc"));
				}else{
					holder.title.setTextColor(Color.parseColor("#666666"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	void showDeleteDialog(final int pos){
		 final Dialog mDialog = new Dialog(this, R.style.dialog);
		View.OnClickListener ls=new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Every button closes the dialog first; only the left button goes on to delete.
				mDialog.dismiss();
				if (R.id.left == arg0.getId()) {
					deleteReport(pos);
				}else if (R.id.right == arg0.getId()) {
					
				}
			}
		};
		mDialog.setContentView(R.layout.dialog_gift);
		((TextView) mDialog.findViewById(R.id.title)).setText("温馨提示");
		((TextView) mDialog.findViewById(R.id.content)).setText("确定删除该报修记录？");
		mDialog.findViewById(R.id.left).setOnClickListener(ls);
		mDialog.findViewById(R.id.right).setOnClickListener(ls);
		mDialog.findViewById(R.id.close).setOnClickListener(ls);
		((Button) mDialog.findViewById(R.id.right)).setText("返回");
		
		mDialog.show();
	}
	private void deleteReport(final int pos ) {
		DataResponseHandler responseHandler = new DataResponseHandler(this,true,false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				if (reports == null) {
					return;
				}
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					// Removes by the position captured when the dialog opened, and only after the
					// server returns state "1".
					reports.remove(pos);
					adapter.notifyDataSetChanged();
				}else{
					showToast(""+resp.getMessage());
				}
			}
			
			@Override
			public void logFailure(Throwable error) {

			}
		};
		String info="";
		try {
			// The server deletes by the row's infoid.
			info = reports.get(pos).getString("infoid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("infoid",info);
		RestClient.post(ApiConfig.deleteReportUrl, params, responseHandler);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		reports.clear();
		// Nulling reports is what the callbacks' null checks look for.
		reports = null;
		adapter = null;
		selectedDept = null;

	}
}
