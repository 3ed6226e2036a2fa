/*
 * The screen opens with the user id in the intent. onPreInitView reads the id, onInitView builds
 * an empty adapter, and onInitData fills it from CallLogHelper. This relies on the base activity
 * calling these hooks in that order, since userId and adapter must both be set before onInitData
 * uses them. The query runs on the common thread, and the adapter is changed only back on the UI
 * thread.
 */
package call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import call.core.CallLogHelper;
import call.log.CallLogDetailAdapter;
import call.session.CallLog;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

/** The calls with one user, newest first. */
public class CallLogDetailUI extends BaseActivity {

    private static final String EXTRA_USER_ID = "extra_user_id";

    private CallLogDetailAdapter adapter;
    private int userId;

    /** callId is the other user's id, which keys the call log. */
    public static void start(Context context, int callId) {
        Intent intent = new Intent(context, CallLogDetailUI.class);
        intent.putExtra(EXTRA_USER_ID, callId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_call_log_detail);
    }

    @Override
    protected void onPreInitView() {
        // A missing extra gives 0, which is then queried like any other id.
        userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.call_log);
        ListView listView = (ListView) findViewById(R.id.list_call_log_detail);
        adapter = new CallLogDetailAdapter(this, new ArrayList<CallLog>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void onInitData() {
        Dispatcher.runOnCommonThread(() -> {
            List<CallLog> callLogs = CallLogHelper.queryCallLogs(userId);
            Dispatcher.runOnUiThread(() -> {
                // The list is cleared before adding, so running onInitData again replaces the rows
                // instead of doubling them. A null result leaves the list empty.
                adapter.getItems().clear();
                if (callLogs != null) {
                    adapter.getItems().addAll(callLogs);
                }
                adapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    protected boolean handleMessage(Message message) {
        // Returns false for every message. This screen registers no messages, so it does not
        // reload when the call log changes.
        return false;
    }
}
