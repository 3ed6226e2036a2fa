/*
 * Shows friend search results from a list of Friend objects, highlighting the current keyword in
 * each name. Each row view is recycled through a FriendSearchHolder. bindSearchItem first resets
 * the honor badges, then fills the row either with fixed official values for user id 10004 or with
 * data from the cached user card, honor cache and FriendManager. setKeyword only stores the query,
 * so highlighting follows whatever keyword is set when a row is next bound. Tapping a row opens
 * the official chat or the friend's home.
 */
package friend.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import booter.network.NetworkInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewExtension;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserHonorCache;
import common.cache.UserCardLoader;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;
import friend.model.FriendUpdateInfo;
import friend.util.FriendManager;

import java.util.List;

import message.OfficialChatUI;

public class FriendSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    /**
     * Rounded avatar options shared by all rows; the failure drawable also shows while loading.
     */
    private ImageOptions imageOptions;

    /**
     * Starts empty and is used as the pattern that getColorString colors inside each displayed
     * name.
     */
    private String keyword = "";

    public FriendSearchAdapter(Context context, List<Friend> friends) {
        super(context, friends);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View view, ViewGroup parent) {
        return bindSearchItem((Friend) item, position, view, parent);
    }

    /**
     * Reuses the holder stored in a recycled view's tag, or else inflates item_friend_search and
     * builds a new holder. The three honor badges are cleared and hidden before anything else, so
     * a recycled row never keeps the previous user's icons; the official branch relies on this
     * because it binds no honors.
     */
    public View bindSearchItem(Friend item, int position, View convertView, ViewGroup parent) {
        FriendSearchHolder holder = null;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_friend_search, null);
            holder = new FriendSearchHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendSearchHolder) convertView.getTag();
        }

        holder.wealth.setImageDrawable(null);
        holder.onlineState.setImageDrawable(null);
        holder.lastCharm.setImageDrawable(null);
        holder.wealth.setVisibility(View.GONE);
        holder.onlineState.setVisibility(View.GONE);
        holder.lastCharm.setVisibility(View.GONE);

        if (item.getUserId() == 10004) {
            String name = getResources().getString(R.string.friends_torvedor_official);
            // Keyword matches are colored on the plain text first, and emoji replacement then runs
            // on the colored result.
            CharSequence colored = ParseIOSEmoji.getColorString(name, keyword, 0xfff23a4b);
            SpannableStringBuilder spannableString = ParseIOSEmoji.getInstance(getContext()).replaceFacename(getContext(),
                    colored, ParseIOSEmoji.EmojiType.SMALL);
            ViewHelper.setEllipsize(holder.nickname, spannableString, 200);
            ViewExtension.setImageResource(holder.avatar, R.drawable.torvedor_official_avatar_small);
            bindSearchOfficialInfo(holder);
            holder.location.setVisibility(View.GONE);
            holder.networkType.setVisibility(View.GONE);
            holder.torvedorOfficialIcon.setVisibility(View.VISIBLE);
            holder.newMomentMark.setVisibility(View.GONE);
            holder.superAccountIcon.setVisibility(View.INVISIBLE);
            holder.lastLoginTime.setVisibility(View.GONE);
        } else {
            // The official badge must be hidden here, because a recycled view may have shown the
            // official row before.
            holder.torvedorOfficialIcon.setVisibility(View.GONE);

            OrnamentAvatarLoader.loadAvatarWithOptions(item.getUserId(), holder.avatar, imageOptions);
            UserCard card = UserCardLoader.getUserCard(item.getUserId(), null);
            ProfileUiHelper.applyFriendGenderAge(holder.sexAndAge, card.getGenderType(), card.getBirthday());
            bindSearchName(item, holder, card);
            bindSearchArea(holder, card);
            bindSearchNetworkState(holder, card);
            UserHonor honor = UserHonorCache.getHonor(item.getUserId());
            bindSearchHonor(holder, card, honor);
        }
        bindSearchTag(item, holder);
        return convertView;
    }

    /**
     * A null update entry hides the line. Type 1 shows the entry's value as text, and type 2 with
     * value "1" or "2" shows the picture or record moment text; in every non-null case the line is
     * made visible.
     */
    private void bindSearchTag(Friend item, FriendSearchHolder holder) {
        FriendUpdateInfo updateInfo = FriendManager.getFriendRequest(item.getUserId());
        if (updateInfo != null) {
            holder.signature.setVisibility(View.VISIBLE);
            switch (updateInfo.getType()){
                case 1:
                    holder.signature.setText(updateInfo.getValue());
                    break;
                case 2:
                    if(updateInfo.getValue().equals("1")){
                        holder.signature.setText(R.string.circle_moment_update_picture);
                    }
                    if(updateInfo.getValue().equals("2")) {
                        holder.signature.setText(R.string.circle_moment_update_record);
                    }
                    break;
            }
        } else {
            holder.signature.setVisibility(View.GONE);
        }
    }

    /**
     * The online and wealth badges appear only when their helper set a drawable. The charm badge
     * is bound but then hidden.
     */
    private void bindSearchHonor(FriendSearchHolder holder, UserCard card, UserHonor honor) {
        ProfileUiHelper.bindIconById(holder.onlineState, honor.getOnlineMinutes());
        ProfileUiHelper.bindWealthIcon(holder.wealth, honor.getWealth());
        ProfileUiHelper.bindTableIcon(holder.lastCharm, honor.getCharm(), card.getGenderType());
        holder.onlineState.setVisibility(holder.onlineState.getDrawable() == null ? View.GONE : View.VISIBLE);
        holder.wealth.setVisibility(holder.wealth.getDrawable() == null ? View.GONE : View.VISIBLE);
        holder.lastCharm.setVisibility(View.GONE);
        if (honor.getSuperAccount() != 0) {
            holder.superAccountIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.superAccountIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An empty area uses INVISIBLE rather than GONE, so the location keeps its space in the row
     * layout.
     */
    private void bindSearchArea(FriendSearchHolder holder, UserCard card) {
        if (TextUtils.isEmpty(card.getArea())) {
            holder.location.setVisibility(View.INVISIBLE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(card.getArea());
        }
    }

    private void bindSearchNetworkState(FriendSearchHolder holder, UserCard card) {
        // The signed-in user's network type is read from the refreshed device state: 0 hides the
        // icon, 2 shows mobile, and anything else shows wifi. For other users the value comes from
        // the card itself: 0 shows the last login time, 1 shows mobile, and any other value shows
        // wifi. The icon is set as the image here, not as the background.
        if (card.getUserId() == MasterManager.getMasterId()) { // 如果是自己，bind自己的网络状态
            NetworkInfo.refresh();
            holder.lastLoginTime.setVisibility(View.GONE);
            if (NetworkInfo.getNetworkType() == 0) {
                holder.networkType.setVisibility(View.GONE);
            } else {
                if (NetworkInfo.getNetworkType() == 2) {
                    holder.networkType.setVisibility(View.VISIBLE);
                    holder.networkType.setImageResource(R.drawable.profile_4g_state_icon);

                } else {
                    holder.networkType.setVisibility(View.VISIBLE);
                    holder.networkType.setImageResource(R.drawable.profile_wifi_state_icon);
                }
            }
        } else {
            if (card.getNetworkType() == 0) { //显示上次登录时间
                holder.networkType.setVisibility(View.GONE);
                holder.lastLoginTime.setVisibility(View.VISIBLE);
                UserCardLoader.showLastLoginTime(holder.lastLoginTime, card.getLastLoginDT(), true);
            } else { //显示网络类型
                holder.networkType.setVisibility(View.VISIBLE); //显示网络类型
                holder.lastLoginTime.setVisibility(View.GONE);
                if (card.getNetworkType() == 1) {
                    holder.networkType.setImageResource(R.drawable.profile_4g_state_icon);
                } else {
                    holder.networkType.setImageResource(R.drawable.profile_wifi_state_icon);
                }
            }
        }
    }

    /**
     * Combines the Friend's stored name with the card name. When both are present the result is
     * "A（B）" with full-width brackets, for A the stored name and B the card name. When only one is
     * present, that one is used. When neither is present, name still holds the empty card name, so
     * the last branch shows the numeric user id.
     */
    private void bindSearchName(Friend item, FriendSearchHolder holder, UserCard card) {
        card.getUserName();
        String name = card.getUserName();
        if (!TextUtils.isEmpty(item.getUserName()) && !TextUtils.isEmpty(card.getUserName())) {
            name = item.getUserName() + "（" + card.getUserName() + "）";
        } else if (!TextUtils.isEmpty(item.getUserName())) {
            name = item.getUserName();
        } else if (!TextUtils.isEmpty(card.getUserName())) {
            name = card.getUserName();
        } else if (TextUtils.isEmpty(name)) {
            name = item.getUserId() + "";
        }
        CharSequence colored = ParseIOSEmoji.getColorString(name, keyword, 0xfff23a4b);// keyword 高亮显示
        SpannableStringBuilder spannableString = ParseIOSEmoji.getInstance(getContext()).replaceFacename(getContext(),
                colored, ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(holder.nickname, spannableString, 200);

        FriendManager.getFriendIds().contains(card.getUserId());
        holder.newMomentMark.setVisibility(View.GONE);

    }


    /**
     * Fills the official row's gender and age from fixed resources: the female icon in pink, with
     * the age computed from the birthday number in a string resource and raised to at least 1.
     */
    private void bindSearchOfficialInfo(FriendSearchHolder holder){
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.friend_gender_female);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.sexAndAge.setTextColor(0xffff9bd1);
        holder.sexAndAge.setCompoundDrawables(drawable, null, null, null);
        int age = DateUtil.birthdayToAge(Integer.parseInt(
                getString(R.string.friends_torvedor_official_birth)));
        holder.sexAndAge.setVisibility(View.VISIBLE);
        age = age < 1 ? 1 : age;
        holder.sexAndAge.setText(age + "");
    }

    /**
     * Looks up every child view once at construction, so binding never calls findViewById again.
     */
    public static class FriendSearchHolder {
       public RecyclingImageView avatar;
        public TextView nickname;
        public TextView sexAndAge;
        public ImageView networkType;
        public ImageView onlineState;
        public ImageView lastCharm;
        public TextView signature;
        public TextView location;
        public ImageView wealth;
        public ImageView superAccountIcon;
        public TextView lastLoginTime;
        public ImageView newMomentMark;
        public TextView torvedorOfficialIcon;


        public FriendSearchHolder(View view) {
            avatar = (RecyclingImageView) view.findViewById(R.id.avatar);
            nickname = (TextView) view.findViewById(R.id.nickname);
            sexAndAge = (TextView) view.findViewById(R.id.sex_and_age);
            networkType = (ImageView) view.findViewById(R.id.network_type);
            onlineState = (ImageView) view.findViewById(R.id.online_state);
            lastCharm = (ImageView) view.findViewById(R.id.friend_last_charm);
            signature = (TextView) view.findViewById(R.id.signature);
            location = (TextView) view.findViewById(R.id.location);
            wealth = (ImageView) view.findViewById(R.id.friend_last_wealth);
            superAccountIcon = (ImageView) view.findViewById(R.id.friend_user_super_account_icon);
            lastLoginTime = (TextView) view.findViewById(R.id.friend_last_login_time);
            newMomentMark = (ImageView) view.findViewById(R.id.new_moment_mark);
            torvedorOfficialIcon = (TextView) view.findViewById(R.id.torvedor_official_icon);
        }
    }


    /**
     * Only stores the query; rows show the new highlight when they are next bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Friend friend= (Friend) parent.getAdapter().getItem(position);
        if (friend == null){
            return;
        }
        if (friend.getUserId() == 10004){
            OfficialChatUI.launch(getContext());
        }else {
            FriendHomeUI.start(getContext(),friend.getUserId() ,16 , 2 );
        }
    }
}
