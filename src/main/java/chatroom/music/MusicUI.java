/*
 * Activity that hosts the music pages and hands page switching and reloading to a MusicPresenter.
 * It is launched through start with a from-type extra. The header is built in setupHeader before
 * the base class inflates content, and onInitView then restyles it and opens page 0. Header tab
 * clicks and a registered refresh message go to the presenter. finish resets MusicPlaylistManager
 * state and broadcasts a message before it plays the slide-out animation.
 */
package chatroom.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.widget.QuickAddCollectDialog;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.UIActivity;
import common.ui.MessageListener;
import common.ui.HeaderMode;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import java.util.List;

public class MusicUI extends UIActivity
{
    /**
     * Read in onCreate from the launch intent; 101 is used when the extra is missing.
     */
    private int fromType;

    @Override
    protected Presenter providePresenter()
    {
        return createPresenter();
    }

    public static void start(Context context, int fromType)
    {
        Intent intent = new Intent(context, MusicUI.class);
        // Reorder-to-front brings an existing instance of this activity forward instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("MUSIC_FROM_TYPE", fromType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fromType = getIntent().getIntExtra("MUSIC_FROM_TYPE", 101);
        setContentView(R.layout.music_main_ui);
    }

    @Override
    protected void onInflateContentView()
    {
        // setupHeader runs before the base inflation, so the header mode and tabs are chosen
        // first.
        setupHeader();
        super.onInflateContentView();
    }

    @Override
    protected void onInitView()
    {
        super.onInitView();

        // These calls run after super.onInitView and override the header look it set up: exit
        // icon, transparent background and no divider.
        getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_selector);
        getHeader().getHeaderLayout().setBackgroundColor(getResources().getColor(R.color.full_transparent));
        getHeader().getDividerLine().setVisibility(View.GONE);

        ((MusicPresenter) presenter).switchPage(0);
    }

    @Override
    public void onHeaderTabClick(int position)
    {
        getHeader().setCurrentTab(position);
        ((MusicPresenter) presenter).switchPage(position);
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder)
    {
        // Registers both message ids with their handlers; the base class owns dispatch of these
        // messages to this activity.
        return builder.add(40120016, message -> MusicUI.this.handleFinishMessage(message))
                .add(40120297, message -> MusicUI.this.handleRefreshMessage(message))
                .getPairs();

    }

    private void handleFinishMessage(Message msg)
    {
        finish();
    }

    /**
     * The header is rebuilt because room membership decides which header is shown, and then the
     * presenter reloads its pages.
     */
    private void handleRefreshMessage(Message msg)
    {
        setupHeader();
        ((MusicPresenter) presenter).reload();
    }

    private void setupHeader()
    {
        // A room member gets a two-tab header (play list and share list), with the right text set
        // but hidden. Anyone else gets a plain title and no tabs, so only members can reach page 1
        // from the header.
        if (ChatRoomManager.isRoomMember(MasterManager.getMasterId()))
        {
            initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.TEXT);
            getHeader().getRightText().setText(R.string.common_clear);
            getHeader().getRightText().setTextColor(Color.WHITE);
            getHeader().getRightText().setVisibility(View.GONE);
            ColorStateList colorStateList = ViewHelper.getColorStateList(getResources(), R.color.room_header_tab_text_color_selector);
            initHeaderTab(
                    new String[]{
                            getString(R.string.chat_room_music_play_list),
                            getString(R.string.chat_room_music_share_list),
                    },
                    colorStateList,
                    R.drawable.music_indicator_item_title_sel);
            getHeader().setCurrentTab(0);
        }
        else
        {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
            getHeader().getTitleText().setText(R.string.chat_room_music_play_list);
            getHeader().getTitleText().setTextColor(Color.WHITE);
        }
    }

    /**
     * providePresenter returns whatever this method builds, so a subclass can supply its own
     * MusicPresenter.
     */
    protected MusicPresenter createPresenter()
    {
        return new MusicPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent is logged and ignored, because the action and extras below come
        // from the intent.
        if (data == null)
        {
            AppLogger.i("leetag", "onActivityResult data = null");
            return;
        }

        // Only this action opens the quick-add dialog, which gets the music list carried in the
        // result extras.
        if ("music_play_list_quick_to_collect".equals(data.getAction()))
        {
            QuickAddCollectDialog.newInstance(data.getParcelableArrayListExtra("extra_music_list")).show(getFragmentManager(), "0_0");
        }

    }

    @Override
    public void finish()
    {
        // Clears the pending-switch flag and the last player id, and then sends a message so other
        // listeners can react to this screen closing.
        super.finish();
        MusicPlaylistManager.setPendingSwitch(false);
        MusicPlaylistManager.setLastPlayerId(0);
        MessageProxy.sendEmptyMessage(40121029);
        overridePendingTransition(0, R.anim.music_player_slide_right_out);
    }
}
