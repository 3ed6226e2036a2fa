/*
 * Runs a media picker screen: it loads images, and videos when allowed, through MediaFileQuery
 * into a folder list, shows them in a grid whose first cell opens the camera, and returns the
 * chosen paths, a camera shot or a cropped image to the caller. onCreate calls initViews, then
 * readArguments, then setListeners. readArguments builds the adapter and folder popup on empty
 * lists and starts the asynchronous load. The load callback fills folders and posts message
 * 40200029, and handleMessage then refills both views. selectedPhotos is the shared selection that
 * the grid, the viewer handoff through AlbumManager and the result builders all read. The static
 * capturePath and timeStamp hold state across calls.
 */
package common.gallery_new;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.crop.Crop;

import com.torvedor.music.R;

import common.cache.PathUtil;
import common.gallery_new.adapter.FolderPopupWindow;
import common.gallery_new.adapter.PhotoGridAdapter;
import common.gallery_new.album.AlbumManager;
import common.gallery_new.model.AlbumItem;
import common.gallery_new.model.ImageItem;
import common.provider.ApkUriHelper;
import common.ui.BaseActivity;
import common.ui.CameraUI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片选择界面，支持多选和单选功能，相册和文件夹切换功能，图片裁剪功能
 */
public class PhotoPickerUI extends BaseActivity implements View.OnClickListener {

    /**
     * Flags copied from the launching intent's extras in readArguments; supportVideo also picks
     * the media type MediaFileQuery loads, and all three are forwarded to the adapter or the
     * viewer.
     */
    private boolean supportGif;
    private boolean supportVideo;
    private boolean supportMultiSelectVideoPicture;

    /**
     * Label for the complete button, taken from extra top_right_btn_text with the gallery_selected
     * string as default; updateCompleteButton appends the selection count to it.
     */
    private String topRightBtnText;

    private RelativeLayout headerLayout;
    private TextView exitButton;
    private TextView completeButton;
    private TextView folderNameView;
    private TextView folderStatusNameView;
    private TextView previewButton;
    private RelativeLayout previewLayout;
    private ImageView arrowView;

    private FolderPopupWindow folderPopup;
    private GridView photoGrid;

    private Context context;

    /**
     * Shared by every instance through isFastClick; holds the time of the last click that was let
     * through, not of the last click seen.
     */
    private static long timeStamp = 0;
    private static final int TIME_INTERVAL = 500;// 点击时间间隔
    /**
     * Set by newImagePath just before the camera is launched and read back when the camera result
     * arrives; it is static because newImagePath is static.
     */
    private static String capturePath;

    private List<AlbumItem> folders;// 图片文件夹列表，不重复
    private List<ImageItem> currentPhotos;// 当前显示的图片列表
    private List<ImageItem> selectedPhotos;// 选中的图片列表，用户最后进行选择的图片
    private int folderIndex;// 选中的文件夹索引

    private PhotoGridAdapter photoAdapter;// 图片显示列表适配器
    /**
     * Created with key ALL; MediaFileQuery fills it, and the load callback inserts it into folders
     * before sorting.
     */
    private AlbumItem allFolder;// 总共的图片数据

    /**
     * May be null; it is handed to MediaFileQuery and is also returned unchanged when the user
     * leaves without confirming.
     */
    private List<String> pathList;// 之前选中的图片路径
    private int maxSelectionCount;// 能够选中的最大数量
    private boolean isShowSelectionCount;// 是否显示选择的数字1，2，3...

    /**
     * Registered with registerMessages in readArguments; only 40200029, posted after the media
     * load, is acted on in handleMessage.
     */
    private int[] messageIds = new int[] { 40200005, 40200029 };

    private boolean isSharingVideo;
    private boolean isShowSelectionCrop = false;// 是否显示图片缩放，Crop
    /**
     * Crop settings, read from extras only when isShowSelectionCrop is set; startCrop does nothing
     * unless cropOutputUri and cropMaxSizeRect are present.
     */
    private Uri cropOutputUri;
    private Rect cropMaxSizeRect;
    private boolean cropAsSquare;
    private Rect cropAspectSizeRect;

