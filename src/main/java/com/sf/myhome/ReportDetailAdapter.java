/*
 * Binds ReportProgress entries to timeline rows, each showing the entry's content and time, a
 * marker, and lines above and below. Rows are recycled through a ViewHolder that also keeps the
 * layout's original marker drawable and time text, so those defaults can be restored when a view
 * is reused. Tapping a row collects the digits in its content and, if there are any, opens the
 * phone dialer with them.
 */
package com.sf.myhome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.vo.ReportProgress;
import com.sf.myhome.util.BaseListAdapter;

import java.util.ArrayList;

public class ReportDetailAdapter extends BaseListAdapter<ReportProgress> {

	private Activity activity;
	
	
	public ReportDetailAdapter(Activity context,ArrayList<ReportProgress> data) {
		super(context,data);
		activity = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	
		final ReportProgress object = items.get(position);
		ViewHolder viewHolder;
		
		// Only a newly inflated row captures its defaults. A recycled row reuses the ones its
		// holder already holds, since its current image and text may have been replaced.
		if (view == null){
			
			view = inflater.inflate(R.layout.activity_report_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.contentView = (TextView) view.findViewById(R.id.content_tv);
			viewHolder.timeView = (TextView) view.findViewById(R.id.time_tv);
			viewHolder.lineTopView = view.findViewById(R.id.line_top);
			viewHolder.lineBottomView = view.findViewById(R.id.line_bottom);
			viewHolder.tuickerView = (ImageView) view.findViewById(R.id.tuicker_time);
			viewHolder.defaultMarker = viewHolder.tuickerView.getDrawable();
			viewHolder.defaultTime = viewHolder.timeView.getText();
			
			view.setTag(viewHolder);	
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// This is the index of the last row. With a single entry, position 0 is both first and
		// last, so both lines are hidden.
		int size = items.size()-1;
		// Both lines are reset first because a recycled view may still be INVISIBLE from its
		// previous position.
		viewHolder.lineTopView.setVisibility(View.VISIBLE);
		viewHolder.lineBottomView.setVisibility(View.VISIBLE);
		if(position==0){
			viewHolder.lineTopView.setVisibility(View.INVISIBLE);
			viewHolder.tuickerView.setImageDrawable(viewHolder.defaultMarker);
		}
		else{
			viewHolder.tuickerView.setImageResource(R.drawable.point_grey);
		}
		if(position==size){
			viewHolder.lineBottomView.setVisibility(View.INVISIBLE);
		}
		
		// Content made only of spaces counts as empty and shows the fixed placeholder text
		// instead.
		if(!object.getContent().replace(" ", "").equals("")){
			viewHolder.contentView.setText(object.getContent());
		}else{
			viewHolder.contentView.setText("待审核");
		}
		if(!object.getTime().equals("")){
			viewHolder.timeView.setText(object.getTime());
		}else{
			viewHolder.timeView.setText(viewHolder.defaultTime);
		}
		
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String str = object.getContent();
				
				if(str!=null&&!str.equals("")){
					String m = "";
					if (str != null && !"".equals(str)) {
						// Keeps the digits in order and drops everything else, so "Tel 010-8888"
						// gives "0108888".
						for (int i = 0; i < str.length(); i++) {
							if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
								m += str.charAt(i);
							}
						}
					}
					Toast.makeText(activity,"m--->"+m,Toast.LENGTH_LONG).show();
					if(!m.equals("")){
						// ACTION_DIAL only fills in the dialer, and the user still has to place
						// the call.
						Intent tell_m = new Intent( Intent.ACTION_DIAL );  
						Uri data = Uri.parse("tel:"+m);  
						tell_m.setData(data);  
						activity.startActivity(tell_m);
					}
				}
			}
			
		});
		
		return view;
	}
	
	private class ViewHolder {
		private TextView contentView,timeView;
		private View lineTopView,lineBottomView;
		private ImageView tuickerView;
		private Drawable defaultMarker;
		private CharSequence defaultTime;
	}

}
