/*
 * Lists the expert questions and replies for the item named by the Intent's "itemid" extra, and
 * lets a logged-in user post a new question. onCreate sets up a pull-up-to-refresh list backed by
 * QueryAdapter and calls loadData. The pull gesture and a successful submitQuestion both call
 * loadData again, which replaces the questions array and refreshes the adapter. The back and send
 * buttons share one onClick dispatcher.
 */
package com.sf.myhome;

import android.content.Context;
import unnamed.JsonUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryOnlineActivity extends BaseActivity implements OnClickListener {
	QueryAdapter adapter;
	/**
	 * Replaced whole by each successful load; while it is null, getCount reports 0.
	 */
	JSONArray questions = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_query_online);

		((TextView) findViewById(R.id.tv_title)).setText("咨询专家");
		MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

		findViewById(R.id.ibBack).setOnClickListener(this);
		findViewById(R.id.btLogin).setOnClickListener(this);

		PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling up from the bottom triggers a reload. The pull passes false, so no progress
		// dialog covers the list.
		refreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});

		ListView listview = refreshListView.getRefreshableView();

		adapter = new QueryAdapter();
		listview.setAdapter(adapter);

		loadData(true);
	}

	/**
	 * showDialog is passed to DataResponseHandler: true for the first load and after a post, false
	 * for pulls.
	 */
	private void loadData(boolean showDialog) {
		DataResponseHandler responseHandler = new DataResponseHandler(this, showDialog, false) {
			@Override
			public void handleResponse(String response) {
				super.handleResponse(response);

				LogUtil.debug("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				if (resp.getState().equals("1")) {
					try {
						JSONObject json = new JSONObject(response);
						questions = json.getJSONArray("data");
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast("" + resp.getMessage());
				}

				// onRefreshComplete runs on a "1" state, on any other state and in logFailure, so
				// the pull indicator stops after a result of either kind.
				PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
				refreshListView.onRefreshComplete();
			}

			@Override
			public void logFailure(Throwable error) {
				LogUtil.error("MgqDataHandler", "===in  onFailure==" + error.getMessage());
				showToast("连接网络失败请检查网络");
				PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
				refreshListView.onRefreshComplete();

			}
		};

		RequestParams params = new RequestParams();
		params.put("itemid", getIntent().getExtras().getString("itemid"));
		// lastrecordid stays "0", so a pull reloads the same first page and replaces the list
		// instead of appending older entries.
		params.put("lastrecordid", "0");
		RestClient.get(ApiConfig.queryConsultUrl, params, responseHandler);
	}

	private void submitQuestion() {
		// Nothing happens unless isUserLoggedIn returns true. Empty text is rejected with a toast
		// before any request is made.
		if (isUserLoggedIn(this)) {
			String content = ((EditText) findViewById(R.id.content)).getText().toString();
			if (content.length() == 0) {
				showToast("请输入咨询内容");
				return;
			}

			DataResponseHandler responseHandler = new DataResponseHandler(this, true, false) {
				@Override
				public void handleResponse(String response) {
					super.handleResponse(response);

					LogUtil.debug("MgqDataHandler", "response=" + response);
					Resp resp = JsonUtil.parseObject(response, Resp.class);
					if (resp.getState().equals("1")) {
						// A successful post reloads the list with a dialog, so the new question
						// appears.
						loadData(true);
					} else {
						showToast("" + resp.getMessage());
					}
				}

				@Override
				public void logFailure(Throwable error) {
					LogUtil.error("MgqDataHandler", "===in  onFailure==" + error.getMessage());
					showToast("连接网络失败请检查网络");
				}
			};

			RequestParams params = new RequestParams();
			params.put("itemid", getIntent().getExtras().getString("itemid"));
			params.put("content", content);
			params.put("userid", PrefsUtil.getString(this, "user_id"));
			RestClient.get(ApiConfig.publishConsultUrl, params, responseHandler);

			// The keyboard is hidden and the field cleared right after the request is sent, before
			// its outcome is known. A failed post therefore leaves no text to resend.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.content)).getWindowToken(), 0);
			((EditText) findViewById(R.id.content)).setText("");
		}
	}

	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.ibBack:
			finish();
			break;
        case R.id.btLogin:
        	submitQuestion();
        	break;
		default:
			break;
		}
	}

	class QueryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return questions == null ? 0 : questions.length();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; getView reads rows from questions by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_comment, null);

				holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.askView = (TextView) convertView.findViewById(R.id.ask);
				holder.replyView = (TextView) convertView.findViewById(R.id.reply);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// A missing key or "subdata" array skips the rest of the bind, so a recycled row
				// can keep the text and visibility of its previous question.
				JSONObject el = questions.getJSONObject(position);

				ImageLoader3.display(R.drawable.default_design, holder.iconView, el.getString("headurl"));
				holder.titleView.setText(el.getString("holdername"));
				holder.timeView.setText(el.getString("createtime"));
				holder.askView.setText(el.getString("content"));

				JSONArray replies = el.getJSONArray("subdata");
				// Replies are joined in order with a blank line between them and no trailing
				// separator; two replies A and B give A, a blank line, then B. When there are no
				// replies, both the reply text and its arrow are hidden.
				if (replies.length() > 0) {
					holder.arrowView.setVisibility(View.VISIBLE);
					holder.replyView.setVisibility(View.VISIBLE);
					StringBuffer tmp = new StringBuffer();
					for (int i=0, iLen = replies.length(); i<iLen; i++) {
						tmp.append(replies.getJSONObject(i).getString("interactivecontent"));
						if (i < iLen -1)
							tmp.append("\n\n");
					}
					holder.replyView.setText(tmp.toString());
				} else {
					holder.replyView.setVisibility(View.GONE);
					holder.arrowView.setVisibility(View.GONE);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Holds the six row views in the row's tag, so each inflated row is searched once and then
	 * rebound on reuse.
	 */
	public final class ViewHolder {
		public ImageView iconView;
		public ImageView arrowView;
		public TextView titleView;
		public TextView timeView;
		public TextView askView;
		public TextView replyView;
	}
}
