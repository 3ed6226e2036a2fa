/*
 * Opens the picture selector in traceless mode for a real PNG file and checks the duration flow.
 * The default label reads 20". Choosing the third entry of the duration dialog and confirming
 * finishes the screen with RESULT_OK and an extra_duration of 6. findList digs the dialog's
 * ListView out of its window.
 */
package message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureSelectorUITest {

    /**
     * Depth-first search of a view tree that checks each node before its children. It returns the
     * first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aTracelessPictureGoesBackWithTheChosenDuration() throws Exception {
        Jobs.waitForBoot();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 8x8 PNG, so the URI handed to the screen points at a decodable image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureSelectorUI.class)
                .putExtra("extra_uri", Uri.fromFile(picture)).putExtra("extra_traceless", true);
        PictureSelectorUI ui = Robolectric.buildActivity(PictureSelectorUI.class, intent).setup().get();
        assertEquals("20\"", ((TextView) ui.findViewById(R.id.text_duration)).getText().toString());

        ui.findViewById(R.id.text_duration).performClick();
        AlertDialog durations = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = findList(durations.getWindow().getDecorView());
        // Position 2 is the third choice; the result below shows that it gives a duration of 6.
        choices.performItemClick(null, 2, 2);
        ui.findViewById(R.id.button_ok).performClick();

        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        // 0 is the fallback when the extra is missing, so a value of 6 shows that the chosen
        // duration was put into the result.
        assertEquals(6, shadowOf(ui).getResultIntent().getIntExtra("extra_duration", 0));
    }
}
