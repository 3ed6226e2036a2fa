/*
 * Shows album items in a full-screen pager, with a horizontal strip of thumbnails for the items
 * already selected. onPreInitView reads the intent extras, onInitView styles the header and finds
 * the views, and onInitData takes lists from AlbumManager, filters the pager list and wires both
 * adapters. onInitData relies on the settings and views that the two earlier steps prepare. The
 * selection list is whatever AlbumManager.getAlbums() returns, and each ImageItem's checked flag
 * and sort index are changed in place. Page changes, select taps and edit results all lead to
 * refreshHeader, which recomputes the header button text and which edit and select controls are
 * shown.
 */
package common.gallery_new;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.util.TimeFormatUtil;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.gallery_new.adapter.BottomThumbAdapter;
import common.gallery_new.adapter.NewPhotoPictureAdapter;
import common.gallery_new.album.AlbumManager;
import common.gallery_new.model.ImageItem;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

import moment.manager.MomentStateManager;

import profile.AlbumPictureViewPager;

/**
 * <p>描述：预览或全屏浏览时显示多个图片或全选图片的UI</p>
 */

public class PhotoViewNewUI extends BaseActivity implements View.OnClickListener, NewPhotoPictureAdapter.PhotoPickListener, BottomThumbAdapter.BottomItemListener {

    /**
     * Request codes that let onActivityResult tell a picture editor result from a video editor
     * result.
     */
    private final static int REQUEST_CODE_PICTURE_EDIT = 8888;
    private final static int REQUEST_CODE_VIDEO_EDIT = 6666;

    private AlbumPictureViewPager viewPager;
    private RecyclerView bottomRecycler;
    private Button editButton, videoEditButton;
    private TextView selectText, videoEditText;
    private LinearLayout bottomControl;
    private LinearLayoutManager layoutManager;

    private NewPhotoPictureAdapter pictureAdapter;
    private BottomThumbAdapter bottomAdapter;
    /**
     * allPhotos is the unfiltered source, imagePhotos is what the pager shows (sometimes without
     * type 3 items), and selectedPhotos is the selection list. The same ImageItem objects sit in
     * several of these lists, so a flag or path set through one list is seen through the others.
     */
    private List<ImageItem> allPhotos, imagePhotos, selectedPhotos;
    /**
     * Item under the pager when edit was tapped. onActivityResult writes the edited path back into
     * this object, so it must still hold that item when the editor returns.
     */
    private ImageItem currentPhoto;

