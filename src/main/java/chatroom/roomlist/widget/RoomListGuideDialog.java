/*
 * A full-screen guide dialog that walks through three images in a fixed order: search, then
 * change, then create. Each tap on the current step hides it and shows the next, and a tap on
 * create dismisses the dialog. Progress is kept only in the images' visibility and backgrounds;
 * only the step on screen is given a drawable.
 */
package chatroom.roomlist.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.widget.BaseDialog;

/**
 * 聊天房列表引导遮罩
 */

public class RoomListGuideDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept to get the layout inflater in onCreate, which runs after the constructor.
     */
    private Context   context;
    private View      contentView;
    private ImageView searchImage;
    private ImageView changeImage;
    private ImageView createImage;

    public RoomListGuideDialog(Context context) {
        super(context, R.style.RoomListGuideStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_room_list_guide, null);
        // Sized to the full display width and height so the overlay covers the whole screen.
        ViewGroup.LayoutParams defaultLayoutParams = new ViewGroup.LayoutParams(ViewHelper.getDefaultDisplayWidth(context), ViewHelper.getDefaulDisplayHeight(context));
        setContentView(contentView, defaultLayoutParams);
        initViews();
    }

    private void initViews() {
        searchImage = (ImageView) findViewById(R.id.guide_room_list_search);
        changeImage = (ImageView) findViewById(R.id.guide_room_change_lsit);
        createImage = (ImageView) findViewById(R.id.guide_room_list_create);

        // Only the first step gets its drawable here; the others get theirs when they are reached.
        searchImage.setBackgroundResource(R.drawable.guide_room_list_search);
        searchImage.setOnClickListener(this);
        changeImage.setOnClickListener(this);
        createImage.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_room_list_search:
                changeImage.setVisibility(View.VISIBLE);
                changeImage.setBackgroundResource(R.drawable.guide_room_change_lsit);
                // Clearing the background drops the finished step's drawable, not just its
                // visibility.
                searchImage.setBackground(null);
                searchImage.setVisibility(View.GONE);
                createImage.setVisibility(View.GONE);
                break;
            case R.id.guide_room_change_lsit:
                changeImage.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                createImage.setVisibility(View.VISIBLE);
                changeImage.setBackground(null);
                createImage.setBackgroundResource(R.drawable.guide_room_list_create);
                break;
            case R.id.guide_room_list_create:
                // Last step: its drawable is dropped before the dialog closes.
                createImage.setBackground(null);
                dismiss();
                break;
        }
    }
}
