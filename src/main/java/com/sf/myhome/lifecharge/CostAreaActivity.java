/*
 * Shows a list of cities to choose from, with a right-side letter bar for fast scrolling. The list
 * data and its letter-section indexes are not loaded here. The launching screen passes them as
 * serializable extras, and they go straight into the IndexedCommAdapter. The stored current city
 * is shown above the list, and a tap sends back the chosen city's name and code.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.Comm;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.widget.RightToolBarView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.IndexedCommAdapter;

public class CostAreaActivity extends BaseActivity {

	private Activity activity;
	private ListView listView;
	private RightToolBarView toolBar; // 控制快速导航
	private TextView hintText;
	private ArrayList<Comm> comms=new ArrayList<Comm>();
	private HashMap<String, Integer> alphaIndexer=new HashMap<String, Integer>();
	private ArrayList<Integer> sectionIndex=new ArrayList<Integer>();
	private IndexedCommAdapter adapter;
	private TextView cityText;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.cost_area_activity_layout);
		initTitleBar("选择城市");
		// These three extras are read as they are and must match each other, since the adapter and
		// the click handler both rely on them.
		comms=(ArrayList<Comm>) getIntent().getSerializableExtra("cost_area_datas");
		alphaIndexer=(HashMap<String, Integer>) getIntent().getSerializableExtra("cost_area_alphaIndexer");
		sectionIndex=(ArrayList<Integer>) getIntent().getSerializableExtra("cost_area_mIndex");
		initViews();
	}
	
	
	
	public void initViews(){
		dialog=new Dialog(this,R.style.dialog);
		dialog.setContentView(R.layout.dialog_wait);
		dialog.setCancelable(true);
		listView=(ListView) findViewById(R.id.listview);
		adapter=new IndexedCommAdapter(activity);
		listView.setAdapter(adapter);
		
		adapter.setComms(comms);
		adapter.setAlphaIndexer(alphaIndexer);
		adapter.setSectionIndex(sectionIndex);
		adapter.notifyDataSetChanged();
		
		toolBar=(RightToolBarView) findViewById(R.id.rightToolBarView);
		// The hint view is created invisible and handed to the toolbar; it is not added to this
		// layout here.
		hintText=new TextView(this);
		hintText.setVisibility(View.INVISIBLE);
		toolBar.setTextDialog(hintText);
		// The toolbar needs the list view so it can scroll it when a letter is touched.
		toolBar.setListView(listView);
		
		cityText=(TextView) findViewById(R.id.cost_area_user_current_city_text);
		cityText.setText(PrefsUtil.getString(activity, "user_current_city"));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				// The position indexes comms directly, so adapter rows must be in the same order
				// as the comms list.
				intent.putExtra("select_city", comms.get(position).getCommname());
				intent.putExtra("select_city_code", comms.get(position).getCommid());
				// The selection goes back with RESULT_CANCELED as the result code, so the caller
				// receives the extras under that code.
				activity.setResult(RESULT_CANCELED, intent);
				activity.finish();
			}
		});
		
		
		
	}
	

}
