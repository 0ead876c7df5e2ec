/*
 * Shows one user-submitted anomaly report passed in as a JSON string in the "value" extra: its
 * time, description, up to three thumbnails, an optional voice clip and an importance flag.
 * onCreate parses the JSON once into detail, and later handlers read anomaly_id and holder_tel
 * from it. The voice clip plays through a MediaPlayer that startPlayback rebuilds each time. The
 * playing flag and the play button's selected state track pause and resume until onCompletion
 * resets them. The action row toggles importance, opens a reply dialog, lists guarders or dials
 * the holder, and the two server calls report results by toast.
 */
package com.sf.myhome.guard;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.ImageShowActivity;
import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtil;

public class UserUnormalDetailActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, OnClickListener {

	/**
	 * Parsed report from the intent; it stays null if the extra is not valid JSON.
	 */
	JSONObject detail=null;
	/**
	 * URL of the last media entry with media_type 2 that the loop reaches; startPlayback streams
	 * from it.
	 */
	String mediaUrl=null;
	/**
	 * Mirrors the report's isimportant field. guard_0's icon follows it, and a tap sends 1 -
	 * isImportant, so 0 sends 1 and 1 sends 0.
	 */
	int isImportant=0;
	MediaPlayer mediaPlayer=null;
	/**
	 * Set once the player is prepared and started, and cleared on completion. While it is true the
	 * play button pauses or resumes instead of rebuilding the player.
	 */
	boolean playing=false;
	int playPosition=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_unormal_detail);
		((TextView) findViewById(R.id.tv_title)).setText("用户上传信息");
		// Logs an analytics event named after the title just set.
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title))
				.getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// The whole report arrives as one JSON string. Any missing field throws JSONException,
			// so the rest of this block is skipped and later views keep their layout defaults.
			detail = new JSONObject(getIntent().getStringExtra("value"));
			((TextView)findViewById(R.id.date)).setText(detail.getString("create_time"));
			((TextView)findViewById(R.id.content)).setText(detail.getString("anomaly_desc"));
			JSONArray media = detail.getJSONArray("media");
			int index=0;
			int count = media.length();
			// Entries with media_type 2 are audio and every other type is treated as an image.
			// Only three image slots exist, and the fourth image breaks the whole loop: with five
			// images and a clip listed last, the clip is never reached.
			for(int i=0;i<count;i++){
				JSONObject item = media.getJSONObject(i);
				if(item.getInt("media_type")==2){
					mediaUrl = item.getString("media_url");
					findViewById(R.id.play).setVisibility(View.VISIBLE);
				} else {
					if(index>=3){
						break;
					}
					ImageView iv = null;
					if(index==0){
						iv = (ImageView)findViewById(R.id.img0);
					}else if(index==1){
						iv = (ImageView)findViewById(R.id.img1);
					}else if(index==2){
						iv = (ImageView)findViewById(R.id.img2);
					}
					// The tag holds the full URL so onClick can open the viewer without re-reading
					// the JSON.
					iv.setTag(item.getString("media_url"));
					iv.setOnClickListener(this);
					ImageLoader3.loadImage(R.drawable.default_design, iv, item.getString("media_url"));
					index++;
				}
			}
			// guard_0 shows ic_pos_off only for 0; any other value shows ic_pos_on.
			isImportant = detail.getInt("isimportant");
			if(isImportant==0){
				((TextView)findViewById(R.id.guard_0)).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_pos_off,0);
			}else{
				((TextView)findViewById(R.id.guard_0)).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_pos_on,0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// These listeners are attached even when parsing failed.
		findViewById(R.id.play).setOnClickListener(this);
		findViewById(R.id.guard_0).setOnClickListener(this);
		findViewById(R.id.guard_1).setOnClickListener(this);
		findViewById(R.id.guard_2).setOnClickListener(this);
		findViewById(R.id.guard_3).setOnClickListener(this);
	}

	/**
	 * Always plays from the start with a fresh player, releasing the old one first. The stream is
	 * prepared asynchronously and starts once it is ready.
	 */
	void startPlayback(){
		// Any previous player is stopped and released before a new one replaces it, so only one
		// player holds the audio stream at a time.
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			// Playback starts only from onPrepared, and this is also where playing and the button
			// switch to the pause state.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					playing = true;
					((Button)findViewById(R.id.play)).setSelected(true);
					((Button)findViewById(R.id.play)).setText("暂停语音播放");
					mp.start();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					showToast("播放失败");
					// Returning false makes MediaPlayer go on to call onCompletion, which resets
					// the button and the playing flag.
					return false;
				}
			});
			mediaPlayer.reset();
			mediaPlayer.setDataSource(mediaUrl);
			// prepareAsync returns at once, so a stream that fails later is reported through
			// onError. setDataSource itself can throw the IOException caught below.
			mediaPlayer.prepareAsync();
		}catch(IOException ioe){
		    showToast("播放失败");
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		// While a clip is loaded, the button's selected state tells a pause from a resume. On the
		// first tap or after completion, the clip is rebuilt and played from the start.
		case R.id.play:
			if(playing){
				Button btn = (Button)findViewById(R.id.play);
				if(btn.isSelected()){
					btn.setSelected(false);
					((Button)findViewById(R.id.play)).setText("点击语音播放");
					mediaPlayer.pause();
					playPosition = mediaPlayer.getCurrentPosition();
				} else {
					btn.setSelected(true);
					((Button)findViewById(R.id.play)).setText("暂停语音播放");
					mediaPlayer.start();
				}
			} else {
				startPlayback();
			}
			break;
		case R.id.guard_0:
			// Sends the flipped value; the local flag and icon change only after the server
			// confirms.
			updateImportant(1-isImportant);
			break;
		case R.id.guard_1:
			showReplyDialog();
			break;
		case R.id.guard_2:
			try {
				Intent it = new Intent(this, GuarderListActivity.class);
				it.putExtra("type", 1);
				it.putExtra("anomaly_id", detail.getString("anomaly_id"));
				startActivity(it);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.guard_3:
			try {
				// ACTION_DIAL only fills the dialer with the holder's number; the user still
				// places the call.
				Intent phoneIntent =  new Intent("android.intent.action.DIAL",Uri.parse("tel:" + detail.getString("holder_tel")));  
				startActivity(phoneIntent); 
			} catch (JSONException e) {
				e.printStackTrace();
			}  
			break;
		case R.id.img0:
		case R.id.img1:
		case R.id.img2:
			// The viewer takes parallel lists. A one-entry list with an empty description and
			// phone, opened at index 0, shows just the tapped image.
			ArrayList<String> plist = new ArrayList<String>();
			ArrayList<String> desList = new ArrayList<String>();
			ArrayList<String> phoneList = new ArrayList<String>();
			plist.add((String) arg0.getTag());
			desList.add("");
			phoneList.add("");
			Intent it = new Intent(this, ImageShowActivity.class);
			it.putStringArrayListExtra("plist",plist);
			it.putStringArrayListExtra("desList", desList);
			it.putStringArrayListExtra("phoneList", phoneList);
			it.putExtra("index", 0);
			startActivity(it);
			break;
		}
	}
	
	/**
	 * One listener serves both dialog buttons. "left" just closes the dialog. "right" submits
	 * non-empty text and closes it, while empty text shows a toast and leaves the dialog open.
	 */
	void showReplyDialog(){
		final Dialog mDialog  =  new  Dialog(UserUnormalDetailActivity. this , R.style.dialog);
		OnClickListener ls = new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(R.id.right==arg0.getId()){
					String reply =((EditText)mDialog.findViewById(R.id.content)).getText().toString();
					if(reply.length()==0){
						showToast("请输入处理结果");
						return;
					}else{
						submitReply(reply);
					}
				}
				mDialog.dismiss();
			}
		};
		mDialog.setContentView(R.layout.dialog_forward);
		mDialog.findViewById(R.id.left).setOnClickListener(ls);
		mDialog.findViewById(R.id.right).setOnClickListener(ls);
		mDialog.show(); 
	}
	
	/**
	 * Returns without sending when isUserLoggedIn is false. Otherwise it posts anomaly_id, the
	 * reply text and the stored user_id. State "1" means success, and any other state shows the
	 * server's message.
	 */
	private void submitReply(String content) {
		if (!isUserLoggedIn(this)) {
			return;
		}
		DataResponseHandler responseHandler = new DataResponseHandler(
				this, true, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					UserUnormalDetailActivity.this.showToast("回复成功");
				} else {
					UserUnormalDetailActivity.this.showToast(resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				//意外处理
				UserUnormalDetailActivity.this.showToast("网络连接失败");
			}
		};

		RequestParams params = new RequestParams();
		try {
			// If detail lacks anomaly_id, the request is still sent without it.
			params.put("anomaly_id", detail.getString("anomaly_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("reply_content", content);
		params.put("userid", PrefsUtil.getString(this, "user_id"));
		RestClient.post(ApiConfig.replyAnomalyAltUrl, params, responseHandler);
	}
	
	/**
	 * Posts the new isimportant value as text, with anomaly_id, to replyAnomalyUrl rather than the
	 * reply endpoint. On state "1" the local flag is flipped from its current value and the icon
	 * redrawn.
	 */
	private void updateImportant(final int imp) {
		DataResponseHandler responseHandler = new DataResponseHandler(
				this, true, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);
				LogUtil.log("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					isImportant = 1 - isImportant;
					if(isImportant==0){
						((TextView)findViewById(R.id.guard_0)).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_pos_off,0);
					}else{
						((TextView)findViewById(R.id.guard_0)).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_pos_on,0);
					}
				} else {
					UserUnormalDetailActivity.this.showToast(resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable error) {
				//意外处理
				UserUnormalDetailActivity.this.showToast("网络连接失败");
			}
		};

		RequestParams params = new RequestParams();
		try {
			params.put("anomaly_id", detail.getString("anomaly_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("isimportant", ""+imp);
		RestClient.post(ApiConfig.replyAnomalyUrl, params, responseHandler);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the native player when the screen closes, whether or not it is still playing.
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Puts the play button back to its idle state, so the next tap goes through startPlayback
		// and starts from the beginning.
		playing = false;
		((Button)findViewById(R.id.play)).setSelected(false);
		((Button)findViewById(R.id.play)).setText("点击语音播放");
	}

}
