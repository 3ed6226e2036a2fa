/*
 * Debug screen with a header, a title, a right-hand text button and a list view for network logs.
 * onInitView binds the list, and onInitData adds no data. Tapping the right button only disables
 * that button.
 */
package common.debug;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 应用网络日志输出。
 */
public class AppNetworkLogger extends BaseActivity {

    private ListView networkLogList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_network_logger);
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    protected void onInitView() {
        // The third mode, TEXT, gives the header a right text view, which is labelled two lines
        // below.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.debug_app_network_logger);
        getHeader().getRightTextView().setText(R.string.debug_clear_buffer_logger);
        networkLogList = (ListView) findViewById(R.id.network_content_view);
    }

    @Override
    protected void onInitData() {

    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Nothing in this class enables the button again.
        getHeader().getRightTextView().setEnabled(false);
    }
}
