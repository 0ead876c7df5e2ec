/*
 * Lets the user choose one of the stored houses and returns it. loadHouses fills RoomAdapter, and
 * a tap marks one Room selected and saves the list with saveHouses. The title-bar submit button
 * hands the chosen name back to the caller as the "room" extra.
 */
package com.sf.myhome.modify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.BaseListAdapter;
import com.sf.myhome.vo.Room;

import java.util.ArrayList;

public class SelectRoomActivity extends BaseActivity implements OnClickListener{
	private RoomAdapter roomAdapter;
	
	private ListView roomList;
	private String roomFilter = "";
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_select_room);
		initViews();
	}

	private void initViews(){
		Button ibBack = (Button) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		
		((TextView) findViewById(R.id.tv_title)).setText("房号选择");
		Button titleRight = (Button) findViewById(R.id.titleRight);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText("提交");
		titleRight.setTextColor(this.getResources().getColor(R.color.my_green));
		
		titleRight.setOnClickListener(this);
		
		roomList = (ListView) findViewById(R.id.select_room_list);
		
		setupAdapter();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ibBack:
			finish();
			break;
		case R.id.titleRight:
			Intent intent = new Intent();
			intent.putExtra("room", selectedRoom);
			// Returned as RESULT_CANCELED, the result code MyPersonInfoActivity checks for request
			// 0; the back button finishes with no extras, so the caller falls back to its stored
			// room.
			this.setResult(RESULT_CANCELED, intent);
			finish();
			break;
	}
	}
	
	class RoomAdapter extends BaseListAdapter<Room> {
		/**
		 * Index of the last tapped row; the selection itself is kept in each Room's select flag.
		 */
		public int selectedPosition = 0;
		public RoomAdapter(Activity context, ArrayList<Room> data) {
			super(context, data);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Room object = items.get(position);
			RoomHolder holder;
			if (convertView == null) {			
				convertView = inflater.inflate(R.layout.my_select_room_item, null);
				holder = new RoomHolder();
				holder.roomText = (TextView) convertView.findViewById(R.id.room_tv);
				holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected_img);
				
				convertView.setTag(holder);
			} else {
				holder = (RoomHolder)convertView.getTag();
			}
			
				// Path names lose their "->" separators, so "B2->1203" shows as "B21203"; this is
				// also the text that gets returned.
				holder.roomText.setText(object.getPathName().replace("->", ""));
				if(object.isSelect()){
				holder.selectedIcon.setVisibility(View.VISIBLE);
				}else{
				holder.selectedIcon.setVisibility(View.INVISIBLE);
				}
				
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedPosition = position;
						// Exactly one room stays selected: the tapped one is set and every other
						// is cleared. The whole list is then saved, so the choice outlasts this
						// screen.
						for(int i=0;i<items.size();i++){
							if(i==position){
								items.get(i).setSelect(true);
							}else{
								items.get(i).setSelect(false);
							}
						}
						selectedRoom = items.get(position).getPathName().replace("->", "");
						notifyDataSetChanged();
						saveHouses(items);					
					}
				});
			return convertView;
		}
		private class RoomHolder {
			private TextView roomText;
			private ImageView selectedIcon;
		}
	}

	private void setupAdapter() {
		// Starts as the current house name, so submitting without a tap returns that name
		// unchanged.
		selectedRoom = getCurrentHouseName();
		roomAdapter = new RoomAdapter(this, loadHouses());
		roomList.setAdapter(roomAdapter);
	}
	
	private String selectedRoom = "";
}
