/*
 * Manages the main screen's tab list: TabItem entries, each a tab id and an enabled flag, whose
 * list order is the tab order. loadTabList parses the saved setting into such a list or falls back
 * to defaultTabs, and saveTabList writes a list back in the same format. From one list,
 * createEnabledTabs builds a fragment for each enabled item and getEnabledTabNames builds the
 * matching titles, so position i in both refers to the same tab. getTabByVisibleIndex and
 * getVisibleIndexOf convert between a tab id and that visible position, skipping disabled items.
 */
package app.ui;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import audio.mp3player.music.player.R;

import base.BaseFragment;

import app.fragment.AlbumListFragment;
import app.fragment.PlaylistFragment;
import app.fragment.MusicSetFragment;

import helper.AppSettings;
import helper.MusicSetProvider;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import util.DebugConfig;

/**
 * Six tabs with ids 0 to 5, persisted as "id,flag" pairs joined by ';'. For example,
 * "0,1;1,1;2,0;3,1;4,1;5,1" hides the albums tab.
 */
public class MainTabHelper {

    /**
     * Tab ids; defaultTabs and getAllTabNames loop from 0 through MODE_FOLDERS, so these values
     * also give the default order.
     */
    private static final int MODE_FOR_YOU = 0;
    private static final int MODE_TRACKS = 1;
    private static final int MODE_ALBUMS = 2;
    private static final int MODE_ARTISTS = 3;
    private static final int MODE_GENRES = 4;
    private static final int MODE_FOLDERS = 5;

    /**
     * An unknown id gets the tracks fragment, the same as MODE_TRACKS. The four list tabs share
     * AlbumListFragment and differ only in its negative first argument.
     */
    private static BaseFragment createTab(Context context, int tabId) {
        switch (tabId) {
            case MODE_FOR_YOU:
                return PlaylistFragment.newInstance(true);
            case MODE_TRACKS:
                return MusicSetFragment.newInstance(MusicSetProvider.getDefaultSet(context));
            case MODE_ALBUMS:
                return AlbumListFragment.newInstance(-5, true);
            case MODE_ARTISTS:
                return AlbumListFragment.newInstance(-4, true);
            case MODE_GENRES:
                return AlbumListFragment.newInstance(-8, true);
            case MODE_FOLDERS:
                return AlbumListFragment.newInstance(-6, true);
            default:
                return MusicSetFragment.newInstance(MusicSetProvider.getDefaultSet(context));
        }
    }

    /**
     * Counts only enabled items and returns the id of the index-th one. With ids 0 to 5 and tab 2
     * disabled, index 2 skips id 2 and returns 3. A negative index, or one past the last enabled
     * tab, returns MODE_TRACKS.
     */
    public static int getTabByVisibleIndex(List<MainTabHelper.TabItem> tabs, int index){
        int visibleTabPos = 0;

        for (int i = 0; i < tabs.size(); i++) {
            MainTabHelper.TabItem tab = tabs.get(i);
            if (tab.enabled) {
                if (index == visibleTabPos) {
                    return tab.tabId;
                }
                visibleTabPos++;
            }
        }
        return MODE_TRACKS;
    }

