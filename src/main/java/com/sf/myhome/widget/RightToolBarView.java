/*
 * onDraw splits the height into 26 equal slots and records the slot height, and onTouchEvent maps
 * the touch y back to a slot, clamps it, and looks up that letter's list position through the
 * adapter's SectionIndexer.
 */
package com.sf.myhome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 字母索引条视图
 */
public class RightToolBarView extends View {

	/**
	 * Draws A–Z down its height; touching a letter shows it in hintView and jumps listView to that
	 * section. setListView and setTextDialog must be called before any touch.
	 */
	private TextView hintView; // 屏幕中央提示字母的显示控件
	private ListView listView;
	private SectionIndexer indexer;
	char[] letters;
	/**
	 * Zero until the first onDraw; a touch before then divides by zero, and the clamp turns the
	 * result into 0 or 25.
	 */
	private float sectionHeight = 0; // 每个字母所在的高度

	public RightToolBarView(Context context) {
		super(context);
		initLetters(); // 初始化需要例出的字母
	}

	public RightToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLetters();
	}

	public RightToolBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLetters();
	}

	private void initLetters() {
		letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
	}
	
	public void setListView(ListView listView){
		this.listView = listView; // 将listview设置给此View
		// Throws ClassCastException unless the adapter implements SectionIndexer; a null adapter
		// leaves indexer null for onTouchEvent to fetch again.
		indexer = (SectionIndexer) listView.getAdapter();
	}
	
	public void setTextDialog(TextView textDialog) {
		this.hintView = textDialog;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int y = (int) event.getY();
		// With 30 px slots, y = 95 gives 3, the letter D.
		int num = (int) (y / sectionHeight); // 按下的位置是第几个字母
		if(num >= letters.length){
			num = letters.length - 1; // 超出范围时指向最后一个字母
		}else if(num < 0){
			num = 0;
		}
		if (indexer == null) {
			indexer = (SectionIndexer) listView.getAdapter();
		}
		
		// The char widens to its int code, so the adapter receives 65 for A, not 0.
		int ii = indexer.getPositionForSection(letters[num]);
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(letters[num] + "");
		} else {
			hintView.setVisibility(View.INVISIBLE);
		}
		
		// Scrolls only when the adapter returns 0 or more; the hint updates regardless.
		if (ii >= 0) { 
			listView.setSelection(ii);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();// 创建画笔对象
		paint.setColor(Color.BLACK);// 默认颜色
		paint.setTextSize(30f);// 文字大小
		paint.setTextAlign(Paint.Align.CENTER);// 对齐方式
		float widthCenter = getMeasuredWidth() / 2;// 获取x坐标
		// Integer division: a 790 px height gives 30 px slots, and the last 10 px map to 26, which
		// is clamped to Z.
		sectionHeight = getMeasuredHeight() / letters.length;// 获取每个字母的高度
		Log.d("CODE", "widthCenter=" + widthCenter);
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(String.valueOf(letters[i]), widthCenter, (i + 1) * sectionHeight, paint);// 循环画出每个字母
		}
		super.onDraw(canvas);
	}

}
