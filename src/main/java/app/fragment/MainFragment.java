/*
 * Hosts the main tabs: a ViewPager2 of fragments built from MainTabHelper's tab list, attached to
 * a TabLayout. The selected page is saved as a tab index on pause and restored on view creation,
 * with conversion between visible and tab indexes in both directions. Floating-button binding,
 * child view setup and theme changes are forwarded to the fragment on the current page, found by
 * its adapter tag. Tab selection tells the activity whether a tab other than tab 0 is shown.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import audio.mp3player.music.player.R;

import base.BaseFragment;

import app.music.adapter.BaseFragmentStateAdapter;

import app.ui.MainTabHelper;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MyTabLayout;
import com.prisario.music.view.index.RecyclerLocationView;

import helper.AppSettings;
import helper.DialogUtil;

import java.util.List;

import util.CollectionUtils;
import util.DensityUtil;
import util.ScreenUtil;

import skin.SkinConfig;

public class MainFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    private ViewPager2 viewPager;
    private MyTabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    private List<MainTabHelper.TabItem> tabInfos;

    @Override
    public void onThemeChanged(SkinConfig theme) {
        super.onThemeChanged(theme);
    }

    /**
     * Must run after the tabs exist, which is why onViewCreated posts it. Each tab gets a minimum
     * width of a 4.5th of the screen (240 px on a 1080 px screen), and its TextView is centred
     * with 12 dp start and end padding. The code assumes the tab layout's first child is the strip
     * that holds the tab views.
     */
    private void setTabWidths(TabLayout tabLayout) {
        int minWidth = (int) (ScreenUtil.getScreenWidth(MainFragment.this.activity) / 4.5f);
        int padding = DensityUtil.dp2px(activity, 12.0f);
        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = viewGroup.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup vgTab = (ViewGroup) viewGroup.getChildAt(i);
            vgTab.setMinimumWidth(minWidth);
            int tabChildCount = vgTab.getChildCount();
            for (int i1 = 0; i1 < tabChildCount; i1++) {
                View tabViewChild = vgTab.getChildAt(i1);
                if (tabViewChild instanceof TextView) {
                    TextView textView = (TextView) tabViewChild;
                    textView.setMinWidth(minWidth);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    textView.setPaddingRelative(padding, 0, padding, 0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also called from onHiddenChanged; notifyActivityVisible checks both the hidden state and
        // the resumed state, so either change can trigger it.
        notifyActivityVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page index is converted with getTabByVisibleIndex before saving. onViewCreated converts back with
        // getVisibleIndexOf, so the two must stay inverse.
        int position = viewPager.getCurrentItem();
        if (tabInfos != null) {
            position = MainTabHelper.getTabByVisibleIndex(tabInfos, position);
            AppSettings.getInstance().setMainTab(position);
        }
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // One tabInfos list builds both fragments and titles, so page i and title i line up, and
        // the same list drives the index conversions.
        tabInfos = MainTabHelper.loadTabList();
        List<BaseFragment> fragments = MainTabHelper.createEnabledTabs(activity, tabInfos);
        List<String> titles = MainTabHelper.getEnabledTabNames(activity, tabInfos);
        viewPager = contentView.findViewById(R.id.pager);
        tabLayout = contentView.findViewById(R.id.tab_layout);
        pagerAdapter = new MainPagerAdapter(this, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.attachTabLayout(tabLayout, viewPager);
        int position = AppSettings.getInstance().getMainTab();
        // Converts the saved tab index into a page position among the enabled tabs.
        position = MainTabHelper.getVisibleIndexOf(tabInfos, position);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.setCurrentItem(position, false);
        // After layout, onTabSelected is called directly for the restored page so the activity
        // gets the same updates as after a user selection.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                setTabWidths(tabLayout);
                onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
            }
        });
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setMainFragmentShown(true);
        }
    }

    @Override
    public void bindFloatingButton(final CustomFloatingActionButton floatingButton, final RecyclerLocationView
            recyclerLocationView) {
        if (viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseFragment fragment = (BaseFragment) getCurrentFragment();
                        if (fragment != null) {
                            fragment.bindFloatingButton(floatingButton, recyclerLocationView);
                        } else {
                            MainFragment.super.bindFloatingButton(floatingButton, recyclerLocationView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            super.bindFloatingButton(floatingButton, recyclerLocationView);
        }

    }

    @Override
    public void setupChildView(View rootView) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setupChildView(rootView);
        }
    }

    /**
     * Looks the fragment up by the adapter's tag for the pager id and current item. Before
     * onViewCreated, pagerAdapter and viewPager are null, and the resulting exception is caught
     * and returned as null.
     */
    public Fragment getCurrentFragment() {
        try {
            return getChildFragmentManager().findFragmentByTag(pagerAdapter.getFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Applies the theme to this fragment, then to the current page only when it is a
     * MusicSetFragment; other pages are not touched here.
     */
    public void dispatchEvent(SkinConfig theme) {
        super.onThemeChanged(theme);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MusicSetFragment) {
            ((MusicSetFragment) fragment).onThemeChanged(theme);
        }
    }

    /**
     * Hands back the prebuilt instances by position instead of creating new ones. An empty or null
     * title list gives "" for every page.
     */
    private class MainPagerAdapter extends BaseFragmentStateAdapter {
        private List<BaseFragment> fragments;
        private List<String> titles;

        public MainPagerAdapter(Fragment fragment, List<BaseFragment> fragments, List<String> titles) {
            super(fragment);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(fragments);
        }

        @Override
        public String getPageTitle(int position) {
            if (CollectionUtils.isEmpty(titles)) {
                return "";
            }
            return titles.get(position);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        notifyActivityVisible();
    }

    /**
     * DialogUtil.showIfNeeded runs only inside MainActivity, and only while this fragment is both
     * shown and resumed.
     */
    private void notifyActivityVisible() {
        if (activity instanceof MainActivity) {
            if (!isHidden() && isResumed()) {
                DialogUtil.showIfNeeded(activity);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.onPageSwitched();
        int position = tab.getPosition();
        position = MainTabHelper.getTabByVisibleIndex(tabInfos, position);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setSecondaryTabSelected(position != 0);
        }
    }

}
