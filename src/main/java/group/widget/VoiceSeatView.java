/*
 * A single seat tile in a group voice room that shows either an empty place the current user can
 * tap to take, or an occupant with avatar, name, speaking animation and a tap action. Callers fill
 * it through bindSeat, which records the seat index and picks the occupied or empty state from the
 * runtime type of the member it receives. The held member field is what isEmptySeat and getMember
 * report, and the asynchronous name lookup checks it before writing. setSpeaking is driven from
 * outside to switch the wave animation on and off.
 */
package group.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.widget.SoundWaveView;

import friend.util.FriendManager;

import group.chat.GroupVoiceManager;
import group.model.GroupVoiceMember;
import group.model.VoiceMember;

public class VoiceSeatView extends RelativeLayout {

    private RecyclingImageView avatarView;
    private SoundWaveView voiceWaveView;
    private ImageView emptyIcon;
    private ImageView layerMask;
    private TextView tipText;
    private TextView nameText;
    private ImageView nameMask;
    /**
     * Null while the seat is empty and set only by bindSeat, so isEmptySeat and the late user-card
     * callback in setName depend on it reflecting the latest bind.
     */
    private GroupVoiceMember member;
    /**
     * Created once in initViews and applied in dispatchDraw, so every draw of the children uses
     * anti-aliasing and bitmap filtering.
     */
    private PaintFlagsDrawFilter drawFilter;
    private int seatIndex;

