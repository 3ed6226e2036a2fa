/*
 * Robolectric tests for the room topic flow. Each test opens a room screen, taps its topic line,
 * and builds the topic screen from the intent the room started for a result. The first test hands
 * the result back by hand: it pauses the room, delivers the topic screen's result code and intent,
 * and then resumes the room. It then checks the shown topic and the printed server calls. The
 * second test feeds in a label list and checks that the saved result carries the official label.
 */
package chatroom.core;

import android.app.Instrumentation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Supplier;

import api.cpp.response.ChatRoomResponse;
import chatroom.musicroom.MusicRoomNewFrameworkUI;
import chatroom.musicroom.RoomScreenTest;
import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomTopicUITest {

    /** Room topic: the owner taps the room's topic line and types a topic; trimmed and on one line, it is checked, saved and shown in the room. */
    @Test
    public void theTypedTopicIsCheckedSavedAndShownInTheRoom() {
        MusicRoomNewFrameworkUI room = RoomScreenTest.open();
        Supplier<String> printed = Jobs.readPrinted();
        room.findViewById(R.id.music_room_layout_topic).performClick();
        // This intent builds the topic screen and is passed back with the result, so the room
        // matches the result to its own request.
        ShadowActivity.IntentForResult started = shadowOf(room).getNextStartedActivityForResult();
        Instrumentation system = InstrumentationRegistry.getInstrumentation(); // the room is covered, then back in front
        system.callActivityOnPause(room);
        ActivityController<RoomTopicUI> topicScreen = Robolectric.buildActivity(RoomTopicUI.class, started.intent).setup();
        RoomTopicUI ui = topicScreen.get();
        ((EditText) ui.findViewById(R.id.room_topic_edit_text)).setText("  late night\nsongs ");
        // The header's right button saves, and a valid topic finishes the topic screen.
        ui.findViewById(R.id.common_header_right_text_btn).performClick();
        assertTrue(ui.isFinishing());
        topicScreen.pause();
        // The room gets the result while paused and is resumed only afterwards, as Android orders
        // it.
        shadowOf(room).receiveResult(started.intent, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
        system.callActivityOnResume(room);
        topicScreen.stop().destroy();
        TextView topic = room.findViewById(R.id.music_room_topic);
        // "  late night\nsongs " is trimmed to "late night\nsongs", and the line break is dropped
        // rather than turned into a space, giving "late nightsongs". The wait covers an update
        // that lands later.
        Jobs.waitFor("the topic shown", () -> topic.getText().toString().equals("late nightsongs"));
        assertTrue(printed.get(), printed.get().contains("[server] checkSensitiveWord {\"_taskID\":0,\"_checkStr\":\"late nightsongs\"}"));
        // With no label picked, the tag type is 0 and the colour and name are empty.
        assertTrue(printed.get(), printed.get().contains("[server] changeChatRoomTips {\"_tips\":\"late nightsongs\",\"_tagType\":0,\"_tagColour\":\"\",\"_tagName\":\"\"}"));
    }

    /** Room topic: an official label tapped and saved at once (its row not drawn again yet) is saved as an official label. */
    @Test
    public void anOfficialLabelSavedRightAfterTheTapIsSavedAsOfficial() {
        MusicRoomNewFrameworkUI room = RoomScreenTest.open();
        room.findViewById(R.id.music_room_layout_topic).performClick();
        RoomTopicUI ui = Robolectric.buildActivity(RoomTopicUI.class, shadowOf(room).getNextStartedActivityForResult().intent).setup().get();
        // The label list arrives as a server answer through the response callback: one label, id
        // 7, named Jazz.
        ChatRoomResponse.onQueryChatroomTagPower(0, "{\"_count\":1,\"_list\":[{\"_tagID\":7,\"_tagName\":\"Jazz\"}]}");
        GridView official = ui.findViewById(R.id.room_official_topic_grid_view);
        Jobs.waitFor("the official label", () -> official.getChildCount() == 1);
        ((EditText) ui.findViewById(R.id.room_topic_edit_text)).setText("songs");
        // The save comes right after the tap, before the grid is drawn again.
        official.performItemClick(official.getChildAt(0), 0, 0);
        ui.findViewById(R.id.common_header_right_text_btn).performClick();
        assertEquals("Jazz", shadowOf(ui).getResultIntent().getStringExtra("tag_name"));
        // Type 1 marks the picked label as official, and -1 would mean the extra is missing.
        assertEquals(1, shadowOf(ui).getResultIntent().getIntExtra("tag_type", -1));
    }
}
