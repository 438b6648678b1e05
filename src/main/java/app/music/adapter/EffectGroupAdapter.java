/*
 * Binds a list of effect groups to grid cells and compares each one with EqualizerManager's
 * current group at bind time, so the selection lives in the manager rather than here. setData
 * replaces the whole list, notifyGroupsChanged rebinds every cell after the current group moves,
 * and each holder passes its bound group to the Callback.
 */
package app.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EffectGroup;

import java.util.ArrayList;
import java.util.List;

import audio.mp3player.music.player.R;
import equalizer.EqualizerManager;
import skin.ThemeManager;

/**
 * The effect-group grid: one cell per group with its name; the group in use is selected (accent
 * text and ring). Taps and long presses go to the Callback.
 */
public class EffectGroupAdapter extends RecyclerView.Adapter<EffectGroupAdapter.GroupHolder> {

    public interface Callback {
        void onGroupClick(EffectGroup group);

        void onGroupLongClick(EffectGroup group);
    }

    private final BaseActivity activity;
    private final Callback callback;
    /**
     * The adapter's own list; setData refills it, so later changes to the caller's list do not
     * show here.
     */
    private final List<EffectGroup> groups = new ArrayList<>();

    public EffectGroupAdapter(BaseActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setData(List<EffectGroup> list) {
        groups.clear();
        groups.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The group in use changed: every cell redraws its mark.
     */
    public void notifyGroupsChanged() {
        // Rebinds the existing cells instead of rebuilding them, which is all a selection change
        // needs since the list itself is unchanged.
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.equalizer_item_group, parent, false);
        // The skin is applied once per created view; rebound holders keep it.
        ThemeManager.getInstance().applySkin(view, activity);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        EffectGroup group = groups.get(position);
        // Relies on EffectGroup.equals; a current group that equals no entry leaves every cell
        // unmarked.
        boolean selected = group.equals(EqualizerManager.getInstance().getCurrentGroup());
        // Stored so the listeners report the group last bound to this holder, not the one it
        // showed first.
        holder.group = group;
        holder.name.setText(group.getName());
        holder.name.setSelected(selected);
        holder.stroke.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView name;
        final View stroke;
        EffectGroup group;

        GroupHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.equalizer_group_name);
            stroke = itemView.findViewById(R.id.equalizer_group_stroke);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            callback.onGroupClick(group);
        }

        @Override
        public boolean onLongClick(View view) {
            callback.onGroupLongClick(group);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
