/*
 * Shows one visitor list, chosen by the integer type passed to start, with today, yesterday and
 * total visitor counts above a paged list. The VisitorManager for that type holds the visitors and
 * the counts, and the activity reads them in refreshViews. refreshViews runs once in onInitData
 * and again each time message 40000036 arrives. requestData starts a full load only when the
 * network check passes and the manager has not loaded yet; otherwise it just ends the refresh. The
 * list's load-more callback asks the manager for another page, and an empty list switches to an
 * empty-state text with pull-to-refresh off.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.cache.UserHonorCache;
import common.config.model.ConfigRecord;
import common.config.model.ConfigRow;
import common.config.ConfigDataTable;
import common.config.WealthLevelTable;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FriendHomeUI;

import java.util.ArrayList;

import privilege.dialog.VisitorPermissionDialog;

import profile.adapter.VisitorAdapter;
import profile.data.VisitorInfo;
import profile.label2.visitor.VisitorManager;
import profile.label2.visitor.VisitorManagerProvider;
import profile.widget.NoWealthLayout;

import shop.BuyCoinActUI;

/** 访客列表界面 */
public class VisitorNewUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnRefreshListener {


    private PtrWithListView listView;
    private View footerView;
    private TextView todayNumText;
    private TextView yesterdayNumText;
    private TextView totalNumText;
    private NoWealthLayout noWealthLayout;
    private ViewGroup enhanceWealthView;
    private VisitorAdapter adapter;
    private VisitorManager visitorManager;
    private int visitorType;
    private WealthLevelTable levelConfig;
    private ConfigDataTable visitorData;

    /**
     * Ids passed to registerMessages in onCreate. handleMessage reacts to this single id by
     * redrawing from the manager's current data.
     */
    private int[] messageIds = {
            40000036
    };


    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000036:
                refreshViews();
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * The type is read back in onInitView with 0 as the default. Type 1 picks the privilege-room
     * title; any other value picks the visitor title.
     */
    public static void start(Context context, int visitorType) {
        Intent intent = new Intent(context, VisitorNewUI.class);
        intent.putExtra("visitor_type", visitorType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_visitor_new);
        registerMessages(messageIds);
    }



