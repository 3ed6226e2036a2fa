/*
 * Lets the user pick a gift and send it, either to the one user given by the "key_user_id"
 * argument or, from the room function bar, to chosen room members. The grid is filled from
 * GiftCache.getRoomGifts(1) with the first gift preselected. An empty cache triggers
 * GiftCache.requestAll, whose completion message rebuilds the grid. The send bar hides when
 * scrolling down and reappears when scrolling up, on a grid tap, and half a second after the views
 * are bound. Sending goes through GiftRequest.giveGift and then finishes the host activity.
 */
package gift;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;

import api.cpp.request.GiftRequest;
import api.net.ChatRoomWebApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.RoomMember;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.ObservableScrollView;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseFragment;
import common.widget.SpaceItemDecoration;

import gift.adapter.SendAllUserAdapter;
import gift.adapter.SendGiftAdapter;
import gift.manager.GiftCache;
import gift.model.GiftSource;
import gift.model.GiftInfo;
import gift.model.GiftSendTarget;
import gift.widget.GiftSendView;

import java.util.List;

import pet.util.PetInfoCache;
import shop.manager.GiftCheckHelper;

public class SendGiftFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView giftGrid;
    private GiftSendView sendView;
    private SendGiftAdapter giftAdapter;
    private GiftSource giveModule;
    private ObservableScrollView scrollView;
    private int userId;

    // 以下用于从房间功能栏赠送时的全员选择
    private RelativeLayout allUserLayout;
    private CheckBox allUserCheck;
    private RecyclerView allUserList;
    private View divider;
    private SendAllUserAdapter allUserAdapter;
    /**
     * Registered in onCreate, before the views exist, which is why the coin message checks
     * sendView for null.
     */
    private final int[] messageIds = {40150004, 40090003};

    public static SendGiftFragment newInstance(int userId, GiftSource giveModule) {
        SendGiftFragment fragment = new SendGiftFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("give_module", giveModule);
        bundle.putInt("key_user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {

        switch (msg.what) {
            case 40150004:
                refreshGiftList();
                break;
            case 40090003:
                if (sendView != null) {
                    sendView.refreshMyCoin();
                }
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        if (getArguments() != null) {
            // Without arguments, both fields keep their defaults: a null source and user 0.
            // newInstance always supplies both.
            giveModule = (GiftSource) getArguments().getSerializable("give_module");
            userId = getArguments().getInt("key_user_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_gift, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupContent();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection goes through toggleSelectedGift, and the give button then follows whether any
        // gift is still selected.
        giftAdapter.toggleSelectedGift((GiftInfo) giftAdapter.getItem(position));
        giftAdapter.notifyDataSetChanged();
        sendView.showWithAnimation();
        sendView.setGiveEnabled(giftAdapter.getSelectedGift() != null);
    }

    private void bindViews(View view) {
        scrollView = (ObservableScrollView) view.findViewById(R.id.gift_send_scroll_view);
        giftGrid = (GridView) view.findViewById(R.id.gift_send_grid_view);
        sendView = (GiftSendView) view.findViewById(R.id.gift_send_view);
        allUserLayout = (RelativeLayout) view.findViewById(R.id.gift_send_all_user_layout);
        allUserCheck = (CheckBox) view.findViewById(R.id.gift_send_all_user);
        allUserList = (RecyclerView) view.findViewById(R.id.gift_send_all_user_recyclerview);
        divider = view.findViewById(R.id.gift_send_divier);
        giftAdapter = new SendGiftAdapter(getContext());

        giftGrid.setAdapter(giftAdapter);
        giftGrid.setOnItemClickListener(this);
        sendView.setGiftSendListener(() -> sendGift());
        scrollView.setOnScrollListener((l, t, oldl, oldt) -> onScrolled(l, t, oldl, oldt));
        // The first reveal of the send bar is delayed by 500 ms after the views are bound.
        getHandler().postDelayed(() -> showSendView(), 500);
    }

    private void onScrolled(int l, int t, int oldl, int oldt) {
        // t is the new vertical offset. Moving down, say from 100 to 140, hides the bar; moving up
        // shows it; an unchanged offset does nothing.
        if (t > oldt) {
            sendView.hideWithAnimation();
        } else if (t < oldt) {
            sendView.showWithAnimation();
        }
    }

    private void showSendView() {
        sendView.showWithAnimation();
    }

    private void setupContent() {
        refreshGiftList();
        setupAllUserSection();
        sendView.refreshMyCoin();
        if (giftAdapter.getItems().isEmpty()) {
            // Only an empty grid asks for all gifts. The resulting message refreshes the list
            // through onHandleMessage.
            GiftCache.requestAll();
        }
    }

    private void setupAllUserSection() {
        if (giveModule == GiftSource.FROM_ROOM_FUNCTION_BAR) {
            allUserLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            // The member strip, check box and divider exist only for the room function bar source.
            // For other sources allUserAdapter stays null, which sendGift checks before using it.
            allUserAdapter = new SendAllUserAdapter(getContext(), ChatRoomManagers.getMusicManager().getGiftTargets());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            allUserList.setLayoutManager(layoutManager);
            allUserList.setAdapter(allUserAdapter);
            allUserList.addItemDecoration(new SpaceItemDecoration(ViewHelper.dp2px(getContext(), 0), 0));
            allUserCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onAllUserChecked(buttonView, isChecked));
        } else {
            allUserLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    private void onAllUserChecked(CompoundButton buttonView, boolean isChecked) {
        // Select-all needs more than one member. With one member or none, the check box is set
        // back and a tip is shown.
        if (allUserAdapter.getItems().size() > 1) {
            if (isChecked) {
                allUserAdapter.setSelectAll(true);
            } else {
                allUserAdapter.setSelectAll(false);
            }

        } else {
            allUserCheck.setChecked(!isChecked);
            showToast(getString(R.string.chat_room_gift_send_all_user_tips));
        }
    }

    private void refreshGiftList() {
        // The old selection is cleared before the items are replaced. The first gift of the new
        // list is then preselected if the list is not empty.
        giftAdapter.toggleSelectedGift(null);
        giftAdapter.getItems().clear();
        giftAdapter.getItems().addAll(GiftCache.getRoomGifts(1));
        if (!giftAdapter.getItems().isEmpty()) {
            giftAdapter.toggleSelectedGift((GiftInfo) giftAdapter.getItem(0));
        }
        giftAdapter.notifyDataSetChanged();
        // Posted so the scroll happens after the grid has taken the new data.
        getHandler().post(() -> scrollToTop());
        sendView.setGiveEnabled(giftAdapter.getSelectedGift() != null);
    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    @SuppressLint("WrongConstant")
    private void sendGift() {
        GiftInfo giftInfo = giftAdapter.getSelectedGift();
        if (giftInfo != null) {
            // Room function bar sends do no gold check here. Each selected target that has a
            // member gets its own giveGift call, and nothing happens if no target is selected.
            if (GiftSource.FROM_ROOM_FUNCTION_BAR == giveModule) {
                if (allUserAdapter != null) {
                    List<GiftSendTarget> userList = allUserAdapter.getSelectedItems();
                    if (userList.size() > 0) {
                        for (GiftSendTarget giftSendTarget : userList) {
                            RoomMember roomMember = giftSendTarget.getMember();
                            if (roomMember != null) {
                                GiftRequest.giveGift(UserCardLoader.getMasterCard().getUserName(), roomMember.getUserId(), roomMember.getUserName(), giftInfo.getId(), giveModule);
                            }
                        }
                        RoomUiManager.setInRoom(false);
                        if (allUserAdapter.isSelectAll()) {
                            // The action is logged once per send, and only when select-all is on,
                            // not once per member.
                            ChatRoomWebApi.insertRoomActionLog((int) ChatRoomManager.getRoomData().getRoomId(),
                                    ChatRoomManager.getRoomData().getOwnerId(),
                                    ChatRoomManager.getRoomData().getRoomType(),
                                    2);
                        }
                        getActivity().finish();
                    }
                }
            } else if (GiftSource.FROM_WEREWOLF == giveModule || !GiftCheckHelper.checkGoldInsufficient(getContext(), giftInfo.getPrice())) {
                String userName = UserCardLoader.getUserName(userId);
                if (PetInfoCache.isPetId(userId)) {
                    // Pet ids take their name from PetInfoCache instead of the user card.
                    userName = PetInfoCache.getPetName(userId);
                }
                GiftRequest.giveGift(UserCardLoader.getMasterCard().getUserName(), userId, userName, giftInfo.getId(), giveModule);
                // In this branch, only the room avatar source resets the in-room flag before
                // closing.
                if (GiftSource.FROM_ROOM_USER_AVATAR == giveModule) {
                    RoomUiManager.setInRoom(false);
                }
                getActivity().finish();
            }
        }
    }
}
