/*
 * Lists the missions of the user whose id comes in the intent extra "uid". Data is pulled from a
 * loader, and the list is refreshed when message 40400006 arrives. Only load-more is enabled. Each
 * load-more asks the loader again, and the refresh indicator closes when the message comes in.
 * Pull-to-refresh is turned off, so its handler just completes at once.
 */
package invitation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import invitation.adapter.MissionListAdapter;
import invitation.data.MissionLoader;

public class MissionUI extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    private PtrWithListView listView;
    private int uid;
    private MissionListAdapter adapter;
    private MissionLoader loader;
    /**
     * Message codes registered in onCreate so that handleMessage receives them.
     */
    private int[] messages = {40400006};


    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40400006:
                adapter.setItems(loader.getMissions());
                adapter.notifyDataSetChanged();
                // The adapter is refilled from the loader. An arg1 of 0 is passed as true for the
                // second onRefreshComplete flag.
                listView.onRefreshComplete(adapter.isEmpty(), msg.arg1 == 0);
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mission_detail);
        registerMessages(messages);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        listView = (PtrWithListView) findViewById(R.id.list_mission_detail);
        findViewById(R.id.common_header_left_icon_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.common_header_left_icon_btn).setOnClickListener(this);
        findViewById(R.id.common_header_text_title).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.common_header_text_title)).setText(R.string.invitation_reward_detail);
        listView.setLoadMoreEnabled(true);
        // Only load-more is active; pull-to-refresh is switched off.
        listView.setPullToRefreshEnabled(false);
        listView.setOnRefreshListener(this);
        listView.setEmptyText(R.string.invitation_no_mission);
    }


    @Override
    protected void onInitData() {
        super.onInitData();
        Intent intent = getIntent();
        uid = intent.getIntExtra("uid", 0);
        // A missing uid, read as 0, closes the screen.
        if (uid == 0)
            finish();
        loader = new MissionLoader(uid);
        adapter = new MissionListAdapter(getContext());
        listView.getListView().setAdapter(adapter);
        // Results are shown when message 40400006 arrives, not from this call.
        loader.loadMissions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_left_icon_btn:
                finish();
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Completes straight away without loading, since pull-to-refresh is disabled.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete(true);
            }
        });

    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // Load-more calls loadMissions again, and the list updates on the next 40400006.
        loader.loadMissions();
    }
}
