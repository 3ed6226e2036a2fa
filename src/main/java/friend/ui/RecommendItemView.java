/*
 * Tappable avatar tile for one recommended user, with a check image showing whether the tile is
 * selected. addItem builds tiles into a container, records them in a caller-owned list capped at
 * four, and marks each one checked. A tap toggles the state. The avatar is loaded by user id with
 * one shared set of rounded-corner options.
 */
package friend.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;

import java.util.List;

/**
 * Purpose : 可勾选的推荐用户项
 * 新手期推荐
 */

public class RecommendItemView extends RelativeLayout implements View.OnClickListener, Checkable {
    private Context context;
    private boolean checked;
    private int userId;
    private RecyclingImageView avatarView;
    private ImageView checkView;
    /**
     * The cap is compared against the caller's list size, not the layout's child count, so the
     * same list must be passed on every call.
     */
    private static int maxItems = 4;

    static ImageOptions avatarOptions;

    /**
     * Returns without adding when layout is null or items already holds maxItems tiles;
     * items.size() is read first, so items must be non-null here. Each new tile is forced checked,
     * so every recommendation starts selected.
     */
    public static void addItem(LinearLayout layout, int userId, List<RecommendItemView> items){
        if (layout == null) {
            return;
        }

        if (items.size() >= maxItems) {
            return;
        }

        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        RecommendItemView itemView = new RecommendItemView(layout.getContext(), userId);
        itemView.setChecked(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        int margin = ViewHelper.dp2px(layout.getContext(), 11.0F);
        layoutParams.setMargins(margin,0,margin,0);

        itemView.setLayoutParams(layoutParams);
        layout.addView(itemView);
        if (items != null) {
            items.add(itemView);
        }

    }

    /**
     * Builds the options once, with a 3 dp corner radius from the application context, and returns
     * the same cached instance to every later caller.
     */
    public static ImageOptions getTutorAvatarOption() {
        if (avatarOptions != null) {
            return avatarOptions;
        }

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 3.0F));
        builder.RoundedType(ImageOptions.RoundedType.Corner);

        avatarOptions = builder.build();

        return avatarOptions;

    }
    /**
     * The constructor leaves the tile unchecked: initView checks it, then the final
     * setChecked(false) overrides that. addItem checks it again afterwards.
     */
    public RecommendItemView(Context context, int userId) {
        super(context);
        this.userId = userId;
        this.context = context;
        initView();
        setChecked(false);
    }

    /**
     * checkView must be assigned before setChecked runs, because setChecked writes to it.
     */
    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.recomend_dialog, this);

        int w = ViewHelper.dp2px(context, 80.0F);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        avatarView = (RecyclingImageView) findViewById(R.id.avatar_recommend);

        OrnamentAvatarLoader.loadAvatarWithOptions(userId, avatarView, getTutorAvatarOption());

        checkView = (ImageView) findViewById(R.id.chk_recommend);

        setOnClickListener(this);
        setChecked(true);
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public void onClick(View v){
        toggle();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Mirrors the flag onto the image's selected state; calling this before initView has set
        // checkView would throw.
        checkView.setSelected(this.checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        if (checked) {
            setChecked(false);
        } else {
            setChecked(true);
        }
    }
}
