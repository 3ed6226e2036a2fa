/*
 * Abstract layout for the top three entries of a ranking. It inflates three RankTopView slots and
 * leaves the drawing of each entry to subclasses through bindTopView and getValueText. The
 * constructors run initViews, which calls the overridable getImageOptions and
 * getBackgroundDrawable before any subclass constructor body has run, so those overrides cannot
 * rely on subclass fields. bindData fills the slots from list indexes 0 to 2, in order.
 */
package common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.graphics.ImageOptions;

import com.torvedor.music.R;

import java.util.List;

/**
 * 排行榜前三布局
 */

public abstract class RankTopThreeLayout<T> extends RelativeLayout {

    protected RankTopView firstView;
    protected RankTopView secondView;
    protected RankTopView thirdView;

    protected ImageOptions imageOptions;

    public RankTopThreeLayout(Context context) {
        this(context, null);
    }

    public RankTopThreeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankTopThreeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_rank_top_three, this);

        firstView = (RankTopView) findViewById(R.id.rank_top_first);
        secondView = (RankTopView) findViewById(R.id.rank_top_second);
        thirdView = (RankTopView) findViewById(R.id.rank_top_third);

        imageOptions = getImageOptions();

        setBackground(getBackgroundDrawable());
    }

    protected abstract String getValueText(int value);

    /**
     * Values of 10000 and above are divided by 10000 and given two decimals with the 万 suffix. For
     * example, 12345 becomes 1.2345, which formats as "1.23万", while 9999 stays "9999".
     * String.format uses the default locale, so the decimal separator can vary.
     */
    protected String formatNumber(int number) {
        try {
            String numStr = String.valueOf(number);
            if (number >= 10000) {
                numStr = String.format("%.2f万", number / 10000f);
            }
            return numStr;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

    protected ImageOptions getImageOptions() {
        ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
        imageOptionsBuilder.isRounded(true);
        imageOptionsBuilder.RoundedType(ImageOptions.RoundedType.Full);
        imageOptionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        return imageOptionsBuilder.build();
    }

    protected Drawable getBackgroundDrawable() {
        return getResources().getDrawable(R.drawable.rank_top_three_bg);
    }

    /**
     * The default gives every entry the same gold color; subclasses can override it to vary the
     * color per entry.
     */
    protected int getRankColor(T u) {
        return getResources().getColor(R.color.renlalia_rank_wealth_gold);
    }

    protected abstract void bindTopView(T t, RankTopView view);

    /**
     * With fewer than three entries, the unfilled slots keep whatever they showed before. Entries
     * beyond the third are ignored, and a null list fails at size().
     */
    public void bindData(List<T> list) {
        if (list.size() >= 1) {
            bindTopView(list.get(0), firstView);
        }

        if (list.size() >= 2) {
            bindTopView(list.get(1), secondView);
        }

        if (list.size() >= 3) {
            bindTopView(list.get(2), thirdView);
        }
    }
}
