/*
 * Builds a single-choice ListView of config.items and shows it as the content of a DialogManager
 * dialog. The config's title, message, buttons and dismiss listener all still apply.
 */
package dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import audio.mp3player.music.player.R;

import java.util.List;

import skin.ThemeManager;

/**
 * A DialogManager dialog whose content is a list of texts. selectedIndex marks one row checked
 * (-1 marks none); a tap goes to itemListener, which closes the dialog itself.
 */
public class ListDialog {

    public static class ListDialogConfig extends DialogManager.DialogBuilderConfig {
        public List<String> items;
        public int selectedIndex = -1;
        public AdapterView.OnItemClickListener itemListener;
    }

    public static void show(Activity activity, ListDialogConfig config) {
        ListView listView = new ListView(activity);
        listView.setDivider(null);
        // Single choice keeps at most one row checked. A tap moves the check to that row before
        // itemListener runs.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.dialog_base_list_item, R.id.dialog_base_list_text, config.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast requires dialog_base_list_text to be a CheckedTextView. The skin and
                // check tint are reapplied on every call because rows are recycled.
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                ThemeManager.getInstance().applySkin(view);
                view.setCheckMarkTintList(ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getSecondaryColor()));
                return view;
            }
        });
        listView.setItemChecked(config.selectedIndex, true);
        listView.setOnItemClickListener(config.itemListener);
        // Replaces any contentView already in the config.
        config.contentView = listView;
        DialogManager.show(activity, config);
    }
}