    /**
     * Runs when the load callback posts 40200029. The adapter and the popup were built on copies
     * of still-empty lists, so both are cleared and refilled here from allFolder and folders.
     * After this the grid always shows the all-images folder.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == 40200029) {
            photoAdapter.getItems().clear();
            photoAdapter.getItems().addAll(allFolder.getImages());
            photoAdapter.notifyDataSetChanged();
            folderPopup.getAdapter().getItems().clear();
            folderPopup.getAdapter().getItems().addAll(folders);
            folderPopup.getAdapter().notifyDataSetChanged();
            updateCompleteButton();
        }
        return false;
    }

    /**
     * Order matters: initViews must find the views before readArguments sets the adapter on the
     * grid, and setListeners uses views from both. Without external storage the activity cancels
     * and finishes before any of them run, leaving the fields null, which onResume checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gallery_folder_new);

        if (!StorageUtil.hasSDCard()) {
            Toast.makeText(getApplicationContext(), "无SD卡", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        initViews();
        readArguments();
        setListeners();
    }

    /**
     * Builds the popup from a copy of folders, which is still empty at this point; handleMessage
     * refills it after loading. Choosing a folder records its position for the viewer, shows the
     * folder path as the title and rebuilds the grid adapter on that folder's images.
     */
    private void initFolderPopup() {
        folderPopup = new FolderPopupWindow(this, new ArrayList<>(folders));
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                arrowView.setRotation(0);
            }
        });

        folderPopup.setFolderSelectListener(new FolderPopupWindow.FolderSelectListener() {

            @Override
            public void onFolderSelected(AlbumItem folder, int position) {
                folderIndex = position;
                currentPhotos = folder.getImages();
                folderNameView.setText(folder.getPath());
                initPhotoAdapter();
                folderPopup.dismiss();
            }
        });
    }

    /**
     * Only looks up views; click listeners other than preview are attached in setListeners, and
     * the title keeps the all-images name until a folder is picked.
     */
    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.photo_picker_header);
        exitButton = (TextView) findViewById(R.id.photo_picker_exit_btn);
        completeButton = (TextView) findViewById(R.id.photo_picker_complete);
        folderNameView = (TextView) findViewById(R.id.photo_picker_name);
        folderStatusNameView = (TextView) findViewById(R.id.photo_picker_status_name);
        arrowView = (ImageView) findViewById(R.id.photo_picker_status_view);

        previewButton = (TextView) findViewById(R.id.gallery_preview);
        previewLayout = (RelativeLayout) findViewById(R.id.gallery_preview_layout);

        folderNameView.setText("相机胶卷");
        folderStatusNameView.setText("轻触这里更改");

        photoGrid = (GridView) findViewById(R.id.gallery_folder_container);
        previewButton.setOnClickListener(this);
    }

    /**
     * Reads the extras first, which assumes the intent carries a Bundle, then creates the lists,
     * adapter and popup before starting the asynchronous load so the callback has objects to fill.
     * maxSelectionCount defaults to 9 when the extra is absent.
     */
    private void readArguments() {
        context = this;

        maxSelectionCount = getIntent().getExtras().getInt("PhotoPickerUI_Max_Selection_Count", 9);

        pathList = getIntent().getExtras().getStringArrayList("PhotoPickerUI_Path_List");
        isShowSelectionCount = getIntent().getExtras().getBoolean("PhotoPickerUI_Is_Show_Selection_Count");
        isShowSelectionCrop = getIntent().getExtras().getBoolean("PhotoPickerUI_Is_Show_Selection_Crop", false);

        isSharingVideo = getIntent().getExtras().getBoolean("is_sharing_video", false);

        supportGif = getIntent().getExtras().getBoolean("support_gif", false);
        supportVideo = getIntent().getExtras().getBoolean("support_video", false);
        supportMultiSelectVideoPicture = getIntent().getExtras().getBoolean("support_multi_select_video_picture", false);
        topRightBtnText = getIntent().getExtras().getString("top_right_btn_text", getString(R.string.gallery_selected));

        if (isShowSelectionCrop) {
            cropOutputUri = getIntent().getExtras().getParcelable("PhotoPickerUI_crop_output_path");
            cropMaxSizeRect = getIntent().getExtras().getParcelable("PhotoPickerUI_crop_with_max_size");
            cropAsSquare = getIntent().getExtras().getBoolean("PhotoPickerUI_crop_as_square");
            if (!cropAsSquare) {
                // The aspect rect is read only for non-square crops; startCrop falls back to no
                // aspect when it is null.
                cropAspectSizeRect = getIntent().getExtras().getParcelable("PhotoPickerUI_crop_with_aspect_size");
            }
        }

        currentPhotos = new ArrayList<>();
        selectedPhotos = new ArrayList<>();
        folders = new ArrayList<>();
        allFolder = new AlbumItem("ALL", "相机胶卷");

        initPhotoAdapter();
        initFolderPopup();
        registerMessages(messageIds);

        // Passes the image-only media type unless supportVideo is set, in which case 0 is passed;
        // folders, allFolder, pathList and selectedPhotos are all handed to the query.
        MediaFileQuery mediaFileQuery = new MediaFileQuery(this, !supportVideo ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : 0, 
                true, folders, allFolder, pathList, selectedPhotos);
        showWaitingDialog(null);
        // The waiting dialog is dismissed on both outcomes; on failure nothing is added and no
        // refresh message is sent, so the grid stays empty.
        mediaFileQuery.load((isSuccessful, cameraAlbum) -> {
            dismissWaitingDialog();
            if (isSuccessful) {
                // allFolder is inserted before sorting, so its final place depends on AlbumItem's
                // ordering; the camera album is inserted at index 1 after the sort and is not
                // moved by it.
                folders.add(0, allFolder);
                currentPhotos = allFolder.getImages();
                Collections.sort(selectedPhotos);
                Collections.sort(folders);
                if (cameraAlbum != null && cameraAlbum.getImages() != null && cameraAlbum.getImages().size() > 0) {
                    if (folders.size() > 0) {
                        folders.add(1, cameraAlbum);
                    } else {
                        folders.add(cameraAlbum);
                    }
                }
                //保存获取到的图片
                AlbumManager.getInstance().setImages(folders);
                MessageProxy.sendEmptyMessage(40200029);
            }
        });
    }

    /**
     * 拍照后生成jpg格式图片地址
     * 
     * @return 图片地址
     */
    public static String newImagePath() {
        // Joins the photo directory, a slash, the current millisecond clock and .jpg, so each shot
        // gets a new name while the clock advances.
        capturePath = PathUtil.getPhotoDir() + "/" + System.currentTimeMillis() + ".jpg";
        return capturePath;
    }

    private void setListeners() {
        // Grid position 0 is the camera cell, so photo N sits at position N + 1 and is read back
        // with position - 1.
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第一个图片为拍照按钮
                if (position == 0) {
                    // In crop mode the camera writes to the fixed crop camera path with no count
                    // check; otherwise the selection limit applies first and each shot gets a
                    // fresh path.
                    if (isShowSelectionCrop) {
                        // 开启拍照
                        if (isSharingVideo) {
                            AppUtils.showToast(getContext().getString(R.string.common_camera_not_available));
                        } else {
                            CameraUI.launchForResult(PhotoPickerUI.this, PathUtil.getCropCameraPath(), 32765);
                        }
                    } else {
                        if (selectedPhotos.size() < maxSelectionCount) {
                            if (isSharingVideo) {
                                AppUtils.showToast(getContext().getString(R.string.common_camera_not_available));
                            } else {
                                // 开启拍照
                                CameraUI.launchForResult(PhotoPickerUI.this, newImagePath(), 32765);
                            }
                        } else {
                            // 超过限定的最大数量
                            String tips = getString(R.string.gallery_select_tips, maxSelectionCount);
                            showToast(tips);
                        }
                    }
                } else {
                    // Taps within TIME_INTERVAL of the last accepted tap are dropped, so the
                    // viewer or crop is not started twice.
                    if (isFastClick()) {
                        return;
                    }

                    List<ImageItem> photos = photoAdapter.getItems();
                    ImageItem bean = photos.get(position - 1);
                    // 单选且需要裁剪时显示裁剪页面；否则显示浏览页面
                    if (maxSelectionCount == 1 && isShowSelectionCrop) {
                        // GIFs go through startCropAsync, which first rewrites the image as a JPEG
                        // on a worker thread; other images are cropped directly.
                        if (!ImageUtil.isGif(currentPhotos.get(position - 1).getPath())) {
                            startCrop(currentPhotos.get(position - 1).getPath());
                        } else {
                            startCropAsync(currentPhotos.get(position - 1).getPath());
                        }
                    } else {
                        // Local limit sent to the viewer, shadowing the field: 1 for a type-3 item
                        // when mixing is off or for plain single selection, the field value
                        // otherwise.
                        int maxSelectionCount;
                        // A type-3 item is added on tap only when nothing else is selected and its
                        // getTimestamp() is below 300_000; onActivityResult removes it again if
                        // the viewer is left without confirming.
                        if (bean.getType() == 3 && !supportMultiSelectVideoPicture) {
                            if (selectedPhotos.size() > 0) {
                                return;
                            }
                            bean.getPath();
                            if (bean.getTimestamp() >= 300_000) {
                                showToast(R.string.moment_edit_video_not_support_exceed_five_minute);
                                return;
                            }
                            selectedPhotos.add(bean);
                            maxSelectionCount = 1;
                        } else {
                            // In single selection without crop, the tapped item replaces any
                            // earlier choice before the viewer opens; a cancelled viewer clears it
                            // again.
                            if (PhotoPickerUI.this.maxSelectionCount == 1 && !isShowSelectionCrop) {
                                selectedPhotos.clear();
                                selectedPhotos.add(bean);
                                maxSelectionCount = 1;
                            } else {
                                maxSelectionCount = PhotoPickerUI.this.maxSelectionCount;
                            }
                        }
                        // The viewer reads the selection through the AlbumManager singleton rather
                        // than through intent extras.
                        AlbumManager.getInstance().setAlbums(selectedPhotos);
                        Intent intent = new Intent(PhotoPickerUI.this, PhotoViewNewUI.class);
                        intent.putExtra("PhotoPickerUI_Max_Selection_Count", maxSelectionCount);
                        intent.putExtra("FolderIndex", folderIndex);
                        intent.putExtra("ImageIndex", position - 1);
                        intent.putExtra("FilePath", bean.getPath());
                        intent.putExtra("FileType", bean.getType()); //选中的类型
                        intent.putExtra("IsShowNumberCount", isShowSelectionCount);
                        intent.putExtra("support_video", supportVideo);
                        intent.putExtra("support_multi_select_video_picture", supportMultiSelectVideoPicture);
                        intent.putExtra("top_right_btn_text", topRightBtnText);
                        startActivityForResult(intent, 21001);
                    }
                }
            }
        });

        exitButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        folderNameView.setOnClickListener(this);
        folderStatusNameView.setOnClickListener(this);
    }

    /**
     * For single selection with crop on or counts hidden, the complete button and preview bar are
     * hidden. Otherwise the button is disabled at zero and labelled with the count; for example, 3
     * selected gives the label followed by (3), and the preview text changes colour.
     */
    private void updateCompleteButton() {
        int selectCount = selectedPhotos.size();
        if (maxSelectionCount == 1 && (isShowSelectionCrop || !isShowSelectionCount)) {// 单选情况
            completeButton.setVisibility(View.INVISIBLE);
            previewLayout.setVisibility(View.GONE);
        } else {
            previewLayout.setVisibility(View.VISIBLE);
            if (selectCount == 0) {
                completeButton.setEnabled(false);
                completeButton.setText(topRightBtnText);
                previewButton.setTextColor(ContextCompat.getColor(this, R.color.moment_like_text_color));
            } else {
                completeButton.setEnabled(true);
                completeButton.setText(topRightBtnText + "(" + selectCount + ")");
                previewButton.setTextColor(ContextCompat.getColor(this, R.color.common_text_color));
            }
        }
    }

    /**
     * Called at start and on every folder change. It passes a copy of currentPhotos but the
     * selectedPhotos list itself rather than a copy, so the selection is not reset by switching
     * folders.
     */
    private void initPhotoAdapter() {
        photoAdapter = new PhotoGridAdapter(this, new ArrayList<>(currentPhotos), selectedPhotos, maxSelectionCount, isShowSelectionCount, isShowSelectionCrop,
                supportGif, true, supportMultiSelectVideoPicture);
        photoAdapter.setPhotoCheckListener(new PhotoGridAdapter.PhotoCheckListener() {

            @Override
            public void onCheck(CheckBox box, ImageItem item) {
                AppLogger.v("Gallery", AlbumManager.getDirPath(item) + "......" + item.getPath());
                // Checking an unchecked item succeeds only under the limit; GIFs are also refused
                // above 450*450 = 202500 pixels or above 5*1024*1024 = 5242880 bytes.
                if (!item.isChecked()) {
                    if (selectedPhotos.size() < maxSelectionCount) {
                        if (ImageUtil.isGif(item.getPath())) {
                            if (ImageUtil.getImageFilePixel(item.getPath()) > 450 * 450) {
                                AppUtils.showToast(getString(R.string.common_gif_oversize));
                                return;
                            }
                            if (StorageUtil.getFileLength(item.getPath()) > 5 * 1024 * 1024) {
                                AppUtils.showToast(getString(R.string.common_gif_file_oversize));
                                return;
                            }
                        }
                        item.setChecked(true);
                        selectedPhotos.add(item);
                        // The sort index is the 1-based place in selection order, so the first
                        // pick shows 1 and the third shows 3.
                        item.setSortIndex(selectedPhotos.size());
                        updateCompleteButton();
                    } else {
                        String tips = getString(R.string.gallery_select_tips, maxSelectionCount);
                        showToast(tips);
                    }
                } else {
                    item.setChecked(false);
                    selectedPhotos.remove(item);
                    // After a removal the remaining picks are renumbered; removing B from A, B, C
                    // gives A = 1 and C = 2.
                    refreshSelectionIndex();
                    updateCompleteButton();
                }
                // Redraws every cell so check states and numbers match the list, including after a
                // refused check.
                photoAdapter.notifyDataSetChanged();
            }
        });

        photoGrid.setAdapter(photoAdapter);
    }

    /**
     * Renumbers from 1 in list order, so indexes stay consecutive after any removal.
     */
    private void refreshSelectionIndex() {
        for (int i = 0, listSize = selectedPhotos.size(); i < listSize; i++) {
            selectedPhotos.get(i).setSortIndex(i + 1);
        }
    }

    /**
     * Only sets the result; each caller calls finish itself. A confirmed result returns the
     * selected paths in selection order, and an unconfirmed one returns the incoming pathList. An
     * empty list is reported as RESULT_CANCELED; otherwise the paths go under
     * PhotoPickerUI_Path_List with RESULT_OK.
     */
    private void setResultAndFinish(boolean resultOK) {
        ArrayList<String> tempList = new ArrayList<>();
        Bundle bundle = new Bundle();
        Intent data = new Intent();
        if (resultOK) {
            if (selectedPhotos.size() > 0) {
                if (supportVideo && !supportMultiSelectVideoPicture && selectedPhotos.size() == 1) {
                    selectedPhotos.get(0).getType();
                }
                for (ImageItem image : selectedPhotos) {
                    tempList.add(image.getPath());
                }
            }
        } else {
            if (pathList != null) {
                tempList.addAll(pathList);
            }
        }
        if (tempList.size() == 0) {
            setResult(RESULT_CANCELED, data);
        } else {
            bundle.putStringArrayList("PhotoPickerUI_Path_List", tempList);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
    }

    /**
     * Used after a camera shot: existing selections are returned with the new photo's path last,
     * always as RESULT_OK.
     */
    private void setSingleResult(String path) {
        ArrayList<String> tempList = new ArrayList<>();
        Bundle bundle = new Bundle();
        Intent data = new Intent();
        if (selectedPhotos.size() > 0) {
            for (ImageItem image : selectedPhotos) {
                tempList.add(image.getPath());
            }
        }
        tempList.add(path);
        bundle.putStringArrayList("PhotoPickerUI_Path_List", tempList);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
    }

    /**
     * Returns silently when the output Uri, the max size or the source Uri is missing. A square
     * crop takes precedence over the aspect rect, which is applied only when present.
     */
    private void startCrop(String sourcePath) {
        Uri sourceUri = ApkUriHelper.getUri(this, new File(sourcePath));
        if (cropOutputUri == null || sourceUri == null || cropMaxSizeRect == null) {
            return;
        }

        Crop crop = new Crop(sourceUri);
        crop.output(cropOutputUri);
        crop.withMaxSize(cropMaxSizeRect.width(), cropMaxSizeRect.height());
        if (cropAsSquare) {
            crop.asSquare();
        } else if (cropAspectSizeRect != null) {
            crop.withAspect(cropAspectSizeRect.width(), cropAspectSizeRect.height());
        }
        crop.start(this);
    }

    /**
     * Decoding and writing run on the Dispatcher's single thread, so startCrop is then called from
     * that thread rather than the UI thread.
     */
    private void startCropAsync(String path) {
        Dispatcher.runOnSingleThread(() -> {
            compressThenCrop(path);
        });
    }

    /**
     * Writes a JPEG copy next to the source, named with _t appended, decoded as RGB_565 and saved
     * at quality 90, then crops that copy. An existing copy is reused without re-encoding. If
     * decoding returns null or the file cannot be opened, no crop starts.
     */
    private void compressThenCrop(String path) {
        String cropPath = path + "_t";
        File cropFile = new File(cropPath);
        if (cropFile.exists()) {
            startCrop(cropPath);
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap pic = BitmapFactory.decodeFile(path, options);
        if (pic != null) {
            File f = new File(cropPath);
            try {
                FileOutputStream fos = new FileOutputStream(f);
                pic.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                try {
                    fos.flush();
                    fos.close();
                    startCrop(cropPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closed in onCreate (no SD card) before anything was set up.
        if (selectedPhotos == null) {
            return;
        }
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
        updateCompleteButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Viewer result: OK confirms the current selection, and code 2 passes the viewer's data
        // straight back to the caller. Anything else undoes the selections the item click added
        // before opening the viewer.
        if (requestCode == 21001) {
            if (resultCode == RESULT_OK) {
                setResultAndFinish(true);
                finish();
            } else if (resultCode == 2) {
                if (data != null) {
                    setResult(2, data);
                    finish();
                }
            } else {
                if (maxSelectionCount == 1) {
                    selectedPhotos.clear();
                } else {
                    if (supportVideo && !supportMultiSelectVideoPicture) {
                        if (selectedPhotos.size() > 0 && selectedPhotos.get(0).getType() == 3) {
                            selectedPhotos.clear();
                        }
                    }
                }
                updateCompleteButton();
                photoAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 6709) {
            if (resultCode == RESULT_OK) {
                Uri resultUri = null;
                if (data != null) {
                    resultUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                }
                if (resultUri == null) {
                    resultUri = cropOutputUri;
                }
                if (resultUri != null) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putParcelable(MediaStore.EXTRA_OUTPUT, resultUri);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        } else if (requestCode == 32765) {
            if (resultCode != RESULT_CANCELED) {
                if (isShowSelectionCrop) {
                    startCrop(PathUtil.getCropCameraPath());
                } else {
                    setSingleResult(capturePath);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + capturePath)));
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_picker_exit_btn:
                // Exit returns the incoming pathList, not the current selection.
                setResultAndFinish(false);
                finish();
                break;
            case R.id.photo_picker_complete:
                setResultAndFinish(true);
                finish();
                break;
            case R.id.gallery_preview:
                // Preview opens the viewer on the selected items from index 0 with IsPreviewMode,
                // and without FolderIndex; its result comes back through the same 21001 branch.
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    AlbumManager.getInstance().setAlbums(selectedPhotos);
                    Intent intent = new Intent(this, PhotoViewNewUI.class);
                    intent.putExtra("PhotoPickerUI_Max_Selection_Count", maxSelectionCount);
                    intent.putExtra("ImageIndex", 0);
                    intent.putExtra("IsShowNumberCount", isShowSelectionCount);
                    intent.putExtra("FilePath", selectedPhotos.get(0).getPath());
                    intent.putExtra("support_video", supportVideo);
                    intent.putExtra("support_multi_select_video_picture", supportMultiSelectVideoPicture);
                    intent.putExtra("top_right_btn_text", topRightBtnText);
                    intent.putExtra("IsPreviewMode", true);
                    startActivityForResult(intent, 21001);
                }
                break;
            case R.id.photo_picker_name:
            case R.id.photo_picker_status_name:
                if (allFolder.getImageCount() == 0) {// 没有图片不弹出列表
                    return;
                }
                // The arrow is turned to 180 on show and reset to 0 by the popup's dismiss
                // listener.
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.showAsDropDown(headerLayout, 0, 0);
                    arrowView.setRotation(180);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the exit button and returns the earlier pathList; super.onKeyDown is
        // not called for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultAndFinish(false);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Compares against the last accepted click: clicks at 1000 and 1300 ms give 300 < 500, true,
     * with timeStamp kept at 1000; a click at 1600 gives 600, false, and timeStamp becomes 1600.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - timeStamp < TIME_INTERVAL) {
            return true;
        }
        timeStamp = currentTime;
        return false;
    }
}
