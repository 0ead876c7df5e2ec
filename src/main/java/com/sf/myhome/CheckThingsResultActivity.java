/*
 * Lets a logged-in user query the progress of a service request by tapping one of five rows.
 * onClick checks login, then calls queryService. queryService maps the tapped view id to a
 * servicetype code and posts it with the community id and stored user id. The reply is shown
 * either as handling content in a dialog or as a toast.
 */
package com.sf.myhome;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import unnamed.JsonUtil;

public class CheckThingsResultActivity extends BaseActivity implements View.OnClickListener
{	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_things_result);
        
        ((TextView)findViewById(R.id.tv_title)).setText("办事进度");
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        
		//返回
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}	    		
		});
		

	    findViewById(R.id.info_0).setOnClickListener(this);
	    findViewById(R.id.info_1).setOnClickListener(this);
	    findViewById(R.id.info_2).setOnClickListener(this);
	    findViewById(R.id.info_3).setOnClickListener(this);
	    findViewById(R.id.info_4).setOnClickListener(this);

	    

		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());
    }



	@Override
	public void onClick(View arg0) {
		// isUserLoggedIn comes from BaseActivity; when it returns false, no request is sent.
		if(!isUserLoggedIn(this)) return;
		
		queryService(arg0.getId());
	}



	private void queryService(final int id) {
		// A state of "1" means success: non-empty data.handlingcontent opens a cancellable dialog,
		// and empty content shows a fixed toast. Any other state shows the server message; parse
		// errors are only printed.
		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false){
			@Override
			public void handleResponse(String response) {
				try {
					final Resp resp = JsonUtil.parseObject(response, Resp.class);
					
					if(resp.getState().equals("1"))
					{
						// The raw response is parsed a second time because the handling content is
						// read from its nested "data" object rather than from Resp.
						JSONObject obj = new JSONObject(response);
						if(obj.getJSONObject("data").getString("handlingcontent").length() > 0){
							final Dialog dialog = new Dialog(CheckThingsResultActivity.this, R.style.dialog);				
		  					dialog.setContentView(R.layout.pay_tip);
		  					((TextView)dialog.findViewById(R.id.top)).setText(obj.getJSONObject("data").getString("handlingcontent"));
		  					dialog.setCancelable(true);
		  					dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
		  						@Override
		  						public void onClick(View arg0) {
		  							dialog.dismiss();	
		  						}
		  						
		  					});
		  					dialog.show();	
						}
						else {
							CheckThingsResultActivity.this.showToast("没有查询到相关信息");
						}
					}
					else {
						CheckThingsResultActivity.this.showToast(""+resp.getMessage());
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp)getApplicationContext()).commId);
		params.put("userid", PrefsUtil.getString(this, "user_id"));

		// Row-to-code mapping: info_0 gives "1", info_1 "21", info_2 "22", info_3 "31", info_4
		// "32"; any other id posts with no servicetype.
		if(id == R.id.info_0){
			params.put("servicetype", "1");			
		}
		else if(id == R.id.info_1){
			params.put("servicetype", "21");
		}
		else if(id == R.id.info_2){
			params.put("servicetype", "22");
		}
		 // This starts a separate if chain, but the ids differ, so at most one branch matches.
		 if(id == R.id.info_3){
			params.put("servicetype", "31");
		}
		else if(id == R.id.info_4){
			params.put("servicetype", "32");
		}
		// The response arrives later in handleResponse above.
		RestClient.post(ApiConfig.queryServiceApplyUrl, params, responseHandler);	
	}
	
}
