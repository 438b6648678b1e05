/*
 * Converts between adapter rows and song indices by an offset of headerCount, which the list sets
 * before it counts or binds rows. The adapter asks getAdapterCount for its size, isHeader for a
 * row's type, and toDataPosition or toAdapterPosition to cross between rows and songs.
 */
package manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import skin.SkinConfig;
import skin.ThemeManager;

/**
 * Maps the rows of a song list to its songs: header rows come first, then one row per song.
 * A list may also carry native ad rows; the ad module (com.prisario.adv, a stand-in here) serves
 * none, so no row is ever a banner. An empty list has no header rows either, so it counts 0 rows
 * and its empty view shows. A data position of -1 (no song) stays -1.
 */
public class PositionMapper {

    private Context context;
    private final boolean adEnabled;
    private boolean library;
    private int headerCount;

    public PositionMapper(Context context, boolean adEnabled) {
        this.context = context;
        this.adEnabled = adEnabled;
    }

    /**
     * The list shows the whole library (set -1).
     */
    public void setLibrary(boolean library) {
        this.library = library;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public int getAdapterCount(int dataCount) {
        // For example, 10 songs with 2 headers give 12 rows, and 0 songs give 0 whatever the
        // headers.
        return dataCount > 0 ? dataCount + headerCount : 0;
    }

    public boolean isHeader(int adapterPosition) {
        return adapterPosition < headerCount;
    }

    public boolean isBanner(int adapterPosition) {
        return false;
    }

    /**
     * Negative for a header row.
     */
    public int toDataPosition(int adapterPosition) {
        // For example, with 2 headers, row 0 maps to -2 and row 5 maps to song 3.
        return adapterPosition - headerCount;
    }

    public int toAdapterPosition(int dataPosition) {
        // Any negative data position gives -1, not just -1 itself.
        return dataPosition < 0 ? -1 : dataPosition + headerCount;
    }

    public View inflateBanner(int layoutRes) {
        // With a null parent, the layout root's layout_ attributes are not applied.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public void release() {
        // Drops the context; inflateBanner must not be called afterwards.
        context = null;
    }

    /**
     * The row of a native ad; it only takes the skin.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {

        public BannerHolder(View itemView) {
            super(itemView);
        }

        public void bindTheme(SkinConfig skin) {
            ThemeManager.getInstance().applySkin(itemView, skin, null);
        }
    }
}
