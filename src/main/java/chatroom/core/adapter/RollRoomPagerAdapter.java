/*
 * Pages through recommended rooms; each page shows the room's details and a five-second circular
 * countdown. Page views and their RoomPageHolder are cached by position in holders and reused when
 * that position is instantiated again. The host pager must call onPageSelected when a page becomes
 * current. That call stops the shared ElapsedTimer, resets the page's ring and restarts the timer.
 * Ticks update only currentHolder, and at 5000 they hide the ring and call onCountdownFinished.
 * preloadAdjacent resets the pages on either side, and stopCountdown halts the timer.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.RoomHelper;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomTopicLabel;

import call.session.ElapsedTimer;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.config.GradeLevelTable;
import common.widget.CircleProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐房间滑动adapter
 */
public class RollRoomPagerAdapter extends PagerAdapter {
    /**
     * Holders keyed by page position. Entries are only ever added, so a position keeps its
     * inflated view across destroyItem and instantiateItem.
     */
    private Map<Integer, RoomPageHolder> holders;
    private Context context;
    private LayoutInflater inflater;
    private List<RoomInfo> rooms;
    private ImageOptions imageOptions;
    private RoomPageListener pageListener;
    /**
     * The last position passed to onPageSelected. It starts at 0, so the page instantiated at
     * position 0 can start its own countdown from instantiateItem.
     */
    private int currentPosition;
    /**
     * Created on the first startCountdown and reused after that. Its single listener reads
     * currentHolder on every tick.
     */
    private ElapsedTimer countdownTimer;
    /**
     * The page whose ring the timer drives; it stays null while the selected position has no
     * holder.
     */
    private RoomPageHolder currentHolder;
    /**
     * While this is null, bindRookieLevel hides the rookie badge.
     */
    private GradeLevelTable levelCalculator;

    /**
     * Callbacks to the host. onCountdownFinished runs inside the UI-thread runnable once a page's
     * ring reaches 5000. onRoomClick runs when the page of a named room is tapped.
     */
    public interface RoomPageListener {
        void onCountdownFinished();
        void onRoomClick(RoomInfo room);
    }

    public RollRoomPagerAdapter(Context context, List<RoomInfo> rooms, RoomPageListener pageListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rooms = rooms;
        this.pageListener = pageListener;
        this.holders = new HashMap<>();
    }

    /**
     * 重置当前页面相邻两边页面的倒计时状态
     */
    public void preloadAdjacent(int pos) {
        // Resets the page on each side, so a neighbour swiped into view shows a full ring at "5"
        // rather than wherever its last countdown stopped. Neighbours that have no holder are
        // skipped.
        RoomPageHolder right = holders.get(pos + 1);
        if (right != null) {
            resetHolderState(right);
        }
        RoomPageHolder left = holders.get(pos - 1);
        if (left != null) {
            resetHolderState(left);
        }
    }

    /**
     * 选中页面后重新开始该页面的倒计时
     */
    public void onPageSelected(int position) {
        // Stopping first keeps the single timer from driving two pages at once. stopCountdown also
        // resets the timer, so the new page counts from tick 0.
        stopCountdown();

        RoomPageHolder holder = holders.get(position);
        currentHolder = holder;

        // If this position has no holder yet, no timer starts. instantiateItem calls this method
        // again when it creates that position.
        if (holder != null) {
            // 重置倒计时状态
            resetHolderState(holder);
            startCountdown();
        }

        // Recorded even when there is no holder, because instantiateItem compares against it.
        currentPosition = position;
    }

