/*
 * Builds a user's home page on top of the user card fragment, nesting the card view in a profile
 * layout with a header and two action buttons. Every step reads the user id from the arguments
 * bundle set by newInstance, so the fragment must be created through it. Creating it for another
 * user records a footprint, and the buttons and header menu act on that same id.
 */
package profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.torvedor.music.R;

import common.ui.HeaderMode;
import common.ui.ProfileUiHelper;
import common.ui.UserCardFragment;

import friend.util.FriendDbTasks;
import friend.util.FriendManager;

import message.ChatUI;

/**
 * The user home page that FriendHomeUI hosts: the user card page for one user, with the profile
 * menu in its header and, for another user, a friend request and a chat. Showing another user's
 * page leaves a footprint (type 1).
 */
public class ProfileUI extends UserCardFragment {

    /**
     * Set while a friend's remark name is being saved from the edit screen, cleared otherwise.
     */
    public static boolean sFlag;

    public static ProfileUI newInstance(Context context, int userId, int callModule, int cardFrom) {
        ProfileUI fragment = new ProfileUI();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putInt("extra_call_moudle", callModule);
        bundle.putInt("userCardFrom", cardFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation from saved state, so one visit may write
        // the footprint more than once.
        int userId = getArguments().getInt("userId");
        if (!MasterManager.isMaster(userId)) {
            FriendDbTasks.saveFriendRecord(userId, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_profile, container, false);
        ViewGroup cardContainer = root.findViewById(R.id.profile_card_container);
        // The superclass's card view is added under profile_card_container, so the card sits
        // inside this page's layout.
        cardContainer.addView(super.onCreateView(inflater, cardContainer, savedInstanceState));
        bindHeader(root, HeaderMode.ICON, HeaderMode.NONE, HeaderMode.ICON);
        getHeader().getRightIconButton().setImageResource(R.drawable.profile_ic_more_item_normal);

        int userId = getArguments().getInt("userId");
        View addFriend = root.findViewById(R.id.profile_add_friend_btn);
        View chat = root.findViewById(R.id.profile_chat_btn);
        // The friend request shows only for another user who is not yet a friend. Chat shows for
        // any user other than the master, whether a friend or not.
        addFriend.setVisibility(MasterManager.isMaster(userId) || FriendManager.isFriend(userId) ? View.GONE : View.VISIBLE);
        chat.setVisibility(MasterManager.isMaster(userId) ? View.GONE : View.VISIBLE);
        addFriend.setOnClickListener(v -> ProfileUiHelper.requestAddFriend(getBaseActivity(), userId));
        chat.setOnClickListener(v -> ChatUI.startWithCalling(getActivity(), userId, false));
        return root;
    }

    @Override
    public void onHeaderLeftButtonClick(View button) {
        getActivity().finish();
    }

    @Override
    public void onHeaderRightButtonClick(View button) {
        ProfileUiHelper.showProfileMenu(getActivity(), button, getArguments().getInt("userId"));
    }
}
