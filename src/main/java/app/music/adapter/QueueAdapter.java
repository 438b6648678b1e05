/*
 * Lists the play queue as numbered rows with favorite and remove buttons and highlights the
 * current song. setQueue replaces the whole list. setCurrentMusic sends an "updateState" payload
 * to every row, so holders redo only their selected and favorite states instead of a full rebind.
 * Every click on a row goes to one ItemClickListener, which receives the clicked view to tell the
 * buttons apart.
 */
package app.music.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.Music;

import java.util.List;

import player.ImageSaver;
import player.MusicPlayer;

import listener.ItemClickListener;
import util.ColorStateUtil;
import util.CollectionUtils;
import util.DensityUtil;
import util.LayoutDirectionUtil;
import util.ScreenUtil;
import skin.ThemeManager;

public class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Music> queue;
    private final LayoutInflater inflater;
    /**
     * The song highlighted as playing; it starts as the player's current song when the adapter is
     * built.
     */
    private Music current;
    private ItemClickListener<Music> listener;
    private final Context context;

    public QueueAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        this.current = MusicPlayer.getInstance().getCurrentMusic();
    }

    public void setCurrentMusic(Music music) {
        this.current = music;
        // This payload string must match the one checked in the payload overload of
        // onBindViewHolder; otherwise rows fall back to a full bind.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setQueue(List<Music> queue) {
        this.queue = queue;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(queue);
    }

    public void setListener(ItemClickListener<Music> listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Music music = queue.get(position);
        QueueItemHolder itemHolder = (QueueItemHolder) holder;
        itemHolder.bind(music);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.contains("updateState")) {
            QueueItemHolder viewHolder = (QueueItemHolder) holder;
            viewHolder.refreshState();
        } else {
            // Without that payload, the base class runs the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueItemHolder(inflater.inflate(R.layout.dialog_lock_screen_queue_item, parent, false));
    }

    private class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView favorite;
        private ImageView remove;
        private TextView title;
        private TextView artist;
        private Music music;

        public QueueItemHolder(View itemView) {
            super(itemView);
            favorite = itemView.findViewById(R.id.music_item_favorite);
            remove = itemView.findViewById(R.id.music_item_remove);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            remove.setOnClickListener(this);
            favorite.setOnClickListener(this);
            // Caps the title width at 0.66 of the screen width left after 128dp. On a 1080px
            // screen at density 3, that is (1080 − 384) × 0.66, or about 459px.
            title.setMaxWidth((int) ((ScreenUtil.getScreenWidth(itemView.getContext()) - DensityUtil.dp2px(itemView.getContext(), 128.0F)) * 0.66F));
            int strongColor = ThemeManager.getInstance().getCurrentTheme().getPrimaryColor();
            // These colour lists switch with the selected state that refreshState sets; the
            // theme's primary colour is read once, when the holder is created.
            title.setTextColor(ColorStateUtil.createSelectedStateList(0xFFFFFFFF, strongColor));
            artist.setTextColor(ColorStateUtil.createSelectedStateList(0xB3FFFFFF, strongColor));
        }

        @SuppressLint("SetTextI18n")
        void bind(Music music) {
            this.music = music;
            if (LayoutDirectionUtil.isRtl(context)) {
                // The number is 1-based, taken from the adapter position. Right-to-left layouts
                // put it after the title ("Song. 3") and the dash after the artist; left-to-right
                // layouts give "3. Song" and " - Artist".
                title.setText(music.getTitle() + ". " + (getAdapterPosition() + 1));
                artist.setText(music.getArtist() + " - ");
            } else {
                title.setText((getAdapterPosition() + 1) + ". " + music.getTitle());
                artist.setText(" - " + music.getArtist());
            }

            refreshState();
        }

        void refreshState() {
            // ImageSaver.isCurrent decides whether this row is the current song; the favorite icon
            // follows the song's own flag.
            boolean selected = ImageSaver.isCurrent(current, music);
            title.setSelected(selected);
            artist.setSelected(selected);
            favorite.setSelected(music.isFavorite());
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when no listener is set. The listener gets the song, the clicked
            // view (row, remove or favorite) and the position.
            if (listener != null) {
                listener.onItemClick(music, v, getAdapterPosition());
            }
        }
    }
}
