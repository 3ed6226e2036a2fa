/*
 * Shows friends as a flat list of Items: type 0 is a letter section header, which the list pins,
 * and type 1 is a friend row with an optional checkbox. Each setFriends call appends one header
 * and its friends. Selection lives in selectionMap, keyed by user id, and in selectedFriends.
 * onItemClick updates both and reports the list to the listener. A row shows its avatar at once,
 * grayscale unless the user card is cached, then fetches the card asynchronously. It binds the
 * card only if the holder still carries the same user id.
 */
package friend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.BaseListAdapter;

import friend.model.FriendListCallback;
import friend.util.FriendManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：带选中框的好友列表
 */
@SuppressLint("UseSparseArrays")
public class FriendInviteAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, PinnedSectionListView.PinnedSectionListAdapter {
    // 最大可选人数
    private int maxCount = 1;
    // 单选还是多选
    private boolean multiSelect;
    // 记录所有选中的用户
    private List<Friend> selectedFriends = new ArrayList<>();
    // 是否显示选择框(默认显示)
    private boolean showCheckbox = true;
    // 不允许点击的用户id
    private List<Integer> excludedIds = new ArrayList<>();
    // 已经选中的人数
    private int selectedCount = 0;
    // 每个用户的选中状态
    private Map<Integer, Boolean> selectionMap = new HashMap<>();
    // 选中变化回调
    private FriendListCallback listener;
    // 头像的参数
    private ImageOptions avatarOptions;
    /**
     * Built from the same builder after avatarOptions, so it keeps the rounding and placeholders
     * and adds grayscale.
     */
    private ImageOptions grayscaleOptions;



    public static class ViewHolder {
        public RecyclingImageView avatarView;
        public TextView nicknameView;
        public TextView indexView;
        public View itemLayout;
        public TextView genderAgeView;
        public ImageView networkTypeView;
        public TextView locationView;
        public CheckBox checkBox;
        public TextView markView;
        int userId;
    }

    /**
     * A type 0 item carries text and no friend. A type 1 item carries a friend.
     */
    public static class Item {
        public int type;
        public String text;
        public Friend friend;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(Object obj, int position, View convertView, ViewGroup parent) {
        return bindItemView((Item) obj, position, convertView, parent);
    }

    public FriendInviteAdapter(Context context) {
        this(context, true);
    }

    public FriendInviteAdapter(Context context, boolean showCheckbox) {
        super(context, new ArrayList<>());
        // 头像加载的参数
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        // 灰度的参数
        builder.isGrayscale(true);
        grayscaleOptions = builder.build();
        // 是否显示选择框
        this.showCheckbox = showCheckbox;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching the Item.type values 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item is treated as a friend row (type 1).
        return getItem(position) == null ? 1 : ((Item) getItem(position)).type;
    }

    /**
     * Items are appended, never cleared, so successive calls build successive sections.
     * selectedFriends is rebuilt from this list alone. A friend stays selected only if
     * selectionMap already held true for its id. Every other friend in the list is set to false.
     * Ids absent from the list keep their map entries.
     */
    public void setFriends(List<Friend> friends, String index) {
        List<Friend> mFriends = friends;
        selectedFriends.clear();

        // 遍历好友列表-已经选中的是true 其他都置false
        for (int i = 0; i < mFriends.size(); i++) {
            Integer userId = mFriends.get(i).getUserId();
            // 好友列表每个元素都放到map 当里面的用户还在选中状态
            if (selectionMap.containsKey(userId) && selectionMap.get(userId)) {
                // 置true
                selectionMap.put(mFriends.get(i).getUserId(), true);
                // 加入到已选中
                selectedFriends.add(mFriends.get(i));
            } else {
                selectionMap.put(mFriends.get(i).getUserId(), false);
            }
        }
        // An empty list adds nothing, not even its header.
        if (mFriends != null && !mFriends.isEmpty()) {
            // 字母
            addSectionHeader(index);
            // 加好友
            for (Friend friend : mFriends) {
                addFriendItem(friend);
            }
        }

    }

    /**
     * 添加分组指示头
     */
    private void addSectionHeader(String index) {
        // With an empty index, the friends are still appended but without a header.
        if (TextUtils.isEmpty(index)) {
            return;
        }
        // 星标索引显示成对应文字
        if (index.equals(getString(R.string.circle_xing_icon))) {
            // The star index is shown as its word rather than the icon character.
            index = getString(R.string.circle_xing_string);
        }
        Item item = new Item();
        item.type = 0;
        item.text = index;
        getItems().add(item);
    }

