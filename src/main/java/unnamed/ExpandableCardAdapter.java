/*
 * Feeds a grouped list with two fixed groups, bank cards first and coupons second, whose children
 * callers fill through the public cardGroup and couponGroup fields. Children are typed by class:
 * BankCard and Coupon build their own views, one marker string gives a history-coupon row, and
 * anything else gives an add-card row. loadGroups resets both groups, dropping any children added
 * before.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sf.myhome.R;
import com.sf.myhome.bean.BankCard;
import com.sf.myhome.bean.Coupon;
import com.sf.myhome.bean.GroupBean;
import com.sf.myhome.customview.GroupedListAdapter;
import com.sf.myhome.customview.SectionTitleListView;

import java.util.ArrayList;

public class ExpandableCardAdapter extends GroupedListAdapter {
	public GroupBean cardGroup;
	public GroupBean couponGroup;

	public ExpandableCardAdapter(Activity activity, SectionTitleListView section) {
		this.activity = activity;
		this.listView = section;
		loadGroups();
	}

	public void loadGroups() {
		// groups, activity and listView are inherited from GroupedListAdapter; the list is created
		// here on first load.
		if (groups == null) {
			groups = new ArrayList<GroupBean>();
		}
		// Clearing first keeps exactly two groups on repeated loads; the fields get new GroupBean
		// instances, so references taken earlier no longer belong to the list.
		groups.clear();
		cardGroup = new GroupBean("我的银行卡");
		couponGroup = new GroupBean("我的优惠券");
		groups.add(cardGroup);
		groups.add(couponGroup);
	}

	/**
	 * Returns null instead of throwing for any out-of-range group or child position.
	 */
	public Object childAt(int groupPosition, int childPosition) {
		Object obj = null;
		try {
			obj = groups.get(groupPosition).getChildrenList().get(childPosition);
		}
		catch (Exception e) {
		}
		return obj;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		Object obj = groups.get(groupPosition).getChildrenList().get(childPosition);

		// BankCard maps to 0, Coupon to 1, the exact string "历史优惠券" to 2 and everything else to 3;
		// getChildTypeCount must stay 4 to cover them.
		return obj instanceof BankCard ? 0 : obj instanceof Coupon ? 1 : obj instanceof String && ((String) obj).equals("历史优惠券") ? 2 : 3;
	}

	@Override
	public int getChildTypeCount() {
		return 4;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Object obj = groups.get(groupPosition).getChildrenList().get(childPosition);
		if (obj instanceof BankCard) {
			return ((BankCard) obj).getView(activity, childPosition, convertView);
		}
		else if (obj instanceof Coupon) {
			return ((Coupon) obj).getView(activity, childPosition, convertView, parent);
		}
		else if (obj instanceof String && ((String) obj).equals("历史优惠券")) {
			// Marker and fallback rows inflate fresh layouts and ignore convertView.
			return LayoutInflater.from(activity).inflate(R.layout.activity_selectbankcard_history_coupon_view, null);
		}
		return LayoutInflater.from(activity).inflate(R.layout.activity_selectbankcard_addbankcard_view, null);
	}
}
