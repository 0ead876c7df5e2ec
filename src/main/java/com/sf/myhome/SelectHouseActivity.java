/*
 * Shows communities from the findCommUrl endpoint grouped under initial-letter headers, filtered
 * by a district chosen with up to five buttons and by an optional search text. loadCommunities
 * sends districtId and searchText and stores the returned "commdata" groups in commData; on the
 * first response it also fills the district buttons and picks the first district. reloadHouses
 * then flattens commData into items, where a header is a JSONObject with the single key "py" and
 * the entries after it are communities of the current district. The adapter and the click handler
 * both tell headers from communities by key count, and picking a community saves it through
 * PrefsUtil and opens SlidingMenuActivity.
 */
package com.sf.myhome;

import android.content.Context;
import unnamed.JsonUtil;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.activity.LoginActivity;
import com.sf.myhome.slidingmenu.SlidingMenuActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectHouseActivity extends BaseActivity implements View.OnClickListener{
    
    HouseListAdapter adapter;
    /**
     * Flat row list of header objects {"py": ...}, each followed by the community objects under
     * it; rebuilt by reloadHouses.
     */
    ArrayList<JSONObject> items=new ArrayList<JSONObject>();
    /**
     * Groups from the last successful response, each with a "py" letter and a "subdata" array of
     * communities.
     */
    JSONArray commData=new JSONArray();
    /**
     * Non-empty only while the request made from the search box is being built.
     */
    String searchText="";
    /**
     * Empty until the first response picks a district; the empty value is what makes
     * handleResponse fill the district buttons.
     */
    String districtId="";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_house);
        
        ListView listview=(ListView)findViewById(R.id.listview);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				JSONObject obj = items.get(arg2);
				// Header rows have exactly one key, so tapping them does nothing.
				if(obj.names().length()==1){
					//首字母分类
				}else{
					try {
						((DemoApp) getApplicationContext()).dataManager.execSql("delete from imagetext");
						((DemoApp) getApplicationContext()).commId=obj.getString("commid");
						((DemoApp) getApplicationContext()).commName=obj.getString("commname");
						((DemoApp) getApplicationContext()).commType=obj.getString("commtype");
						PrefsUtil.save(SelectHouseActivity.this, "commid", ((DemoApp) getApplicationContext()).commId);
						PrefsUtil.save(SelectHouseActivity.this, "commname", ((DemoApp) getApplicationContext()).commName);
						PrefsUtil.save(SelectHouseActivity.this, "commtype", ((DemoApp) getApplicationContext()).commType);
						PrefsUtil.save(SelectHouseActivity.this, "area_districtid", obj.getString("districtid"));
						PrefsUtil.save(SelectHouseActivity.this, "user_id", obj.getString("userid"));
            			PrefsUtil.save(SelectHouseActivity.this, "username", obj.getString("username"));
            			PrefsUtil.save(SelectHouseActivity.this, "sex", obj.getString("sex"));
            			PrefsUtil.save(SelectHouseActivity.this, "housenum", obj.getString("housenum"));
            			PrefsUtil.save(SelectHouseActivity.this, "commlogo", obj.getString("commlogo"));
            			PrefsUtil.save(SelectHouseActivity.this, "volunteerid", obj.getString("property"));
    	    			PrefsUtil.save(SelectHouseActivity.this, "property", obj.getString("property"));
    	    			
						// A missing key in the tapped object throws before this line, so the
						// screen stays open.
						SelectHouseActivity.this.startActivity(new Intent(SelectHouseActivity.this, SlidingMenuActivity.class));
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
				
			}});
        
        ((Button)findViewById(R.id.city0)).setSelected(true);
        
        ((Button)findViewById(R.id.city0)).setOnClickListener(this);
        ((Button)findViewById(R.id.city1)).setOnClickListener(this);
        ((Button)findViewById(R.id.city2)).setOnClickListener(this);
        ((Button)findViewById(R.id.city3)).setOnClickListener(this);
        ((Button)findViewById(R.id.city4)).setOnClickListener(this);

        adapter=new HouseListAdapter();
        listview.setAdapter(adapter);
        
        // Back leads to LoginActivity instead of just closing.
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectHouseActivity.this,
						LoginActivity.class);
		        startActivity(intent);
				finish();
			}});
        
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.tv_title)).setText("选择小区");
        MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
        
        // The first request goes out with an empty districtid and commname.
        loadCommunities();
        
        final EditText textview=(EditText)findViewById(R.id.search);
        textview.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView arg0, int arg1,
					KeyEvent arg2) {
				InputMethodManager imm = 
						(InputMethodManager)arg0.getContext().getSystemService(INPUT_METHOD_SERVICE); 
		        if(imm.isActive()){
		            imm.hideSoftInputFromWindow(arg0.getApplicationWindowToken(), 0);
		        }
		        // loadCommunities copies searchText into the request parameters before it returns,
		        // so clearing it on the next lines still sends the typed text, while later
		        // district taps search without it.
		        searchText=textview.getText().toString();
				loadCommunities();
				textview.setText("");
				searchText="";
				return true;
			}
        });
        
	}
    
    /**
     * 按区域id筛选小区列表
     */
	
	void reloadHouses(){
		try {
			// removeAll called with the list itself empties it.
			items.removeAll(items);
			
			int count=commData.length();
			for(int i=0;i<count;i++){
				JSONObject item=commData.getJSONObject(i);
				JSONObject py=new JSONObject();
				py.put("py", item.getString("py"));
				items.add(py);
				boolean isAdd=false;
				JSONArray subdata=item.getJSONArray("subdata");
				int len=subdata.length();
				for(int j=0;j<len;j++){
					JSONObject house=subdata.getJSONObject(j);
					// Only communities whose districtid equals districtId are kept; each group's
					// header is added first and kept only if one of them matched.
					if(house.getString("districtid").equals(districtId)){
						isAdd=true;
						items.add(house);
					}
				}
				if(!isAdd){
					// When nothing matched, the header is still the last element, since no house
					// was added after it. Example: group "B" with houses in districts 2 and 3
					// while districtId is "5": the header is added and then removed, so the letter
					// B does not appear.
					items.remove(items.size()-1);//索引
				}
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			// Notifies on error too, so the ListView matches whatever rows were added before the
			// failure.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void loadCommunities() {
		 items.removeAll(items);
		 // Clears the old rows at once, so the list is empty while the request is pending.
		 adapter.notifyDataSetChanged();
		 final DataResponseHandler responseHandler = new DataResponseHandler(this,
					true, false) {

				//返回操作
				@Override
				public
				void handleResponse(final String response) {
					LogUtil.log("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					
					// Only a state of "1" counts as success; anything else shows the server
					// message.
					if (resp.getState().equals("1")) {
						try {
							JSONObject obj=new JSONObject(response);
							commData=obj.getJSONArray("commdata");
							// True only on the first response, because districtId is set below and
							// is later changed only by the district buttons.
							if(districtId.length()==0){
								JSONArray array = obj.getJSONArray("districtdata");
								int count=array.length();
								JSONObject item;
								// Fills at most five districts, one per button, addressing them as
								// R.id.city0 + i, which requires the five button ids to be
								// consecutive; each button's tag keeps its districtid for onClick.
								for(int i=0;(i<count)&&(i<5);i++){
									item=array.getJSONObject(i);
									((Button)findViewById(R.id.city0+i)).setVisibility(View.VISIBLE);
									((Button)findViewById(R.id.city0+i)).setText(item.getString("districtname"));
									((Button)findViewById(R.id.city0+i)).setTag(item.getString("districtid"));
								}
								// The first district becomes the filter, matching city0 being
								// preselected; an empty districtdata throws here, and the catch
								// then skips reloadHouses.
								districtId=array.getJSONObject(0).getString("districtid");
							}
							
							// Filters commData locally by districtId, even though the request also
							// carried a districtid.
							reloadHouses();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					} else {

						showToast(resp.getMessage() + "");
					}

				}

				//错误操作
				@Override
				public
				void logFailure(final Throwable error) {
					if (error != null)
						LogUtil.logError("MgqDataHandler", "===in  onFailure==" + error.getMessage());
					// Also reached with a null error, which is then shown but not logged.
					showToast("网络连接失败");
				}
			};
			
			RequestParams params=new RequestParams();
		 	params.put("clienttype", "android");
		    params.put("districtid", districtId);
		    params.put("commname", searchText);
			RestClient.get(ApiConfig.findCommUrl, params, responseHandler);
	}
	
	
	@Override
	public void onClick(View arg0) {
		((Button)findViewById(R.id.city0)).setSelected(false);
        ((Button)findViewById(R.id.city1)).setSelected(false);
        ((Button)findViewById(R.id.city2)).setSelected(false);
        ((Button)findViewById(R.id.city3)).setSelected(false);
        ((Button)findViewById(R.id.city4)).setSelected(false);

		((Button)arg0).setSelected(true);
		// Reads the districtid that the response handler stored in the tapped button's tag.
		districtId=(String)arg0.getTag();
		loadCommunities();//按区域id刷新
	}
	//小区列表适配器
    class HouseListAdapter extends BaseAdapter {
		
		public int getCount() {
			return items.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder=new ViewHolder();
	            
	            convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.item_select_house, null);
	            holder.py=(TextView) convertView.findViewById(R.id.py);
	            holder.house=(TextView) convertView.findViewById(R.id.house);
	            convertView.setTag(holder);
				
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			JSONObject item=items.get(position);
			// A one-key object is a letter header: it shows py and hides the community name,
			// otherwise the reverse, so a recycled row never shows both.
			if(item.names().length()==1){
				//首字母分类
				holder.py.setVisibility(View.VISIBLE);
				holder.house.setVisibility(View.GONE);
				try {
					holder.py.setText(item.getString("py"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				holder.house.setVisibility(View.VISIBLE);
				holder.py.setVisibility(View.GONE);
				try {
					holder.house.setText(item.getString("commname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}	
		
	} 
    public final class ViewHolder {  
        public TextView py;
        public TextView house;  
    }  
}
