/*
 * Opens a user's profile page. start packs the user id, the calling module, the card source and
 * the query result of the cached user card into the intent. onInitView either sends the user to
 * the ban screen and closes, or places a ProfileUI fragment in the container. A registered message
 * about the same user can still switch to the ban screen later. Activity results are forwarded to
 * the fragment.
 */
package friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import api.net.CommonWebApi;

import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.BaseFragment;

import java.lang.ref.WeakReference;

import profile.ProfileBanUI;
import profile.ProfileUI;

public class FriendHomeUI extends BaseActivity {
    BaseFragment contentFragment;
    private int userId;
    private int callModule;
    private int cardFrom;

    public static void start(Context context, int userId, int module, int cardFrom) {
        WeakReference<Context> weakReference = new WeakReference<>(context);
        Intent intent = new Intent(context, FriendHomeUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("extra_call_moudle", module);
        intent.putExtra("userCardFrom", cardFrom);
        // The user card is loaded on the caller's thread, and only its query result travels in the
        // intent, where onInitView checks it.
        intent.putExtra("extra_query_result", UserCardLoader.loadUserCard(userId, null).getQueryResult());
        weakReference.get().startActivity(intent);
    }

    public static void startWithCallback(Context context, int userId, int module, int cardFrom, Class callback) {
        start(context, userId, module, cardFrom);
        // The page class is logged only after the activity has been started.
        CommonWebApi.logUserPageClass(callback, null);
    }

    @Override
    protected boolean handleMessage(Message message) {
        // 1020028: the user is banned
        if (message.what == 40030039 && message.arg2 == userId) {
            // The outer condition has already limited handling to this screen's user, so messages
            // about other users are ignored; other result codes change nothing here.
            if (message.arg1 == 1020028) {
                ProfileBanUI.start(this);
                finish();
            }

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_friend_home);
        // Registered in onCreate, so the ban message is handled before any later profile update.
        registerMessages(messageIds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // contentFragment stays null on the ban path, where no fragment is added.
        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onInitView() {
        userId = getIntent().getIntExtra("userId", 0);
        callModule = getIntent().getIntExtra("extra_call_moudle", 0);
        // Keeps only modules 5 and 6; any other value, such as 25 from FavoriteBaseFragment,
        // becomes 0.
        if (callModule != 6 && callModule != 5) {
            callModule = 0;
        }
        cardFrom = getIntent().getIntExtra("userCardFrom", 1);

        int queryResult = getIntent().getIntExtra("extra_query_result", 0);

        if (queryResult == 1020028) {
            ProfileBanUI.start(this);
            // When connected, a fresh card load is started before the screen closes; when offline,
            // the screen just closes.
            if (NetworkHelper.isConnected(this)) {
                UserCardLoader.loadUserCard(userId, null, true, true);
            }
            finish();
        } else {
            contentFragment = ProfileUI.newInstance(this, userId, callModule, cardFrom);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // commitAllowingStateLoss lets the transaction run even after the state has been
            // saved, at the cost of losing it if the activity is later restored.
            transaction.replace(R.id.custom_fragment, contentFragment).commitAllowingStateLoss();
        }


    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * As a field initializer this is assigned before onCreate calls registerMessages.
     */
    private int[] messageIds = new int[]{40030039};
}
