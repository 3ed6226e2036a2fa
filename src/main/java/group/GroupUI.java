/*
 * Shows the group discovery screen: a card for the user's own group, a category grid, and a paged
 * pull-to-refresh list of groups in the chosen category. loadGroups asks GroupManager for a page,
 * and the reply comes back to handleMessage, which replaces or appends items and keeps the paging
 * cursor. The loading and refreshing flags tie each request to its reply. The category with id
 * "-1" needs location. While location cannot be used, checkGpsAndShowEmpty blanks the list, and
 * the ProviderWatcher and location callback reload the list once location becomes usable again.
 */
package group;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.GroupApi;
import api.cpp.request.GroupRequest;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.config.model.GroupCategory;
import common.cache.UserCardLoader;
import common.location.LocationCallback;
import common.location.LocationHelper;
import common.location.LocationInfo;
import common.location.LocationSwitchListener;
import common.location.ProviderWatcher;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.adapter.GroupListAdapter;
import group.adapter.GroupSelectAdapter;
import group.avatar.GroupAvatarLoader;
import group.chat.GroupCategoryUtils;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;
import group.model.GroupVoiceRoom;

import home.FrameworkUI;

import java.util.List;

import search.SearchUI;

public class GroupUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, LocationSwitchListener, FrameworkUI.Refreshable {

    /**
     * Set by each loadGroups call; when true, onGroupsLoaded clears the list before adding the
     * reply's groups.
     */
    private boolean refreshing = false;
    /**
     * Copied from result.isFinished() after each successful page.
     */
    private boolean hasMore = false;
    /**
     * True while a list request is outstanding; loadGroups returns early while it is set, and the
     * list reply clears it.
     */
    private boolean loading = false;

    private GroupListAdapter listAdapter;

    private PtrWithListView pullRefreshList;
    private View myGroupHeader;

    private TextView searchView;
    private GridView categoryGrid;
    private GroupSelectAdapter categoryAdapter;
    /**
     * Static, so the chosen category is shared by instances and kept after this activity is
     * destroyed; onInitData falls back to the first grid item only when it is null.
     */
    private static GroupCategory selectedCategory;

    private ProviderWatcher eventListener;
    private LocationCallback gpsListener;

    /**
     * Cursor from the last successful page (getLoginDt), sent when loading more; a fresh load
     * sends "0" instead.
     */
    private String pageCursor;

    private TextView emptyView;
    private TextView emptyAreaView;

    private View headerDivider;
    private View myGroupDivider;

    private int[] messageCodes = {
            40130052,
            40130018,
            40000019
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // group list page loaded
            case 40130052:
                loading = false;
                // The reply object is used as an ApiResult and, on success, as a
                // GroupApi.GroupResult whose data is a List of GroupInfo.
                ApiResult result = (ApiResult) msg.obj;
                if (result.isSuccess()) {
                    onGroupsLoaded((List<GroupInfo>) result.getData());
                    hasMore = result.isFinished();
                    pageCursor = ((GroupApi.GroupResult) result).getLoginDt();
                } else {
                    showToast(R.string.common_toast_dowload_failed);
                }

                // Runs on failure too, so the refresh indicator stops whatever the outcome.
                pullRefreshList.onRefreshComplete(listAdapter.isEmpty(), result.isFinished());
                break;
            // group info loaded
            case 40130018:
                // Only info for the current user's id matters here. arg1 0 refreshes the card and
                // the create button; any other value hides the card.
                if (msg.arg2 == MasterManager.getMasterId()) {
                    if (msg.arg1 == 0) {
                        refreshMyGroupHeader();
                        updateHeaderRightVisibility();
                    } else {
                        myGroupHeader.setVisibility(View.GONE);
                    }
                }

                break;
            // location state changed
            case 40000019:
                // Reloads only when category "-1" is selected, arg1 is 0, the 4 bit of arg2 is
                // clear, and location can be used.
                if (selectedCategory.getId().equals("-1") && msg.arg1 == 0 && (msg.arg2 & 4) == 0 && LocationHelper.canUseLocation()) {
                    loadGroups(true);
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_discover_group);
        // Registered once in onCreate rather than per resume, so list replies are also processed
        // while the screen is in the background.
        registerMessages(messageCodes);

        if (eventListener == null) {
            // Created with this activity as listener, which lets onSwitchChanged be called.
            eventListener = new ProviderWatcher(getContext(), this);
        }
        if (gpsListener == null) {
            // Any state change reloads the first page; location updates are ignored. It is started
            // in onSwitchChanged and removed in onDestroy.
            gpsListener = new LocationCallback() {

                @Override
                public void onStateChanged(int resultCode) {
                    loadGroups(true);
                }

                @Override
                public void onLocationChanged(LocationInfo info) {
                }

            };
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsListener != null) {
            LocationHelper.removeListener(gpsListener);
            // Both fields are nulled so nothing keeps the old callback, and checkGpsAndShowEmpty
            // creates a new watcher if it finds none.
            gpsListener = null;
        }
        if (eventListener != null) {
            eventListener.stop();
            eventListener = null;
        }
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);

