/*
 * Lists the friends the user has invited, with the total coins collected, using TaskManager's
 * invite list. onInitData copies the cached list into the adapter. If the list is empty it opens
 * InviteTaskUI and closes this screen. Otherwise it requests page 0, registers messages and loads
 * each listed user's card once. Message 40140026 reloads the adapter from TaskManager and 40140027
 * reports a reward claim. Card loads trigger redraws that are batched by scheduleRefresh.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import task.adapter.InviteListAdapter;
import task.manager.TaskManager;
import task.pop.TaskCoinInfo;

/**
 * 邀请好友列表页
 */
public class InviteUserListUI extends BaseActivity {
    private PtrWithListView inviteList; //邀请列表
    private TextView totalCoinText; //累计领取投币
    private InviteListAdapter inviteAdapter; //邀请好友列表适配器

    /**
     * Ids are only ever added, so each user id triggers at most one card load while this screen
     * lives.
     */
    private Set<Integer> requestedUserIds; //刷新列表时，已请求的用户列表，防止重复请求；
    /**
     * Registered only after the empty-list check in onInitData, so a screen that closes at once
     * never registers them.
     */
    private int[] messageIds = new int[]{
            40140026,
            40140027,
            40060004,
            40060008};
    /**
     * True while no delayed redraw is pending. It is read and written only inside the two
     * synchronized methods.
     */
    private boolean refreshIdle = true;


    //开启邀请好友列表页
    public static void start(Context context) {
        context.startActivity(new Intent(context, InviteUserListUI.class));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40140026://获取邀请列表
                // arg1 0 means success. Either way the refresh ends; arg2 == 0 is passed on to
                // onRefreshComplete as its second argument.
                if (msg.arg1 == 0) {
                    reloadUserList();
                }
                inviteList.onRefreshComplete(inviteAdapter.isEmpty(), msg.arg2 == 0);
                break;
            // On success the list is reloaded and arg2 fills the reward toast's format argument.
            // Any other arg1 shows the failure toast.
            case 40140027: //领取任务奖励
                if (msg.arg1 == 0) {
                    reloadUserList();
                    showToast(getString(R.string.task_growth_get_reward_success, msg.arg2));
                } else {
                    showToast(R.string.task_invite_task_get_reward_fail);
                }
                break;
            // Both card messages just redraw the rows. Like every case here, the method returns
            // false.
            case 40060004: //加载用户信息
            case 40060008:
                inviteAdapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    /**
     * Clears and refills the adapter's own list in place, so the adapter keeps the same list
     * object. fetchUserCard skips ids already requested, so a reload loads cards only for new
     * users.
     */
    private void reloadUserList() {
        updateTotalCoin();

        List<TaskCoinInfo> lists = inviteAdapter.getItems();
        lists.clear();
        lists.addAll(TaskManager.getInstance().getInviteList());

        for (TaskCoinInfo info : lists) {
            fetchUserCard(info.getUserId());
        }

        inviteAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_invite_user_list);
    }

    @Override
    protected void onInitView() {
        initTitle();
        inviteList = (PtrWithListView) findViewById(R.id.invite_list);
        totalCoinText = (TextView) findViewById(R.id.total_fetched_coin);

        // A pull refresh asks for 0, while load-more passes the user id of the adapter's last
        // item.
        inviteList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullToRefresh(PtrFrameLayout frame) {
                TaskManager.getInstance().loadInviteList(0);
            }

            @Override
            public void onLoadMore(LoadMoreDelegate delegate) {
                TaskManager.getInstance().loadInviteList(((TaskCoinInfo) inviteAdapter.getLastItem()).getUserId());
            }
        });
        inviteList.setEmptyViewEnabled(false);
        inviteList.setLoadingViewEnabled(false);


        findViewById(R.id.task_continue_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteTaskUI.start(getContext());//开启邀请任务页
            }
        });
    }

    /**
     * The adapter is attached before the empty check, so the list view has an adapter even on the
     * path that closes at once.
     */
    @Override
    protected void onInitData() {
        requestedUserIds = new HashSet<>();
        List<TaskCoinInfo> items = new ArrayList<>();
        items.addAll(TaskManager.getInstance().getInviteList());
        inviteAdapter = new InviteListAdapter(this, items);
        inviteList.getListView().setAdapter(inviteAdapter);

        if(items.isEmpty()){
            InviteTaskUI.start(this);
            finish();
            return;
        }

        TaskManager.getInstance().loadInviteList(0);

        for (TaskCoinInfo info : items) {
            fetchUserCard(info.getUserId());
        }

        registerMessages(messageIds);
        updateTotalCoin();
    }

    /**
     * 更新累计领取投币数
     */
    void updateTotalCoin() {
        // For a total of 120, the text is the label, then 120 in the theme colour, then the coin
        // suffix. Only the number span is coloured.
        SpannableString span = new SpannableString(String.valueOf(TaskManager.getInstance().getTotalCoin()));
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v5_theme_color)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalCoinText.setText(TextUtils.concat(
                getString(R.string.task_invite_total_fetched_coin),
                span,
                getString(R.string.common_coin)));

    }

    /**
     * 获取用户信息
     *
     * @param userId 用户id
     */
    private void fetchUserCard(int userId) {
        // The id is added before the load starts, so repeat calls made before the callback returns
        // are skipped too.
        if (requestedUserIds.contains(userId)) {
            return;
        }
        requestedUserIds.add(userId);

        UserCardLoader.load(userId, new Callback<UserCard>() {
            @Override
            public void onCallback(int reqId, int result, UserCard data) {
                // The result code and card are ignored. Any callback schedules a redraw, while a
                // timeout does nothing.
                scheduleRefresh();
            }

            @Override
            public void onTimeout(int reqId) {

            }
        }, true, false);

    }

    /**
     * 定时刷新
     */
    private synchronized void scheduleRefresh() {
        // Batches redraws. The first card callback posts a refresh 500 ms later, and any callbacks
        // inside that window return here. For example, ten cards arriving within 500 ms cause one
        // notifyDataSetChanged.
        if (!refreshIdle) {
            return;
        }
        refreshIdle = false;
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        }, 500);

    }

    private synchronized void refreshList() {
        AppLogger.d(" refreshList  ");

        inviteAdapter.notifyDataSetChanged();
        // Reopening the flag after the redraw lets the next card callback schedule another one.
        refreshIdle = true;

    }


    private void initTitle() {
        // Header with an icon, a text title and nothing on the right.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);

        getHeader().getTitleView().setText(R.string.task_invite_friend_grow);
    }
}