    public VoiceSeatView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The filter has to be set before super.dispatchDraw, because that call is what draws the
     * inflated children onto this canvas.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        super.dispatchDraw(canvas);
    }

    /**
     * Inflates with this view as the attached root, so the findViewById lookups below search this
     * seat's own children; setClipChildren(false) lets children draw beyond this view's bounds.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_group_voice_seat, this, true);
        avatarView = (RecyclingImageView) findViewById(R.id.seat_avatar);
        voiceWaveView = (SoundWaveView) findViewById(R.id.voice_anim_view);
        emptyIcon = (ImageView) findViewById(R.id.seat_empty);
        tipText = (TextView) findViewById(R.id.seat_text_tip);
        layerMask = (ImageView) findViewById(R.id.layer_mask);
        nameText = (TextView) findViewById(R.id.name);
        nameMask = (ImageView) findViewById(R.id.name_mask);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        setClipChildren(false);
    }

    /**
     * Any type other than these two, including null, leaves the previous member and views
     * unchanged, though seatIndex is still overwritten.
     */
    public void bindSeat(VoiceMember bindMember, int seatIndex, ImageOptions options) {
        this.seatIndex = seatIndex;
        if (bindMember instanceof GroupVoiceMember) {
            // member is assigned before setName runs, so the user-card callback started there
            // compares against the current occupant.
            member = (GroupVoiceMember) bindMember;
            showMemberSeat(member);
            loadAvatar(member, options);
            setName(member);
        } else if (bindMember instanceof VoiceMember.VoiceMemberImpl) {
            // Clearing member makes isEmptySeat true and causes a pending user-card callback from
            // an earlier bind to drop its result.
            member = null;
            showEmptySeat();
        }
    }

    // 显示空位
    private void showEmptySeat() {
        setVisibility(View.VISIBLE);
        avatarView.setVisibility(GONE);
        voiceWaveView.setVisibility(GONE);
        emptyIcon.setVisibility(View.VISIBLE);
        layerMask.setVisibility(GONE);
        tipText.setVisibility(VISIBLE);
        tipText.setText(R.string.group_voice_get_seated);
        nameText.setVisibility(GONE);
        nameMask.setVisibility(GONE);
        // The tap only acts when the current user has no entry in the voice member list, so
        // someone already seated cannot request a second seat from here.
        emptyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupVoiceMember groupVoiceMember = GroupVoiceManager.findVoiceMember(MasterManager.getMasterId());
                if (groupVoiceMember == null) {
                    int emptySeatIndex = GroupVoiceManager.nextFreeSlot();
                    int voiceRoomType = GroupVoiceManager.getRoomType();
                    // Both values must be positive for a request to go out; for example, slot 3
                    // with room type 1 sends changeGroupVoiceSeat(masterId, 1, 3), while a slot of
                    // 0 sends nothing.
                    if (emptySeatIndex > 0 && voiceRoomType > 0) {
                        GroupRequest.changeGroupVoiceSeat(MasterManager.getMasterId(), voiceRoomType, emptySeatIndex);
                    }
                }
            }
        });
    }

    // 显示占位
    private void showMemberSeat(GroupVoiceMember member) {
        setVisibility(View.VISIBLE);
        avatarView.setVisibility(VISIBLE);
        // Each rebind resets the wave, so a reused view never keeps the previous occupant's
        // speaking state; callers must call setSpeaking(true) again.
        setSpeaking(false);
        emptyIcon.setVisibility(View.GONE);
        // The leave-seat tip appears only on the current user's own seat.
        tipText.setVisibility(MasterManager.getMasterId() == member.getUserId() ? VISIBLE : GONE);
        tipText.setText(R.string.group_voice_leave_seat);
        if (MasterManager.isMaster(member.getUserId())) {
            layerMask.setVisibility(VISIBLE);
        } else {
            layerMask.setVisibility(GONE);
        }

        // Listeners are replaced on every bind: on the user's own seat a tap calls setRoomMode(0)
        // directly, and on anyone else's seat a tap opens VoiceUserMenuDialog for that occupant
        // through OnSingleClickListener(1000).
        if (MasterManager.getMasterId() == member.getUserId()) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupVoiceManager.setRoomMode(0);
                }
            });
        } else {
            avatarView.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View view) {
                    VoiceUserMenuDialog menuDialog = new VoiceUserMenuDialog(getContext(), member.getUserId());
                    menuDialog.show();
                }
            });
        }
    }

    public boolean isEmptySeat() {
        return member == null;
    }

    public GroupVoiceMember getMember() {
        return member;
    }

    /**
     * The visibility check means repeated true calls do not restart an animation that is already
     * running; false always stops and hides it.
     */
    public void setSpeaking(boolean speaking) {
        if (speaking) {
            if (voiceWaveView.getVisibility() != VISIBLE) {
                voiceWaveView.setVisibility(VISIBLE);
                voiceWaveView.start();
            }
        } else {
            voiceWaveView.stop();
            voiceWaveView.setVisibility(GONE);
        }
    }

    private void loadAvatar(GroupVoiceMember member, ImageOptions options) {
        OrnamentAvatarLoader.loadAvatarWithOptions(member.getUserId(), avatarView, options);
    }

    /**
     * A non-empty local friend name is used at once. Otherwise the text is blanked first, so a
     * reused view does not show the previous occupant's name, and the user card is fetched. Both
     * paths run the name through the emoji parser in SMALL size, and both end by showing the name
     * and its mask.
     */
    public void setName(GroupVoiceMember member) {
        String name = FriendManager.getLocalFriendName(member.getUserId());
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(ParseIOSEmoji.getContainFaceString(getContext(), name, ParseIOSEmoji.EmojiType.SMALL));
        } else {
            nameText.setText(ParseIOSEmoji.getContainFaceString(getContext(), "", ParseIOSEmoji.EmojiType.SMALL));
            UserCardLoader.getUserCard(member.getUserId(), new Callback() {
                @Override
                public void onCallback(int tag, int code, Object obj) {
                    onUserCardLoaded(tag, code, (UserCard) obj);
                }

                @Override
                public void onTimeout(int tag) {
                }

                public void onUserCardLoaded(int tag, int code, final UserCard userCard) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result if the view was emptied or rebound while loading;
                            // for example, bound to user 5 and then rebound to user 8, a late card
                            // for user 5 is ignored.
                            if (VoiceSeatView.this.member != null && VoiceSeatView.this.member.getUserId() == member.getUserId()) {
                                nameText.setText(ParseIOSEmoji.getContainFaceString(getContext(), userCard.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
                            }
                        }
                    });
                }
            }, false, false);
        }
        nameText.setVisibility(VISIBLE);
        nameMask.setVisibility(VISIBLE);
    }
}
