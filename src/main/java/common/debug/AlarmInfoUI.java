/*
 * Debug fragment that shows seven alarm and heartbeat settings reported through the message
 * system. onCreateView inflates the layout and binds one DebugItemView per value. It then
 * registers for message 40000022 and sends SystemRequest.queryInitData. When that message arrives,
 * onHandleMessage copies each field of the BaseMessageLayout it carries into its view as text. The
 * views must be bound before registering, because the handler writes to them directly.
 */
package common.debug;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.music.R;

import api.cpp.request2.SystemRequest;
import common.debug.model.BaseMessageLayout;
import common.debug.widget.DebugItemView;
import common.ui.BaseFragment;

public class AlarmInfoUI extends BaseFragment {

    private DebugItemView configAlarmType;
    private DebugItemView alarmType;
    private DebugItemView alarmInterval;
    private DebugItemView heartbeatInterval;
    private DebugItemView alarmTypeTest;
    private DebugItemView recordSourceType;
    private DebugItemView streamType;

    @Override
    protected boolean onHandleMessage(Message message) {
        // Only this message id carries the data. Its obj is cast to BaseMessageLayout without a
        // type check, and each value is shown through String.valueOf. Both paths return false.
        if (40000022 == message.what) {
            BaseMessageLayout baseMessageLayout = (BaseMessageLayout) message.obj;
            configAlarmType.setContent(String.valueOf(baseMessageLayout.configAlarmType));
            alarmType.setContent(String.valueOf(baseMessageLayout.alarmType));
            alarmInterval.setContent(String.valueOf(baseMessageLayout.alarmInterval));
            heartbeatInterval.setContent(String.valueOf(baseMessageLayout.heartbeatInterval));
            alarmTypeTest.setContent(String.valueOf(baseMessageLayout.alarmTypeTest));
            recordSourceType.setContent(String.valueOf(baseMessageLayout.recordSourceType));
            streamType.setContent(String.valueOf(baseMessageLayout.streamType));
            return false;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_debug_alarm_info, container, false);
        configAlarmType = (DebugItemView) root.findViewById(R.id.debug_config_alarm_type);
        alarmType = (DebugItemView) root.findViewById(R.id.debug_alarm_type);
        alarmInterval = (DebugItemView) root.findViewById(R.id.debug_alarm_interval);
        heartbeatInterval = (DebugItemView) root.findViewById(R.id.debug_hearbeat_interval);
        alarmTypeTest = (DebugItemView) root.findViewById(R.id.debug_alarm_type_test);
        recordSourceType = (DebugItemView) root.findViewById(R.id.debug_record_source_type);
        streamType = (DebugItemView) root.findViewById(R.id.debug_stream_type);
        // Runs last, so the fields the handler writes are already set by the time a reply can be
        // handled.
        registerAlarmInfoListener();
        return root;
    }

    private void registerAlarmInfoListener() {
        // Registration comes before the query so that the reply message is not missed.
        registerMessages(new int[]{40000022});
        SystemRequest.queryInitData();
    }
}
