/*
 * A fixed-size tab cell that shows one emoji package's icon and holds a red dot view. The icon
 * comes from a drawable resource id, or, in the second constructor, from the package's saved icon
 * file. If that file is missing, the server URI is shown while the file is preloaded in the
 * background. Both constructors finish with initView, which inflates the cell and hands the URI to
 * EmojiImageLoader.
 */
package common.widget.emoji.type;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import api.net.EmojiWebApi;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.cache.PathUtil;
import common.widget.RedDotView;
import common.widget.emoji.loader.EmojiImageLoader;

import java.io.File;

public class EmojiTypeItemView extends RelativeLayout {
    private RecyclingImageView icon;
    private Uri iconUri;
    private EmojiPackage emojiType;
    private RedDotView redDot;

    public EmojiTypeItemView(Context context, int resId, EmojiPackage emojiType) {
        super(context);
        this.emojiType = emojiType;
        iconUri = Uri.parse("res://" + context.getPackageName() + "/" + resId);
        initView();
    }

    public EmojiTypeItemView(Context context, EmojiPackage emojiType) {
        super(context);
        this.emojiType = emojiType;

        String logoPath = PathUtil.getPackagePath(emojiType);
        File logoFile = new File(logoPath);
        if (logoFile.exists()) {
            iconUri = Uri.parse("file://" + logoPath);
        } else {
            EmojiImageLoader.preloadLogo(emojiType);
            // This first view shows the server icon; cells built after the file is saved load it
            // from disk.
            iconUri = Uri.parse(EmojiWebApi.getLogoUri(emojiType, 1));
        }
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_face_type, this);
        // Replaces any layout params set before, sizing the cell from dimension resources.
        setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.input_box_face_selection_width), getResources().getDimensionPixelSize(R.dimen.input_box_face_selection_height)));
        int padding = getResources().getDimensionPixelSize(R.dimen.input_box_face_selection_pindding);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.emoji_selection_bottom_selector);
        icon = findViewById(R.id.icon);
        redDot = findViewById(R.id.red_dot);
        EmojiImageLoader.displayUri(icon, iconUri);
    }

    public EmojiPackage getEmojiTypeBean() {
        return emojiType;
    }

    /**
     * Only swaps the stored package; the icon shown is not refreshed.
     */
    public void setEmojiTypeBean(EmojiPackage emojiType) {
        this.emojiType = emojiType;
    }

    private void setRedDotState(boolean show) {
        redDot.setVisibility(show ? VISIBLE : GONE);
    }
}
