/*
 * Holds an icon resource id, a title and a text-colour resource id, and builds a row view from
 * them on demand. Icon and colour are resolved through the Activity's resources in getView, so
 * both must be valid resource ids before it is called.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.tools.ViewFinder;

/**
 * 添加带有标题和图标的Item布局
 */
public class IconTitleItem {
	// 图标
	private int icon;
	// 标题
	private String title;
	// 文本字体的颜色
	private int color;

	/**
	 * 获取图标
	 */
	public int getIcon() {
		return icon;
	}

	/**
	 * 设置图标
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * 获取标题
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public View getView(Activity mActivity, int position, View convertView) {
		// Inflates a new view on each call; position and convertView are not used.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.activity_item_layout, null);
		ImageView iv_icon = (ImageView) ViewFinder.find(view, R.id.item_icon);
		TextView tv_title = (TextView) ViewFinder.find(view, R.id.item_title);
		iv_icon.setBackgroundDrawable(mActivity.getResources().getDrawable(icon));
		tv_title.setText(title);
		// color holds a colour resource id, not an ARGB value, because it is passed through
		// getColor.
		tv_title.setTextColor(mActivity.getResources().getColor(color));
		return view;
	}

}
