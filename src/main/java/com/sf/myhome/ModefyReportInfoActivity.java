/*
 * Lets the user choose a house from a list and edit a phone number, then hands both back to the
 * calling activity. initViews seeds houseId, houseName and phone from the intent extras and
 * prefixes labels with the "commname" preference. Tapping the room row opens a picker built from
 * loadHouses(), and a choice updates houseId, houseName and the label. The submit button returns
 * "houseid", "housename" and the current phone text with RESULT_OK.
 */
package com.sf.myhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.PrefsUtil;

public class ModefyReportInfoActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout modifyAddressLayout;
    private TextView roomNumberView;
    private EditText phoneEdit;
    private InputMethodManager inputMethodManager;
    /**
     * Initial "" values are overwritten in initViews by the intent extras.
     */
    private String houseId = "";
    private String houseName = "";
    private String communityName = "";
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_modefy_info);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack: {
                finish();
            }
            break;
            // Submit returns the caller's house or the last picker choice, and the phone is read
            // from the edit box at this moment, not from the phone field.
            case R.id.titleRight: {
                Intent data = new Intent();
                data.putExtra("houseid", houseId);
                data.putExtra("housename", houseName);
                data.putExtra("phone", phoneEdit.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
            break;

            case R.id.modefy_address_linear:
                showRoomPicker();
                break;
            default:
                break;
        }
    }

    /**
     * Labels are community name plus house name in loadHouses() order, so the dialog's which index
     * also indexes that list; loadHouses() is called again per row and on selection, so each call
     * must keep the same order. Any exception is printed and no dialog is shown.
     */
    private void showRoomPicker() {
        try {
            int size = loadHouses().size();
            String[] houses = new String[size];
            for (int i = 0; i < size; i++) {
                houses[i] = communityName + loadHouses().get(i).getHousename();
            }
            new AlertDialog.Builder(this).setTitle("选择房号")
                    .setItems(houses, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which picks the house at the same position as the tapped label.
                            ModefyReportInfoActivity.this.houseId = loadHouses().get(which).getHouseid();
                            ModefyReportInfoActivity.this.houseName = loadHouses().get(which).getHousename();
                            ModefyReportInfoActivity.this.roomNumberView
                                    .setText(ModefyReportInfoActivity.this.communityName
                                            + houseName);
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // closes the input method
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-down with a focused view that has a window token hides the keyboard; the
        // event always continues to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void initViews() {
        // Must be set before onTouchEvent can run, since that handler uses it without a null
        // check.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        // Community name prefixes every house label, both here and in the picker.
        communityName = PrefsUtil.getString(this, "commname");
        houseId = intent.getStringExtra("houseid");
        houseName = intent.getStringExtra("housename");
        phone = intent.getStringExtra("phone");
		/* initialize the Titlebar */
        findViewById(R.id.ibBack).setOnClickListener(this);
        // The title bar's right button serves as the submit action.
        Button rightBtn = (Button) findViewById(R.id.titleRight);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("提交");
        rightBtn.setTextColor(getResources().getColor(R.color.my_green));
        rightBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("个人信息");
        roomNumberView = (TextView) findViewById(R.id.room_number_tv);
        phoneEdit = (EditText) findViewById(R.id.phone_number_edit);
        modifyAddressLayout = (LinearLayout) findViewById(R.id.modefy_address_linear);
        modifyAddressLayout.setOnClickListener(this);
        roomNumberView.setText(communityName + houseName);
        phoneEdit.setText(phone);
    }
}
