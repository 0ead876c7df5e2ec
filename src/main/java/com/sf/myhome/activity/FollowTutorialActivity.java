/*
 * Shows a two-section expandable tutorial whose steps are text rows with optional images, plus a
 * footer button that reveals an in-layout dialog for copying a WeChat id or sharing to WeChat
 * friends or Moments through the Umeng social SDK. onCreate reads the intent extras first, then
 * fills three parallel lists through initData and addGroup, and only then attaches an adapter that
 * reads those lists by group and child position. The dialog is a plain view toggled between
 * visible and invisible, and onBackPressed closes it before leaving the screen.
 */
package com.sf.myhome.activity;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.SingleImageShowActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

public class FollowTutorialActivity extends ExpandableListActivity implements
		OnClickListener {

	List<String> groups;

	/**
	 * Parallel to childImages: entry [g][c] here is the step text whose image resource is at the
	 * same indices there, and an image value of 0 means the step has no image.
	 */
	List<List<String>> childTexts;
	/**
	 * Child counts come from childTexts, so an image list may be longer than its text list but not
	 * shorter. The first group has 11 images for 10 texts, so its last image entry is never read.
	 */
	List<List<Integer>> childImages;

	TutorialAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_follow_tutorial);

		((TextView) findViewById(R.id.tv_title)).setText("如何获取红包口令");
		// Hides header controls this screen doesn't use, without collapsing their space.
		findViewById(R.id.filter).setVisibility(View.INVISIBLE);
		findViewById(R.id.more).setVisibility(View.INVISIBLE);
		findViewById(R.id.publisher).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These three clicks go to this activity's onClick, which dispatches on the view id.
		findViewById(R.id.copy_wechat).setOnClickListener(this);
		findViewById(R.id.share_friend).setOnClickListener(this);
		findViewById(R.id.share_friends).setOnClickListener(this);
		// Extras must be read here, before any dialog button can be pressed, because the copy and
		// share actions read the fields filled here.
		readIntentExtras();

		initData();

		Button btnGet = new Button(this);
		btnGet.setText("立即获取红包口令");
		btnGet.setTextColor(0xffffffff);
		btnGet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		btnGet.setBackgroundResource(R.drawable.selector_getpwd_button);
		// The footer is added before setAdapter on the next line, which older Android versions
		// require for footer views.
		getExpandableListView().addFooterView(btnGet);
		getExpandableListView().setAdapter(new TutorialAdapter());
		// A transparent cache color hint stops the list from drawing a solid background while it
		// scrolls.
		getExpandableListView().setCacheColorHint(0);

	}

	private void initData() {
		groups = new ArrayList<String>();
		childTexts = new ArrayList<List<String>>();
		childImages = new ArrayList<List<Integer>>();

		addGroup("第一招:复制商家名称自主搜索公众号(点我伸缩)", new String[] { "①进入抢红包页面",
				"②对哪个商家心动就点击哪个“抢”",
				"③点击\"关注商家获取红包口令\"",
				"④复制商家微信号", "现在要回到自己的微信咯",
				"⑤打开微信", "⑥添加朋友",
				"⑦粘贴（亲，我就是你刚刚复制的商家微信号哦）",
				"⑧搜索（不要怀疑，不要犹豫，马上）关注", "⑨duang的一下商家就把红包口令发送给您了哦~" },
				new Integer[] { 0, R.drawable.tutorial1_2,
						R.drawable.tutorial1_3, R.drawable.tutorial1_4, 0, 0,
						R.drawable.tutorial1_6, R.drawable.tutorial1_7,
						R.drawable.tutorial1_8, 0, 0 });
		addGroup("第二招:分享商家内容，微信内一键关注(点我伸缩)", new String[] {
				"①进入抢红包页面",
				"②对哪个商家心动就点击哪个“抢”",
				"③点击\"关注商家获取红包口令\"",
				"④分享给微信好友/分享到朋友圈", "现在要回到自己的微信咯^.^", "⑤打开微信",
				"⑥打开微信好友聊天窗口/朋友圈", "⑦点击分享内容",
				"⑧发布日期之后的蓝字即“商家微信公众号”（亲，我就是你心仪的商家哦）", "⑨（不要怀疑，不要犹豫，马上）关注",
				"⑩duang的一下商家就把红包口令发送给您了哦~" }, new Integer[] { 0,
				R.drawable.tutorial1_2, R.drawable.tutorial1_3,
				R.drawable.tutorial2_4, 0, 0, 0, R.drawable.tutorial2_7,
				R.drawable.tutorial2_8, 0, 0 });
	}

	/**
	 * Appends exactly one entry to each of groups, childTexts and childImages, so all three lists
	 * stay aligned by group index.
	 */
	private void addGroup(String groupName, String[] children,
			Integer[] images) {
		groups.add(groupName);

		List<String> childitem = new ArrayList<String>();
		int i = 0;
		for (; i < children.length; i++) {
			childitem.add(children[i]);
		}
		childTexts.add(childitem);

		List<Integer> imgItem = new ArrayList<Integer>();
		for (i = 0; i < images.length; i++) {
			imgItem.add(images[i]);
		}
		childImages.add(imgItem);
	}

	private String shareUrl;
	private String shareDesc;
	private String title;
	private String contentText;
	private String wechatId;

	private void readIntentExtras() {
		Intent intent = getIntent();
		contentText = intent.getStringExtra("content");
		shareUrl = intent.getStringExtra("shareurl");
		shareDesc = intent.getStringExtra("sharedesc");
		wechatId = intent.getStringExtra("wechat");

	}

	@Override
	public void onBackPressed() {
		// While the dialog is showing, Back only hides it; the activity finishes only on a press
		// with the dialog hidden.
		if (findViewById(R.id.dialog).getVisibility() == View.VISIBLE) {
			hideDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Reads the activity's lists directly and builds a new view on every call, ignoring
	 * convertView.
	 */
	class TutorialAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childTexts.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int arg0, int arg1) {
			// The child id is just the child position, so the same id appears in both groups;
			// hasStableIds returning false matches this.
			return arg1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childTexts.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastchild, View convertView, ViewGroup parent) {
			String string = childTexts.get(groupPosition).get(childPosition);
			// A value of 0 means no image. For example, child 0 of either group is 0, so it
			// renders as text only.
			final Integer src = childImages.get(groupPosition).get(childPosition);
			RelativeLayout layout = new RelativeLayout(
					getApplicationContext());

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			TextView tv = new TextView(getApplicationContext());
			// fixed id so the image can be placed below the text
			tv.setId(12345);
			tv.setText(string);
			tv.setPadding(10, 5, 10, 5);
			tv.setFocusable(false);
			tv.setClickable(false);
			layout.addView(tv);
			// With an image, the text view and the image are stacked in one RelativeLayout;
			// without one, the row is only the text view.
			if (src != 0) {
				ImageView imgView = new ImageView(getApplicationContext());
				imgView.setImageResource(src);
				// Places the image under the text view by its fixed id and centers it. The -1 is
				// RelativeLayout.TRUE, which enables the centering rule.
				params.addRule(RelativeLayout.BELOW, 12345);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				imgView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping an image opens it on its own screen, passing the drawable
						// resource id as the "img" extra.
						Intent intent = new Intent(FollowTutorialActivity.this, SingleImageShowActivity.class);
						intent.putExtra("img", src);
						startActivity(intent);
					}
				});
				layout.addView(imgView, params);
			}
			return layout;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String string = groups.get(groupPosition);
			return createGroupView(string);
		}

		/**
		 * Group header rows are created fresh on each call as black, left-aligned text with a wide
		 * left padding.
		 */
		public TextView createGroupView(String s) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView text = new TextView(FollowTutorialActivity.this);
			text.setLayoutParams(lp);
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			text.setPadding(50, 10, 0, 10);
			text.setTextColor(Color.BLACK);
			text.setText(s);
			return text;

		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}


	@Override
	public void onClick(View v) {
		// Each copy or share action hides the dialog afterwards. The cancel case hides a different
		// view, inputpassword, instead.
		switch (v.getId()) {
		case R.id.cancel:
			findViewById(R.id.inputpassword).setVisibility(View.GONE);
			break;
		case R.id.copy_wechat:
			copyWechatId();
			hideDialog();
			break;
		case R.id.share_friend:
			shareToWeixin();
			hideDialog();
			break;
		case R.id.share_friends:
			shareToWeixinCircle();
			hideDialog();
			break;
		}
	}

	void showDialog() {
		findViewById(R.id.dialog).setVisibility(View.VISIBLE);
	}

	void hideDialog() {
		findViewById(R.id.dialog).setVisibility(View.INVISIBLE);
	}

	void copyWechatId() {
		// Uses the older android.text.ClipboardManager, whose setText replaces the current clip
		// with the WeChat id from the intent.
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cmb.setText(wechatId);

		showToast("商家微信号已经复制，请打开微信搜索页粘贴即可搜索到商家公众号");
	}

	void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	void shareToWeixinCircle() {
		String appId = "YOUR_WECHAT_APP_ID";
		// Registers both a WeChat friend handler and a Moments handler (setToCircle) on every call
		// before posting. shareToWeixin does the same.
		UMWXHandler wxHandler = new UMWXHandler(this, appId);
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareDesc);
		// For Moments the title is set empty and shareDesc is the content; the friend share
		// instead uses shareDesc for both.
		circleMedia.setTitle("");
		UMImage image = new UMImage(this, R.drawable.logo);
		circleMedia.setShareImage(image);
		circleMedia.setTargetUrl(shareUrl);

		// The controller is looked up by the "com.umeng.share" descriptor; the media must be set
		// on it before postShare sends it.
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		mController.setShareMedia(circleMedia);

		mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,
				new SnsPostListener() {

					@Override
					public void onStart() {
						Toast.makeText(FollowTutorialActivity.this, "开始分享.",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA arg0, int eCode,
							SocializeEntity arg2) {
						// Code 200 counts as success and shows nothing. Code -101 adds an extra
						// message to the failure toast, and any other code shows just the code,
						// for example "分享失败[40000] ".
						if (eCode == 200) {
							return;
						}
						String eMsg = "";
						if (eCode == -101) {
							eMsg = "没有授权";
						}
						Toast.makeText(FollowTutorialActivity.this,
								"分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Follows the same register, build, set and post sequence as shareToWeixinCircle, but targets
	 * SHARE_MEDIA.WEIXIN with a WeiXinShareContent.
	 */
	void shareToWeixin() {
		String appId = "YOUR_WECHAT_APP_ID";

		UMWXHandler wxHandler = new UMWXHandler(this, appId);
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareDesc);
		weixinContent.setTitle(shareDesc);
		weixinContent.setTargetUrl(shareUrl);
		UMImage image = new UMImage(this, R.drawable.logo);
		weixinContent.setShareImage(image);

		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		mController.setShareMedia(weixinContent);
		mController.postShare(this, SHARE_MEDIA.WEIXIN, new SnsPostListener() {

			@Override
			public void onStart() {
				Toast.makeText(FollowTutorialActivity.this, "开始分享.",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA arg0, int eCode,
					SocializeEntity arg2) {
				// Same result handling as the Moments share: silent on 200, an extra message on
				// -101, and the bare code otherwise.
				if (eCode == 200) {
					return;
				}
				String eMsg = "";
				if (eCode == -101) {
					eMsg = "没有授权";
				}
				Toast.makeText(FollowTutorialActivity.this,
						"分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

}
