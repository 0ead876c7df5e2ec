/*
 * Lets the user pick a room by walking down a housing hierarchy one level at a time, starting from
 * the community id kept in preferences. Each tap on an entry that is not a room records its name
 * in a breadcrumb strip and reloads the list with that entry's children through HouseLoader. A tap
 * on a room (sub type "5") ends the walk. The houses and names lists back the two adapters, so
 * every change to them is followed by notifyDataSetChanged. The result carries the joined
 * breadcrumb as the name and the room's id.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.ChooseHouse;
import com.sf.myhome.customview.HorizontalListView;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;

import unnamed.HouseLoader;

public class ChooseHouseActivity extends BaseActivity {

	private ListView listView;
	private HorizontalListView nameListView;
	private ArrayList<ChooseHouse> houses=new ArrayList<ChooseHouse>();
	private Activity activity;
	private HouseAdapter houseAdapter;
	private ArrayList<String> names=new ArrayList<String>();
	private SelectedNameAdapter nameAdapter;
	/**
	 * False until the first non-room entry is chosen, so that choice replaces the "请选择"
	 * placeholder instead of being appended after it.
	 */
	private boolean firstSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.choose_house_activity_layout);
		initTitleBar("选择房间");
		listView=(ListView) findViewById(R.id.choose_house_list);
		nameListView=(HorizontalListView) findViewById(R.id.choose_house_name_listview);
		houseAdapter=new HouseAdapter();
		listView.setAdapter(houseAdapter);
		// Placeholder shown in the breadcrumb before anything is chosen; it sits at index 0 so the
		// first real choice can overwrite it.
		names.add("请选择");
		nameAdapter=new SelectedNameAdapter();
		nameListView.setAdapter(nameAdapter);
		// The top level is requested with type "1" for the stored community id.
		loadHouses(PrefsUtil.getString(activity, "commid"), "1");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				 // sub type "5" is a room: return the selected path, otherwise descend one level
				 if(houses.get(position).getSUBTYPE().equals("5")){
					 names.add(houses.get(position).getSUBNAME());
					 Intent intent=new Intent();
					 String result="";
					 // Names are joined with no separator, e.g. breadcrumb ["A","B"] plus room
					 // "101" gives "AB101".
					 for(String name:names){
						 result+=name;
					 }
					 intent.putExtra("choose_house_name", result);
					 intent.putExtra("choose_house_id", houses.get(position).getSUBID());
					 setResult(RESULT_OK,intent);
					 finish();
				 }else{
					 if(!firstSelected){
						 firstSelected=true;
						 names.set(0, houses.get(position).getSUBNAME());
					 }else{
						 names.add(houses.get(position).getSUBNAME());
					 }
					 nameAdapter.notifyDataSetChanged();
					 // The tapped entry's own id and type become the query for the next level, and
					 // the houses list is replaced only when the callback arrives.
					 loadHouses(houses.get(position).getSUBID(), houses.get(position).getSUBTYPE());
				 }
			}
		});
		
		
	}
	
	public class HouseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return houses.size();
		}

		@Override
		public Object getItem(int position) {
			return houses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(activity).inflate(R.layout.choose_house_item_view, null);
			TextView name=(TextView) view.findViewById(R.id.house_name);
			name.setText(houses.get(position).getSUBNAME());
			return view;
		}
		
	}
	
	
	public class SelectedNameAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(activity).inflate(R.layout.choose_house_name_item_view, null);
			TextView tv_name=(TextView) view.findViewById(R.id.choose_house_name);
			ImageView iv_next=(ImageView) view.findViewById(R.id.choose_house_next);
			tv_name.setText(names.get(position));
			// The check uses the whole breadcrumb size, not the position, so once there are four
			// or more names every arrow in the strip is hidden.
			if(names.size()>3){
				iv_next.setVisibility(View.GONE);
			}else{
				iv_next.setVisibility(View.VISIBLE);
			}
			return view;
		}
		
	}
	

	public void loadHouses(String id,String type){
		HouseLoader.loadHouses(activity, id, type, new HouseLoader.HouseCallback() {
			@Override
			public void onHousesLoaded(ArrayList<ChooseHouse> houseDatas) {
				// Clearing before adding makes each load replace the previous level rather than
				// append to it.
				houses.clear();
				houses.addAll(houseDatas
				);
				houseAdapter.notifyDataSetChanged();
			}
		});
	}
	
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
		}
		
	};
	
	
	
	
}
