/*
 * Lists service phone numbers taken from preferences in a dialog and opens the dialer for the
 * tapped row. loadPhoneEntries fills phoneEntries once in the constructor, before the adapter is
 * attached. PhoneListAdapter and the item click listener both index that list by position, so a
 * row's position is its index in phoneEntries.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CallPhoneDialog
{
    AlertDialog dialog;
    private ListView phoneList;
    /**
     * Each entry maps "name" to the label shown and "mobile" to the number. Only non-null,
     * non-empty numbers are added, so the list has between zero and five rows.
     */
    private ArrayList<HashMap<String, String>> phoneEntries = new ArrayList<HashMap<String, String>>();
    private Activity activity;
    
    public static final int REQUEST_CALL = 1;
    
    /**
     * The context must be an Activity. The layout is set on the window after show(), and the list
     * is found through that window.
     */
    public CallPhoneDialog(final Context context)
    {
        activity = (Activity) context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(LayoutInflater.from(context).inflate(R.layout.call_phone_dialog_view, null));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        
        Window window = dialog.getWindow();
        window.setContentView(R.layout.call_phone_dialog_view);
        
        phoneList = (ListView) window.findViewById(R.id.phone_list);

        loadPhoneEntries();
        
        PhoneListAdapter adapter = new PhoneListAdapter();
        phoneList.setAdapter(adapter);
        
        phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
        			long arg3) {
                 // The "android.intent.action.DIAL" action opens the dialer with the number filled
                 // in but does not place the call. arg2 is the tapped position and indexes
                 // phoneEntries directly.
                 Intent telIntent = new Intent("android.intent.action.DIAL");
                 Uri data= Uri.parse("tel:" + phoneEntries.get(arg2).get("mobile"));
                 telIntent.setData(data);
                 context.startActivity(telIntent);
                 dialog.dismiss();
        	}
         });
        
    }

    /**
     * Reads the "propertycenter", "servicetele", "watertele", "electtele" and "gastele"
     * preferences and appends one entry for each number present, always in that order. Each call
     * appends, so the list grows with every call.
     */
    public void loadPhoneEntries (){
    	String property = PrefsUtil.getString(activity, "propertycenter");
    	String servicetele = PrefsUtil.getString(activity, "servicetele");
    	String watertele = PrefsUtil.getString(activity, "watertele");
    	String electtele = PrefsUtil.getString(activity, "electtele");
    	String gastele = PrefsUtil.getString(activity, "gastele");
    	HashMap<String, String> hash1 = new HashMap<String, String>();
    	hash1.put("name", "物业中心");
    	hash1.put("mobile", property);
    	
    	HashMap<String, String> hash2 = new HashMap<String, String>();
    	hash2.put("name", "社区服务");
    	hash2.put("mobile", servicetele);
    	
    	HashMap<String, String> hash3 = new HashMap<String, String>();
    	hash3.put("name", "供水公司");
    	hash3.put("mobile", watertele);
    	
    	HashMap<String, String> hash4 = new HashMap<String, String>();
    	hash4.put("name", "国家电网");
    	hash4.put("mobile", electtele);
    	
    	HashMap<String, String> hash5 = new HashMap<String, String>();
    	hash5.put("name", "新奥燃气");
    	hash5.put("mobile", gastele);
    	
    	// Skipped numbers leave no gap. If "watertele" is stored as "", the electricity entry
    	// takes the third position.
    	if (property != null && !property.equals("")){
    		phoneEntries.add(hash1);
    	}
    	if (servicetele != null && !servicetele.equals("")){
    		phoneEntries.add(hash2);
    	}
    	if (watertele != null && !watertele.equals("")){
    		phoneEntries.add(hash3);
    	}
    	if (electtele != null && !electtele.equals("")){
    		phoneEntries.add(hash4);
    	}
    	if (gastele != null && !gastele.equals("")){
    		phoneEntries.add(hash5);
    	}
    }

    /**
     * Serves phoneEntries to the ListView, and each item id is its position.
     */
    public class PhoneListAdapter extends BaseAdapter {
    	
		@Override
		public int getCount() {
			return phoneEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return phoneEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView.
			View view =  LayoutInflater.from(activity).inflate(R.layout.call_phone_dialog_item_view, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView mobile = (TextView) view.findViewById(R.id.mobile);
			
			name.setText(phoneEntries.get(position).get("name"));
			mobile.setText(phoneEntries.get(position).get("mobile"));
			return view;
		}
    	
    }
    
}
