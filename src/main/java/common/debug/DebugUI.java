/*
 * Builds the debug menu screen. onCreate sets the layout. onInitView then sets up the header,
 * wires two rows that open the cache usage and network log screens, and places the config and
 * alarm fragments into their containers. No message is handled here.
 */
package common.debug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * The debug menu: the config and alarm information, and the way to the cache usage and network
 * log screens.
 */
public class DebugUI extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_debug);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.debug_title);
        findViewById(R.id.debug_cache_usage).setOnClickListener(v -> startActivity(new Intent(this, AppCacheUsageUI.class)));
        findViewById(R.id.debug_network_log).setOnClickListener(v -> startActivity(new Intent(this, AppNetworkLogger.class)));
        // Both replaces go into one transaction, so the two panels are added in a single commit.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.debug_config_container, new ConfigInfoUI())
                .replace(R.id.debug_alarm_container, new AlarmInfoUI())
                .commit();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
