/*
 * Closing screen of the application flow. Both buttons and the back key close the screens opened
 * on top of DoThingsActivity, using the activity list kept by DemoApp. "pre" and back also close
 * DoThingsActivity itself, while "next" leaves it open.
 */
package com.sf.myhome;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.sys.DemoApp;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 生育证办理（finish）- 完成
 */
public class StepFinishActivity extends Activity implements View.OnClickListener{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_finish);
		//页面标题
		((TextView) findViewById(R.id.tv_title)).setText("社区办事");
		MobclickAgent.onEvent(this, "社区办事：生育证");
				
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()){
		case R.id.pre:
			finishActivitiesBelowThings(true);
			finish();
			break;
		case R.id.next:
			finishActivitiesBelowThings(false);
			finish();
			break;
		}
		
	}
	//从栈顶关闭页面直到DoThingsActivity，force为true时它也一并关闭
	void finishActivitiesBelowThings(boolean force)
	{
		List<Activity> acts = ((DemoApp)getApplication()).getActivities();
		Activity temp;
		// Walks the list from its last entry backwards, finishing each activity until it reaches
		// one whose class name contains "DoThingsActivity". That one is finished only when force
		// is true, and the loop stops there; if none matches, every listed activity is finished.
		int size = acts.size();
		for(int i = size-1; i>=0; i--)
		{
			temp = acts.get(i);
			if(!temp.getClass().getName().contains("DoThingsActivity"))
				temp.finish();
			else
			{
				if(force)
					temp.finish();
				break;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		if(keyCode==KeyEvent.KEYCODE_BACK){
			finishActivitiesBelowThings(true);
		}
		// Every key, not only back, is reported as handled, so no key reaches the default
		// handling.
		return true;
	}

}
