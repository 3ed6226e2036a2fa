/*
 * Holds a label row's text view and gives it a white round-corner background, sized from 16dp
 * converted to pixels, once for each inflated row.
 */
package search.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;

import com.torvedor.music.R;

public class LabelViewHolder {

    public TextView labelText;

    public LabelViewHolder(View recycledView) {
        labelText = (TextView) recycledView.findViewById(R.id.label_text);
        int dp = ViewHelper.dp2px(AppUtils.getContext(), 16);
        labelText.setBackground(ShapeDrawableUtils.getRoundCornerDrawable(Color.WHITE, dp));
    }

}
