/*
 * Drives an expandable section list from a list of GroupBean entries and also acts as the
 * SectionAdapter for a SectionTitleListView, giving it header states and titles for its section
 * header. There is no constructor, so callers must set the public groups, activity, listView and
 * groupStatuses fields before the list uses the adapter. onGroupClick consumes group clicks, so
 * groups open only through the click listener each group view sets, and that listener only
 * expands. Expand and collapse callbacks are passed on to listView, and per-group state is kept in
 * groupStatuses.
 */
package com.sf.myhome.customview;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.bean.GroupBean;
import com.sf.myhome.lifecharge.SubsidyInfoActivity;

import java.util.ArrayList;

public class GroupedListAdapter extends BaseExpandableListAdapter
implements  ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener,
ExpandableListView.OnGroupExpandListener, SectionTitleListView.SectionAdapter {
	
	public ArrayList<GroupBean> groups;
	public Activity activity;
	public SectionTitleListView listView;
	public SparseIntArray groupStatuses;
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A negative childPosition is clamped to 0, so a query for position -1 returns the group's
		// first child.
		int pos = childPosition<0?0:childPosition;
		return groups.get(groupPosition).getChildrenList().get(pos); 
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id: group 2, child 3 gives 203. Group ids use the same
		// scheme, so group 2 is 200.
		return (groupPosition*100) + childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A negative group position reports zero children instead of indexing the list.
		if (groupPosition<0) { return 0; }
		// get the children for this parent
		return groups.get(groupPosition).getChildrenList().size();
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition).getTitle();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition*100;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// A recycled convertView is reused, and a new one is inflated from section_title_view only
		// when none is given.
		if ( convertView == null ) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.section_title_view, null);
		}

		TextView groupName = (TextView) convertView.findViewById(R.id.txt);
		groupName.setText(groups.get(groupPosition).getTitle());
		
		TextView info = (TextView) convertView.findViewById(R.id.section_info);
		// Only the group at position 1 shows the section_info link, and tapping it opens
		// SubsidyInfoActivity.
		if (groupPosition == 1) {
			info.setVisibility(View.VISIBLE);
			info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, SubsidyInfoActivity.class);
					activity.startActivity(intent);
				}
			});
		}
		
		// A new listener is attached on every bind so it captures this bind's groupPosition.
		// Tapping a collapsed header expands it, and tapping an expanded one does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!listView.isGroupExpanded(groupPosition)) {
					listView.expandGroup(groupPosition);
				}
			}
			
		});
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
    public boolean onGroupClick(ExpandableListView arg0, View arg1,
            int arg2, long arg3) {
		// Returning true marks the click as handled, so ExpandableListView does not toggle the
		// group itself.
		return true;
    }
	
	
	@Override
    public int getHeaderState(int groupPosition, int childPosition) {
		// With 3 children, childPosition 2 gives state 2. Position -1 on a collapsed group gives
		// 0, and every other case gives 1.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition==childCount-1) {
			return 2;
		} else if (childPosition==-1
				&& !listView.isGroupExpanded(groupPosition) ) {
			return 0;
		} else {
			return 1;
		}
    }


	
	@Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		// A negative group position falls back to group 0 so the header still gets a title.
		final int groupPos = (groupPosition<0)?0:groupPosition;
		
		TextView textView = (TextView) header.findViewById(R.id.txt);
		textView.setText(groups.get(groupPos).getTitle());
    }
	
	@Override
    public void setGroupState(int groupPosition, int state) {
		groupStatuses.put(groupPosition, state);
    }

     @Override
     public int getGroupState(int groupPosition) {
        // SparseIntArray.get returns 0 for keys never stored, so a group with no saved state reads
        // as 0.
        return (groupStatuses.get(groupPosition) != 0 ? groupStatuses.get(groupPosition) : 0);
    }
     
     @Override
     public void onGroupExpand(int groupPosition) {
    	 listView.expandGroup(groupPosition);
     }

     @Override
     public void onGroupCollapse(int groupPosition) {
    	 listView.collapseGroup(groupPosition);
     }
 
     
     
}
