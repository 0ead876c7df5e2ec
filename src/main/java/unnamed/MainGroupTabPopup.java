/*
 * Shows a full-screen popup grid of shortcut tiles over the home fragment. loadTabItems() builds
 * the tiles as maps holding a "name" label and an "icon" drawable id. The adapter draws them, and
 * on a tap it hides the fragment's complaint popup and starts the activity chosen by the label.
 * Tapping the popup's own background instead hides the complaint popup and reports false to the
 * ShowMoreCallback. toggle() shows the popup below an anchor view, or dismisses it if it is
 * showing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sf.myhome.ImageTextActivity;
import com.sf.myhome.LentListActivity;
import com.sf.myhome.NotifyActivity;
import com.sf.myhome.R;
import com.sf.myhome.YikatongActivity;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页选项卡菜单窗口
 */
public class MainGroupTabPopup extends PopupWindow {

    private Activity activity;
    private View contentView;
    private MainGroupFragment host;
    /**
     * Read live by the adapter; each entry maps "name" to its label string and "icon" to an
     * Integer drawable id.
     */
    private ArrayList<HashMap<String, Object>> tabItems = new ArrayList<HashMap<String, Object>>();
    private GridView tabGrid;
    private TabMenuAdapter tabAdapter;

    public MainGroupTabPopup(final MainGroupFragment context, final ShowMoreCallback showMore) {
        super(context.getActivity());
        host = context;
        activity = context.getActivity();
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.main_group_tab_pop_view, null);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(contentView);
        // The popup fills the available width and height, and the grid sits on the translucent
        // black_overlay background set below.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        update();
        ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.black_overlay));
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.popwin_anim_style);

        tabGrid = (GridView) contentView.findViewById(R.id.main_tab_menu_gridview);
        tabAdapter = new TabMenuAdapter();
        tabGrid.setAdapter(tabAdapter);
        // Items are added after the adapter is set; getCount() reads tabItems directly, so the
        // grid shows whatever the list holds when it asks.
        loadTabItems();

        // Taps that reach the content view itself, outside the tiles, close the complaint popup
        // and report the menu as hidden.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (context != null) {
                    context.hideComplaintPopup();
                }
                showMore.onVisibilityChanged(false);
            }
        });
    }

    /**
     * Appends to tabItems without clearing it; it is called once, from the constructor. The order
     * of adding is the grid order.
     */
    public void loadTabItems() {
        String commid = PrefsUtil.getString(activity, "commid");
        HashMap<String, Object> tab_map1 = new HashMap<String, Object>();
        tab_map1.put("name", "物业风采");
        tab_map1.put("icon", R.drawable.life_property_item_img);
        tabItems.add(tab_map1);
        // The "一卡通" tile appears only for the four community ids listed here, giving four tiles.
        // Any other commid gives three: 物业风采, 房屋租售, 业主须知.
        if (commid.equals("10033206") || commid.equals("10026120")
                || commid.equals("10000354")
                || commid.equals("10031098")) {
            HashMap<String, Object> tab_map2 = new HashMap<String, Object>();
            tab_map2.put("name", "一卡通");
            tab_map2.put("icon", R.drawable.life_card_item_img);
            tabItems.add(tab_map2);
        }
        HashMap<String, Object> tab_map3 = new HashMap<String, Object>();
        tab_map3.put("name", "房屋租售");
        tab_map3.put("icon", R.drawable.life_rental_item_img);
        tabItems.add(tab_map3);

        HashMap<String, Object> tab_map5 = new HashMap<String, Object>();
        tab_map5.put("name", "业主须知");
        tab_map5.put("icon", R.drawable.life_tip_item_img);
        tabItems.add(tab_map5);
    }

    /**
     * Told of menu visibility; the code here only ever passes false.
     */
    public interface ShowMoreCallback {
        public void onVisibilityChanged(boolean visible);
    }

    /**
     * Shows the popup anchored below parent when hidden, and dismisses it otherwise.
     */
    public void toggle(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        if (!isShowing()) {
            showAsDropDown(parent);
        } else {
            dismiss();
        }
    }

    public class TabMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public Object getItem(int position) {
            return tabItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(activity).inflate(R.layout.main_group_tab_item_view,
                    null);
            ImageView img = (ImageView) view.findViewById(R.id.main_group_tab_item_img);
            TextView name = (TextView) view.findViewById(R.id.main_group_tab_item_name);
            // The icon is stored as an Integer resource id and unboxed here.
            img.setBackgroundDrawable(activity.getResources().getDrawable(
                    ((Integer) tabItems.get(position).get("icon")).intValue()));
            name.setText((String) tabItems.get(position).get("name"));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    host.hideComplaintPopup();
                    // Dispatch compares the label text, so these strings must match those in
                    // loadTabItems exactly. An unmatched label does nothing beyond hiding the
                    // complaint popup.
                    if (tabItems.get(position).get("name").equals("物业风采")) {
                        Intent intent = new Intent(activity, NotifyActivity.class);
                        intent.putExtra("type", "10000005");
                        activity.startActivity(intent);
                    } else if (tabItems.get(position).get("name").equals("房屋租售")) {
                        // Assumes the host activity is a BaseActivity; the rental list opens only
                        // when its binding check returns true, and otherwise the tap has no
                        // further effect.
                        BaseActivity bActivity = (BaseActivity) activity;
                        if (bActivity.isWechatBound()) {
                            Intent intent = new Intent(activity, LentListActivity.class);
                            activity.startActivity(intent);
                        }
                    } else if (tabItems.get(position).get("name").equals("一卡通")) {
                        activity.startActivity(new Intent(activity, YikatongActivity.class));
                    } else if (tabItems.get(position).get("name").equals("业主须知")) {
                        // Opens the notice list with category 2 as an int, type "2" as a string,
                        // and the tile's own label as the title.
                        Intent newsIntent = new Intent(activity, ImageTextActivity.class);
                        newsIntent.putExtra("category", 2);
                        newsIntent.putExtra("type", "2");
                        newsIntent.putExtra("title", "业主须知");
                        activity.startActivity(newsIntent);
                    }
                }
            });
            return view;
        }

    }
}
