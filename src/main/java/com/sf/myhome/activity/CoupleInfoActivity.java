/*
 * Displays one coupon's details, with every value read as a String extra from the starting Intent.
 * Nothing is fetched except the image, which ImageLoader3 loads from the "url" extra. The "state"
 * code maps to a label: "2", "3" and "4" get fixed texts, and any other value is shown as it is.
 */
package com.sf.myhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.util.ImageLoader3;

public class CoupleInfoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_couple_info);
		((TextView)findViewById(R.id.tv_title)).setText("优惠券详情");
		// The shared title bar's filter, more and publisher controls do not apply to this screen,
		// so they are hidden.
		findViewById(R.id.filter).setVisibility(View.INVISIBLE);
		findViewById(R.id.more).setVisibility(View.INVISIBLE);
		findViewById(R.id.publisher).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		showCoupleInfo();
	}

	private void showCoupleInfo() {
		Intent i=getIntent();
		// Absent extras come back as null. Where they are concatenated, such as code or endtime,
		// the label shows the text "null".
		String goodsName=i.getStringExtra("title");
		String goodsDesc=i.getStringExtra("desc");
		String goodsCode=i.getStringExtra("code");
		String goodsValue=i.getStringExtra("value");
		String photoUrl=i.getStringExtra("url");
		String merchantName=i.getStringExtra("merchantname");
		String merchantAddr=i.getStringExtra("merchantaddr");
		String merchantPhone=i.getStringExtra("merchantphone");
		String endtime=i.getStringExtra("endtime");
		String state=i.getStringExtra("state");
		
		ImageView iv = ((ImageView) findViewById(R.id.business_img));
		// The red envelope resource is passed along with the photo URL into ImageBiew iv.
		ImageLoader3.displayImage(R.drawable.red_envelop, iv, photoUrl);
		((TextView) findViewById(R.id.couple_name)).setText(goodsName+",面值");
		((TextView) findViewById(R.id.couple_value)).setText(goodsValue);
		((TextView) findViewById(R.id.couple_desc)).setText(goodsDesc);
		((TextView) findViewById(R.id.couple_code)).setText("优惠券编码:"+goodsCode);

		((TextView) findViewById(R.id.business_name)).setText(merchantName);
		((TextView) findViewById(R.id.business_address)).setText(merchantAddr);
		((TextView) findViewById(R.id.business_expire)).setText("有效期至   " + endtime);
		((TextView) findViewById(R.id.business_phone)).setText(merchantPhone);
		
		// The constant is compared first, so a null state does not throw and falls through to the
		// last branch.
		if("2".equals(state)){
			((TextView) findViewById(R.id.couple_state)).setText("未兑换");
		}else if("3".equals(state)){
			((TextView) findViewById(R.id.couple_state)).setText("已兑换");
		}else if("4".equals(state)){
			((TextView) findViewById(R.id.couple_state)).setText("已过期");
		}else{
			((TextView) findViewById(R.id.couple_state)).setText(state);
		}
	}
}