    /**
     * 添加好友项
     */
    private void addFriendItem(Friend friend) {
        Item item = new Item();
        item.type = 1;
        item.friend = friend;
        getItems().add(item);
    }


    @SuppressLint("InflateParams")
    public View bindItemView(Item item, final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_friend_invite, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = convertView.findViewById(R.id.icon_avatar);
            viewHolder.nicknameView = convertView.findViewById(R.id.text_nickname);
            viewHolder.indexView = convertView.findViewById(R.id.alpha);
            viewHolder.itemLayout = convertView.findViewById(R.id.layout_item);
            viewHolder.genderAgeView = convertView.findViewById(R.id.my_gender_and_age);
            viewHolder.locationView = convertView.findViewById(R.id.my_torvedor_location);
            viewHolder.checkBox = convertView.findViewById(R.id.friend_invite_checkbox);
            viewHolder.networkTypeView = convertView.findViewById(R.id.icon_network_type);
            viewHolder.markView = convertView.findViewById(R.id.mark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //处理是字母索引的情况
        if (item.type == 0) {
            // A header row hides the friend layout and shows only the index text.
            viewHolder.itemLayout.setVisibility(View.GONE);
            viewHolder.indexView.setText(item.text);
            viewHolder.indexView.setVisibility(View.VISIBLE);

        } else {
            viewHolder.indexView.setVisibility(View.GONE);

            // Full-colour avatar when the user card is already cached, grayscale otherwise.
            if (UserCardLoader.isCached(item.friend.getUserId())) {
                OrnamentAvatarLoader.loadAvatarWithOptions(item.friend.getUserId(), viewHolder.avatarView, avatarOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(item.friend.getUserId(), viewHolder.avatarView, grayscaleOptions);
            }
            // 记录userId 回调时校验是否已被复用
            viewHolder.userId = item.friend.getUserId();

            // The card loads asynchronously. Its result is moved to the UI thread and bound only
            // if this holder has not been reused for another friend since.
            UserCardLoader.load(item.friend.getUserId(), new Callback() {
                @Override
                public void onCallback(int requestId, int result, Object data) {
                    UserCard userCard = (UserCard) data;
                    handleCard(requestId, result, userCard);
                }

                @Override
                public void onTimeout(int requestId) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                public void handleCard(final int requestId, final int result, final UserCard card) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (viewHolder.userId == card.getUserId()) {
                                // A result of -1 falls back to showing the numeric user id as the
                                // nickname.
                                if (result != -1) {
                                    bindCard(viewHolder, card);
                                } else {
                                    setIndexText(viewHolder, card.getUserId());
                                }
                            }
                        }
                    });

                }
            }, false, false);

            // An excluded friend's checkbox is shown but disabled. onItemClick ignores such
            // friends as well.
            viewHolder.checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
            viewHolder.checkBox.setEnabled(!excludedIds.contains(item.friend.getUserId()));

            // The friend is looked up again by position in the items list, which for normal
            // binding is the same item passed in.
            Integer userId = ((Item) this.getItems().get(position)).friend.getUserId();

            // A missing map entry counts as unchecked.
            if (((Item) this.getItems().get(position)).friend != null && selectionMap.containsKey(userId) && selectionMap.get(userId)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            // Extension hook run after each friend row is bound. It does nothing here.
            onBindItem(item.friend, position, viewHolder);

        }

        return convertView;
    }


    public void onBindItem(Friend friend, int position, ViewHolder holder) {

    }

    private void setIndexText(ViewHolder viewHolder, int index) {
        viewHolder.nicknameView.setText("" + index);
    }

