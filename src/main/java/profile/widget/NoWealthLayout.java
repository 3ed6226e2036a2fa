/*
 * Vertical panel shown when the viewer has no access. It inflates its content into itself, sets a
 * background color, a 72dp top padding and horizontal centering, and then looks up the avatar
 * container and the two tip text views. The avatar image options are rounded and use the same
 * fallback drawable while loading and on failure.
 */
package profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

/**
 * 未开通权限时显示的界面
 */

public class NoWealthLayout extends LinearLayout {

    private TextView tipsFirst, tipsSecond;

    private ImageOptions avatarOptions;
    private ViewGroup avatarContainer;

    public NoWealthLayout(Context context) {
        this(context, null);
    }

    public NoWealthLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain to this one, so initViews runs exactly once per instance.
     */
    public NoWealthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        final ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_visitor_no_power, this);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.skin_v5_ui_background_color));
        setPadding(0, ViewHelper.dp2px(context, 72), 0, 0);
        setGravity(Gravity.CENTER_HORIZONTAL);

        avatarContainer = (ViewGroup) findViewById(R.id.avatar_container);
        tipsFirst = (TextView) findViewById(R.id.tips_0);
        tipsSecond = (TextView) findViewById(R.id.tips_1);
    }
}
