/*
 * List view that swallows clicks on rows whose MusicItem is already selected. All other clicks go
 * through normal ListView handling.
 */
package common.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import common.music.model.MusicItem;

public class MusicSelectorListView extends ListView {

    public MusicSelectorListView(Context context) {
        super(context);
    }

    public MusicSelectorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true consumes the click without notifying listeners. A non-MusicItem row or a
     * failed lookup is caught and printed, and the click proceeds normally.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        MusicItem item = null;
        try {
            item = (MusicItem) getItemAtPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item != null && item.isSelected()) {
            return true;
        }

        return super.performItemClick(view, position, id);
    }
}
