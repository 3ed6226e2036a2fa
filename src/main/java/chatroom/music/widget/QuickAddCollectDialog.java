/*
 * Presents a bottom sheet listing the user's music collects so that a given list of MusicItem can
 * be added to one of them. The items travel through the fragment arguments, are read back in
 * onStart, and are used later by the click handlers. Collects load from the function database on a
 * common thread and reach the adapter on the UI thread, with a leading entry that opens
 * CreateCollectDialog instead. Choosing a collect appends the items in the background, while
 * creating one passes the new name to MusicPlaylistManager. In both cases the sheet then slides
 * down and dismisses.
 */
package chatroom.music.widget;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import app.db.tables.MusicCollectMappingTable;
import app.db.tables.MusicCollectListTable;
import app.database.FunctionDatabase;

import chatroom.music.adapter.QuickAddCollectAdapter;
import chatroom.music.control.MusicPlaylistManager;

import common.music.model.MusicItem;
import common.music.model.SongStat;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

public class QuickAddCollectDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled in onStart from the arguments and never null after that. It is empty when no list was
     * supplied.
     */
    private ArrayList<MusicItem> musicList;
    private QuickAddCollectAdapter adapter;

    public static QuickAddCollectDialog newInstance(ArrayList<MusicItem> musicList) {
        new QuickAddCollectDialog();
        QuickAddCollectDialog dialog = new QuickAddCollectDialog();
        Bundle bundle = new Bundle();
        // The list goes into the arguments rather than a field, so it survives when the framework
        // re-creates the fragment.
        bundle.putParcelableArrayList("extra_music_list", musicList);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = getArguments();
        if (bundle != null) {
            musicList = bundle.getParcelableArrayList("extra_music_list");
        }
        // Also covers a bundle that lacks the key.
        if (musicList == null) {
            musicList = new ArrayList<>();
        }
        // Pins the window to the bottom edge at full width and a fixed 250 dp height. The
        // transparent background means only the layout's own drawing shows.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewHelper.dp2px(getActivity(), 250.0f);
        window.setAttributes(params);
        int colorTransparent = ContextCompat.getColor(getActivity(), android.R.color.transparent);
        window.setBackgroundDrawable(new ColorDrawable(colorTransparent));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be called before the content is inflated into the dialog, because the window
        // rejects feature requests once content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.ui_quick_add_collect, container, false);
        // Runs the slide-in on the root view as soon as it is inflated, before the list is filled.
        playShowAnimation(view);
        adapter = new QuickAddCollectAdapter(getActivity());
        ((ListView) view.findViewById(R.id.quick_add_collect_list)).setAdapter(adapter);
        ((ListView) view.findViewById(R.id.quick_add_collect_list)).setOnItemClickListener(this);

        // The query runs off the UI thread. Only the adapter update is posted back, because
        // adapter changes must happen on the UI thread.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final List<SongStat> items = DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectListTable.class).getMusicLists();
                // leading entry that opens the "create collect" dialog
                SongStat newItem = new SongStat();
                newItem.setCount(-999);
                // Inserted at index 0, so the list starts with this entry even when the database
                // returns no collects.
                items.add(0, newItem);
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the rows rather than appending, so a second load does not
                        // duplicate them.
                        adapter.getItems().clear();
                        adapter.getItems().addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match the adapter's list, in which position 0 is the create entry.
        final SongStat item = (SongStat) adapter.getItems().get(position);
        if (item.getCount() == -999) {
            showCreateCollectDialog();
        } else {
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the tapped item's count value as the first argument together with the
                    // whole musicList. This runs in the background while the sheet closes at once.
                    DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectMappingTable.class).appendMusicList(item.getCount(), musicList);
                    AppUtils.showToast(R.string.chat_room_music_already_to_list);
                }
            });
            playHideAnimation(getView());
            dismiss();
        }
    }

    private void showCreateCollectDialog() {
        // Opens in mode 1 with an empty default name, so the dialog shows the create title and a
        // blank field.
        CreateCollectDialog dialog = new CreateCollectDialog(getActivity(), "", 1);
        dialog.setNameInputListener(new CreateCollectDialog.NameInputListener() {
            @Override
            public void onNameInput(String collectName, int inputTypeState) {
                // inputTypeState is 1 here, because it comes back from the dialog created just
                // above.
                MusicPlaylistManager.addMusicToPlaylist(collectName, inputTypeState, musicList);
                AppUtils.showToast(R.string.chat_room_music_already_to_list);
                playHideAnimation(getView());
                dismiss();
            }
        });
        dialog.show();
        // getNameEdit focuses the field first, so the keyboard opens ready for typing.
        ActivityHelper.showSoftInput(getActivity(), dialog.getNameEdit());
    }

    private void playShowAnimation(View view) {
        if (view == null) {
            return;
        }
        // Slides in from one full own height below to the resting place over 400 ms. Fill-after
        // keeps the final position.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        view.startAnimation(animation);
    }

    private void playHideAnimation(View view) {
        if (view == null) {
            return;
        }
        // Reverse of the show slide: it moves from rest down by one own height, and fill-after
        // keeps the content there so it does not snap back before the dialog is gone.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }
}
