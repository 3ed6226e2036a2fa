/*
 * Shows the header of a room gift-distribution result list: the sender's avatar and name, the
 * postscript, the gifts and counts the current user grabbed, and a status line for the whole
 * session. onCreateView reads the arguments packed by newInstance, finds the views and starts
 * loadData, which fills the avatar, name and postscript. The hosting activity later calls bindGift
 * with the fetched session info, which fills the status line and the gift icons and counts.
 * bindGift uses the views found in onCreateView, so it must run after the view is created. It also
 * stores the info in giftInfo, which bindReceiveTips then reads.
 */
package gift.spreadgift;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.BaseFragment;
import common.ui.ProfileUiHelper;

import gift.image.GiftImages;
import gift.spreadgift.model.SpreadGiftInfo;
import gift.spreadgift.model.SpreadGiftReceiver;
import gift.spreadgift.model.SpreadGiftRecord;

import java.util.List;

/**
 *
 * 类描述  房间红包列表之前部分（奖品信息）
 */
public class SpreadGiftResultHeader extends BaseFragment {

    /**
     * Null until bindGift stores the latest session info, and bindReceiveTips reads it from here.
     */
    private SpreadGiftInfo giftInfo;

    // 头像
    private RecyclingImageView avatarView;
    // 用户名字
    private TextView userNameView;
    // 赠言
    private TextView messageView;
    // 礼物图标
    private RecyclingImageView[] roseImageViews;
    // 礼物个数
    private TextView[] countViews;
    // 领取提示
    private TextView grabTipView;
    // 领取统计信息
    private TextView receiveTipsView;
    //参数
    private int userId;
    /**
     * Read from the arguments in onCreateView, where loadData calls equals on it, so it must be
     * non-null by then; an empty value selects the default postscript.
     */
    private String postScript;
    // 头像的圆角处理
    private ImageOptions imageOptions;


