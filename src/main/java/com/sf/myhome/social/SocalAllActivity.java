/*
 * Final page of the community-service application, working on static state in SocialTypeActivity.
 * It shows the photos held in SocialTypeActivity.photos as thumbnails, opens one full screen when
 * tapped, and deletes one after a confirm dialog. On next, it posts labels 0 to 10 and the first
 * three photos to addServiceApplyUrl. Slot numbers are computed from resource ids, with each
 * delete button's id one above its image view. A successful submit opens StepFinishActivity, sets
 * LicenseTypeActivity.selectedType to 1, and recycles the stored photos.
 */
package com.sf.myhome.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.R;
import com.sf.myhome.SingleImageShowActivity;
import com.sf.myhome.StepFinishActivity;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.license.LicenseTypeActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import unnamed.JsonUtil;

public class SocalAllActivity extends BaseActivity implements View.OnClickListener 
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socal_all);
		
		initTitleBar("社区办事");
		MobclickAgent.onEvent(this, "社区办事：就业失业");
		
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
		
		// Image views get this listener; tapping an empty slot does nothing.
		View.OnClickListener listener = new View.OnClickListener() 
		{
			
			
			@Override
			public void onClick(View arg0)
			{
				// Image views and their delete buttons take alternating ids, so halving the offset
				// gives the photo slot: thing_img_0 gives 0, and thing_img_1 gives 1.
				final int index =  (arg0.getId() - R.id.thing_img_0)/2 ;
				
				if (SocialTypeActivity.photos[index] != null) 
				{
					// The bitmap is handed over through a static field rather than the intent.
					SingleImageShowActivity.sharedBitmap = SocialTypeActivity.photos[index];
					Intent intent = new Intent(SocalAllActivity.this , SingleImageShowActivity.class);
					startActivity(intent);
				}
			
			}
		};
		
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		// 图片控件与其删除按钮的 id 成对相邻排列
		for (int i = R.id.thing_img_0 ; i < R.id.thing_img_5; i = i + 2) 
		{
			
			// The loop steps by 2 over image-view ids only, so the slot is (i - thing_img_0)/2;
			// for example, thing_img_0 + 4 gives slot 2. An empty slot hides its delete button at
			// i + 1.
			if (SocialTypeActivity.photos[(i - R.id.thing_img_0)/2] != null) 
			{
				((ImageView)findViewById(i)).setImageBitmap(SocialTypeActivity.photos[(i - R.id.thing_img_0)/2]);
			}
			else 
			{
				findViewById(i + 1).setVisibility(View.INVISIBLE);
			}
			
			// Delete buttons go to this activity's onClick, and image views go to the viewer
			// listener.
			findViewById(i + 1).setOnClickListener(this);
			findViewById(i).setOnClickListener(listener);
		}
	}
	@Override
	public void onClick(View arg0) 
	{
		// Delete buttons sit one id above their image, hence the base of thing_img_delete_00:
		// thing_img_delete_01 gives slot 1.
		if (arg0.getId() >= R.id.thing_img_delete_00 && arg0.getId() <= R.id.thing_img_delete_16) 
		{
			final int index =  (arg0.getId() - R.id.thing_img_delete_00)/2 ;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否删除该图片");
			builder.setTitle("温馨提示");
			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Confirming recycles and clears the slot, then blanks the image at 2 * index
					// + thing_img_0 and hides the delete button one id above; for example, index 1
					// touches thing_img_0 + 2 and + 3.
					SocialTypeActivity.photos[index].recycle();
					SocialTypeActivity.photos[index] = null;
					((ImageView)findViewById( 2 * index + R.id.thing_img_0)).setImageBitmap(null);
					findViewById( 2 * index + R.id.thing_img_0 + 1).setVisibility(View.INVISIBLE);;
					
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
		// Delete clicks also reach this switch but match no case.
		switch (arg0.getId()) 
		{
		case R.id.pre:
			// Finishing leaves labels and photos in the static arrays, so the previous page still
			// has them.
			finish();
			break;
		case R.id.next:
			submitRegistration();
			break;

		default:
			break;
		}
	}

	
	/**
	 * 提交社区办事申请数据
	 */
	private void submitRegistration() {
		// When isUserLoggedIn returns false, nothing is sent.
		if (!isUserLoggedIn(SocalAllActivity.this))
			return;
		DataResponseHandler responseHandler = new DataResponseHandler(
				SocalAllActivity.this, true, false) {

			@Override
			public void handleResponse(String response) {
				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// A state of "1" is success; anything else shows the server's message.
				if (resp.getState().equals("1")) { // 提交成功
					startActivity(new Intent(SocalAllActivity.this, StepFinishActivity.class));
					LicenseTypeActivity.selectedType = 1;
					// Slots 0 to 6 are recycled and emptied after success.
					for (int i = 0; i < 7; i++) 
					{
						if (SocialTypeActivity.photos[i] != null) 
						{
							SocialTypeActivity.photos[i].recycle();
							SocialTypeActivity.photos[i] = null;
						}
					}
					
				
					
				} else { // 提交失败
					// Concatenating with "" turns a null message into the text "null" instead of
					// throwing.
					showToast(resp.getMessage() + "");
				}
			}

			@Override
			public void logFailure(Throwable error) {
				if(error!=null)
					LogUtil.error("MgqDataHandler", "===in  onFailure=="+error.getMessage());
				// The toast is shown even when error is null.
				showToast("网络连接失败");
			}
		};

		// Sex is coded 0 when labels[1] is null, empty or has neither character, 1 when it
		// contains 男 and 2 when it contains 女; 男 is tested first, so text holding both gives 1.
		int sex = 0;
		if(SocialTypeActivity.labels[1] != null && SocialTypeActivity.labels[1].length() > 0)
		if (SocialTypeActivity.labels[1].contains("男"))
			 sex = 1;
		else if(SocialTypeActivity.labels[1].contains("女"))
			sex = 2;
			
		RequestParams params = new RequestParams();
		params.put("commid", ((DemoApp)this.getApplicationContext()).commId);
		params.put("userid", PrefsUtil.getString(this, "user_id")); // 用户Id
		// servicetype is read from selectedType when the request is built.
		params.put("servicetype", String.valueOf(LicenseTypeActivity.selectedType));
		// Null labels become empty strings, so every field key is sent.
		params.put("name",nullToEmpty(SocialTypeActivity.labels[0]));
		params.put("sex", String.valueOf(sex));
		params.put("birthdate", nullToEmpty(SocialTypeActivity.labels[2]));
		params.put("nation", nullToEmpty(SocialTypeActivity.labels[3]));
		params.put("idnumber", nullToEmpty(SocialTypeActivity.labels[4]));
		params.put("telephone", nullToEmpty(SocialTypeActivity.labels[5]));
		params.put("edudegree", nullToEmpty(SocialTypeActivity.labels[6]));
		params.put("politicalstatus", nullToEmpty(SocialTypeActivity.labels[7]));
		params.put("marriage", nullToEmpty(SocialTypeActivity.labels[8]));
		params.put("presentaddress", nullToEmpty(SocialTypeActivity.labels[9]));
		params.put("registeredplace", nullToEmpty(SocialTypeActivity.labels[10]));
		
		// Only photos 0 to 2 are uploaded, and photo 0's field name depends on whether
		// selectedType is 21. The offsets 1, 2 and 3 keep the file names apart even when the clock
		// reads the same millisecond.
		if (SocialTypeActivity.photos[0] != null)
			params.put(LicenseTypeActivity.selectedType == 21?"filename16":"filename19", bitmapToStream(SocialTypeActivity.photos[0]),
					(System.currentTimeMillis() + 1) + ".jpg");
		if (SocialTypeActivity.photos[1] != null)
			params.put("filename17", bitmapToStream(SocialTypeActivity.photos[1]),
					(System.currentTimeMillis() + 2) + ".jpg");
		if (SocialTypeActivity.photos[2] != null)
			params.put("filename18", bitmapToStream(SocialTypeActivity.photos[2]),
					(System.currentTimeMillis() + 3) + ".jpg");
		
		RestClient.post(ApiConfig.addServiceApplyUrl, params, responseHandler);
	}
	
	String nullToEmpty(String value )
	{
		return(value == null) ? "" : value;
	}
	
	private static InputStream bitmapToStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Each photo is compressed to JPEG at quality 50 and held in memory as a byte array.
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return new ByteArrayInputStream(baos.toByteArray());
}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it does nothing on this page.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return false;
		
	}

}
