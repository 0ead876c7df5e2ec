/*
 * Lets a guest pick a city from a fixed list of twelve, built in code as JSONObjects. Each entry
 * holds a display name (commname), the two values passed on (value1 and value2), and a section
 * header text (py). loadCities records in sectionPositions where each header row starts, and in
 * sectionIndex it numbers each distinct uppercased header. CityAdapter reads these activity fields
 * directly: it shows a header only at recorded positions, and tapping a name opens
 * AreaListActivity with that city's value1 and value2. The RightToolBarView index bar is connected
 * to the list but kept hidden.
 */
package com.sf.myhome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sf.myhome.R;
import com.sf.myhome.widget.RightToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity {
    /**
     * The side index bar is set to GONE both in onCreate and after loading, so it never shows
     * here.
     */
    private RightToolBarView rightToolBar;
    /**
     * This TextView is created in code and never added to the layout; it is only handed to the
     * index bar as its dialog view.
     */
    private TextView dialogText;

    /**
     * Rows in display order, each a JSONObject with the keys commname, value1, value2 and py.
     */
    ArrayList<JSONObject> cities = new ArrayList<JSONObject>();
    /**
     * List positions where a section begins; after loading it holds [0, 1].
     */
    ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
    /**
     * Maps each uppercased py header to a section number, in the order first seen. After loading
     * it holds "定位城市" → 0 and "所有城市" → 1.
     */
    private HashMap<String, Integer> sectionIndex = new HashMap<String, Integer>();

    CityAdapter cityAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        findViewById(R.id.titleRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.ibBack).setVisibility(View.INVISIBLE);
        findViewById(R.id.head_line).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("游客选择城市");
        ((TextView)findViewById(R.id.tv_title)).setGravity(Gravity.CENTER);
        MobclickAgent.onEvent(this, ((TextView) findViewById(R.id.tv_title)).getText().toString());//友盟页面统计
        ListView listview = (ListView) findViewById(R.id.listview);
        cityAdapter = new CityAdapter();
        listview.setAdapter(cityAdapter);

        rightToolBar = (RightToolBarView) findViewById(R.id.rightToolBarView);
        rightToolBar.setVisibility(View.GONE);
        dialogText = new TextView(this);
        dialogText.setVisibility(View.INVISIBLE);
        // The index bar gets its dialog view and the list before any data is loaded.
        rightToolBar.setTextDialog(dialogText);
        rightToolBar.setListView(listview);

        // Must run after cityAdapter and rightToolBar are assigned, because loadCities uses both.
        loadCities();
    }


    private void loadCities() {
        int section = 0;

        try {
            // Position 0 starts the first section, whose only entry is the fixed city under the
            // "定位城市" header.
            sectionPositions.add(0);
            JSONObject item = new JSONObject();
            item.put("commname", "长沙");
            item.put("value1", "湖南省");
            item.put("value2", "长沙市");
            item.put("py", "定位城市");
            cities.add(item);
            // The containsKey check numbers each header only once, so repeated headers leave the
            // section counter unchanged.
            String key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            // Recorded before the add, while cities.size() is 1, so the second section starts at
            // position 1. The later cities share its header and add no further positions, so they
            // show no header row.
            sectionPositions.add(cities.size());
            item = new JSONObject();
            item.put("commname", "长春");
            item.put("value1", "吉林省");
            item.put("value2", "长春市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            // This and every city after it reuse the header "所有城市", which is already in
            // sectionIndex, so section stays at 2 from here on.
            item = new JSONObject();
            item.put("commname", "合肥");
            item.put("value1", "安徽省");
            item.put("value2", "合肥市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            item = new JSONObject();
            item.put("commname", "昆明");
            item.put("value1", "云南省");
            item.put("value2", "昆明市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            item = new JSONObject();
            item.put("commname", "新乡");
            item.put("value1", "河南省");
            item.put("value2", "新乡市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            item = new JSONObject();
            item.put("commname", "岳阳");
            item.put("value1", "湖南省");
            item.put("value2", "岳阳市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            item = new JSONObject();
            item.put("commname", "大连");
            item.put("value1", "辽宁省");
            item.put("value2", "大连市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            item = new JSONObject();
            item.put("commname", "邯郸");
            item.put("value1", "河北省");
            item.put("value2", "邯郸市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            item = new JSONObject();
            item.put("commname", "马鞍山");
            item.put("value1", "安徽省");
            item.put("value2", "马鞍山市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            item = new JSONObject();
            item.put("commname", "百色");
            item.put("value1", "广西省");
            item.put("value2", "百色市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            item = new JSONObject();
            item.put("commname", "济宁");
            item.put("value1", "山东省");
            item.put("value2", "济宁市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            item = new JSONObject();
            item.put("commname", "郴州");
            item.put("value1", "湖南省");
            item.put("value2", "郴州市");
            item.put("py", "所有城市");
            cities.add(item);
            key = item.getString("py").toUpperCase();
            if (!sectionIndex.containsKey(key)) {
                sectionIndex.put(key, section++);
            }

            findViewById(R.id.listview).setVisibility(View.VISIBLE);
            rightToolBar.setVisibility(View.GONE);
            // Makes the list show the twelve rows now in cities.
            cityAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no data of its own; counts, rows and section lookups all read the outer activity's
     * cities, sectionPositions and sectionIndex.
     */
    class CityAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; getView reads its row straight from
            // cities by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; a recycled view reuses
            // the holder stored in its tag.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_guest_search, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                holder.sectionView = (TextView) convertView.findViewById(R.id.section);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                final JSONObject item = cities.get(position);

                holder.nameView.setText(item.getString("commname"));
                // The listener is set again on every bind, so a recycled row opens the city now at
                // this position, captured in the final item.
                holder.nameView.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent intent = new Intent(SelectCityActivity.this, AreaListActivity.class);
                                    String value1 = item.getString("value1");
                                    String value2 = item.getString("value2");
                                    intent.putExtra("value1", value1);
                                    intent.putExtra("value2", value2);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // The int position is boxed to an Integer for contains, which matches by value
                // against the stored positions.
                if (sectionPositions.contains(position)) {
                    holder.sectionView.setVisibility(View.VISIBLE);
                    holder.sectionView.setText(item.getString("py"));
                } else {
                    // Must be hidden explicitly, because a recycled row may still show the header
                    // from an earlier position.
                    holder.sectionView.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            // The section argument is treated as a character code, e.g. 65 becomes "A". The method
            // returns the number stored in sectionIndex under that one-character key, or -1 when
            // there is no such key.
            String key = String.valueOf((char)section);
            if (sectionIndex.containsKey(key)) {
                return sectionIndex.get(key);
            }

            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 1;
        }
    }

    /**
     * Holds a row's two TextViews in the row's tag, so getView can skip findViewById on recycled
     * rows.
     */
    public final class ViewHolder {
        public TextView nameView;
        public TextView sectionView;
    }
}
