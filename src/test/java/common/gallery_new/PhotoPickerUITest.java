package common.gallery_new;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerUITest {

    @Before
    public void boot() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Jobs.waitForBoot();
    }

    private static PhotoPickerUI open(ArrayList<String> paths) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return openAsIs(paths);
    }

    private static PhotoPickerUI openAsIs(ArrayList<String> paths) {
        Intent intent = PhotoPicker.builder().setMaxSelectionCount(1).setPathList(paths)
                .createIntent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(PhotoPickerUI.class, intent).setup().get();
    }

    @Test
    public void leavingThePickerHandsBackThePicturesTheCallerHad() {
        PhotoPickerUI ui = open(new ArrayList<>(Arrays.asList("/sdcard/a.jpg")));
        Jobs.waitFor("the gallery query", () -> true);
        ui.findViewById(R.id.photo_picker_exit_btn).performClick();
        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        assertEquals(Arrays.asList("/sdcard/a.jpg"),
                shadowOf(ui).getResultIntent().getStringArrayListExtra("PhotoPickerUI_Path_List"));
    }

    @Test
    public void completingWithNothingPickedInAnEmptyGalleryCancels() {
        PhotoPickerUI ui = open(null);
        Jobs.waitFor("the gallery query", () -> true);
        ui.findViewById(R.id.photo_picker_complete).performClick();
        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ui).getResultCode());
    }

    @Test
    public void withoutStorageThePickerSaysSoAndCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PhotoPickerUI ui = openAsIs(null);
        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ui).getResultCode());
        assertEquals("无SD卡", ShadowToast.getTextOfLatestToast());
    }
}
