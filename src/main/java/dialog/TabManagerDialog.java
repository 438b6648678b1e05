/*
 * A dialog for turning main-screen tabs on or off and reordering them. The list comes from
 * MainTabHelper, or on recreation from a PrefUtil entry written in onSaveInstanceState. Rows show
 * it through TabAdapter, whose tabs list is the one working copy that every toggle and swap edits.
 * Drags start only from each row's handle through the ItemTouchHelper. OK saves the list if it
 * differs from the stored one and asks each MainActivity listener to refresh its tabs, while
 * cancel just closes.
 */
package dialog;

import base.BaseDialog2;
import ui.PlayQueueListener;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import app.ui.MainTabHelper;

import com.prisario.music.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import player.MusicPlayer;

import drag.DragCallback;
import drag.ItemDragListener;
import drag.ItemMoveListener;

import androidx.appcompat.content.res.AppCompatResources;

import util.CollectionUtils;
import util.DensityUtil;
import util.PrefUtil;
import util.ScreenUtil;

import skin.ThemeManager;

public class TabManagerDialog extends BaseDialog2 implements View.OnClickListener {
    /**
     * Its tabs list is read by saveTabs, onSaveInstanceState and the holders' selectedCount.
     */
    private TabAdapter tabAdapter;
    private ItemTouchHelper itemTouchHelper;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel only dismisses; OK saves and then dismisses; any other id is ignored.
        if (id != R.id.dialog_button_cancel) {
            if (id != R.id.dialog_button_ok) {
                return;
            }
            saveTabs();
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.dialog_tab_manager, null);
        ((TextView) root.findViewById(R.id.tab_manager_title)).setText(buildTitle());
        RecyclerView recyclerView = root.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        DragCallback dragCallback = new DragCallback(null);
        // Long-press dragging is off; drags are started by TabViewHolder.onTouch on the handle.
        dragCallback.setLongPressDragEnabled(false);
        this.itemTouchHelper = new ItemTouchHelper(dragCallback);
        this.itemTouchHelper.attachToRecyclerView(recyclerView);
        // Only a recreated dialog, with a non-null bundle, reads the saved working list. A fresh
        // open, or a missing entry, loads the stored tab list.
        List<MainTabHelper.TabItem> tempTabs = bundle != null ? (List<MainTabHelper.TabItem>) PrefUtil.get("DialogTabManagerItems", true) : null;
        if (tempTabs == null) {
            tempTabs = MainTabHelper.loadTabList();
        }
        this.tabAdapter = new TabAdapter(layoutInflater, tempTabs);
        recyclerView.setAdapter(this.tabAdapter);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the current working list, with unsaved toggles and moves, for the next
        // onCreateView.
        PrefUtil.put("DialogTabManagerItems", this.tabAdapter.tabs);
    }

    private void saveTabs() {
        List<MainTabHelper.TabItem> tabs = this.tabAdapter.tabs;
        // An unchanged list skips both the save and the refresh.
        if (!CollectionUtils.isEqual(tabs, MainTabHelper.loadTabList())) {
            MainTabHelper.saveTabList(tabs);
            // Iterates a copy of the listener list, so changes to it during refreshTabs can't
            // disturb the loop.
            for (PlayQueueListener listener : new ArrayList<>(MusicPlayer.getInstance().getListeners())) {
                if (listener instanceof MainActivity) {
                    ((MainActivity) listener).refreshTabs();
                }
            }
        }
    }

    private CharSequence buildTitle() {
        String all = activity.getResources().getString(R.string.tab_manager_title);
        SpannableString text = new SpannableString(all);
        Drawable dragIcon = AppCompatResources.getDrawable(activity, R.drawable.vector_item_drag_black);
        if (dragIcon != null) {
            // Wrapped and mutated so the tint applies only to this copy, not to other users of the
            // same drawable.
            Drawable dragDrawable = DrawableCompat.wrap(dragIcon).mutate();
            DrawableCompat.setTint(dragDrawable, ThemeManager.getInstance().getCurrentTheme().getTextColor());
            int size = DensityUtil.dp2px(activity, 24.0f);
            // An ImageSpan needs explicit bounds; the icon is sized to a 24dp square.
            dragDrawable.setBounds(0, 0, size, size);
            ImageSpan imageSpan = new ImageSpan(dragDrawable, ImageSpan.ALIGN_BOTTOM);
            // the "%s" placeholder in the title is replaced by the drag icon
            int textIndex = all.indexOf("%s");
            // The title string must contain "%s", and the span covers exactly those two
            // characters.
            text.setSpan(imageSpan, textIndex, textIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    protected int computeWidth(Configuration newConfiguration) {
        // Landscape and narrow portrait widths keep the default; the cap only applies when the
        // portrait width would be too large.
        if (ScreenUtil.isLandscape(activity)) {
            return super.computeWidth(newConfiguration);
        }
        // This is 360dp plus 20sp plus 20 px. If it is above two thirds of the screen height it is
        // capped there; for example, a screen height of 1200 px caps any larger width at 800.
        int width = DensityUtil.dp2px(activity, 360) + DensityUtil.sp2px(activity, 20.0f) + 10 + 10;
        int maxWidth = (ScreenUtil.getScreenHeight(activity) * 2) / 3;
        if (width > maxWidth) {
            return maxWidth;
        }
        return super.computeWidth(newConfiguration);
    }

    private class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, ItemDragListener {
        MainTabHelper.TabItem tabItem;
        ImageView dragIcon;
        TextView textView;
        ImageView selectIcon;

        TabViewHolder(View itemView) {
            super(itemView);
            this.dragIcon = itemView.findViewById(R.id.tab_manager_item_drag);
            this.textView = itemView.findViewById(R.id.tab_manager_item_text);
            this.selectIcon = itemView.findViewById(R.id.tab_manager_item_select);
            this.selectIcon.setOnClickListener(this);
            this.dragIcon.setOnTouchListener(this);
            ThemeManager.getInstance().applySkin(itemView, TabManagerDialog.this);
        }

        /**
         * Counts enabled tabs across the whole list, not only the visible rows.
         */
        private int selectedCount() {
            int count = 0;
            List<MainTabHelper.TabItem> list = tabAdapter.tabs;
            if (list != null) {
                for (MainTabHelper.TabItem item : list) {
                    if (item.enabled) {
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onDragStart() {
            // Dimmed while dragging; onDragEnd and bind restore full opacity.
            itemView.setAlpha(0.8f);
        }

        void bind(MainTabHelper.TabItem item) {
            tabItem = item;
            textView.setText(item.getNameRes());
            selectIcon.setSelected(item.enabled);
            // Resets alpha in case a recycled holder was last used mid-drag.
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onClick(View v) {
            // For example, with one tab enabled, tapping it gives selected false and a count of 1,
            // so the tap is ignored.
            boolean selected = !selectIcon.isSelected();
            if (!selected) {
                // at least one tab has to stay enabled
                if (selectedCount() <= 1) {
                    return;
                }
            }
            selectIcon.setSelected(selected);
            // Writes straight into the shared list entry, so the change is kept only if OK is
            // pressed.
            tabItem.enabled = selected;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Starts the drag on the first touch of the handle and consumes the event.
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }

    private class TabAdapter extends RecyclerView.Adapter<TabViewHolder> implements ItemMoveListener {
        LayoutInflater inflater;
        List<MainTabHelper.TabItem> tabs;

        TabAdapter(LayoutInflater inflater, List<MainTabHelper.TabItem> list) {
            this.tabs = list;
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return this.tabs.size();
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            holder.bind(this.tabs.get(position));
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabViewHolder(this.inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        @Override
        public void onItemMove(int fromIndex, int toIndex) {
            // Indices outside the list, or a null list, are ignored. Collections.swap exchanges
            // the two entries, which matches a one-step move, for example from 2 to 3.
            if (this.tabs != null && fromIndex < getItemCount() && toIndex < getItemCount() && fromIndex > -1 && toIndex > -1) {
                Collections.swap(this.tabs, fromIndex, toIndex);
            }
        }
    }
}
