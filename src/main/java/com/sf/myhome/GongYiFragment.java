/*
 * Builds a charity home screen: category buttons and a carousel of projects loaded from the
 * server. onCreate sets the title, logs a fixed analytics event, wires the buttons and calls
 * loadProjects. The response handler fills imageViews, installs the pager adapter and page
 * listener, and with two or more projects starts a 5-second Timer that advances pages through a
 * Handler. PageChangeListener updates currentPage, the dot row and the caption, and the Timer uses
 * currentPage to choose the next page. onDestroy cancels the Timer.
 */
package com.sf.myhome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.ApiConfig;
import com.sf.myhome.util.DataResponseHandler;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.LogUtil;
import com.sf.myhome.util.RestClient;
import com.sf.myhome.vo.Resp;
import com.umeng.analytics.MobclickAgent;
import unnamed.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公益导航界面
 */
public class GongYiFragment extends BaseActivity implements OnClickListener
{
	private ViewPager viewPager;
	private List<ImageView> imageViews = new ArrayList<ImageView>();// 滑动的图片集合
	/**
	 * Position of the visible page, 0 until the first onPageSelected. The auto-advance Handler and
	 * the initial caption both read it.
	 */
	int currentPage;
	/**
	 * Project list from the last success response. Page position, image id minus 10000, and dot
	 * offset all index into it the same way.
	 */
	private JSONArray projectArray;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_gong_yi);
		findViewById(R.id.gongyi_0).setOnClickListener(this);
		findViewById(R.id.gongyi_1).setOnClickListener(this);
		findViewById(R.id.gongyi_2).setOnClickListener(this);
		findViewById(R.id.gongyi_3).setOnClickListener(this);
		findViewById(R.id.gongyi_4).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("宅公益");
		// Unlike the title-based label used elsewhere, this event uses a fixed label, so it does
		// not depend on the setText above.
		MobclickAgent.onEvent(GongYiFragment.this, "宅公益首页");
		loadProjects();
		findViewById(R.id.ibBack).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				GongYiFragment.this.finish();
			}
		});
	}

	private void loadProjects()
	{

		DataResponseHandler responseHandler = new DataResponseHandler(this, true, false)
		{
			@Override
			public void handleResponse(String response)
			{
				LogUtil.info("MgqDataHandler", "response=" + response);
				Resp resp = JsonUtil.parseObject(response, Resp.class);
				// A state other than "1" only shows the server's message as a toast and leaves the
				// pager empty.
				if (resp.getState().equals("1"))
				{
					try
					{
						JSONObject object = new JSONObject(response);
						projectArray = object.getJSONArray("data");

						OnClickListener listener = new OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// Subtracting the offset set at image creation gives the project
								// index; id 10001 opens project 1 in BecomeVolunteerActivity with
								// its id, title and deadline.
								int index = view.getId() - 10000;
								try
								{
									Intent intent = new Intent(GongYiFragment.this, BecomeVolunteerActivity.class);
									intent.putExtra("id", projectArray.getJSONObject(index).getString("projectid"));
									intent.putExtra("title", projectArray.getJSONObject(index).getString("title"));
									intent.putExtra("time", projectArray.getJSONObject(index).getString("deadline"));
									startActivity(intent);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						};
						final int count = projectArray.length();
						for (int i = 0; i < count; i++)
						{
							String imageUrl = projectArray.getJSONObject(i).getString("bigpic");
							final ImageView imageView = new ImageView(GongYiFragment.this);
							// Stores the array index in the view id so the shared listener can
							// recover it; the offset must match the 10000 subtracted in the
							// listener.
							imageView.setId(i + 10000);
							imageView.setOnClickListener(listener);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setTag(imageUrl);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							imageViews.add(imageView);
							ImageLoader3.displayImage(R.drawable.default_design, imageView, imageUrl);
							// A project past the last dot view (id R.id.dot_0 + i) gets no dot;
							// onPageSelected relies on the same offsets.
							View dot = findViewById(R.id.dot_0 + i);
							if (dot != null) dot.setVisibility(View.VISIBLE);
						}
						// An empty project list yields one gray placeholder page without a
						// listener, and the caption views are left as the layout set them.
						if(count == 0)
						{
							final ImageView imageView = new ImageView(GongYiFragment.this);
							imageView.setBackgroundColor(Color.LTGRAY);
							imageView.setImageResource(R.drawable.default_design);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							imageViews.add(imageView);
						} else
						{
							// currentPage is 0 before any page change, so this fills the caption
							// for the first project, the page shown at start.
							try
							{
								((TextView)findViewById(R.id.title)).setText(projectArray.getJSONObject(currentPage).getString("title"));
								((TextView)findViewById(R.id.time)).setText("活动截止: "+projectArray.getJSONObject(currentPage).getString("deadline"));
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						// 设置适配器
						viewPager = (ViewPager) findViewById(R.id.vp);
						viewPager.setAdapter(new ImagePagerAdapter());
						// 设置事件监听
						viewPager.setOnPageChangeListener(new PageChangeListener());
						// Auto-rotation is set up only when there are at least two pages to cycle
						// through.
						if (count > 1)
						{
							// 自动轮播
							final Handler handler = new Handler()
							{
								// Handles each timer tick on the Handler's looper thread rather
								// than the Timer thread. It moves to the next page or wraps to 0
								// after the last, so 4 projects cycle 0, 1, 2, 3, 0.
								public void handleMessage(android.os.Message msg)
								{
									if (currentPage < count - 1)
									{
										viewPager.setCurrentItem(currentPage + 1);
									} else
									{
										viewPager.setCurrentItem(0);
									}
								}
							};
							// 使用定时任务自动轮播
							if (timer != null) timer.cancel();
							// An earlier timer was cancelled just above, so a repeated response
							// cannot leave two timers advancing the pager.
							timer = new Timer();
							TimerTask task = new TimerTask()
							{
								@Override
								public void run()
								{
									handler.sendEmptyMessage(0);
								}
							};
							// Waits 5000 ms before the first advance and repeats every 5000 ms.
							timer.schedule(task, 5000, 5000);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				} else
				{
					showToast("" + resp.getMessage());
				}
			}

			@Override
			public void logFailure(Throwable t)
			{
				LogUtil.error("MgqDataHandler", "===in  onFailure==" + t.getMessage());
				// Failure path: logs the error and shows a connection-failure toast without
				// building any pages.
				showToast("网络连接失败");
			}
		};
		RequestParams params = new RequestParams();
		RestClient.post(ApiConfig.getWelfareInitListUrl, params, responseHandler);
	}

	@Override
	protected void onDestroy()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view)
	{
		// "type" "1" or "2" selects which list GongYiListActivity shows, and gongyi_4 leads to
		// GYGuideActivity.
		switch (view.getId())
		{
			case R.id.gongyi_0:
				Intent intent_0 = new Intent(GongYiFragment.this, GongYiListActivity.class);
				intent_0.putExtra("type", "1");
				startActivity(intent_0);
				break;
			case R.id.gongyi_1:
				Intent intent_1 = new Intent(GongYiFragment.this, GongYiListActivity.class);
				intent_1.putExtra("type", "2");
				startActivity(intent_1);
				break;
			case R.id.gongyi_4:
				startActivity(new Intent(GongYiFragment.this, GYGuideActivity.class));
				break;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			// Sized by imageViews, which is filled before the adapter is attached.
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj)
		{
			// Pages are keyed by the ImageView itself, as returned from instantiateItem.
			return v == obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(imageViews.get(position));
			// Adds the prebuilt view for this position and hands it back as the key that
			// destroyItem later removes.
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}
	}

	private class PageChangeListener implements OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int position)
		{
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// The previous dot is looked up with the old currentPage, so this step must come
			// before the assignment below; going from page 0 to 1 resets dot_0 and highlights
			// dot_0+1.
			View oldDot = findViewById(R.id.dot_0 + currentPage);
			if (oldDot != null) oldDot.setBackgroundResource(R.drawable.dot_normal_2);
			currentPage = position;
			View newDot = findViewById(R.id.dot_0 + currentPage);
			if (newDot != null) newDot.setBackgroundResource(R.drawable.dot_focused_2);
			// Shows the selected project's title and deadline, read from projectArray at the page
			// index.
			try
			{
				((TextView)findViewById(R.id.title)).setText(projectArray.getJSONObject(currentPage).getString("title"));
				((TextView)findViewById(R.id.time)).setText("活动截止: "+projectArray.getJSONObject(currentPage).getString("deadline"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
