/*
 * Renders one chat-room seat from whatever SeatData it holds: a RoomMember gets avatar, name and
 * per-seat overlays, a SeatLock gets a lock icon with an up-seat flow, and other data resets the
 * seat to empty. A subclass stores the seat field while binding and then calls the hooks, each of
 * which inflates its ViewStub on demand and shows or hides one overlay. Avatar taps and long
 * presses run through a GestureDetectorCompat built around SeatGestureListener, which opens room
 * menus or asks the music manager to seat the current user. User card and honor data arrive
 * through the Observer callbacks.
 */
package chatroom.seatview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import api.cpp.request.ChatRoomApi;

import chatroom.cache.SeatStateCache;
import chatroom.core.lock.SeatLock;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomHelper;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.DiceState;
import chatroom.core.model.GraffitiInfo;
import chatroom.core.model.GraffitiSeatInfo;
import chatroom.core.model.RoomMember;
import chatroom.core.model.SeatData;
import chatroom.core.widget.LockConditionDialog;
import chatroom.core.widget.ScrawlDotsView;
import chatroom.core.widget.SeatPasswordDialog;
import chatroom.core.widget.TimeLimitTextView;
import chatroom.expression.widget.ExpressionAnimView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.ProfileUiHelper;
import common.widget.OrnamentAvatarView;
import common.widget.RippleView;

/**
 * 麦位控件父类
 */
public abstract class BaseSeatView extends SeatViewBaseItem implements Observer<Combo2<UserCard, UserHonor>> {
    /**
     * Current content of the seat. Its runtime type (RoomMember, SeatLock or other) decides which
     * branch every hook takes; null means empty, and onAnimationEnd sets it back to null.
     */
    protected SeatData seat;
    /**
     * Badge shown only while the seated member is the room creator. The lookup may find nothing in
     * a layout, so updateManagerView checks it for null first.
     */
    private TextView managerView;
    /**
     * Whether the current user owns the room; the subclass sets it on each bind. It switches lock
     * taps, empty-seat taps and forbid clicks between the owner menu path and the up-seat path.
     */
    protected boolean isManager;

    /**
     * Icon put at the right end of the name when the user's honor has a non-zero super-account
     * value; loaded once in initInflater.
     */
    protected Drawable superAccountDrawable;
    protected ImageView lockView;
    protected TextView nameView;
    protected LinearLayout nameLayout;

    /**
     * 用户名Layout
     */
    private LinearLayout userNameRootLayout;
    protected OrnamentAvatarView avatar;

    protected RippleView voiceAnimView;
    protected ImageView magicAnimView;
    protected TextView voteView;
    protected RecyclingImageView leftTopGiftView;
    protected ImageButton liveVideoButton;
    protected ImageButton soloButton;
    protected ImageButton forbidButton;
    protected TimeLimitTextView timeLimitView;
    protected ScrawlDotsView scrawlView;
    protected ImageView diceAnimView;
    protected ImageView diceResultView;

    protected ExpressionAnimView expressionView;

    /**
     * Built by the subclass on every bind around a SeatGestureListener; while it is null,
     * onAvatarTouch returns false and the avatar handles touches itself.
     */
    protected GestureDetectorCompat gestureDetector;

    /**
     * Looks up the views every seat layout has. The base constructor calls it, so an override runs
     * before the subclass constructor body and before subclass field initializers. The scrawl dots
     * start hidden and onClear decides when they appear. Clipping is turned off so child views may
     * draw past the seat bounds.
     */
    protected void initInflater() {
        avatar = findViewById(R.id.chat_room_seat_avatar);
        voiceAnimView = findViewById(R.id.chat_room_seat_voice_anim_view);
        lockView = findViewById(R.id.chat_room_seat_lock);
        nameView = findViewById(R.id.chat_room_seat_name);
        nameLayout = findViewById(R.id.chat_room_seat_name_layout);
        managerView = findViewById(R.id.chat_room_manager_view);
        scrawlView = findViewById(R.id.seat_view_scrawl_view);
        scrawlView.setVisibility(GONE);
        userNameRootLayout = findViewById(R.id.user_name_root_layout);
        setClipChildren(false);
        superAccountDrawable = getResources().getDrawable(R.drawable.icon_user_super_account);
    }

    public BaseSeatView(Context context) {
        super(context);
        initInflater();
    }

