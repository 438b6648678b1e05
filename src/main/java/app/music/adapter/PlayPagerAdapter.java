/*
 * Serves a fixed, caller-built list of fragments and optional titles to a ViewPager. When titles
 * is given it must be at least as long as fragments, since getPageTitle indexes it by position.
 */
package app.music.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import base.BaseFragment;

/**
 * Pages of the now-playing screen, one fragment each. The pager keeps each page's fragment under
 * the tag makeFragmentTag gives, so a page can be found again after a restore.
 */
public class PlayPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragments;
    private final String[] titles;

    public PlayPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments, String[] titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position that has no fragment under its tag,
        // so after a restore the fragment found by tag may not be this list entry.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null ? titles[position] : null;
    }

    /**
     * The tag FragmentPagerAdapter gives the page at position of the pager with viewId.
     */
    public String makeFragmentTag(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + getItemId(position);
    }
}
