/*
 * Shows one medal in a dialog: a grid of medal cells, a description and a status line with the
 * progress toward it. In list mode only the given medal is shown and the status comes straight
 * from its own fields. Otherwise bindMedal may request the medal's progress through TaskApi; the
 * reply arrives as the registered message, and showDurationText renders it. The grid then lists
 * whatever MedalManager returns for the medal. The status line is shown only for a nonzero target
 * count, and on the query path only for the master user.
 */
package task.detail;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.TaskApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.torvedor.music.R;

import common.ui.BaseMessageDialog;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

import task.adapter.MedalGridAdapter;
import task.manager.MedalManager;
import task.pop.TaskInfo;
import task.pop.TaskRewardInfo;

public class MedalDetailDialog extends BaseMessageDialog implements View.OnClickListener {
    private TaskInfo medal;
    private int userId;
    private TextView descText;
    private boolean fromList;

    private TextView statusText;
    private WrapHeightGridView medalGridView;
    private MedalGridAdapter adapter;

    /**
     * The only message id this dialog listens for; onMessageReceived checks the same value.
     */
    private int[] medalIds = {
            40140036,
    };

    public MedalDetailDialog(Context context, int userId, TaskInfo medal, boolean fromList) {
        super(context, R.style.DimDialogStyle);
        this.userId = userId;
        this.medal = medal;
        this.fromList = fromList;
        registerMessages(medalIds);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        if (msg.what == 40140036) {
            // The reward type selects which medal supplies the unit label, and the bonus is passed
            // on as the duration.
            TaskRewardInfo renward = (TaskRewardInfo) msg.obj;
            showDurationText(renward.getRewardType(), renward.getBonus());
            statusText.setVisibility(userId == MasterManager.getMasterId() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.ui_medal_item_dialog);
        descText = (TextView) findViewById(R.id.medal_desc);
        statusText = (TextView) findViewById(R.id.medal_status);
        medalGridView = (WrapHeightGridView) findViewById(R.id.level_medal_gridview );
        if (fromList) {
            List<TaskInfo> medals = new ArrayList<>();
            medals.add(medal);
            if (medal.getTargetCount() != 0) {
                // In list mode the medal's link-url field is used as the unit label and its time
                // limit as the count.
                showCountWithUnit(medal.getLinkUrl(), medal.getTimeLimit());
                statusText.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.GONE);
            }
            adapter = new MedalGridAdapter(getContext(), medals, userId, false, false, false, true, false);
        } else {
            bindMedal(medal);
            final List<TaskInfo> medals = MedalManager.getMedalList(medal);
            adapter = new MedalGridAdapter(getContext(), medals, userId, true, true, false, false, false);
        }
        medalGridView.setAdapter(adapter);
        // One column per item keeps every medal on a single row.
        medalGridView.setNumColumns(adapter.getCount());

        findViewById(R.id.medal_finish).setOnClickListener(this);
        // The description text is read from the medal's icon-url field.
        descText.setText(medal.getIconUrl());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.medal_finish:
                dismiss();
                break;
        }
    }


    /**
     * Only the master user's own medal with a nonzero target count triggers a query, and the
     * status line keeps its visibility until the reply comes; every other case hides it.
     */
    private void bindMedal(TaskInfo task) {
        if (userId == MasterManager.getMasterId()) {
            if (task.getTargetCount() != 0) {
                TaskApi.queryMedalInfo(task.getTaskId());
            } else {
                statusText.setVisibility(View.GONE);
            }
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the medal for the reward type only to read its unit label; if that lookup throws,
     * the status line is left unchanged.
     */
    private void showDurationText(int type, int duration) {
        int durationCount;
        String tempText;
        try {
            TaskInfo medalInfo = MedalManager.getMedalInfo(type);
            tempText = medalInfo.getLinkUrl();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // duration is in seconds; convert to the medal's unit
        switch (tempText) {
            case "秒":
                // The medal's detail text serves as a format string with one integer placeholder
                // for the converted count.
                statusText.setText(String.format(medal.getDetailText(), duration));
                break;

            case "分钟":
                // Integer division truncates: 150 seconds show as 2 and 3599 seconds as 0 hours in
                // the next case.
                durationCount = duration / 60;
                statusText.setText(String.format(medal.getDetailText(), durationCount));
                break;

            case "小时":
                durationCount = duration / 3600;
                statusText.setText(String.format(medal.getDetailText(), durationCount));
                break;

            case "天":
                durationCount = duration / 86400;
                statusText.setText(String.format(medal.getDetailText(), durationCount));
                break;

            default:
                // An unrecognised unit shows the raw duration unconverted.
                statusText.setText(String.format(medal.getDetailText(), duration));
                break;
        }
    }

    /**
     * Writes the count and then the unit label itself; the time units use the same divisors, 60,
     * 3600 and 86400, as showDurationText.
     */
    private void showCountWithUnit(String unit, int count) {
        String unitText;
        switch (unit) {
            case "秒":
                unitText = String.valueOf(count);
                statusText.setText(unitText);
                statusText.append(unit);
                break;

            case "分钟":
                count /= 60;
                unitText = String.valueOf(count);
                statusText.setText(unitText);
                statusText.append(unit);
                break;

            case "小时":
                count /= 3600;
                unitText = String.valueOf(count);
                statusText.setText(unitText);
                statusText.append(unit);
                break;

            case "天":
                count /= 86400;
                unitText = String.valueOf(count);
                statusText.setText(unitText);
                statusText.append(unit);
                break;

            default:
                unitText = String.valueOf(count);
                // large counts are shown in units of ten thousand
                if (count >= 10000) {
                    // For example 25000 becomes 2 followed by the suffix, while 9999 stays as it
                    // is.
                    unitText = String.format("%s万", count / 10000);
                }
                statusText.setText(unitText);
                statusText.append(unit);
                break;
        }
    }
}
