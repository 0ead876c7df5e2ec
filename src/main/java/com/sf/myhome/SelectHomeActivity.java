/*
 * Lets the user pick which community (小区) to enter from a JSON array of houses passed in the
 * "house" extra, shown one row per entry by HomeListAdapter. Choosing an entry, or having exactly
 * one entry, clears the imagetext table and copies the entry's community fields into the shared
 * DemoApp object. It then saves those and the user fields through PrefsUtil, broadcasts
 * "com.sf.myhome.HomeActivity", finishes the activities recorded in DemoApp back to the one named
 * by locationText, and moves on to SlidingMenuActivity. The adapter and the click handler both
 * index the same houseArray field, so a list position is always an index into it.
 */
package com.sf.myhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectHomeActivity extends BaseActivity {
    
    HomeListAdapter adapter;
    private boolean isLogin=false;
    /**
     * Starts empty, so if the extra cannot be parsed the list simply shows no rows.
     */
    JSONArray houseArray=new JSONArray();
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_home);
        
        try {
        	isLogin=getIntent().getBooleanExtra("isLogin", false);
			// A JSONException here skips the assignment, so houseArray keeps its empty initial
			// value and the screen shows an empty list.
			houseArray=new JSONArray(getIntent().getExtras().getString("house"));
			// With a single house there is nothing to choose, so the entry at index 0 is applied
			// at once without waiting for a tap.
			if(houseArray.length()==1){
    			try {
    				((DemoApp) getApplicationContext()).dataManager.execSql("delete from imagetext"); 
    				// A missing key below throws JSONException, which stops the remaining saves
    				// and the navigation and leaves the screen open on the list.
    				JSONObject obj = houseArray.getJSONObject(0);
    				((DemoApp) getApplicationContext()).commId=obj.getString("commid");
        			((DemoApp) getApplicationContext()).commName=obj.getString("commname");
        			((DemoApp) getApplicationContext()).commType=obj.getString("commtype");
        			PrefsUtil.save(this, "commid", ((DemoApp) getApplicationContext()).commId);
            		PrefsUtil.save(this, "commname", ((DemoApp) getApplicationContext()).commName);
            		PrefsUtil.save(this, "commtype", ((DemoApp) getApplicationContext()).commType);
            		PrefsUtil.save(this, "user_id", obj.getString("userid"));
        			PrefsUtil.save(this, "username", obj.getString("username"));
        			PrefsUtil.save(this, "sex", obj.getString("sex"));
        			PrefsUtil.save(this, "houses", obj.getString("houses"));
        			PrefsUtil.save(this, "commlogo", obj.getString("commlogo"));
        			PrefsUtil.save(this, "volunteerid", obj.getString("property"));
        			PrefsUtil.save(this, "property", obj.getString("property"));
        			PrefsUtil.save(this, "area_districtid", obj.getString("districtid"));
        			sendBroadcast(new Intent("com.sf.myhome.HomeActivity"));
        			
        			List<Activity> list=((DemoApp) getApplicationContext()).getActivities();
        			int count=list.size();
        			//判断当前是否在主界面
        			boolean exists=false;
        			// Checked before the loop below, which may finish and remove a
        			// SlidingMenuActivity entry from the list.
        			for (Activity activity : list) {
        				if(activity.getClass()==SlidingMenuActivity.class){
        					exists=true;
        					break;
        				}
        			}
        			// Walks back from the second-to-last entry, leaving the last one alone, and
        			// finishes each activity until it meets one whose class name equals
        			// DemoApp.locationText. Example: entries [A, B, C, D] with locationText naming
        			// A: i=2 finishes C, i=1 finishes B, i=0 stops at A, leaving [A, D]. If no
        			// entry matches, every entry except the last is finished.
        			for (int i=count-2 ; i>= 0 ; i--) {
        				Activity act = list.get(i);
        				//遇到指定界面就停止关闭
        				if(act.getClass().getName().equals(((DemoApp) getApplicationContext()).locationText)){
        					break;
        				}
        			    // Removing by object while walking the indices downward keeps the lower
        			    // indices still to be visited valid.
        			    list.remove(act);
        			    act.finish();
        			}
        			// Uses the flag computed before the loop, so a SlidingMenuActivity that the
        			// loop has just finished still counts as existing and is not restarted.
        			if(!exists){
        				Intent intent=new Intent(this,SlidingMenuActivity.class);
        				startActivity(intent);
        			}
        			// finish() does not end onCreate, so the list, adapter and title below are
        			// still set up.
        			finish();
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        ListView listview=(ListView)findViewById(R.id.listview);
        
        // arg2 is the tapped row position, which equals the index in houseArray because the
        // adapter maps rows to entries one to one.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					((DemoApp) getApplicationContext()).dataManager.execSql("delete from imagetext"); 
					JSONObject obj = houseArray.getJSONObject(arg2);
					((DemoApp) getApplicationContext()).commId=obj.getString("commid");
					((DemoApp) getApplicationContext()).commName=obj.getString("commname");
					((DemoApp) getApplicationContext()).commType=obj.getString("commtype");
					PrefsUtil.save(SelectHomeActivity.this, "commid", ((DemoApp) getApplicationContext()).commId);
					PrefsUtil.save(SelectHomeActivity.this, "commname", ((DemoApp) getApplicationContext()).commName);
					PrefsUtil.save(SelectHomeActivity.this, "commtype", ((DemoApp) getApplicationContext()).commType);
					PrefsUtil.save(SelectHomeActivity.this, "area_districtid", obj.getString("districtid"));
					PrefsUtil.save(SelectHomeActivity.this, "user_id", obj.getString("userid"));
	    			PrefsUtil.save(SelectHomeActivity.this, "username", obj.getString("username"));
	    			PrefsUtil.save(SelectHomeActivity.this, "sex", obj.getString("sex"));
	    			PrefsUtil.save(SelectHomeActivity.this, "houses", obj.getString("houses"));
	    			PrefsUtil.save(SelectHomeActivity.this, "commlogo", obj.getString("commlogo"));
	    			PrefsUtil.save(SelectHomeActivity.this, "volunteerid", obj.getString("property"));
	    			PrefsUtil.save(SelectHomeActivity.this, "property", obj.getString("property"));
            		sendBroadcast(new Intent("com.sf.myhome.HomeActivity"));

            		List<Activity> list=((DemoApp) getApplicationContext()).getActivities();
        			int count=list.size();
        			// Same back-walk as the single-entry path: from the second-to-last entry down
        			// to, but not including, the activity named by locationText.
        			for (int i=count-2 ; i>= 0 ; i--) {
        				Activity act = list.get(i);
        				if(act.getClass().getName().equals(((DemoApp) getApplicationContext()).locationText))
        					break;
        				
        			    list.remove(act);
        			    act.finish();
        			}
        			Intent intent=new Intent(SelectHomeActivity.this,SlidingMenuActivity.class);
        			// Unlike the single-entry path, SlidingMenuActivity is always started here;
        			// FLAG_ACTIVITY_CLEAR_TOP brings an instance already in the task to the top
        			// and closes the activities above it.
        			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(intent);
    				finish();
    				PrefsUtil.save(SelectHomeActivity.this, "area_districtid", obj.getString("districtid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}});
        adapter=new HomeListAdapter();
        listview.setAdapter(adapter);
        
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
        
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.tv_title)).setText("选择小区");
        // Logs an analytics event named after the screen title text.
        MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
	}
	
	//小区列表适配器
    class HomeListAdapter extends BaseAdapter {
		
		/**
		 * The row count follows houseArray directly; getItem and getItemId are not called by this
		 * screen's code, which reads houseArray itself.
		 */
		public int getCount() {
			return houseArray.length();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Inflates only when the ListView offers no recycled row; recycled rows carry their
			// ViewHolder in the tag, so the findViewById lookups happen once per row view.
			if (convertView == null) {
				holder=new ViewHolder();
	            
	            convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.item_select_home, null);
	            holder.icon=(ImageView) convertView.findViewById(R.id.icon);
	            holder.house=(TextView) convertView.findViewById(R.id.house);
	            convertView.setTag(holder);
				
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			try {
				JSONObject item=houseArray.getJSONObject(position);
				holder.house.setText(item.getString("commname"));
				// Shows default_design through ImageLoader3 while loading the commlogo URL; an
				// entry lacking commname throws before either call, so a recycled row keeps its
				// previous text and icon.
				ImageLoader3.display(R.drawable.default_design,holder.icon, item.getString("commlogo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}	
		
	} 
    /**
     * Holds one row's child views so getView can reuse them through the row's tag.
     */
    public final class ViewHolder {  
        public ImageView icon;
        public TextView house;  
    }  
}
