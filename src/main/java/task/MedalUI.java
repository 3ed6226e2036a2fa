/*
 * Shows one user's medals in a grid. start passes the user id in the intent, onInitData queries
 * that user's medal list, and handleMessage turns the 40140032 reply into medal definitions from
 * MedalManager and refills the adapter. Tapping a cell opens that medal's details.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.GridView;

import api.cpp.request.TaskApi;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

import task.adapter.MedalGridAdapter;
import task.detail.MedalDetailDialog;
import task.manager.MedalManager;
import task.pop.TaskInfo;
import task.pop.TaskRewardInfo;

/**
 * The medals of one user (queryMedalList, answered as message 40140032); a tap shows a medal's
 * series.
 */
public class MedalUI extends BaseActivity {

    private int userId;
    private MedalGridAdapter adapter;

    public static void start(Context context, int userId) {
        // A null context is ignored silently and nothing starts.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MedalUI.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_medal);
        // Subscribes to the medal list reply so that it reaches handleMessage.
        registerMessages(40140032);
    }

    @Override
    protected void onInitView() {
        // Without the extra the user id is 0, and only replies for user 0 are then accepted.
        userId = getIntent().getIntExtra("user_id", 0);
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.medal_title);
        GridView grid = (GridView) findViewById(R.id.medal_grid);
        // Shows title and level, in colour and small size, and leaves cells not clickable so that
        // taps reach the grid's item click listener below.
        adapter = new MedalGridAdapter(this, new ArrayList<TaskInfo>(), userId, true, true, false, false, false);
        grid.setAdapter(adapter);
        // position indexes the adapter's current items, which handleMessage replaces as a whole.
        grid.setOnItemClickListener((parent, view, position, id) ->
                new MedalDetailDialog(this, userId, adapter.getItem(position), false).show());
    }

    @Override
    protected void onInitData() {
        TaskApi.queryMedalList(0, userId);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean handleMessage(Message msg) {
        // arg1 must match this screen's user, so a reply for another user's medals is ignored.
        if (msg.what == 40140032 && msg.arg1 == userId && msg.obj instanceof List) {
            List<TaskInfo> shown = new ArrayList<>();
            for (TaskRewardInfo info : (List<TaskRewardInfo>) msg.obj) {
                // Each reward type is looked up as a medal id. Ids that MedalManager does not know
                // are dropped, so 5 rewards with 1 unknown id show 4 medals.
                TaskInfo medal = MedalManager.getMedal(info.getRewardType());
                if (medal != null) {
                    shown.add(medal);
                }
            }
            adapter.setItems(shown);
            adapter.notifyDataSetChanged();
        }
        return false;
    }
}
