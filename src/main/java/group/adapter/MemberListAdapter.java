/*
 * Renders a group's member list, binding each row right away from cached user cards and honors.
 * When the cached card calls for it, a new card is requested and its result rebinds the row on the
 * UI thread. The owner id passed in decides which member gets the owner tag and whether the viewer
 * is the owner. When the viewer is the owner, other members' cards are refreshed once older than
 * 30 seconds and a last-seen time is shown. Each holder stores its user id, so card results for a
 * recycled row are dropped.
 */
package group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.cache.UserHonorCache;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import group.model.GroupMemberInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 群组成员列表适配器
 */
public class MemberListAdapter extends BaseListAdapter {
    /**
     * Rounded avatar options with the default avatar while loading and on failure.
     */
    private ImageOptions imageOptions;
    /**
     * User id of the group owner, compared with member ids and with MasterManager.getMasterId() to
     * detect whether the viewer owns the group.
     */
    private long ownerId;

    @Override
    public View getView(Object obj, int pos, View view, ViewGroup parent) {
        return bindView((GroupMemberInfo) obj, pos, view, parent);
    }

    public MemberListAdapter(Context context, List<GroupMemberInfo> memberInfos, long ownerId){
        super(context,memberInfos);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        this.ownerId = ownerId;
    }

    public View bindView(GroupMemberInfo member, int pos, View view, ViewGroup parent) {
        MemberViewHolder viewHolder;
        // A non-null convertView is assumed to carry the MemberViewHolder set below.
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.item_member_list,null);