    private String topRightText;
    private String filePath;
    /**
     * imageIndex is the pager start position and later follows the current page. folderIndex of -1
     * means no folder was given.
     */
    private int maxSelection, imageIndex, folderIndex;
    private boolean supportVideo, multiSelectVideo, previewMode;
    private int fileType;
    /**
     * Bounds compared with an item's timestamp, which the comment in onEditClick gives in
     * milliseconds. The defaults of 0 and Integer.MAX_VALUE leave duration unbounded unless the
     * caller narrows them.
     */
    private int minVideoDuration, maxVideoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_photo_view);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        Intent intent = getIntent();
        // folderIndex matters only when neither single-select video nor preview mode applies. Then
        // a value of -1 leaves allPhotos null.
        folderIndex = intent.getIntExtra("FolderIndex", -1);
        imageIndex = intent.getIntExtra("ImageIndex", -1);
        filePath = intent.getStringExtra("FilePath");
        fileType = intent.getIntExtra("FileType", 1);
        maxSelection = intent.getIntExtra("PhotoPickerUI_Max_Selection_Count", 9);
        supportVideo = intent.getBooleanExtra("support_video", false);
        multiSelectVideo = getIntent().getBooleanExtra("support_multi_select_video_picture", false);
        previewMode = intent.getBooleanExtra("IsPreviewMode", false);
        topRightText = intent.getStringExtra("top_right_btn_text");
        maxVideoDuration = intent.getIntExtra("multi_video_Maximum_support_duration", Integer.MAX_VALUE);
        minVideoDuration = intent.getIntExtra("multi_video_Minimum_support_duration",0);
		   /* 带默认值 */
        if (TextUtils.isEmpty(topRightText))topRightText=getString(R.string.gallery_selected);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initViews();
    }

    // 设置界面控件
    private void initViews() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        // 标题栏
        getHeader().getHeaderLayout().setBackgroundResource(R.color.white);
        getHeader().getLeftIcon().setImageResource(R.drawable.common_header_back_icon);
        getHeader().getRightButton().setText(topRightText);
        getHeader().getRightButton().setTextSize((float)14);
        getHeader().getRightButton().setBackgroundResource(R.drawable.photo_picker_selector);
        getHeader().getRightButton().setTextColor(getResources().getColorStateList(R.color.white));
        // The right button gets a fixed 75x28 dp size, one line and no padding, so the "(count)"
        // suffix that refreshHeader appends stays on a single line.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewHelper.dp2px(this, 75), ViewHelper.dp2px(this, 28));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = ViewHelper.dp2px(this, 12);
        getHeader().getRightButton().setLayoutParams(layoutParams);
        getHeader().getRightButton().setGravity(Gravity.CENTER);
        getHeader().getRightButton().setSingleLine();
        getHeader().getRightButton().setPadding(0,0,0,0);

        getHeader().getTitleText().setTextColor(Color.BLACK);
        getHeader().getDividerView().setVisibility(View.VISIBLE);

        viewPager = (AlbumPictureViewPager) findViewById(R.id.picture_view_pager_large);
        // 底部缩略图列表
        bottomRecycler = (RecyclerView) findViewById(R.id.picture_view_bottom_control_recyclerview);
        // 编辑
        editButton = (Button) findViewById(R.id.picture_view_bottom_control_edit_btn);
        // 选择
        selectText = (TextView) findViewById(R.id.picture_view_bottom_control_select_text);
        // 底部控制器
        bottomControl = (LinearLayout) findViewById(R.id.picture_view_bottom_control);
        // 编辑
        videoEditText = (TextView) findViewById(R.id.picture_view_bottom_control_video_edit_text);
        videoEditButton = (Button) findViewById(R.id.picture_view_bottom_control_video_edit_btn);

        editButton.setOnClickListener(this);
        selectText.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bottomRecycler.setLayoutManager(layoutManager);
        bottomRecycler.setHasFixedSize(true);
        ((SimpleItemAnimator) bottomRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // The page listener keeps the header, the select label and the thumbnail highlight in step
        // with the page the user swipes to.
        viewPager.addOnPageChangeListener(new PageListener());

        videoEditButton.setOnClickListener(this);
    }

    // 设置相关数据
    @Override
    protected void onInitData() {
        super.onInitData();
        // Single-select with video, and preview mode, both use the list from getAlbums();
        // otherwise the folder's images are used. If no branch applies, allPhotos stays null and
        // loadVisiblePhotos leaves imagePhotos unset.
        if (maxSelection == 1 && supportVideo) {
            allPhotos = AlbumManager.getInstance().getAlbums();
        } else if (previewMode) {
            allPhotos = AlbumManager.getInstance().getAlbums();
        } else if (folderIndex != -1) {
            allPhotos = AlbumManager.getInstance().getImage(folderIndex).getImages();
        }
        // The selection is loaded first because indexOfSelectedPath below reads it.
        // loadVisiblePhotos may move imageIndex to filePath's filtered position, so it runs before
        // setCurrentItem.
        loadSelectedPhotos();
        loadVisiblePhotos(supportVideo);

        // The starting highlight is the selected thumbnail whose path equals filePath, or -1 when
        // that file is not selected.
        bottomAdapter = new BottomThumbAdapter(this, selectedPhotos, indexOfSelectedPath(filePath));
        bottomAdapter.setBottomItemListener(this);
        bottomRecycler.setAdapter(bottomAdapter);
        pictureAdapter = new NewPhotoPictureAdapter(this, imagePhotos);
        pictureAdapter.setPhotoPickListener(this);
        viewPager.setAdapter(pictureAdapter);
        viewPager.setCurrentItem(imageIndex);

        refreshHeader();
    }

    // 加载大图列表数据（可选，按类型过滤）
    private void loadVisiblePhotos(boolean loadVideo) {
        // A null source means nothing to show, and imagePhotos keeps its earlier value.
        if (allPhotos == null) {
            return;
        }
        imagePhotos = new ArrayList<>();
        // The full list is kept when video is allowed with multi-select, when fileType is 3 with
        // video but no multi-select, in preview mode, or for single selection. Otherwise type 3
        // items are dropped and imageIndex is remapped: source [image, video, image at filePath]
        // gives a pager list of two and imageIndex 1.
        if ((loadVideo && multiSelectVideo) || (fileType == 3 && loadVideo && !multiSelectVideo) || previewMode || maxSelection == 1) {
            imagePhotos.addAll(allPhotos);
        } else {
            for (int i = 0; i < allPhotos.size(); i++) {
                if (allPhotos.get(i).getType() != 3) {
                    imagePhotos.add(allPhotos.get(i));
                    if (filePath != null && allPhotos.get(i).getPath().equals(filePath)) {
                        imageIndex = imagePhotos.size() - 1;
                    }
                }
            }
        }
    }

    // 加载底部条列表数据
    private void loadSelectedPhotos() {
        // No copy is made here. onSelectClick and finishWithResult add to and remove from whatever
        // list getAlbums returns.
        selectedPhotos = AlbumManager.getInstance().getAlbums();
    }


    @Override
    public void onClick(View v) {
        // Both edit buttons share one handler, and onEditClick picks the editor by item type.
        switch (v.getId()) {
            case R.id.picture_view_bottom_control_edit_btn:
            case R.id.picture_view_bottom_control_video_edit_btn:
                onEditClick();
                break;
            case R.id.picture_view_bottom_control_select_text:
                onSelectClick();
                break;
        }
    }

    // 编辑按钮点击事件
    private void onEditClick() {
        // The current item is stored so onActivityResult can update the same object. Types other
        // than 1 and 3 open no editor.
        currentPhoto = imagePhotos.get(viewPager.getCurrentItem());
        if (currentPhoto == null || TextUtils.isEmpty(currentPhoto.getPath())) {
            return;
        }
        if (currentPhoto.getType() == 1) {
            // 进入图片编辑页面
            Intent intent = new Intent(this, PictureEditUI.class);
            intent.putExtra("srcPath", currentPhoto.getPath());
            intent.putExtra("edit_index", viewPager.getCurrentItem());
            startActivityForResult(intent, REQUEST_CODE_PICTURE_EDIT);
        } else if (currentPhoto.getType() == 3) {
            // 进入视频编辑页面
            Intent intent = new Intent(this, VideoEditUI.class);
            intent.putExtra("srcPath", currentPhoto.getPath());
			/*clip currentPhoto.getTimestamp()是视频的时长 long 单位为毫秒*/
            intent.putExtra("duration", currentPhoto.getTimestamp());
            startActivityForResult(intent, REQUEST_CODE_VIDEO_EDIT);
        }
    }

    // 编辑完成后回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A video edit result goes straight back to this screen's caller with result code 2, and
        // the screen closes. A cancel or null data leaves the screen open.
        if (requestCode==REQUEST_CODE_VIDEO_EDIT){
            if (resultCode == RESULT_OK && data != null) {
                setResult(2, data);
                finish();
            }
        }else if (requestCode==REQUEST_CODE_PICTURE_EDIT){
            // A picture edit replaces currentPhoto's path in place. Because that object is shared,
            // both the thumbnail and the pager show the edited file after notifyDataSetChanged.
            // With single selection the edit confirms the pick at once through finishWithResult.
            if (resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(data.getStringExtra("dstPath"))){
                    currentPhoto.setPath(data.getStringExtra("dstPath"));
                    if (maxSelection == 1) {
                        if (finishWithResult(true)) {
                            finish();
                        }
                    } else {
                        if (bottomAdapter != null) {
                            bottomAdapter.notifyDataSetChanged();
                        }
                        pictureAdapter.notifyDataSetChanged();
                    }
                }

            }
        }


    }

    @Override
    public void toggleControls() {
        // Hides or shows the bottom bar and the header together, using the bottom bar's current
        // visibility as the state.
        if (bottomControl.isShown()) {
            bottomControl.setVisibility(View.GONE);
            getHeader().getHeaderLayout().setVisibility(View.GONE);
        } else {
            bottomControl.setVisibility(View.VISIBLE);
            getHeader().getHeaderLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBottomItemSelected(ImageItem item) {
        // Moves the pager to the tapped thumbnail. indexOfPath gives 0 when the path is not in the
        // pager list, so the first page opens in that case.
        int position = indexOfPath(item.getPath());
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    // 获取大图列表所在正文件路径的位置
    private int indexOfPath(String path) {
        if (path != null && imagePhotos != null && imagePhotos.size() > 0) {
            for (int index = 0; index < imagePhotos.size(); index++) {
                if (path.equals(imagePhotos.get(index).getPath())) {
                    return index;
                }
            }
        }
        // The fallback is 0, not -1, so the result can always be passed to setCurrentItem.
        return 0;
    }

    // 获取文件路径在已选列表中的位置
    private int indexOfSelectedPath(String path) {
        if (path != null && selectedPhotos != null && selectedPhotos.size() > 0) {
            for (int index = 0; index < selectedPhotos.size(); index++) {
                if (path.equals(selectedPhotos.get(index).getPath())) {
                    return index;
                }
            }
        }
        // -1 means not selected. Callers pass it unchanged to BottomThumbAdapter.setSelectedIndex,
        // the same value onSelectClick uses after an item is unselected.
        return -1;
    }

    /**
     * Highlights the index in the strip and scrolls it into view. Both steps are skipped until the
     * adapter exists.
     */
    private void updateBottomSelection(int index) {
        if (bottomAdapter != null) {
            bottomAdapter.setSelectedIndex(index);
        }
        if (bottomRecycler != null && bottomAdapter != null) {
            scrollBottomTo(index);
        }
    }

    // 移动底部缩略图列表指定位置到可见位置
    private void scrollBottomTo(int index) {
        // The first and last visible positions come from the strip's first and last attached
        // child. The strip scrolls only when index lies outside that range: with positions 2 to 6
        // visible, index 8 scrolls and index 4 does not.
        int firstVisibleItem = bottomRecycler.getChildLayoutPosition(bottomRecycler.getChildAt(0));
        int lastVisibleItem = bottomRecycler.getChildLayoutPosition(bottomRecycler.getChildAt(bottomRecycler.getChildCount() - 1));
        if (index < firstVisibleItem) {
            bottomRecycler.smoothScrollToPosition(index);
        } else if (index > lastVisibleItem) {
            bottomRecycler.smoothScrollToPosition(index);
        }
    }

    // 选择按钮点击事件
    private void onSelectClick() {
        // Unselecting removes the item from the selection. In preview mode it also leaves the
        // pager, and an empty selection closes the screen.
        ImageItem item = imagePhotos.get(viewPager.getCurrentItem());
        if (item.isChecked()) {
            item.setChecked(false);
            removeSelected(item);
            if (previewMode) {
                // In preview mode the pager list was built from the selection, so removing the
                // last selected item leaves nothing to preview.
                if (selectedPhotos.size() == 0) {
                    finish();
                    return;
                }
                // 获取当前位置
                int index = indexOfPhoto(item);
                // 删除预览项
                imagePhotos.remove(item);
                // 重设预览适配器数据及当前位置
                pictureAdapter = new NewPhotoPictureAdapter(this, imagePhotos);
                pictureAdapter.setPhotoPickListener(this);
                viewPager.setAdapter(pictureAdapter);
                // The pager stays on the same slot, so the next item slides in. If the removed
                // item was last, the pager steps back one: removing position 2 of 3 leaves two
                // items and shows position 1.
                if (index < imagePhotos.size()) {
                    viewPager.setCurrentItem(index);
                } else {
                    viewPager.setCurrentItem(index - 1);
                }
                // 特殊情况，添加的预览数量只有一个的处理
                if (imagePhotos.size() == 1 && bottomAdapter != null) {
                    bottomAdapter.setSelectedIndex(0);
                }
                if (bottomAdapter != null) {
                    bottomAdapter.notifyDataSetChanged();
                }
            } else {
                // Outside preview mode the item stays in the pager, so only the strip highlight is
                // cleared.
                if (bottomAdapter!=null)
                    bottomAdapter.setSelectedIndex(-1);
            }
            // Renumbering closes the gap left by the removal: sort indexes 1, 2, 3 become 1, 2
            // after the second item goes.
            renumberSelected();
            refreshHeader();
        } else {
            // Selecting is refused with a toast when the selection is full. It is also refused for
            // type 2 items over 450x450 pixels or 5 MB, and for type 3 items outside the duration
            // bounds. A refusal leaves all state unchanged.
            if (selectedPhotos.size() < maxSelection) {
                if (item.getType() == 2) {
                    if (ImageUtil.getImageFilePixel(item.getPath()) > 450 * 450) {
                        AppUtils.showToast(getString(R.string.common_gif_oversize));
                        return;
                    }
                    if (StorageUtil.getFileLength(item.getPath()) > 5 * 1024 * 1024) {
                        AppUtils.showToast(getString(R.string.common_gif_file_oversize));
                        return;
                    }
                } else if (item.getType() == 3) {
                    if (item.getTimestamp() > maxVideoDuration) {
                        showToast(getString(R.string.movie_gallery_select_over_duration_tips, TimeFormatUtil.formatDuration(maxVideoDuration / 1000)));
                        return;
                    }
                    if (item.getTimestamp() < minVideoDuration){
                        showToast(getString(R.string.movie_gallery_select_below_duration_tips, TimeFormatUtil.formatDuration(minVideoDuration  / 1000)));
                        return;
                    }
                }
                // 选择项加入已选集合
                item.setChecked(true);
                selectedPhotos.add(item);
                // 显示底部缩略图列表
                bottomRecycler.setVisibility(View.VISIBLE);
                // 更新选择项新增位置
                item.setSortIndex(selectedPhotos.size());
                // The new item is added last, so its sort index equals the new list size, and the
                // strip highlights and scrolls to that final slot.
                updateBottomSelection(selectedPhotos.size() - 1);
                refreshHeader();
            } else {
                showToast(getString(R.string.gallery_select_tips, maxSelection));
            }
        }

    }

    // 移除已选择项
    private void removeSelected(ImageItem item) {
        // The strip hides once the selection is empty, the same rule refreshHeader applies.
        selectedPhotos.remove(item);
        if (selectedPhotos.size() == 0) {
            bottomRecycler.setVisibility(View.GONE);
        }
    }

    // 刷新标题栏及相关信息
    private void refreshHeader() {
        // The right button is enabled first. It is disabled again below only when the current page
        // is a type 3 item that fails the duration rules.
        getHeader().getRightButton().setEnabled(true); // 选择按钮
        // 已选项为0或指定为单选时隐藏底部条
        if (selectedPhotos == null || selectedPhotos.size() == 0 || maxSelection == 1) {
            bottomRecycler.setVisibility(View.GONE);
        }
        int selectCount = 0;
        if (selectedPhotos != null) {
            selectCount = selectedPhotos.size();
        }
        if (imagePhotos != null) {
            // The select label and the edit controls follow the item on the current page.
            ImageItem image = imagePhotos.get(viewPager.getCurrentItem());
            updateSelectText(image.isChecked(), String.valueOf(image.getSortIndex()));

            if (image.getType() == 3) {
				/* clip 大于60秒的，不让选中 */
                if (image.getTimestamp() > 60000 && !multiSelectVideo) {
                    // Without multi-select video, an item over 60 seconds disables the confirm
                    // button and switches to the video edit controls. Shorter items in that mode
                    // get setEditVisibility(false).
                    getHeader().getRightButton().setEnabled(false);
                    showVideoEditMode();
                } else if (!multiSelectVideo) {
                    setEditVisibility(false);
                } else {
                    // With multi-select video, the configured bounds take the place of the
                    // 60-second rule.
                    if(image.getTimestamp() > maxVideoDuration || image.getTimestamp()<minVideoDuration)
                        getHeader().getRightButton().setEnabled(false);
                    setEditVisibility(true);
                }
            } else if (image.getType() == 2) {
                // Type 2 items, like multi-select videos, get setEditVisibility(true), which hides
                // the picture edit button. All other types show it.
                setEditVisibility(true);
            } else {
                setEditVisibility(false);
            }
        }
        // 设置标题栏右上角按钮文本
        if (selectCount > 0) {
            // With three items selected, the button reads topRightText followed by (3).
            getHeader().getRightButton().setText(topRightText + "(" + selectCount + ")");
        } else {
            getHeader().getRightButton().setText(topRightText);
        }
        // 单选时右上角按钮文本修改，隐藏选择按钮及隐藏数字显示
        if (maxSelection == 1) {
            selectText.setVisibility(View.GONE);
            getHeader().getRightButton().setText(topRightText);
        }
    }

    // 重新设置已选择集合索引
    private void renumberSelected() {
        // Sort indexes are 1-based and follow list order.
        for (int index = 0, size = selectedPhotos.size(); index < size; index++) {
            selectedPhotos.get(index).setSortIndex(index + 1);
        }
    }

    // 更新选择按钮文字
    private void updateSelectText(boolean selected, String atIndex) {
        // An unselected item shows an empty label, and a selected one shows its sort index.
        selectText.setSelected(selected);
        if (selected) {
            selectText.setText(atIndex);
        } else {
            selectText.setText("");
        }
    }

    // 获取当前选择项在大图列表中的位置
    private int indexOfPhoto(ImageItem item) {
        // Matches by object identity, not by path, and returns 0 when the item is absent.
        for (int i = 0; i < imagePhotos.size(); i++) {
            if (item == imagePhotos.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * When needResult is false, only RESULT_CANCELED is set. Otherwise it returns false and leaves
     * the screen open if a check fails, or sets RESULT_OK with an empty intent and returns true.
     * The picked items are held in the selection list, not in the intent.
     */
    private boolean finishWithResult(boolean needResult) {
        if (needResult) {
            ImageItem image = imagePhotos.get(viewPager.getCurrentItem());
            // Single selection of a non-video replaces any earlier pick, so the current page
            // becomes the only result.
            if (maxSelection == 1 && image.getType() != 3) {
                selectedPhotos.clear();
            }
            // With nothing selected, the current item is added if it passes the type 2 size
            // checks. An item already marked checked is not added here.
            if (selectedPhotos.size() == 0) {
                if (!image.isChecked()) {
                    if (image.getType() == 2) {
                        if (ImageUtil.getImageFilePixel(image.getPath()) > 450 * 450) {
                            AppUtils.showToast(getString(R.string.common_gif_oversize));
                            return false;
                        }
                        if (StorageUtil.getFileLength(image.getPath()) > 5 * 1024 * 1024) {
                            AppUtils.showToast(getString(R.string.common_gif_file_oversize));
                            return false;
                        }
                    }
                    image.setChecked(true);
                    selectedPhotos.add(image);
                }
            } else if (selectedPhotos.size() == 1) {
                ImageItem images = selectedPhotos.get(0);
                // A single selected type 3 item without multi-select video never confirms here.
                // Over 60 seconds it shows a toast; otherwise it opens a waiting dialog. Both
                // return false.
                if (images.getType() == 3) {

                    if (images.getTimestamp() > 60000 &&
                            !multiSelectVideo) { //clip 视频长度不能大于1分钟
                        AppUtils.showToast(getString(R.string.moment_edit_video_duration_exceed));
                        return false;
                    }
                    if (!multiSelectVideo) {//clip 视频长度不大于1分钟
                        images.getPath();
                        showWaitingDialog(getString(R.string.moment_edit_video_isloading), 0);
                        return false;
                    }

                }
            }
            setResult(RESULT_OK, new Intent());
            return true;
        } else {
            setResult(RESULT_CANCELED);
            return true;
        }
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        // Moment state is cleared only after confirmation passes. A failed check keeps both the
        // state and the screen.
        if (finishWithResult(true)) {
            MomentStateManager.getInstance().clearState();
            finish();
        }
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        // The screen closes whatever finishWithResult returns.
        finishWithResult(false);
        MomentStateManager.getInstance().clearState();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with no checks and without setting a result, unlike the header back button,
        // which sets RESULT_CANCELED.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            MomentStateManager.getInstance().clearState();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // imageIndex follows the page. The strip highlight moves to this page's item, or is
            // cleared with -1 when the item is not selected.
            imageIndex = position;
            clearMomentState();
            refreshHeader();
            updateBottomSelection(indexOfSelectedPath(imagePhotos.get(position).getPath()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * <p>功能描述：显示视频编辑</p>
     */
    private void showVideoEditMode() {
        videoEditText.setVisibility(View.VISIBLE);
        videoEditButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
        selectText.setVisibility(View.GONE);
    }

    /**
     * <p>功能描述：视频编辑控件显示规则</p>
     */
    private void setEditVisibility(boolean visible) {

        // The video edit controls are hidden and the select label is shown in every case. A true
        // flag hides the picture edit button and false shows it.
        videoEditText.setVisibility(View.GONE);
        videoEditButton.setVisibility(View.GONE);
        if (visible) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        selectText.setVisibility(View.VISIBLE);
    }

    private void clearMomentState() {
        // Cached moment state is dropped on a page change only for multi-select video with more
        // than one item allowed.
        if (supportVideo && multiSelectVideo && maxSelection > 1) {
		  /* 清除缓存状态 */
            if (MomentStateManager.getInstance().getState() != null) {
                MomentStateManager.getInstance().clearState();
            }
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Every message is reported as handled, with no action taken.
        return true;
    }
}
