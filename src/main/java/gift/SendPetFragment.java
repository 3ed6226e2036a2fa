/*
 * Lists the pets from PetStateManager in a three-column grid and gives the selected pet to a
 * target user after a confirmation dialog. The target user, room and source come from the fragment
 * arguments. The list reloads whenever the pet-list message arrives, and a load is requested when
 * the grid is empty. GiftSendView holds the give button and the coin balance; it hides while the
 * user scrolls down and comes back on scrolling up. Confirming the dialog calls PetApi.givePet,
 * and the result message shows a toast and, on success, closes the activity.
 */
package gift;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import api.cpp.request.PetApi;

import chatroom.core.manager.RoomUiManager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.ObservableScrollView;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseFragment;

import gift.adapter.SendGiftGridAdapter;
import gift.model.GiftSource;
import gift.widget.GiftSendView;

import pet.model.Pet;
import pet.util.PetStateManager;

import shop.manager.GiftCheckHelper;

/**
 * 宠物赠送界面
 */

public class SendPetFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private SendGiftGridAdapter petAdapter;
    private GiftSendView giftSendView;
    private ObservableScrollView scrollView;

    /**
     * These are registered in onCreate, so the messages can arrive as soon as the fragment exists.
     */
    private int[] messageIds = {
            40320013,
            40090003,
            40320014
    };
    private GiftSource giveModule ;
    private int userId;
    private long roomId;

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            // 宠物列表更新
            case 40320013:
                reloadPets();
                break;
            // 赠送宠物结果
            case 40320014:
                // An arg1 of 0 means success, and the activity is closed only while the fragment
                // is still attached to one.
                if (msg.arg1 == 0) {
                    showToast(R.string.gift_giving_success);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // Any other arg1 is an error code; two codes get their own toast, and every
                    // other code falls back to a general failure toast.
                    if (msg.arg1 == 1020063) {
                        showToast(R.string.pet_give_fail_not_enough_resource);
                    } else if (msg.arg1 == 1090018) {
                        showToast(R.string.pet_give_fail_exist_pet);
                    } else {
                        showToast(R.string.pet_give_fail);
                    }
                }
                break;

            // 刷新余额
            case 40090003:
                if (giftSendView != null) {
                    giftSendView.refreshMyCoin();
                }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);

        if (getArguments() != null) {
            giveModule = (GiftSource) getArguments().getSerializable("give_module");
            // Missing keys leave the user id and room id at 0.
            userId = getArguments().getInt("key_user_id");
            roomId = getArguments().getLong("key_room_id",0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_send_gift, container, false);
        initViews(mainView);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // refreshPets uses the adapter and send view that initViews created during onCreateView.
        refreshPets();
    }

    /**
     * 初始化views
     *
     * @param view 主view
     */
    private void initViews(View view) {
        // Hides the parts of the shared gift layout that the pet page does not use.
        view.findViewById(R.id.gift_send_all_user_layout).setVisibility(View.GONE);
        view.findViewById(R.id.gift_send_divier).setVisibility(View.GONE);

        scrollView = (ObservableScrollView) view.findViewById(R.id.gift_send_scroll_view);
        gridView = (GridView) view.findViewById(R.id.gift_send_grid_view);
        giftSendView = (GiftSendView) view.findViewById(R.id.gift_send_view);

        // The spacing is converted from 20 dp, so it scales with screen density.
        gridView.setHorizontalSpacing(ViewHelper.dp2px(getContext(), 20.0F));
        gridView.setNumColumns(3);
        petAdapter = new SendGiftGridAdapter(getContext());
        gridView.setAdapter(petAdapter);
        gridView.setOnItemClickListener(this);
        // The send view's give action leads to confirmGift.
        giftSendView.setGiftSendListener(() -> confirmGift());
        scrollView.setOnScrollListener((l, t, oldl, oldt) -> onScrollChanged(l, t, oldl, oldt));

        // Shows the send view half a second after the views are built.
        getHandler().postDelayed(() -> showSendView(), 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped pet replaces the selection, the send view is shown again, and the give button
        // is enabled only when a pet is selected.
        petAdapter.setSelectedGift((Pet) petAdapter.getItem(position));
        petAdapter.notifyDataSetChanged();

        giftSendView.showWithAnimation();
        giftSendView.setGiveEnabled(petAdapter.getSelectedGift() != null);
    }

    /**
     * Compares the new vertical offset with the old one: moving down hides the send view, moving
     * up shows it, and an unchanged y does nothing.
     */
    private void onScrollChanged(int x, int y, int oldX, int oldY) {
        if (y > oldY) {
            giftSendView.hideWithAnimation();
        } else if (y < oldY) {
            giftSendView.showWithAnimation();
        }
    }

    /**
     * 显示赠送view
     */
    private void showSendView() {
        giftSendView.showWithAnimation();
    }

    /**
     * 刷新宠物列表
     */
    private void refreshPets() {
        reloadPets();
        giftSendView.refreshMyCoin();

        // A list load is requested only when nothing came from the cache; its reply is the
        // pet-list message, which calls reloadPets.
        if (petAdapter.getItems().isEmpty()) {
            PetStateManager.loadPetList();
        }
    }

    /**
     * 重新加载宠物列表
     */
    private void reloadPets() {
        // The selection is cleared first so that a pet no longer in the list cannot stay selected;
        // the first pet, if there is one, then becomes the selection.
        petAdapter.setSelectedGift(null);
        petAdapter.getItems().clear();
        petAdapter.getItems().addAll(PetStateManager.getPetList());
        if (!petAdapter.getItems().isEmpty()) {
            petAdapter.setSelectedGift((Pet) petAdapter.getItem(0));
        }
        petAdapter.notifyDataSetChanged();

        // The scroll is posted so that it runs after the grid has laid out the new items.
        getHandler().post(() -> scrollToTop());
        giftSendView.setGiveEnabled(petAdapter.getSelectedGift() != null);
    }

    /**
     * 滚动到顶部
     */
    private void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * 赠送宠物
     */
    private void confirmGift() {
        final Pet pet = petAdapter.getSelectedGift();
        if (pet == null) {
            return;
        }

        // Werewolf-sourced gifts skip the gold check; for any other source the dialog opens only
        // when checkGoldInsufficient returns false for the pet price.
        if (GiftSource.FROM_WEREWOLF == giveModule || !GiftCheckHelper.checkGoldInsufficient(getContext(), pet.getPetPrice())) {
            Context context = getContext();
            if (context != null) {
                String title = context.getString(R.string.common_prompt);
                String nickname = UserCardLoader.getNickname(userId);
                // The nickname is looked up once, used in this message together with the price,
                // and then passed on to sendGift.
                String msg = AppUtils.getContext().getString(R.string.pet_give_dialog, pet.getPetPrice(), nickname);
                String affirm = context.getString(R.string.common_ok);
                String cancel = context.getString(R.string.common_cancel);
                DialogUtil.showCustomTextDialog(context, title, msg, affirm, cancel, (dialog, which) -> sendGift(pet, nickname, dialog, which), null);
            }
            // For the room-avatar source this runs right after the dialog is shown, before the
            // user confirms.
            if (GiftSource.FROM_ROOM_USER_AVATAR == giveModule) {
                RoomUiManager.setInRoom(false);
            }
        }
    }

    /**
     * Runs from the dialog's confirm button and closes the dialog before sending the request; the
     * outcome comes back as the give-result message.
     */
    private void sendGift(Pet pet, String nickname, DialogInterface dialog, int which) {
        dialog.dismiss();
        PetApi.givePet(pet.getPetType(), userId, nickname,roomId, giveModule);
    }
}