    /**
     * Counts the enabled items before the first item with this id. With tab 2 disabled, id 3 gives
     * 2. A disabled or absent id gives 0, which is also the position of the first visible tab.
     */
    public static int getVisibleIndexOf(List<TabItem> tabs, int tabId) {
        int visibleTabPos = 0;
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tab = tabs.get(i);
            if (tabId == tab.tabId) {
                // Если таб отключен, возвращаем фиктивную позицию
                return tab.enabled ? visibleTabPos : 0;
            }
            if (tab.enabled) {
                visibleTabPos++;
            }
        }
        return 0;
    }

    /**
     * All six tabs, enabled, in id order.
     */
    public static List<TabItem> defaultTabs(){
        List<TabItem> tabs;
        tabs = new ArrayList<>(6);
        // Builds ids 0 through MODE_FOLDERS inclusive, so the list has the six items that
        // saveTabList requires.
        for (int i = 0; i <= MODE_FOLDERS; i++) {
            tabs.add(new TabItem(i, true));
        }
        return tabs;
    }

    /**
     * Keeps list order and skips disabled items, so the result lines up index by index with
     * getEnabledTabNames for the same list.
     */
    public static List<BaseFragment> createEnabledTabs(Context context, List<TabItem> tabs) {
        List<BaseFragment> result = new ArrayList<>(tabs.size());
        for (TabItem tab : tabs) {
            if (tab.enabled) {
                result.add(createTab(context, tab.tabId));
            }
        }
        return result;
    }

    /**
     * Names of all six ids, comma-separated in id order, with no trailing separator.
     */
    public static String getAllTabNames(){

        final Application context = AppContext.getInstance().getContext();
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i <= MODE_FOLDERS; i++) {
            nameBuilder.append(context.getString(getTabNameRes(i)));
            if (i != MODE_FOLDERS ) {
                nameBuilder.append(", ");
            }
        }
        return nameBuilder.toString();
    }


    /**
     * Unknown ids fall back to the albums title.
     */
    public static int getTabNameRes(int tabId) {
        switch (tabId) {
            case MODE_FOR_YOU:
                return R.string.for_you;
            case MODE_TRACKS:
                return R.string.tracks;
            case MODE_ARTISTS:
                return R.string.artists;
            case MODE_ALBUMS:
                return R.string.albums;
            case MODE_GENRES:
                return R.string.genres;
            case MODE_FOLDERS:
                return R.string.folders;
            default:
                return R.string.albums;
        }
    }
    /**
     * Titles of the enabled items in list order, parallel to the fragments from createEnabledTabs.
     */
    public static List<String> getEnabledTabNames(Context context, List<TabItem> tabs) {
        List<String> names = new ArrayList<>(tabs.size());
        for (TabItem tab : tabs) {
            if (tab.enabled) {
                names.add(context.getString(getTabNameRes(tab.tabId)));
            }
        }
        return names;
    }
    /**
     * A null, malformed or unparsable setting returns the defaults rather than a partial list.
     * Six entries are required; a list of five, saved before the folders tab, gets it appended,
     * enabled. Ids are not checked for range or duplicates, and any nonzero flag means enabled.
     */
    public static List<TabItem> loadTabList() {
        try {
            String saved = AppSettings.getInstance().getMainTabs();
            if (saved == null) {
                return defaultTabs();
            }
            // String.split drops trailing empty strings, so a setting that ends in ';' still
            // yields the same item count.
            String[] items = saved.split(";");
            if (items.length != 5 && items.length != 6) {
                return defaultTabs();
            }
            List<TabItem> result = new ArrayList<TabItem>(6);
            for (String item : items) {
                // Each entry must split into exactly two parts, so an entry of "3" or "3,1,0"
                // sends the whole setting back to the defaults.
                String[] parts = item.split(",");
                if (parts.length != 2) {
                    return defaultTabs();
                }
                try {
                    int tabId = Integer.parseInt(parts[0]);
                    boolean enabled = Integer.parseInt(parts[1]) != 0;
                    result.add(new TabItem(tabId, enabled));
                } catch (NumberFormatException e) {
                    if (DebugConfig.DEBUG) e.printStackTrace();
                    return defaultTabs();
                }
            }
            if (items.length == 5) {
                result.add(new TabItem(MODE_FOLDERS, true));
            }
            return result;
        } catch (Exception e) {
            if (DebugConfig.DEBUG) e.printStackTrace();
            return defaultTabs();
        }
    }

    /**
     * Writes nothing unless the list holds exactly six items, the length loadTabList gives.
     */
    public static void saveTabList(List<TabItem> list) {
        if (list == null || list.size() != 6) {
            if (DebugConfig.DEBUG) Log.e("MainTabHelper", "saveTabList failed!");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            TabItem item = list.get(i);
            // Flags are written as 1 or 0, which loadTabList reads back as enabled or disabled.
            // Items keep their list order, so the saved order is the tab order.
            sb.append(item.tabId).append(",").append(item.enabled ? 1 : 0);
            // The separator goes only between items, matching what the split in loadTabList
            // expects.
            if (i != list.size() - 1) {
                sb.append(";");
            }
        }
        AppSettings.getInstance().setMainTabs(sb.toString());
    }

    /**
     * The fields are public and changed in place. nameRes is fixed from the id given at
     * construction, so assigning tabId later leaves getNameRes returning the old id's title.
     */
    public static final class TabItem{
        public TabItem(int tabId, boolean enabled) {
            this.tabId = tabId;
            this.enabled = enabled;
            this.nameRes = getTabNameRes(tabId);
        }

        public boolean enabled;
        public int tabId;

        private int nameRes;

        public int getNameRes() {
            return nameRes;
        }

        /**
         * Compares id and flag only; nameRes is not part of equality.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || TabItem.class != o.getClass()) return false;

            TabItem tabItem = (TabItem) o;

            return tabId == tabItem.tabId
                    && enabled == tabItem.enabled;
        }

    }




}
