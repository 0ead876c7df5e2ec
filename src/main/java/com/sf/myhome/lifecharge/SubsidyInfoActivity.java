/*
 * Shows the fixed activity-rules page under the title "活动规则"; this code loads no data and handles
 * no input.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.os.Bundle;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;

public class SubsidyInfoActivity extends BaseActivity {

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.subsidy_info_activity_layout);
        initTitleBar("活动规则");
    }

}
