/*
 * Binds reward entries into list rows, each showing a reward image and a count. A row is inflated
 * once and then reused through a ViewHolder kept in the view tag. The image source is picked by
 * the entry's type, and shared image options supply the placeholder shown while loading and on
 * failure.
 */
package cn.velmeria.signin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.signin.model.SignInRewardInfo;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import gift.image.GiftImages;

import java.util.List;

import privilege.data.image.PrivilegeImageLoader;

import task.image.TaskImageLoader;

public class CatchRewardAdapter extends BaseListAdapter<SignInRewardInfo> {
    /**
     * Built once in the constructor and passed to the task and privilege loaders; the gift loader
     * call here does not take it.
     */
    private ImageOptions mOptions;

    public CatchRewardAdapter(Context context, List<SignInRewardInfo> list) {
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
            convertView = getLayoutInflater().inflate(R.layout.item_catch_reward, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Type 1 loads by the reward id turned into a string, 2 shows a gift icon and 3 a
        // privilege image. Any other type loads nothing, so a reused row keeps its previous image.
        if (data.getType() == 1) {
            TaskImageLoader.loadImage(String.valueOf(data.getRewardId()), holder.rewardItem, mOptions);
        }
        if (data.getType() == 2) {
            GiftImages.showGiftIcon(data.getRewardId(), holder.rewardItem);
        }
        if (data.getType() == 3) {
            PrivilegeImageLoader.load(data.getRewardId(), holder.rewardItem, mOptions);
        }

        // The count gets an x prefix, so a count of 3 reads x3.
        holder.rewardNum.setText("x" + String.valueOf(data.getRewardCount()));

        return convertView;
    }

    private class ViewHolder {
        private RecyclingImageView rewardItem;
        private TextView rewardNum;

        public ViewHolder(View view) {
            rewardItem = (RecyclingImageView) view.findViewById(R.id.reward_item);
            rewardNum = (TextView) view.findViewById(R.id.text);
        }
    }
}