    //倒计时
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new ElapsedTimer(50);
            countdownTimer.setListener(new ElapsedTimer.TimerListener() {
                @Override
                public void onTick(String elapsedTime, int ticks) {
                    if (currentHolder != null) {
                        // Progress is ticks × 50 on the 0–5000 scale that resetHolderState sets.
                        // Tick 46 gives 2300, so the text reads 5 − 2 = 3; tick 100 gives 5000 and
                        // the text reads "0".
                        final int progress = ticks * 50;
                        final RoomPageHolder tickHolder = currentHolder;
                        // The timer is stopped from inside its own tick at the end of the
                        // countdown. The last update below still runs because progress and the
                        // holder were captured first.
                        if (progress >= 5000) {
                            stopCountdown();
                        }

                        // The views are touched only inside this Runnable, which
                        // Dispatcher.runOnUiThread posts.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The holder is taken when the tick fired. A page change in
                                // between drops this update.
                                if (tickHolder != currentHolder) {
                                    return;
                                }
                                tickHolder.progressBar.setProgress(progress);
                                tickHolder.countdownText.setText(String.valueOf(5 - progress / 1000));

                                // At the end of the countdown the ring is hidden and the listener
                                // is told. If the page changed before this runs, both steps are
                                // skipped by the check above.
                                if (progress >= 5000) {
                                    tickHolder.progressContainer.setVisibility(View.INVISIBLE);
                                    if (pageListener != null) {
                                        pageListener.onCountdownFinished();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        // start is called on every selection; the reset in stopCountdown beforehand makes the tick
        // count begin again.
        countdownTimer.start();
    }

    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer.reset();
        }
    }

    @Override
    public int getCount() {
        // rooms must be non-null here.
        return rooms.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key is the root view itself, because instantiateItem returns either the
        // holder's root or the freshly inflated view.
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; its holder stays in holders for reuse.
        if (holders.get(position) != null) {
            container.removeView(holders.get(position).root);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager drop and recreate every page on
        // notifyDataSetChanged, and the recreated pages go through the holder cache by position.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An empty list yields a null page object.
        if (rooms != null && rooms.size() == 0) {
            return null;
        }

        final RoomInfo room = rooms.get(position);
        RoomPageHolder holder = holders.get(position);

        // A cached page has only its countdown ring and avatar refreshed. Every other field keeps
        // what was bound when the page was first created, even if the room at this position has
        // since changed.
        if (holder != null) {
            resetHolderState(holder);
            bindAvatar(holder, room);
            container.addView(holder.root);
            return holder.root;
        }

        View view = inflater.inflate(R.layout.item_room_recommend_page, container, false);
        holder = new RoomPageHolder(view);
        holders.put(position, holder);

        // A room with no name becomes a bare page: its video, gaming and category views are
        // hidden, it gets no click listener and nothing else is bound.
        if (TextUtils.isEmpty(room.getName())) {
            holder.videoIcon.setVisibility(View.GONE);
            holder.gamingIcon.setVisibility(View.GONE);
            holder.categoryBadge.setVisibility(View.GONE);
        } else {
            //房间点击
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pageListener != null) {
                        pageListener.onRoomClick(room);
                    }
                }
            });

            final RoomPageHolder originHolder = holder;
            // Order matters here: bindOnlineCount reads the visibility that bindCategoryBadge and
            // bindSubtitle leave, to choose its padding.
            resetHolderState(originHolder);
            bindCategoryBadge(originHolder, room);
            bindSubtitle(originHolder, room);
            bindOnlineCount(originHolder, room.getOnlineCount());
            bindName(originHolder, room);
            bindAvatar(originHolder, room);
            bindRookieLevel(originHolder, room);
            bindCategoryTag(originHolder, room);
            bindLockIcon(originHolder, room.getLockState());
            bindGamingIcon(originHolder, room.getGameState());
            bindVideoIcon(originHolder, room.isVideoRoom());
            bindLocation(originHolder, room);
            bindGenderCounts(originHolder, room);
        }

        container.addView(view);

        // Starts the countdown for the current position when no holder existed at selection time,
        // for example the very first page at the default position 0.
        if (currentPosition == position && currentHolder == null) {
            onPageSelected(position);
        }

        return view;
    }

