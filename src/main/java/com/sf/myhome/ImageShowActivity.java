/*
 * Full-screen image viewer that gets parallel lists of image URLs, descriptions and phone numbers
 * from the launching Intent, along with a start index. initViews reads these lists and then calls
 * initPager, which builds one zoomable image view and one dot per URL and hands the prebuilt views
 * to a ViewPager adapter. Images load lazily: one during the build, then each page as
 * PageChangeListener sees it selected, which also updates the dots, the description and the
 * favourite button. The favourite button's selected state follows whether the current URL has a
 * row in the local collects table, and clicks toggle that row. currentIndex is the shared position
 * that the listener writes and the click handler reads.
 */
package com.sf.myhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.sys.DemoApp;
import com.sf.myhome.util.ImageLoader3;
import com.sf.myhome.util.PrefsUtil;
import com.sf.myhome.widget.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

//查看大图
public class ImageShowActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * One view per URL, in the same order as imageUrls; the adapter hands these out by position
     * instead of creating pages.
     */
    private List<ImageView> imageViews;
    /**
     * Dot i belongs to page i; PageChangeListener swaps their backgrounds to mark the selected
     * page.
     */
    private List<View> dotViews;
    private LinearLayout dotsLayout;
    /**
     * Page on screen. It starts at 0, is set from the "index" extra after the pager is built, and
     * changes on every page selection. It indexes imageUrls, descriptions and phones.
     */
    private int currentIndex = 0;

    /**
     * Parallel lists from the Intent: entry i of each belongs to page i, so descriptions and
     * phones must be at least as long as imageUrls.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    ArrayList<String> descriptions = new ArrayList<String>();
    ArrayList<String> phones = new ArrayList<String>();

    Timer timer = null;
    boolean autoPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);

        // initViews must run first, because it fills imageUrls and sets currentIndex, which the
        // favourite lookup below reads.
        initViews();


        // A non-empty query result means the starting image already has a row in collects, so the
        // favourite button is shown selected.
        String query_sql = "select img_url from collects where img_url='"
                + escapeSql(imageUrls.get(currentIndex)) + "'";
        String img_url = ((DemoApp) getApplicationContext()).dataManager
                .executeQuery(query_sql);
        if (img_url.length() > 0) {
            ((Button) findViewById(R.id.fav))
                    .setSelected(true);
        }
        // 统计
        MobclickAgent.onEvent(this, "查看大图");
    }

    // 转义单引号，防止SQL注入
    private static String escapeSql(String value) {
        // Doubles each single quote so the value fits inside a single-quoted SQL literal, e.g.
        // it's becomes it''s; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private void initViews() {
        imageUrls.clear();
        // The Intent lists replace the field lists outright: extras "plist", "desList" and
        // "phoneList" supply the URLs, descriptions and phones.
        imageUrls = getIntent()
                .getStringArrayListExtra("plist");

        descriptions = getIntent()
                .getStringArrayListExtra("desList");

        phones = getIntent()
                .getStringArrayListExtra("phoneList");
        // An empty first phone entry hides the call and favourite buttons for the whole gallery,
        // not only page 0. The phone list must have at least one element.
        if (phones.get(0).length() == 0) {
            findViewById(R.id.query).setVisibility(View.INVISIBLE);
            findViewById(R.id.fav).setVisibility(View.INVISIBLE);
        }

        imageViews = new ArrayList<ImageView>();

        dotViews = new ArrayList<View>();
        dotsLayout = (LinearLayout) findViewById(R.id.llDots);
        viewPager = (ViewPager) findViewById(R.id.vp);
        // Registered before paging starts so that later page changes update the dots, image, text
        // and favourite state.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // initPager runs while currentIndex is still 0, so the image loaded during the build is
        // always the first one. The start index is read only afterwards.
        initPager();

        // Start page from the "index" extra. The pager jumps there and shows that page's
        // description.
        currentIndex = getIntent().getExtras().getInt("index");
        ViewPager vp = (ViewPager) findViewById(R.id.vp);
        vp.setCurrentItem(currentIndex);

        ((TextView) findViewById(R.id.desc)).setText(descriptions
                .get(currentIndex));

        // The activity itself handles both buttons and picks the action by view id in onClick.
        findViewById(R.id.query).setOnClickListener(this);
        findViewById(R.id.fav).setOnClickListener(this);
    }

    /**
     * Builds one TouchImageView and one dot per URL, then installs the adapter. A null or empty
     * URL list leaves the pager with no adapter and the old dots in place.
     */
    private void initPager() {

        // Tapping any image closes the viewer.
        View.OnClickListener listen = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        };
        // Cleared before rebuilding so imageViews stays indexed exactly like imageUrls.
        imageViews.clear();
        if (imageUrls != null && imageUrls.size() > 0) {
            dotsLayout.removeAllViews();
            dotViews.clear();
            for (int i = 0; i < imageUrls.size(); i++) {

                String url = imageUrls.get(i);

                TouchImageView imageView = new TouchImageView(this);
                imageView.setOnClickListener(listen);

                // Only the image at currentIndex is fetched here; the other views stay empty until
                // their page is selected.
                if (currentIndex == i) {
                    ImageLoader3.displayImage(R.drawable.default_design, imageView,
                            url);
                }
                // Caps pinch zoom at 4x.
                imageView.setMaxZoom(4f);

                imageViews.add(imageView);

                View dotView = LayoutInflater.from(this).inflate(R.layout.rb,
                        null);
                dotsLayout.addView(dotView);
                dotViews.add(dotView);
            }

            // The adapter uses the URL list only for its count; the pages themselves come from
            // imageViews.
            ImagePagerAdapter viewPagerAdapter = new ImagePagerAdapter(
                    imageUrls);
            viewPager.setAdapter(viewPagerAdapter);
        }
    }

    /**
     * Serves the prebuilt views from imageViews, so each page's key object is the view itself.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List items;

        public ImagePagerAdapter(List items) {
            super();
            this.items = items;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Correct only because instantiateItem returns the view itself as the key.
            return view == object;
        }

        /**
         * Attaches the prebuilt view for this position and returns it as the key that destroyItem
         * later receives.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(imageViews.get(arg1));
            return imageViews.get(arg1);
        }

        /**
         * Only detaches the view. It stays in imageViews and is attached again when the page comes
         * back.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        /**
         * No pager state is saved or restored across configuration changes.
         */
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

    }

    /**
     * Keeps the dots, the loaded image, the description and the favourite button in step with the
     * selected page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Dot highlighted last. It starts at 0, so dot 0 is the one reset on the first selection.
         */
        private int lastPosition = 0;

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            // Resets the old dot before marking the new one; if both are the same position, the
            // focused drawable wins because it is set second.
            dotViews.get(lastPosition)
                    .setBackgroundResource(R.drawable.dot_normal_2);
            dotViews.get(position).setBackgroundResource(
                    R.drawable.dot_focused_2);
            lastPosition = position;

            // Loads the selected image on every selection, including pages shown before.
            ImageView imageview = imageViews.get(currentIndex);
            String url = imageUrls.get(currentIndex);
            ImageLoader3 tmp2 = ImageLoader3.getInstance();
            tmp2.displayImage(R.drawable.default_design, imageview,
                    url);

            ((TextView) findViewById(R.id.desc)).setText(descriptions
                    .get(currentIndex));

            // Re-reads favourite state for this URL and sets both outcomes, since the previous
            // page may have left the button selected.
            String query_sql = "select img_url from collects where img_url='"
                    + escapeSql(imageUrls.get(currentIndex)) + "'";
            String img_url = ((DemoApp) getApplicationContext()).dataManager
                    .executeQuery(query_sql);
            if (img_url.length() > 0) {
                ((Button) findViewById(R.id.fav)).setSelected(true);
            } else {
                ((Button) findViewById(R.id.fav)).setSelected(false);
            }
        }

        /**
         * Scroll progress and scroll state changes are not used.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }


    /**
     * The query button dials the phone entry at currentIndex; the fav button toggles the collects
     * row for the current URL.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.query:
                String companyphone = phones.get(currentIndex);
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + companyphone));
                startActivity(intent);
                break;
            case R.id.fav:
                // 身份相关参数
                String user_id = PrefsUtil.getString(ImageShowActivity.this,
                        "user_id");
                // Stored in the row's user_id column; without a saved id the row is tagged "0".
                if (user_id == null) {
                    user_id = "0";
                }

                // The table, not the button state, decides the toggle. A match deletes every row
                // with this URL and deselects the button; no match inserts one row and selects it.
                String query_sql = "select img_url from collects where img_url='"
                        + escapeSql(imageUrls.get(currentIndex)) + "'";
                String img_url = ((DemoApp) getApplicationContext()).dataManager
                        .executeQuery(query_sql);
                if (img_url.length() > 0) {
                    ((DemoApp) getApplicationContext()).dataManager
                            .executeQuery("delete from collects where img_url='"
                                    + escapeSql(imageUrls.get(currentIndex)) + "'");
                    ((Button) findViewById(R.id.fav)).setSelected(false);
                } else {
                    // Inserts a type '1' row holding only the URL and user id, with title, time
                    // and content_url left empty.
                    String insert_sql = "insert into collects "
                            + "('title','time','img_url','content_url','type','user_id') "
                            + "values ('','','"
                            + escapeSql(imageUrls.get(currentIndex))
                            + "','','1','"
                            + escapeSql(user_id) + "')";
                    ((DemoApp) getApplicationContext()).dataManager
                            .executeUpdate(insert_sql);
                    ((Button) findViewById(R.id.fav)).setSelected(true);
                }
                break;

        }

    }


}