    @Override
    protected void onInitView() {
        super.onInitView();
        // Must run before onInitData, which uses visitorType and the views found here to pick its
        // config and build its adapter.
        visitorType = getIntent().getIntExtra("visitor_type", 0);
        visitorManager = VisitorManagerProvider.getInstance().getVisitorManager(visitorType);
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getTitleView().setText(visitorType == 1 ? R.string.privilege_room : R.string.profile_visitor);
        getHeader().getRightIconView().setImageResource(R.drawable.icon_coin_ui_help);

        todayNumText = (TextView) findViewById(R.id.today_visitor_num);
        yesterdayNumText = (TextView) findViewById(R.id.yesterday_visitor_num);
        totalNumText = (TextView) findViewById(R.id.total_visitor_num);
        noWealthLayout = (NoWealthLayout) findViewById(R.id.no_wealth_layout);
        listView = (PtrWithListView) findViewById(R.id.list);
        // The footer is added once and kept. showList toggles its visibility and reuses its text
        // view for the wealth-level tip instead of removing it.
        footerView = getLayoutInflater().inflate(R.layout.load_more_default_footer, null);
        listView.getListView().addFooterView(footerView);
        enhanceWealthView = (ViewGroup) findViewById(R.id.enhance_wealth);
        enhanceWealthView.setOnClickListener(this);

    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Either table may be null; getLevelTip then returns an empty tip rather than failing.
        levelConfig = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        visitorData = VisitorManagerProvider.getInstance().getVisitorData(visitorType);
        adapter = new VisitorAdapter(this, visitorType, new ArrayList<>());
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(this);
        // 24 rows per page for the list's load-more paging.
        listView.setPageSize(24);
        listView.setOnRefreshListener(this);
        listView.setEmptyViewEnabled(true);
        listView.setLoadingViewEnabled(true);
        // Draws any data the manager already holds before the request, so a manager loaded earlier
        // shows its list at once.
        refreshViews();
        requestData();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void requestData() {
        // A load starts only when the network check returns false and the manager reports it is
        // not loaded. Once isLoaded is true, a pull only ends the spinner.
        if (!showNetworkUnavailableIfNeed() && !visitorManager.isLoaded()) {
            visitorManager.loadVisitors(true, true);
            return;
        }

        // Posted rather than called directly, so when reached from onPullToRefresh the refresh
        // completes after that callback returns.
        getHandler().post(() -> finishRefresh());
    }

    private void finishRefresh() {
        listView.onRefreshComplete(visitorManager.getVisitors().isEmpty(), visitorManager.hasMore());
    }

    private void refreshViews() {
        // Each count goes through formatCount, so values above 9999 show in units of ten thousand.
        todayNumText.setText(String.format(getString(R.string.profile_today_visitor_num), formatCount(visitorManager.getTodayCount())));
        yesterdayNumText.setText(String.format(getString(R.string.profile_yesterday_visitor_num), formatCount(visitorManager.getYesterdayCount())));
        totalNumText.setText(String.format(getString(R.string.profile_total_visitor_num), formatCount(visitorManager.getTotalCount())));
        if (visitorManager.getVisitors().size() > 0) {
            showList();
        } else
            showEmptyView();
    }

    private void showList() {
        hideViews();
        listView.setVisibility(View.VISIBLE);
        listView.setPullToRefreshEnabled(true);

        // The adapter's list is replaced, not appended to, so each refresh mirrors the manager's
        // whole visitor list, including pages added by loadMore.
        adapter.getItems().clear();
        adapter.getItems().addAll(visitorManager.getVisitors());
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete(adapter.getItems().isEmpty(), visitorManager.hasMore());
        // The footer tip is shown only when rows exist and the manager reports more. With no rows
        // or no further pages, the footer is hidden.
        if (adapter.getItems().size() > 0 && visitorManager.hasMore()) {
            footerView.setVisibility(View.VISIBLE);
            // The tip depends on the current user's wealth, looked up in the honor cache by master
            // id.
            String levelTip = getLevelTip(UserHonorCache.getHonor(MasterManager.getMasterId()).getWealth());
            ((TextView) footerView.findViewById(R.id.load_more_default_footer_text_view)).setText(levelTip);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        hideViews();
        listView.setVisibility(View.VISIBLE);

        SpannableStringBuilder tip = new SpannableStringBuilder(getString(R.string.profile_visitor_empty_prefix));
        // The current user's name is parsed for emoji before it is placed between the prefix and
        // suffix strings.
        tip.append(ParseIOSEmoji.getContainFaceString(getContext(), UserCardLoader.getInstance().getUserName(), ParseIOSEmoji.EmojiType.SMALL)).append(getString(R.string.profile_visitor_empty_suffix));
        listView.setEmptyText(tip);
        // Pull-to-refresh is turned off in the empty state; showList turns it back on.
        listView.setPullToRefreshEnabled(false);
        listView.onRefreshComplete(true);
    }

    /**
     * Walks from wealth to a level row, from the level id to this type's record, and from the
     * record's level to a title; any missing link yields "". A title such as "A卡B" keeps the part
     * before the first "卡" and adds "卡" back, giving "A卡". That is formatted with the record's
     * value and followed by "~".
     */
    private String getLevelTip(long wealth) {
        if (visitorData == null || levelConfig == null)
            return "";

        ConfigRow level = levelConfig.findLevel(wealth);
        if (level == null)
            return "";

        ConfigRecord record = visitorData.getItemById(level.getId());
        if (record == null)
            return "";

        String levelName = levelConfig.getLevelByNumber(record.getLevel()).getTitle().split("卡")[0] + "卡";
        String countDesc = String.format(getString(R.string.profile_visitor_level_tip), levelName, record.getValue());
        StringBuilder sb = new StringBuilder(countDesc);
        sb.append("~");
        return sb.toString();
    }

    /**
     * Sets the list, footer and no-wealth layout to gone, so showList and showEmptyView both start
     * from the same state and turn on only what they need.
     */
    private void hideViews() {
        noWealthLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    private void loadMore() {
        // Both flags are false here, unlike the first load in requestData. The list shows the new
        // rows only when refreshViews runs again.
        visitorManager.loadVisitors(false, false);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The null check skips any position for which the adapter returns no visitor.
        VisitorInfo visitor = (VisitorInfo) adapter.getItem(position);
        if (visitor != null) {
            FriendHomeUI.start(getContext(), visitor.getPeerId(), 21, 2);
        }
    }


    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        requestData();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadMore();
    }

    /**
     * Example: 15000 gives 15000 / 10000.0 = 1.5, printed as "1.50万". 9999 stays "9999".
     */
    private String formatCount(int count) {
        if (count > 9999)
            return String.format("%.2f", count / 10000.0f) + "万";
        return String.valueOf(count);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The enhance-wealth view is the only view this activity registers with this listener.
        if (id == R.id.enhance_wealth) {
            BuyCoinActUI.start(getContext());
        }
    }

    private void showHelpDialog() {
        VisitorPermissionDialog dialog = new VisitorPermissionDialog(getContext(), visitorType);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The right header icon is set to a help icon in onInitView. Tapping it opens the permission
     * dialog for this visitor type, which can be closed by touching outside it.
     */
    @Override
    public void onHeaderRightButtonClick(View v) {
        showHelpDialog();
    }
}
