/*
 * Shows the stored interaction notifications. onInitData reads every row of the interaction notify
 * table on the common worker thread, calls MessageDbCommon.clearAll, then builds the adapter on
 * the UI thread. Each resume also clears the profile-visit state in SessionManager. No messages
 * are registered, and handleMessage simply returns false.
 */
package message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.database.table.InteractionNotifyTable;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

import message.adapter.InteractionNotifyAdapter;
import message.chat.MessageDbCommon;
import message.content.InteractionItem;
import message.item.SessionManager;

public class InteractionNotifyUI extends BaseActivity {

    private InteractionNotifyAdapter adapter;
    private RecyclerView recyclerView;

    private List<InteractionItem> items;
    /**
     * Empty, so registerMessages subscribes to no codes.
     */
    private int[] registeredMessages = new int[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_interaction_notify);
        registerMessages(registeredMessages);
    }

    @Override
    protected void onInitView() {
        setupHeader();
        recyclerView = (RecyclerView) findViewById(R.id.list_interaction_notify);
    }

    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText("互动通知");
    }

    @Override
    protected void onInitData() {

        // Filled only on the worker thread and read by the adapter only after the hand-off to the
        // UI thread.
        items = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // 查询互动通知表 得到信息列表
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                items.addAll(DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class).getAllNotify());
                // Runs after the read, so the rows are already copied into items.
                MessageDbCommon.clearAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is created only after loading, so the list has no adapter
                        // and shows nothing until then.
                        adapter = new InteractionNotifyAdapter(getContext(), items);
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });

    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, InteractionNotifyUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first.
        SessionManager.clearProfileVisit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
