/*
 * Renders the sign-in reward table as a vertical timeline, one row per group of rewards that share
 * a sign-in day count. Each row has a label for that day and a mark showing whether the day has
 * been reached. It also has connector lines to the neighbouring rows and a nested grid of the
 * group's rewards, filled by RewardItemAdapter.
 */
package cn.velmeria.signin.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.signin.model.SignInRewardInfo;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;
import common.widget.WrapHeightGridView;

import java.util.List;

public class RewardConfigTableAdapter extends BaseListAdapter<List<SignInRewardInfo>> {

    /**
     * Total days signed so far, fixed at construction and compared against each row's day count.
     */
    private int mSignedDayNum;

    public RewardConfigTableAdapter(Context context, List<List<SignInRewardInfo>> list, int signedDayNum) {
        super(context, list);
        this.mSignedDayNum = signedDayNum;
    }

    @Override
    public View getView(List<SignInRewardInfo> data, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_sign_in_reward, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row must be non-empty, since its day count is read from the first entry.
        holder.signedDayNum.setText(String.format(getString(R.string.task_sign_in_continue_signed_day), data.get(0).getSignInNum()));

        // With 5 days signed, a row for day 3 gets the signed mark and a row for day 7 the gray
        // circle.
        if (mSignedDayNum >= data.get(0).getSignInNum()) {
            holder.signedMark.setBackgroundResource(R.drawable.sign_in_signed_mark);
        } else {
            holder.signedMark.setBackgroundResource(R.drawable.sign_in_round_gray);
        }

        // The upper connector is hidden on the first row and the lower one on the last, so the
        // line starts and ends at the outer marks.
        holder.progressUp.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        holder.progressDown.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);


        // A new grid adapter is set on each bind, so a reused row shows the current group's
        // rewards rather than the previous one's.
        holder.rewardList.setAdapter(new RewardItemAdapter(getContext(), data));
        return convertView;
    }

    private class ViewHolder {
        TextView signedDayNum;
        View progressUp;
        View progressDown;
        ImageView signedMark;
        WrapHeightGridView rewardList;

        public ViewHolder(View view) {
            signedDayNum = (TextView) view.findViewById(R.id.sign_in_text);
            progressUp = view.findViewById(R.id.progress_up);
            progressDown = view.findViewById(R.id.progress_down);
            signedMark = (ImageView) view.findViewById(R.id.signed_mark);
            rewardList = (WrapHeightGridView) view.findViewById(R.id.reward_list);

            // Colour 0 is fully transparent, so touching a grid cell shows no highlight.
            rewardList.setSelector(new ColorDrawable(0));
        }
    }
}
