/*
 * Tests the photo picker and the photo viewer. open sets external storage as mounted first, and
 * openAsIs leaves the storage state as the test set it. Results are read from the shadow
 * activity's result code and result intent. One test registers an in-memory "media" content
 * provider serving a single picture and checks that the grid survives a recreate. The viewer tests
 * fill the AlbumManager singleton directly instead of querying a gallery.
 */
package common.gallery_new;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import com.torvedor.music.R;
import common.gallery_new.album.AlbumManager;
import common.gallery_new.model.AlbumItem;
import common.gallery_new.model.ImageItem;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerUITest {

    /**
     * Grants storage and camera permissions before each test so that permission checks pass, and
     * then waits for the app's boot.
     */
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

    /**
     * Builds the intent with a maximum selection of 1 and the caller's path list, which may be
     * null.
     */
    private static PhotoPickerUI openAsIs(ArrayList<String> paths) {
        Intent intent = PhotoPicker.builder().setMaxSelectionCount(1).setPathList(paths)
                .createIntent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(PhotoPickerUI.class, intent).setup().get();
    }

    @Test
    public void leavingThePickerHandsBackThePicturesTheCallerHad() {
        // The caller passes one path, and leaving must hand that same list back under
        // "PhotoPickerUI_Path_List" with RESULT_OK.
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
        // No provider is registered here, so the gallery is empty; completing with nothing picked
        // gives RESULT_CANCELED.
        PhotoPickerUI ui = open(null);
        Jobs.waitFor("the gallery query", () -> true);
        ui.findViewById(R.id.photo_picker_complete).performClick();
        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ui).getResultCode());
    }

    @Test
    public void withoutStorageThePickerSaysSoAndCloses() {
        // openAsIs is used so that the removed state is not overwritten with mounted; the picker
        // must toast and close with RESULT_CANCELED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PhotoPickerUI ui = openAsIs(null);
        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ui).getResultCode());
        assertEquals("无SD卡", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickerRecreatedAfterItsGalleryLoadedStillShowsThePictures() throws Exception {
        // The row's _data column points at this empty file.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg");
        photo.createNewFile();
        // The device's gallery, with one picture (its columns as the picker reads them).
        SQLiteDatabase gallery = SQLiteDatabase.create(null);
        // The provider answers every query with the same one-row cursor, ignoring the uri, the
        // projection and the selection. The in-memory database is used only to build that cursor
        // from literal values.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The picture's path is bound as the _data column, and every other column is a
                // constant.
                return gallery.rawQuery("SELECT 'b1' AS bucket_id, 'Camera' AS bucket_display_name, '1' AS \"\","
                        + " 'a.jpg' AS _display_name, ? AS _data, 0 AS datetaken, 0 AS duration,"
                        + " 'image/jpeg' AS mime_type", new String[]{photo.getPath()});
            }
            // The remaining provider methods do nothing, because the picker is only queried here.
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No path list is passed this time, so the picker starts with nothing chosen.
        ActivityController<PhotoPickerUI> picker = Robolectric.buildActivity(PhotoPickerUI.class,
                PhotoPicker.builder().setMaxSelectionCount(1).createIntent(RuntimeEnvironment.getApplication())).setup();
        // The grid's first cell is the camera; the picture follows it.
        Jobs.waitFor("the picture in the grid", () -> gridCells(picker.get()) == 2);
        // recreate destroys the activity and builds a new one. The new picker must query again and
        // come back to the same two cells.
        picker.recreate();
        Jobs.waitFor("the recreated picker's gallery query", () -> gridCells(picker.get()) == 2);
    }

    @Test
    public void theViewerOpenedWithoutAFolderOrPictureCloses() {
        // The viewer is opened with no folder index and no image index, and must close at once.
        PhotoViewerUI viewer = Robolectric.buildActivity(PhotoViewerUI.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoViewerUI.class)).setup().get();
        assertTrue(viewer.isFinishing());
    }

    /** Confirming on an oversize GIF keeps the viewer open (the chosen picture is not lost as a cancel); from the chosen page it goes back OK. */
    @Test
    public void confirmingOnAnOversizeGifKeepsTheViewerOpen() throws Exception {
        // Writes a real 500 by 500 indexed-colour GIF to disk, which the viewer treats as
        // oversize, as the toast assertion below shows.
        File gif = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.gif");
        ImageIO.write(new BufferedImage(500, 500, BufferedImage.TYPE_BYTE_INDEXED), "gif", gif);
        // The folder holds the checked picture a.jpg and the GIF; only a.jpg is chosen.
        AlbumItem folder = new AlbumItem("Camera", "/sdcard");
        ImageItem chosen = new ImageItem("a.jpg", "", "/sdcard/a.jpg", 0, 0, 1);
        folder.addImage(chosen);
        folder.addImage(new ImageItem("big.gif", "", gif.getPath(), 1, 0, 2));
        chosen.setChecked(true);
        // As the setters are used here, setImages receives the folder list and setAlbums receives
        // the chosen pictures.
        AlbumManager.getInstance().setImages(new ArrayList<>(Arrays.asList(folder)));
        AlbumManager.getInstance().setAlbums(new ArrayList<>(Arrays.asList(chosen)));
        // Opens folder 0 at image index 2, which lands on the GIF, as the oversize toast shows.
        PhotoViewerUI viewer = Robolectric.buildActivity(PhotoViewerUI.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoViewerUI.class)
                        .putExtra("FolderIndex", 0).putExtra("ImageIndex", 2)).setup().get();
        // Confirming on the GIF only toasts and keeps the viewer open, so the chosen picture is
        // not returned as a cancel.
        viewer.getHeader().getRightButton().performClick();
        assertEquals(viewer.getString(R.string.common_gif_oversize), ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());
        ((ViewPager) viewer.findViewById(R.id.picture_view_pager_large)).setCurrentItem(0);
        // After paging back to page 0, the chosen picture, confirming closes the viewer with
        // RESULT_OK.
        viewer.getHeader().getRightButton().performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    /**
     * Counts every adapter item in the grid, including the camera cell in first place, so one
     * picture gives 2.
     */
    private static int gridCells(PhotoPickerUI ui) {
        return ((GridView) ui.findViewById(R.id.gallery_folder_container)).getAdapter().getCount();
    }
}
