/*
 * Delivers a message from sender 10001 to MessageResponse.onRecvMsg, as the server would, after
 * boot and sign-in. It then opens RoomNotifyUI and waits until the list inside its pull-to-refresh
 * wrapper has a row. The row is a TextView whose text must end with the pushed content, so
 * anything may come before it.
 */
package chatroom.core;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.cpp.response.MessageResponse;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertTrue;

/** Room notifications list: a room notice the server pushes (sender 10001) is listed with its text. */
@RunWith(RobolectricTestRunner.class)
public class RoomNotifyUITest {

    @Test
    public void aPushedRoomNoticeIsListed() throws Exception {
        Jobs.waitForBoot();
        Jobs.signIn("13800000003", "secret1");
        // The JSON carries the fields onRecvMsg reads; of them, only the content is checked below.
        MessageResponse.onRecvMsg(0, new JSONObject().put("_smsID", 910001L).put("_leaveDT", 1700000000).put("_senderID", 10001)
                .put("_senderName", "rooms").put("_exInfo", "{}").put("_smsType", 0).put("_mediaType", 0)
                .put("_smsContent", "Ann opened her room").toString());
        RoomNotifyUI ui = Robolectric.buildActivity(RoomNotifyUI.class).setup().get();
        ListView list = ((PtrWithListView) ui.findViewById(R.id.list_message)).getListView();
        // The adapter may still be null right after the screen opens, so the wait checks for it
        // before counting.
        Jobs.waitFor("the notice row", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertTrue(row.getText().toString(), row.getText().toString().endsWith("Ann opened her room"));
    }
}
