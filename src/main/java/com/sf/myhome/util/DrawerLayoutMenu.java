/*
 * A FrameLayout that puts an activity's existing content inside a DrawerLayout with a side menu.
 * Its constructors inflate the drawer layout and find the content and menu containers. attachTo
 * then moves the decor view's first child into the content container and puts this view in its
 * place. An ActionBarDrawerToggle keeps menuOpen in step and notifies MenuListener. The menu width
 * is set on the first touch as scaleValue times the display width, so attachTo must run before any
 * touch arrives.
 */
package com.sf.myhome.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sf.myhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽屉菜单
 * 
 */
public class DrawerLayoutMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private LinearLayout menuLayout;
    private LinearLayout contentLayout;
    private DrawerLayout drawerLayout;

    /**
     * Only the drawer callbacks set this flag, so it changes once the drawer reports fully open or
     * closed, not when openMenu is called.
     */
    private boolean menuOpen = false; // 菜单是否是打开状态
    @SuppressWarnings("unused")
    private boolean menuPending = false;
    /**
     * This is the fraction of the display width used for the menu, so a 1080 px display gives 864
     * px at 0.8. Changing it after the first touch has no effect.
     */
    private float scaleValue = 0.8f;
    private Activity activity;

    private ActionBarDrawerToggle drawerToggle;
    private MenuListener menuListener;
    private List<View> ignoredViews;

    public DrawerLayoutMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public DrawerLayoutMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DrawerLayoutMenu(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so the ids below are found among its children.
        inflater.inflate(R.layout.drawer_layout_menu, this);

        // All three ids must exist in drawer_layout_menu, or the fields stay null and later drawer
        // calls throw.
        ignoredViews = new ArrayList<View>();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentLayout = (LinearLayout) findViewById(R.id.drawer_layout_content_ll);
        menuLayout = (LinearLayout) findViewById(R.id.drawer_layout_menu_ll);
    }

    /**
     * 附着在activity
     * 
     * @param activity
     */
    public void attachTo(Activity activity) {
        // Delegates with isMove set to false.
        attachToWindow(activity, false);
    }

    /**
     * 将activity原有内容移入抽屉布局
     */
    public void attachToWindow(Activity activity, boolean isMove) {
        this.activity = activity;

        ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();

        // window中原始最顶层View
        View mContent = viewDecor.getChildAt(0);
        // The original content must be detached before it is added to contentLayout, because a
        // view with a parent cannot be added again.
        viewDecor.removeViewAt(0);

        // This view takes the removed view's slot, so the drawer now wraps the whole window
        // content.
        viewDecor.addView(this);
        contentLayout.addView(mContent);

        drawerToggle = createDrawerToggle();
        // Registering the toggle as the drawer listener is what drives the open and close
        // callbacks below.
        drawerLayout.setDrawerListener(drawerToggle);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A width of 0 means it has not been computed yet. This needs activity to be set, so a
        // touch before attachTo throws.
        if (menuWidth == 0) {
            int allWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            menuWidth = allWidth * scaleValue;
            // The layout params are changed in place. For example, a 720 px display and scale 0.8
            // give 576.
            menuLayout.getLayoutParams().width = (int) menuWidth;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Declared below its first use, but as a field it is still 0 before the first touch.
     */
    private float menuWidth = 0;

    public LinearLayout getMenuLayout() {
        return menuLayout;
    }

    public void openMenu() {
        openMenuSide(DIRECTION_LEFT);
    }

    public void openMenuSide(int type) {
        // Opening and closing target menuLayout itself, so the drawer side comes from its layout
        // gravity.
        drawerLayout.openDrawer(menuLayout);
    }

    public void closeMenu() {
        drawerLayout.closeDrawer(menuLayout);
    }

    public void setSwipeDirectionDisable(int direction) {
    }

    public void addIgnoredView(View v) {
        ignoredViews.add(v);
    }

    public void removeIgnoredView(View v) {
        ignoredViews.remove(v);
    }

    public void clearIgnoredViews() {
        ignoredViews.clear();
    }

    @SuppressWarnings("unused")
    private boolean isTouchInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        // One Rect is reused for each view, and the first view whose visible rect contains the
        // touch point returns true.
        for (View v : ignoredViews) {
            v.getGlobalVisibleRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 抽屉开关的监听
     */
    private ActionBarDrawerToggle createDrawerToggle() {
        // The logo drawable is the toggle icon, and app_name serves as both the open and close
        // descriptions.
        return new ActionBarDrawerToggle(activity, drawerLayout, R.drawable.logo,
                R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Invalidating the options menu makes the activity rebuild it for the new drawer
                // state.
                activity.invalidateOptionsMenu();
                menuOpen = false;
                if (menuListener != null) {
                    menuListener.onMenuClosed();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                activity.invalidateOptionsMenu();
                menuOpen = true;
                if (menuListener != null) {
                    menuListener.onMenuOpened();
                }
            }
        };
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public float getScaleValue() {
        return scaleValue;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public MenuListener getMenuListener() {
        return menuListener;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public interface MenuListener {
        void onMenuOpened();

        void onMenuClosed();
    }

}
