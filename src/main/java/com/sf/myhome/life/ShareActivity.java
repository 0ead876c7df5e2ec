/*
 * Shows a cover image and four share buttons, each passing a fixed numeric code to the one
 * ShareHelper created in onCreate. Activity results are handed on to the social library's SSO
 * handler. The qq button is shown only when the package checked in onCreate is installed, both
 * weixin buttons are always made visible, and qqFriendsView keeps the visibility its layout gives
 * it.
 */
package com.sf.myhome.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.h5.ShareHelper;
import com.sf.myhome.tools.PinyinUtil;
import com.sf.myhome.util.ImageLoader3;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity implements
		View.OnClickListener {

	private Activity activity;

	private TextView weixinView, weixinFriendsView, qqView, qqFriendsView; // 分享布局控件
	private ImageView shareImageView; // 封面图片控件
	/**
	 * Created in onCreate before the cover image and the click handlers use it, and read again in
	 * onActivityResult.
	 */
	ShareHelper shareHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		setContentView(R.layout.share_activity_layout);
		initTitleBar("分享");

		
		shareHelper = new ShareHelper(activity, false);
		
				
		// 初始化控件并设置监听
		weixinView = (TextView) findViewById(R.id.share_activity_weixin);
		weixinFriendsView = (TextView) findViewById(R.id.share_activity_weixin_friends);
		qqView = (TextView) findViewById(R.id.share_activity_qq);
		qqFriendsView = (TextView) findViewById(R.id.share_activity_qq_friends);
		shareImageView = (ImageView) findViewById(R.id.share_activity_img);

		weixinView.setOnClickListener(this);
		weixinFriendsView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		qqFriendsView.setOnClickListener(this);

		// 加载图片 动态替换
		ImageLoader3.displayImage(0, shareImageView, shareHelper.getShareImageUrl());

		shareHelper.socialService.getConfig().getSsoHandler(10086);

		// 判断是否安装QQ客户端
		if (PinyinUtil.isAppInstalled(activity, "com.tencent.mobileqq")) { // 安装
			qqView.setVisibility(View.VISIBLE);
		} else {
			// 卸载或者没有安装 那么将QQ分享隐藏
			qqView.setVisibility(View.GONE);
		}
		
		// 微信可以直接分享了
		weixinView.setVisibility(View.VISIBLE);
		weixinFriendsView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_activity_weixin:
			// Each code goes straight to ShareHelper.share, where its meaning is decided, so each
			// view must keep its own code.
			shareHelper.share(1);
			break;
		case R.id.share_activity_weixin_friends:
			shareHelper.share(0);
			break;
		case R.id.share_activity_qq:
			
			shareHelper.share(5);

			break;
		case R.id.share_activity_qq_friends:
			shareHelper.share(6);
			break;
		default:
			break;
		}
	}

	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	// The requestCode selects the SSO handler; if none is registered for that code the result
    	// is ignored, otherwise it is passed on so the handler can complete its authorization.
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// SSO授权回调
		UMSsoHandler ssoHandler = shareHelper.socialService.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
    }  
}
