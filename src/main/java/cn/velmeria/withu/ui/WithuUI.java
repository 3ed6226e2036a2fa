/*
 * Lists WithuInfo entries from WithuManager in a ListView, sorted by getAccompany() from highest
 * to lowest, with a rank header row and a header button that opens BlackListUI. onInitView builds
 * the views and registers four message codes. onInitData shows the cached list at once, then, when
 * online, shows a waiting dialog and calls WithuRequest; handleMessage applies the result when
 * 40030018 arrives. Blacklist results on 40030028 and 40030029 drop the matching entry from the
 * adapter, and a self-rescheduling 40030026 message keeps a heart animation repeating.
 */
package cn.velmeria.withu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.withu.manager.WithuGuideDialog;
import cn.velmeria.withu.manager.WithuManager;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.WithuInfo;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 伴随好友列表界面
 *
 */
public class WithuUI extends BaseActivity{

    /**
     * Holds the manager's list after a refresh; the rows on screen come from the adapter's own
     * item list, which is refilled from this one.
     */
    private List<WithuInfo> userList = new ArrayList<WithuInfo>();

    private WithuAdapter mAdapter;
    private ListView mListView;
    private View mAccompanyRank;
    private ImageButton mBlackListView;
    private View mAccompanyNoDataTip;
    ImageView mBeatingHeart;
    Animation mBeatingHeartAnimation;

    /**
     * Codes passed to registerMessages in onInitView so that handleMessage receives them; each
     * code here has its own case below.
     */
    private int[] messages = new int[]{
            40030018,
            40030026,
            40030028,
            40030029

    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WithuUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {

            case 40030018:
                dismissWaitingDialog();
                // An empty result shows the no-data tip; a non-empty one sets the setting that
                // WithuWelcomeUI reads into mHasData to choose its has-data branch.
                if (WithuManager.getWithuForwardList().size() == 0) {
                    mAccompanyNoDataTip.setVisibility(View.VISIBLE);
                } else {
                    UserSettings.setProfileAccompanyHasOldData(true);
                }
                userList = WithuManager.getWithuForwardList();
                // Sorts in descending order of accompany value, so values 5, 12, 3 become 12, 5,
                // 3.
                Collections.sort(userList, new Comparator<WithuInfo>() {

                    @Override
                    public int compare(WithuInfo lhs, WithuInfo rhs) {
                        return rhs.getAccompany() - lhs.getAccompany();
                    }
                });

                // Refills the existing adapter rather than creating a new one, so the click and
                // long-click listeners attached in onInitData stay in place.
                mAdapter.getItems().clear();
                mAdapter.getItems().addAll(userList);
                mAdapter.notifyDataSetChanged();
                break;

            case 40030026:
                playHeartBeating();
                break;
            case 40030028:
                // An arg1 of 0 counts as success, and arg2 goes to addToBlackList and the
                // WithuInfo constructor; List.remove matches by equals, so nothing is removed if
                // no item equals the built WithuInfo.
                if (msg.arg1 == 0) {
                    WithuManager.addToBlackList(msg.arg2);
                    mAdapter.getItems().remove(new WithuInfo(msg.arg2));
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Does the same removal as the case above and also shows a result toast, but only
            // while isVisible() is true; a non-zero arg1 leaves the list unchanged.
            case 40030029:
                if (msg.arg1 == 0) {
                    WithuManager.addToBlackList(msg.arg2);
                    mAdapter.getItems().remove(new WithuInfo(msg.arg2));
                    mAdapter.notifyDataSetChanged();
                    if (isVisible()) {
                        showToast(R.string.common_add_success);
                    }
                } else {
                    if (isVisible()) {
                        showToast(R.string.common_add_failed);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_accompany);

    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.profile_accompany_title_new);
        mAccompanyNoDataTip = findViewById(R.id.accompany_no_data_tip);
        mListView = (ListView) findViewById(R.id.accompany_list);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(true);
        // Inflated without a parent and added as a list header before onInitData sets the adapter;
        // tapping the row opens WithuRankUI.
        mAccompanyRank = LayoutInflater.from(this).inflate(R.layout.item_accompany_rank, null);
        mListView.addHeaderView(mAccompanyRank);
        mAccompanyRank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WithuRankUI.startActivity(WithuUI.this);
            }
        });
        mBeatingHeart = (ImageView) findViewById(R.id.accompany_beating_heart);

        //黑名单
        mBlackListView = (ImageButton) findViewById(R.id.common_header_right_icon_btn);
        mBlackListView.setVisibility(View.VISIBLE);
        mBlackListView.setImageResource(R.drawable.icon_accompany_blacklist);
        mBlackListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WithuUI.this, BlackListUI.class));
            }
        });

        // Registered last, once every view that the handler cases touch has been looked up.
        registerMessages(messages);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Sorts a copy, so the order of the manager's own list is not changed here.
        List<WithuInfo> temp = new ArrayList<WithuInfo>(WithuManager.getWithuForwardList());
        Collections.sort(temp, new Comparator<WithuInfo>() {

            @Override
            public int compare(WithuInfo lhs, WithuInfo rhs) {
                return rhs.getAccompany() - lhs.getAccompany();
            }
        });

        // The adapter also acts as the item click and long-click listener and is given the
        // activity handler.
        mAdapter = new WithuAdapter(getContext(), temp, getHandler());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mListView.setOnItemLongClickListener(mAdapter);

        // When online, the waiting dialog stays up until 40030018 arrives. When offline, the
        // cached rows are cleared and the no-data tip is shown instead.
        if (NetworkHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.common_loading_data);
            WithuRequest.getAccompanyFrequencyList();
        } else {
            mAdapter.getItems().clear();
            mAccompanyNoDataTip.setVisibility(View.VISIBLE);
        }

        // The flag is cleared before the dialog is shown, so the guide appears only once.
        if (UserSettings.isShowWithuAtGuide()) {
            UserSettings.setShowWithuAtGuide(false);//设置引导完成
            WithuGuideDialog dialog = new WithuGuideDialog(this);
            dialog.show();
        }
        playHeartBeating();
    }

    /**
     * 显示轻跳动画
     */
    private void playHeartBeating() {
        // Removing any pending 40030026 first keeps at most one queued, so calls from onInitData
        // and handleMessage do not stack up; each delivery calls this method again, repeating the
        // small beat every 1.5 seconds.
        if (getHandler().hasMessages(40030026)) {
            getHandler().removeMessages(40030026);
        }

        getHandler().sendEmptyMessageDelayed(40030026, 1500);

        mBeatingHeartAnimation = AnimationUtils.loadAnimation(this, R.anim.profile_accompany_heart_beating_little);

        mBeatingHeart.startAnimation(mBeatingHeartAnimation);
    }
}
