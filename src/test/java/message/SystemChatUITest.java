/*
 * Opens the system chat screen for a signed-in user, then pushes a text message from sender 10000
 * through MessageResponse.onRecvMsg. It checks that the open list shows the message's text in the
 * first row after the headers.
 */
package message;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.cpp.response.MessageResponse;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import message.content.ChatMessage;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SystemChatUITest {

    @Test
    public void aSystemNoticeFromTheServerAppearsInTheOpenList() throws Exception {
        Jobs.waitForBoot();
        Jobs.signIn("13800000004", "secret1");
        SystemChatUI ui = Robolectric.buildActivity(SystemChatUI.class,
                new Intent(RuntimeEnvironment.getApplication(), SystemChatUI.class)).setup().get();
        MessageResponse.onRecvMsg(0, new JSONObject().put("_smsID", 990001L).put("_leaveDT", 1700000000)
                .put("_senderID", 10000).put("_senderName", "system").put("_exInfo", "{}").put("_smsType", 0)
                .put("_mediaType", 0).put("_smsContent", "maintenance tonight").toString());
        ListView list = ((PtrWithListView) ui.findViewById(com.torvedor.music.R.id.list_message)).getListView();
        // Header views take the first adapter positions. The notice therefore sits at the index
        // equal to the header count, which exists once the count exceeds it.
        Jobs.waitFor("the notice listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        ChatMessage shown = (ChatMessage) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("maintenance tonight", shown.getText().toString());
    }
}
