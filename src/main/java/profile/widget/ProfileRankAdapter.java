/*
 * Binds the top three entries of a rank list, each a ColorGradient.Swatch, into RankTopView items.
 * The red value serves as the avatar source and is passed to FriendHomeUI.start on click, and the
 * blue value is shown as the formatted like count.
 */
package profile.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.velmeria.lmkit.graphics.ImageOptions;

import common.widget.RankTopView;
import common.widget.RankTopThreeLayout;

import friend.FriendHomeUI;

import profile.data.ColorGradient;
import profile.data.ColorGradient.Swatch;

public class ProfileRankAdapter extends RankTopThreeLayout<ColorGradient.Swatch> {

    protected ImageOptions imageOptions2;

    public ProfileRankAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindTopView(Swatch model, RankTopView view) {
        view.setAvatar(model.getRed(), imageOptions2);
        view.setZanCount(formatNumber(model.getBlue()));
        // Tapping an entry opens FriendHomeUI with the new-task flag.
        view.setOnClickListener(v -> onItemClick(model, v));
    }

    private void onItemClick(Swatch model, View v) {
        FriendHomeUI.start(getContext(), model.getRed(), 23, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected String getValueText(int value) {
        return null;
    }
}
