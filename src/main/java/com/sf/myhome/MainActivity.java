/*
 * Hosts four top-level screens as TabHost tabs and switches them from four radio buttons. onCreate
 * starts the Umeng update check and registers this class as the radio buttons' listener. It then
 * adds tabs A_TAB to D_TAB and checks radio_button0 so the first tab shows. onResume and onPause
 * pass lifecycle events to MobclickAgent for analytics. The back key goes through handleBackPress,
 * which finishes only on a second press within two seconds.
 */
package com.sf.myhome;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.sf.myhome.activity.TradeActivity;
import com.sf.myhome.mainpage.EasyTabActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintabs);

        UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
        // Starts the update check with the settings made around it.
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setDeltaUpdate(false);// 增量更新关闭

        ((RadioButton) findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button3)).setOnCheckedChangeListener(this);

        // Tabs must exist before radio_button0 is checked, since that check fires
        // onCheckedChanged, which selects a tab by tag.
        addTabs();

        ((RadioButton) findViewById(R.id.radio_button0)).setChecked(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button acts; the event for the button being unchecked is ignored.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_button0:
                    // Buttons map in order: radio_button0 to A_TAB, 1 to B_TAB, 2 to C_TAB and 3
                    // to D_TAB.
                    getTabHost().setCurrentTabByTag("A_TAB");
                    ((RadioButton) findViewById(R.id.radio_button0)).setChecked(true);
                    break;
                case R.id.radio_button1:
                    getTabHost().setCurrentTabByTag("B_TAB");
                    ((RadioButton) findViewById(R.id.radio_button1)).setChecked(true);
                    break;
                case R.id.radio_button2:
                    getTabHost().setCurrentTabByTag("C_TAB");
                    ((RadioButton) findViewById(R.id.radio_button2)).setChecked(true);
                    break;
                case R.id.radio_button3:
                    getTabHost().setCurrentTabByTag("D_TAB");
                    ((RadioButton) findViewById(R.id.radio_button3)).setChecked(true);
                    break;
                default:
                    break;
            }
        }

    }

    private void addTabs() {
        getTabHost()
                .addTab(createTabSpec("A_TAB", R.string.tab0, R.drawable.btn_tab0, new Intent(this, HomeActivity.class)));
        getTabHost()
                .addTab(createTabSpec("B_TAB", R.string.tab1, R.drawable.btn_tab1, new Intent(this, TradeActivity.class)));
        getTabHost()
                .addTab(createTabSpec("C_TAB", R.string.tab2, R.drawable.btn_tab2, new Intent(this, EasyTabActivity.class)));
        getTabHost()
                .addTab(createTabSpec("D_TAB", R.string.tab3, R.drawable.btn_tab3, new Intent(this, MyActivity.class)));
    }

    private TabHost.TabSpec createTabSpec(String tag, int labelRes, int iconRes, Intent content) {
        // Each tab gets a string label and drawable icon, and its content is the activity started
        // by the given intent.
        return getTabHost().newTabSpec(tag).setIndicator(getString(labelRes), getResources().getDrawable(iconRes))
                .setContent(content);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // The back key is always consumed by returning true, so the default handling never
            // finishes the activity.
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Starting at 0 puts the first press far outside the two-second window, so it only shows the
     * toast.
     */
    private long lastBackTime = 0;

    // exit only when back is pressed twice within two seconds
    public void handleBackPress() {
        // For example, after a press at time t, a second press at t + 1500 ms finishes the
        // activity. A second press at t + 2500 ms shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - lastBackTime) > (2 * 1000l)) {
            Toast.makeText(MainActivity.this, "再按一次退出 应用", Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
            return;
        } else {
            finish();
        }
    }
}