        getHeader().getTitleTextView().setText(R.string.group_member_title);
        getHeader().getRightTextButton().setText(R.string.set_groups);
        getHeader().getRightTextButton().setVisibility(View.GONE);

        listAdapter = new GroupListAdapter(this, getHandler(), false, true);

        pullRefreshList = (PtrWithListView) $(R.id.discover_group_ui_list);
        pullRefreshList.getListView().setAdapter(listAdapter);
        // With a header added, the ListView wraps the adapter, so click positions include the
        // header row.
        pullRefreshList.getListView().addHeaderView(getLayoutInflater().inflate(R.layout.discover_group_header, null));
        pullRefreshList.getListView().setHeaderDividersEnabled(false);
        pullRefreshList.getListView().setFooterDividersEnabled(false);
        pullRefreshList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row's item is null, which the null check skips.
                GroupInfo info = (GroupInfo) parent.getAdapter().getItem(position);
                if (info != null) {
                    // Members go straight to the group chat; others see the group profile.
                    if (GroupInfoManager.getOrCreateGroupInfo(info.getId()).isMember()) {
                        GroupChatUI.start(getContext(), info.getId());
                    } else {
                        GroupProfileUI.start(getContext(), info.getId());
                    }
                }
            }
        });

        pullRefreshList.setOnRefreshListener(this);
        // The list's own empty and loading views are off; updateEmptyState and
        // checkGpsAndShowEmpty manage emptyView and emptyAreaView instead.
        pullRefreshList.setEmptyViewEnabled(false);
        pullRefreshList.setLoadingViewEnabled(false);

        myGroupHeader = findViewById(R.id.header_my_qun_layout);

        searchView = (TextView) findViewById(R.id.group_search_editText);
        searchView.setOnClickListener(this);

        categoryAdapter = new GroupSelectAdapter(this, GroupCategoryUtils.getCategoriesWithSampleCity());
        categoryGrid = (GridView) findViewById(R.id.group_search_category);

        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(this);

        emptyView = (TextView) findViewById(R.id.group_result_empty_view);
        emptyAreaView = (TextView) findViewById(R.id.group_result_empty_area_view);

        headerDivider = findViewById(R.id.header_divider);
        myGroupDivider = findViewById(R.id.my_group_header_divider);
    }

    @Override
    protected void onInitData() {
        // The reply arrives as 40130018 in handleMessage, which fills the own-group card.
        GroupRequest.getGroupInfo(MasterManager.getMasterId());
        // Recommended groups show at once; the refreshing load below replaces them when its page
        // arrives.
        listAdapter.getItems().addAll(GroupManager.getRecommendGroups());
        updateEmptyState();
        if (selectedCategory == null) {
            selectedCategory = (GroupCategory) categoryAdapter.getItem(0);
        }
        categoryAdapter.setSelected(selectedCategory);

        loadGroups(true);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Users the card loader marks as rookies get a dialog showing their limit instead of the
        // create screen.
        if (UserCardLoader.isRookie(MasterManager.getMasterId())) {
            DialogUtil.showPromptDialog(GroupUI.this, getString(R.string.common_prompt), String.format(getString(R.string.group_rookie_cannot_create),
                    UserCardLoader.getRookieLimit(MasterManager.getMasterId()) + ""), getString(R.string.common_got_it));
        } else {
            GroupCreateUI.start(this);
        }
    }

    private void refreshMyGroupHeader() {
        final GroupInfo myGroupInfo = GroupInfoManager.getMyGroupInfo();
        // Dirty info only triggers a fresh request and leaves the card as is; the reply reaches
        // here again through handleMessage. If the user has created no group, the card is hidden
        // and the plain divider shown.
        if (myGroupInfo.isDirty()) {
            GroupRequest.getGroupInfo(myGroupInfo.getId());
        } else {
            if (!myGroupInfo.isCreate()) {
                myGroupHeader.setVisibility(View.GONE);
                myGroupDivider.setVisibility(View.VISIBLE);
                return;
            }

            myGroupDivider.setVisibility(View.GONE);
            myGroupHeader.setVisibility(View.VISIBLE);

            final TextView roomNameText = (TextView) myGroupHeader.findViewById(R.id.header_group_room_name);
            TextView roomLocationText = (TextView) myGroupHeader.findViewById(R.id.header_group_room_location);
            final TextView descriptionText = (TextView) myGroupHeader.findViewById(R.id.header_group_room_description);
            TextView onlineNumberText = (TextView) myGroupHeader.findViewById(R.id.header_group_online_number);
            TextView labelText = (TextView) myGroupHeader.findViewById(R.id.header_group_label);
            final View stateView = myGroupHeader.findViewById(R.id.header_group_state);
            RecyclingImageView avatarView = (RecyclingImageView) myGroupHeader.findViewById(R.id.header_group_icon_avatar);
            final ImageView msgNotify = (ImageView) myGroupHeader.findViewById(R.id.group_msg_notify);

            // The whole card opens the group chat, while the avatar inside opens the profile (see
            // bindAvatar).
            myGroupHeader.findViewById(R.id.header_group_my_group_layout).setOnClickListener(v -> openGroupChat(myGroupInfo, v));

            bindLocation(roomLocationText, myGroupInfo);
            bindRoomName(roomNameText, myGroupInfo);
            bindDescription(descriptionText, myGroupInfo);
            bindOnlineNumber(onlineNumberText, myGroupInfo);
            bindAvatar(avatarView, myGroupInfo);
            bindLabel(labelText, myGroupInfo);
            bindMyGroupVisibility(stateView);
            bindNotifyIcon(msgNotify, myGroupInfo);
        }
    }

    private void openGroupChat(GroupInfo myGroupInfo, View v) {
        GroupChatUI.start(getContext(), myGroupInfo.getId());
    }

    private void bindNotifyIcon(ImageView view, GroupInfo info) {
        // Disturb setting 1 shows one icon and 2 shows another; any other value keeps the icon
        // hidden.
        view.setVisibility(View.GONE);
        if (info.getDisturbSet() == 1) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.group_chat_icon_noalert);
        } else if (info.getDisturbSet() == 2) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.group_chat_icon_shield);
        }
    }

    private void updateHeaderRightVisibility() {
        // The create button shows only when the user has created no group.
        if (!GroupInfoManager.getMyGroupInfo().isCreate()) {
            getHeader().getRightTextButton().setVisibility(View.VISIBLE);
        } else {
            getHeader().getRightTextButton().setVisibility(View.GONE);
        }
    }

    private void updateEmptyState() {
        // The divider and the empty text are always opposite: one shows only when the other is
        // hidden.
        headerDivider.setVisibility(listAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(!listAdapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private boolean isGpsAvailable() {
        if (!LocationHelper.canUseLocation()) {
            return false;
        }
        return true;
    }

    /**
     * Returns false, clears the list, disables pull-to-refresh and makes sure a watcher exists
     * when category "-1" is selected and location cannot be used. Otherwise it hides the area
     * message, enables pull and returns true. Its side effects repeat each time loadGroups calls
     * it.
     */
    private boolean checkGpsAndShowEmpty() {
        if (categoryAdapter.getSelected().getId().equals("-1") && !isGpsAvailable()) {
            emptyView.setVisibility(View.GONE);
            headerDivider.setVisibility(View.GONE);
            emptyAreaView.setVisibility(View.VISIBLE);
            listAdapter.getItems().clear();
            listAdapter.notifyDataSetChanged();
            pullRefreshList.setPullToRefreshEnabled(false);
            if (eventListener == null) eventListener = new ProviderWatcher(getContext(), this);
            return false;
        }

        emptyAreaView.setVisibility(View.GONE);
        pullRefreshList.setPullToRefreshEnabled(true);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a dirty cached group triggers a new request each time.
        refreshMyGroupHeader();
        updateHeaderRightVisibility();

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.group_search_editText) {
            SearchUI.start(this, 4);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedCategory = (GroupCategory) categoryAdapter.getItem(position);
        categoryAdapter.setSelected(selectedCategory);
        categoryAdapter.notifyDataSetChanged();
        // Cleared so a category change is not blocked by a request still outstanding for the
        // previous category.
        loading = false;
        loadGroups(true);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        loadGroups(true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // false means the next page using the stored cursor, appended to the list.
        loadGroups(false);
    }

    private void onGroupsLoaded(List<GroupInfo> groups) {
        // Example: a refresh reply with 20 groups leaves exactly those 20; a load-more reply adds
        // them after the existing items.
        if (refreshing) {
            listAdapter.getItems().clear();
        }
        listAdapter.getItems().addAll(groups);
        listAdapter.notifyDataSetChanged();

        updateEmptyState();
    }

    /**
     * silent true sends cursor "0" and the reply replaces the list. silent false sends pageCursor
     * only when the list already has items. With an empty list it falls to the second branch with
     * "0", and since refreshing is false that reply is appended.
     */
    private void loadGroups(boolean silent) {
        if (loading) {
            return;
        }

        refreshing = silent;
        loading = false;

        if (checkGpsAndShowEmpty() && !silent && listAdapter.getCount() > 0) {
            loading = true;
            GroupManager.loadGroupList(silent, Integer.parseInt(categoryAdapter.getSelected().getId()), LocationHelper.getLocatedCity(), pageCursor);
        } else if (categoryAdapter.getSelected() != null && checkGpsAndShowEmpty()) {
            loading = true;
            GroupManager.loadGroupList(silent, Integer.parseInt(categoryAdapter.getSelected().getId()), LocationHelper.getLocatedCity(), "0");
        }
    }

    private void bindLocation(TextView locationText, final GroupInfo info) {
        if (TextUtils.isEmpty(info.getArea())) {
            // INVISIBLE rather than GONE keeps the row's layout space when there is no area.
            locationText.setVisibility(View.INVISIBLE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(info.getArea());
        }
    }

    private void bindRoomName(TextView roomNameText, final GroupInfo info) {
        roomNameText.setVisibility(View.VISIBLE);
        // A group with no name shows its id; otherwise the name is rendered with emoji and
        // ellipsized to width 180.
        if (TextUtils.isEmpty(info.getName())) {
            roomNameText.setText(String.valueOf(info.getId()));
        } else {
            ViewHelper.setEllipsize(roomNameText, ParseIOSEmoji.getContainFaceString(this, info.getName(), ParseIOSEmoji.EmojiType.SMALL), 180.0f);
        }
    }

    private void bindDescription(TextView descriptionText, final GroupInfo info) {
        descriptionText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(info.getIntroduce())) {
            // An empty introduction is replaced by a random text from GroupCategoryUtils.
            descriptionText.setText(GroupCategoryUtils.getRandomIntroduce(this));
        } else {
            ViewHelper.setEllipsize(descriptionText, ParseIOSEmoji.getContainFaceString(this, info.getIntroduce(), ParseIOSEmoji.EmojiType.SMALL), 200.0f);
        }
    }

    private void bindOnlineNumber(TextView onlineNumberText, final GroupInfo info) {
        onlineNumberText.setText(String.format(getString(R.string.group_member_count), info.getMemberCount()));
        onlineNumberText.setVisibility(View.VISIBLE);
    }

    private void bindLabel(TextView labelText, final GroupInfo info) {
        GroupCategory category = GroupCategoryUtils.getCategory(info.getCategoryId());
        // An unknown category id hides the label. Otherwise the text, text colour and 0.5 dp
        // border use the category colour; the label background has to be a GradientDrawable for
        // the cast.
        if (category == null) {
            labelText.setVisibility(View.GONE);
        } else {
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(category.getName());
            labelText.setTextColor(category.getColor());

            final GradientDrawable myGrad = (GradientDrawable) labelText.getBackground();
            myGrad.setStroke(ViewHelper.dp2px(this, 0.5f), category.getColor());
        }
    }

    private void bindMyGroupVisibility(final View view) {
        // Asks for the current user's room state. The callback posts to the activity handler
        // before touching the view, and a timeout leaves the view unchanged.
        GroupManager.fetchGroupInfo(MasterManager.getMasterId(), new Callback() {

            @Override
            public void onCallback(int result, int reason, Object roomInfo) {
                applyRoomState(result, reason, (GroupVoiceRoom) roomInfo);
            }

            public void applyRoomState(int result, int reason, final GroupVoiceRoom roomInfo) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {

                        view.setVisibility(roomInfo.isOpen() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onTimeout(int id) {

            }
        });
    }

    private void bindAvatar(RecyclingImageView avatarImage, final GroupInfo info) {
        final ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(this, 2.0f));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        final ImageOptions options = builder.build();

        // Avatar token 0 loads through OrnamentAvatarLoader; any other token uses
        // GroupAvatarLoader.
        if (info.getAvatarToken() == 0) {
            OrnamentAvatarLoader.loadAvatarWithOptions(info.getId(), avatarImage, options);
        } else {
            GroupAvatarLoader.loadAvatar(info.getId(), avatarImage, options);
        }

        avatarImage.setOnClickListener(v -> openGroupProfile(info, v));
    }

    private void openGroupProfile(GroupInfo info, View view) {
        GroupProfileUI.start(getContext(), info.getId());
    }

    @Override
    public void refresh() {
        // Scrolls back to the top, but only when the list's adapter is not empty.
        if (!pullRefreshList.getListView().getAdapter().isEmpty()) {
            pullRefreshList.getListView().setSelection(0);
        }
    }

    @Override
    public void onSwitchChanged(boolean isOpen) {
        // Acts only when switched on with category "-1" selected. A repeated
        // "gpsSwitchState_group" transaction skips starting another location listen, so repeated
        // switch events do not stack listeners.
        if (isOpen && selectedCategory.getId().equals("-1")) {
            if (!TransactionManager.newTransaction("gpsSwitchState_group", null, 15 * 1000L, 2 * 60 * 1000L, null).isRepeated()) {
                LocationHelper.startListening(gpsListener);
            }
        }
    }
}
