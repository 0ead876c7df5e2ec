/*
 * Shows the current user's saved images from the local collects table in three columns. onCreate
 * loads the rows into records, then reloadImages rebuilds the columns along with the parallel
 * imageUrls, descriptions and phones lists. ImageLoader2 either returns a ready drawable or later
 * calls onImageLoaded, which finds the view by its URL tag and resizes it. A long press deletes a
 * row and rebuilds the grid; a tap opens PicActivity at that index.
 */
package com.sf.myhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.myhome.activity.PicActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.ImageLoader2;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectImageActivity extends Activity implements View.OnClickListener, ImageLoader2.ImageLoadListener
{
	/**
	 * Width of each of the three columns in pixels, set once in onCreate.
	 */
	int columnWidth = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_image);

		Display mDisplay = getWindowManager().getDefaultDisplay();
	    columnWidth = mDisplay.getWidth();
	    // 30 pixels are taken out for gaps before dividing by three, e.g. a 1080-pixel screen
	    // gives (1080-30)/3 = 350.
	    columnWidth = (columnWidth-30)/3;	    

        ((TextView)findViewById(R.id.tv_title)).setText("美图收藏");
        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);

        String user_id = PrefsUtil.getString(this, "user_id");
        // A missing user id falls back to "0", so the query still runs.
        if(user_id == null) user_id = "0";

		// quotes are doubled so the value stays inside the SQL string literal
		((DemoApp)getApplicationContext()).dataManager.query(records, "select img_url from collects where type=1 and user_id='" + user_id.replace("'", "''") + "' order by id DESC");
		
		((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		//返回
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();			
			}	    		
		});		

		reloadImages();
    	
		MobclickAgent.onEvent(this, ((TextView)findViewById(R.id.tv_title)).getText().toString());

    	
    }

    
    /**
     * Query rows holding img_url, newest first; index i here matches view id i+10000 and position
     * i in the three lists below.
     */
    ArrayList<JSONObject> records = new ArrayList<JSONObject>();
    
    void reloadImages()
    {
    	LinearLayout left = (LinearLayout) findViewById(R.id.left);
        LinearLayout center = (LinearLayout) findViewById(R.id.center);
        LinearLayout right = (LinearLayout) findViewById(R.id.right);

        // Views and lists are cleared first, so repeated calls after a deletion do not add
        // duplicates.
        left.removeAllViewsInLayout();
        center.removeAllViewsInLayout();
        right.removeAllViewsInLayout();

        imageUrls.removeAll(imageUrls);
        descriptions.removeAll(descriptions);
        phones.removeAll(phones);


        int count = records.size();
        
        for(int i = 0; i < count; i ++)
        {
        	JSONObject item = records.get(i);

    		String imageUrl = "";
			try {
				imageUrl = item.getString("img_url");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
    		
        	
    		imageUrls.add(imageUrl);
    		descriptions.add("");
    		phones.add("");
    		
    		
        	ImageView iv = new ImageView(this);
        	iv.setScaleType(ImageView.ScaleType.FIT_XY);
        	
        	// The id stores the record index plus 10000; both click handlers subtract 10000 to
        	// recover the index.
        	iv.setId(i+10000);
        	iv.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View arg0) {
					confirmDelete(arg0.getId() - 10000);
					return true;
				}});
        	iv.setOnClickListener(this);

        	
        	iv.setPadding(5, 5, 5, 5);

        	iv.setId(i+10000);
			// onImageLoaded uses this URL tag to find the view once an asynchronous load
			// completes.
			iv.setTag(imageUrl);
			
			// Height 80 is used when the URL is empty or the drawable is not yet ready.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth, 80);
        	
        	if(imageUrl.length() > 0){
				Drawable drawable = imageLoader.loadDrawable(imageUrl, this);

				if(drawable != null){
					iv.setImageDrawable(drawable);
					
					int width = drawable.getIntrinsicWidth();
					int height = drawable.getIntrinsicHeight();
					// Keeps the aspect ratio at column width, e.g. a 350 column and a 700×1400
					// image give 350*1400/700 = 700.
					height = columnWidth * height / width;

 					layoutParams = new LinearLayout.LayoutParams(columnWidth, height);
				}
				else {
					layoutParams = new LinearLayout.LayoutParams(columnWidth, 80);
					iv.setBackgroundColor(Color.LTGRAY);
				}
        	}
        	
        	layoutParams.topMargin = 10;

			// Items are dealt round-robin: indices 0, 3, 6 go left, 1, 4, 7 center, and 2, 5, 8
			// right.
			if((i % 3) == 0){
		        left.addView(iv, layoutParams);			
			}

			if((i % 3) == 1){
		        center.addView(iv, layoutParams);			
			}

			if((i % 3) == 2){
		        right.addView(iv, layoutParams);			
			}
        }    	
    }
    
	ImageLoader2 imageLoader = new ImageLoader2();

	@Override
	public void onImageLoaded(Drawable imageDrawable, String imageUrl) 
	{
		try{	
			LinearLayout left = (LinearLayout) findViewById(R.id.left);
			ImageView iv = (ImageView) left.findViewWithTag(imageUrl);
			
			// The columns are searched in order; if none holds a view with this tag, iv stays null
			// and the resulting exception is caught and printed.
			if (iv == null) {
				LinearLayout center = (LinearLayout) findViewById(R.id.center);
				iv = (ImageView) center.findViewWithTag(imageUrl);
			}
				
			if (iv == null) {
				LinearLayout right = (LinearLayout) findViewById(R.id.right);
				iv = (ImageView) right.findViewWithTag(imageUrl);
			}
				
			int width = imageDrawable.getIntrinsicWidth();
			int height = imageDrawable.getIntrinsicHeight();
			height = columnWidth * height / width;

 			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth, height);
			
			layoutParams.topMargin = 10;
			
			iv.setLayoutParams(layoutParams);
			iv.setBackgroundDrawable(imageDrawable);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Kept the same length as records; descriptions and phones hold only empty strings and are
	 * passed along so PicActivity receives all three lists.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();
	ArrayList<String> descriptions = new ArrayList<String>();
	ArrayList<String> phones = new ArrayList<String>();

	
    protected void confirmDelete(final int index) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("是否继续删除该收藏？");
    	builder.setTitle("温馨提示");
    	builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
				// The database delete matches on img_url alone, while only this one index leaves
				// records.
				JSONObject obj = records.get(index);
				
				try {
		    		((DemoApp)getApplicationContext()).dataManager.execute("delete from collects where img_url='"+obj.getString("img_url").replace("'", "''")+"'");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Removing the row shifts later indices down, and the rebuild reassigns view ids
				// to match.
				records.remove(index);					

				reloadImages();
    			dialog.dismiss();
    		}
		});
    	builder.setNegativeButton("取消", null);
    	builder.create().show();
    }

	@Override
	public void onClick(View arg0) {
		// Recovers the record index from the view id and sends it with all three lists.
		int i = arg0.getId() - 10000;
		
		Intent intent = new Intent(this, PicActivity.class);
		intent.putStringArrayListExtra("plist", imageUrls);
		intent.putStringArrayListExtra("desList", descriptions);
		intent.putStringArrayListExtra("phoneList", phones);
	
		intent.putExtra("index", i);
		startActivity(intent);
	}
}
