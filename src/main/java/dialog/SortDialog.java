/*
 * The base for the sort menus. SortItem factories build entries from a title resource and a
 * checked flag, always with the shared single-choice selector drawable. createUnchecked is
 * createItem with false.
 */
package dialog;

import base.BaseMenuDialog2;

import audio.mp3player.music.player.R;

public abstract class SortDialog extends BaseMenuDialog2 {

    protected static class SortItem extends BaseMenuDialog2.MenuBuilder {
        public static SortDialog.SortItem createUnchecked(int title) {
            return createItem(title, false);
        }

        public static SortDialog.SortItem createItem(int title, boolean checked) {
            SortDialog.SortItem item = new SortDialog.SortItem();
            item.titleRes = title;
            item.checked = checked;
            item.selectorRes = R.drawable.b_vector_menu_single_selector;
            return item;
        }
    }
}
