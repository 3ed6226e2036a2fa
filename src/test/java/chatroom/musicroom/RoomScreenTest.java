package chatroom.musicroom;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import app.database.ConfigDatabase;
import app.db.config.GiftProductTable;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.model.MusicPlayState;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import gift.manager.GiftCache;
import gift.model.GiftInfo;
import message.content.GiftMessage2;

import api.cpp.request.UserApi;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import chatroom.core.RoomInfoNewActivityUI;
import chatroom.core.RoomToolPanelDialogTest;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.widget.ChatRoomLimitDialog;
import chatroom.core.widget.CreatePwdDialog;
import chatroom.core.widget.LockConditionDialog;
import chatroom.core.widget.RoomTimeLimitDialog;
import cn.velmeria.common.torvedor.config.configfield.ConfigFieldManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import com.torvedor.music.R;
import home.FrameworkUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as the runner draws it
public class RoomScreenTest {

    /** Logs in, joins one's own room (named Tea) from the home screen as an enter-room message does, and opens the room screen. */
    public static MusicRoomNewFrameworkUI open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        Jobs.waitForBoot();
        FrameworkUI home = Robolectric.buildActivity(FrameworkUI.class, Jobs.login("+8613812345678", "secret1"))
                .setup().get();
        shadowOf(home).clearNextStartedActivities();
        UserApi.setProperty(MasterManager.getMasterId(), "{\"name\":\"Tea\"}");
        MessageProxy.sendMessage(40120341, MasterManager.getMasterId());
        Jobs.waitFor("room screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicRoomNewFrameworkUI.class.getName(), intent.getComponent().getClassName());
        ActivityController<MusicRoomNewFrameworkUI> room = Robolectric.buildActivity(MusicRoomNewFrameworkUI.class, intent).setup();
        room.windowFocusChanged(true);
        Jobs.waitFor("room drawn", () -> room.get().findViewById(R.id.music_room_room_name) != null);
        return room.get();
    }

    /** Enter one's own room: the room screen shows its header, seats, message list, text bar and tools. */
    @Test
    public void ownRoomScreenShowsHeaderSeatsMessagesAndTools() {
        MusicRoomNewFrameworkUI ui = open();
        assertEquals("Tea", ((TextView) inView(ui, R.id.music_room_room_name)).getText().toString());
        inView(ui, R.id.chat_room_minimize);
        ViewGroup seats = (ViewGroup) inView(ui, R.id.music_room_seat_layout);
        assertTrue(seats.getChildCount() > 1);
        for (int i = 0; i < seats.getChildCount(); i++) {
            assertTrue("seat " + i, seats.getChildAt(i).getGlobalVisibleRect(new Rect()));
        }
        inView(ui, R.id.msg_recycler_view);
        inView(ui, R.id.chat_room_main_danmaku);
        inView(ui, R.id.chat_room_main_more_tools);
    }

