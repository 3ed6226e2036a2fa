/*
 * Shows a half-screen panel anchored to the bottom for giving gifts to a user, opened for a user
 * alone or for a user in a room. onPreInitView reads the intent extras and onInitView finds the
 * pager and the tab indicator. onInitData then builds one tab whose page is a SendGiftFragment for
 * that user and source, and links tab taps to page changes. Each call to finish clears the in-room
 * flag in RoomUiManager and plays a slide-down animation.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import chatroom.core.manager.RoomUiManager;

import cn.velmeria.lmkit.device.ScreenHelper;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.BaseFragmentPageAdapter;

import gift.model.GiftSource;
import gift.widget.GiftShopPageIndicator;

import java.util.ArrayList;
import java.util.List;

import moment.widget.PageIndicatorImp;

/**
 * 赠送礼物面板
 */
public class SendGiftUI extends BaseActivity {

    private GiftSource giveModule ;
    private int userId;
    private long roomId;
    private GiftShopPageIndicator pageIndicator;
    private ViewPager viewPager;
    private List<String> titles = new ArrayList<>();
    private List<Drawable> icons = new ArrayList<>();


    /**
     * Stores a room id of 0; onPreInitView reads it with getLongExtra, whose default is also 0.
     */
    public static void startWithUser(Context context, int userId, GiftSource giveModule) {
        Intent intent = new Intent(context, SendGiftUI.class);
        intent.putExtra("extra_give_module", giveModule);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_room_id", 0);
        context.startActivity(intent);
    }

    public static void startWithRoom(Context context, int userId, long roomId,GiftSource giveModule) {
        Intent intent = new Intent(context, SendGiftUI.class);
        intent.putExtra("extra_give_module", giveModule);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_send_gift);

        // Pins the window to the bottom at full width and half the screen height; for example, a
        // screen 1920 pixels tall gives a height of 960. A touch outside the panel closes it.
        getWindow().setGravity(Gravity.BOTTOM);
        // The slide-up enter animation pairs with the slide-down exit animation set in finish.
        overridePendingTransition(R.anim.music_player_slide_up_in, 0);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.y = 0;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = (int) ((double) ScreenHelper.getHeight(this) * 0.5);
        getWindow().setAttributes(p);

        setFinishOnTouchOutside(true);
    }

    @Override
    protected void onPreInitView() {
        // This runs before onInitView and onInitData, so these fields are set by the time
        // onInitData builds the fragment.
        giveModule = (GiftSource) getIntent().getSerializableExtra("extra_give_module");
        userId = getIntent().getIntExtra("extra_user_id", 0);
        roomId = getIntent().getLongExtra("extra_room_id", 0);
    }

    @Override
    protected void onInitView() {
        viewPager = (ViewPager) findViewById(R.id.gift_send_view_pager);
        pageIndicator = (GiftShopPageIndicator) findViewById(R.id.gift_send_tab);
    }

    @Override
    protected void onInitData() {
        // titles and icons line up by index with the pager's fragment list, with one entry each
        // for the single page.
        titles.add("送鲜花");
        icons.add( getResources().getDrawable(R.drawable.icon_gift_shop_tab_flower_selector));

        List<BaseFragment> list = new ArrayList<>();
        list.add(SendGiftFragment.newInstance(userId, giveModule));
        BaseFragmentPageAdapter pageAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(pageAdapter);
        // The indicator is set up after the adapter is attached, so it can read the pager's pages.
        pageIndicator.setLayoutMode(PageIndicatorImp.MODE_FILL);
        pageIndicator.setup(viewPager,titles,icons);
        // Passing false jumps straight to the first page with no scroll animation.
        viewPager.setCurrentItem(0, false);

        pageIndicator.setItemClickListener(new PageIndicatorImp.ItemClickListener() {
            @Override
            public void onItemClick(View item, String label, int position) {
                // Tapping a tab switches to that page; tapping the current tab again does nothing.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onItemReselect(View item, String label, int position) {
            }
        });
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        RoomUiManager.setInRoom(false);
        // Called after super.finish so that it replaces the exit transition with the slide-down
        // animation.
        overridePendingTransition(0, R.anim.music_player_slide_down_out);
    }
}
