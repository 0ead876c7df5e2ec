/*
 * Serializable list entry with an id, name, type, district, py key and binding flag, which renders
 * itself as a row in a sectioned list. Sorting compares py, and getView also uses py as the
 * section header text. mIndex lists the positions where a new section starts.
 */
package com.sf.myhome.bean;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.tools.ViewFinder;

import java.io.Serializable;
import java.util.ArrayList;

public class Comm implements Serializable, Comparable<Comm> {
	private String commid;
	private String commname;
	private String commtype;
	private String districtid;
	private String py;
	private String isBinding;

	public String getIsBinding() {
		return isBinding;
	}

	public void setIsBinding(String isBinding) {
		this.isBinding = isBinding;
	}

	public String getCommid() {
		return commid;
	}

	public void setCommid(String commid) {
		this.commid = commid;
	}

	public String getCommname() {
		return commname;
	}

	public void setCommname(String commname) {
		this.commname = commname;
	}

	public String getCommtype() {
		return commtype;
	}

	public void setCommtype(String commtype) {
		this.commtype = commtype;
	}

	public String getDistrictid() {
		return districtid;
	}

	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public View getView(final Activity mActivity, final int position,View view,boolean hideDriver, ArrayList<Integer> mIndex) {
		// Always inflates a new row, so the view passed in is replaced rather than reused.
		view = LayoutInflater.from(mActivity).inflate(R.layout.search_area_item_view, null);
		
		TextView tv_areaName = (TextView) ViewFinder.find(view,R.id.search_area_name);
		TextView tv_areaBind = (TextView) ViewFinder.find(view,R.id.search_area_binded);
		TextView tv_section = (TextView) ViewFinder.find(view,R.id.section);
		View driver = ViewFinder.find(view,R.id.search_area_driver);

		tv_areaName.setText(commname);
		// Only the string "1" marks the entry as bound; null or any other value hides the label.
		if (isBinding != null&&isBinding.equals("1")) {
			tv_areaBind.setVisibility(View.VISIBLE);
		}else{
			tv_areaBind.setVisibility(View.GONE);
		}
		// Hides the divider when asked to or when the next row starts a section; e.g. with mIndex
		// [0, 5], row 4 has no divider and row 5 shows its header.
		if (hideDriver || (mIndex != null && mIndex.contains(position + 1))) {
			driver.setVisibility(View.GONE);
		} else {
			driver.setVisibility(View.VISIBLE);
		}
		if (mIndex != null && mIndex.contains(position)) {
			tv_section.setVisibility(View.VISIBLE);
			tv_section.setText(py);
		} else {
			tv_section.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public int compareTo(Comm arg0) {
		// py must be non-null on both entries, or this throws.
		return getPy().compareTo(arg0.getPy());
	}
}
