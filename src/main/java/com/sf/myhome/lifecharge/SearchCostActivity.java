/*
 * Lets the user pick a city and a billing company, enter a customer number and start a payment.
 * When the area list arrives it fills the city picker data, and any area whose name appears in the
 * stored current city is selected and posted to handler. The handler fetches that city's companies
 * and runs each one through selectUnit. selectUnit keeps, through matchUnit, only companies whose
 * name holds the keyword for chargeType; matchUnit records them in unitList and fills bussCode and
 * the default customer number. A new city from CostAreaActivity returns through onActivityResult,
 * which clears unitList and reruns the fetch, and the search button hands bussCode, the number and
 * selectedType to BillPaymentLauncher.
 */
package com.sf.myhome.lifecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.myhome.R;
import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.bean.Comm;
import com.sf.myhome.bean.CostUnit;
import com.sf.myhome.customview.CostUnitSelectDialog;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import unnamed.AreaRequests;
import unnamed.BillApi;
import unnamed.BillPaymentLauncher;
import unnamed.CategoryRequests;

/**
 * 先选择城市，根据选择好的城市获取到该城市下的所有缴费单位信息，从缴费单位列表中选择一个。
 * 如果不能查询到缴费单位就提示拨打电话进行查询。
 * 查询到缴费单位后，填写用户编号，点击查询，跳转到缴费界面进行缴费。
 */

public class SearchCostActivity extends BaseActivity implements OnClickListener {

    /**
     * When a child activity started with this code returns, onActivityResult finishes this screen
     * too, whatever the result code or data.
     */
    public static final int REQUEST_FINISH = 1;
    /**
     * Request code for the city picker; onActivityResult does not test for it and treats every
     * code other than REQUEST_FINISH the same way.
     */
    public static final int REQUEST_AREA = 2;

    private RelativeLayout cityLayout;
    private RelativeLayout unitLayout;
    private TextView cityText;
    private TextView unitText;
    private TextView searchButton;

    private EditText userNumEdit;
    private ImageView userNumTipsImg;
    private LinearLayout questionLayout;
    private TextView questionText;
    private TextView rememberText;

    /**
     * Companies that matched the keyword for chargeType, each a map with keys "name" and "code";
     * it feeds the company dialog and is cleared only when a city comes back from the picker.
     */
    private ArrayList<HashMap<String, String>> unitList = new ArrayList<HashMap<String, String>>();

    private ArrayList<Comm> areaList = new ArrayList<Comm>();

    private Activity activity;

    /**
     * Maps each distinct upper-cased pinyin of the sorted areas to the first position where it
     * occurs; it is sent to the city picker along with indexList.
     */
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    private String bussCode;// 企业代码
    private String cityCode;// 区域编码

    /**
     * The first positions recorded in alphaIndexer, in list order.
     */
    private ArrayList<Integer> indexList = new ArrayList<Integer>();

    private DemoApp demoApp;

    private int chargeType; // 缴费类型：电费，水费，煤气费
    private String title; // 标题

    private String currentCity;// 当前所在城市

