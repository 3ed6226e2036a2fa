package profile;

import android.content.Context;
import android.os.Bundle;

import common.ui.UserCardFragment;

/**
 * The user home page that FriendHomeUI hosts: the user card page for one user.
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
}
