/*
 * Activity that lists the user's saved music collections and lets the user open, create, rename or
 * delete them. loadCollects reads the collections from a local database table on a background
 * thread, then filters, sorts and shows them on the main thread, with a footer for the total.
 * Create, rename and delete go through MusicPlaylistManager; this screen learns of their results
 * through registered messages, and most of those messages reload the list. Tapping a row opens
 * MusicModifyListUI. Results from that screen either close this one or update a row's count in
 * place.
 */
package chatroom.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.database.FunctionDatabase;
import app.db.tables.MusicCollectListTable;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.adapter.MusicCollectListAdapter;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.widget.CreateCollectDialog;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.music.model.SongStat;

import java.util.Collections;
import java.util.List;

public class MusicUserCollectUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

    private ListView listView;
    private MusicCollectListAdapter adapter;
    private TextView addButton;

    /**
     * Read from the launch intent in onPreInitView, with -1 when the extra is missing.
     */
    private int collectId;
    /**
     * Holds the create dialog so that the finish message can dismiss it before the activity
     * closes.
     */
    private Dialog dialog;
    private TextView footerView;
    /**
     * Registered in onInitView once the adapter exists, because handleMessage uses the adapter.
     */
    private int[] messageIds = {40121037, 40120016, 40121001, 40121048, 40121052};


    @Override
    protected boolean handleMessage(Message msg)
    {
        // Returns false for every message, including the ones handled here.
        switch (msg.what)
        {
            case 40121037:
                loadCollects();
                break;
            case 40120016:
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                    dialog = null;
                }

                finish();
                break;
            case 40121001:
                adapter.notifyDataSetChanged();
                break;
            // Reloads the list and then opens the edit screen, using arg1 as the count and obj as
            // the label string.
            case 40121052:
                loadCollects();
                MusicModifyListUI.start(this, msg.arg1, (String) msg.obj);
                break;
            default:
                break;
        }
        return false;
    }

    public static void start(Activity context, int collectId)
    {
        Intent intent = new Intent(context, MusicUserCollectUI.class);
        intent.putExtra("music_collect_ID", collectId);
        // Started for a result with request code 0; a result code of 0 sent back from here carries
        // MusicModifyListUI's data on to the caller.
        context.startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request codes 101 and 103 are handled. Result 203 passes the intent back to this
        // activity's caller and closes it; result 204 updates one row's count without a reload.
        if (requestCode == 101 || requestCode == 103)
        {
            if (resultCode == 203)
            {
                setResult(0, data);
                finish();
            }
            if(resultCode == 204){
                // A missing extra becomes 0, so it only changes rows whose count value is 0.
                updateCollectCount(data.getIntExtra("music_collect_ID",0), data.getIntExtra("music_collect_music_count",0));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_music_collect_list);
    }

    @Override
    protected void onPreInitView()
    {
        super.onPreInitView();
        collectId = getIntent().getIntExtra("music_collect_ID", -1);
    }

    @Override
    protected void onInitView()
    {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.chat_room_music_playlist);
        getHeader().getRightText().setVisibility(View.VISIBLE);
        getHeader().getRightText().setText(R.string.chat_room_music_new_collect_list);
        getHeader().getRightText().setTextColor(getResources().getColor(R.color.profile_red));
        getHeader().getRightText().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCreateDialog();
            }
        });

        listView = (ListView) findViewById(R.id.music_collect_listview);

        addButton = (TextView) findViewById(R.id.music_playlist_add_to_play_list);

        adapter = new MusicCollectListAdapter(this);

        listView.setAdapter(adapter);
        addButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        addButton.setText(getString(R.string.chat_room_music_add_to_play_list));

        footerView = new TextView(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        footerView.setTextColor(0xFFAAAAAA);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, ViewHelper.dp2px(this, 5), 0, 0);
        // The footer is a plain view with no data object, so a click on it yields a null item in
        // onItemClick.
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);
        // Must run after listView is assigned, since it ends by setting the list's empty view.
        setupEmptyView();


        registerMessages(messageIds);
    }

    @Override
    protected void onInitData()
    {
        loadCollects();
    }

    private void loadCollects()
    {
        // The database read runs on a common worker thread, and the adapter is only changed in the
        // Runnable posted back to the handler.
        Dispatcher.runOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                final List<SongStat> collects = DatabaseManager.getDataTable(FunctionDatabase.class, MusicCollectListTable.class).getMusicLists();

                getHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A null result leaves the current rows as they are; an empty list clears
                        // them.
                        if (collects != null)
                        {
                            // Shared music is removed first, then the rest is sorted by SongStat's
                            // natural order before it replaces the adapter contents.
                            List<SongStat> songStatList = MusicPlaylistManager.filterSharedMusic(collects);
                            Collections.sort(songStatList);
                            adapter.getItems().clear();
                            adapter.getItems().addAll(songStatList);
                            adapter.notifyDataSetChanged();
                            // The footer shows the count after filtering: for 3 collections left
                            // it shows the total-count string with 3. With none left it is hidden
                            // and the empty view shows instead.
                            if (songStatList.size() > 0)
                            {
                                footerView.setVisibility(View.VISIBLE);
                                footerView.setText(getString(R.string.chat_room_music_collect_total_count, songStatList.size()));
                            }
                            else
                                footerView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.music_playlist_add_to_play_list)
            MusicModifyListUI.start(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // parent.getAdapter() is the list's adapter, which wraps the footer when one is added. The
        // footer position gives a null item, so a footer tap is logged and ends at the null check
        // below.
        if (parent.getAdapter() == null)
            AppLogger.i("leetag", "uknow null: parent.getAdapter()");
        if (parent.getAdapter().getItem(position) == null)
            AppLogger.i("leetag", "uknow null: parent.getAdapter().getItem(position)");
        final SongStat musicCollect = (SongStat) parent.getAdapter().getItem(position);

        if (musicCollect == null)
        {
            AppLogger.i("leetag", "uknow null: musicCollect");
            return;
        }
        // The collection's count value and label are what identify it to MusicModifyListUI.
        MusicModifyListUI.start(this, musicCollect.getCount(), musicCollect.getLabel());
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The item is captured here and used later by the menu callbacks, after the dialog closes.
        final SongStat collect = (SongStat) parent.getAdapter().getItem(position);

        String[] strs = new String[]{
                getContext().getString(R.string.chat_room_music_collect_rename),
                getContext().getString(R.string.common_delete),
        };
        AlertDialog menuDialog = new AlertDialogEx.Builder(getContext())
                .setTitle(R.string.common_please_select)
                .setItems(strs, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // With no network a toast is shown, and the chosen action still runs after
                        // it.
                        if (!NetworkHelper.isAvailable(getContext()))
                            AppUtils.showToast(R.string.common_network_unavailable);

                        switch (which)
                        {
                            // Index 0 is rename and index 1 is delete, matching the order of strs.
                            case 0:
                                showRenameDialog(collect);
                                break;
                            case 1:
                                new AlertDialogEx.Builder(getContext())
                                        .setTitle(R.string.common_prompt)
                                        .setMessage(R.string.chat_room_music_collect_delete)
                                        .setNegativeButton(R.string.common_cancel, null)
                                        .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Removal runs on a worker thread only after the
                                                // second dialog confirms it; a reload then depends
                                                // on a message from MusicPlaylistManager.
                                                Dispatcher.runOnCommonThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        MusicPlaylistManager.removeMusic(collect);
                                                    }
                                                });
                                            }
                                        })
                                        .create()
                                        .show();
                                break;
                        }
                    }
                }).create();
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
        return true;
    }

    private void showCreateDialog()
    {
        // Type 1 opens the dialog in create mode with an empty name; the type is handed back in
        // onNameInput and passed on to the manager.
        CreateCollectDialog createDialog = new CreateCollectDialog(getContext(), "", 1);
        createDialog.setNameInputListener(new CreateCollectDialog.NameInputListener()
        {
            @Override
            public void onNameInput(String name, int type)
            {

                // The new collection is created with a null music list, so it starts empty.
                MusicPlaylistManager.addMusicToPlaylist(name, type, null);

            }
        });
        // Only the create dialog is kept in the field; the rename dialog is not, so the finish
        // message does not dismiss it.
        dialog = createDialog;
        createDialog.show();
        // The keyboard is requested after show so that the name field exists on screen.
        ActivityHelper.showSoftInput(this, createDialog.getNameEdit());

    }

    private void showRenameDialog(final SongStat collect)
    {
        if (collect == null) return;
        // Type 2 opens the dialog in rename mode with the current label already filled in.
        CreateCollectDialog createDialog = new CreateCollectDialog(getContext(), collect.getLabel(), 2);
        createDialog.setNameInputListener(new CreateCollectDialog.NameInputListener()
        {
            @Override
            public void onNameInput(String name, int type)
            {

                MusicPlaylistManager.renameMusic(collect, name);

            }
        });
        createDialog.show();
        ActivityHelper.showSoftInput(this, createDialog.getNameEdit());
    }

    /**
     * Matches rows by their count value and stores the new number with setLimit. For example,
     * localId 5 with count 12 calls setLimit(12) on every row whose getCount() is 5. All rows are
     * checked, and the list is refreshed once at the end.
     */
    private void updateCollectCount(int localId,int count){
        for(Object item:adapter.getItems()){
            SongStat stat = (SongStat) item;
            if(localId == stat.getCount()){
                stat.setLimit(count);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void setupEmptyView()
    {
        LinearLayout layout =(LinearLayout)findViewById(R.id.music_list_listview_empty);
        int res = R.string.chat_room_music_no_music_yet;

        // When the user is connected to a room, the empty view offers to go and share music.
        // Tapping it sends a message after 200 ms and closes this screen, so the message arrives
        // after the finish has begun.
        if (ChatRoomManager.isRoomConnected(MasterManager.getMasterId()))
        {
            res = R.string.chat_room_music_no_music_and_goto_share;
            layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MessageProxy.sendEmptyMessageDelay(40121059, 200);
                    finish();
                }
            });
        }

        if (res != 0)
        {
            ((TextView) layout.findViewById(R.id.music_list_overlay_text)).setText(Html.fromHtml(getString(res)));
            ((TextView) layout.findViewById(R.id.music_list_overlay_text)).setVisibility(View.VISIBLE);
        }
        else
            ((TextView) layout.findViewById(R.id.music_list_overlay_text)).setVisibility(View.GONE);

        ((ImageView) layout.findViewById(R.id.music_list_overlay_pic)).setImageResource(R.drawable.null_music_collect);
        ((ImageView) layout.findViewById(R.id.music_list_overlay_pic)).setVisibility(View.VISIBLE);
        // The ListView shows this layout in place of the rows whenever the adapter is empty.
        listView.setEmptyView(layout);
    }

    @Override
    public void finish()
    {
        super.finish();
    }
}