            viewHolder = new MemberViewHolder();
            viewHolder.avatarView = (RecyclingImageView)view.findViewById(R.id.member_icon_avatar);
            viewHolder.nicknameView = (TextView)view.findViewById(R.id.member_nickname);
            viewHolder.sexAgeView = (TextView)view.findViewById(R.id.member_sex_and_age);
            viewHolder.signatureView = (TextView)view.findViewById(R.id.member_signature);
            viewHolder.locationView = (TextView)view.findViewById(R.id.member_location);
            viewHolder.ownerTagView = (TextView)view.findViewById(R.id.member_owner_tag);
            viewHolder.mineTagView = (TextView)view.findViewById(R.id.member_mine_tag);
            viewHolder.wealthIcon = (ImageView) view.findViewById(R.id.member_wealth);
            viewHolder.onlineIcon = (ImageView) view.findViewById(R.id.member_online);
            viewHolder.charmIcon = (ImageView) view.findViewById(R.id.member_charm);
            viewHolder.superAccountIcon = (ImageView) view.findViewById(R.id.member_icon_super_account_icon);
            viewHolder.lastLoginView = (TextView) view.findViewById(R.id.member_last_login_dt);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) view.getTag();
        }

        // Stamps the row so the card callback can tell whether it still shows this member.
        viewHolder.userId = member.getUserId();
        OrnamentAvatarLoader.loadAvatarWithOptions(member.getUserId(), viewHolder.avatarView,imageOptions);

        /** 绑定基础资料，即时显示*/
        UserCard card = UserCardLoader.getUserCard(member.getUserId(), null);
        // Binds whatever card the cache returns synchronously, so the row has content before any
        // refresh.
        bindCard(viewHolder,member, card);
        viewHolder.ownerTagView.setVisibility(member.getUserId() == ownerId ? View.VISIBLE : View.GONE);
        // The mine tag appears only on the viewer's own row, and not when the viewer is the owner,
        // whose row already shows the owner tag.
        if(member.getUserId() == MasterManager.getMasterId()&& member.getUserId() !=ownerId) {
            viewHolder.mineTagView.setVisibility(View.VISIBLE);//我在本房间
        }else {
            viewHolder.mineTagView.setVisibility(View.GONE);
        }
        loadCard(member,viewHolder);
        return view;
    }

    /**
     * 异步重新获取用户资料卡
     * */
    private void loadCard(final GroupMemberInfo member, final MemberViewHolder viewHolder){
        UserCard card = UserCardLoader.getUserCard(member.getUserId(), null);
        // Milliseconds since the cached card was last refreshed.
        long updateTimes = System.currentTimeMillis()-card.getLastRefreshDT();
        // Requests a fresh card when its card type is non-zero, or when the viewer owns the group,
        // the member is someone else and the card is over 30000 ms old. For example, the owner
        // re-requests another member's card refreshed 45 s ago but not one refreshed 10 s ago.
        if(card.getCardType()!=0 || (updateTimes>30000&& ownerId == MasterManager.getMasterId()&&member.getUserId()!=MasterManager.getMasterId())){
            UserCardLoader.requestUserCard(member.getUserId(), new Callback<UserCard>() {// 异步获取资料
                @Override
                public void onCallback(int seq, int requestCode, UserCard o) {
                    handleUserCard(seq, requestCode, o);
                }

                @Override
                public void onTimeout(int seq) {
                    // A timeout falls back to placeholders only if the row still shows this
                    // member.
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (viewHolder.userId == member.getUserId()) {
                                bindPlaceholder(viewHolder,member,member.getUserId());
                            }
                        }
                    });
                }

                public void handleUserCard(int seq, final int requestCode, final UserCard o) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A requestCode of -1, or a card for another user, falls back to the
                            // placeholder unless the row was recycled for another member.
                            if (requestCode != -1 && viewHolder.userId == o.getUserId()) {
                                bindCard(viewHolder, member, o);
                            } else if (viewHolder.userId == member.getUserId()) {
                                bindPlaceholder(viewHolder, member, member.getUserId());
                            }
                        }
                    });
                }
            },true,false);
        }
    }

    /** 更新视图数据 */
    private void bindCard(MemberViewHolder viewHolder, GroupMemberInfo member, UserCard card) {
        setNickname(viewHolder.nicknameView, member.getUserId(), member.getName());
        ProfileUiHelper.applyFriendGenderAge(viewHolder.sexAgeView, card.getGenderType(), card.getBirthday());

        // A missing or empty area hides the location with INVISIBLE, which keeps its space.
        if(card.getArea()!=null&& !TextUtils.isEmpty(card.getArea())){
            viewHolder.locationView.setVisibility(View.VISIBLE);
            viewHolder.locationView.setText(card.getArea());
        }else {
            viewHolder.locationView.setVisibility(View.INVISIBLE);
        }

        CharSequence signature = ParseIOSEmoji.getContainFaceString(getContext(), card.getSignature(), ParseIOSEmoji.EmojiType.SMALL);
        viewHolder.signatureView.setText(signature);
        // Only the owner sees last-seen times for other members; for everyone else the field is
        // hidden.
        if(ownerId == MasterManager.getMasterId()&& member.getUserId() !=MasterManager.getMasterId()){
            try {
                // The string from getAvatarUrl is parsed with the pattern "yyyy-MM-dd HH:mm:ss"
                // and converted to seconds, and the later of that and the card's last-login value
                // is shown. On a parse failure the stack trace is printed and lastLoginView is
                // left as it was.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                int lastQuitDate =  (int)(sdf.parse(member.getAvatarUrl()).getTime()/1000);
                int lastLoginDate = (int) card.getLastLoginDT();
                UserCardLoader.showLastLoginTime(viewHolder.lastLoginView, Math.max(lastQuitDate, lastLoginDate),false);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else {
            viewHolder.lastLoginView.setVisibility(View.GONE);
        }
        // Honors come from UserHonorCache for the member id and are bound again on every card
        // bind.
        bindHonor(viewHolder,card,UserHonorCache.getHonor(member.getUserId()));//加载荣誉信息
    }

    /**
     * 绑定用户在线、财富、魅力等荣誉信息
     * */
    private void bindHonor(MemberViewHolder viewHolder, UserCard userCard, UserHonor honor){
        ImageView wealth = viewHolder.wealthIcon;
        ImageView online = viewHolder.onlineIcon;
        ImageView charm = viewHolder.charmIcon;
        ImageView superIcon = viewHolder.superAccountIcon;

        // ProfileUiHelper chooses the online, wealth and charm icons from the honor values; the
        // charm icon also uses the card's gender.
        ProfileUiHelper.bindIconById(online, honor.getOnlineMinutes());//上线
        ProfileUiHelper.bindWealthIcon(wealth, honor.getWealth());//财富
        ProfileUiHelper.bindTableIcon(charm, honor.getCharm(), userCard.getGenderType());//魅力

        //超级账号
        if(honor.getSuperAccount()!= 0){
            superIcon.setVisibility(View.INVISIBLE);
        }else {
            superIcon.setVisibility(View.INVISIBLE);
        }
    }

    /** 绑定默认值 */
    private void bindPlaceholder(MemberViewHolder viewHolder, GroupMemberInfo member, int userId) {
        // The placeholder keeps the name from getDisplayName, clears the text fields and hides all
        // honor icons; the owner, mine and last-login views are left as they were.
        setNickname(viewHolder.nicknameView, member.getUserId(), member.getName());
        viewHolder.sexAgeView.setText("");
        viewHolder.locationView.setText("");
        viewHolder.signatureView.setText("");

        viewHolder.onlineIcon.setVisibility(View.INVISIBLE);
        viewHolder.wealthIcon.setVisibility(View.INVISIBLE);
        viewHolder.charmIcon.setVisibility(View.INVISIBLE);
        viewHolder.superAccountIcon.setVisibility(View.INVISIBLE);
    }

    private void setNickname(TextView nicknameTextView,int userId,String name){
        CharSequence emojiText = ParseIOSEmoji.getContainFaceString(getContext(), getDisplayName(userId,name), ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(nicknameTextView, emojiText, 180);
    }

    /**
     * 优先使用传入的名称，没有时使用用户资料卡中的名称
     */
    public String getDisplayName(int userId,String name){
        if (name != null && !TextUtils.isEmpty(name)) {
            return name;
        }

        UserCard card = UserCardLoader.getUserCard(userId,null);
        if (card != null) {
            return card.getUserName();
        }else{
            return userId + "";
        }
    }

    private class MemberViewHolder{
        /**
         * Id of the member the row currently shows.
         */
        int userId;
        RecyclingImageView avatarView;
        TextView sexAgeView;
        TextView nicknameView;
        TextView locationView;
        TextView signatureView;
        TextView ownerTagView;
        TextView mineTagView;
        ImageView wealthIcon;
        ImageView onlineIcon;
        ImageView charmIcon;
        ImageView superAccountIcon;
        TextView lastLoginView;
    }
}
