/*
 * Shows one folder's items, minus type 3 items, in a full-screen pager with a check box that adds
 * or removes the current item from the selection list from AlbumManager.getAlbums(). onCreate runs
 * initViews, bindListeners and initData in that order, and skips refreshState when initData has
 * finished the activity over a bad folder or index. Each toggle changes the ImageItem's checked
 * flag and sort index in place. refreshState then redraws the title counter, the check box, the
 * number or select label and the header button. The header buttons end the screen through
 * saveResult, which sets the activity result.
 */
package common.gallery_new;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.gallery_new.adapter.PhotoPictureAdapter;
import common.gallery_new.album.AlbumManager;
import common.gallery_new.model.ImageItem;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

import profile.AlbumPictureViewPager;

public class PhotoViewerUI extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * imagePhotos holds the same objects as allPhotos, minus type 3 items.
     */
    private List<ImageItem> allPhotos, imagePhotos, selectedPhotos;
    /**
     * currentIndex is the 0-based pager position that the title shows.
     */
    private int currentIndex, maxSelection;
    private String filePath;
    private boolean showNumber; // 是否显示数字，true显示，false不显示

    private AlbumPictureViewPager viewPager;
    private TextView selectText, numberText;
    private CheckBox checkBox;
    private PhotoPictureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gallery_viewer_new);
        initViews();
        bindListeners();
        initData();
        // initData calls finish when the folder or index is missing, so refreshState would have no
        // pager list to read.
        if (isFinishing()) return;
        refreshState();
    }

    // 设置控件
    private void initViews() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        // 标题栏
        getHeader().getHeaderLayout().setBackgroundResource(R.drawable.gallery_viewer_title_bg);
        getHeader().getLeftIcon().setImageResource(R.drawable.chat_room_back_icon);
        getHeader().getRightButton().setText(R.string.common_complete);
        getHeader().getRightButton().setTextSize(18);
        getHeader().getRightButton().setBackgroundResource(R.drawable.photo_picker_selector);
        getHeader().getRightButton().setTextColor(getResources().getColorStateList(R.color.white));
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewHelper.dp2px(this, 78), ViewHelper.dp2px(this, 28));
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParam.rightMargin = ViewHelper.dp2px(this, (float) 13.3);
        getHeader().getRightButton().setLayoutParams(layoutParam);
        getHeader().getRightButton().setGravity(Gravity.CENTER);
        getHeader().getRightButton().setSingleLine();
        getHeader().getRightButton().setPadding(0, 0, 0, 0);

        getHeader().getTitleText().setTextColor(Color.WHITE);
        getHeader().getDividerView().setVisibility(View.INVISIBLE);

        numberText = (TextView) findViewById(R.id.gallery_viewer_textview);
        selectText = (TextView) findViewById(R.id.gallery_viewer_select);
        checkBox = (CheckBox) findViewById(R.id.gallery_viewer_checkbox);
        viewPager = (AlbumPictureViewPager) findViewById(R.id.picture_view_pager_large);
    }

    // 设置相关数据
    private void initData() {

        int albumIndex = getIntent().getIntExtra("FolderIndex", -1);
        filePath = getIntent().getStringExtra("FilePath");
        showNumber = getIntent().getBooleanExtra("IsShowNumberCount", false);
        // ImageIndex is read as 1-based and made 0-based here, so a value of 0, or a missing
        // extra, gives -1 and closes the screen. It is replaced by filePath's filtered position
        // when that path is found: [image, video, image at filePath] gives 1.
        currentIndex = getIntent().getIntExtra("ImageIndex", -1) - 1;
        maxSelection = getIntent().getIntExtra("PhotoPickerUI_Max_Selection_Count", 9);
        if (albumIndex <= -1 || currentIndex <= -1) {
            finish();
            return;
        }
        allPhotos = AlbumManager.getInstance().getImage(albumIndex).getImages();
        if (allPhotos != null) {
            imagePhotos = new ArrayList<>();
            for (int i = 0; i < allPhotos.size(); i++) {
                if (allPhotos.get(i).getType() != 3) {
                    imagePhotos.add(allPhotos.get(i));
                    if (filePath != null && allPhotos.get(i).getPath().equals(filePath)) {
                        currentIndex = imagePhotos.size() - 1;
                    }
                }
            }
        }
        selectedPhotos = AlbumManager.getInstance().getAlbums();
        adapter = new PhotoPictureAdapter(this, imagePhotos);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
    }

    // 绑定监听
    private void bindListeners() {
        checkBox.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        saveResult(false);
        finish();
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        if (saveResult(true)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gallery_viewer_checkbox) {
            onCheckClick();
        }
    }

    // 选择/取消选择按钮
    private void onCheckClick() {
        // Unchecking clears the label at once, removes the item and renumbers the rest. Checking
        // is refused when the selection is full, or for a GIF over 450x450 pixels or 5 MB.
        ImageItem item = imagePhotos.get(viewPager.getCurrentItem());
        if (item.isChecked()) {
            if (showNumber) {
                numberText.setEnabled(false);
                numberText.setText("");
            } else {
                selectText.setEnabled(false);
            }
            item.setChecked(false);
            selectedPhotos.remove(item);
            renumberSelected();
            refreshState();
        } else {
            if (selectedPhotos.size() < maxSelection) {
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
                item.setChecked(true); // 更新原对象选择状态
                selectedPhotos.add(item); // 增加已选择项
                item.setSortIndex(selectedPhotos.size()); // 更新设置项选择顺序
                if (showNumber) {
                    numberText.setEnabled(true);
                    numberText.setText(String.valueOf(item.getSortIndex()));
                } else {
                    selectText.setEnabled(true);
                }
                refreshState();
            } else {
                showToast(getString(R.string.gallery_select_tips, maxSelection));
                // The tap has already toggled the check box, so it is set back when the selection
                // is full.
                checkBox.setChecked(false);
            }
        }
    }

    // 保存当前操作
    private boolean saveResult(boolean isOK) {
        if (isOK) {
            ImageItem image = imagePhotos.get(viewPager.getCurrentItem());
            // The GIF limits apply to the current page even when it is already selected. A GIF
            // that fails them returns false before any result is set, so the viewer stays open.
            if (ImageUtil.isGif(image.getPath())) {
                if (ImageUtil.getImageFilePixel(image.getPath()) > 450 * 450) {
                    AppUtils.showToast(getString(R.string.common_gif_oversize));
                    return false;
                }
                if (StorageUtil.getFileLength(image.getPath()) > 5 * 1024 * 1024) {
                    AppUtils.showToast(getString(R.string.common_gif_file_oversize));
                    return false;
                }
            }
            // Confirming with nothing selected takes the current page as the only pick.
            if (selectedPhotos.size() == 0 && !image.isChecked()) {
                image.setChecked(true);
                selectedPhotos.add(image);
            }
            // The result intent carries no extras. The picks are held in the selection list.
            setResult(RESULT_OK, new Intent());
        } else {
            setResult(RESULT_CANCELED);
        }
        return true;
    }

    // 刷新数据显示
    private void refreshState() {
        // The title shows the 1-based position over the filtered count, so the third of eight
        // items reads 3/8.
        getHeader().getTitleText().setText((currentIndex + 1) + "/" + imagePhotos.size());

        int selectCount = selectedPhotos.size();
        final ImageItem item = imagePhotos.get(viewPager.getCurrentItem());
        checkBox.setChecked(item.isChecked());
        // showNumber decides which of the two labels is visible. The other is set INVISIBLE, so
        // the layout keeps its space.
        if (showNumber) {

            numberText.setVisibility(View.VISIBLE);
            selectText.setVisibility(View.INVISIBLE);
        } else {
            selectText.setVisibility(View.VISIBLE);
            numberText.setVisibility(View.INVISIBLE);
        }
        if (item.isChecked()) {
            if (showNumber) {
                numberText.setEnabled(true);
                numberText.setText(String.valueOf(item.getSortIndex()));
            } else {
                selectText.setEnabled(true);
            }
        } else {
            if (showNumber) {
                numberText.setEnabled(false);
                numberText.setText("");
            } else {
                selectText.setEnabled(false);
            }
        }
        if (selectCount > 0) {
            getHeader().getRightButton().setText(getString(R.string.gallery_selected) + "(" + selectCount + ")");
        } else {
            getHeader().getRightButton().setText(getString(R.string.gallery_selected));
        }
        // 单选
        if (!showNumber && maxSelection == 1) {
            checkBox.setVisibility(View.GONE);
            selectText.setVisibility(View.GONE);
            numberText.setVisibility(View.GONE);
            getHeader().getRightButton().setText(R.string.common_send);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentIndex follows the page, so the title counter updates.
        currentIndex = position;
        refreshState();
    }

    // 为所有被选项重设索引
    private void renumberSelected() {
        // After a removal, sort indexes are renumbered 1 to n in list order.
        for (int index = 0, size = selectedPhotos.size(); index < size; index++) {
            selectedPhotos.get(index).setSortIndex(index + 1);
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // Every message is reported as handled, with no action taken.
        return true;
    }
}
