/*
 * Shows one paged list of RenlaliaUserItem rows in a pull-to-refresh layout and keeps it in step
 * with RenlaliaManager. onCreateView builds the view, asks for the first page and posts
 * refreshList. After that, the manager's result message calls refreshList, which copies the
 * manager's full item list for this loader into the adapter. Pull-to-refresh and load-more request
 * pages by loader id, and pauseContent runs before each of them and before a profile opens. The
 * watcher and callback built in initLocation live until onDestroy, and a location fix or a
 * successful location message forces a reload.
 */
package renlalia;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import booter.WorkerBooter;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.IPullToRefreshLayout;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithGridView;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.location.GpsSettingsOpener;
import common.location.LocationCallback;
import common.location.LocationHelper;
import common.location.LocationInfo;
import common.location.LocationSwitchListener;
import common.location.ProviderWatcher;
import common.stat.StatManager;
import common.ui.BaseFragment;
import common.ui.BaseListAdapter;

import friend.FriendHomeUI;

import home.FrameworkUI;

import java.util.List;

import setting.config.SettingFlags;

import renlalia.manager.RenlaliaManager;
import renlalia.list.NearbyRenlaliaList;
import renlalia.model.RenlaliaUserItem;

/**
 * Shared base for the grid and list pages of one renlalia data set, picked by the loader id
 * argument. Subclasses supply the refresh layout, the adapter and pauseContent. Location handling
 * runs only when the loader id equals NearbyRenlaliaList's.
 */
public abstract class RenlaliaBaseUI extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener, LocationSwitchListener, FrameworkUI.Refreshable {

