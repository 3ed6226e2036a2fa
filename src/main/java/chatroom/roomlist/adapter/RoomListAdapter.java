/*
 * Turns a list of RoomInfo records into chat-room rows for an AbsListView, choosing one of three
 * row layouts per item: a random-room layout, a music layout for room mode 1, and a plain layout.
 * getRoomView inflates or reuses a row, keeps its holder under a keyed view tag, and then fills it
 * through bindAvatar and bindRoomItem, which fans out to the private bind helpers for name,
 * description, badges, labels, icons and the count block. Unloaded rooms tagged 4 or 6 first show
 * a placeholder and fetch their data through ChatRoomWebApi; the callback copies the result into
 * the list's RoomInfo on the UI thread and rebinds only if the holder still shows that room. A
 * room with id 0, or a failed fetch, is removed through RoomListCenter and a list message is sent
 * so the list can refresh.
 */
package chatroom.roomlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.ChatRoomWebApi;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.ChatRoomSettings;
import chatroom.core.manager.RoomHelper;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomTopicLabel;
import chatroom.roomlist.manager.RoomListCenter;
import chatroom.roomlist.widget.GradientTextView;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.cache.OperationGuard;
import common.config.GradeLevelTable;
import common.settings.UserSettings;
import common.ui.BaseListAdapter;

import gift.image.GiftImages;

import java.util.ArrayList;

public class RoomListAdapter extends BaseListAdapter {
    private boolean hasHeader = false;
    private int listMode;
    /**
     * Only the value 1 turns on the first-row guide message and the settings-based choice of what
     * the count block shows.
     */
    private int roomType;

    /**
     * One shared set of avatar options built in the constructor and passed to every
     * AvatarImageLoader call.
     */
    private ImageOptions imageOptions;
    /**
     * May be null; bindRookieBadge hides the rookie icon when it is, so no level lookup runs
     * without a table.
     */
    private GradeLevelTable levelConfigTable;

    /**
     * Starts with an empty backing list; rows appear once the base adapter is given data. The
     * avatar options give 4dp rounded corners and use the same failure drawable while loading and
     * on error, so a row never shows a blank avatar slot.
     */
    public RoomListAdapter(Context context, int roomType) {
        super(context, new ArrayList<>());
        this.roomType = roomType;
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isRounded(true);
        optionsBuilder.RoundedType(ImageOptions.RoundedType.Corner);
        optionsBuilder.RoundedRadius(ViewHelper.dp2px(getContext(), 4));
        optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = optionsBuilder.build();
        levelConfigTable = ConfigTableManager.getConfigTable(GradeLevelTable.class);
    }

    public void setDisplayOptions(boolean hasHeader, int listMode){
        this.hasHeader = hasHeader;
        this.listMode = listMode;
    }

    /**
     * Must cover every value getItemViewType returns (0, 1 and 2), since ListView keeps a separate
     * recycle pool per type and expects types below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Type order: a null item is 0; a random room or the fixed id 2147000001 is 2, checked before
     * room mode; room mode 1 is 1; anything else is 0. For example, a random room with mode 1
     * still gets type 2, so it uses the random layout rather than the music one.
     */
    @Override
    public int getItemViewType(int position) {
        RoomInfo roomInfo = (RoomInfo) getItem(position);
        if (roomInfo == null) {
            return 0;
        } else {
            if (roomInfo.isRandomRoom() || roomInfo.getRoomId() == 2147000001L) {
                return 2;
            } else {
                if (roomInfo.getRoomMode() == 1) {
                    return 1;
                }
            }
        }
        return 0;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getRoomView((RoomInfo) item, position, convertView, parent);
    }