    @Override
    public OrnamentAvatarView getAvatar() {
        return avatar;
    }

    /**
     * 对头像做长按或点击处理
     */
    public void bindAvatarTouch() {
        avatar.setLongClickable(true);
        // Every touch goes to gestureDetector, and the avatar counts it as consumed only when the
        // detector does.
        avatar.setOnTouchListener((view, event) -> onAvatarTouch(view, event));
    }

    private boolean onAvatarTouch(View view, MotionEvent event) {
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    /**
     * Shows the badge only for a RoomMember who is the room creator; empty or locked seats hide
     * it.
     */
    public void updateManagerView() {
        if (managerView == null) {
            return;
        }
        if (seat != null && seat instanceof RoomMember && ChatRoomManager.isRoomCreator(((RoomMember) seat).getUserId())) {
            managerView.setVisibility(VISIBLE);
        } else {
            managerView.setVisibility(GONE);
        }
    }

    /**
     * Casts seat to RoomMember without a check, so call it only while a member is bound, as
     * bindData does in its member branch.
     */
    public void loadAvatar(ImageOptions imgOpts) {
        if (avatar == null) {
            return;
        }
        avatar.setVisibility(VISIBLE);
        OrnamentAvatarLoader.loadOrnament(((RoomMember) seat).getUserId(), avatar, imgOpts, 1.15f, 1.27f);
    }

    /**
     * Inflates the expression stub and replays the seated member's expression. expressionView
     * stays null until that stub has been inflated and its view looked up, hence the check.
     */
    @Override
    public void onShow() {
        if (seat == null || !(seat instanceof RoomMember)) {
            return;
        }
        inflateStub(R.id.stub_chat_room_expression);
        if (expressionView != null) {
            expressionView.showExpression(((RoomMember) seat).getUserId(), false);
        }
    }

    /**
     * Inflates the magic-animation stub and binds the member's magic animation into magicAnimView;
     * non-member seats are skipped.
     */
    @Override
    public void onHide() {
        if (seat == null || !(seat instanceof RoomMember)) {
            return;
        }
        inflateStub(R.id.stub_chat_room_seat_magic_animation);
        bindMagicAnimation(((RoomMember) seat).getUserId(), magicAnimView);
    }

    /**
     * Inflates the top-left stub and binds the member's gift into leftTopGiftView; non-member
     * seats are skipped.
     */
    @Override
    public void onBind() {
        if (seat == null || !(seat instanceof RoomMember)) {
            return;
        }
        RoomMember member = (RoomMember) seat;
        inflateStub(R.id.stub_chat_room_seat_left_top);
        bindGift(member, leftTopGiftView);
    }

    /**
     * Inflates the vote stub and binds the member's vote number into voteView; non-member seats
     * are skipped.
     */
    @Override
    public void onRefresh() {
        if (seat == null || !(seat instanceof RoomMember)) {
            return;
        }
        RoomMember member = (RoomMember) seat;
        inflateStub(R.id.stub_chat_room_seat_vote);
        bindVoteNumber(member, voteView);
    }

    /**
     * Casts seat to RoomMember without a check, as loadAvatar does. The current user's own seat
     * gets its own name background with 1dp right padding; other seats get none, so a reused view
     * does not keep the previous styling. The text set here comes from the cache; this view is
     * passed as observer, and the loaded card later replaces it through onNext and bindUserInfo.
     */
    public void updateNameView() {
        if (nameView == null || nameLayout == null) {
            return;
        }
        RoomMember member = (RoomMember) seat;
        if (member.getUserId() == MasterManager.getMasterId()) {
            nameLayout.setBackgroundResource(R.drawable.chat_room_seat_view_myself_name_bg);
            int paddingRight = ViewHelper.dp2px(getContext(), 1.0f);
            nameLayout.setPadding(0, 0, paddingRight, 0);
        } else {
            nameLayout.setPadding(0, 0, 0, 0);
            nameLayout.setBackgroundDrawable(null);
        }
        nameLayout.setVisibility(VISIBLE);
        nameView.setVisibility(VISIBLE);
        nameView.setText(ParseIOSEmoji.getContainFaceString(getContext(), UserCardLoader.getUserName(member.getUserId()), ParseIOSEmoji.EmojiType.SMALL));
        ProfileUiHelper.loadUserInfo(member.getUserId(), this);
    }

    /**
     * Turns the view back into an empty seat: drops the seat, clears images and hides every
     * overlay. In a solo room the name areas go GONE; otherwise they go through hideView. It ends
     * with updateForbidButton, so under room state 1 an empty seat still shows the selected forbid
     * button.
     */
    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        seat = null;
        avatar.clearImages();
        if (lockView != null) {
            lockView.setImageDrawable(null);
        }
        setViewVisibility(voiceAnimView, GONE);
        setViewVisibility(avatar, VISIBLE);
        setViewVisibility(lockView, GONE);
        setViewVisibility(managerView, GONE);
        if (ChatRoomManager.isSoloRoom()) {
            setViewVisibility(nameLayout, GONE);
            setViewVisibility(userNameRootLayout, GONE);
        } else {
            hideView(nameLayout);
            hideView(userNameRootLayout);
        }

        hideView(voteView);
        hideView(magicAnimView);
        hideView(liveVideoButton);
        hideView(soloButton);
        hideView(forbidButton);
        hideView(timeLimitView);
        hideView(diceAnimView);
        hideView(diceResultView);
        hideView(expressionView);
        hideView(leftTopGiftView);
        updateForbidButton();
    }

