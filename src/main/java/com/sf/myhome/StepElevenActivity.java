/*
 * Shows every photo collected in the earlier steps as a grid of 16 thumbnails, lets the user
 * preview or delete each one, and submits the whole application to the server. Photos and text
 * answers come from the static thumbnails and labels arrays of ChooseThingsTypeActivity. Slot n is
 * displayed by the view with id thing_img_0 + 2n, and its delete button has the id just after it,
 * so the code depends on those generated ids being consecutive and alternating. submitForm packs
 * the labels into form fields and each non-null thumbnail into a JPEG file part, then posts them
 * with RestClient. On success it opens StepFinishActivity and clears both arrays so that a new
 * application starts empty.
 */
package com.sf.myhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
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

/**
 * 生育证办理 - 保存并提交
 */
public class StepElevenActivity extends BaseActivity implements View.OnClickListener{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_eleven);
		//页面标题
		((TextView) findViewById(R.id.tv_title)).setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：生育证");
				
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
		
		View.OnClickListener previewListener = new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Maps an image view back to its slot; for example, thing_img_0 + 6 gives 6 / 2 =
				// slot 3.
				int index = (arg0.getId() - R.id.thing_img_0) / 2;
				if(ChooseThingsTypeActivity.thumbnails[index]!=null)
				{
					SingleImageShowActivity.sharedBitmap = ChooseThingsTypeActivity.thumbnails[index];
			        Intent intent = new Intent(StepElevenActivity.this, SingleImageShowActivity.class);
			        startActivity(intent);
				}
				
			}
		};
		
		
		findViewById(R.id.next).setOnClickListener(this);
		//图片与删除按钮的id交替排列
		for(int i=R.id.thing_img_0; i<R.id.thing_img_16; i+=2)
		{
			
			// With consecutive ids the loop visits offsets 0, 2, ..., 30 from thing_img_0, which
			// are slots 0 to 15. A filled slot shows its bitmap, and an empty one hides its delete
			// button.
			if(ChooseThingsTypeActivity.thumbnails[(i-R.id.thing_img_0)/2]!=null)
			{
				((ImageView) findViewById(i)).setImageBitmap(ChooseThingsTypeActivity.thumbnails[(i-R.id.thing_img_0)/2]);
			}
			else
			{
				findViewById(i+1).setVisibility(View.INVISIBLE);
			}
			// Listeners are attached even for empty slots: the image listener checks for null
			// itself, and a hidden delete button cannot be tapped.
			findViewById(i+1).setOnClickListener(this);
			findViewById(i).setOnClickListener(previewListener);
		} 
		
	}

	@Override
	public void onClick(View arg0) {
		// Ids at odd offsets above thing_img_0 are handled as delete buttons. Each pair of ids maps to one
		// slot, counting from thing_img_0.
		if(arg0.getId() > R.id.thing_img_0 && arg0.getId() < R.id.thing_img_0 + 32 && (arg0.getId() - R.id.thing_img_0) % 2 == 1){
			// Example: id thing_img_0 + 5 has an odd offset, so it is the delete button for slot 5
			// / 2 = 2. The range check limits this to offsets 1 to 31, which are slots 0 to 15.
			final int index = (arg0.getId() - R.id.thing_img_0) / 2;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否删除该图片");
			builder.setTitle("温馨提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delete button is hidden whenever its slot is empty, so a bitmap is
					// expected here. Recycling frees its pixels before the slot is cleared, and
					// the image and button are then reset to the state onCreate shows for an empty
					// slot.
					ChooseThingsTypeActivity.thumbnails[index].recycle();
					ChooseThingsTypeActivity.thumbnails[index] = null;
					((ImageView) findViewById(R.id.thing_img_0+index*2)).setImageBitmap(null);
					findViewById(R.id.thing_img_0+index*2+1).setVisibility(View.INVISIBLE);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
			
		// A delete-button id matches neither case, so once the dialog is shown this switch does
		// nothing more for it.
		switch (arg0.getId()){
		case R.id.pre:
			finish();
			break;
		case R.id.next:
			//提交到服务器
			submitForm();
			break;
		}
		
	}
	private void submitForm()
	{
		// Only a logged-in user's form is sent; otherwise this method does nothing further.
		if(isUserLoggedIn(this))
		{
			
			DataResponseHandler responseHandler = new DataResponseHandler(this, true, false)
			{   
				@Override   
				public void handleResponse(String response) 
				{
					LogUtil.debug("MgqDataHandler", "response="+response);
					// The reply is JSON text parsed into a Resp, and a state of "1" means the
					// application was accepted; any other state shows the server's message.
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					if(resp.getState().equals("1"))
					{	//成功
						
						// The finish screen is started first, and then all 26 labels and 16
						// thumbnails are cleared, with each bitmap recycled, so no stale answer or
						// photo is carried into the next application.
						startActivity(new Intent(StepElevenActivity.this, StepFinishActivity.class));
						
						//清空输入框内容
						int i = 0;
						for(i = 0; i < 26; i++)
							ChooseThingsTypeActivity.labels[i] = "";
						for(i=0; i < 16; i++)
						{
							if(ChooseThingsTypeActivity.thumbnails[i]!=null)
							{
								ChooseThingsTypeActivity.thumbnails[i].recycle();
								ChooseThingsTypeActivity.thumbnails[i] = null;
							}
						}
						
					}  
					else
					{	//失败
						showToast(""+resp.getMessage());
					}
				}   
				
				@Override   
				public void logFailure(Throwable error)
				{
					// The error may be null, so it is only logged when present; the user sees the
					// same network failure toast in every case.
					if(error!=null)
						LogUtil.error("MgqDataHandler", "===in  onFailure=="+error.getMessage());
					showToast("网络连接失败");
				}  
	    	};
	    	
			//向服务器提交数据
	        RequestParams params = new RequestParams();  
	        // Every value below is sent as a plain form field keyed by the server's parameter
	        // name.
	        params.put("commid", ((DemoApp)getApplicationContext()).commId);
	        params.put("userid", PrefsUtil.getString(this, "user_id"));
	        //注册情况
			params.put("registcondition", ChooseThingsTypeActivity.labels[0]);
			// From here on, each pair of labels becomes one field joined by joinWithAt, and sex is
			// always the fixed value 1@2. The last menstrual time field always has "-" as its
			// first half; for example, label 21 = "x" gives "-@x".
			params.put("handleways", ChooseThingsTypeActivity.labels[1]);
			//业务类型
			params.put("servicetype", String.valueOf(LicenseTypeActivity.selectedType));
			//性别
			params.put("sex", "1@2");
			
			//2.个人基本情况
			//姓名
			params.put("name", joinWithAt(ChooseThingsTypeActivity.labels[2], ChooseThingsTypeActivity.labels[3]));
			//身份证号
			params.put("idnumber", joinWithAt(ChooseThingsTypeActivity.labels[4], ChooseThingsTypeActivity.labels[5]));
			//民族
			params.put("nation", joinWithAt(ChooseThingsTypeActivity.labels[6], ChooseThingsTypeActivity.labels[7]));
			//出生日期
			params.put("birthdate", joinWithAt(ChooseThingsTypeActivity.labels[8], ChooseThingsTypeActivity.labels[9]));
			//工作单位
			params.put("workdept", joinWithAt(ChooseThingsTypeActivity.labels[10], ChooseThingsTypeActivity.labels[11]));
			//单位性质
			params.put("companynature", joinWithAt(ChooseThingsTypeActivity.labels[12], ChooseThingsTypeActivity.labels[13]));
			//婚姻
			params.put("marriage", joinWithAt(ChooseThingsTypeActivity.labels[14], ChooseThingsTypeActivity.labels[15]));
			//户口性质
			params.put("registerednature", joinWithAt(ChooseThingsTypeActivity.labels[16], ChooseThingsTypeActivity.labels[17]));
			//婚姻时间
			params.put("marriagetime", joinWithAt(ChooseThingsTypeActivity.labels[18], ChooseThingsTypeActivity.labels[19]));
			//末次月经时间
			params.put("lastmensestime", joinWithAt("", ChooseThingsTypeActivity.labels[21]));
			//户口所在地
			params.put("registeredplace", joinWithAt(ChooseThingsTypeActivity.labels[22], ChooseThingsTypeActivity.labels[23]));
			//现住址
			params.put("presentaddress", joinWithAt(ChooseThingsTypeActivity.labels[24], ChooseThingsTypeActivity.labels[25]));
			
			//图片
			if(ChooseThingsTypeActivity.thumbnails[0]!=null)
				params.put("filename1", toJpegStream(ChooseThingsTypeActivity.thumbnails[0]), 1+System.currentTimeMillis() + ".jpg");   
			// Like slot 0 above, each non-null slot k becomes part filename(k+1). The file name
			// adds k+1 to the current time as a number, not as text: at millis 1000, slot 0 is
			// named 1001.jpg and slot 1 is named 1002.jpg.
			if(ChooseThingsTypeActivity.thumbnails[1]!=null)
				params.put("filename2", toJpegStream(ChooseThingsTypeActivity.thumbnails[1]), 2+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[2]!=null)
				params.put("filename3", toJpegStream(ChooseThingsTypeActivity.thumbnails[2]), 3+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[3]!=null)
				params.put("filename4", toJpegStream(ChooseThingsTypeActivity.thumbnails[3]), 4+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[4]!=null)
				params.put("filename5", toJpegStream(ChooseThingsTypeActivity.thumbnails[4]), 5+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[5]!=null)
				params.put("filename6", toJpegStream(ChooseThingsTypeActivity.thumbnails[5]), 6+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[6]!=null)
				params.put("filename7", toJpegStream(ChooseThingsTypeActivity.thumbnails[6]), 7+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[7]!=null)
				params.put("filename8", toJpegStream(ChooseThingsTypeActivity.thumbnails[7]), 8+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[8]!=null)
				params.put("filename9", toJpegStream(ChooseThingsTypeActivity.thumbnails[8]), 9+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[9]!=null)
				params.put("filename10", toJpegStream(ChooseThingsTypeActivity.thumbnails[9]), 10+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[10]!=null)
				params.put("filename11", toJpegStream(ChooseThingsTypeActivity.thumbnails[10]), 11+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[11]!=null)
				params.put("filename12", toJpegStream(ChooseThingsTypeActivity.thumbnails[11]), 12+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[12]!=null)
				params.put("filename13", toJpegStream(ChooseThingsTypeActivity.thumbnails[12]), 13+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[13]!=null)
				params.put("filename14", toJpegStream(ChooseThingsTypeActivity.thumbnails[13]), 14+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[14]!=null)
				params.put("filename15", toJpegStream(ChooseThingsTypeActivity.thumbnails[14]), 15+System.currentTimeMillis() + ".jpg");   
			if(ChooseThingsTypeActivity.thumbnails[15]!=null)
				params.put("filename16", toJpegStream(ChooseThingsTypeActivity.thumbnails[15]), 16+System.currentTimeMillis() + ".jpg");   
	        

	        // Posts everything to addServiceApplyUrl; the outcome is handled only in
	        // responseHandler above.
	        RestClient.post(ApiConfig.addServiceApplyUrl, params, responseHandler);
		}
	}
	private static InputStream toJpegStream(Bitmap bitmap) { 
		// Compresses at JPEG quality 50 into memory and returns a stream over a copy of those
		// bytes, so the whole encoded image stays in memory until the stream is read.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
	//用@符号连接两个文本，空文本以-代替
	String joinWithAt(String str0, String str1)
	{
		// Both inputs must be non-null, since length() is called on them. An empty side becomes
		// "-": for example, ("", "") gives "-@-", ("A", "") gives "A@-" and ("A", "B") gives
		// "A@B".
		if(str0.length() > 0 && str1.length() > 0)
			return new StringBuilder(String.valueOf(str0)).append("@").append(str1).toString();
		else if(str0.length() == 0 && str1.length() > 0)
			return "-@"+str1;
		else if(str0.length() > 0 && str1.length() == 0)
			return new StringBuilder(String.valueOf(str0)).append("@-").toString();
		else
			return "-@-";
	}
	
	/**
	 按下手机的回退键
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes only this screen and reports the key as handled; any other key returns
		// false so that default handling still runs.
		boolean ret = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		 	finish();
		} else {
			ret = false;
		}

		return ret;
	}

}