    /**
     * Any message, whatever its what value, fetches the companies for the current cityCode, so
     * cityCode must be set before sendEmptyMessage is called.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CategoryRequests.fetchCostCategories(activity, cityCode, new CategoryRequests.CategoryCallback() {
                @Override
                public void onCategories(ArrayList<CostUnit> datas) {
                    // Each company goes through selectUnit, so with several matches the last one
                    // decides the label and bussCode; an empty result blanks the label, but
                    // unitList keeps its entries.
                    int counts = datas.size();
                    if (counts > 0) {
                        for (int i = 0; i < counts; i++) {
                            selectUnit(datas.get(i).getName(), datas.get(i).getCode());
                        }
                    } else {//没有数据集合
                        unitText.setText("");
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        demoApp = (DemoApp) activity.getApplication();

        setContentView(R.layout.search_cost_activity_layout);
        Intent intent = getIntent();
        // A missing title falls back to "电费", while a missing type falls back to 1, which
        // selectUnit treats as property fees.
        if (intent.hasExtra("life_charge_title")) {
            title = intent.getStringExtra("life_charge_title");
        } else {
            title = "电费";
        }
        chargeType = intent.getIntExtra("life_charge_type", 1);

        findViewById(R.id.ibBack).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(title + "缴纳");
        initViews();// 初始化ui

        // 获取当前城市
        currentCity = PrefsUtil.getString(activity, "user_current_city");
        // 获取区域列表
        AreaRequests.fetchCostAreas(activity, new AreaRequests.AreaCallback() {
            @Override
            public void onAreas(ArrayList<Comm> datas) {
                // Replaces any earlier contents, then sorts by Comm's natural ordering for the
                // picker.
                areaList.clear();
                areaList.addAll(datas);
                Collections.sort(areaList);

                int counts = datas.size();
                // The city match below reads datas in response order, while the index reads the
                // sorted areaList at the same position.
                for (int i = 0; i < counts; i++) {
                    // The stored city may be missing or the literal text "null". Otherwise every
                    // area whose name appears inside it is selected and fetched; for example, a
                    // stored "深圳市" matches an area named "深圳".
                    if (currentCity != null && !currentCity.equals("null")) {
                        if (currentCity.contains(datas.get(i).getCommname())) {
                            cityText.setText(datas.get(i).getCommname());
                            cityCode = datas.get(i).getCommid();
                            handler.sendEmptyMessage(0);
                        }
                    }

                    Comm comm = areaList.get(i);
                    String name = comm.getPy();
                    name = name.toUpperCase();
                    // Only the first occurrence of each key is kept; for example, sorted pinyin
                    // BEIJING, BEIJING, SHANGHAI give BEIJING to 0 and SHANGHAI to 2, and
                    // indexList [0, 2].
                    if (!alphaIndexer.containsKey(name)) {
                        indexList.add(i);
                        alphaIndexer.put(name, i);
                    }
                }
            }
        });

        MobclickAgent.onEvent(this, "缴费单位界面");
    }

    /**
     * Service phone number shown in the help text; it keeps its previous value when chargeType
     * matches no case.
     */
    private String dialNumber;

    /**
     * Bill type passed to BillPaymentLauncher. It is set to 1, 2 or 19 for water, electricity and
     * TV; other types leave it at its last value, 0 at first.
     */
    private int selectedType;

    /**
     * 选择缴费单位
     */
    public void selectUnit(String unitName, String bussCode) {
        // Each type pairs a name keyword with a stored phone number. For example, type 3 keeps a
        // unit named "XX电力公司" because it contains "电力", and it is the only type whose number is
        // read with a default.
        switch (chargeType) {

            case 1://物业费
                matchUnit(unitName, "物业", bussCode);
                dialNumber = PrefsUtil.getString(activity, "propertycenter");
                break;

            case 2://水费
                matchUnit(unitName, "水", bussCode);
                selectedType = 1;
                dialNumber = PrefsUtil.getString(activity, "watertele");
                break;

            case 3://电费
                matchUnit(unitName, "电力", bussCode);
                selectedType = 2;
                dialNumber = PrefsUtil.getStringOrDefault(activity, "electtele", "95598");
                break;

            case 4://停车费
                matchUnit(unitName, "停车", bussCode);
                dialNumber = PrefsUtil.getString(activity, "electtele");
                break;

            case 5://燃气费
                matchUnit(unitName, "燃气", bussCode);
                dialNumber = PrefsUtil.getString(activity, "gastele");
                break;

            case 6://电视费
                matchUnit(unitName, "电视", bussCode);
                selectedType = 19;
                dialNumber = PrefsUtil.getString(activity, "electtele");
                break;

        }

        // The second setText replaces the first; the shown text is the prefix, the number and the
        // query hint joined into one string.
        questionText.setText(dialNumber);
        questionText.setText("2.拨打" + Html.fromHtml("<font size=\"14\" color=\"green\"><u>" + dialNumber + "</u></font>"
                + "通过身份证信息查询"));
    }

