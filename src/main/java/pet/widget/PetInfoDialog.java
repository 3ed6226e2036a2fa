/*
 * A dialog with a pet's details in a room: name, level icon, show id, pet image, owner avatar,
 * like and gift counts and signature, plus action buttons. The constructor picks which sections
 * show from the room role, then asks PetInfoCache for the pet's info and fills the views when the
 * result arrives. The owner id comes from the caller or, if the caller passes -1, from the loaded
 * info. bindActions runs as soon as that id is known and hides hit and leave-word when the current
 * user owns the pet. petInfo stays null until loading finishes, so every click handler checks it.
 */
package pet.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.widget.BaseDialog;

import friend.FriendHomeUI;

import pet.util.PetActions;
import pet.util.PetInfoCache;
import pet.util.PetResManager;
import pet.model.PetInfo;

/**
 * 房间内宠物详情dialog
 */
public class PetInfoDialog extends BaseDialog {

    private PetInfo petInfo;

    private TextView nameView;
    private ImageView levelIconView;
    private ImageView helpView;//帮助
    private ImageView buyView;//购买
    private TextView showIdView;
    private FrameLayout ownerAvatarFrame;
    private RecyclingImageView petAvatarView;
    private RecyclingImageView ownerAvatarView;
    private TextView likeCountView;//赠送点赞数
    private TextView giftCountView;//接收礼物数
    private TextView signatureView;//个性签名
    private LinearLayout actionButtonRoot;
    private TextView hitView;
    private TextView leaveWordView;//给宠主留言
    private TextView sendGiftView;//送礼物

    private int petId;
    /**
     * 宠主id
     */
    private int userId;

    /**
     * 自身角色
     */
    private int roomRole;

    public PetInfoDialog(Context context, int petId, int userId, int roomRole) {
        super(context, R.style.BaseDialogStyle);
        this.petId = petId;
        this.userId = userId;
        this.roomRole = roomRole;
        setContentView(R.layout.dialog_room_pet_info);
        initViews();
    }

    private void initViews() {
        nameView = findViewById(R.id.pet_name);
        levelIconView = findViewById(R.id.pet_level_icon);
        helpView = findViewById(R.id.pet_help);
        buyView = findViewById(R.id.pet_buy);
        showIdView = findViewById(R.id.pet_show_id);

        ownerAvatarFrame = findViewById(R.id.frameLayout_owner_avatar);
        petAvatarView = findViewById(R.id.pet_avatar);
        ownerAvatarView = findViewById(R.id.owner_avatar);

        likeCountView = findViewById(R.id.pet_give_like_count);
        giftCountView = findViewById(R.id.pet_receive_gift_count);
        signatureView = findViewById(R.id.pet_signature);

        actionButtonRoot = findViewById(R.id.pet_action_btn_root);
        hitView = findViewById(R.id.pet_hit);
        leaveWordView = findViewById(R.id.pet_leave_word);
        sendGiftView = findViewById(R.id.pet_send_gift);

        // 1001 shows the action row and owner avatar and makes the avatar clickable; 1002 and 1003
        // hide both; any other value leaves the layout's defaults.
        switch (roomRole) {
            case 1001:
                actionButtonRoot.setVisibility(View.VISIBLE);
                ownerAvatarFrame.setVisibility(View.VISIBLE);
                ownerAvatarView.setOnClickListener(view -> onOwnerClick(view));
                break;
            case 1002:
            case 1003:
                actionButtonRoot.setVisibility(View.GONE);
                ownerAvatarFrame.setVisibility(View.GONE);
                break;
            default:
        }
        // With a known owner the buttons are bound now; with -1 binding waits until the info
        // loads.
        if (userId != -1) {
            bindActions();
        }
        helpView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // petInfo may still be null here if the load has not finished.
                PetActions.openPetHelp(petInfo);
                dismiss();
            }
        });
        buyView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PetActions.openPetStore("room");
            }
        });

        // The callback stores the result in petInfo and fills the views through bindData.
        PetInfoCache.loadPetInfo(petId, true, info -> onPetInfoLoaded(info));
    }

    private void onOwnerClick(View view) {
        // Ignores the tap until the info has loaded.
        if (petInfo != null) {
            dismiss();
            FriendHomeUI.start(getContext(), petInfo.getOwnerId(), 0, 4);
        }

    }

    private void onPetInfoLoaded(PetInfo petInfo) {
        this.petInfo = petInfo;
        bindData();
    }

    private void bindData() {
        if (petInfo != null) {
            // E.g. opened with userId -1: the first load sets userId to the owner id and binds the
            // buttons. A later call sees a real id and skips this block.
            if (userId == -1) {
                userId = petInfo.getOwnerId();
                bindActions();
            }
            PetResManager.showPetImage(petInfo, petAvatarView);
            ImageOptions.Builder options = new ImageOptions.Builder();
            options.isRounded(true);
            options.showImageOnFail(R.drawable.default_avatar_failed);
            options.showImageOnLoading(R.drawable.default_avatar_failed);
            OrnamentAvatarLoader.loadAvatarWithOptions(petInfo.getOwnerId(), ownerAvatarView, options.build());

            showIdView.setText(AppUtils.getContext().getString(R.string.pet_show_id, PetActions.formatPetCode(petInfo.getShowId())));
            nameView.setText(petInfo.getPetName());

            updateLevelIcon();

            giftCountView.setText(String.valueOf(petInfo.getReceiveGiftCount()));
            likeCountView.setText(String.valueOf(petInfo.getAllPraiseCount()));
            signatureView.setText(petInfo.getPetIntro());
        }
    }

    private void bindActions() {
        // For the current user's own pet, hit and leave-word are hidden and get no listeners; send
        // gift is bound in both cases.
        if (MasterManager.isMaster(userId)) {
            hitView.setVisibility(View.GONE);
            leaveWordView.setVisibility(View.GONE);
        } else {
            hitView.setVisibility(View.VISIBLE);
            leaveWordView.setVisibility(View.VISIBLE);
            hitView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Dismisses first; the action is skipped if the info has not loaded yet.
                    dismiss();
                    if (petInfo != null) {
                        PetActions.beckonPet(petInfo.getPetId());
                    }
                }
            });
            leaveWordView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismiss();
                    if (petInfo != null) {
                        PetActions.showPetOptionsDialog(getContext(), petInfo.getPetId());
                    }
                }
            });
        }
        sendGiftView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
                if (petInfo != null) {
                    PetActions.sendPetGift(getContext(), petInfo.getPetId());
                }
            }
        });
    }

    private void updateLevelIcon() {
        // Levels 1 to 6 map to their icons; any other value, such as 0, 7 or a negative, keeps the
        // lv0 icon.
        int level = petInfo.getGradeLevel();
        int resId = R.drawable.pet_level_lv0;
        switch (level) {
            case 1:
                resId = R.drawable.pet_level_lv1;
                break;
            case 2:
                resId = R.drawable.pet_level_lv2;
                break;
            case 3:
                resId = R.drawable.pet_level_lv3;
                break;
            case 4:
                resId = R.drawable.pet_level_lv4;
                break;
            case 5:
                resId = R.drawable.pet_level_lv5;
                break;
            case 6:
                resId = R.drawable.pet_level_lv6;
                break;
        }
        levelIconView.setImageResource(resId);
    }

}
