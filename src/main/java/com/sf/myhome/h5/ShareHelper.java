/*
 * Wraps the Umeng social service for sharing the app and for WeChat login. The constructor fills
 * the title from app_name, the share text, the image URL from preferences and, if asked, the saved
 * share link; the setters can override these before share(type) is called. share builds WeChat
 * content for types 0 and 1, or plain text plus an image for other types, posts it, and shows the
 * result in a toast. loginWithWeixin runs OAuth and then fetches the profile. It saves the openid,
 * nickname and avatar to preferences and finally calls LoginApi.login.
 */
package com.sf.myhome.h5;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Map;

import unnamed.LoginApi;

/**
 * 友盟分享与微信登录。分享类型：0 微信朋友圈，1 微信好友，5 QQ，6 QQ空间
 */
public class ShareHelper {
	private final Activity activity;
	private final String shareTitle;
	/**
	 * Obtained once per helper from UMServiceFactory with the "com.umeng.share" descriptor. It is
	 * public, so callers can use the service directly.
	 */
	public UMSocialService socialService;
	private String shareSiteUrl;
	private String shareImageUrl;
	private String shareSinaText;

	/**
	 * @param useShareLink 分享链接用已取得的 share_link_url
	 */
	public ShareHelper(Activity activity, boolean useShareLink) {
		this.activity = activity;
		socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
		shareTitle = activity.getString(R.string.app_name);
		shareSinaText = "您的好友邀请您下载使用" + shareTitle + "APP";
		shareImageUrl = PrefsUtil.getString(activity, "current_pay_pic_url");
		// Without useShareLink, shareSiteUrl stays null until setShareSiteUrl is called, as
		// ExtensionActivity does.
		if (useShareLink) {
			shareSiteUrl = PrefsUtil.getString(activity, "share_link_url");
		}
	}

	public void setShareSiteUrl(String url) {
		shareSiteUrl = url;
	}

	public void setShareImageUrl(String url) {
		shareImageUrl = url;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareSinaText(String text) {
		shareSinaText = text;
	}

	public void share(int type) {
		SHARE_MEDIA platform;
		// When no image URL is saved, no image is attached.
		UMImage image = shareImageUrl == null ? null : new UMImage(activity, shareImageUrl);
		if (type == 0 || type == 1) {
			// Type 0 uses CircleShareContent for Moments and type 1 uses WeiXinShareContent for a
			// friend. Both carry the title, the text, the target URL and the image.
			WeiXinShareContent content = type == 0 ? new CircleShareContent() : new WeiXinShareContent();
			content.setTitle(shareTitle);
			content.setShareContent(shareSinaText);
			content.setTargetUrl(shareSiteUrl);
			content.setShareImage(image);
			socialService.setShareMedia(content);
			platform = type == 0 ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
		} else {
			// Other types append the site URL to the text, or send the text alone when the URL is
			// null. Type 5 goes to QQ, and any other value, not only 6, goes to QZONE.
			socialService.setShareContent(shareSiteUrl == null ? shareSinaText : shareSinaText + " " + shareSiteUrl);
			socialService.setShareMedia(image);
			platform = type == 5 ? SHARE_MEDIA.QQ : SHARE_MEDIA.QZONE;
		}
		socialService.postShare(activity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA media, int stCode, SocializeEntity entity) {
				// Status 200 means success. Any other code is shown in the toast, and -101 is
				// labelled as not authorised.
				if (stCode == 200) {
					Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "分享失败[" + stCode + "]" + (stCode == -101 ? "没有授权" : ""),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 微信授权登录：保存 openid、昵称与头像后以 openid 登录 */
	public void loginWithWeixin() {
		socialService.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The openid is saved before the profile fetch, so it stays stored even if the
				// fetch fails.
				final String openid = value.getString("openid");
				PrefsUtil.putString(activity, "openid", openid);
				socialService.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// A failed profile fetch shows a toast and stops, so login is not
						// attempted.
						if (status != 200 || info == null) {
							Toast.makeText(activity, "微信登录失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// String.valueOf turns a missing key into the text "null" rather than
						// null.
						String nickname = String.valueOf(info.get("nickname"));
						PrefsUtil.putString(activity, "weixin_user_nickname", nickname);
						PrefsUtil.putString(activity, "weixin_user_avatar", String.valueOf(info.get("headimgurl")));
						PrefsUtil.putString(activity, "user_login_style", "weixin");
						PrefsUtil.putBoolean(activity, "user_is_qq_or_weixin_login", true);
						// Login uses the openid and the nickname, and a new ProgressDialog is
						// created for each call.
						LoginApi.login(activity, (DemoApp) activity.getApplication(), new ProgressDialog(activity), openid, nickname);
					}
				});
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(activity, "微信授权失败", Toast.LENGTH_SHORT).show();
			}

			// Cancelling authorisation does nothing and shows no toast.
			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		});
	}
}