    /**
     * Same reset as onAnimationEnd, except that seat is kept, because showLockedSeat still reads
     * the lock, and the forbid button stays as it is while the room state is 1.
     */
    private void resetViews() {
        avatar.clearImages();
        avatar.clearImages();
        if (lockView != null) {
            lockView.setImageDrawable(null);
        }
        setViewVisibility(voiceAnimView, GONE);
        setViewVisibility(avatar, VISIBLE);
        setViewVisibility(lockView, GONE);
        setViewVisibility(managerView, GONE);
        if (ChatRoomManager.isSoloRoom()) {
            setViewVisibility(nameLayout, GONE);
            setViewVisibility(userNameRootLayout, GONE);
        } else {
            hideView(nameLayout);
            hideView(userNameRootLayout);
        }

        hideView(voteView);
        hideView(magicAnimView);
        hideView(liveVideoButton);
        hideView(soloButton);
        hideView(timeLimitView);
        hideView(diceAnimView);
        hideView(diceResultView);
        hideView(expressionView);
        hideView(leftTopGiftView);
        if (ChatRoomManager.getRoomState() != 1) {
            hideView(forbidButton);
        }
    }

    /**
     * Shows a lock icon in place of the avatar and wires lock taps; it returns at once unless seat
     * is a SeatLock. The seat index is read once from the view tag and captured by the listener.
     */
    public void showLockedSeat() {
        if (!(seat instanceof SeatLock)) {
            return;
        }
        final SeatLock seatLock = (SeatLock) seat;
        resetViews();
        avatar.setVisibility(INVISIBLE);
        lockView.setVisibility(VISIBLE);
        lockView.setImageResource(seatLock.getIconRes());
        final int seatIndex = (int) getTag();
        lockView.setOnClickListener(new OnSingleClickListener(200) {
            @Override
            public void onSingleClick(View v) {
                //房主点击弹出菜单，允许上麦玩家点击上麦
                if (isManager) {
                    showSeatActionDialog(true, seatIndex);
                } else {
                    // A positive cooldown from the music manager blocks the attempt with a toast
                    // formatted with the remaining value.
                    int cannotUpSeatTimer = ChatRoomManagers.getMusicManager().getUpSeatCooldown();
                    if (cannotUpSeatTimer > 0) {
                        AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), cannotUpSeatTimer));
                        return;
                    }
                    // Checks run in this order. A lock the user's own card satisfies seats them
                    // without a password. A password lock reuses a value already stored on the
                    // lock by onPasswordConfirmed before asking for one. Friend locks and every
                    // other lock type only show a toast.
                    if (seatLock.canJoin(UserCardLoader.getMasterCard())) {
                        requestUpSeat(null, seatIndex);
                    } else if (seatLock.getType() == SeatLock.LockType.USE_PASSWORD) {
                        Object password = seatLock.getValue();
                        if (password != null) {
                            requestUpSeat(password.toString(), seatIndex);
                        } else {
                            showPasswordInput(seatLock, seatIndex);
                        }
                    } else if (seatLock.getType() == SeatLock.LockType.ALL_FRIENDS) {
                        AppUtils.showToast(R.string.chat_room_lock_not_friend);
                    } else {
                        AppUtils.showToast(R.string.chat_room_lock_limit);
                    }
                }
            }
        });
    }

    /**
     * Opens the owner menu for a seat. isLocked picks which menu the music manager builds: true
     * from a lock tap, false from an empty-seat tap.
     */
    private void showSeatActionDialog(boolean isLocked, int seatIndex) {
        LockConditionDialog dialog = new LockConditionDialog(getContext(), seatIndex, ChatRoomManagers.getMusicManager().buildSeatMenu(getContext(), isLocked));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Asks the music manager to put the current user on seatIndex, with pwd null when no password
     * applies; owners return at once. A user who is on no seat only has to pass the cooldown
     * check. A user already seated is moving seats, which needs their own forbid state to be 0, a
     * room state other than 1 and canChangeSeat, and each refusal sends its own message.
     */
    private void requestUpSeat(String pwd, int seatIndex) {
        if (isManager) {
            return;
        }
        if (!ChatRoomManagers.getMusicManager().isOnSeat(MasterManager.getMasterId())) {
            int cannotUpSeatTimer = ChatRoomManagers.getMusicManager().getUpSeatCooldown();
            if (cannotUpSeatTimer > 0) {
                AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), cannotUpSeatTimer));
                return;
            }
            //不在麦上
            ChatRoomManagers.getMusicManager().applySeat(seatIndex, pwd);
        } else {
            if (ChatRoomManager.getSeat(MasterManager.getMasterId()).getForbidState() == 0) {
                if (ChatRoomManager.getRoomState() == 1) {
                    MessageProxy.sendMessage(40120075, R.string.chat_room_chg_seat_limit_mode);
                    return;
                }
                if (ChatRoomManagers.getMusicManager().canChangeSeat()) {
                    ChatRoomManagers.getMusicManager().applySeat(seatIndex, pwd);
                } else {
                    MessageProxy.sendMessage(40120075, R.string.chat_room_change_seat_more);
                }
            } else {
                MessageProxy.sendMessage(40120075, R.string.chat_room_can_not_change_seat_now);
            }
        }
    }

    /**
     * Opens an empty password dialog and raises the keyboard on its input; the confirmed text goes
     * to onPasswordConfirmed with the same lock and index.
     */
    private void showPasswordInput(SeatLock currentLock, int seatIndex) {
        SeatPasswordDialog passwordDialog = new SeatPasswordDialog(getContext(), "");
        passwordDialog.setOnPasswordListener(password -> onPasswordConfirmed(seatIndex, currentLock, password));
        passwordDialog.show();
        ActivityHelper.showSoftInput(getContext(), passwordDialog.getInputView());
    }

    /**
     * Sends the up-seat request with the typed password, then stores it on the lock, so the next
     * tap on this lock sends it directly without the dialog.
     */
    private void onPasswordConfirmed(int seatIndex, SeatLock currentLock, String password) {
        try {
            String tempInputPwd = String.valueOf(password);
            requestUpSeat(tempInputPwd, seatIndex);
            currentLock.setValue(tempInputPwd);
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Fills the name from the card. The super-account icon is set when the honor value is non-zero
     * and cleared otherwise, so a reused view does not show the previous user's icon.
     */
    public void bindUserInfo(Combo2<UserCard, UserHonor> combo) {
        UserCard userCard = combo.getV1();
        UserHonor userHonor = combo.getV2();
        ProfileUiHelper.setDisplayName(nameView, userCard.getUserId(), userCard, getContext());
        if (userHonor.getSuperAccount() != 0) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, superAccountDrawable, null);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * True only when a RoomMember is bound; SeatGestureListener uses it to choose between the
     * member menus and the up-seat path.
     */
    public boolean isOccupied() {
        return seat != null && seat instanceof RoomMember;
    }

    /**
     * Hides the name for empty or locked seats, then handles the scrawl dots. They appear only
     * while RoomUiManager reports suspended and a GraffitiSeatInfo has the same seat index as this
     * view's tag, tinted with that info's color. With no graffiti info, or when not suspended,
     * they are hidden; with entries but no matching index they keep their current visibility.
     */
    @Override
    public void onClear() {
        if (seat == null || (seat != null && !(seat instanceof RoomMember))) {
            nameView.setVisibility(GONE);
            nameLayout.setBackgroundDrawable(null);
        }
        if (scrawlView != null) {
            if (RoomUiManager.isSuspended()) {
                GraffitiInfo graffitiInfo = RoomUiManager.getMemberInfo();
                if (graffitiInfo != null && !graffitiInfo.getSeatInfos().isEmpty()) {
                    for (GraffitiSeatInfo info : graffitiInfo.getSeatInfos()) {
                        if ((int) getTag() == info.getSeatIndex()) {
                            int color = info.getColor();
                            // Keeps the low 24 bits as RGB and drops any alpha, and Color.rgb
                            // makes the dots opaque; for example, 0x80FF8800 gives red 255, green
                            // 136, blue 0.
                            int red = (color & 0xff0000) >> 16;
                            int green = (color & 0xff00) >> 8;
                            int blue = (color & 0xff);
                            int nColor = Color.rgb(red, green, blue);
                            nameLayout.setVisibility(VISIBLE);
                            scrawlView.setVisibility(VISIBLE);
                            scrawlView.setDotsColor(nColor);
                            break;
                        }
                    }
                } else {
                    scrawlView.setVisibility(GONE);
                }
            } else {
                scrawlView.setVisibility(GONE);
            }
        }
    }

    /**
     * When the room state is 1, the forbid stub is inflated and the button is shown selected; an
     * owner's click on it only shows a toast. Otherwise an existing button becomes INVISIBLE and
     * keeps its space. onAnimationEnd calls this last and onPause calls it first.
     */
    public void updateForbidButton() {
        if (ChatRoomManager.getRoomState() == 1) {
            inflateStub(R.id.stub_chat_room_seat_forbid_btn);
            forbidButton.setVisibility(VISIBLE);
            forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn);
            forbidButton.setSelected(true);
            if (isManager) {
                forbidButton.setOnClickListener(v -> onEmptySeatClick(v));
            } else {
                forbidButton.setOnClickListener(null);
            }
        } else {
            if (forbidButton != null) {
                forbidButton.setVisibility(INVISIBLE);
            }
        }
    }

    private static void onEmptySeatClick(View view) {
        AppUtils.showToast(R.string.chat_room_empty_seat_fail);
    }

    /**
     * Sets up the forbid button for a seated member after updateForbidButton has applied the
     * room-wide state. Forbid state 1 shows the button: the apply-cancel image if the member has
     * applied to cancel, else the selected forbid image. For any other state, the owner or room
     * creator sees an unselected button; others see it only when the room state is 1 and the
     * forbid state is non-zero. The listener set at the end replaces any set by
     * updateForbidButton.
     */
    @Override
    public void onPause() {
        updateForbidButton();
        if (seat == null || (seat != null && !(seat instanceof RoomMember))) {
            return;
        }
        final RoomMember member = (RoomMember) seat;
        inflateStub(R.id.stub_chat_room_seat_forbid_btn);
        if (member.getForbidState() == 1) {
            forbidButton.setVisibility(VISIBLE);
            if (member.isCancelForbidApplied()) {
                forbidButton.setImageResource(R.drawable.chat_room_seat_apply_cancel_forbid_btn);
            } else {
                forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn);
                forbidButton.setSelected(true);
            }
        } else {
            if (forbidButton != null) {
                if (isManager || ChatRoomManager.isRoomCreator(MasterManager.getMasterId())) {
                    forbidButton.setVisibility(VISIBLE);
                    forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn);
                    forbidButton.setSelected(false);
                } else {
                    if (ChatRoomManager.getRoomState() == 1 && member.getForbidState() != 0) {
                        forbidButton.setVisibility(VISIBLE);
                        forbidButton.setImageResource(R.drawable.chat_room_seat_forbid_btn);
                        forbidButton.setSelected(false);
                    } else {
                        forbidButton.setVisibility(INVISIBLE);
                    }
                }
            }
        }
        if (forbidButton != null) {
            forbidButton.setOnClickListener(v -> onForbidClick(member, v));
        }
    }

    /**
     * Owners and the creator toggle the member's forbid through updateSeatTimer; for example,
     * state 1 sends 0 and state 0 sends 1. Anyone else acts only on their own seat, either
     * applying to cancel the forbid or withdrawing an earlier application.
     */
    private void onForbidClick(RoomMember member, View view) {
        if (isManager || ChatRoomManager.isRoomCreator(MasterManager.getMasterId())) {
            int timer = member.getForbidState() == 1 ? 0 : 1;//禁言或开麦
            ChatRoomManager.updateSeatTimer(member.getUserId(), timer);
        } else {
            if (member.getUserId() == MasterManager.getMasterId()) {
                if (!member.isCancelForbidApplied()) {
                    ChatRoomApi.applyCancelForbid();
                } else {
                    ChatRoomApi.unApplyCancelForbidSpeak();
                }
            }
        }
    }

    /**
     * Drives the solo button for a seated member; empty seats just hide it. A solo member gets a
     * visible solo button, and for the owner or room creator the forbid button is set GONE. For a
     * non-solo member, an already inflated solo button is hidden and unwired. The forbid button is
     * then shown when forbid control is enabled or the viewer is owner or creator.
     */
    @Override
    public void onResume() {
        if (seat == null || (seat != null && !(seat instanceof RoomMember))) {
            hideView(soloButton);
            return;
        }
        final RoomMember member = (RoomMember) seat;
        if (member.isSolo()) {
            inflateStub(R.id.stub_chat_room_seat_solo);
            soloButton.setImageResource(R.drawable.icon_chat_room_seat_solo);
            soloButton.setVisibility(VISIBLE);
            if (isManager || ChatRoomManager.isRoomCreator(MasterManager.getMasterId())) {
                inflateStub(R.id.stub_chat_room_seat_forbid_btn);
                forbidButton.setVisibility(GONE);
            }
            soloButton.setOnClickListener(v -> onSoloClick(member, v));
        } else {
            if (soloButton != null) {
                soloButton.setVisibility(GONE);
                soloButton.setOnClickListener(null);
                inflateStub(R.id.stub_chat_room_seat_forbid_btn);
                if (ChatRoomManager.isForbidControlEnabled()) {
                    forbidButton.setVisibility(VISIBLE);
                } else {
                    if (isManager || ChatRoomManager.isRoomCreator(MasterManager.getMasterId())) {
                        forbidButton.setVisibility(VISIBLE);
                    } else {
                        forbidButton.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Only shows a toast: one message on the user's own seat, otherwise the member's name followed
     * by the solo-mode text.
     */
    private void onSoloClick(RoomMember member, View view) {
        if (member.getUserId() == MasterManager.getMasterId()) {
            AppUtils.showToast(R.string.chat_room_solo_in_solo);
        } else {
            AppUtils.showToast(TextUtils.concat(member.getName(), getContext().getString(R.string.chat_room_solo_open_mode)));
        }
    }

    /**
     * Shows the countdown only when the room state is 1, the member's forbid state is 0 and
     * elapsed time is below the limit. For example, elapsed 30 with limit 60 starts it from the
     * recorded start time with limit 60. Otherwise an inflated countdown is hidden and stopped.
     */
    @Override
    public void onAnimationStart() {
        if (seat == null || (seat != null && !(seat instanceof RoomMember))) {
            hideView(timeLimitView);
            return;
        }
        final RoomMember member = (RoomMember) seat;
        if (ChatRoomManager.getRoomState() == 1 && member.getForbidState() == 0 && member.getTimeLimit().getElapsedTime() < member.getTimeLimit().getLimitTime()) {
            inflateStub(R.id.stub_chat_room_seat_time_limit);
            timeLimitView.setVisibility(VISIBLE);
            timeLimitView.setTimeLimitAndStart(member.getTimeLimit().getStartTime(), member.getTimeLimit().getLimitTime());
        } else {
            if (timeLimitView != null) {
                timeLimitView.setVisibility(GONE);
                timeLimitView.stopCountdown();
            }
        }
    }

    /**
     * Mirrors the member's dice state from SeatStateCache: state 1 shows the rolling animation,
     * state 2 shows the image for the rolled point, and other states hide both views. An empty
     * seat or no cached state hides both and returns.
     */
    @Override
    public void onDetach() {
        if (seat == null || (seat != null && !(seat instanceof RoomMember))) {
            hideView(diceAnimView);
            hideView(diceResultView);
            return;
        }
        RoomMember member = (RoomMember) seat;
        DiceState seatDiceState = SeatStateCache.getSeat(member.getUserId());
        if (seatDiceState == null) {
            hideView(diceAnimView);
            hideView(diceResultView);
            return;
        }
        if (seatDiceState.getState() == 1) {
            inflateStub(R.id.stub_chat_room_seat_dice);
            diceAnimView.setVisibility(VISIBLE);
            diceResultView.setVisibility(GONE);
        } else if (seatDiceState.getState() == 2) {
            inflateStub(R.id.stub_chat_room_seat_dice);
            diceAnimView.setVisibility(GONE);
            diceResultView.setVisibility(VISIBLE);
            diceResultView.setImageResource(RoomHelper.getDiceResourceId(seatDiceState.getPoint()));
        } else {
            if (diceAnimView != null) {
                diceAnimView.setVisibility(GONE);
                diceResultView.setVisibility(GONE);
            }
        }
        // The animation drawable is set on first use, then started or stopped to match visibility,
        // so a GONE dice view does not keep animating; an INVISIBLE one is left as it is.
        if (diceAnimView != null) {
            AnimationDrawable animation = (AnimationDrawable) diceAnimView.getDrawable();
            if (animation == null) {
                diceAnimView.setImageResource(R.drawable.anim_list_chat_room_dice);
                animation = (AnimationDrawable) diceAnimView.getDrawable();
            }
            if (diceAnimView.getVisibility() == VISIBLE && !animation.isRunning()) {
                animation.start();
            } else if (diceAnimView.getVisibility() == GONE && animation.isRunning()) {
                animation.stop();
            }
        }
    }

    /**
     * Receives the card and honor requested in updateNameView. Errors and completion are ignored,
     * and the subscription handle is not kept.
     */
    @Override
    public void onNext(Combo2<UserCard, UserHonor> combo) {
        bindUserInfo(combo);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    /**
     * 对麦序的一些处理
     */
    public class SeatGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Seat and owner flag as they were at bind time. They shadow the outer fields, so
         * isOccupied and the dice check read the view's current state while the menus use this
         * snapshot.
         */
        private SeatData seat;
        private boolean isManager;

        public SeatGestureListener(SeatData seat, boolean isManager) {
            this.seat = seat;
            this.isManager = isManager;
        }

        /**
         * Opens the room menu for the bound member; the last argument is whether that member is
         * the room owner.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (isOccupied() && seat != null && seat instanceof RoomMember) {
                RoomMember member = (RoomMember) seat;
                if (ChatRoomManager.isRoomOwner(member.getUserId())) {
                    RoomHelper.showRoomMenu(getContext(), member.getUserId(), true);
                } else {
                    RoomHelper.showRoomMenu(getContext(), ((RoomMember) seat).getUserId(), false);
                }
            }
        }

        /**
         * On an occupied seat, a tap starts a dice game only when an owner or creator taps the
         * view tagged 1 in dice mode while its result is showing and its member is the current
         * seat's user; any other tap opens the member's room widget. On an empty seat, a non-owner
         * goes through the cooldown check and up-seat request, and an owner gets the unlocked seat
         * menu. The tap is always reported handled.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isOccupied()) {
                if (seat != null) {
                    //房主点击头像弹出房间菜单-如果是掷色子，房主点击头像掷
                    if ((BaseSeatView.this.isManager || ChatRoomManager.isRoomCreator(MasterManager.getMasterId()))
                            && diceResultView != null && ChatRoomManager.isDiceMode() && diceResultView.getVisibility() == VISIBLE
                            && (int) getTag() == 1 && ((RoomMember) BaseSeatView.this.seat).getUserId() == ChatRoomManager.getCurrentSeat().getUserId()) {
                        ChatRoomApi.playDiceGame(1);
                    } else {
                        RoomHelper.showRoomWidget(getContext(), ((RoomMember) seat).getUserId());
                    }
                }
            } else {
                if (!BaseSeatView.this.isManager) {
                    int cannotUpSeatTimer = ChatRoomManagers.getMusicManager().getUpSeatCooldown();
                    if (cannotUpSeatTimer > 0) {
                        AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), cannotUpSeatTimer));
                        return true;
                    }
                    requestUpSeat(null, (int) getTag());
                } else {
                    showSeatActionDialog(false, (int) getTag());
                }
            }
            return true;
        }

        /**
         * Claiming the down event makes the detector's onTouchEvent return true, so onAvatarTouch
         * consumes it and the later taps and long presses reach this listener.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /** Shows a member on this seat. */
    public void bindMember(RoomMember member, ImageOptions imageOptions) {
        bindData(member, imageOptions);
    }
}
