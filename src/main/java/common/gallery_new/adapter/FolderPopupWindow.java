/*
 * Wraps a white ListView of picture folders in a full-width popup that is as tall as its content.
 * Each row is a plain TextView showing the folder path and its picture count. A row tap reports
 * the folder and its position to the listener; the popup does not dismiss itself on a pick. The
 * adapter is exposed so the caller can change the folders.
 */
package common.gallery_new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import common.gallery_new.model.AlbumItem;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

/**
 * The list of picture folders that drops down from the picker's header; a tap picks a folder.
 */
public class FolderPopupWindow extends PopupWindow {

    /** Told which folder was picked. */
    public interface FolderSelectListener {
        void onFolderSelected(AlbumItem folder, int position);
    }

    private final BaseListAdapter<AlbumItem> adapter;
    private FolderSelectListener folderSelectListener;

    public FolderPopupWindow(Context context, ArrayList<AlbumItem> folders) {
        super(context);
        adapter = new BaseListAdapter<AlbumItem>(context, folders) {
            @Override
            public View getView(AlbumItem item, int position, View convertView, ViewGroup parent) {
                // Reuses a recycled TextView and builds a new one otherwise. A path of Camera with
                // 42 pictures shows "Camera (42)", with 12 dp of padding all round.
                TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding, padding, padding);
                text.setText(item.getPath() + " (" + item.getImageCount() + ")");
                return text;
            }
        };
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (folderSelectListener != null)
                folderSelectListener.onFolderSelected(adapter.getItem(position), position);
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, together with the non-null background set next, lets outside touches
        // and the back key dismiss the popup. The transparent drawable lets the list's white show
        // through.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public BaseListAdapter<AlbumItem> getAdapter() {
        return adapter;
    }

    public void setFolderSelectListener(FolderSelectListener listener) {
        this.folderSelectListener = listener;
    }
}