    /**
     * Packs both values into the fragment arguments under the keys onCreateView reads back, so
     * they survive the fragment being recreated by the framework.
     */
    public static SpreadGiftResultHeader newInstance(int userId,String postScript) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id",userId);
        bundle.putString("post_script", postScript);
        SpreadGiftResultHeader giftResultHeader = new SpreadGiftResultHeader();
        giftResultHeader.setArguments(bundle);
        return giftResultHeader;
    }

    /**
     * Handles no messages; returning false leaves every message unconsumed.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment and reused by loadData: the default avatar shows both while
        // loading and on failure, and full rounding gives a circular avatar.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);

        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        imageOptions = builder.build();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ui_chat_room_distribute_gift_result_head, container, false);
        avatarView = (RecyclingImageView) view.findViewById(R.id.distribute_flower_avatar);
        userNameView = (TextView) view.findViewById(R.id.distribute_flower_user_name);
        messageView = (TextView) view.findViewById(R.id.distribute_flower_message);
        receiveTipsView = (TextView) view.findViewById(R.id.distribute_flower_receive_tips);
        grabTipView = (TextView) view.findViewById(R.id.distribute_flower_grab_tip);
        // Exactly five icon and count slots exist; showRoses and showCounts index them by receiver
        // position, so a record may carry at most five receivers.
        roseImageViews = new RecyclingImageView[5];
        roseImageViews[0] = (RecyclingImageView) view.findViewById(R.id.rose_image_view1);
        roseImageViews[1] = (RecyclingImageView) view.findViewById(R.id.rose_image_view2);
        roseImageViews[2] = (RecyclingImageView) view.findViewById(R.id.rose_image_view3);
        roseImageViews[3] = (RecyclingImageView) view.findViewById(R.id.rose_image_view4);
        roseImageViews[4] = (RecyclingImageView) view.findViewById(R.id.rose_image_view5);
        countViews = new TextView[5];
        countViews[0] = (TextView) view.findViewById(R.id.text_item_gift_count1);
        countViews[1] = (TextView) view.findViewById(R.id.text_item_gift_count2);
        countViews[2] = (TextView) view.findViewById(R.id.text_item_gift_count3);
        countViews[3] = (TextView) view.findViewById(R.id.text_item_gift_count4);
        countViews[4] = (TextView) view.findViewById(R.id.text_item_gift_count5);

        // The arguments must be read before loadData, which uses both userId and postScript.
        userId = getArguments().getInt("user_id");
        postScript = getArguments().getString("post_script");
        loadData();
        return view;
    }


    /**
     * Avatar and name load asynchronously by userId, while the postscript is set at once.
     */
    private void loadData() {
        //用户头像
        OrnamentAvatarLoader.loadAvatarWithOptions(userId, avatarView, imageOptions);

        //用户昵称
        UserCardLoader.loadUserCard(userId, new Callback() {
            // The loader result is cast to UserCard and passed on; the id and resultCode are not
            // checked, so only a null card stops the update.
            @Override
            public void onCallback(int id, int resultCode, Object data) {
                handleUserCard(id, resultCode, (UserCard) data);
            }

            // On timeout nothing happens and the name view keeps its layout text.
            @Override
            public void onTimeout(int id) {
            }

            // A null card is ignored; otherwise the view update is posted with runOnUiThreadSafely
            // because the callback is not assumed to run on the UI thread.
            public void handleUserCard(int id, int resultCode, final UserCard userCard) {
                if (userCard == null) {
                    return;
                }
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        // The display name is turned into emoji spans, then the fixed suffix
                        // string is appended, and the whole text is ellipsized to a 200-unit
                        // width.
                        String name = ProfileUiHelper.getDisplayName(userCard.getUserId(), userCard);

                        SpannableStringBuilder ssb = ParseIOSEmoji.getContainFaceString(getActivity(), name, ParseIOSEmoji.EmojiType.SMALL);
                        ssb.append(getString(R.string.chat_room_room__user_flower));

                        // 最大宽度限制
                        ViewHelper.setEllipsize(userNameView, ssb, 200.0F);
                    }
                });
            }
        }, false, false);

        //赠言
        if (postScript.equals("")){
            // An empty postscript is replaced by the server-configured default, with the local
            // string resource passed as the fallback value.
            String defaultPostScript = ServerConfig.getString(ServerConfig.DISTRIBUTE_GIFT_POSTSCRIPT, getString(R.string.chat_room_distribute_gift_default_tip));
            messageView.setText(defaultPostScript);
        }else{
            messageView.setText(postScript);
        }
    }

    /**
     * 绑定请求到的数据到控件
     */
    public void bindGift(SpreadGiftInfo spreadGiftInfo) {
        // The info must be stored before bindReceiveTips runs, since that method reads the field
        // rather than a parameter.
        giftInfo = spreadGiftInfo;
        bindReceiveTips();
        // 显示领到的奖品信息
        for (SpreadGiftRecord record : giftInfo.getRecords()) {
            // The first record whose user id matches the logged-in user is shown and the method
            // returns, so the fallback below runs only when no record on this page matches.
            if (MasterManager.getMasterId() == record.getUserId()) {
                showRoses(record); // 显示领取的奖品种类与数量
                showCounts(record);// 显示红包个数和红包总数
                return;
            }
        }
        // Used when the current user is not among the listed records; getSelfRecord must be
        // non-null because showRoses and showCounts call getReceivers on it.
        showRoses(spreadGiftInfo.getSelfRecord()); // 列表中没有自己时，显示自己的领取记录
        showCounts(spreadGiftInfo.getSelfRecord());// 显示红包个数和红包总数
    }

    /**
     * 绑定领取红包的信息到控件
     */
    private void bindReceiveTips() {
        // Picks one tip string by status, then by whether the type is 2001, then by whether the
        // viewer is the sender, and for finished sessions by whether the duration is under a
        // minute; the sender's variants also include the remaining count.
        int durationSec = giftInfo.getDurationSec();
        // Integer division truncates, so 125 seconds becomes 2 minutes and 59 seconds would become
        // 0, though that case is shown in seconds below.
        int durationMin = durationSec / 60; // 红包时间（秒）/60 得到红包时间（分）
        int awardCount = giftInfo.getGrabCount(); // 领取红包
        int totalUser = giftInfo.getPersonNum();// 领取人数
        int remainCount = giftInfo.getRemainCount();// 剩余红包数量
        int totalCount = giftInfo.getTotalCount();// 红包总数

        AppLogger.d("personNum" + "================" + totalUser);

        // Statuses 1 and 2 use the in-progress tips and status 3 uses the finished tips; any other
        // status leaves the text as it was.
        int status = giftInfo.getStatus(); // 抢红包的状态
        if (status == 1 || status == 2) {
            if (giftInfo.getType() == 2001) {
                // 发红包的人看到的提示
                if (MasterManager.getMasterId() == giftInfo.getSenderId()) {
                    String tips = getString(R.string.chat_room_room_grab_flower_user_tip);
                    // Format arguments in order: grab count, number of people, remaining count.
                    receiveTipsView.setText(String.format(tips, awardCount, totalUser, remainCount));
                } else {
                    String tips = getString(R.string.chat_room_room_grab_flower_other_tip);
                    // Non-senders get only the grab count and the number of people.
                    receiveTipsView.setText(String.format(tips, awardCount, totalUser));
                }
            } else {
                // 旧版红包
                if (MasterManager.getMasterId() == giftInfo.getSenderId()) {
                    String tips = getString(R.string.chat_room_room_old_grab_flower_user_tip);
                    // For other types, the sender's format also takes the total count, placed
                    // before the remaining count.
                    receiveTipsView.setText(String.format(tips, awardCount, totalUser, totalCount, remainCount));
                } else {
                    String tips = getString(R.string.chat_room_room_grab_flower_other_tip);
                    receiveTipsView.setText(String.format(tips, awardCount, totalUser));
                }
            }
        }

        // A duration of 1 to 59 seconds is shown in seconds, for example 45 gives 45; anything
        // else, including 0 or a negative value, goes to the minute branch, so 90 seconds shows as
        // 1 minute and 0 seconds shows as 0.
        if (status == 3) {
            if (giftInfo.getType() == 2001) {
                if (durationSec > 0 && durationSec < 60) {
                    // 当时间小于60秒
                    if (MasterManager.getMasterId() == giftInfo.getSenderId()) {
                        String tip = getString(R.string.chat_room_room_grab_flower_over_user_tip);
                        // Format arguments in order: number of people, remaining count, seconds.
                        receiveTipsView.setText(String.format(tip, totalUser, remainCount, durationSec));
                    } else {
                        String tip = getString(R.string.chat_room_room_grab_flower_over_ss_tip);
                        receiveTipsView.setText(String.format(tip, totalUser, durationSec));
                    }
                } else {
                    // 其余按分钟显示
                    if (MasterManager.getMasterId() == giftInfo.getSenderId()) {
                        String tip = getString(R.string.chat_room_room_grab_flower_over_user_mm_tip);
                        receiveTipsView.setText(String.format(tip, totalUser, remainCount, durationMin));
                    } else {
                        String tip = getString(R.string.chat_room_room_grab_flower_over_mm_tip);
                        receiveTipsView.setText(String.format(tip, totalUser, durationMin));
                    }
                }
            } else {
                // Same seconds-or-minutes split as for type 2001, but the sender sees the
                // old-style strings; non-senders share the same strings as type 2001.
                if (durationSec > 0 && durationSec < 60) {
                    // 旧版红包
                    if (MasterManager.getMasterId() == giftInfo.getSenderId()) {
                        String tip = getString(R.string.chat_room_room_old_grab_flower_over_user_tip);
                        receiveTipsView.setText(String.format(tip, totalUser, remainCount, durationSec));
                    } else {
                        String tip = getString(R.string.chat_room_room_grab_flower_over_ss_tip);
                        receiveTipsView.setText(String.format(tip, totalUser, durationSec));
                    }
                } else {
                    if (MasterManager.getMasterId() == giftInfo.getSenderId()) {
                        String tip = getString(R.string.chat_room_room_old_grab_flower_over_user_mm_tip);
                        // Format arguments in order: number of people, remaining count, whole
                        // minutes.
                        receiveTipsView.setText(String.format(tip, totalUser, remainCount, durationMin));
                    } else {
                        String tip = getString(R.string.chat_room_room_grab_flower_over_mm_tip);
                        receiveTipsView.setText(String.format(tip, totalUser, durationMin));
                    }
                }
            }
        }
    }

    /**
     * Hides all five icons first, then shows one per receiver at the same index, loaded by gift
     * id; a null or empty receiver list leaves every icon hidden, so an earlier binding never
     * leaves stale icons.
     */
    private void showRoses(SpreadGiftRecord record) {
        for (int i = 0; i < roseImageViews.length; i++) {
            roseImageViews[i].setVisibility(View.GONE);
        }
        if (record.getReceivers() != null) {
            List<SpreadGiftReceiver> receivers = record.getReceivers();
            for (int i = 0; i < receivers.size(); i++) {
                GiftImages.showGiftIcon(receivers.get(i).getGiftId(), roseImageViews[i]);
                roseImageViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides all count views first, then sets each receiver's count at the same index; a null or
     * empty list leaves them hidden.
     */
    private void showCounts(SpreadGiftRecord record) {
        for (int i = 0; i < countViews.length; i++) {
            countViews[i].setVisibility(View.GONE);
        }
        if (record.getReceivers() != null) {
            List<SpreadGiftReceiver> receivers = record.getReceivers();
            for (int i = 0; i < receivers.size(); i++) {
                SpreadGiftReceiver receiver = receivers.get(i);
                for (int j = 0; j < countViews.length; j++) {
                    // Formats the receiver's count into the count view at index i.
                    String numbers = getString(R.string.chat_room_room_grab_flower_number);
                    countViews[i].setText(String.format(numbers, receiver.getCount()));
                    countViews[i].setVisibility(View.VISIBLE);
                    // The grab tip is shown once any receiver exists, and nothing in this class
                    // hides it again.
                    grabTipView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
