/*
 * Lists recommended apprentices that the user can invite. onInitData loads them from TaskApi and,
 * on the UI thread, refills the list the adapter reads, toggles an empty-state text and ends
 * pull-to-refresh. Tapping invite calls setRookie. The reply arrives as message 40140046 and is
 * handled in handleMessage. On success it marks the entry, opens a chat with the returned id and
 * closes the screen; on some failures it reloads the list.
 */
package task;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import api.net.TaskApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import invitation.data.InvitationManager;

import java.util.ArrayList;
import java.util.List;

import message.ChatUI;

import task.adapter.ApprenticeAdapter;
import task.pop.TaskPopInfo;

public class ApprenticeUI extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ApprenticeAdapter.OnInviteClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    private ApprenticeAdapter adapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<TaskPopInfo> apprentices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskApi.logOldBeltTaskEntry();
        setContentView(R.layout.apprentice_layout);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Subscribes to message 40140046, which handleMessage treats as the reply to an invite.
        registerMessages(40140046);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON,HeaderMode.TEXT,HeaderMode.ICON);
        getHeader().getTitleText().setText(getString(R.string.task_apprentice));
        getHeader().getRightIconButton().setImageResource(R.drawable.icon_coin_ui_help);

        recyclerView = (RecyclerView) findViewById(R.id.apprentice_recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.apprentice_swiperereshlayout);
        emptyText = (TextView) findViewById(R.id.apprentice_text);

        adapter = new ApprenticeAdapter(this, apprentices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Loading text stays until a callback replaces it; only a non-empty result hides
        // emptyText.
        emptyText.setText(getString(R.string.ptr_loading));

        TaskApi.getRecommendApprentices(requestResult -> {
            if(requestResult.isSuccess()){
                if(requestResult.getData() != null){
                    // List and view changes are posted to the UI thread from inside the request
                    // callback.
                    Dispatcher.runOnUiThread(() -> {
                        apprentices.clear();
                        apprentices.addAll(requestResult.getData());
                        if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                        // A non-null but empty list shows the same invitation_empty text as a
                        // failed request.
                        if(apprentices.size() == 0){
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(getString(R.string.invitation_empty));
                        }else {
                            emptyText.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    });
                }else {
                    showEmptyStateOnUi();
                }
            }else{
               showEmptyStateOnUi();
            }
        });
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what){
            case 40140046:{
                // arg1 0 means success, with the related id in obj. 1020034 only shows a toast,
                // while 1020050 and any other code also reload the list.
                if(msg.arg1 == 0){
                    if(msg.obj != null){
                        try{
                            // The cast throws if obj is not an Integer; the catch swallows that
                            // and the screen stays open.
                            markInvited((Integer) msg.obj);
                            ChatUI.startWithCalling(this, (int)msg.obj, false);
                            finish();
                        }catch (Exception ignore){}
                    }
                }else if(msg.arg1 == 1020034){
                    AppUtils.showToast(getString(R.string.invitation_fail_already_done));
                }else if(msg.arg1 == 1020050){
                    AppUtils.showToast(getString(R.string.invitation_fail_have_apprentice));
                    onInitData();
                }else{
                    AppUtils.showToast(getString(R.string.invitation_fail));
                    onInitData();
                }
            }
            break;
            default:
                break;
        }
        // Returns false for every message, including 40140046.
        return false;
    }

    @Override
    public void onInvite(int userId) {
        // Calls the TaskApi in api.cpp.request, not the imported api.net one; its reply comes back
        // as message 40140046.
        api.cpp.request.TaskApi.setRookie(userId, UserCardLoader.getCurrentUser().getGenderType());
    }

    /**
     * Sets visible on every entry whose id equals relationId. No adapter refresh follows, and
     * handleMessage finishes the screen right after.
     */
    private void markInvited(final int relationId){
        for(TaskPopInfo apprentice : apprentices){
            if(apprentice.getId() == relationId){
                apprentice.setVisible(true);
            }
        }
    }

    /**
     * Both failure paths run inside the network callback, so the empty state is posted to the UI
     * thread.
     */
    private void showEmptyStateOnUi(){
        Dispatcher.runOnUiThread(() -> showEmptyState());
    }

    private void showEmptyState(){
        if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getString(R.string.invitation_empty));
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);
        InvitationManager.openStrategy(getContext());
    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the initial load; the load callback stops the spinner.
        onInitData();
    }
}
