/*
 * Shows a drawable that can be pinch-zoomed, dragged and tapped, with all placement held in one
 * Matrix applied as the image matrix. onMeasure fits the image into the view and records its
 * fitted size as contentWidth and contentHeight. The scale listener multiplies currentZoom within
 * minZoom and maxZoom, and the touch listener pans by drag deltas while mode is drag. After each
 * scale or pan, fixTranslation clamps the translation so zoomed content larger than the view
 * leaves no gap inside it, and smaller content stays within it.
 */
package com.sf.myhome.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 简单的触摸响应的ImageView实现
 */
public class TouchImageView extends ImageView {
	Context context;
	// 图片显示状态矩阵
	Matrix matrix;

	// 图片显示状态值数组
	float[] matrixValues;

	// 交互模式
	int mode = MODE_NONE;

	static final int MODE_NONE = 0;
	static final int MODE_DRAG = 1;
	static final int MODE_ZOOM = 2;
	static final int MODE_UNUSED = 3;

	PointF lastTouch = new PointF();
	PointF startTouch = new PointF();

	/**
	 * currentZoom is relative to the fitted size from onMeasure, so 1 means the image just fits
	 * the view.
	 */
	float minZoom = 1f;
	float maxZoom = 3f;
	float currentZoom = 1f;

	/**
	 * Size of the image at zoom 1 after fitting; multiplying by currentZoom gives its drawn size.
	 */
	protected float contentWidth;
	protected float contentHeight;
	int viewWidth, viewHeight;
	/**
	 * Size recorded the last time onMeasure handled a size change.
	 */
	int prevWidth, prevHeight;
	
	ScaleGestureDetector scaleDetector;
	
	private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Switching to zoom mode stops the touch listener from panning on MOVE during a pinch.
			mode = MODE_ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float mScaleFactor = detector.getScaleFactor();
			float origScale = currentZoom;
			// 设置缩放系数
			currentZoom *= mScaleFactor;
			
