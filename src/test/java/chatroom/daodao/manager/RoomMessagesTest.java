package chatroom.daodao.manager;

import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import api.cpp.response.ChatRoomResponse;
import message.content.MessageInfo;
import message.content.TextData;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoomMessagesTest {

    @Before
    public void enterARoom() {
        Jobs.waitForBoot();
        Jobs.enterRoom(4242);
    }

    private static String push(int userId, String content) {
        return "{\"_userID\":" + userId + ",\"_userName\":\"Ann\",\"_sendDate\":1700000000,\"_smsContent\":"
                + org.json.JSONObject.quote(content) + "}";
    }

    /** Incoming room message: a member's text reaches the room's message list and the room screen. */
    @Test
    public void aMembersTextReachesTheRoom() {
        List<Message> got = Jobs.record(40120118);
        ChatRoomResponse.onMemberDaoDaoSMS(0, push(31, "{\"mt\":0,\"c\":\"hello all\",\"_roomID\":4242}"));
        MessageInfo message = (MessageInfo) Jobs.waitForMessage(got, 40120118).obj;
        assertEquals(31, message.getUserId());
        assertEquals("hello all", message.getComponent(TextData.class).getText());
    }

    /** Room chat's rules (RoomScreenTest sends through the screen): my text is marked sent on the reply's send date; a second text inside the 5 s limit is held back. */
    @Test
    public void aSentTextIsMarkedOnTheReplyAndTheNextWaitsForTheTimeLimit() {
        MessageInfo text = new MessageInfo();
        text.setMessageType(0);
        text.addContent(new TextData("hi all"));
        List<Message> got = Jobs.record(40120074);
        DaodaoManager.sendMessage(text);
        Jobs.waitForMessage(got, 40120074);
        // the server's reply carries its send date (the client stand-in only echoes the request)
        ChatRoomResponse.onSelfSendDaoDaoSMS(0, "{\"_seqID\":" + text.getSeqId() + ",\"_sendDate\":1700000000}");
        Jobs.waitFor("sent", () -> text.getSendState() == 2);
        assertEquals(4242, text.getRoomId());
        MessageInfo next = new MessageInfo();
        next.setMessageType(0);
        next.addContent(new TextData("again"));
        DaodaoManager.sendMessage(next);
        assertEquals(0, next.getSendState());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("5"));
    }

    /** A mention of user id 0 (nobody) is not counted as mine; a malformed message (no type) is dropped whole. */
    @Test
    public void mentionsOfNobodyAreIgnoredAndMalformedMessagesDropped() {
        List<Message> got = Jobs.record(40120118, 40120200);
        ChatRoomResponse.onMemberDaoDaoSMS(0, push(31, "{\"c\":\"no type\",\"_roomID\":4242}"));
        ChatRoomResponse.onMemberDaoDaoSMS(0, push(32, "{\"mt\":0,\"c\":\"@you\",\"at\":0,\"ats\":[{\"at\":0,\"atn\":\"me\"}],\"_roomID\":4242}"));
        Jobs.waitForMessage(got, 40120118);
        assertTrue(got.stream().noneMatch(m -> m.what == 40120200));
        assertEquals(1, got.stream().filter(m -> m.what == 40120118).count());
        assertEquals(32, ((MessageInfo) got.get(0).obj).getUserId());
    }
}
