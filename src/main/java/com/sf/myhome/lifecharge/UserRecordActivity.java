/*
 * Shows the payment history for one customer number. onCreate takes the number from the "userNum"
 * extra and attaches an empty BillHistoryAdapter. It then asks BillApi for the history, and the
 * callback copies the result into records and hands it to the adapter.
 */
package com.sf.myhome.lifecharge;

import android.os.Bundle;
import android.widget.ListView;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.BillHistory;

import java.util.ArrayList;

import unnamed.BillApi;
import unnamed.BillHistoryAdapter;

/**
 * 提供历史记录
 */
public class UserRecordActivity extends BaseActivity {

    private UserRecordActivity activity;
    private ListView listView;
    private BillHistoryAdapter adapter;
    private String userNum;

    private ArrayList<BillHistory> records = new ArrayList<BillHistory>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.user_record_activity_layout);
        initTitleBar("缴费记录");
        listView = (ListView) findViewById(R.id.user_record_listview);

        // Null when the caller sent no "userNum" extra; it is passed to the query unchanged.
        userNum = getIntent().getStringExtra("userNum");

        adapter = new BillHistoryAdapter(activity);
        listView.setAdapter(adapter);

        BillApi.queryPayHistory(activity, userNum, new BillApi.BillHistoryCallback() {
            @Override
            public void onPayHistory(ArrayList<BillHistory> data) {
                // Replaces earlier records rather than appending to them, then refreshes the list.
                records.clear();
                records.addAll(data);
                adapter.setRecords(records);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