    /**
     * Returns the ring to full (visible, max 5000, progress 0, text "5"), matching the tick
     * arithmetic in startCountdown.
     */
    private void resetHolderState(RoomPageHolder holder) {
        holder.progressContainer.setVisibility(View.VISIBLE);
        holder.progressBar.setMaxProgress(5000);
        holder.progressBar.setProgress(0);
        holder.countdownText.setText("5");
    }

    private void bindName(RoomPageHolder holder, RoomInfo room) {
        String roomName = room.getName();
        // A non-null name is trimmed and a null one passes through as is. ParseIOSEmoji then
        // builds a SpannableStringBuilder with small emoji.
        if (roomName != null) {
            roomName = roomName.trim();
        }
        SpannableStringBuilder faceStr = ParseIOSEmoji.getContainFaceString(context,
                roomName, ParseIOSEmoji.EmojiType.SMALL);
        holder.nameText.setText(faceStr);
    }

    private void bindCategoryBadge(RoomPageHolder holder, RoomInfo room) {
        RoomTopicLabel topicLabel = room.getTopicLabel();

        if (topicLabel != null) {
            holder.categoryBadge.setVisibility(View.VISIBLE);
            holder.categoryBadge.setText(topicLabel.getName());
            holder.categoryBadge.setTextColor(RoomHelper.parseColor(topicLabel.getColor()));

            // mutate gives this view its own drawable state, so the stroke colour set next does
            // not carry over to other views that share the same background resource. The cast
            // expects the layout's background to be a GradientDrawable.
            GradientDrawable background = (GradientDrawable) holder.categoryBadge.getBackground().mutate();
            background.setStroke(ViewHelper.dp2px(context, 0.5f),
                    RoomHelper.parseColor(topicLabel.getColor()));
        } else {
            holder.categoryBadge.setVisibility(View.GONE);
        }
    }

