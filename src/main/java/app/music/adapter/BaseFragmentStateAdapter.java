/*
 * Base for ViewPager2 page adapters that also label a TabLayout: subclasses supply the pages and
 * their titles, attachTabLayout binds the tabs, and getFragmentTag finds a live page in the host's
 * child fragment manager.
 */
package app.music.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * ViewPager2 adapter of the pages of a fragment, with a title per page for the tab strip.
 * FragmentStateAdapter adds each page to the host's child fragment manager under the tag "f" +
 * its item id, which getFragmentTag rebuilds.
 */
public abstract class BaseFragmentStateAdapter extends FragmentStateAdapter {

    public BaseFragmentStateAdapter(Fragment fragment) {
        super(fragment);
    }

    public abstract String getPageTitle(int position);

    /**
     * Keeps the tabs of tabLayout in step with the pages of viewPager, titled by getPageTitle.
     */
    public void attachTabLayout(TabLayout tabLayout, ViewPager2 viewPager) {
        // TabLayoutMediator.attach throws if viewPager has no adapter yet, so call this after
        // setAdapter.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(getPageTitle(position))).attach();
    }

    public String getFragmentTag(int viewPagerId, int position) {
        // With FragmentStateAdapter's default item id, which is the position, page 2 is tagged
        // "f2".
        return "f" + getItemId(position);
    }
}
