/*
 * Lists family members as swipeable rows: each row is a SlideView wrapping an inflated layout with
 * a display name, phone number and edit icon. The hosting activity must implement
 * SlideView.OnSlideListener, since it is cast to that type for every new row. Tapping edit opens
 * ModifyMemberDialog only when a stored preference allows it, otherwise shows a toast.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.bean.FamilyMember;
import com.sf.myhome.customview.ModifyMemberDialog;
import com.sf.myhome.customview.SlideView;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<FamilyMember> members = new ArrayList<FamilyMember>();

	public FamilyMemberAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		SlideView sv;
		// Only new rows build a SlideView and holder; recycled rows reuse them, and the holder is
		// tagged on the inner content view, so it is fetched through getContentView.
		if (view == null) {
			sv = new SlideView(activity, null, members.get(position));
			View v = LayoutInflater.from(activity).inflate(R.layout.invite_member_item_view, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) v.findViewById(R.id.member_name);
			holder.phoneView = (TextView) v.findViewById(R.id.member_phone);
			holder.editView = (ImageView) v.findViewById(R.id.member_edit);
			sv.setContentView(v);
			v.setTag(holder);
			sv.setOnSlideListener((SlideView.OnSlideListener) activity);
		} else {
			sv = (SlideView) view;
			holder = (ViewHolder) sv.getContentView().getTag();
		}
		// The position is stored as a string tag on the SlideView, so code holding the view can
		// recover which member it shows.
		sv.setTag(String.valueOf(position));
		// A recycled row may have been left swiped open; closing it resets the row before it shows
		// another member.
		sv.closeIfOpen();
		sv.invalidate();
		String nickname;
		// An empty remark name falls back to a numbered label: position 0 shows "用户1", position 4
		// shows "用户5".
		if (members.get(position).getRmkName().equals("")) {
			nickname = "用户" + (position + 1);
		} else {
			nickname = members.get(position).getRmkName();
		}
		holder.nameView.setText(nickname);
		holder.phoneView.setText(members.get(position).getMobile());
		// The listener is replaced on every bind and captures the final position, so it targets
		// the member this row currently shows.
		holder.editView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog opens only when the stored "volunteerid" string equals "1".
				if(PrefsUtil.getString(activity, "volunteerid").equals("1")){
					new ModifyMemberDialog(activity, members.get(position).getMemberId(), members.get(position).getMobile());
				}
				else
					Toast.makeText(activity, "家庭成员无此操作权限", Toast.LENGTH_LONG).show();
			}
		});
		return sv;
	}

	public ArrayList<FamilyMember> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<FamilyMember> mDatas) {
		members = mDatas;
	}

	static class ViewHolder {
		TextView nameView;
		TextView phoneView;
		ImageView editView;
	}

}