    private void bindSubtitle(RoomPageHolder holder, RoomInfo room) {
        RoomTopicLabel topicLabel = room.getTopicLabel();
        // With no topic label, the subtitle keeps whatever visibility and text the layout or an
        // earlier binding gave it.
        if (topicLabel == null) {
            return;
        }

        String description = topicLabel.getDescription();
        if (!TextUtils.isEmpty(description)) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            SpannableStringBuilder faceStr = ParseIOSEmoji.getContainFaceString(
                    context, description.trim(), ParseIOSEmoji.EmojiType.SMALL);
            holder.subtitleText.setText(faceStr);
        } else {
            // Falls back to the room's own description. An empty one is replaced by a random text
            // stored on the RoomInfo, so rebinding the same object shows the same text.
            if (TextUtils.isEmpty(room.getDescription())) {
                room.setDescription(RoomHelper.randomDescription(context));
            }
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(room.getDescription());
        }
    }

    private void bindOnlineCount(RoomPageHolder holder, int onlineCount) {
        // When there is at least one member, the count gets 5dp of left padding if the badge or
        // subtitle is visible, and none otherwise. Whichever branch runs, the final statement of
        // the method leaves the count view GONE, while its text and padding are still set.
        if (onlineCount > 0) {
            holder.onlineCountText.setVisibility(View.VISIBLE);
            holder.onlineCountText.setText(onlineCount + "人");

            if (holder.subtitleText.getVisibility() == View.VISIBLE ||
                    holder.categoryBadge.getVisibility() == View.VISIBLE) {
                holder.onlineCountText.setPadding(ViewHelper.dp2px(context, 5), 0, 0, 0);
            } else {
                holder.onlineCountText.setPadding(ViewHelper.dp2px(context, 0), 0, 0, 0);
            }
        } else {
            holder.onlineCountText.setVisibility(View.GONE);
        }

        // 隐藏人数显示
        holder.onlineCountText.setVisibility(View.GONE);
    }

    private void bindAvatar(RoomPageHolder holder, final RoomInfo room) {
        // The room id is narrowed to int for the loader. Tapping the avatar opens the room's
        // offline info screen, which is separate from the page-wide click.
        AvatarImageLoader.displayAvatar((int) room.getRoomId(), holder.avatar, imageOptions);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomOfflineInfoUI.start(context, (int) room.getRoomId());
            }
        });
    }

    private void bindRookieLevel(RoomPageHolder holder, RoomInfo room) {
        // The badge shows only for rooms with tag type 0 whose computed grade is below the server
        // ROOKIE_LEVEL (default 5). With the default, grade 3 shows the badge and grade 5 hides
        // it. A grade value of -1 or a missing levelCalculator hides it.
        if (room.getGradeValue() == -1 || levelCalculator == null) {
            holder.rookieBadge.setVisibility(View.GONE);
        } else {
            if (room.getTagType() == 0) {
                int privateChatLevel = levelCalculator.gradeOf(room.getGradeValue());
                int rookieLevel = ServerConfig.getInteger(
                        ServerConfig.ROOKIE_LEVEL, 5);
                if (privateChatLevel < rookieLevel) {
                    holder.rookieBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.rookieBadge.setVisibility(View.GONE);
                }
            } else {
                holder.rookieBadge.setVisibility(View.GONE);
            }
        }
    }

    private void bindLocation(RoomPageHolder holder, RoomInfo room) {
        if (TextUtils.isEmpty(room.getLocation())) {
            holder.locationText.setVisibility(View.GONE);
        } else {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(room.getLocation());
        }
    }

    private void bindLockIcon(RoomPageHolder holder, int lockStatus) {
        // State 0 and any unknown state hide the icon; states 1 through 4 each select one of four
        // icons.
        switch (lockStatus) {
            case 0:
                holder.lockIcon.setVisibility(View.GONE);
                break;

            case 1:
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(R.drawable.icon_chat_room_lock_drakblue);
                break;

            case 2:
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(R.drawable.icon_chat_room_member_drakblue);
                break;

            case 3:
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(R.drawable.icon_chat_room_friend_drakblue);
                break;

            case 4:
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.lockIcon.setImageResource(R.drawable.icon_chat_room_invite_drakblue);
                break;

            default:
                holder.lockIcon.setVisibility(View.GONE);
                break;
        }
    }

    private void bindGamingIcon(RoomPageHolder holder, int gamingStatus) {
        if (gamingStatus == 1) {
            holder.gamingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.gamingIcon.setVisibility(View.GONE);
        }
    }

    private void bindVideoIcon(RoomPageHolder holder, boolean videoRoom) {
        if (videoRoom) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }
    }

    private void bindCategoryTag(RoomPageHolder holder, RoomInfo room) {
        // Tag types 1 to 6 map to six string resources; any other value hides the tag.
        if (room.getTagType() == 1) {
            holder.categoryTag.setVisibility(View.VISIBLE);
            holder.categoryTag.setText(R.string.chat_room_tag_official);
        } else if (room.getTagType() == 2) {
            holder.categoryTag.setVisibility(View.VISIBLE);
            holder.categoryTag.setText(R.string.chat_room_tag_recommend);
        } else if (room.getTagType() == 3) {
            holder.categoryTag.setVisibility(View.VISIBLE);
            holder.categoryTag.setText(R.string.chat_room_tag_activity);
        } else if (room.getTagType() == 4) {
            holder.categoryTag.setVisibility(View.VISIBLE);
            holder.categoryTag.setText(R.string.chat_room_tag_friend);
        } else if (room.getTagType() == 5) {
            holder.categoryTag.setVisibility(View.VISIBLE);
            holder.categoryTag.setText(R.string.chat_room_tag_member);
        } else if (room.getTagType() == 6) {
            holder.categoryTag.setVisibility(View.VISIBLE);
            holder.categoryTag.setText(R.string.chat_room_tag_favorite);
        } else {
            holder.categoryTag.setVisibility(View.GONE);
        }
    }

    private void bindGenderCounts(RoomPageHolder holder, RoomInfo room) {
        // Gender counts appear only for rooms with lock state 0.
        if (room.getLockState() == 0) {
            // With at most one member online, the counts come from a user card fetched with the
            // room id. Otherwise the room's own male and female counts are shown.
            if (room.getOnlineCount() <= 1) {
                //获取创建者个人信息
                UserCardLoader.getUserCard((int) room.getRoomId(), new Callback() {
                    @Override
                    public void onCallback(int type, int result, Object obj) {
                        onUserCard(type, result, (UserCard) obj);
                    }

                    public void onUserCard(int type, int result, final UserCard card) {
                        // A result of -1 or a missing card leaves the count views as they were,
                        // and so does a timeout.
                        if (-1 == result || card == null) {
                            return;
                        }

                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Gender type 2 gives 0 male and 1 female; any other type gives 1
                                // male and 0 female. The side with zero is hidden.
                                int maleCount = 1, femaleCount = 0;
                                if (2 != card.getGenderType()) {
                                    maleCount = 1;
                                    femaleCount = 0;
                                } else {
                                    maleCount = 0;
                                    femaleCount = 1;
                                }

                                holder.maleCountText.setVisibility(maleCount == 0 ? View.GONE : View.VISIBLE);
                                holder.femaleCountText.setVisibility(femaleCount == 0 ? View.GONE : View.VISIBLE);
                                holder.maleCountText.setText(String.format("%d", maleCount));
                                holder.femaleCountText.setText(String.format("%d", femaleCount));
                            }
                        });
                    }

                    @Override
                    public void onTimeout(int type) {

                    }
                });
            } else {
                holder.maleCountText.setVisibility(View.VISIBLE);
                holder.femaleCountText.setVisibility(View.VISIBLE);
                holder.maleCountText.setText(String.format("%d", room.getMaleCount()));
                holder.femaleCountText.setText(String.format("%d", room.getFemaleCount()));
            }

        } else {
            holder.maleCountText.setVisibility(View.GONE);
            holder.femaleCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Holds every view a room page binds; they are looked up once when the page is inflated.
     */
    public static class RoomPageHolder {
        public View root;
        public RecyclingImageView avatar;
        public TextView rookieBadge;
        public ImageView videoIcon;
        public ImageView gamingIcon;
        public ImageView lockIcon;
        public TextView nameText;
        public TextView locationText;
        public TextView categoryBadge;
        public TextView subtitleText;
        public TextView onlineCountText;
        public TextView maleCountText;
        public TextView femaleCountText;
        public TextView categoryTag;
        public View progressContainer;
        public CircleProgressBar progressBar;
        public TextView countdownText;

        public RoomPageHolder(View view) {
            root = view;
            progressContainer = view.findViewById(R.id.chat_room_list_item_progressview);
            avatar = (RecyclingImageView) view.findViewById(R.id.chat_room_list_item_avatar);
            rookieBadge = (TextView) view.findViewById(R.id.chat_room_list_item_rookie);
            lockIcon = (ImageView) view.findViewById(R.id.chat_room_list_item_lock_icon);
            gamingIcon = (ImageView) view.findViewById(R.id.chat_room_list_item_gaming_icon);
            videoIcon = (ImageView) view.findViewById(R.id.chat_room_list_item_video_icon);
            nameText = (TextView) view.findViewById(R.id.chat_room_list_item_name);
            locationText = (TextView) view.findViewById(R.id.chat_room_list_item_location);
            categoryBadge = (TextView) view.findViewById(R.id.chat_room_list_item_topic_label);
            subtitleText = (TextView) view.findViewById(R.id.chat_room_list_item_description);
            categoryTag = (TextView) view.findViewById(R.id.chat_room_list_item_tag);
            progressBar = (CircleProgressBar) view.findViewById(R.id.chat_room_list_item_bar_circle);
            countdownText = (TextView) view.findViewById(R.id.chat_room_list_item_number);
            onlineCountText = (TextView) view.findViewById(R.id.chat_room_list_item_online_number);
            maleCountText = (TextView) view.findViewById(R.id.chat_room_list_item_num_male);
            femaleCountText = (TextView) view.findViewById(R.id.chat_room_list_item_num_female);
        }
    }
}
