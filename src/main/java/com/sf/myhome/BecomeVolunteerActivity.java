/*
 * Shows one charity project, fetched by the "id" intent extra, as either a volunteer sign-up or a
 * donation drive, and records the user's sign-up, like and share actions against it. loadDetail
 * posts the project id, keeps the first element of the response's "data" array in projectJson, and
 * fills the counters, texts, single-image pager and deadline state from it. onClick sends each
 * button to a handler; sign-up, like and share all go through submitAction, and each success calls
 * loadDetail again so the counters refresh. A share sets pendingShare, and onResume turns that
 * flag into a share-count request once the activity is back in front. The starting intent must
 * carry "id", "title" and "time" extras, because several paths read them without a null check.
 */
package com.sf.myhome;

import android.annotation.SuppressLint;
import unnamed.JsonUtil;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class BecomeVolunteerActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Assigned only after the first successful load, so the pager is empty before that.
	 */
	private ViewPager viewPager;
	/**
	 * Backing list for ImagePagerAdapter; each successful load clears it and adds one image.
	 */
	private List<ImageView> pageImages = new ArrayList<ImageView>();
	/**
	 * Index of the page whose indicator dot is highlighted; PageChangeListener uses it to reset
	 * that dot before moving the highlight.
	 */
	int currentPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view looked up below comes from this layout, so it must be set before any
		// findViewById call.
		setContentView(R.layout.activity_become_volunteer);
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		findViewById(R.id.middle).setOnClickListener(this);
		findViewById(R.id.wx).setOnClickListener(this);
		findViewById(R.id.wb).setOnClickListener(this);
		findViewById(R.id.tx_wb).setOnClickListener(this);
		findViewById(R.id.head).setOnClickListener(this);
		findViewById(R.id.bottom).setOnClickListener(this);
		
		findViewById(R.id.text_0).setOnClickListener(this);
		findViewById(R.id.text_1).setOnClickListener(this);
		findViewById(R.id.text_2).setOnClickListener(this);
		
		// The request runs asynchronously, so the rest of onCreate finishes before projectJson is
		// set; onClick guards against that window.
		loadDetail(true);
		findViewById(R.id.ibBack).setOnClickListener(this);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		
		// 微信分享
		String appId = "YOUR_WECHAT_APP_ID";
		// Two handlers share one app id: this one shares to single chats, and the one below, with
		// setToCircle(true), shares to the moments feed.
		UMWXHandler wxHandler = new UMWXHandler(this, appId);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// mController is a field initializer, so it already exists here, before onCreate registers
		// the Sina and Tencent Weibo SSO handlers on it.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	/**
	 * This stays null until the first successful load; until then the click handlers that read it
	 * do nothing.
	 */
	JSONObject projectJson;

	/**
	 * show is passed to DataResponseHandler's first flag; onCreate and submitAction both pass
	 * true.
	 */
	private void loadDetail(boolean show) {
		DataResponseHandler responseHandler = new DataResponseHandler(this, show,
				false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.info("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// State "1" means the detail arrived; any other state only shows the server's
				// message, and projectJson keeps its previous value.
				if (resp.getState().equals("1")) {
					try {
						String text,text1,text2,text3;
						// projectJson is assigned before any field is read, so if a key is missing
						// later, the JSONException stops the rest of the screen update but
						// projectJson stays non-null.
						projectJson = new JSONObject(response).getJSONArray(
								"data").getJSONObject(0);
						// Type 1 sets the screen up as a volunteer sign-up, and any other value as
						// a donation drive; the same "type" check decides what the left button
						// does in onClick.
						if(projectJson.getInt("type")==1){
							((TextView) findViewById(R.id.tv_title)).setText("志愿者报名");
							
							 // With "12" volunteers, text is "已报名 12 人" (length 8), so the span
							 // [3, 6) colours " 12", the space before the number included.
							 text = "已报名 " + projectJson.getString("havevolunteers")
									+ " 人";
							SpannableStringBuilder style = new SpannableStringBuilder(
									text);
							// The span starts at 3 because the prefix before the number has three
							// characters including its trailing space, and the end, length minus
							// 2, drops the trailing space and unit character.
							style.setSpan(new ForegroundColorSpan(Color.rgb(0xe5,
									0x67, 0x14)), 3, text.length() - 2,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							((TextView) findViewById(R.id.info_3)).setText(style);
							
							
							((TextView) findViewById(R.id.info_0)).setText("需要 "
									+ projectJson.getString("planvolunteers") + "人");
							
							((Button) findViewById(R.id.left)).setText("我要报名");
						}else{
							((TextView) findViewById(R.id.tv_title)).setText("公益捐赠");
							
							 // This prefix has only two characters, so the span starts at 2: for
							 // "500", text1 is "已筹 500 元" (length 8) and [2, 6) colours " 500".
							 text1 = "已筹 " + projectJson.getString("havemoney")
									+ " 元";
							SpannableStringBuilder style = new SpannableStringBuilder(
									text1);
							style.setSpan(new ForegroundColorSpan(Color.rgb(0xe5,
									0x67, 0x14)), 2, text1.length() - 2,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							((TextView) findViewById(R.id.info_3)).setText(style);
							
							
							((TextView) findViewById(R.id.info_0)).setText("筹款 "
									+ projectJson.getString("planmoney") + "元");
							
							((Button) findViewById(R.id.left)).setText("我要捐款");
						}
						// The Umeng analytics event id is the title text just set, so volunteer
						// and donation screens are counted as separate events.
						MobclickAgent.onEvent(BecomeVolunteerActivity.this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
						
						 // With "7" likes, text2 is "点赞 7 人" (length 6), and the span [3, 4)
						 // colours exactly "7".
						 text2 = "点赞 " + projectJson.getString("praisenum")
								+ " 人";
						SpannableStringBuilder style = new SpannableStringBuilder(
								text2);
						style.setSpan(new ForegroundColorSpan(Color.rgb(0xe5,
								0x67, 0x14)), 3, text2.length() - 2,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						((TextView) findViewById(R.id.info_1)).setText(style);
						
						text3 = "分享 " + projectJson.getString("sharenum")
								+ " 次";
						style = new SpannableStringBuilder(
								text3);
						style.setSpan(new ForegroundColorSpan(Color.rgb(0xe5,
								0x67, 0x14)), 3, text3.length() - 2,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						((TextView) findViewById(R.id.info_2)).setText(style);
						
						
						
						((TextView) findViewById(R.id.text_0)).setText(projectJson.getString("brief"));
						((TextView) findViewById(R.id.text_1)).setText("项目详情\n"+projectJson.getString("details"));
						((TextView) findViewById(R.id.text_2)).setText("项目发起机构\n"+projectJson.getString("receiveorg"));
						
						// The URL is kept as the view's tag, and this activity handles clicks on
						// the view, although onClick has no case for it and falls to default.
						String imageUrl = projectJson.getString("bigpic");
						ImageView imageView = new ImageView(
								BecomeVolunteerActivity.this);
						imageView.setBackgroundColor(Color.LTGRAY);
						imageView.setTag(imageUrl);
						imageView.setOnClickListener(BecomeVolunteerActivity.this);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Every successful load replaces the image in the list and installs a
						// new adapter over it. loadDetail runs again after each successful action,
						// so the list keeps a single image across reloads.
						pageImages.clear();
						pageImages.add(imageView);
						ImageLoader3.display(R.drawable.default_design, imageView,
								imageUrl);
						
						
						// A new adapter is set on every load, so the pager rebuilds from the
						// refreshed pageImages instead of showing a stale view.
						viewPager = (ViewPager) findViewById(R.id.vp);
						viewPager.setOnPageChangeListener(new PageChangeListener());
						viewPager.setAdapter(new ImagePagerAdapter());

						
						((TextView) findViewById(R.id.title)).setText(getIntent().getExtras().getString("title"));
						((TextView) findViewById(R.id.time)).setText("活动截止: "+getIntent().getExtras().getString("time"));
						
						// "time" is compared as text against today's date in yyyy-MM-dd form,
						// which matches calendar order only when the extra uses the same
						// zero-padded year-month-day format.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 
						Date date=new Date();
						String currentDate=sdf.format(date); 
						// Past the deadline the three action buttons lose their listeners and are
						// drawn selected; nothing re-registers the listeners on later reloads.
						if(currentDate.compareTo(getIntent().getExtras().getString("time"))>0){
							((Button) findViewById(R.id.left)).setOnClickListener(null);
							((Button) findViewById(R.id.middle)).setOnClickListener(null);
							((Button) findViewById(R.id.right)).setOnClickListener(null);
							((Button) findViewById(R.id.left)).setSelected(true);
							((Button) findViewById(R.id.middle)).setSelected(true);
							((Button) findViewById(R.id.right)).setSelected(true);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void onFailed(Throwable error) {
				// A network failure leaves projectJson unchanged, so a failed first load keeps the
				// guarded buttons inactive.
				LogUtil.error("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}
		};
		// The project id comes straight from the intent extras; a missing "id" extra fails here
		// before any request is sent.
		RequestParams params = new RequestParams();
		params.put("projectid", getIntent().getExtras().getString("id"));
		RestClient.post(ApiConfig.getProjectDescUrl, params, responseHandler);
	}

	/**
	 * A one-page adapter over pageImages that uses the older View-container PagerAdapter
	 * callbacks.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageImages.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * The page object is the ImageView itself, which is why isViewFromObject below can compare
		 * by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageImages.get(position));
			return pageImages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved; the page is rebuilt from the next loadDetail response.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Only onPageSelected does anything; it moves the highlighted indicator dot.
	 */
	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// page indicator dots use consecutive view ids
			findViewById(currentPage + R.id.dot_0).setBackgroundResource(
					R.drawable.dot_normal_2);
			// The old dot is reset before currentPage changes, so exactly one dot carries the
			// focused drawable.
			currentPage = position;
			findViewById(currentPage + R.id.dot_0).setBackgroundResource(
					R.drawable.dot_focused_2);

		}

	}

	/**
	 * Handles every view that registers this activity as its listener, including the gender
	 * buttons of the volunteer dialog.
	 */
	@Override
	public void onClick(View arg0) {
		// Any click, including one on a share button, hides the share panel first.
		findViewById(R.id.share_layout).setVisibility(View.INVISIBLE);
		// Only the donate/sign-up button and the three share buttons need project data; like, back
		// and the panel toggle still work before the first load.
		if (projectJson == null && (arg0.getId() == R.id.left || arg0.getId() == R.id.wx
				|| arg0.getId() == R.id.wb || arg0.getId() == R.id.tx_wb))
			return;
		switch (arg0.getId()) {
		// maleButton and femaleButton are set by showVolunteerDialog, and these cases can only be
		// reached through that dialog's buttons.
		case R.id.male:
			gender = 1;
			maleButton.setSelected(true);
			femaleButton.setSelected(false);
			break;
		case R.id.famale:
			gender = 2;
			maleButton.setSelected(false);
			femaleButton.setSelected(true);
			break;
		// The title's right button and the middle button both send a like (type 1).
		case R.id.titleRight:
		case R.id.middle:
			submitAction(1, true);
			break;
		case R.id.left:
			try {
				// Type 1 signs up as a volunteer and any other type opens the donation screen,
				// each unless its target is already reached.
				if(projectJson.getInt("type")==1){
					// With 20 planned and 20 signed up, the check is true and only the "full"
					// toast appears; at 19 the sign-up goes to submitAction.
					if (projectJson.getInt("havevolunteers") >= projectJson.getInt("planvolunteers")) {
						showToast("报名人数已满，感谢您参与");
					} else {
						submitAction(0, true);
					}
				}else{
					// With a target of 1000 and 1000 raised, only the "done" toast appears; at 999
					// the donation screen opens.
					if(projectJson.getInt("planmoney")<=projectJson.getInt("havemoney")){
						showToast("筹款已经完成，感谢您参与");
					}else{
						// The goods-donation contact details are joined into one multi-line text
						// that GongYiPayActivity receives as the "text" extra.
						String text = "物品捐赠通道";
						text += "\n收件人: " + projectJson.getString("goodsreceiver");
						text += "\n联系电话: " + projectJson.getString("goodstele");
						text += "\n邮编: " + projectJson.getString("goodszipcode");
						text += "\n收件地址: " + projectJson.getString("goodsaddress");
						Intent intent = new Intent(this, GongYiPayActivity.class);
						intent.putExtra("id", getIntent().getExtras().getString("id"));
						intent.putExtra("text", text);
						intent.putExtra("tel", projectJson.getString("goodstele"));
						startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case R.id.ibBack:
			finish();
			break;
		case R.id.right:
			// Opens and closes the share panel that holds the WeChat and Weibo buttons.
			View view = findViewById(R.id.share_layout);
			if (view.getVisibility() == View.INVISIBLE)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.INVISIBLE);

			break;
		case R.id.wx:
			// Whatever text was gathered before a JSONException is still shared; with no fields
			// read, text stays empty.
			String text = "";
			try {
				text += projectJson.getString("brief");
				text += "项目详情：\n"+projectJson.getString("details");
				text += "项目发起机构：\n"+projectJson.getString("receiveorg");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 设置微信分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			// The WeChat text joins brief, details and organisation with no newline between the
			// brief and the next heading, unlike the Weibo texts below.
			weixinContent.setShareContent(text);
			// 设置分享标题
			weixinContent.setTitle(getIntent().getExtras().getString("title"));

			mController.setShareMedia(weixinContent);
			mController.postShare(this, SHARE_MEDIA.WEIXIN,
					new SnsPostListener() {

						@Override
						public void onStart() {
							Toast.makeText(BecomeVolunteerActivity.this,
									"开始分享.", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(SHARE_MEDIA arg0, int eCode,
								SocializeEntity arg2) {
							// 200 counts as success; -101 gets a "not authorised" label, and any
							// other code shows only its number.
							if (eCode == 200) {
								Toast.makeText(BecomeVolunteerActivity.this,
										"分享成功.", Toast.LENGTH_SHORT).show();
							} else {
								String eMsg = "";
								if (eCode == -101) {
									eMsg = "没有授权";
								}
								Toast.makeText(
										BecomeVolunteerActivity.this,
										"分享失败[" + eCode + "] " + eMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			// Set after postShare is called, so the next onResume reports a share to the server
			// whatever the share callback reports.
			pendingShare=true;
			break;
		case R.id.wb:
			// The Weibo branches set the flag before building content; onResume reads it only
			// after the user returns, so the order within the branch does not matter.
			pendingShare=true;
			String text1="";
			
			try {
				text1 += projectJson.getString("brief");
				text1 += "\n项目详情："+projectJson.getString("details");
				text1 += "\n项目发起机构："+projectJson.getString("receiveorg");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 设置文字
			mController.setShareContent(text1);
			// 设置分享图片, 参数2为图片的url地址
			try {
				// If "bigpic" is missing, the media set by any earlier share stays on the shared
				// controller.
				mController.setShareMedia(new UMImage(BecomeVolunteerActivity.this, projectJson.getString("bigpic")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This listener ignores the result; the share count is recorded through pendingShare
			// in onResume instead.
			mController.postShare(BecomeVolunteerActivity.this, SHARE_MEDIA.SINA, new SnsPostListener() {
				@Override
				public void onStart() {
				}
				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
				}
			});
			break;
		case R.id.tx_wb:
			// Tencent Weibo uses the same text and image as the Sina branch; only the platform
			// passed to postShare differs.
			pendingShare=true;
			String text2="";
			try {
				text2 += projectJson.getString("brief");
				text2 += "\n项目详情："+projectJson.getString("details");
				text2 += "\n项目发起机构："+projectJson.getString("receiveorg");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 设置文字
			mController.setShareContent(text2);
			// 设置分享图片, 参数2为图片的url地址
			try {
				mController.setShareMedia(new UMImage(BecomeVolunteerActivity.this, projectJson.getString("bigpic")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mController.postShare(BecomeVolunteerActivity.this, SHARE_MEDIA.TENCENT, new SnsPostListener() {
				@Override
				public void onStart() {
				}
				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Set only when showVolunteerDialog runs; the gender cases in onClick dereference them.
	 */
	Button maleButton, femaleButton;
	/**
	 * Sex code sent with a volunteer registration: 1 for the male button, 2 for the female button.
	 */
	int gender = 1;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the request, so one return from a share sends one share
		// report (type 2) without a progress display.
		if (pendingShare) {
			pendingShare = false;
			submitAction(2, false);
		}
	}

	/**
	 * Registers the user as a volunteer; sign-up itself is not sent here, so after the success
	 * toast the user taps the sign-up button again, and submitAction now finds the saved
	 * "volunteerid".
	 */
	void showVolunteerDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_volunteer);
		// Name and phone are prefilled from saved preferences; age and remark start empty.
		String name=PrefsUtil.get(this, "username");
		String mobile=PrefsUtil.get(this, "mobile");
		((EditText) dialog.findViewById(R.id.info_0)).setText(name);
		((EditText) dialog.findViewById(R.id.info_1)).setText(mobile);
		maleButton = (Button) dialog.findViewById(R.id.male);
		femaleButton = (Button) dialog.findViewById(R.id.famale);
		// The dialog opens with male shown as selected, while gender keeps whatever value it last
		// had.
		maleButton.setSelected(true);
		maleButton.setOnClickListener(this);
		femaleButton.setOnClickListener(this);
		dialog.findViewById(R.id.logout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String name = ((EditText) dialog
								.findViewById(R.id.info_0)).getText()
								.toString();
						String contact = ((EditText) dialog
								.findViewById(R.id.info_1)).getText()
								.toString();
						String age = ((EditText) dialog
								.findViewById(R.id.info_3)).getText()
								.toString();
						String remark = ((EditText) dialog
								.findViewById(R.id.info_4)).getText()
								.toString();
						// All four fields must be non-empty; otherwise the dialog stays open and
						// only a toast appears.
						if (name.length() == 0 || contact.length() == 0
								|| age.length() == 0 || remark.length() == 0) {
							showToast("所有信息不能为空");
						} else {
							// The dialog closes before the request, so a server error cannot be
							// corrected inside it.
							dialog.dismiss();
							DataResponseHandler responseHandler = new DataResponseHandler(
									BecomeVolunteerActivity.this, true, false) {
								@Override
								public void handleResponse(String response) {
									LogUtil.info("MgqDataHandler", "response="
											+ response);
									Resp resp = JsonUtil.parseObject(response,
											Resp.class);
									if (resp.getState().equals("1")) {
										try {
											// The response's "data" string is stored as this
											// user's volunteer id and used by submitAction for
											// later actions.
											String volunteer = new JSONObject(
													response)
													.getString("data");
											PrefsUtil
													.put(BecomeVolunteerActivity.this,
															"volunteerid",
															volunteer);
											showToast("恭喜您，可以报名了");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										showToast("" + resp.getMessage());
									}
								}

								@Override
								public void onFailed(Throwable error) {
									LogUtil.error("MgqDataHandler",
											"===in  onFailure==" + error.getMessage());
									showToast("网络连接失败");
								}
							};
							RequestParams params = new RequestParams();
							// "holderid" is the logged-in user's id from preferences, separate
							// from the volunteer id returned by the server.
							params.put("holderid",
									PrefsUtil.get(BecomeVolunteerActivity.this,
											"user_id"));
							params.put("contact", contact);
							// gender travels as its number as a string, "1" or "2".
							params.put("sex", String.valueOf(gender));
							params.put("age", age);
							params.put("name", name);
							params.put("remark", remark);
							RestClient.post(ApiConfig.addVolunteerUrl, params,
									responseHandler);
						}
					}
				});
		dialog.show();
	}

	/**
	 * Sends one action for this project: type 0 signs up, 1 likes and 2 records a share; show is
	 * passed to the response handler's first flag.
	 */
	private void submitAction(final int type, boolean show) {
		// isUserLoggedIn comes from BaseActivity; when it returns false, nothing is sent.
		if (!isUserLoggedIn(this))
			return;
		// Sign-up needs a registered volunteer id, so without one the registration dialog opens
		// and the request is skipped.
		if (type == 0) {
			String volunteer = PrefsUtil.get(this, "volunteerid");
			if (volunteer == null || volunteer.length() == 0) {
				showVolunteerDialog();
				return;
			}
		}
		DataResponseHandler responseHandler = new DataResponseHandler(this,
				show, false) {

			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.info("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// State "2" means this user already did this action, and each type gets its own
				// "already" toast.
				if (resp.getState().equals("2")) {
					if (type == 0) {
						showToast("您已经报名");
					} else if (type == 1) {
						showToast("您已经赞过");
					} else if (type == 2) {
						showToast("您已经分享过");
					}
				} else if (resp.getState().equals("1")) {
					if (type == 0) {
						showToast("报名成功");
					} else if (type == 1) {
						showToast("点赞成功");
					} else if (type == 2) {
						showToast("分享成功");
					}
					// Only a successful action reloads the detail, so the counters on screen pick
					// up the new value.
					loadDetail(true);
				} else {
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void onFailed(Throwable error) {
				LogUtil.error("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("网络连接失败");
			}
		};
		// Likes and shares fall back to the user id when there is no volunteer id; sign-ups never
		// reach the fallback because of the check above.
		String volunteer = PrefsUtil
				.get(BecomeVolunteerActivity.this, "volunteerid");
		if (volunteer == null || volunteer.length() == 0) {
			volunteer = PrefsUtil.get(BecomeVolunteerActivity.this, "user_id");
		}
		// Without either id the request is not sent and the visitor gets a toast.
		if (volunteer == null || volunteer.length() == 0) {
			showToast("游客无法参与");
			return;
		}
		RequestParams params = new RequestParams();
		// The "type" parameter is always "3" regardless of the action; the action itself is
		// carried by the three counters below.
		params.put("type", "3");
		params.put("projectid", getIntent().getExtras().getString("id"));
		params.put("volunteerid", volunteer);

		// Exactly one counter is "1": type 0 sets havevolunteers, 1 sets praisenum, and 2 or any
		// other value sets sharenum.
		if (type == 0) {
			params.put("havevolunteers", "1");
			params.put("praisenum", "0");
			params.put("sharenum", "0");
		} else if (type == 1) {
			params.put("havevolunteers", "0");
			params.put("praisenum", "1");
			params.put("sharenum", "0");
		} else {
			params.put("havevolunteers", "0");
			params.put("praisenum", "0");
			params.put("sharenum", "1");
		}

		// Every action type posts to the same endpoint; only the counter parameters differ.
		RestClient.post(ApiConfig.addWelfareActionUrl, params, responseHandler);
	}
	
	/**
	 * Initialised when the instance is created, before onCreate; the share buttons and the SSO
	 * setup in onCreate all work on this one controller.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Set by a share button and cleared in onResume, which turns it into one share-count request.
	 */
	boolean pendingShare=false;

}
