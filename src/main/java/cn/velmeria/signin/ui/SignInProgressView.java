/*
 * Draws a sign-in progress track with a day marker, a filled bar and a gift icon at its right end,
 * all positioned by pixel margins and widths. init measures the screen once to fix the track's
 * start and end offsets, which needs an Activity context. setSignInDays reads the reward table
 * from SignInManager and reduces the overall streak to a position inside the current reward stage.
 * It then converts that position into the marker margin and the bar width; two or more make-up
 * sign-ins switch to a second marker and an extra bar. Each call that gets past the empty-table
 * check resets visibilities first, so repeated calls redraw from a known state.
 */
package cn.velmeria.signin.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.model.SignInRewardInfo;

import com.torvedor.music.R;

import java.util.List;

public class SignInProgressView extends RelativeLayout {

    public static final String TAG = "SignInProgressView";


    //左下标点
    private TextView mCurrent;
    private View mProgressCurrent;
    private View mProgressWithNoReplenish;
    private ImageView mGiftImage;
    private TextView mReplenish;

    private int mEnd; //进度条结束位置左边距
    private int mStart; //进度条开始位置左边距
    private int mWidth; //屏幕宽度
    private int mReplenishRadius; //补签标点的半径

    public SignInProgressView(Context context) {
        this(context, null);
    }

