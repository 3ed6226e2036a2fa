/*
 * Supplies the cells of the reward grid inside each sign-in table row, with one image per reward
 * and no count. Cells reuse a ViewHolder kept in the view tag. The image loader is chosen by
 * reward type and uses shared placeholder options.
 */
package cn.velmeria.signin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.signin.model.SignInRewardInfo;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import gift.image.GiftImages;

import java.util.List;

import privilege.data.image.PrivilegeImageLoader;

import task.image.TaskImageLoader;

public class RewardItemAdapter extends BaseListAdapter<SignInRewardInfo> {
    /**
     * Placeholder shown while loading and on failure; passed to all three loaders.
     */
    private ImageOptions mOptions;

    public RewardItemAdapter(Context context, List<SignInRewardInfo> list) {
        super(context, list);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        mOptions = builder.build();
    }

    @Override
    public View getView(SignInRewardInfo data, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_sign_in_reward_gift, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Types are exclusive here: 1 loads a task image by the id as a string, 2 a gift icon and
        // 3 a privilege image. Other types leave a reused cell's old image in place.
        if (data.getType() == 1) {
            TaskImageLoader.loadImage(String.valueOf(data.getRewardId()), holder.rewardItem, mOptions);
        } else if (data.getType() == 2) {
            GiftImages.showGiftIcon(data.getRewardId(), holder.rewardItem, mOptions);
        } else if (data.getType() == 3) {
            PrivilegeImageLoader.load(data.getRewardId(), holder.rewardItem, mOptions);
        }
        return convertView;
    }

    private class ViewHolder {
        RecyclingImageView rewardItem;

        public ViewHolder(View view) {
            rewardItem = (RecyclingImageView) view.findViewById(R.id.reward_item);
        }
    }
}
