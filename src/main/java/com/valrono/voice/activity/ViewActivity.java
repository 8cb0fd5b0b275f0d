/*
 * Hosts three child activities as pages of a ViewPager with a matching row of three tab icons,
 * using a LocalActivityManager to start each child and take its window's decor view as the page.
 * The manager must exist and receive dispatchCreate before initViewPager starts the children, and
 * the host forwards pause, resume and destroy to it. Swiping and tapping a tab both go through
 * updateTabIcons to highlight the chosen tab. On resume and destroy the host calls a hook on the
 * child showing on the current page. Back must be pressed twice within two seconds to exit the
 * process, and each creation restarts FloatWindowService.
 */
package com.valrono.voice.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrono.voice.BaseActivity;
import com.valrono.voice.server.FloatWindowService;
import com.xx.korc.R;

import java.util.ArrayList;
import java.util.List;

public class ViewActivity extends BaseActivity {
    ViewPager viewPager = null;
    ImageView voiceTab;
    ImageView fuzhuTab;
    ImageView assistTab;
    LocalActivityManager localActivityManager = null;
    /**
     * Only used in onCreate to pick the first page and tab; later page changes are read from
     * viewPager.getCurrentItem().
     */
    int currentIndex = 0;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    long lastBackTime = 0;

    private View startChildActivity(String id, Intent intent) {
        // Starts the child under this id inside the manager and returns its whole window as a
        // plain View for the pager; each page needs its own id so getActivity can find it later.
        Window subActivityWindow = localActivityManager.startActivity(id, intent);
        return subActivityWindow.getDecorView();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        ArrayList<View> list = new ArrayList<View>();
        // Page order fixes the index meaning used elsewhere: 0 is NMainActivity, 1 is
        // FunctionActivity under id fuzhu, 2 is AssisiActivity under id assist.
        list.add(startChildActivity("voice", new Intent(this, NMainActivity.class)));
        list.add(startChildActivity("fuzhu", new Intent(this, FunctionActivity.class)));
        list.add(startChildActivity("assist", new Intent(this, AssisiActivity.class)));
        viewPager.setAdapter(new MyPagerAdapter(list));
        // updateTabIcons treats any index other than 0 and 1 as the third tab, e.g. an index extra
        // of 5 highlights the third icon.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {

                updateTabIcons(index);
            }
        });
    }

    /**
     * Each call gives exactly one icon its highlighted drawable: page 0 the first icon, 1 the
     * second, anything else the third; the other two get plain drawables.
     */
    public void updateTabIcons(int index) {

        if (index == 0) {
            voiceTab.setImageDrawable(getResources().getDrawable(R.drawable.language_c));
            fuzhuTab.setImageDrawable(getResources().getDrawable(R.drawable.assistant));
            assistTab.setImageDrawable(getResources().getDrawable(R.drawable.unset));
        } else if (index == 1) {
            voiceTab.setImageDrawable(getResources().getDrawable(R.drawable.language));
            fuzhuTab.setImageDrawable(getResources().getDrawable(R.drawable.assistant_c));
            assistTab.setImageDrawable(getResources().getDrawable(R.drawable.unset));
        } else {
            voiceTab.setImageDrawable(getResources().getDrawable(R.drawable.language));
            fuzhuTab.setImageDrawable(getResources().getDrawable(R.drawable.assistant));
            assistTab.setImageDrawable(getResources().getDrawable(R.drawable.set));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        // Created and given dispatchCreate before initViewPager, because startChildActivity needs
        // the manager already in the created state.
        localActivityManager = new LocalActivityManager(this, true);
        localActivityManager.dispatchCreate(savedInstanceState);
        currentIndex = getIntent().getIntExtra("index",0);
        voiceTab = (ImageView) findViewById(R.id.voice_tv);
        fuzhuTab = (ImageView) findViewById(R.id.fuzhu_tv);
        assistTab = (ImageView) findViewById(R.id.assist_tv);
        voiceTab.setOnClickListener(new TabClickListener(0));
        fuzhuTab.setOnClickListener(new TabClickListener(1));
        assistTab.setOnClickListener(new TabClickListener(2));
        initViewPager();
        updateTabIcons(currentIndex);
        // Stopping and then starting restarts the float window service each time this screen is
        // created.
        stopService(new Intent(this, FloatWindowService.class));
        startService(new Intent(this, FloatWindowService.class));
    }

    public class MyPagerAdapter extends PagerAdapter {

        /**
         * Holds the prebuilt decor views; pages are never recreated, only added to and removed
         * from the pager.
         */
        List<View> views = new ArrayList<View>();

        public MyPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        /**
         * destroyItem and instantiateItem detach and reattach the same prebuilt view, and the view
         * itself is returned as the key, so isViewFromObject can compare by identity.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * saveState returns null and restoreState ignores its input, so the pager keeps no adapter
         * state across recreation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }

    /**
     * Each tab carries a fixed page index; a click moves the pager and updates the icons directly,
     * and onPageSelected updates them again when the page changes.
     */
    public class TabClickListener implements View.OnClickListener {
        private int index = 0;

        public TabClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
            updateTabIcons(index);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Calls a hook on the child shown on the current page before the manager destroys the
        // children; page 0 gets no call, and getActivity finds each child by the id used in
        // initViewPager.
        if (null!=viewPager)
        switch (viewPager.getCurrentItem()) {
            case 1:
                Activity fuzhuActivity = localActivityManager.getActivity("fuzhu");
                if (fuzhuActivity != null) {
                    if (fuzhuActivity instanceof FunctionActivity) {
                        FunctionActivity functionActivity = (FunctionActivity) fuzhuActivity;
                        functionActivity.onSwitchesReset();
                    }
                }
                break;
            case 2:
                Activity assistActivity = localActivityManager.getActivity("assist");
                if (assistActivity != null) {
                    if (assistActivity instanceof AssisiActivity) {
                        AssisiActivity assisiActivity = (AssisiActivity) assistActivity;
                        assisiActivity.onDataChanged();
                    }
                }
                break;
        }
        // Passes isFinishing() so the children are told whether the host is finishing or only
        // being destroyed.
        localActivityManager.dispatchDestroy(isFinishing());
    }

    @Override
    protected void onPause() {
        super.onPause();
        localActivityManager.dispatchPause(isFinishing());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // press back twice within two seconds to exit
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A gap over 2000 ms since the last hinted press shows the hint and consumes the key;
            // a second press within 2000 ms ends the whole process, e.g. presses 1500 ms apart
            // exit and 2500 ms apart show the hint again.
            long now = System.currentTimeMillis();
            if (now - lastBackTime > 2000) {
                Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
                lastBackTime = now;
                return true;
            } else {
                System.exit(0);
            }
        }
        // Only keys other than back reach here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Children are resumed first, then the child on the current page is asked to refresh, the
        // counterpart of the hooks called in onDestroy.
        localActivityManager.dispatchResume();

        if (null!=viewPager)

        switch (viewPager.getCurrentItem()) {
            case 1:
                Activity fuzhuActivity = localActivityManager.getActivity("fuzhu");
                if (fuzhuActivity != null) {
                    if (fuzhuActivity instanceof FunctionActivity) {
                        FunctionActivity functionActivity = (FunctionActivity) fuzhuActivity;
                        functionActivity.refreshSwitches();
                    }
                }
                break;
            case 2:
                Activity assistActivity = localActivityManager.getActivity("assist");
                if (assistActivity != null) {
                    if (assistActivity instanceof AssisiActivity) {
                        AssisiActivity assisiActivity = (AssisiActivity) assistActivity;
                        assisiActivity.refreshCollects();
                    }
                }
                break;
        }
    }

}