    /**
     * When name contains match, adds it with busCode to unitList and makes it the current
     * selection; several matches append several entries, and the last call sets the label and
     * bussCode.
     */
    public void matchUnit(String name, String match, String busCode) {
        if (name.contains(match)) {
            unitText.setText(name);
            this.bussCode = busCode;

            HashMap<String, String> unit = new HashMap<String, String>();
            unit.put("name", name);
            unit.put("code", busCode);
            unitList.add(unit);

            // 获取默认的用户编号
            BillApi.queryUserNums(activity, busCode, new BillApi.UserNumCallback() {
                @Override
                public void onUserNum(String userNum) {
                    userNumEdit.setText(userNum);
                }
            });
        } else {
            if (unitText.getText().toString().equals("")) {
                unitText.setText("");
            }
        }
    }

    /**
     * 初始化层件
     */
    public void initViews() {
        // onCreate calls this before the area request, whose callback writes to cityText, and
        // before any click can reach onClick.
        cityLayout = (RelativeLayout) findViewById(R.id.search_cost_city_layout);
        unitLayout = (RelativeLayout) findViewById(R.id.search_cost_unit_layout);

        cityText = (TextView) findViewById(R.id.search_cost_activity_city);
        unitText = (TextView) findViewById(R.id.search_cost_activity_unit);
        searchButton = (TextView) findViewById(R.id.search_cost_button);

        userNumEdit = (EditText) findViewById(R.id.search_cost_user_num_edit);
        userNumTipsImg = (ImageView) findViewById(R.id.search_cost_user_num_tips_img);
        questionLayout = (LinearLayout) findViewById(R.id.search_cost_question_layout);
        questionText = (TextView) findViewById(R.id.search_cost_question_text);
        rememberText = (TextView) findViewById(R.id.search_cost_remember_text);

        // All four clickable views share this activity's onClick, which dispatches on the view id.
        cityLayout.setOnClickListener(this);
        unitLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        userNumTipsImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_cost_city_layout: //选择缴费区域
                // Passes the sorted areas with their pinyin index; the choice comes back through
                // onActivityResult under REQUEST_AREA.
                Intent intent = new Intent(activity, CostAreaActivity.class);
                intent.putExtra("cost_area_datas", areaList);
                intent.putExtra("cost_area_alphaIndexer", alphaIndexer);
                intent.putExtra("cost_area_mIndex", indexList);
                activity.startActivityForResult(intent, REQUEST_AREA);
                break;

            case R.id.search_cost_unit_layout:// 选择缴费单位
                // The dialog lists unitList; a pick changes only the label and bussCode and leaves
                // the number field and selectedType as they are.
                new CostUnitSelectDialog(activity, unitList, new CostUnitSelectDialog.UnitSelectListener() {
                    @Override
                    public void onUnitSelected(String unitName, String bussCode) {
                        unitText.setText(unitName);
                        SearchCostActivity.this.bussCode = bussCode;
                    }
                });
                break;

            case R.id.search_cost_user_num_tips_img: //显示或隐藏问题列表
                // The help questions and the reminder text are shown one at a time, and tapping
                // the hint icon swaps them.
                if (questionLayout.getVisibility() == View.VISIBLE) {
                    questionLayout.setVisibility(View.GONE);
                    rememberText.setVisibility(View.VISIBLE);
                } else {
                    questionLayout.setVisibility(View.VISIBLE);
                    rememberText.setVisibility(View.GONE);
                }
                break;

            case R.id.search_cost_button: //跳转到缴费界面进行缴费
                String userNum = userNumEdit.getText().toString();
                // Only an empty field is refused; bussCode is passed as is and is still null if no
                // company has matched or been picked.
                if (!userNum.equals("")) {
                    BillPaymentLauncher.launchPayment(activity, bussCode, userNum, selectedType);
                } else {
                    Toast.makeText(activity, "用户编号不能为空", Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_FINISH closes this screen whatever the result; any other request that returns
        // data is taken as a city choice.
        if (REQUEST_FINISH == requestCode) {
            activity.finish();
        } else {
            // 根据城市编码获取企业信息
            if (null != data) { // 选择城市
                cityText.setText(data.getStringExtra("select_city"));
                cityCode = data.getStringExtra("select_city_code");
                // Old companies are dropped and the label is cleared before the fetch, so
                // companies from the previous city do not stay in the dialog.
                if (unitList != null) {
                    unitList.clear();
                }
                unitText.setText("");
                handler.sendEmptyMessage(0);
            }
        }
    }


}
