/*
 * Hosts the tabs for setting up a gift distribution: random and designated always, and a command
 * tab only when opened with the in-chat-room flag. The Intent extras are read in onPreInitView.
 * onInitView styles the header and tabs, and onInitData builds the fragments, titles and pager
 * adapter. A page listener keeps currentFragment pointing at the visible tab, so the send result
 * message 40150013 reaches that tab's onGiftResult. Message 40120016 closes the screen only when
 * fromType is 1.
 */
package gift.spreadgift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类描述 红包设置界面
 */
public class SpreadGiftSetUI extends BaseActivity {
    /**
     * Defaults to 1 when the extra is missing; only 1 makes message 40120016 close the screen.
     */
    private int fromType;
    private int roomId;
    /**
     * Controls whether a third title and a third fragment are added; the two must stay in step.
     */
    private boolean inChatRoom = false;
    private int[] messageIds = new int[]{
            40120016,
            40150013
    };

    /**
     * Sends no chat-room flag, so the screen opens with two tabs.
     */
    public static void start(Context context, int fromType, int roomId) {
        Intent intent = new Intent(context, SpreadGiftSetUI.class);
        intent.putExtra("extra_from", fromType);
        intent.putExtra("extra_room_id", roomId);
        context.startActivity(intent);
    }

    /**
     * Passing true adds the command tab.
     */
    public static void startInChatRoom(Context context, int fromType, int roomId, boolean inChatRoom) {
        Intent intent = new Intent(context, SpreadGiftSetUI.class);
        intent.putExtra("extra_from", fromType);
        intent.putExtra("extra_room_id", roomId);
        intent.putExtra("extra_is_in_chat_room", inChatRoom);
        context.startActivity(intent);
    }


    private ViewPager pager;
    private YwTabLayout tabLayout;

    private List<BaseFragment> fragments;
    private BaseFragmentPageAdapter pagerAdapter;
    private SpreadGiftRandomUI randomFragment;
    private SpreadGiftUI designFragment;
    private SpreadGiftCommandUI commandFragment;
    private Fragment currentFragment;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
                if (fromType == 1) {
                    finish();
                }
                break;
            case 40150013:
                // Passes the result code in arg1 to the visible tab; if currentFragment is null or
                // another type, the message is dropped.
                if (currentFragment instanceof SpreadGiftCommandUI) {
                    ((SpreadGiftCommandUI) currentFragment).onGiftResult(msg.arg1);
                } else if (currentFragment instanceof SpreadGiftUI) {
                    ((SpreadGiftUI) currentFragment).onGiftResult(msg.arg1);
                } else if (currentFragment instanceof SpreadGiftRandomUI) {
                    ((SpreadGiftRandomUI) currentFragment).onGiftResult(msg.arg1);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_send_distribute_gift_set);
        // Registers both message ids before any tab can send a request.
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        fromType = getIntent().getIntExtra("extra_from", 1);
        roomId = getIntent().getIntExtra("extra_room_id", 0);
        inChatRoom = getIntent().getBooleanExtra("extra_is_in_chat_room", false);

        // A room id of 0, which is also the default when the extra is missing, closes the screen.
        if (roomId == 0) {  // 没有房间号时关闭界面
            finish();
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // header中标题
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);

        pager = (ViewPager) findViewById(R.id.gift_viewpager);
        // The tab header is bound to the pager before the tab layout is looked up and styled.
        initHeaderTab(pager);
        tabLayout = (YwTabLayout) findViewById(R.id.tab_layout);
        // ARGB colours: unselected tabs are white at alpha 0x66, and the selected tab and the
        // indicator are opaque white.
        tabLayout.setTabTextColors(0x66FFFFFF, 0xFFFFFFFF);
        tabLayout.setSelectedTabIndicatorColor(0xFFFFFFFF);
        getHeader().getContainer().setBackgroundColor(getResources().getColor(R.color.chat_room_distribute_gift_header_color));
        getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_normal);
        getHeader().getTitleView().setTextColor(getResources().getColor(R.color.white));
        getHeader().getRightIcon().setVisibility(View.GONE);

    }

    @Override
    protected void onInitData() {
        super.onInitData();
        List<String> titles = new ArrayList<>();
        titles.add(getContext().getString(R.string.chat_room_distribute_gift_random));
        titles.add(getContext().getString(R.string.chat_room_distribute_gift_design));
        // The title count must match the fragment list built by initFragments, which adds the
        // command fragment under the same flag.
        if (inChatRoom) {
            titles.add(getContext().getString(R.string.chat_room_distribute_gift_command));
        }

        initFragments();
        pagerAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), fragments, titles);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 2 can occur only when the command tab exists; any position other than 0
                // or 1 maps to commandFragment.
                if (position == 0) {
                    currentFragment = randomFragment;
                } else if (position == 1) {
                    currentFragment = designFragment;
                } else {
                    currentFragment = commandFragment;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化得到当前红包页面
     **/
    private void initFragments() {
        // Each of the first two fragments gets its own Bundle holding the same origin and room id.
        fragments = new ArrayList<>();
        Bundle args = new Bundle();
        args.putInt("extra_from", fromType);
        args.putInt("extra_room_id", roomId);
        randomFragment = new SpreadGiftRandomUI();
        randomFragment.setArguments(args);

        Bundle args1 = new Bundle();
        args1.putInt("extra_from", fromType);
        args1.putInt("extra_room_id", roomId);
        designFragment = new SpreadGiftUI();
        designFragment.setArguments(args1);

        fragments.add(randomFragment);
        fragments.add(designFragment);
        if (inChatRoom) {
            // The command fragment is created without arguments.
            commandFragment = new SpreadGiftCommandUI();
            fragments.add(commandFragment);
        }

        // Set explicitly because the page listener does not fire for the initially shown page 0.
        currentFragment = randomFragment;
    }

    @Override
    public void finish() {
        ActivityHelper.hideSoftInput(this);
        super.finish();
    }
}
