/*
 * Lists the text time limits from TuwenLimitTable and pre-checks the one matching the limit and
 * mode DaodaoManager currently holds. A tap sends the chosen seconds and mode through
 * ChatRoomApi.setTextTime and closes the screen in a centred window. The stored limit changes only
 * later, when a reply with code 0 reaches DaodaoManager.onSetTimeLimit.
 */
package chatroom.daodao;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import api.cpp.request.ChatRoomApi;

import chatroom.daodao.manager.DaodaoManager;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;

import com.torvedor.music.R;

import common.config.model.TuwenLimit;
import common.config.TuwenLimitTable;
import common.ui.BaseActivity;

import java.util.List;

public class DaodaoTimeLimitSettingUI extends BaseActivity {

    @Override
    protected void onInitView() {
        timesList = (ListView) findViewById(R.id.times_list);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Only message 40120016 is acted on. It closes the screen through the overridden
            // finish, so the slide-down exit still runs.
            case 40120016:
                DaodaoTimeLimitSettingUI.this.finish();
                break;
        }
        return false;
    }

    @Override
    protected void onInitData() {
        List<TuwenLimit> limits = ConfigTableManager.getConfigTable(TuwenLimitTable.class).getLimits();
        timeValues = new int[limits.size()];
        for (int i = 0; i < timeValues.length; i++) {
            timeValues[i] = limits.get(i).getSeconds();
        }

        String[] timeArray = new String[timeValues.length];
        // Defaults to the last entry, so the last row is checked when no entry matches both the
        // stored seconds and mode. If several entries match, the later one wins because the loop
        // keeps overwriting.
        int selectIndex = timeValues.length - 1;
        int lastTimeLimit = DaodaoManager.getTimeLimit();
        int lastTimeLimitMode = DaodaoManager.getTimeLimitMode();
        for (int i = 0; i < limits.size(); i++) {
            TuwenLimit limit = limits.get(i);
            if (limit != null) {
                timeArray[i] = limit.getName();
                if (lastTimeLimit == limit.getSeconds() && lastTimeLimitMode == limit.getMode()) {
                    selectIndex = i;
                }
            }

        }
        timeAdapter = new ArrayAdapter<>(this, R.layout.item_time_limit_time, R.id.text, timeArray);
        timesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        timesList.setAdapter(timeAdapter);
        // The index is copied into a final local for the lambda. The check is applied through
        // runOnUiThread after single-choice mode and the adapter are set, since setItemChecked
        // marks a row only when a choice mode is on.
        final int checkedIndex = selectIndex;
        runOnUiThread(() -> selectTime(checkedIndex));
        timesList.setOnItemClickListener((parent, view, position, id) -> onTimeItemClick(limits, parent, view, position, id));
    }

    private void selectTime(int index) {
        timesList.setItemChecked(index, true);
    }


    /**
     * position indexes both timeValues and limits, which line up because timeValues was filled
     * from limits in the same order. The screen closes right away without waiting for the server's
     * reply.
     */
    private void onTimeItemClick(List<TuwenLimit> limits, AdapterView parent, View view, int position, long id) {
        int selectTimeItem = timeValues[position];
        ChatRoomApi.setTextTime(selectTimeItem, limits.get(position).getMode());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_daodao_time_limit_setting);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.daodao_time_limit_animation);
        registerMessages(messageIds);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the screen beneath and a slide-down for this one. Every close,
        // including the one for message 40120016, goes through here.
        overridePendingTransition(0, R.anim.daodao_time_limit_slide_down_out);
    }

    /**
     * Seconds of each limit, index-aligned with the list rows and with limits.
     */
    private int[] timeValues;
    private ListView timesList;
    private ArrayAdapter<String> timeAdapter;
    /**
     * Message ids registered in onCreate; handleMessage reacts to this one.
     */
    private int[] messageIds = new int[]{40120016};
}
