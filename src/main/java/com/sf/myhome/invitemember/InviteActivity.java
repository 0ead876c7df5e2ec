/*
 * Lists the family members of one of the user's houses and lets the user switch house or go on to
 * invite someone. The house list is parsed once from the saved "houses" JSON string into
 * houseList. The first house is shown and its members are loaded into the adapter. Choosing
 * another house in InviteHouseSelectDialog comes back through messageHandler, which updates
 * houseId and reloads. A "com.sf.myhome.family_member" broadcast reloads the current house. The
 * invite button opens InviteModeActivity with houseId, but only for users whose saved volunteerid
 * is "1".
 */
package com.sf.myhome.invitemember;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.FamilyMember;
import com.sf.myhome.customview.InviteHouseSelectDialog;
import com.sf.myhome.customview.SlideView;
import com.sf.myhome.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FamilyMemberAdapter;
import unnamed.FamilyMemberRequests;

/**
 * 邀请成员activity页面
 *
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener, SlideView.OnSlideListener {

    /**
     * Holds this activity; it is the context for preferences, requests, dialogs and the receiver
     * registration.
     */
    private Activity activity;

    private ListView listView;

    /**
     * The row most recently reported open by onStateChanged; when another row changes state, this
     * one is closed, so at most one row stays slid open.
     */
    private SlideView openSlideView;

    private TextView houseInfoText;

    private LinearLayout memberButton;
    private LinearLayout houseInfoLayout;

    private FamilyMemberAdapter adapter;

    /**
     * One map per house with keys house_name, house_id and memberNum; the same list is handed to
     * InviteHouseSelectDialog.
     */
    private ArrayList<HashMap<String, String>> houseList = new ArrayList<>();

    private ArrayList<String> houseNames = new ArrayList<>();
    /**
     * The house whose members are shown, and the one passed to InviteModeActivity; it stays null
     * while no house has been chosen.
     */
    private String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.invite_activity_layout);
        initTitleBar("邀请成员");

        // 列表初始化
        listView = (ListView) findViewById(R.id.invite_memeber_listview);
        // 构造适配器
        adapter = new FamilyMemberAdapter(activity);
        listView.setAdapter(adapter);

        // If the string is not a JSON array, or an entry lacks a key, the exception is caught.
        // Entries parsed before the failure stay in houseList. Arrows are stripped from names, so
        // a pathName of "A->B" is shown as "AB".
        String houser = PrefsUtil.getString(activity, "houses");
        try {
            JSONArray jsonArray = new JSONArray(houser);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject myjObject = jsonArray.getJSONObject(i);
                HashMap<String, String> hash = new HashMap<>();
                hash.put("house_name", myjObject.getString("pathName").replace("->", ""));
                hash.put("house_id", myjObject.getString("houseid"));
                hash.put("memberNum", myjObject.getString("memberNum"));
                houseList.add(hash);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // This call must come first: initMemberButton uses houseInfoLayout and houseInfoText,
        // which are only assigned here.
        initHouseViews();
        initMemberButton();

        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sf.myhome.family_member");
        filter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(familyMemberReceiver, filter);
    }

    public void initHouseViews() {
        houseInfoText = (TextView) findViewById(R.id.invite_house_info);
        houseInfoLayout = (LinearLayout) findViewById(R.id.invite_house_info_layout);
    }

    public void initMemberButton() {
        memberButton = (LinearLayout) findViewById(R.id.invite_member_button);
        memberButton.setOnClickListener(this);
        houseInfoLayout.setOnClickListener(this);
        // With no houses, no text is set, houseId stays null and nothing is loaded, so the list
        // stays empty.
        if (houseList != null && houseList.size() > 0) {
            houseInfoText.setText(houseList.get(0).get("house_name"));
            houseId = houseList.get(0).get("house_id");
            loadFamilyMembers(houseId);
        }
    }

    /**
     * Receives the house picked in InviteHouseSelectDialog as a Bundle with house_name and
     * house_id, then shows and loads that house just like the first house at start-up.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            houseInfoText.setText(bundle.getString("house_name"));
            houseId = bundle.getString("house_id");
            loadFamilyMembers(houseId);
        }
    };

    public void loadFamilyMembers(String houseId) {
        // The callback replaces the adapter's whole member list with the response for this house
        // and redraws the list.
        FamilyMemberRequests.fetchFamilyMembers(activity, houseId, new FamilyMemberRequests.FamilyMemberCallback() {
            @Override
            public void onFamilyMembers(ArrayList<FamilyMember> members) {
                adapter.setMembers(members);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStateChanged(View v, int state) {
        // Closes the previously open row only when a different row reports a change; the same row
        // re-reporting is left alone.
        if (openSlideView != null && openSlideView != v) {
            openSlideView.closeIfOpen();
        }
        // 2: the slide view is now open
        if (state == 2) {
            openSlideView = (SlideView) v;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_house_info_layout:
                new InviteHouseSelectDialog(activity, houseList, messageHandler);
                break;
            case R.id.invite_member_button:

                if (PrefsUtil.getString(activity, "volunteerid").equals("1")) {
                    Intent intent = new Intent(this, InviteModeActivity.class);
                    // The extra key "houserId" must match the key InviteModeActivity reads.
                    intent.putExtra("houserId", houseId);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, "家庭成员无此操作权限", Toast.LENGTH_LONG).show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Reloads the current house's members when the broadcast arrives; the null checks skip the
     * reload before a house has been selected.
     */
    private BroadcastReceiver familyMemberReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sf.myhome.family_member".equals(intent.getAction())) {
                if (null != adapter && null != houseId) {
                    loadFamilyMembers(houseId);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != activity) {
            if (null != familyMemberReceiver) {
                // Pairs with the registerReceiver call in onCreate.
                activity.unregisterReceiver(familyMemberReceiver);
            }
        }
    }
}
