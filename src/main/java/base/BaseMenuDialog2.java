/*
 * Builds a BottomSheetDialog whose content comes from subclass hooks: restoreArguments runs in
 * onCreate, then addTitleContent, buildMenuItems and addBottomContent run in that order in
 * onCreateView and fill the dialog_base_menu layout. onStart runs once the view sits in the sheet;
 * it measures the content, picks how the sheet opens, and then passes the behaviour to
 * onSetupBehavior. Rows are built only once from buildMenuItems, so changing an item afterwards
 * does not change its row.
 */
package base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;

import audio.mp3player.music.player.R;

import java.util.List;

import skin.ThemeManager;

import util.ViewUtil;

/**
 * Bottom-sheet menu: an optional title part (addTitleContent), the rows of buildMenuItems (icon,
 * title, extra text, selector) and an optional bottom part (addBottomContent). A tap on an enabled
 * row calls onMenuItemClick. The fragment arguments reach restoreArguments before the view is
 * built. In portrait a sheet taller than half the screen opens half expanded; in landscape it
 * opens fully. onSetupBehavior may change that.
 */
public abstract class BaseMenuDialog2 extends BaseDialogFragment<BaseActivity> {

    /**
     * Makes menu rows; create gives an enabled row.
     */
    public static class MenuBuilder extends BaseMenuDialog.MenuItem2 {

        /**
         * This is createWithState with enabled set to true; both leave the selector, checked and
         * extra text unset.
         */
        public static BaseMenuDialog.MenuItem2 create(int titleRes, int iconRes) {
            return createWithState(titleRes, iconRes, true);
        }

        public static BaseMenuDialog.MenuItem2 createWithState(int titleRes, int iconRes, boolean enabled) {
            BaseMenuDialog.MenuItem2 item = new BaseMenuDialog.MenuItem2();
            item.titleRes = titleRes;
            item.iconRes = iconRes;
            item.enabled = enabled;
            return item;
        }
    }

    protected abstract List<BaseMenuDialog.MenuItem2> buildMenuItems();

    protected abstract void onMenuItemClick(BaseMenuDialog.MenuItem2 item);

    public void restoreArguments(Bundle arguments) {
    }

    protected void addTitleContent(LayoutInflater inflater, LinearLayout container) {
    }

    protected void addBottomContent(LayoutInflater inflater, LinearLayout container) {
    }

    protected void onSetupBehavior(BottomSheetBehavior<FrameLayout> behavior, boolean isLandscape, boolean halfExpanded) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so fields taken from the arguments are ready when the menu is
        // built; with no arguments it is not called.
        if (getArguments() != null) {
            restoreArguments(getArguments());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme hands the fragment's dialog theme to the sheet.
        return new BottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_base_menu, container, false);
        // The title and bottom containers are handed over empty; if a subclass adds nothing, they
        // stay empty.
        addTitleContent(inflater, (LinearLayout) root.findViewById(R.id.dialog_base_menu_title));
        LinearLayout list = root.findViewById(R.id.dialog_base_menu_list);
        for (BaseMenuDialog.MenuItem2 item : buildMenuItems()) {
            list.addView(createItemView(inflater, list, item));
        }
        addBottomContent(inflater, (LinearLayout) root.findViewById(R.id.dialog_base_menu_bottom));
        return root;
    }

    private View createItemView(LayoutInflater inflater, ViewGroup parent, final BaseMenuDialog.MenuItem2 item) {
        View row = inflater.inflate(R.layout.item_menu_row, parent, false);
        ImageView icon = row.findViewById(R.id.item_menu_icon);
        icon.setImageResource(item.iconRes);
        ((TextView) row.findViewById(R.id.item_menu_title)).setText(item.titleRes);
        TextView extra = row.findViewById(R.id.item_menu_extra);
        extra.setText(item.extraText);
        // The extra text view is hidden when the item has no extra text.
        ViewUtil.setGone(extra, item.extraText == null);
        ImageView selector = row.findViewById(R.id.item_menu_selector);
        selector.setImageResource(item.selectorRes);
        selector.setSelected(item.checked);
        // A selectorRes of 0 hides the selector, so plain rows show only an icon and a title.
        ViewUtil.setGone(selector, item.selectorRes == 0);
        // A disabled row gets no click listener at all, so tapping it does nothing; the 0.4 alpha
        // only makes this visible.
        row.setAlpha(item.enabled ? 1f : 0.4f);
        if (item.enabled) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(item);
                }
            });
        }
        return row;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager.getInstance().applySkin(view);
    }

    /**
     * The sheet's own frame is cleared so only the themed menu background shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The view's parent is the sheet container that BottomSheetDialog supplies.
        View sheet = (View) getView().getParent();
        sheet.setBackgroundColor(Color.TRANSPARENT);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Measures at the exact screen width with unbounded height, to get the content's natural
        // height before layout.
        getView().measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: on a screen 2000 px tall, 1200 px of content sets halfExpanded with a peek
        // height of 1000 px. 900 px of content, or any sheet in landscape, opens fully.
        boolean halfExpanded = !landscape && getView().getMeasuredHeight() > screenHeight / 2;
        BottomSheetBehavior<FrameLayout> behavior = ((BottomSheetDialog) getDialog()).getBehavior();
        if (halfExpanded) {
            behavior.setPeekHeight(screenHeight / 2);
        } else {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Skipping the collapsed state means that dragging a full sheet down hides it instead
            // of stopping at the peek height.
            behavior.setSkipCollapsed(true);
        }
        // Called last, so a subclass can override the state and peek height set above.
        onSetupBehavior(behavior, landscape, halfExpanded);
    }

    /**
     * Works only once the dialog exists, because it casts getDialog().
     */
    public void setSheetDraggable(boolean draggable) {
        ((BottomSheetDialog) getDialog()).getBehavior().setDraggable(draggable);
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected int getDialogHeight(Configuration config) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