    private void bindCard(ViewHolder holder, UserCard card) {
        // 名字排版
        setEllipsizedText(holder.nicknameView, FriendManager.getDisplayName(card.getUserId()));

        // 性别相关的图片
        Drawable img = getContext().getResources().getDrawable(
                card.getGenderType() == 1 ? R.drawable.friend_gender_male : R.drawable.friend_gender_female);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        // Gender type 1 gets the male drawable and a blue colour. Any other value gets the female
        // drawable and a pink colour.
        int color = (card.getGenderType() == 1) ? 0xFF00ACEE : 0xFFFF9BD1;
        // 设置性别和年龄旁边的图标以及它的颜色
        holder.genderAgeView.setTextColor(color);
        holder.genderAgeView.setCompoundDrawables(img, null, null, null);
        // 设置年龄
        int age = DateUtil.birthdayToAge(Integer.valueOf(card.getBirthday()));
        holder.genderAgeView.setText(age <= 1 ? "1" : age + "");

        // 所在位置
        if (TextUtils.isEmpty(card.getArea())) {
            holder.locationView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(card.getArea());
        }

        // 网络类型
        if (card.getNetworkType() == 0) {
            holder.networkTypeView.setVisibility(View.GONE);
        } else {
            holder.networkTypeView.setVisibility(View.VISIBLE);
            if (card.getNetworkType() == 1) {
                holder.networkTypeView.setImageResource(R.drawable.profile_4g_state_icon);
            } else {
                holder.networkTypeView.setImageResource(R.drawable.profile_wifi_state_icon);
            }
        }

    }


    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows (type 0) stay pinned while scrolling.
        return viewType == 0;
    }

    /**
     * 选中不选中的操作
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header items have no friend and return below, as do excluded friends, so neither reaches
        // the listener.
        ViewHolder holder = (ViewHolder) view.getTag();
        Item entity = (Item) parent.getItemAtPosition(position);
        Friend friend = entity.friend;
        if (friend == null) {
            return;
        }
        //被禁止的用户不能点击
        if (excludedIds.contains(friend.getUserId())) {
            return;
        }
        // 要选择的用户id
        Integer userId = friend.getUserId();
        // With multiSelect true, tapping a selected friend deselects it. Tapping any other friend
        // clears every friend's flag and selects only that one. A full redraw follows so other
        // rows' checkboxes update. selectedCount is not touched in this branch.
        if (multiSelect) {
            // 在map有保存到已选中 那么此时应该置为不选中
            if (selectionMap.get(userId) != null && selectionMap.get(userId)) {
                selectedFriends.remove(friend);
                selectionMap.put(userId, false);
                holder.checkBox.setChecked(false);
            } else {
                // 只保留当前点击的一项
                selectedFriends.clear();
                // 其余项全部置为未选中
                for (int i = 0; i < this.getItems().size(); i++) {
                    if (((Item) this.getItems().get(i)).friend != null) {
                        // 置为false
                        selectionMap.put(((Item) this.getItems().get(i)).friend.getUserId(), false);
                    }

                }
                // 当前好友置为选中
                selectionMap.put(userId, true);
                selectedFriends.add(friend);
                holder.checkBox.setChecked(true);
                notifyDataSetChanged();
            }
        } else {
            // 达到最大可选人数时只允许取消选中
            if (maxCount > 0 && selectedCount >= maxCount) {
                // 已经选满了 并且 点击的那个正在选中状态
                if (selectionMap.get(userId) != null && selectionMap.get(userId)) {
                    selectionMap.put(userId, false);
                    selectedFriends.remove(friend);
                    holder.checkBox.setChecked(false);
                }
            } else {
                // 当前选择的用户已经选中了 点击收起 然后置false
                if (selectionMap.get(userId) != null && selectionMap.get(userId)) {
                    selectedFriends.remove(friend);
                    selectionMap.put(userId, false);
                    holder.checkBox.setChecked(false);
                } else {
                    // 原来就是false 点击完成之后是true
                    selectionMap.put(userId, true);
                    selectedFriends.add(friend);
                    holder.checkBox.setChecked(true);
                }
            }
            // 已经点击人数
            selectedCount = selectedFriends.size();
        }

        // Fires on every accepted click, even one that changed nothing at the cap. It passes the
        // adapter's own live list.
        if (listener != null) {
            listener.onFriendsLoaded(selectedFriends);
        }
    }

    /**
     * 最大可以选中数量,小于等于0不限制
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 不能选中的好友ID
     */
    public void setExcludedIds(List<Integer> excludedIds) {
        // The given list is stored by reference and replaces any earlier one.
        this.excludedIds = excludedIds;
    }

    /**
     * 选中变化回调
     */
    public void setOnSelectionListener(FriendListCallback listener) {
        this.listener = listener;
    }

    /**
     * 处理昵称的缩短添加...
     */
    private void setEllipsizedText(TextView view, String name) {
        // Emoji codes are converted to small emoji images before the name is ellipsized to a 180
        // width.
        ViewHelper.setEllipsize(view, ParseIOSEmoji.getContainFaceString(getContext(), name, ParseIOSEmoji.EmojiType.SMALL), 180.0F);
    }

    // 单选还是多选
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
