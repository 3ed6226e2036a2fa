package call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import call.core.CallLogHelper;
import call.log.CallLogAdapter;
import call.session.CallLog;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

import message.item.SessionManager;

/** The call log: the last call with each user; a tap opens the calls with that user. Opening it marks the calls as seen. */
public class CallLogUI extends BaseActivity {

    private CallLogAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CallLogUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_call_log);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.call_log);
        ListView listView = (ListView) findViewById(R.id.list_call_log);
        adapter = new CallLogAdapter(this, new ArrayList<CallLog>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        // CallLogHelper posts what 1 whenever the call log changes.
        registerMessages(1);
    }

    @Override
    protected void onInitData() {
        reload();
        Dispatcher.runOnCommonThread(() -> {
            CallLogHelper.releaseTable();
            SessionManager.reloadAll();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the read time in seconds; CallLogAdapter dots the missed calls after it.
        UserSettings.setCallLogReadDt(System.currentTimeMillis() / 1000);
    }

    private void reload() {
        List<CallLog> callLogs = CallLogHelper.getAllCallLogs();
        adapter.getItems().clear();
        adapter.getItems().addAll(callLogs);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean handleMessage(Message message) {
        if (message.what == 1) {
            reload();
        }
        return false;
    }
}
