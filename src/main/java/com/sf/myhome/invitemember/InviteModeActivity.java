/*
 * Offers three ways to invite a family member to the house whose id arrives in the "houserId"
 * extra. The two app-based options are shown only when the app with the checked package is
 * installed. Each option passes houseId on, either to InviteManager.sendInvitation or to a new
 * SmsInviteDialog.
 */
package com.sf.myhome.invitemember;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.customview.SmsInviteDialog;
import com.sf.myhome.tools.PinyinUtil;

import unnamed.InviteManager;

/**
 * 选择邀请方式页面
 * 
 */
public class InviteModeActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;

	private TextView weixinView;
	private TextView qqView;
	private TextView messageView;
	private String houseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		setContentView(R.layout.invite_mode_activity_layout);
		initTitleBar("邀请家庭成员");

		// Same key that InviteActivity writes; houseId is null if the activity was started without
		// it.
		houseId = getIntent().getStringExtra("houserId");

		initViews();
	}

	public void initViews() {
		weixinView = (TextView) findViewById(R.id.invite_mode_activity_weixin);
		qqView = (TextView) findViewById(R.id.invite_mode_activity_qq);
		messageView = (TextView) findViewById(R.id.invite_mode_activity_message);

		weixinView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		messageView.setOnClickListener(this);

		if (PinyinUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
			qqView.setVisibility(View.VISIBLE);
		} else {
			qqView.setVisibility(View.GONE);
			// With the qq view gone, the weixin view's left margin is set to zero, which removes
			// the spacing before it.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) weixinView
					.getLayoutParams();
			params.leftMargin = 0;
			weixinView.setLayoutParams(params);
		}

		if (PinyinUtil.isAppInstalled(activity, "com.tencent.mm")) {
			weixinView.setVisibility(View.VISIBLE);
		} else {
			weixinView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.invite_mode_activity_weixin:
			// The weixin and qq calls differ only in the last argument, false here and true for
			// qq; both pass "2" and an empty string unchanged.
			InviteManager.sendInvitation(activity, houseId, "2", "", false);
			break;
		case R.id.invite_mode_activity_qq:
			InviteManager.sendInvitation(activity, houseId, "2", "", true);
			break;
		case R.id.invite_mode_activity_message:
			// SMS invites are handled entirely by the dialog, which gets only the context and
			// houseId.
			new SmsInviteDialog(activity, houseId);
			break;
		default:
			break;
		}
	}

}