    /** Seat grid and seat lock: the owner's tap on an empty seat opens that seat's menu (his only choices are locks); "Men only" goes to the server, and the seat shows the lock. */
    @Test
    public void theOwnerLocksAnEmptySeatThroughItsMenu() {
        MusicRoomNewFrameworkUI ui = open();
        java.util.function.Supplier<String> printed = Jobs.readPrinted();
        ViewGroup seats = ui.findViewById(R.id.music_room_seat_layout);
        View seat = seats.getChildAt(seats.getChildCount() - 1), avatar = seat.findViewById(R.id.chat_room_seat_avatar);
        long now = android.os.SystemClock.uptimeMillis();
        avatar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        avatar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Jobs.waitFor("seat menu", () -> ShadowDialog.getLatestDialog() instanceof LockConditionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        shadowOf(choices).performItemClick(1); // Men only
        Jobs.waitFor("lock sent", () -> printed.get().contains("[server] lockSeat"));
        Jobs.waitFor("seat locked", () -> seat.findViewById(R.id.chat_room_seat_lock).isShown() && !avatar.isShown());
    }

    /** Room chat: the text row's line, typed and sent, goes to the server and shows in the room's message list. */
    @Test
    public void aTypedLineIsSentAndShowsInTheRoom() {
        MusicRoomNewFrameworkUI ui = open();
        java.util.function.Supplier<String> printed = Jobs.readPrinted();
        ui.findViewById(R.id.chat_room_main_danmaku).performClick();
        // the row itself shows when the keyboard shrinks the window, which only the start plays
        ((TextView) ui.findViewById(R.id.accompany_room_input_box_edit_text)).setText("hi all");
        ui.findViewById(R.id.accompany_room_input_send_msg).performClick();
        Jobs.waitFor("sent", () -> printed.get().contains("[server] sendDaoDaoSMS {\"_smsContent\":\"{\\\"mt\\\":0,\\\"c\\\":\\\"hi all\\\"}\""));
        ViewGroup list = ui.findViewById(R.id.msg_recycler_view);
        Jobs.waitFor("shown", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView line = list.getChildAt(i).findViewById(R.id.item_accompany_msg_text_content);
                if (line != null && line.isShown() && line.getText().toString().endsWith("hi all")) return true;
            }
            return false;
        });
    }

    /** Room faces: with the keyboard up, the text row's face button puts the keyboard away and the face panel shows in its place, on the built-in faces. */
    @Test
    public void theFaceButtonSwapsTheKeyboardForTheFaces() {
        MusicRoomNewFrameworkUI ui = open();
        ui.findViewById(R.id.chat_room_main_danmaku).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the tap's message opens the text row
        common.widget.inputbox.RelativeInputSmoothSwitchRoot root = ui.findViewById(R.id.msuic_room_root_layout);
        chatroom.musicroom.widget.MusicRoomInputBox box = find(root, chatroom.musicroom.widget.MusicRoomInputBox.class);
        int w = root.getWidth(), h = root.getHeight();
        // the keyboard comes up, shrinking the window, and the box learns its height (as the window's frame tells it on a phone)
        root.onSizeChanged(w, h - 300, w, h);
        box.setSoftInputHeight(300);
        ui.findViewById(R.id.accompany_room_input_daodao_face).performClick();
        root.onSizeChanged(w, h, w, h - 300); // the keyboard goes
        View faces = box.getMessageFaceView().getView();
        assertTrue(faces.getVisibility() == View.VISIBLE && faces.getParent() != null);
        // it opens on the default tab, whose page is the built-in faces
        assertTrue(find(faces, common.widget.emoji.layout.EmojiDefaultLayout.class) != null);
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Room details: tapping the owner's avatar in the header opens the room's details page, naming the room and its owner; it asks the room's info a few times, not without end. */
    @Test
    public void theOwnersAvatarOpensTheRoomDetails() throws InterruptedException {
        MusicRoomNewFrameworkUI ui = open();
        java.util.function.Supplier<String> printed = Jobs.readPrinted();
        ui.findViewById(R.id.music_chat_room_head_layout).performClick();
        Intent intent = shadowOf(ui).getNextStartedActivity();
        assertEquals(RoomInfoNewActivityUI.class.getName(), intent.getComponent().getClassName());
        RoomInfoNewActivityUI details = Robolectric.buildActivity(RoomInfoNewActivityUI.class, intent).setup().get();
        int id = MasterManager.getMasterId();
        assertEquals("Room " + id, ((TextView) details.findViewById(R.id.chat_room_info_room_id)).getText().toString());
        assertEquals("Owner: Tea", ((TextView) details.findViewById(R.id.music_room_user_name)).getText().toString());
        Jobs.waitFor("the room's info asked", () -> printed.get().contains("[server] getChatRoomInfo {\"_beQueryedID\":" + id + "}"));
        int asked = countAsked(printed);
        assertTrue("asked " + asked, asked <= 3); // each answer is read, not asked again
    }

    /** Room details: tapping the likes opens the room help page. */
    @Test
    public void theLikesOfTheRoomDetailsOpenTheRoomHelp() {
        MusicRoomNewFrameworkUI ui = open();
        ui.findViewById(R.id.music_chat_room_head_layout).performClick();
        RoomInfoNewActivityUI details = Robolectric.buildActivity(RoomInfoNewActivityUI.class, shadowOf(ui).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.chat_room_info_like_layout).performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(common.ui.BrowserUI.class.getName(), help == null ? null : help.getComponent().getClassName());
    }

    /** Lets the replies come and go for two seconds; returns how often the room's info was asked for meanwhile. */
    public static int countAsked(Supplier<String> printed) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return printed.get().split("\\[server\\] getChatRoomInfo", -1).length - 1;
    }

    /** Room like: once the wait after entering is over, tapping the like sends a like, and its answer starts the next wait. */
    @Test
    public void aLikeIsSentAndTheNextOneWaits() {
        // the server's stored config (read on boot, reloaded by the code) sets the wait between likes to a second
        RuntimeEnvironment.getApplication().getSharedPreferences("server_config", 0).edit()
                .putString(ServerConfig.CHAT_ROOM_LIKE_INTERVAL, "1").commit();
        ConfigFieldManager.loadAllServerConfig(true, null);
        Jobs.waitFor("config", () -> ServerConfig.getInteger(ServerConfig.CHAT_ROOM_LIKE_INTERVAL, 300) == 1);
        MusicRoomNewFrameworkUI ui = open();
        Jobs.waitFor("the wait after entering", RoomUiManager::isRoomReady);
        List<Message> got = Jobs.record(40120056);
        View like = ui.findViewById(R.id.chat_room_like_view).findViewById(R.id.daodao_like_good_view_layout);
        assertTrue(like.isShown());
        like.performClick();
        // the client stand-in answers the like with result 0, read by the code's own parser
        assertEquals(0, Jobs.waitForMessage(got, 40120056).arg1);
        assertFalse(RoomUiManager.isRoomReady());
    }

    /** Solo: the time limit's solo choice first tells what solo means, then starts solo; next time it starts at once. The time limit then marks solo, and "Turn off time limit" stops it. */
    @Test
    public void theTimeLimitsSoloChoiceAsksOnceStartsSoloAndTurnsItOff() throws InterruptedException {
        MusicRoomNewFrameworkUI ui = open();
        java.util.function.Supplier<String> printed = Jobs.readPrinted();
        for (int started = 1; started <= 2; started++) {
            shadowOf(timeLimits(ui)).performItemClick(ui.getResources().getIntArray(R.array.time_limit_speak_duration).length);
            if (started == 1) {
                AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(ui.getString(R.string.chat_room_solo_prompt),
                        ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
                assertFalse(printed.get().contains("[server] startSolo"));
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            int sent = started;
            Jobs.waitFor("solo started", () -> printed.get().split("\\[server\\] startSolo", -1).length - 1 == sent);
        }
        int solo = ui.getResources().getIntArray(R.array.time_limit_speak_duration).length;
        assertEquals(solo, timeLimits(ui).getCheckedItemPosition()); // the server's push marks the owner soloing
        List<Message> got = Jobs.record(40120247); // the server's answer to the stop, read by the code
        shadowOf(timeLimits(ui)).performItemClick(solo + 2); // Turn off time limit
        Jobs.waitForMessage(got, 40120247);
        assertTrue(printed.get().contains("[server] stopSolo"));
        assertTrue(solo != timeLimits(ui).getCheckedItemPosition());
    }

    /** Opens the time limit dialog from the room's tools (at most once in 1.2 s); returns its list. */
    private static ListView timeLimits(MusicRoomNewFrameworkUI ui) throws InterruptedException {
        Thread.sleep(1300);
        ui.findViewById(R.id.chat_room_main_more_tools).performClick();
        RoomToolPanelDialogTest.tapTile(ShadowDialog.getLatestDialog(), ui.getString(R.string.chat_room_time_limit_speak));
        Jobs.waitFor("time limits", () -> ShadowDialog.getLatestDialog() instanceof RoomTimeLimitDialog);
        return ShadowDialog.getLatestDialog().findViewById(R.id.times_list);
    }

    /** Room limits: a password limit set from the tools is marked in the limit dialog next time, and "Anyone can enter" removes it. */
    @Test
    public void aPasswordLimitIsMarkedAndAnyoneCanEnterRemovesIt() throws InterruptedException {
        MusicRoomNewFrameworkUI ui = open();
        List<Message> got = Jobs.record(40120063); // the server's answer to a limit, read by the code
        limits(ui).findViewById(R.id.limit_text_password).performClick();
        CreatePwdDialog password = (CreatePwdDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.chat_room_lock_edit)).setText("4321");
        password.findViewById(R.id.chat_room_lock_ok).performClick();
        assertEquals(1, Jobs.waitForMessage(got, 40120063).arg2);
        Dialog limits = limits(ui);
        assertTrue(limits.findViewById(R.id.limit_text_password).isSelected());
        assertFalse(limits.findViewById(R.id.limit_text_all).isSelected());
        got.clear();
        limits.findViewById(R.id.limit_text_all).performClick();
        assertEquals(0, Jobs.waitForMessage(got, 40120063).arg2);
        limits = limits(ui);
        assertTrue(limits.findViewById(R.id.limit_text_all).isSelected());
        assertFalse(limits.findViewById(R.id.limit_text_password).isSelected());
    }

    /** Opens the room limit dialog from the room's tools (at most once in 1.2 s). */
    private static Dialog limits(MusicRoomNewFrameworkUI ui) throws InterruptedException {
        Thread.sleep(1300);
        ui.findViewById(R.id.chat_room_main_more_tools).performClick();
        RoomToolPanelDialogTest.tapTile(ShadowDialog.getLatestDialog(), ui.getString(R.string.chat_room_tools_limit));
        Jobs.waitFor("limit dialog", () -> ShadowDialog.getLatestDialog() instanceof ChatRoomLimitDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Quick flower: the first tap explains it; the next gives flower 1019 to the singer of the room's song. */
    @Test
    public void theFlowerGoesToTheSinger() {
        MusicRoomNewFrameworkUI ui = open();
        GiftInfo flower = new GiftInfo(1019); // the gift shop's list, as its HTTP reply stores it
        Jobs.waitFor("the flower stored", () -> { // stored again until the app's own config work is done with the table
            DatabaseManager.getDataTable(ConfigDatabase.class, GiftProductTable.class).saveGiftProducts(Collections.singletonList(flower));
            GiftCache.reloadGifts();
            return GiftCache.getGift(1019) != null;
        });
        // the room's song sung by user 77, as MusicEventHandler.sendMusicInfo keeps it from the server's push
        MusicPlayState song = new MusicPlayState();
        song.setRoomId(MasterManager.getMasterId());
        song.setOpType(77);
        MusicPlaylistManager.setPlayingMusic(song);
        Supplier<String> printed = Jobs.readPrinted();
        View button = ui.findViewById(R.id.chat_room_main_send_more_flower);
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        button.performClick();
        Jobs.waitFor("the flower", () -> printed.get().contains("[server] giveGift"));
        String sent = printed.get().substring(printed.get().indexOf("[server] giveGift"));
        assertTrue(sent, sent.contains("\"_recverID\":77") && sent.contains("\"_productID\":1019"));
    }

    /** Gift effects: a pet gift animation (type 2) at the head of the room's gift queue plays, so its pet is looked up. */
    @Test
    public void aPetAnimationGiftAtTheHeadOfTheQueuePlays() {
        open();
        GiftMessage2 gift = new GiftMessage2();
        gift.setAnimType(2);
        gift.setPetId(2000000001);
        Supplier<String> printed = Jobs.readPrinted();
        RoomUiManager.addGiftNews(gift);
        MessageProxy.sendEmptyMessage(40120077);
        Jobs.waitFor("the pet looked up", () -> printed.get().contains("[server] queryPetInfo {\"_petID\":2000000001}"));
    }

    /** The view is shown and at least partly on the screen, not covered by its parents' bounds. */
    private static View inView(MusicRoomNewFrameworkUI ui, int id) {
        View view = ui.findViewById(id);
        Rect rect = new Rect();
        assertTrue(view.getResources().getResourceEntryName(id), view.isShown() && view.getGlobalVisibleRect(rect)
                && rect.height() > 0 && rect.bottom <= ui.getWindow().getDecorView().getHeight());
        return view;
    }
}
