/*
 * Builds a friend list grouped into lettered sections for a pinned-section ListView. Callers
 * append groups with addFriends, which stores a header row (itemType 0) followed by one row per
 * friend (itemType 1) in the base adapter's item list. bindItemView recycles one FriendListHolder
 * per row view and fills it from the cached user card, honor and state that the caches and
 * FriendManager hold. It may also start an asynchronous card request, whose result is applied
 * through the handler only if the holder still shows the same user. The adapter also serves as the
 * list's click, long-click and pinned-section listener: taps open a profile or the official chat,
 * and long presses offer delete and rename dialogs.
 */
package friend.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.FriendRequest;

import booter.network.NetworkInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewExtension;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.AnalyticsManager;
import common.cache.UserHonorCache;
import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;
import friend.model.FriendUpdateInfo;
import friend.util.FriendManager;

import home.CircleUI;

import java.util.ArrayList;
import java.util.List;

import message.OfficialChatUI;

import profile.SetupEditTextUI;

public class FriendListAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Rounded avatar options shared by every row; the failure drawable is also shown while the
     * avatar loads.
     */
    private ImageOptions imageOptions;
    private Context context;
    /**
     * Receives the runnables posted from loadUserCard, so card replies touch views on the
     * handler's thread rather than on the callback's thread.
     */
    private Handler handler;

    public FriendListAdapter(Context context, Handler handler) {
        // Starts with an empty item list; rows arrive only through addFriends.
        super(context, new ArrayList());
        this.context = context;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        this.handler = handler;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindItemView((FriendListItem) item, position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item falls back to type 1, the friend row type.
        return getItem(position) == null ? 1 : ((FriendListItem) getItem(
                position)).itemType;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section headers stay pinned at the top while the list scrolls.
        return viewType == 0;
    }

    /**
     * A null or empty group adds nothing, not even its header, so a section never appears without
     * friends under it. Rows are appended to what is already there, so calling this twice with the
     * same initial produces two headers.
     */
    public void addFriends(List<Friend> friends,  String initial) {
        if (friends == null || friends.isEmpty()) {
            return;
        }
        addSectionHeader(initial);
        for (Friend friend : friends) {
            addFriendItem(friend);
        }
    }

    private void addSectionHeader(String initial) {
        // The circle_xing_icon initial is replaced by the circle_xing_string text as the header
        // label; any other initial is shown as passed. initial must not be null, since equals is
        // called on it.
        if (initial.equals(context.getString(R.string.circle_xing_icon))){
            initial = context.getString(R.string.circle_xing_string);
        }
        FriendListItem item = new FriendListItem();
        item.itemType = 0;
        item.title = initial;
        getItems().add(item);
    }

    private void addFriendItem(Friend friend) {
        FriendListItem item = new FriendListItem();
        item.itemType = 1;
        item.friend = friend;
        getItems().add(item);
    }

    /**
     * Reuses a recycled row view by reading its holder from the tag, or else inflates item_friend
     * and caches every child view in a new holder. Because views are recycled, each branch below
     * must set or hide every child it depends on, or values from the previous row stay on screen.
     */
    public View bindItemView(FriendListItem listItem, int position, View convertView, ViewGroup parent) {
        FriendListHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_friend, null);
            holder = new FriendListHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.layoutItem = convertView.findViewById(R.id.layout_item);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.friend_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.friend_name);
            holder.genderAndAge = (TextView) convertView.findViewById(R.id.friend_gender_and_age);
            holder.location = (TextView) convertView.findViewById(R.id.friend_location);
            holder.signature = (TextView) convertView.findViewById(R.id.signature_or_moment_tip);
            holder.dividingLine = convertView.findViewById(R.id.dividing_line);
            holder.networkType = (ImageView) convertView.findViewById(R.id.icon_network_type);
            holder.lastLoginTime = (TextView) convertView.findViewById(R.id.friend_last_login_time);
            holder.wealth = (ImageView) convertView.findViewById(R.id.friend_last_wealth);
            holder.online = (ImageView) convertView.findViewById(R.id.friend_last_online);
            holder.superAccountIcon = (ImageView) convertView.findViewById(R.id.friend_user_super_account_icon);
            convertView.setTag(holder);
        } else {
            holder = (FriendListHolder) convertView.getTag();
        }
        if (listItem.itemType == 0) {
            // A userId of 0 marks the holder as showing no user, so a card reply still pending for
            // the row's previous friend is dropped.
            holder.userId = 0;
            holder.layoutItem.setVisibility(View.GONE);
            holder.alpha.setText(listItem.title);
            holder.alpha.setVisibility(View.VISIBLE);
        } else {
            holder.userId = listItem.friend.getUserId();
            holder.alpha.setVisibility(View.GONE);
            holder.lastLoginTime.setVisibility(View.GONE);
            // User id 10004 gets the fixed official name, avatar and profile values instead of
            // card data, and its location, network and honor badges are cleared.
            if (holder.userId == 10004) {
                holder.name.setText(R.string.friends_torvedor_official);
                ViewExtension.setImageResource(holder.avatar, R.drawable.torvedor_official_avatar);
                bindOfficialInfo(holder);
                holder.location.setVisibility(View.GONE);
                holder.networkType.setVisibility(View.GONE);
                holder.superAccountIcon.setVisibility(View.INVISIBLE);
                holder.wealth.setImageDrawable(null);
                holder.online.setImageDrawable(null);
                holder.wealth.setVisibility(View.GONE);
                holder.online.setVisibility(View.GONE);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(holder.userId, holder.avatar, imageOptions);
                // Reads the cached card. A card type of 0 is handled as a filled card; any other
                // type is shown with fallbacks and then fetched.
                UserCard card = UserCardLoader.getUserCard(holder.userId, null);
                bindNetworkState(holder, card);
                if (card.getCardType() == 0) {
                    bindUserInfo(holder, card);
                    int id = listItem.friend.getUserId();
                    // Milliseconds since this friend's card was last refreshed. For example, a
                    // refresh 11 minutes ago gives 660000, which is above the 600000 limit, so a
                    // new request is sent; after 5 minutes (300000) nothing is requested.
                    long updateTime = System.currentTimeMillis()
                            - FriendManager.getLastUpdateUserCardTime(id);  //上次更新用户名片的时间
                    if (id != MasterManager.getMasterId()) { //如果不是自己，超过10分钟，更新用户名片
                        if (updateTime > 1000 * 60 * 10) {
                            loadUserCard(listItem.friend, holder);
                        }
                    }
                } else {
                    // Without a filled card, the name falls back to the display name or else the
                    // numeric user id, while gender, area and network are hidden and the card is
                    // always requested.
                    String name = FriendManager.getDisplayName(card.getUserId());
                    if (TextUtils.isEmpty(name)) {
                        name = listItem.friend.getUserId() + "";
                    }
                    // 将表情转换为 ImageSpan 字符串
                    SpannableStringBuilder spannableString = ParseIOSEmoji.getContainFaceString(getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
                    ViewHelper.setEllipsize(holder.name, spannableString, 180);
                    holder.genderAndAge.setVisibility(View.GONE);
                    holder.location.setVisibility(View.GONE);
                    holder.networkType.setVisibility(View.GONE);
                    holder.lastLoginTime.setVisibility(View.VISIBLE);
                    loadUserCard(listItem.friend, holder);
                }
            }
            // Runs for every friend row, including the official one.
            bindSignature(holder, listItem);
        }
        // Runs for headers and friend rows alike, since both layouts contain the divider.
        bindDividingLine(listItem, holder);
        return convertView;
    }

    // 请求用户名片，返回后若该条目仍显示此用户则刷新
    private void loadUserCard(final Friend friend, final FriendListHolder holder) {
        // The callback may arrive off the UI thread. The userId check runs before posting and
        // again inside the runnable, because the row can be recycled for another user in between.
        // The last-update time is recorded only when the reply still matches the holder, so a
        // stale reply does not delay the next refresh.
        UserCardLoader.requestUserCard(friend.getUserId(), new Callback() {
            @Override
            public void onCallback(final int requestId, int result, final Object ext) {
                final UserCard card = (UserCard) ext;
                if (card != null && holder.userId == card.getUserId()) {
                    FriendManager.setLastUpdateUserCardTime(friend.getUserId(), System.currentTimeMillis());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.userId != card.getUserId()) {
                                return;
                            }
                            bindUserInfo(holder, card);
                            bindNetworkState(holder, card);
                        }
                    });
                }
            }

            @Override
            public void onTimeout(int requestId) {

            }
        }, true, true);
    }

    /**
     * The name shown is the display name, or the numeric user id when that is empty. It is turned
     * into emoji image spans and ellipsized, then gender, age, area and honor badges are filled
     * from the card and the honor cache.
     */
    private void bindUserInfo(FriendListHolder holder, UserCard card) {
        String name = FriendManager.getDisplayName(card.getUserId());

        if (TextUtils.isEmpty(name)) {
            name = card.getUserId() + "";
        }
        // 将表情转换为 ImageSpan 字符串
        SpannableStringBuilder spannableString = ParseIOSEmoji.getContainFaceString(getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(holder.name, spannableString, 180);
        ProfileUiHelper.applyFriendGenderAge(holder.genderAndAge, card.getGenderType(), card.getBirthday());
        bindArea(holder, card);
        UserHonor honor = UserHonorCache.getHonor(card.getUserId());
        bindHonor(holder, card, honor);
        FriendManager.getFriendIds().contains(card.getUserId());
    }
    /**
     * The online and wealth badges are hidden (GONE) whenever their helper left no drawable, so
     * empty levels take no space in the row.
     */
    private void bindHonor(FriendListHolder holder, UserCard card, UserHonor honor) {
        ProfileUiHelper.bindIconById(holder.online, honor.getOnlineMinutes());
        ProfileUiHelper.bindWealthIcon(holder.wealth, honor.getWealth());
        holder.online.setVisibility(holder.online.getDrawable() == null ? View.GONE : View.VISIBLE);
        holder.wealth.setVisibility(holder.wealth.getDrawable() == null ? View.GONE : View.VISIBLE);
        if (honor.getSuperAccount() != 0) {
            holder.superAccountIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.superAccountIcon.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The official row always shows the female gender icon in a fixed pink color. Its age is
     * derived from a birthday number stored in a string resource, which parseInt turns into an
     * int; any computed age below 1 is shown as 1.
     */
    private void bindOfficialInfo(FriendListHolder holder){
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.friend_gender_female);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.genderAndAge.setTextColor(0xffff9bd1);
        holder.genderAndAge.setCompoundDrawables(drawable, null, null, null);
        int age = DateUtil.birthdayToAge(Integer.parseInt(
                getString(R.string.friends_torvedor_official_birth)));
        holder.genderAndAge.setVisibility(View.VISIBLE);
        age = age < 1 ? 1 : age;
        holder.genderAndAge.setText(age+"" );
    }
    /**
     * TextUtils.isEmpty covers both null and empty, so in either case the location line is removed
     * entirely (GONE).
     */
    private void bindArea(FriendListHolder holder, UserCard card) {
        if (TextUtils.isEmpty(card.getArea())) {
            holder.location.setVisibility(View.GONE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(card.getArea());
        }
    }
    /**
     * The divider is hidden on headers and on the last friend before the next header, so no
     * section ends with a line; the very last row has no next item and keeps its divider. indexOf
     * compares by identity, since FriendListItem does not override equals, and it scans the list
     * on each bind.
     */
    private void bindDividingLine(FriendListItem item, FriendListHolder holder) {
        FriendListItem next = null;
        if (getItems().indexOf(item) + 1 < getItems().size()) {
            next = (FriendListItem) getItems().get(getItems().indexOf(item) + 1);
        }
        if (item.itemType == 0
                || (next != null && next.itemType == 0)) {
            holder.dividingLine.setVisibility(View.INVISIBLE);
        } else {
            holder.dividingLine.setVisibility(View.VISIBLE);
        }
    }
    //设置、绑定用户网络状态
    private void bindNetworkState(FriendListHolder holder, UserCard card) {
        // For the signed-in user, the device's network type is refreshed and read: 0 hides the
        // icon, 2 shows the mobile icon, and any other value shows the wifi icon. Other users use
        // the cached UserState, where 1 is mobile and higher values are wifi; a missing state or a
        // value of 0 shows the last login time instead.
        if (card.getUserId() == MasterManager.getMasterId()) { // 如果是自己，bind自己的网络状态
            NetworkInfo.refresh();
            if (NetworkInfo.getNetworkType() == 0) {
                holder.networkType.setVisibility(View.GONE);
            } else {
                if (NetworkInfo.getNetworkType() == 2) {
                    holder.networkType.setVisibility(View.VISIBLE);
                    holder.networkType.setBackgroundResource(R.drawable.profile_4g_state_icon);

                } else {
                    holder.networkType.setVisibility(View.VISIBLE);
                    holder.networkType.setBackgroundResource(R.drawable.profile_wifi_state_icon);
                }
            }
        } else {
            UserState userState = FriendManager.getUserState(card.getUserId());
            if (userState != null && userState.getNetworkType() > 0) {
                holder.networkType.setVisibility(View.VISIBLE); //显示网络类型
                if (userState.getNetworkType() == 1) {
                    holder.networkType.setBackgroundResource(R.drawable.profile_4g_state_icon);
                } else {
                    holder.networkType.setBackgroundResource(R.drawable.profile_wifi_state_icon);

                }
            } else { //显示上次登录时间
                holder.networkType.setVisibility(View.GONE);
                holder.lastLoginTime.setVisibility(View.VISIBLE);
                UserCardLoader.showLastLoginTime(holder.lastLoginTime, card.getLastLoginDT(), true);
            }
        }
    }
    /**
     * Only an update entry of type 1 puts its value into the line. Other types leave the line
     * visible but blank, and no entry hides it.
     */
    private void bindSignature(FriendListHolder holder, FriendListItem item) {
        FriendUpdateInfo friendInfo = FriendManager.getFriendRequest(item.friend.getUserId());
        if (friendInfo != null) {
            holder.signature.setVisibility(View.VISIBLE);
            if (friendInfo.getType() == 1) {
                holder.signature.setText(friendInfo.getValue());
            } else {
                holder.signature.setText("");
            }
        } else {
            holder.signature.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FriendListItem listItem = (FriendListItem) parent.getAdapter().getItem(position);
        if (listItem == null) {
            return true;
        }
        final Friend friend = listItem.friend;
        if (friend == null) {
            return true;
        }

        if (friend.getUserId() == MasterManager.getMasterId()) {
            return true;
        }

        if (friend.getUserId() == 10004) {
            return true;
        }

        // The order of this array fixes the meaning of which: 0 deletes the friend and 1 edits the
        // remark name.
        String[] items = {getContext().getString(R.string.friends_delete_friend),
                getContext().getString(R.string.profile_setup_friend_name)};

        AlertDialog dlg = new AlertDialogEx.Builder(getContext())
                .setTitle(R.string.common_please_select)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!NetworkHelper.isAvailable(getContext())) {
                            AppUtils.showToast(R.string.common_network_unavailable);
                        }
                        switch (which) {
                            case 0: { // 删除好友
                                confirmDeleteFriend(getContext(), friend.getUserId());
                                break;
                            }
                            case 1: { // 设置备注名
                                editFriendName(getContext(), friend.getUserId());
                                break;
                            }
                            case 2: {
                                if (friend.getIsXingFriend() == 1) {
                                    friend.setIsXingFriend(0);
                                    FriendRequest.updateFriendGroup(friend.getUserId(), friend.getIsXingFriend());
                                    AppUtils.showToast(R.string.profile_sign_friend_cancel_success);
                                } else {
                                    friend.setIsXingFriend(1);
                                    FriendRequest.updateFriendGroup(friend.getUserId(), friend.getIsXingFriend());
                                    AppUtils.showToast(R.string.profile_sign_friend_success);
                                }
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        return true;
    }
    /**
     * Prefills the editor with the friend's stored user name, passed through emoji parsing and
     * back to plain text, or with an empty string when there is no name. context must be an
     * Activity because of the cast.
     */
    private static void editFriendName(Context context, int userId) {
        Friend friend = FriendManager.getFriend(userId);
        if (friend != null&&!TextUtils.isEmpty(friend.getUserName())) {
            SpannableStringBuilder str = ParseIOSEmoji.getContainFaceString(context, friend.getUserName(), ParseIOSEmoji.EmojiType.SMALL);
            SetupEditTextUI.launchForResult((Activity) context, 2, 32764, str.toString(), userId);
        } else {
            SetupEditTextUI.launchForResult((Activity) context, 2, 32764, "", userId);
        }
    }
    /**
     * The delete request is sent only after the user confirms, the network is available and the
     * user is still a friend; otherwise a toast explains why. context must be a BaseActivity for
     * those toasts.
     */
    private static void confirmDeleteFriend(final Context context, final int userId) {
        new AlertDialogEx.Builder(context)
                .setTitle(R.string.common_prompt)
                .setMessage(R.string.friends_tip_confirm_del_friend)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (NetworkHelper.isAvailable(context)) {
                                    if (FriendManager.isFriend(userId)) {
                                        FriendRequest.deleteFriend(userId);
                                    } else {
                                        ((BaseActivity) context).showToast(R.string.friends_del_friend_failed);
                                    }
                                } else {
                                    ((BaseActivity) context).showToast(R.string.common_network_unavailable);
                                }
                            }}).create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendListItem listItem = (FriendListItem) parent.getAdapter().getItem(position);
        if (listItem == null) {
            return;
        }
        Friend friend = listItem.friend;
        if (friend == null) {
            return;
        }
        if (friend.getUserId() == 10004){
            AnalyticsManager.addAnalyticsEvent(315);
            OfficialChatUI.launch(context);
        }else {
            AnalyticsManager.addAnalyticsEvent(314);
            FriendHomeUI.startWithCallback((Activity) getContext(), friend.getUserId() ,6, 2, CircleUI.class );
        }
    }
    /**
     * userId records which user the row currently shows (0 for a header), and the asynchronous
     * card reply is checked against it before it touches the views.
     */
    public static class FriendListHolder {
        RecyclingImageView avatar;
        TextView alpha;
        View layoutItem;
        TextView name;
        TextView genderAndAge;
        TextView location;
        TextView signature;
        View dividingLine;
        ImageView networkType;
        TextView lastLoginTime;
        ImageView wealth;
        ImageView online;
        int userId;
        ImageView superAccountIcon;
    }
    /**
     * title is set only on header rows and friend only on friend rows, so code reading friend must
     * check itemType or null first.
     */
    public static class FriendListItem {

        public int itemType; //0,title; 1,friend
        public String title; //0
        public Friend friend;//1
    }
}