    private IPullToRefreshLayout refreshLayout;
    private BaseListAdapter<RenlaliaUserItem> adapter;
    private int loaderId;
    /**
     * Gets this fragment as its LocationSwitchListener, so switch changes reach onSwitchChanged.
     * It is null for loaders other than the nearby one, which is why onDestroy checks it.
     */
    private ProviderWatcher locationHelper;
    /**
     * Shared by initLocation and onSwitchChanged to start listening, and removed in onDestroy.
     */
    private LocationCallback locationCallback;
    /**
     * Overlay that updateEmptyView shows when location is unusable on the nearby page. Its text
     * opens the location settings on click.
     */
    private LinearLayout emptyView;
    private TextView emptyText;
    private int[] messageIds = new int[]{
            40160008,
            40000019
    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40160008:
                // arg1 carries a loader id, and -1 addresses every loader, so each open page
                // redraws.
                if (msg.arg1 == loaderId || msg.arg1 == -1) {
                    // obj is a Boolean success flag. A failed request still calls refreshList, so
                    // the refresh spinner ends with whatever the manager holds.
                    if (!(Boolean) msg.obj) {
                        showToast(R.string.renlalia_get_data_failed_toast);
                    }
                    refreshList();
                }
                break;

            case 40000019:
                if (loaderId == NearbyRenlaliaList.getInstance().getLoaderId()) {
                    int requestType = msg.arg2;
                    int result = msg.arg1;
                    // A reload needs arg1 equal to 0, the bit with value 4 in arg2 clear, and
                    // usable location. For example, arg2 = 6 gives 6 & 4 = 4 and is ignored, while
                    // arg2 = 3 gives 0 and passes.
                    if (result == 0 && (requestType & 4) == 0
                            && LocationHelper.canUseLocation()) {
                        loadData(true);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 5 when the key is absent. getArguments() must be non-null, which
        // RenlaliaFragmentUI guarantees for the children it creates.
        loaderId = getArguments().getInt("extra_loader_id", 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ui_base_renlalia, container, false);
        emptyView = view.findViewById(R.id.ptr_with_list_view_location_empty_view);
        emptyText = view.findViewById(R.id.ptr_with_list_view_location_empty_text3);
        // Registering before loadData lets the reply to the first request reach onHandleMessage.
        registerMessages(messageIds);
        refreshLayout = createRefreshLayout();
        if (refreshLayout instanceof PtrWithGridView) {
            ((PtrWithGridView) refreshLayout).showLoadingView();
        }
        if (refreshLayout instanceof PtrWithListView) {
            ((PtrWithListView) refreshLayout).showLoadingView();
        }
        // Index 0 puts the list under the layout's existing children, so the empty view draws on
        // top of it.
        view.addView(refreshLayout.getLayout(), 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(this);
        emptyText.setOnClickListener(v -> {
            onEmptyTextClick(v);
        });
        adapter = createAdapter();
        View refreshableView = refreshLayout.getRefreshableView();
        if (refreshableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) refreshableView;
            absListView.setAdapter(adapter);
            absListView.setOnItemClickListener(this);
        }
        initLocation();
        // Unforced, so nothing is requested if the manager already reports this loader as loaded.
        loadData(false);
        StatManager.onEvent(getActivity(),"haowan_renlalia","\u70b9\u51fb\u53d1\u73b0\u597d\u73a9\u73a9\u53cb");
        // Posted so that items the manager already holds appear once the view is attached, even if
        // no new message arrives.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                refreshList();
            }
        });
        return view;
    }

    /**
     * Both checks can apply on one click. The flag is cleared with a toast first, and then GPS
     * settings open if system location is off.
     */
    private void onEmptyTextClick(View v) {
        if (!UserSettings.isEnableLbs()) {
            SettingFlags.setFlag(2, false);
            AppUtils.showToast(R.string.moment_action_success);
        }
        if (!LocationHelper.isLocationOpen()) {
            GpsSettingsOpener.open(getActivity().getApplicationContext());
        }
    }

    /**
     * A hidden fragment skips this, because onHiddenChanged starts it when it is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden())
            startRefreshing();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden())
            stopRefreshing();
    }

    /**
     * Together with onResume and onPause, this gives one start or stop for each show, hide, resume
     * or pause.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            stopRefreshing();
        } else {
            startRefreshing();
        }
    }

    private void stopRefreshing() {
        pauseContent();
    }

    /**
     * Loads no data. It only refreshes the empty view, and only when getDefaultM returns 1.
     */
    private void startRefreshing() {
        if (WorkerBooter.getHomeManager().getDefaultM() == 1) {
            updateEmptyView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FrescoHelper.clearBitmapCache();//在页面销毁时清除 Fresco 内存缓存
    }

    /**
     * Both objects exist only after initLocation ran for the nearby loader.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationHelper != null) {
            locationHelper.stop();
        }
        if (locationCallback != null) {
            LocationHelper.removeListener(locationCallback);
        }
    }

    /**
     * Public so that RenlaliaFragmentUI can call it on its current child. The second argument is
     * true here and false in loadMoreItems, which separates a reload from fetching the next page.
     */
    public void loadData(boolean force) {
        // Returns with no request whenever isLoaded is true, even when force is true.
        if (RenlaliaManager.isLoaded(loaderId)) return;
        RenlaliaManager.requestPage(loaderId, true, force);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        pauseContent();

        // Offline or already loaded, no request is sent. The spinner is closed by a posted call
        // with empty = false and more = false.
        if (showNetworkUnavailableIfNeed() || RenlaliaManager.isLoaded(loaderId)) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.onRefreshComplete(false, false);
                }
            });
        } else {
            // Mode 1 only redraws the empty view. Other modes may show the location dialog through
            // requestLocation.
            if (WorkerBooter.getHomeManager().getDefaultM() == 1) {
                updateEmptyView();
            } else {
                requestLocation(); // 下拉刷新时，重新获取位置
            }
            loadData(true);
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        loadMoreItems();
    }

    private void loadMoreItems() {
        // Stops playback in RenlaliaListUI before the list grows.
        pauseContent();
        RenlaliaManager.requestPage(loaderId, false, true);
    }

    public void refreshList() {
        // Both are null until onCreateView runs, so messages that arrive earlier are ignored.
        if (refreshLayout == null || adapter == null) {
            return;
        }
        // The adapter contents are replaced, not appended, so every call mirrors RenlaliaManager's
        // full list for this loader.
        adapter.getItems().clear();
        List<RenlaliaUserItem> array = RenlaliaManager.getItems(loaderId);
        adapter.getItems().addAll(array);
        adapter.notifyDataSetChanged();
        // An empty manager list ends the refresh as empty with no more pages, so load-more stops.
        if (array.size() > 0) {
            // The second argument tells whether the manager has more pages to load. If the manager
            // reports failure, the list jumps to the top after the new data is laid out.
            refreshLayout.onRefreshComplete(adapter.getItems().isEmpty(), !RenlaliaManager.getManager(loaderId).isLoaded());
            if (RenlaliaManager.isFailed(loaderId)) {
                View refreshableView = refreshLayout.getRefreshableView();
                if (refreshableView instanceof AbsListView) {
                    refreshableView.post(() -> scrollToTop(refreshableView));
                }
            }
        } else {
            refreshLayout.onRefreshComplete(true, false);
        }
    }

    private static void scrollToTop(View view) {
        AbsListView absListView = (AbsListView) view;
        absListView.setSelection(0);
    }

    protected abstract IPullToRefreshLayout createRefreshLayout();

    protected abstract BaseListAdapter<RenlaliaUserItem> createAdapter();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RenlaliaUserItem item;
        try {
            // Any exception while reading the item, such as a ClassCastException, ends the click
            // quietly.
            item = (RenlaliaUserItem) parent.getAdapter().getItem(position);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if (item == null) {
            return;
        }

        pauseContent();

        // Gender 1 maps to 3, and any other gender maps to 4.
        FriendHomeUI.startWithCallback(getBaseActivity(),
                item.getUserId(),
                item.getGender() == 1
                        ? 3
                        : 4,
                2,
                RenlaliaUI.class);
    }

    /**
     * Only scrolls to the top and loads nothing. RenlaliaFragmentUI.refresh forwards here.
     */
    @Override
    public void refresh() {
        View refreshableView = refreshLayout.getRefreshableView();
        if (refreshableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) refreshableView;
            absListView.setSelection(0);
        }
    }

    private void initLocation() {
        if (loaderId == NearbyRenlaliaList.getInstance().getLoaderId()) {
            if (locationHelper == null) {
                locationHelper = new ProviderWatcher(getContext(), this);
            }
            if (locationCallback == null) {
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationChanged(LocationInfo info) {
                        // Reloads only once a default city is known. An empty city leaves the list
                        // as it is.
                        if (!TextUtils.isEmpty(LocationHelper.getDefaultCity())) {
                            loadData(true);
                        }
                    }

                    @Override
                    public void onStateChanged(int i) {

                    }
                };
            }
            // Starts listening only when no location is cached and newTransaction does not report
            // a repeat for the "requestLocation" name.
            if (LocationHelper.getLastLocation() == null
                    && !TransactionManager.newTransaction("requestLocation", null, 15000L, 1500L, null).isRepeated()) {
                LocationHelper.startListening(locationCallback);
            }
        }
    }

    /**
     * Called on pull-to-refresh outside mode 1 and from RenlaliaFragmentUI.requestLocation.
     */
    public void requestLocation() {
        if (!LocationHelper.canUseLocation() && loaderId == NearbyRenlaliaList.getInstance().getLoaderId() && isVisible()) {
            LocationHelper.showLocationDialog(getActivity());
        }
    }

    /**
     * Every other case hides the overlay, so pages other than the nearby one never show it.
     */
    public void updateEmptyView() {
        if (!LocationHelper.canUseLocation() && loaderId == NearbyRenlaliaList.getInstance().getLoaderId() && isVisible()) {
            //已关闭定位，显示空白页面
            emptyView.setVisibility(View.VISIBLE);
        } else {
            //已开启定位，隐藏空白页面
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Only switching on is handled. Switching off leaves the overlay until updateEmptyView runs.
     * Listening starts only without a cached location and without a repeated "gpsSwitchState"
     * transaction.
     */
    @Override
    public void onSwitchChanged(boolean open) {
        if (open) {
            emptyView.setVisibility(View.GONE);
            if (LocationHelper.getLastLocation() == null
                    && !TransactionManager.newTransaction("gpsSwitchState", null, 15000L, 120000L, null).isRepeated()) {
                LocationHelper.startListening(locationCallback);
            }
        }
    }

    /**
     * 暂停当前页面内容
     */
    protected abstract void pauseContent();
}
