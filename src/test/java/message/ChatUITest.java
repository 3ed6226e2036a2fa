/*
 * Exercises the one-to-one chat screen under Robolectric with a signed-in user. It covers sending
 * typed lines and refusing blank ones, answering master invites and give-up tips pushed through
 * MessageResponse, and sending a picked picture. It also covers recalling a sent line and the
 * record-permission and recorder failure paths. Tests act on the real views, then wait on the
 * message table, the list adapter or the printed text of server calls, because replies arrive
 * asynchronously. Each chat is opened for a user id passed in the "userId" extra.
 */
package message;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import api.cpp.response.MessageResponse;
import app.database.FunctionDatabase;
import app.db.tables.MessageTable;
import call.core.CallPermissionHelper;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import common.audio.recorder.AudioRecorder;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import message.content.ChatMessage;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatUITest {

    /**
     * Boot must come before sign-in; each test then works as this one account.
     */
    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1");
    }

    private ChatUI open(int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUI.class).putExtra("userId", userId);
        return Robolectric.buildActivity(ChatUI.class, intent).setup().get();
    }

    /** Each line gets its own message id and the server's time from the sendMsg reply: its date line shows that time, and a reopened chat shows them all. */
    @Test
    public void typedLinesAreMarkedSentByTheReplyAndAllShownOnReopening() {
        ChatUI chat = open(1001);
        MessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        // Each line is sent and awaited before the next one, so the second send starts only after
        // the first row is stored as sent.
        for (String line : new String[]{"hello there", "and again"}) {
            ((EditText) chat.findViewById(R.id.chat_input_box_edit_text)).setText(line);
            chat.findViewById(R.id.chat_input_send_msg).performClick();
            // A row counts as sent once its state is 2 and its leave time is positive; both are
            // set from the sendMsg reply.
            Jobs.waitFor("the row marked sent by the sendMsg reply", () -> table.loadMessages(1001, 0, 0, 10).stream()
                    .anyMatch(row -> row.getState() == 2 && row.getLeaveTime() > 0 && line.equals(row.getText().toString())));
        }
        ListView list = ((PtrWithListView) chat.findViewById(R.id.list_message)).getListView();
        // The smallest leave time among the stored rows belongs to the first line. The first list
        // row's date label must therefore show that time, formatted by MessageUtils.formatTime.
        String sentAt = message.chat.MessageUtils.formatTime(chat, table.loadMessages(1001, 0, 0, 10).stream().mapToInt(ChatMessage::getLeaveTime).min().getAsInt());
        Jobs.waitFor("the date line at the server's time", () -> sentAt.equals(((TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.right_text_date)).getText().toString()));
        // Finishing and reopening makes the new screen load its rows from the table rather than
        // from the earlier adapter.
        chat.finish();
        ChatUI again = open(1001);
        android.widget.ListAdapter rows = ((cn.velmeria.lmkit.widget.ultraptr.PtrWithListView) again.findViewById(R.id.list_message)).getListView().getAdapter();
        // A count of exactly 2 means each typed line was reloaded once, with no duplicates.
        Jobs.waitFor("both lines", () -> rows.getCount() == 2);
    }

    @Test
    public void blankTextIsRefusedWithAToastAndNothingIsStored() {
        ChatUI chat = open(1005);
        ((EditText) chat.findViewById(R.id.chat_input_box_edit_text)).setText("   ");
        // Three spaces count as blank. The send must show the empty-content toast and store no
        // row, so the latest message for 1005 stays null.
        chat.findViewById(R.id.chat_input_send_msg).performClick();
        assertEquals(chat.getString(R.string.message_toast_content_empty), ShadowToast.getTextOfLatestToast());
        assertNull(DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).loadLatestMessage(1005));
    }

    @Test
    public void aMastersAccompanyInviteIsAcceptedFromItsRow() {
        ChatUI chat = open(1008);
        // Capture of printed output starts before the push, so the later dealAccompanyInvite
        // request line is included in it.
        Supplier<String> printed = Jobs.readPrinted();
        // the real server's push: master 1008 invites this user, step 6
        MessageResponse.onNotifyTutorStep(0, "{\"_tutorID\":1008,\"_rookieID\":" + MasterManager.getMasterId()
                + ",\"_step\":6,\"_state\":0,\"_content\":\"Be my apprentice?\"}");
        View root = chat.getWindow().getDecorView();
        Jobs.waitFor("the invite row", () -> Jobs.findText(root, "Be my apprentice?") != null);
        // The invite's row is the parent of the text view showing the invite content. Its tv_view
        // button must read refuse, and tv_use is the one that accepts.
        View row = (View) Jobs.findText(root, "Be my apprentice?").getParent();
        TextView refuse = row.findViewById(R.id.tv_view);
        assertEquals(chat.getString(R.string.invitation_refuse), refuse.getText().toString());
        row.findViewById(R.id.tv_use).performClick();
        Jobs.waitFor("the row marked accepted", () -> Jobs.findText(root, chat.getString(R.string.invitation_agreed)) != null);
        // The printed request must carry tutor 1008 and the _opType 1 that the tv_use tap sends.
        assertTrue(printed.get().contains("[server] dealAccompanyInvite {\"_tutorID\":1008,\"_opType\":1}"));
    }

    @Test
    public void theGiveUpTipsLinkGivesTheApprenticeUp() {
        ChatUI chat = open(1009);
        Supplier<String> printed = Jobs.readPrinted();
        // the real server's push about apprentice 1009's task
        MessageResponse.onNotifyTutorGiveUp(0, "{\"_rookieID\":1009,\"_sendDT\":" + System.currentTimeMillis() / 1000 + "}");
        View root = chat.getWindow().getDecorView();
        String tip = chat.getString(R.string.invitation_give_up_task_tips);
        Jobs.waitFor("the tip", () -> Jobs.findText(root, tip) != null);
        // The tip text carries a clickable span. The first span over the whole tip is clicked
        // directly, as a tap on the link would do.
        TextView tipView = (TextView) Jobs.findText(root, tip);
        ((Spanned) tipView.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tipView);
        Jobs.waitFor("the given-up tip", () -> Jobs.findText(root, chat.getString(R.string.invitation_apprentice_task_fail)) != null);
        // The tip turning into the failed-task string, plus a printed giveUpRookie for 1009, shows
        // that the link reached the server.
        assertTrue(printed.get().contains("[server] giveUpRookie {\"_rookieID\":1009}"));
    }

    /** A picture picked while a line is half typed is sent, and the typed line stays in the box. */
    @Test
    public void aPickedPictureLeavesTheTypedLineInTheBox() throws Exception {
        ChatUI chat = open(1010);
        // Writes a small, real PNG, so the picked path points at a decodable file.
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        EditText input = chat.findViewById(R.id.chat_input_box_edit_text);
        input.setText("half a line");
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        paths.add(picture.getPath());
        // Calls onActivityResult directly with request code 20088 and the picker's path-list
        // extra, as if the photo picker had returned this one file.
        chat.onActivityResult(20088, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("PhotoPickerUI_Path_List", paths));
        android.widget.ListAdapter rows = ((cn.velmeria.lmkit.widget.ultraptr.PtrWithListView) chat.findViewById(R.id.list_message)).getListView().getAdapter();
        // Exactly one sent row means only the picture went out; the box text is checked as
        // unchanged below.
        Jobs.waitFor("the picture's row, sent", () -> rows.getCount() == 1 && ((ChatMessage) rows.getItem(0)).getState() == 2);
        assertEquals("half a line", input.getText().toString());
    }

    /** A sent line recalled from its menu goes to the server as a recall, and its row becomes the recall tip. */
    @Test
    public void aSentLineRecalledFromItsMenuBecomesTheRecallTip() {
        ChatUI chat = open(1012);
        ((EditText) chat.findViewById(R.id.chat_input_box_edit_text)).setText("take this back");
        chat.findViewById(R.id.chat_input_send_msg).performClick();
        ListView list = ((PtrWithListView) chat.findViewById(R.id.list_message)).getListView();
        // Waits for the single row to be sent before recalling, because the recall is taken from
        // that sent row's menu.
        Jobs.waitFor("the line, sent", () -> list.getAdapter().getCount() == 1 && ((ChatMessage) list.getAdapter().getItem(0)).getState() == 2);
        // Printed output is captured after the send, so the checks below concern the recall
        // request.
        Supplier<String> printed = Jobs.readPrinted();
        list.getAdapter().getView(0, null, list).findViewById(R.id.right_message_layout).performLongClick();
        // Idling the main looper lets the dialog opened by the long-click be shown before the test
        // searches it.
        shadowOf(Looper.getMainLooper()).idle();
        View recall = Jobs.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.common_revoke));
        // The menu entries sit in a ListView. Clicking the recall entry at its own position runs
        // the item listener just as a tap would.
        ListView items = (ListView) recall.getParent();
        items.performItemClick(recall, items.getPositionForView(recall), 0);
        Jobs.waitFor("the recall tip", () -> Jobs.findText(chat.getWindow().getDecorView(), chat.getString(R.string.message_self_revoke_tips)) != null);
        // The recall goes to the server as a request whose printed form contains _mediaType 17.
        assertTrue(printed.get().contains("\"_mediaType\":17"));
        // The original text must be gone from the window, replaced by the self-recall tip.
        assertNull(Jobs.findText(chat.getWindow().getDecorView(), "take this back"));
    }

    /** A record denial in a later chat shows its dialog there, though the chat that first got one has closed. */
    @Test
    public void aRecordDenialInALaterChatShowsItsOwnDialog() {
        // Record-audio is denied at the application level for both rounds.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Dialog earlier = null;
        // Two rounds, each with a fresh chat. The second round must get a new dialog that is
        // showing, even though the first chat has been finished.
        for (int i = 0; i < 2; i++) {
            ChatUI chat = open(1011);
            CallPermissionHelper.requestRecordPermission(chat, 1011, 7);
            // Answers the pending request of the RxPermissions fragment directly with a denial,
            // using request code 42.
            chat.getSupportFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42,
                    new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
            Dialog shown = ShadowDialog.getLatestDialog();
            // A dialog identical to the previous round's would mean the denial reused the closed
            // chat's dialog.
            assertTrue(shown != earlier && shown.isShowing());
            earlier = shown;
            chat.finish();
        }
    }

    /** A voice recording that can't start (no storage) says so and gives the audio focus back. */
    @Test
    public void aRecordingThatCannotStartGivesTheAudioFocusBack() {
        // With external storage marked removed, the recorder's start fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AudioRecorder recorder = AudioRecorder.getInstance();
        recorder.startRecord(RuntimeEnvironment.getApplication().getFilesDir() + "/v.amr", null);
        String noStorage = RuntimeEnvironment.getApplication().getString(R.string.common_recorder_no_sdcard);
        Jobs.waitFor("the no storage toast", () -> noStorage.equals(ShadowToast.getTextOfLatestToast()));
        // Audio focus must be released after the failed start; this is checked only once the toast
        // has appeared.
        Jobs.waitFor("the audio focus given back", () -> !recorder.hasFocus());
    }
}