    public SignInProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_sign_in_progress, this);
        init();
    }

    private void init(){
        mCurrent = (TextView) findViewById(R.id.current);
        mProgressCurrent = findViewById(R.id.current_progress);
        mProgressWithNoReplenish = findViewById(R.id.wnr_progress);
        mGiftImage = (ImageView) findViewById(R.id.gift_image);
        mReplenish = (TextView) findViewById(R.id.replenish);

        int height = ViewHelper.dp2px(getContext(), 40.0F);
        this.setMinimumHeight(height);

        // The cast fails unless the view is created with an Activity context.
        WindowManager windowManager = ((Activity) getContext()).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        mWidth = dm.widthPixels;
        // The track starts half the 40dp height in from the left and ends at 85% of the screen
        // width; on a 1080px-wide screen mEnd is 918, and the gift icon is placed there.
        mStart = height / 2;
        mEnd = (int) (mWidth * 0.85);
        mReplenishRadius = ViewHelper.dp2px(getContext(), 18.0F) / 2;
        LayoutParams params = (LayoutParams) mGiftImage.getLayoutParams();
        params.setMargins(mEnd, 0, 0, 0);
        mGiftImage.setLayoutParams(params);
    }


    /**
     * 更新进度条
     */
    public void setSignInDays(int allSignDays, int replenishCount) {

        //如果数据为空，则直接return
        if (SignInManager.getSignInRewardConfigTable() == null) {
            return;
        }

        // An empty or missing table returns before any view is reset, so the previous drawing
        // stays.
        if (SignInManager.getSignInRewardConfigTable().size() == 0) {
            return;
        }

        int maxNum = 0;

        mProgressCurrent.setVisibility(View.VISIBLE);
        mProgressWithNoReplenish.setVisibility(View.GONE);
        mCurrent.setVisibility(VISIBLE);
        mReplenish.setVisibility(GONE);
        mGiftImage.setImageResource(R.drawable.ic_sign_gift);
        SparseArray<List<SignInRewardInfo>> table = SignInManager.getSignInRewardConfigTable();
        // maxNum becomes the largest threshold among the stages, taken from each stage's first
        // entry and skipping null or empty stages; it serves as the cycle length.
        for (int i = 0; i<table.size(); i++) {
            if (table.valueAt(i) == null || table.valueAt(i).size() <= 0 || table.valueAt(i).get(0) == null) {
                continue;
            }

            int tempNum = table.valueAt(i).get(0).getSignInNum();
            if (tempNum > maxNum) {
                maxNum = tempNum;
            }
        }

        int cycleDays = 0; //当前周期内签到天数
        if (maxNum > 0) {
            // With maxNum 7, a streak of 9 gives 2, and a streak of 14 gives 7 instead of 0 so
            // that a completed cycle shows as full; a streak of 0 stays 0.
            cycleDays = allSignDays % maxNum; //当前周期内签到天数
            if (cycleDays == 0) {
                cycleDays = allSignDays == 0 ? 0 : maxNum;
            }
        }


        int totalDays = 1; //当前周期内总天数
        boolean found = false;

        // Finds the first stage, in SparseArray key order, whose threshold is at least cycleDays,
        // then makes both counts relative to the previous threshold; with thresholds 3 and 7 and
        // cycleDays 5, totalDays becomes 4 and cycleDays becomes 2.
        for (int i = 0; i < table.size(); i++) {
            List<SignInRewardInfo> treasures = table.valueAt(i);
            if (treasures.size() <= 0 || treasures.get(0).getSignInNum() < cycleDays) {
                continue;
            }

            if (i == 0) {
                totalDays = treasures.get(0).getSignInNum();
            } else {
                totalDays = treasures.get(0).getSignInNum() - table.valueAt(i - 1).get(0).getSignInNum();
                cycleDays = cycleDays - table.valueAt(i - 1).get(0).getSignInNum();
            }
            found = true;
            break;
        }

        //没有找到对应的奖励阶段
        if (!found) {
            // With no matching stage the marker falls back to the start of the track, while
            // totalDays keeps its default of 1.
            cycleDays = 0;
        }


        List<SignInRewardInfo> treasure = table.valueAt(0);
        if (treasure != null && treasure.size() > 0) {
            // Past the first threshold both counts drop by one; continuing the example, a streak
            // of 5 leaves cycleDays 1 and totalDays 3.
            if (allSignDays > treasure.get(0).getSignInNum()) {
                cycleDays -= 1;
                totalDays -= 1;
            }
        }

        mCurrent.setBackgroundResource(R.drawable.ic_sign_unsign_current_days);
        // The label shows the streak plus make-up sign-ins, not the position inside the stage.
        mCurrent.setText(String.valueOf(allSignDays + replenishCount));
        //左下标点margin
        LayoutParams currentParams = (LayoutParams) mCurrent.getLayoutParams();
        double start = (double) (mEnd - mStart - mStart);
        // The marker moves across the track length minus two start offsets, in the proportion
        // cycleDays/(totalDays-1); at 1 of 3 it sits halfway.
        double marginLeft = start * ((double) cycleDays / ((double) totalDays - 1)); //当前天数的进度条位置，相对于进度总位置的比例
        currentParams.setMargins((int) marginLeft, 0, 0, 0);
        mCurrent.setLayoutParams(currentParams);

        //进度条长度
        LayoutParams progressParams = (LayoutParams) mProgressCurrent.getLayoutParams();
        // The filled bar reaches the marker's left edge plus the start offset.
        progressParams.width = mStart + (int) marginLeft;
        mProgressCurrent.setLayoutParams(progressParams);

        // Only two or more make-up sign-ins switch to the make-up marker; a count of exactly one
        // keeps the normal marker with its unsigned background.
        if (replenishCount > 1) {

            mProgressWithNoReplenish.setVisibility(VISIBLE);
            mCurrent.setVisibility(GONE);
            mReplenish.setVisibility(VISIBLE);

            LayoutParams replenishParams = (LayoutParams) mReplenish.getLayoutParams();
            // The make-up marker uses its own radius instead of mStart, so its margin and the bar
            // width are recomputed with the same proportion.
            double replenishStart = (double) (mEnd - mReplenishRadius - mReplenishRadius);
            double replenishMarginLeft = replenishStart * ((double) cycleDays / ((double) totalDays - 1)); //补签天数的进度条位置，相对于进度总位置的比例
            replenishParams.setMargins((int) replenishMarginLeft, 0, 0, 0);
            mReplenish.setLayoutParams(replenishParams);

            //进度条长度
            progressParams.width = mReplenishRadius + (int) (replenishStart * ((double) cycleDays / ((double) (totalDays - 1))));
            mProgressCurrent.setLayoutParams(progressParams);


            // The second bar extends past the filled one by the make-up days; its width is three
            // start offsets plus that share of mEnd.
            double unReplenishStart = cycleDays + replenishCount - 2;

            double without = unReplenishStart / ((double) totalDays - 1);
            LayoutParams withParams = (LayoutParams) mProgressWithNoReplenish.getLayoutParams();
            withParams.width = mStart + mStart + mStart + (int) (without * ((double) mEnd));
            mProgressWithNoReplenish.setLayoutParams(withParams);
        }

        if (replenishCount == 0) {
            // Without make-up sign-ins the marker gets the signed background in place of the
            // unsigned one set earlier.
            mCurrent.setBackgroundResource(R.drawable.ic_sign_current_days);
        }

        // One day short of the stage end, the marker hides and the bar fills to mEnd plus mStart,
        // overriding the widths set above.
        if (cycleDays + 1 == totalDays) {

            mCurrent.setVisibility(GONE);

            //距离礼物还差一天时填满进度条
            LayoutParams progressParams2 = (LayoutParams) mProgressCurrent.getLayoutParams();
            progressParams2.width = mEnd + mStart;
            mProgressCurrent.setLayoutParams(progressParams2);
        }

        // Reaching the stage end applies the same fill and also swaps in the white gift icon; this
        // check and the one above cannot both hold.
        if (cycleDays == totalDays) {
            mCurrent.setVisibility(GONE);
            mGiftImage.setImageResource(R.drawable.ic_sign_gift_white);
            //已到达礼物天数时填满进度条
            LayoutParams progressParams2 = (LayoutParams) mProgressCurrent.getLayoutParams();
            progressParams2.width = mEnd + mStart;
            mProgressCurrent.setLayoutParams(progressParams2);
        }
    }
}