    /**
     * Chooses the row type, gets a holder either by inflating a fresh layout or by reusing the
     * recycled view's holder, binds the avatar and the room fields, and finally tags the view with
     * the room id and fixes its height. The holder lives under the keyed tag
     * chat_room_list_item_praise_rank, while the plain tag holds the room id.
     */
    public View getRoomView(final RoomInfo room, final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Keeps a non-random room in mode 1 on the music layout, so the random layout takes
        // precedence and every other mode-1 item is type 1.
        if (2 != type && room != null && room.getRoomMode() == 1) {
            type = 1;
        }

        if (convertView == null) {
            if (type == 1) {
                convertView = getLayoutInflater().inflate(R.layout.item_online_room_list_music, null, false);
                MusicRoomViewHolder viewHolder = new MusicRoomViewHolder(convertView);
                // The holder records which room it shows; bindIfSameRoom compares this id after an
                // asynchronous fetch to decide whether the row may still be rebound.
                viewHolder.roomId = room.getRoomId();
                convertView.setTag(R.id.chat_room_list_item_praise_rank, viewHolder);
                bindAvatar(viewHolder, room);
                bindMusicItem(viewHolder, room);

            } else if (type == 0) {
                convertView = getLayoutInflater().inflate(R.layout.item_online_room_list, null, false);
                PlainRoomViewHolder viewHolder = new PlainRoomViewHolder(convertView);
                viewHolder.roomId = room.getRoomId();
                bindAvatar(viewHolder, room);
                bindPlainItem(viewHolder, room);
                convertView.setTag(R.id.chat_room_list_item_praise_rank, viewHolder);

            } else if (type == 2) {
                convertView = getLayoutInflater().inflate(R.layout.item_online_room_list_random, null, false);
                RandomRoomViewHolder viewHolder = new RandomRoomViewHolder(convertView);
                viewHolder.roomId = room.getRoomId();
                // Random rows get only the avatar and gradient name; none of the bindRoomItem
                // fields are filled for them.
                bindAvatar(viewHolder, room);
                convertView.setTag(R.id.chat_room_list_item_praise_rank, viewHolder);
            }

            // The guide message goes out only for a freshly inflated first row, and only when all
            // four conditions hold at that moment; a recycled view at position 0 does not trigger
            // it.
            if (position == 0 && UserSettings.isFirstShowRoomListGuide() && roomType == 1 && OperationGuard.isBlocked()) {
                View anchorView = convertView;
                // Waits for the first global layout so the message is sent once the row has been
                // measured and placed; the listener removes itself inside the callback, so it
                // fires only once for this view.
                anchorView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                MessageProxy.sendMessageDelay(40000044, 0, room, 0L);
                                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        } else {

            // A recycled view may carry a holder of another item type; re-inflate it when the type does not match
            try {
                if (type == 1) {
                    MusicRoomViewHolder viewHolder;
                    if (convertView.getTag(R.id.chat_room_list_item_praise_rank) instanceof MusicRoomViewHolder) {
                        viewHolder = (MusicRoomViewHolder) convertView.getTag(R.id.chat_room_list_item_praise_rank);
                    } else {
                        convertView = getLayoutInflater().inflate(R.layout.item_online_room_list_music,
                                null, false);
                        viewHolder = new MusicRoomViewHolder(convertView);
                        convertView.setTag(R.id.chat_room_list_item_praise_rank, viewHolder);
                    }
                    // On reuse the fields are rebound before roomId is updated; if bindRoomItem
                    // starts a fetch, its callback runs later and compares against the id set
                    // here.
                    bindMusicItem(viewHolder, room);
                    viewHolder.roomId = room.getRoomId();
                    bindAvatar(viewHolder, room);

                } else if (type == 0) {
                    PlainRoomViewHolder viewHolder;
                    if (convertView.getTag(R.id.chat_room_list_item_praise_rank) instanceof PlainRoomViewHolder) {
                        viewHolder = (PlainRoomViewHolder) convertView.getTag(R.id.chat_room_list_item_praise_rank);
                    } else {
                        convertView = getLayoutInflater().inflate(R.layout.item_online_room_list,
                                null, false);
                        viewHolder = new PlainRoomViewHolder(convertView);
                        convertView.setTag(R.id.chat_room_list_item_praise_rank, viewHolder);
                    }
                    bindPlainItem(viewHolder, room);
                    viewHolder.roomId = room.getRoomId();
                    bindAvatar(viewHolder, room);

                } else {
                    RandomRoomViewHolder viewHolder;
                    if (convertView.getTag(R.id.chat_room_list_item_praise_rank) instanceof RandomRoomViewHolder) {
                        viewHolder = (RandomRoomViewHolder) convertView.getTag(R.id.chat_room_list_item_praise_rank);
                    } else {
                        convertView = getLayoutInflater().inflate(R.layout.item_online_room_list_random,
                                null, false);
                        viewHolder = new RandomRoomViewHolder(convertView);
                        // Unlike the other reuse branches, roomId is set here only when a new
                        // random holder is created, not when an existing one is reused.
                        viewHolder.roomId = room.getRoomId();
                        convertView.setTag(R.id.chat_room_list_item_praise_rank, viewHolder);
                    }
                    bindAvatar(viewHolder, room);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }



        }
        // The plain tag and the keyed holder tag are separate slots, so storing the room id here
        // does not replace the holder stored above.
        convertView.setTag(room.getRoomId());
        // Every row, whatever its type, is forced to full width and a fixed 90dp height.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewHelper.dp2px(getContext(),90)));
        return convertView;
    }

    /**
     * Plain and music rows bind the same fields; both route to bindRoomItem and differ only in the
     * flag they pass.
     */
    public void bindPlainItem(PlainRoomViewHolder viewHolder, RoomInfo room) {
        bindRoomItem(viewHolder, room, false);
    }

    public void bindMusicItem(MusicRoomViewHolder viewHolder, RoomInfo room) {
        bindRoomItem(viewHolder, room, true);
    }

    /**
     * Used for the rebind after a fetch, where the holder is known only by its base type.
     */
    public void bindBaseItem(RoomViewHolder viewHolder, RoomInfo room) {
        bindRoomItem(viewHolder, room, false);
    }

    /**
     * Binds all text, badges and icons of a room row in a fixed order, then picks what the count
     * block shows. Two early returns skip the normal binding: an id of 0 drops the room from the
     * list, and an unloaded room tagged 4 or 6 shows a placeholder while its details are fetched.
     */
    public void bindRoomItem(RoomViewHolder viewHolder, RoomInfo room, boolean isMusicType) {
        // A room with id 0 is removed from RoomListCenter and the list is told to refresh, and the
        // holder keeps its previous content.
        if (room.getRoomId() == 0) {
            RoomListCenter.removeRoom(room.getRoomId());
            MessageProxy.sendMessage(40120017, -1, true);
            return;
        }

        if (room != null && !room.isLoaded() &&
                (room.getRoomTag() == 6 || room.getRoomTag() == 4)) {
            // Placeholder state: only the name line shows, as the room id in the formatted string,
            // and the count is INVISIBLE rather than GONE so the row keeps its layout space.
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.nameText.setText(getContext().getString(R.string.chat_room_info_room_id_format, String.valueOf(room.getRoomId())));
            viewHolder.tagIcon.setVisibility(View.GONE);
            viewHolder.lockIcon.setVisibility(View.GONE);
            viewHolder.rookieIcon.setVisibility(View.GONE);
            viewHolder.locationText.setVisibility(View.GONE);
            viewHolder.topicLabelText.setVisibility(View.GONE);
            viewHolder.descriptionText.setVisibility(View.GONE);
            viewHolder.onlineCountText.setVisibility(View.INVISIBLE);
            // Maps the room tag to the fetch tab: tag 6 asks for tab 2 and tag 4 for tab 1.
            int tab = 6;
            if (room.getRoomTag() == 6) {
                tab = 2;
            } else if (room.getRoomTag() == 4) {
                tab = 1;
            }
            // The room id is narrowed to int for the web call; the result arrives in
            // bindFetchedRoom, which may run after this holder has been recycled for another room.
            ChatRoomWebApi.getRoomPropertyInfo((int) room.getRoomId(), tab, result -> bindFetchedRoom(room, viewHolder, result));
            return;
        }
        bindRoomName(viewHolder, room);
        bindDescription(viewHolder, room);
        bindRookieBadge(viewHolder, room);
        bindTopicLabel(viewHolder, room);
        showPowerIcon(viewHolder,room);
        bindWealthAndRank(viewHolder, room);
        bindTag(viewHolder, room);
        bindLockType(viewHolder, room.getLockType());
        bindLocation(viewHolder, room);
        hideBadges(viewHolder, room);
        bindMusicName(viewHolder, room);
        bindGiftOrTypeIcon(viewHolder, room);

        // Count source: 0 unless roomType is 1, in which case ChatRoomSettings decides. Only 1
        // shows the like count through bindOnlineCount; every other value, including 0, shows the
        // online count through bindAccompanyCount.
        int viewerCountType = 0;
        if (roomType == 1) {
            viewerCountType = ChatRoomSettings.resolveRoomStatus();
        }

        if (viewerCountType == 1) {
            bindOnlineCount(viewHolder, room.getLikeCount());
        } else if (viewerCountType == 2) {
            bindAccompanyCount(room, viewHolder, room.getOnlineCount());
        } else if (viewerCountType == 3) {
            bindAccompanyCount(room, viewHolder, room.getOnlineCount());
        } else {
            bindAccompanyCount(room, viewHolder, room.getOnlineCount());
        }
    }

    /**
     * Runs in the fetch callback. The fetched data is copied into the list's own RoomInfo on the UI
     * thread, together with the rebind, so later binds of this item see it. A failed or
     * unloaded result removes the room from RoomListCenter and sends the list message, so the
     * placeholder does not stay.
     */
    private void bindFetchedRoom(RoomInfo old, RoomViewHolder viewHolder, ApiResult result) {
        RoomInfo room = (RoomInfo) result.getData();
        if (result.isSuccess() && room != null && room.isLoaded()) {
            // The fetched copy always loses its lock type, so after copyFrom the rebind of this
            // row shows no lock icon.
            if (room.getLockType() != 0) {
                room.setLockType(0);
            }
            // Both the copy into the list's RoomInfo and the view update happen in one UI-thread
            // task, so the adapter's data and the rebind stay in step.
            Dispatcher.runOnUiThread(() -> {
                old.copyFrom(room);
                bindIfSameRoom(viewHolder,room,old);
            });
        } else {
            RoomListCenter.removeRoom(old.getRoomId());
            MessageProxy.sendMessage(40120017, -1, true);
        }
    }

    /**
     * The holder may have been recycled for a different room while the fetch was in flight;
     * rebinding only when its roomId still matches keeps the result from landing on the wrong row.
     * The rebind uses old, which now carries the copied data.
     */
    private void bindIfSameRoom(RoomViewHolder viewHolder,RoomInfo room,RoomInfo old){
        if (viewHolder.roomId == room.getRoomId()) {
            bindBaseItem(viewHolder, old);
        }
    }

    private void bindWealthAndRank(RoomViewHolder viewHolder, RoomInfo room) {
        RoomHelper.setPraiseIcon(viewHolder.praiseRankIcon, room);
        RoomHelper.setWealthIcon(viewHolder.wealthRankIcon, room);
    }

    /**
     * Only praise power 3 shows the power icon; any other value hides it.
     */
    private void showPowerIcon(RoomViewHolder viewHolder,RoomInfo roomInfo){
        if (roomInfo.getPraisePower() == 3) {
            viewHolder.powerIcon.setVisibility(View.VISIBLE);
        } else
            viewHolder.powerIcon.setVisibility(View.GONE);
    }

    /**
     * Both gender count views are hidden on every bind, whatever the room holds.
     */
    private void hideBadges(RoomViewHolder viewHolder, RoomInfo room) {
        viewHolder.maleCountText.setVisibility(View.GONE);
        viewHolder.femaleCountText.setVisibility(View.GONE);
    }

    /**
     * An empty or null name falls back to the room id as text; otherwise the trimmed name is
     * passed through the emoji parser so emoji codes render as small images.
     */
    private void bindRoomName(RoomViewHolder viewHolder, RoomInfo room) {
        viewHolder.nameText.setVisibility(View.VISIBLE);
        String roomName = room.getName();
        if (TextUtils.isEmpty(roomName)) {
            viewHolder.nameText.setText(String.valueOf(room.getRoomId()));
        } else {
            roomName = roomName.trim();
            SpannableStringBuilder name = ParseIOSEmoji.getContainFaceString(getContext(),
                    roomName, ParseIOSEmoji.EmojiType.SMALL);
            viewHolder.nameText.setText(name);
        }
    }

    /**
     * A topic label with a non-empty topic takes precedence over the description. Otherwise an
     * empty description is filled with a random text and stored back into the RoomInfo, so the
     * same text appears on later binds instead of a new one at each scroll.
     */
    private void bindDescription(RoomViewHolder viewHolder, RoomInfo roomInfo) {
        RoomTopicLabel roomTopicLabel = roomInfo.getTopicLabel();
        if (roomTopicLabel == null || TextUtils.isEmpty(roomTopicLabel.getTopic())) {
            if (TextUtils.isEmpty(roomInfo.getDescription())) {
                String topic = RoomHelper.randomDescription(getContext());
                roomInfo.setDescription(topic);
            }
            viewHolder.descriptionText.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setText(roomInfo.getDescription());
        } else {
            viewHolder.descriptionText.setVisibility(View.VISIBLE);
            SpannableStringBuilder description = ParseIOSEmoji.getContainFaceString(getContext(),
                    roomTopicLabel.getTopic().trim(), ParseIOSEmoji.EmojiType.SMALL);
            viewHolder.descriptionText.setText(description);
        }
    }

    /**
     * Clears the gift text, the type icon and the icon background first, since a recycled holder
     * may still show them from another room. After that, the first matching case wins: gift, then
     * scrawling, then room mode 1, then mode 2, then video.
     */
    private void bindGiftOrTypeIcon(RoomViewHolder viewHolder, RoomInfo room) {
        viewHolder.flowerCountText.setVisibility(View.GONE);
        viewHolder.typeIcon.setVisibility(View.GONE);
        viewHolder.iconLayout.setBackground(null);
        if (room.isShowGift()) {
            int productId;
            productId = room.getGiftProductId();
            // A room that shows a gift but has product id 0 ends up with nothing in this area. For
            // a gift titled "Rose" with count 3, the text reads "Rose(3)".
            if (productId != 0) {
                viewHolder.iconLayout.setBackgroundResource(R.drawable.bg_room_list_gift);
                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                viewHolder.flowerCountText.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder(String.valueOf(room.getGiftTitle()));
                builder.append("(").append(room.getGiftCount()).append(")");
                viewHolder.flowerCountText.setText(builder.toString());
                GiftImages.showProductIcon(productId, viewHolder.typeIcon);
            }
        } else if (room.isScrawling()) {
            viewHolder.iconLayout.setBackground(null);
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.chat_room_scrawl_icon);
        } else if (room.getRoomMode() == 1){
            viewHolder.iconLayout.setBackground(null);
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.icon_chat_room_music_tip);
        }else if (room.getRoomMode() == 2){
            viewHolder.iconLayout.setBackground(null);
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.icon_accompany_icon);
        }else if (room.isVideoRoom()) {
            viewHolder.iconLayout.setBackground(null);
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(R.drawable.icon_chat_room_video);

            // The video icon set above stays for video type 1 or an unknown type; types 2 and 3
            // replace it.
            if (room.getVideoType() == 1){
                viewHolder.typeIcon.setImageResource(R.drawable.icon_chat_room_video);
            }else if(room.getVideoType() == 2){
                viewHolder.typeIcon.setImageResource(R.drawable.icon_chat_room_video_movie);
            }else if (room.getVideoType() == 3){
                viewHolder.typeIcon.setImageResource(R.drawable.icon_chat_room_video_share_screen);
            }
        }
    }

    /**
     * Random rows and the fixed id 2147000001 use the same test as getItemViewType, which is what
     * guarantees the holder here is a RandomRoomViewHolder and that the cast holds. The loader is
     * told the current room before the avatar is drawn. Other rows also get a click listener on
     * the avatar that opens the offline info screen for the room.
     */
    private void bindAvatar(RoomViewHolder viewHolder, RoomInfo room) {
        if (room.isRandomRoom() || room.getRoomId() == 2147000001L) {
            AvatarImageLoader.setCurrentRoom(room);
            RandomRoomViewHolder randomRoomViewHolder = (RandomRoomViewHolder) viewHolder;
            AvatarImageLoader.displayAvatar((int) room.getRoomId(), randomRoomViewHolder.randomAvatar, imageOptions);
            randomRoomViewHolder.randomGradientText.setText(room.getName());
        } else {
            AvatarImageLoader.displayAvatar((int) room.getRoomId(), viewHolder.avatarView, imageOptions);
            viewHolder.avatarView.setOnClickListener((v) -> {
                onRoomClick(room,v);
            });
        }
    }

    /**
     * The room id is narrowed to int when the info screen is opened.
     */
    private void onRoomClick(final RoomInfo room,View view){
        RoomOfflineInfoUI.start(getContext(), (int) room.getRoomId());
    }

    /**
     * Hidden when the grade value is -1 or no level table is loaded. Otherwise only rooms with tag
     * 0 are checked: the grade value is mapped to a level and compared with the server's rookie
     * level, which defaults to 5. For example, level 3 against a threshold of 5 shows the icon,
     * and level 5 hides it.
     */
    private void bindRookieBadge(RoomViewHolder viewHolder, RoomInfo room) {
        if ((room != null && room.getGradeValue() == -1) || levelConfigTable == null) {
            viewHolder.rookieIcon.setVisibility(View.GONE);
        } else {
            if (room.getRoomTag() == 0) {
                int level = levelConfigTable.gradeOf(room.getGradeValue());
                int rookie = ServerConfig.getInteger(ServerConfig.ROOKIE_LEVEL, 5);
                viewHolder.rookieIcon.setVisibility(level < rookie ? View.VISIBLE : View.GONE);
            } else {
                viewHolder.rookieIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindLocation(RoomViewHolder viewHolder, RoomInfo roomInfo) {
        if (TextUtils.isEmpty(roomInfo.getLocation())) {
            viewHolder.locationText.setVisibility(View.GONE);
        } else {
            viewHolder.locationText.setVisibility(View.VISIBLE);
            viewHolder.locationText.setText(roomInfo.getLocation());
        }
    }

    /**
     * Counts of 10000 and up are scaled and shown with two decimals plus the 万 suffix; for
     * example, 12345 becomes "1.23万". The 1.6x size span covers the digits but not the suffix, and
     * a grey label goes on a second line. Zero or negative hides the block but keeps its space.
     */
    private void bindOnlineCount(RoomViewHolder viewHolder, int onlineCount) {
        if (onlineCount > 0) {
            viewHolder.onlineCountText.setVisibility(View.VISIBLE);
            String onLineNumberText = String.valueOf(onlineCount);
            if (onlineCount >= 10000) {
                onLineNumberText = String.format("%.2f万", onlineCount / 10000f);
            }
            SpannableString ss = new SpannableString(onLineNumberText);
            if (onLineNumberText.endsWith("万"))
                ss.setSpan(new RelativeSizeSpan(1.6f), 0, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else ss.setSpan(new RelativeSizeSpan(1.6f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.onlineCountText.setText(ss);
            viewHolder.onlineCountText.append("\n");
            ss = new SpannableString(getContext().getString(R.string.chat_room_like_list_title));
            ss.setSpan(new ForegroundColorSpan(0xffaaaaaa), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.onlineCountText.append(ss);
        } else {
            viewHolder.onlineCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Room mode 2 shows an accompany state instead of a number: a count of 1 shows the separate
     * accompany view, 2 shows the grey accompanying string in the count view, and other values
     * hide both. Every other mode shows the count enlarged with a grey online label below it, for
     * any count of 0 or more.
     */
    private void bindAccompanyCount(RoomInfo roomInfo, RoomViewHolder viewHolder, int onlineCount) {
        if (roomInfo.getRoomMode() == 2) {
            if (onlineCount == 1) {
                viewHolder.accompanyCountText.setVisibility(View.VISIBLE);
                viewHolder.onlineCountText.setVisibility(View.INVISIBLE);
            } else if (onlineCount == 2) {
                viewHolder.onlineCountText.setVisibility(View.VISIBLE);
                viewHolder.onlineCountText.setText(getContext().getText(R.string.chat_room_accompanying));
                viewHolder.onlineCountText.setTextColor(Color.parseColor("#AAAAAA"));
                viewHolder.accompanyCountText.setVisibility(View.GONE);
            }
            else {
                viewHolder.onlineCountText.setVisibility(View.INVISIBLE);
                viewHolder.accompanyCountText.setVisibility(View.GONE);
            }
        } else {
            if (onlineCount >= 0) {
                // The text colour is reset here because the mode-2 branch sets grey on the same
                // view, and a recycled holder would otherwise keep that grey.
                viewHolder.onlineCountText.setTextColor(Color.parseColor("#595959"));
                viewHolder.onlineCountText.setVisibility(View.VISIBLE);
                viewHolder.accompanyCountText.setVisibility(View.GONE);
                SpannableString ss = new SpannableString(String.valueOf(onlineCount));
                ss.setSpan(new RelativeSizeSpan(1.6f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.onlineCountText.setText(ss);
                viewHolder.onlineCountText.append("\n");
                ss = new SpannableString(getContext().getString(R.string.common_online));
                ss.setSpan(new ForegroundColorSpan(0xffaaaaaa), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.onlineCountText.append(ss);
            } else {
                viewHolder.onlineCountText.setVisibility(View.INVISIBLE);
                viewHolder.accompanyCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The background is cleared first so a recycled holder never keeps a label background when the
     * label is hidden. A null label, or a label name equal to the empty string, hides the view.
     * Type 1 gets the official icon and a white-on-background style, type 2 a red outline and red
     * text, and any other type an outline and text in the label's own colour.
     */
    private void bindTopicLabel(RoomViewHolder viewHolder, RoomInfo room) {
        RoomTopicLabel topicLabel = room.getTopicLabel();
        viewHolder.topicLabelText.setBackground(null);

        if (topicLabel == null) {
            viewHolder.topicLabelText.setVisibility(View.GONE);
        } else {
            if ("".equals(topicLabel.getLabelName())) {
                viewHolder.topicLabelText.setVisibility(View.GONE);
            } else {
                if (topicLabel.getLabelType() == 1) {
                    viewHolder.topicLabelText.setVisibility(View.VISIBLE);
                    viewHolder.topicLabelText.setPadding(ViewHelper.dp2px(getContext(),5),ViewHelper.dp2px(getContext(),2),ViewHelper.dp2px(getContext(),5),ViewHelper.dp2px(getContext(),2));
                    viewHolder.topicLabelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                    viewHolder.topicLabelText.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
                    viewHolder.topicLabelText.setText(topicLabel.getLabelName());
                    viewHolder.topicLabelText.setTextColor(Color.WHITE);
                }
                else if (topicLabel.getLabelType() == 2){ //自定义
                    viewHolder.topicLabelText.setVisibility(View.VISIBLE);
                    viewHolder.topicLabelText.setPadding(ViewHelper.dp2px(getContext(),5),ViewHelper.dp2px(getContext(),2),ViewHelper.dp2px(getContext(),5),ViewHelper.dp2px(getContext(),2));
                    viewHolder.topicLabelText.setCompoundDrawables(null, null, null, null);
                    viewHolder.topicLabelText.setBackgroundResource(R.drawable.chat_room_list_topic_custom_label_bg);
                    // Casting to GradientDrawable relies on the custom label background resource
                    // being a shape drawable; the stroke is then set to 0.5dp.
                    GradientDrawable background = (GradientDrawable) (viewHolder.topicLabelText.getBackground());
                    background.setStroke(ViewHelper.dp2px(getContext(),0.5f), RoomHelper.parseColor("#f23a4b"));
                    viewHolder.topicLabelText.setText(topicLabel.getLabelName());
                    viewHolder.topicLabelText.setTextColor(Color.parseColor("#f23a4b"));
                }
                else {
                    viewHolder.topicLabelText.setPadding(ViewHelper.dp2px(getContext(),5),ViewHelper.dp2px(getContext(),2),ViewHelper.dp2px(getContext(),5),ViewHelper.dp2px(getContext(),2));
                    viewHolder.topicLabelText.setBackgroundResource(R.drawable.chat_room_list_topic_label_bg);
                    viewHolder.topicLabelText.setCompoundDrawables(null, null, null, null);
                    // mutate() gives this view its own drawable state, so setting the stroke
                    // colour does not change other label views that share the same background
                    // resource.
                    GradientDrawable background = (GradientDrawable) (viewHolder.topicLabelText.getBackground().mutate());
                    background.setStroke(ViewHelper.dp2px(getContext(),0.5f), RoomHelper.parseColor(topicLabel.getLabelColor()));
                    viewHolder.topicLabelText.setVisibility(View.VISIBLE);
                    viewHolder.topicLabelText.setText(topicLabel.getLabelName());
                    viewHolder.topicLabelText.setTextColor(RoomHelper.parseColor(topicLabel.getLabelColor()));
                }
            }
        }
    }


    /**
     * Lock types 1 to 4 each show their own icon; 0 and any other value hide it.
     */
    private void bindLockType(RoomViewHolder holder, int lockType) {
        switch (lockType) {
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

    /**
     * The whole music row, not just its text, is hidden when the room has no music name.
     */
    private void bindMusicName(RoomViewHolder holder, RoomInfo roomInfo) {
        if (TextUtils.isEmpty(roomInfo.getMusicName())) {
            holder.musicNameLayout.setVisibility(View.GONE);
        } else {
            holder.musicNameLayout.setVisibility(View.VISIBLE);
            holder.musicNameText.setText(roomInfo.getMusicName());
        }
    }

    /**
     * Tags 1, 2, 3, 4 and 6 each show their own icon; 5, 0 and any other value hide it.
     */
    private void bindTag(RoomViewHolder holder, RoomInfo room) {
        if (room.getRoomTag() == 1) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_offical);
        } else if (room.getRoomTag() == 2) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_recommend);
        } else if (room.getRoomTag() == 3) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_activity);
        } else if (room.getRoomTag() == 4) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_friend);
        } else if (room.getRoomTag() == 6) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_room_tag_favorite);
        } else {
            holder.tagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every shared view id once per inflated row, so the bind helpers never search the
     * view tree again. roomId is the only field that carries data rather than a view; it ties the
     * holder to the room it currently shows.
     */
    static class RoomViewHolder {
        RecyclingImageView avatarView;
        ImageView rookieIcon;
        TextView nameText;
        TextView locationText;//地名
        ImageView lockIcon;
        TextView onlineCountText;
        TextView topicLabelText;//话题
        TextView descriptionText; //描述
        ImageView tagIcon;
        TextView maleCountText;
        TextView femaleCountText;
        LinearLayout iconLayout;
        RecyclingImageView typeIcon;
        TextView flowerCountText;
        public long roomId;
        TextView musicNameText;
        LinearLayout musicNameLayout;
        ImageView powerIcon;

        ImageView praiseRankIcon;
        ImageView wealthRankIcon;
        TextView accompanyCountText;

        public RoomViewHolder(View convertView) {
            avatarView = (RecyclingImageView) convertView.findViewById(R.id.chat_room_list_item_avatar);
            rookieIcon = (ImageView) convertView.findViewById(R.id.chat_room_list_item_rookie);
            lockIcon = (ImageView) convertView.findViewById(R.id.chat_room_list_item_lock_icon);
            nameText = (TextView) convertView.findViewById(R.id.chat_room_list_item_name);
            locationText = (TextView) convertView.findViewById(R.id.chat_room_list_item_location);
            onlineCountText = (TextView) convertView.findViewById(R.id.chat_room_list_item_online_number);
            topicLabelText = (TextView) convertView.findViewById(R.id.chat_room_list_item_topic_label);
            descriptionText = (TextView) convertView.findViewById(R.id.chat_room_list_item_description);
            tagIcon = (ImageView) convertView.findViewById(R.id.chat_room_list_item_tag);
            maleCountText = (TextView) convertView.findViewById(R.id.chat_room_list_item_num_male);
            femaleCountText = (TextView) convertView.findViewById(R.id.chat_room_list_item_num_female);
            iconLayout = (LinearLayout) convertView.findViewById(R.id.chat_room_icon_layout);
            typeIcon = (RecyclingImageView) convertView.findViewById(R.id.chat_room_type_icon);
            flowerCountText = (TextView) convertView.findViewById(R.id.chat_room_flower_count);
            musicNameText = (TextView) convertView.findViewById(R.id.chat_room_list_item_music);
            musicNameLayout = (LinearLayout) convertView.findViewById(R.id.music_name_layout);
            powerIcon = (ImageView) convertView.findViewById(R.id.prise_power_icon);
            praiseRankIcon = (ImageView) convertView.findViewById(R.id.chat_room_list_item_praise_rank);
            wealthRankIcon = (ImageView) convertView.findViewById(R.id.chat_room_list_item_wealth_rank);
            accompanyCountText = (TextView) convertView.findViewById(R.id.chat_room_list_item_online_number_accompany);
        }
    }

    /**
     * Adds nothing to the base holder; the separate class lets getRoomView tell a plain row from a
     * music row by instanceof when it reuses a view.
     */
    static class PlainRoomViewHolder extends RoomViewHolder {
        public PlainRoomViewHolder(View x) {
            super(x);
        }
    }

    /**
     * Also holds the avatar and the gradient name text that only the random layout has, which
     * bindAvatar fills.
     */
    static class RandomRoomViewHolder extends RoomViewHolder {
        public RecyclingImageView randomAvatar;
        public GradientTextView randomGradientText;
        public RandomRoomViewHolder(View x) {
            super(x);
            randomAvatar = (RecyclingImageView) x.findViewById(R.id.random_avatar);
            randomGradientText = (GradientTextView) x.findViewById(R.id.gradinte_text);
        }
    }

    /**
     * Adds nothing to the base holder; its class marks a view as inflated from the music layout.
     */
    static class MusicRoomViewHolder extends RoomViewHolder {
        public MusicRoomViewHolder(View x) {
            super(x);
        }
    }
}
