/*
 * Stacks three children that fill this view: the avatar image at the bottom, a static ornament
 * image over it and an SVGA view on top. Each child is centred and inset by a margin read from
 * XML. Callers load content through the getters; clearImages empties all three layers and
 * clearOrnament only the two ornament layers. ornamentId is stored for callers and does not affect
 * drawing.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.torvedor.music.R;

/**
 * 带头饰的头像
 */
public class OrnamentAvatarView extends RelativeLayout {

    private static final int[] ATTRS = new int[]{R.attr.avatarPadding};
    private RecyclingImageView avatarView;
    private RecyclingImageView ornamentView;
    private SVGAImageView svgaView;
    /**
     * Read from styleable indices 0 and 1 in the attribute constructors; the single-argument
     * constructor leaves both at 0.
     */
    private int avatarMargin = 0;
    private int ornamentMargin = 0;
    private Context context;
    private int ornamentId = 0;

    public OrnamentAvatarView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public OrnamentAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the avatar inset and index 1 the inset shared by the ornament and SVGA
        // layers.
        TypedArray a = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.OrnamentAvatarView);
        avatarMargin = a.getDimensionPixelSize(0, 0);
        ornamentMargin = a.getDimensionPixelSize(1, 0);
        a.recycle();
        this.context = context;
        initViews();
    }

    public OrnamentAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.OrnamentAvatarView);
        avatarMargin = a.getDimensionPixelSize(0, 0);
        ornamentMargin = a.getDimensionPixelSize(1, 0);
        a.recycle();
        this.context = context;
        initViews();
    }

    /**
     * The order of the addView calls sets the drawing order, so later children draw over earlier
     * ones.
     */
    private void initViews() {
        avatarView = new RecyclingImageView(context);
        ornamentView = new RecyclingImageView(context);
        svgaView = new SVGAImageView(context);

        LayoutParams avatarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams ornamentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams svgaParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        avatarParams.addRule(CENTER_IN_PARENT);
        avatarParams.setMargins(avatarMargin, avatarMargin, avatarMargin, avatarMargin);
        addView(avatarView, avatarParams);

        ornamentParams.addRule(CENTER_IN_PARENT);
        ornamentParams.setMargins(ornamentMargin, ornamentMargin, ornamentMargin, ornamentMargin);
        addView(ornamentView, ornamentParams);

        svgaParams.addRule(CENTER_IN_PARENT);
        svgaParams.setMargins(ornamentMargin, ornamentMargin, ornamentMargin, ornamentMargin);
        addView(svgaView, svgaParams);

        // Lets children draw past this view's bounds, which matters when a margin is negative and
        // a child is larger than the view.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public RecyclingImageView getAvatarView() {
        return avatarView;
    }

    public RecyclingImageView getOrnamentView() {
        return ornamentView;
    }

    public void clearImages() {
        if(ornamentView != null && avatarView != null){
            avatarView.setImageDrawable(null);
        }
        if (ornamentView != null) {
            ornamentView.setImageDrawable(null);
        }

        if(svgaView != null){
            svgaView.a(true);
            svgaView.setImageDrawable(null);
        }
    }

    /**
     * Empties both ornament layers and leaves the avatar image in place.
     */
    public void clearOrnament() {
        if (ornamentView != null) {
            ornamentView.setImageDrawable(null);
        }

        if(svgaView != null){
            svgaView.a(true);
            svgaView.setImageDrawable(null);
        }
    }

    public int getOrnamentId() {
        return ornamentId;
    }

    /**
     * Stored value only; changing it does not load or clear any image.
     */
    public void setOrnamentId(int ornamentId) {
        this.ornamentId = ornamentId;
    }

    public SVGAImageView getSVGAOrnamentView() {
        return svgaView;
    }
}
