/*
 * Binds room members into rows showing an avatar, a name, a seat number and a magic animation, and
 * tints the current user's row. Pet ids take their name and image from pet resources and hide the
 * profile widgets. Other users get an ornament avatar, a nickname bound through the supplied
 * handler, and profile info loaded into the row holder. The holder acts as an Observer that
 * receives a Combo2 of card and honor. Seat data and seat status are read from ChatRoomManager on
 * every bind.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomHelper;
import chatroom.core.manager.RoomListManager;
import chatroom.core.model.GiftImageRequest;
import chatroom.core.model.RoomMember;
import chatroom.magic.loader.MagicImageLoader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import pet.util.PetInfoCache;
import pet.util.PetResManager;

import java.util.List;

public class UserListAdapter extends BaseListAdapter {
    private Handler handler;
    private boolean showSeatNumber;

    private boolean editable = false;

    /**
     * Built once and shared by all rows: fully rounded, with the same fallback drawable while
     * loading and on failure.
     */
    private ImageOptions avatarOptions;

    public UserListAdapter(Context context, List<RoomMember> items, Handler handler, boolean showSeatNumber) {
        super(context, items);
        this.handler = handler;
        this.showSeatNumber = showSeatNumber;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((RoomMember) item, position, convertView, parent);
    }

    public View bindView(RoomMember item, final int position, View convertView, ViewGroup parent) {
        UserItemHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attach false keeps the layout params from the row
            // layout.
            convertView = getLayoutInflater().inflate(R.layout.item_chat_room_users, parent, false);
            holder = new UserItemHolder();
            holder.root = (ViewGroup) convertView.findViewById(R.id.chat_room_user_list_item_root);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.chat_room_user_list_item_avatar);
            holder.magicAnimView = (ImageView) convertView.findViewById(R.id.chat_room_user_list_item_magic_animation);
            holder.seatNumber = (TextView) convertView.findViewById(R.id.chat_room_user_list_item_seat_number);
            holder.superAccountIcon = (ImageView) convertView.findViewById(R.id.chat_room_user_list_item_super_account_icon);
            holder.wealthIcon = (ImageView) convertView.findViewById(R.id.chat_room_user_list_item_left_wealth);
            holder.onlineIcon = (ImageView) convertView.findViewById(R.id.chat_room_user_list_item_left_online);
            holder.nameText = (TextView) convertView.findViewById(R.id.chat_room_user_list_item_name);
            holder.genderAge = (TextView) convertView.findViewById(R.id.chat_room_user_list_item_gender_and_age);
            convertView.setTag(holder);
        } else {
            holder = (UserItemHolder) convertView.getTag();
        }

        // Both colors are set explicitly because recycled rows may carry the other user's tint.
        if (item.getUserId() == MasterManager.getMasterId()) {
            holder.root.setBackgroundColor(0xfff7f7f7);
        } else {
            holder.root.setBackgroundColor(0xffffffff);
        }
        // Pet rows hide gender, online, wealth and super account views, because no profile info is
        // loaded for them.
        if (PetInfoCache.isPetId(item.getUserId())) {
            PetResManager.bindPetNameAndImageWithOptions(item.getUserId(), holder.nameText, holder.avatar, avatarOptions);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.genderAge.setVisibility(View.GONE);
            holder.onlineIcon.setVisibility(View.GONE);
            holder.wealthIcon.setVisibility(View.GONE);
            holder.superAccountIcon.setVisibility(View.GONE);
        } else {
            OrnamentAvatarLoader.loadAvatarWithOptions(item.getUserId(), holder.avatar, avatarOptions);
            RoomHelper.bindNickname(item.getUserId(), holder.nameText, handler);
            // Ellipsizes the text currently in the name view to a width of 180.
            ViewHelper.setEllipsize(holder.nameText, holder.nameText.getText(), 180.0F);
            // The holder itself is the observer, so the profile result lands in bindUserInfo for
            // these views.
            ProfileUiHelper.loadUserInfo(item.getUserId(), holder);
        }


        bindSeatNumber(holder, item);
        bindMagicAnimation(holder, item);
        return convertView;
    }

    private void bindSeatNumber(UserItemHolder holder, RoomMember item) {
        // The seat label shows only when the user has a seat and getSeat returns a record. Both
        // other cases hide it.
        if (item != null && ChatRoomManager.hasSeat(item.getUserId())) {
            RoomMember seat = ChatRoomManager.getSeat(item.getUserId());
            if (seat != null) {
                holder.seatNumber.setVisibility(View.VISIBLE);
                holder.seatNumber.setText(getContext().getString(R.string.chat_room_online_member_seat, String.valueOf(seat.getSeatNumber())));
            } else {
                holder.seatNumber.setVisibility(View.GONE);
            }
        } else {
            holder.seatNumber.setVisibility(View.GONE);
        }
    }

    private void bindMagicAnimation(final UserItemHolder holder, final RoomMember item) {
        // A status of 0 leaves the animation view untouched, and -1 hides it with INVISIBLE, which
        // keeps its space. Any other value is treated as a magic id: the view becomes visible and
        // the animation loads asynchronously.
        int magicId = ChatRoomManager.getSeatStatus(item.getUserId());
        switch (magicId) {
            case 0: {
                break;
            }
            case -1: {
                holder.magicAnimView.setVisibility(View.INVISIBLE);
                break;
            }
            default: {
                holder.magicAnimView.setVisibility(View.VISIBLE);
                GiftImageRequest request = new GiftImageRequest();
                request.setMagicId(magicId);
                MagicImageLoader.loadAnimation(request, new RoomListManager.AnimationCallback() {
                    @Override
                    public void onComplete(final AnimationDrawable animationDrawable) {
                        // The loader callback is posted to the UI thread before the drawable is
                        // set and started.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.magicAnimView.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                        });
                    }
                });
                break;
            }
        }
    }

    /**
     * Only onNext does work. It casts its argument to Combo2<UserCard, UserHonor>, so any other
     * payload throws there.
     */
    private static class UserItemHolder implements Observer {
        ViewGroup root;
        RecyclingImageView avatar;
        ImageView magicAnimView;
        TextView seatNumber;
        TextView nameText;
        TextView genderAge;
        ImageView superAccountIcon;     //超级账号
        ImageView wealthIcon;           //财富等级
        ImageView onlineIcon;           //在线时长等级

        @Override
        public void onSubscribe(Disposable d) {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onNext(Object o) {
            Combo2<UserCard, UserHonor> combo = (Combo2<UserCard, UserHonor>) o;
            bindUserInfo(combo);
        }

        public void bindUserInfo(Combo2<UserCard, UserHonor> data) {
            UserCard card = data.getV1();
            UserHonor honor = data.getV2();
            //基础信息
            ProfileUiHelper.applyAudienceGenderAge(genderAge, card.getGenderType(), card.getBirthday());
            ProfileUiHelper.bindIconById(onlineIcon, honor.getOnlineMinutes());
            ProfileUiHelper.bindWealthIcon(wealthIcon, honor.getWealth());
            // Each level icon stays visible only if the preceding bind call produced a drawable
            // for it.
            onlineIcon.setVisibility(onlineIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            wealthIcon.setVisibility(wealthIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            if (honor.getSuperAccount() != 0) {
                superAccountIcon.setVisibility(View.INVISIBLE);
            } else {
                superAccountIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

}
