/*
 * Shows one user's gift ranking: a profile header, the reward point and charm, and a grid of
 * received gifts. The target id comes from the "extra_user_id" intent extra. Pet ids get a pet
 * name and image, while other ids get an avatar plus a user card loaded asynchronously. onInitData
 * registers for the ranking reply and sends GiftRequest.getUserGiftRankDetail. On success,
 * handleMessage binds the reply's GiftRankItem into the point, charm and grid views. Tapping the
 * avatar opens a pet dialog or the friend home screen, using the same pet check.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.Combo2;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;
import friend.util.FriendManager;

import gift.adapter.GiftGridAdapter;
import gift.manager.GiftCache;
import gift.model.GiftItem;
import gift.model.GiftRankItem;

import java.util.Collections;
import java.util.List;

import pet.util.PetActions;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

/**
 * Activity用于显示一个用户的礼物排行榜
 */
public class GiftRankDetailUI extends BaseActivity {

    /**
     * Messages delivered to handleMessage once onInitData registers them. The single id here is
     * the one handleMessage checks for the rank reply.
     */
    private final int[] messageIds = {40150008};

    private TextView nameView;
    private TextView idView;
    private TextView genderAgeView;
    private TextView pointView;
    private TextView charmView;
    private GridView giftGrid;
    private GiftGridAdapter adapter;
    private RecyclingImageView avatarView;
    private int userId;

    private ImageOptions avatarOptions;

    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, GiftRankDetailUI.class);
        intent.putExtra("extra_user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // arg1 of 0 means the GiftRankItem is in obj and gets bound. Any other value only shows
        // the poor-network toast and leaves the views as they were.
        if (msg.what == 40150008) {
            if (msg.arg1 == 0) {
                bindRank((GiftRankItem) msg.obj);
            } else {
                showToast(R.string.common_network_poor);
            }
        }
        // Returns false for every message, including the handled one.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gift_rank_detail);
    }

    @Override
    protected void onPreInitView() {
        userId = getIntent().getIntExtra("extra_user_id", 0);
        // A missing extra reads as 0, which is treated as an invalid user: the toast is shown and
        // the activity is asked to finish.
        if (userId == 0) {
            showToast(R.string.profile_userid_exception_error);
            finish();
        }
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.gift_rank_detail);

        // 查找视图并初始化
        nameView = $(R.id.gift_rank_detail_username);
        idView = $(R.id.gift_rank_detail_userid);
        genderAgeView = $(R.id.gift_rank_detail_gender_and_age);
        pointView = $(R.id.gift_rank_detail_point);
        charmView = $(R.id.gift_rank_detail_charm);
        giftGrid = $(R.id.gift_rank_detail_grid_view);
        avatarView = $(R.id.gift_rank_detail_avatar);
        adapter = new GiftGridAdapter(this);
        adapter.setShowCount(true);
        giftGrid.setAdapter(adapter);

        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        // The same options serve the avatar loaders of both the pet branch and the user branch.
        // They give a rounded avatar that shows the failure drawable while loading and on error.
        optionsBuilder.isRounded(true);
        optionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        optionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = optionsBuilder.build();
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same pet check as onInitData, so the click target matches the kind of
                // profile shown.
                if (PetInfoCache.isPetId(userId)) {
                    PetActions.showPetDialog(getContext(), -1, userId, 1003);
                } else {
                    FriendHomeUI.start(getContext(), userId, 15, 2);
                }
            }
        });
    }

    @Override
    protected void onInitData() {
        registerMessages(messageIds);
        if (PetInfoCache.isPetId(userId)) {
            // Pets have no id line and no gender-and-age line. INVISIBLE rather than GONE keeps
            // their space in the layout.
            idView.setVisibility(View.INVISIBLE);
            genderAgeView.setVisibility(View.INVISIBLE);
            PetResManager.bindPetNameAndImageWithOptions(userId, nameView, avatarView, avatarOptions);
        } else {
            idView.setVisibility(View.VISIBLE);
            genderAgeView.setVisibility(View.VISIBLE);
            OrnamentAvatarLoader.loadAvatarWithOptions(userId, avatarView, avatarOptions);
            UserCardLoader.loadUserInfo(userId, new Callback() {
                @Override
                public void onCallback(int sequence, int result, Object data) {
                    handleUserCard(sequence, result, (UserCard) data);
                }

                @Override
                public void onTimeout(int sequence) {

                }

                public void handleUserCard(int sequence, int result, final UserCard card) {
                    // A result of -1 or a null card is dropped, leaving the name, id and gender
                    // fields unset. Timeouts are ignored as well.
                    if (result != -1 && card != null) {
                        // bindUser touches views, so it is posted to the UI thread rather than run
                        // on whatever thread delivers the callback.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindUser(card);
                            }
                        });
                    }
                }
            });
        }
        // Sent for both pets and users. The answer arrives later through handleMessage.
        GiftRequest.getUserGiftRankDetail(userId);
    }

    private void bindUser(UserCard userCard){
        // The display name is looked up from FriendManager by id, not taken from the card.
        nameView.setText(FriendManager.getDisplayName(userCard.getUserId()));
        ProfileUiHelper.applyFriendGenderAge(genderAgeView, userCard.getGenderType(), userCard.getBirthday());
        idView.setText(getString(R.string.profile_torvedor_id_simple, userCard.getUserId()));
    }

    private void bindRank(GiftRankItem rankItem) {
        pointView.setText(getString(R.string.gift_rank_reward_point, rankItem.getPoint()));
        charmView.setText(getString(R.string.gift_rank_reward_charm, rankItem.getCharm()));

        // 把礼物拆分为两组，分别排序，最后放到Adapter显示
        Combo2<List<GiftItem>, List<GiftItem>> gifts = GiftCache.splitGifts(rankItem.getGifts());
        Collections.sort(gifts.getV1(), GiftItem.COMPARATOR);
        Collections.sort(gifts.getV2(), GiftItem.COMPARATOR);
        adapter.getItems().clear();
        adapter.getItems().addAll(gifts.getV1());
        adapter.getItems().addAll(gifts.getV2());
        adapter.notifyDataSetChanged();
    }
}
