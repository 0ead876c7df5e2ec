/*
 * Lists the user's rooms and returns the one tapped to the caller. onCreate loads the rooms with
 * loadHouses into houseList, which RoomAdapter reads for every row. Tapping an unselected row
 * makes it the only selected room, stores the list with saveHouses and finishes with RESULT_OK,
 * passing the whole list and the chosen position.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.tools.ViewFinder;
import com.sf.myhome.vo.Room;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectHouseActivity extends BaseActivity {

    /**
     * Shared by onCreate and the adapter; it is replaced by the result of loadHouses before the
     * adapter is created.
     */
    private ArrayList<Room> houseList = new ArrayList<Room>();
    private Activity activity;
    private ListView listView;
    private RoomAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.select_house_activity_layout);
        initTitleBar("选择房间");
        houseList = loadHouses();
        listView = (ListView) findViewById(R.id.select_house_listview);
        adapter = new RoomAdapter();
        listView.setAdapter(adapter);

        MobclickAgent.onEvent(this, "选择房间");
    }

    public class RoomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return houseList.size();
        }

        @Override
        public Object getItem(int position) {
            return houseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView.
            View view = LayoutInflater.from(activity).inflate(R.layout.select_house_item_view, null);
            TextView tv_name = (TextView) ViewFinder.find(view, R.id.select_house_name);
            ImageView iv_select = (ImageView) ViewFinder.find(view, R.id.select_house_img);

            // Room paths have their "->" separators removed; for example, "A栋->101" shows as
            // "A栋101".
            tv_name.setText(houseList.get(position).getPathName().replace("->", ""));
            if (houseList.get(position).isSelect()) {
                iv_select.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pay_select_icon));
            } else {
                iv_select.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pay_unselect_icon));
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already selected does nothing; otherwise the
                    // selection is made exclusive before anything is saved or returned.
                    if (!houseList.get(position).isSelect()) {
                        houseList.get(position).setSelect(true);
                        for (int i = 0; i < houseList.size(); i++) {
                            if (i != position) {
                                houseList.get(i).setSelect(false);
                            }
                        }
                        Intent intent = new Intent();
                        // The selection is saved before the whole list and the chosen position are
                        // returned.
                        saveHouses(houseList);
                        intent.putExtra("house_list_data", houseList);
                        intent.putExtra("house_select_position", position);
                        activity.setResult(RESULT_OK, intent);
                        activity.finish();
                    }
                }
            });

            return view;
        }

    }
}
