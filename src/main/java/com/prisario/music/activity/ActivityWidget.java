/*
 * Shows the available home-screen widgets in a grid and, when an item is tapped, asks the launcher
 * to pin that widget through AppWidgetManager. A tap does nothing unless
 * PermissionUtils.isAllowed() is true. On the listed manufacturers, or when requestPinWidget
 * returns false, WidgetTipsDialog is shown instead. A successful pin sends a broadcast with the
 * action "action_widget_add_success". A receiver registered at the end of initView and
 * unregistered in onDestroy turns that broadcast into a toast.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import image.ImageUtil;

import com.prisario.music.view.SpacingItemDecoration;

import dialog.WidgetTipsDialog;

import helper.ToolbarUtil;

import java.util.List;

import model.WidgetInfo;

import skin.SkinConfig;
import skin.ThemeManager;

import util.DensityUtil;
import util.DrawableUtil;
import utils.PermissionUtils;
import util.PrefUtil;
import util.ScreenUtil;
import utils.StatusBarUtil;
import util.ToastUtils;
import util.ViewUtil;

public class ActivityWidget extends BaseActivity {

    /**
     * Compared case-insensitively with Build.MANUFACTURER; devices from these makers skip the pin
     * request.
     */
    private final String[] fallbackManufacturers = new String[]{"xiaomi", "Meizu", "vivo", "coolpad"};

    private WidgetReceiver addSuccessReceiver;
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    private boolean requestPinWidget(Context context, Class<?> cls) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Returns false below Android 8.0 or when pin requests are unsupported, and otherwise
        // whatever requestPinAppWidget reports. The callback broadcast carries the action that
        // WidgetReceiver listens for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                ComponentName componentName = new ComponentName(context, cls);
                Intent intent = new Intent("action_widget_add_success");
                PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, intent, PrefUtil.getPendingIntentFlags());
                return appWidgetManager.requestPinAppWidget(componentName, null, successCallback);
            }
        }
        return false;
    }

    private boolean isFallbackManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // An empty or null manufacturer counts as a fallback device. Example: "Xiaomi" matches
        // "xiaomi" once both are lower-cased, so pinning is skipped.
        if (TextUtils.isEmpty(manufacturer)) {
            return true;
        }
        for (String name : fallbackManufacturers) {
            if (name.toLowerCase().equals(manufacturer.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void registerAddReceiver(boolean register) {
        if (register) {
            addSuccessReceiver = new WidgetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_widget_add_success");
            registerReceiver(addSuccessReceiver, filter);
        } else if (addSuccessReceiver != null) {
            unregisterReceiver(addSuccessReceiver);
        }
    }

    private void setSpanCount(boolean isLandscape) {
        // Three columns in landscape and two in portrait; a new layout manager is installed on
        // every call.
        recyclerView.setLayoutManager(new GridLayoutManager(this, isLandscape ? 3 : 2));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for configuration changes the activity handles itself without
        // being recreated, so the column count must be updated here.
        setSpanCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerAddReceiver(true) at the end of initView.
        registerAddReceiver(false);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        ToolbarUtil.applyMenuStyle(toolbar);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        // Adds 8 dp of spacing between grid items.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil.dp2px(this, 8)));
        setSpanCount(ScreenUtil.isLandscape(this));
        WidgetAdapter adapter = new WidgetAdapter(getLayoutInflater());
        // Ids are positions, which stay stable because the widget list is set once and never
        // replaced.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setItems(ImageUtil.getWidgetList());
        registerAddReceiver(true);
    }

    /**
     * Static, so it holds no reference to the activity. Null intents or actions are ignored, and
     * only the success action shows a toast.
     */
    private static class WidgetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("action_widget_add_success")) {
                ToastUtils.show(context, R.string.dlg_add_widget_success, Toast.LENGTH_SHORT);
            }
        }
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {

        /**
         * Null until setItems runs. getItemCount reads it directly, so initView calls setItems
         * right after setAdapter.
         */
        private List<WidgetInfo> items;

        private final LayoutInflater inflater;

        WidgetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(WidgetViewHolder holder, int position) {
            // Skins the reused view with the current theme before filling in the new data.
            ThemeManager.getInstance().applySkin(holder.itemView);
            holder.bind(items.get(position));
        }

        @Override
        public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WidgetViewHolder(inflater.inflate(R.layout.activity_widget_item, parent, false));
        }

        public void setItems(List<WidgetInfo> items) {
            // Replaces the list reference and redraws every row.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView title;

        WidgetInfo info;

        WidgetViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.widget_image);
            this.title = itemView.findViewById(R.id.widget_title);
            itemView.setOnClickListener(this);
            // The item background is built once per holder from the theme current at creation.
            // Dark themes get a faint white fill and others a faint black one, with the theme's
            // border colour and 6 dp corners.
            SkinConfig config = ThemeManager.getInstance().getCurrentTheme();
            int bgColor = config.isDark() ? 0x1affffff : 0x1a000000;
            int normalColor = config.getBorderColor();
            int round = DensityUtil.dp2px(ActivityWidget.this, 6);
            Drawable drawable = DrawableUtil.createRoundRectSelector(bgColor, normalColor, round);
            ViewUtil.setBackground(itemView.findViewById(R.id.widget_item), drawable);
        }

        public void bind(WidgetInfo info) {
            // Kept so that onClick knows which widget class to pin.
            this.info = info;
            image.setImageResource(this.info.getImageRes());
            title.setText(this.info.getTitle());
        }

        @Override
        public void onClick(View v) {
            if (PermissionUtils.isAllowed()) {
                // The order of the checks matters: fallback devices never reach requestPinWidget,
                // and a false result from it also falls through to the tips dialog.
                if (isFallbackManufacturer() || !requestPinWidget(ActivityWidget.this, info.getWidgetClass())) {
                    new WidgetTipsDialog().show(ActivityWidget.this.getSupportFragmentManager(), null);
                }
            }
        }
    }
}