			// Clamping also rewrites the factor so the matrix scales only up to the limit; zoom
			// 2.8 times factor 1.2 gives 3.36, clamped to 3, so the matrix gets 3 / 2.8, about
			// 1.07.
			if (currentZoom > maxZoom) {
				currentZoom = maxZoom;
				mScaleFactor = maxZoom / origScale;
			} else if (currentZoom < minZoom) {
				currentZoom = minZoom;
				mScaleFactor = minZoom / origScale;
			}
			// 如果缩放后的内容不超出组件，则以组件的中心为基准进行缩放
			if (contentWidth * currentZoom <= viewWidth || contentHeight
					* currentZoom <= viewHeight)
				matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2,
						viewHeight / 2);
			else
				//否则以触摸的中心为基准
				matrix.postScale(mScaleFactor, mScaleFactor,
						detector.getFocusX(), detector.getFocusY());

			// Scaling about a point shifts the translation, so it is clamped afterwards.
			fixTranslation();
			return true;
		}
	}	

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Made clickable so that performClick on a short tap reaches a click listener.
		super.setClickable(true);
		this.context = context;
		//初始化缩放检测器
		scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
		// image matrix模式使能
		matrix = new Matrix();
		matrixValues = new float[9];
		setImageMatrix(matrix);
		// With MATRIX scale type the view draws with the image matrix as set, rather than fitting
		// the image itself.
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scale detector sees every event first, so onScaleBegin can switch the mode
				// before the MOVE branch below runs.
				scaleDetector.onTouchEvent(event);
				PointF curr = new PointF(event.getX(), event.getY());
				switch (event.getAction()) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					lastTouch.set(curr);
					startTouch.set(lastTouch);
					mode = MODE_DRAG;
					break;

				// 拖动
				case MotionEvent.ACTION_MOVE:
					// getFixedDragDelta zeroes the pan on any axis where the zoomed content fits
					// in the view.
					if (mode == MODE_DRAG) {
						float deltaX = curr.x - lastTouch.x;
						float deltaY = curr.y - lastTouch.y;
						float fixTransX = getFixedDragDelta(deltaX, viewWidth,
								contentWidth * currentZoom);
						float fixTransY = getFixedDragDelta(deltaY, viewHeight,
								contentHeight * currentZoom);
						matrix.postTranslate(fixTransX, fixTransY);
						fixTranslation();
						lastTouch.set(curr.x, curr.y);
					}
					break;

				// 抬起
				case MotionEvent.ACTION_UP:
					mode = MODE_NONE;
					// A release within 3 pixels of the press on both axes counts as a tap; a press
					// at (100,100) released at (102,101) clicks, but one released at (104,100)
					// does not.
					int xDiff = (int) Math.abs(curr.x - startTouch.x);
					int yDiff = (int) Math.abs(curr.y - startTouch.y);
					if (xDiff < 3 && yDiff < 3) {
						performClick();
					}
					break;

				// Lifting one finger of a pinch clears the mode, so the remaining finger does not
				// pan until a new press.
				case MotionEvent.ACTION_POINTER_UP:
					mode = MODE_NONE;
					break;
				}

				// The matrix is reapplied and redrawn after every event, even when nothing
				// changed.
				setImageMatrix(matrix);
				invalidate();
				v.getParent().requestDisallowInterceptTouchEvent(true); // 防止外部布局截断图片的点击事件
				return true;
			}
		});
	}

	/**
	 * 重置图片
	 */
	public void resetPosition() {
		// 取消缩放
		matrix.postScale(1 / currentZoom, 1 / currentZoom);
		// Scaling about the origin by the inverse zoom removes the zoom from the scale entries but
		// also scales the translation, so the centring step below recomputes the translation from
		// scratch.
		currentZoom = 1;
		matrix.getValues(matrixValues);
		// 图片比组件大，复位
		if (contentWidth > viewWidth) {
			// Target translation centres the content: a 1080 wide view with 800 wide content gives
			// 140; the current translation is subtracted to get the shift.
			float deltaX = (viewWidth - contentWidth) / 2 - matrixValues[Matrix.MTRANS_X];
			float deltaY = (viewHeight - contentHeight) / 2 - matrixValues[Matrix.MTRANS_Y];
			matrix.postTranslate(deltaX, deltaY);
			fixTranslation();
			lastTouch.set(0, 0);
			setImageMatrix(matrix);
			invalidate();
		} else
		// 否则全部复位
		{
			float deltaX = (viewWidth - contentWidth) / 2 - matrixValues[Matrix.MTRANS_X];
			float deltaY = (viewHeight - contentHeight) / 2 - matrixValues[Matrix.MTRANS_Y];
			matrix.postTranslate(deltaX, deltaY);
			fixTranslation();
			lastTouch.set(0, 0);
			setImageMatrix(matrix);
			invalidate();
		}
	}

	/**
	 * Only bounds later pinches; a currentZoom already above the new maximum is left unchanged.
	 */
	public void setMaxZoom(float max) {
		maxZoom = max;
	}

	/**
	 * 修改图片显示位置，不允许出现空白
	 */
	void fixTranslation() {
		// Reads the current translation, gets the shift back into the allowed range for each axis,
		// and applies it only if either shift is nonzero.
		matrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];

		float fixTransX = getTranslationCorrection(transX, viewWidth,
				contentWidth * currentZoom);
		float fixTransY = getTranslationCorrection(transY, viewHeight,
				contentHeight * currentZoom);

		if (fixTransX != 0 || fixTransY != 0)
			matrix.postTranslate(fixTransX, fixTransY);
	}

	/**
	 * Returns the shift that brings trans into range. Content 1500 in a 1000 view allows -500 to
	 * 0, so trans 100 returns -100; content 600 allows 0 to 400, so trans -50 returns 50.
	 */
	float getTranslationCorrection(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;

		if (contentSize <= viewSize) { // content不超出组件，限制在组件范围内
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else { // content比组件大
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}

		if (trans < minTrans)
			return -trans + minTrans;
		if (trans > maxTrans)
			return -trans + maxTrans;
		return 0;
	}

	float getFixedDragDelta(float delta, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// viewWidth and viewHeight take the spec sizes, not the measured dimensions.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// 组件尺寸变化时重新计算
		if (((prevHeight != viewWidth || prevHeight != viewHeight))
				&& viewWidth != 0 && viewHeight != 0) {
			prevHeight = viewHeight;
			prevWidth = viewWidth;
			// 获取图片信息
			Drawable d = getDrawable();
			// Refitting happens only while unzoomed; once zoomed, a size change just re-clamps the
			// translation.
			if (currentZoom == 1) {
				if (d == null || d.getIntrinsicWidth() == 0
						|| d.getIntrinsicHeight() == 0)
					return;
				int bmWidth = d.getIntrinsicWidth();
				int bmHeight = d.getIntrinsicHeight();
				Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : "
						+ bmHeight);
				// 缩放和位移
				float scaleX = (float) viewWidth / (float) bmWidth;
				float scaleY = (float) viewHeight / (float) bmHeight;
				// Taking the smaller scale fits the whole image: a 2000x1000 image in a 1080x1920
				// view gets 0.54, is drawn at 1080x540, and leaves 690 pixels above and below.
				float scale = Math.min(scaleX, scaleY);
				// 设置缩放
				matrix.setScale(scale, scale);
				// 计算缩放后剩余的空白
				float redundantYSpace = viewHeight - (scale * bmHeight);
				float redundantXSpace = viewWidth - (scale * bmWidth);
				// 设置图像在控件中的位置，使其处于控件的中央
				redundantYSpace /= 2;
				redundantXSpace /= 2;
				// 在控件内移动图像
				matrix.postTranslate(redundantXSpace, redundantYSpace);

				// These come out as the fitted size, 1080 by 540 in that example.
				contentWidth = viewWidth - 2 * redundantXSpace;
				contentHeight = viewHeight - 2 * redundantYSpace;
				setImageMatrix(matrix);
			}
			// 修正位移
			fixTranslation();
		}
	}
}
