package task;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.GridView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import share.InviteCopyShare;
import share.model.ShareItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InviteTaskUITest {

    @Test
    public void copyLinkChannelPutsTheInviteLinkOnTheClipboard() {
        InviteTaskUI ui = Robolectric.buildActivity(InviteTaskUI.class).setup().get();
        GridView grid = ui.findViewById(R.id.third_invite_layout);
        int copy = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ShareItem) grid.getAdapter().getItem(i)).getAction() instanceof InviteCopyShare) copy = i;
        }
        assertTrue(copy >= 0);
        grid.performItemClick(null, copy, copy);
        ClipboardManager clipboard = (ClipboardManager) ui.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertFalse(link.isEmpty());
        assertTrue(ShadowToast.showedToast(ui.getString(R.string.task_invite_copy_success)));
    }
}
