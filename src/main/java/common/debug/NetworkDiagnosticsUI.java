/*
 * Shows a one-shot connection report. onInitData reads the connected state, the active network's
 * type name, the server host and the last resolved address, and writes each into its text view
 * through a format string. Values are read once when data is initialised, so the screen does not
 * change if the connection changes while it is open. start opens it from another activity.
 */
package common.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.ServerEnvironment;
import common.settings.SystemSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * Shows what the device knows about its connection: whether it is connected, over which network,
 * and the server it talks to with the address last resolved for it.
 */
public class NetworkDiagnosticsUI extends BaseActivity {

    /**
     * Launches with no extras; the screen needs nothing from its caller.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NetworkDiagnosticsUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_network_diagnostics);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.network_diagnostics_title);
    }

    @Override
    protected void onInitData() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network leaves info null, and the type line
        // then shows "-".
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        ((TextView) findViewById(R.id.network_diagnostics_state)).setText(
                getString(R.string.network_diagnostics_state, NetworkHelper.isConnected(this) ? getString(R.string.network_diagnostics_connected) : getString(R.string.network_diagnostics_disconnected)));
        ((TextView) findViewById(R.id.network_diagnostics_type)).setText(
                getString(R.string.network_diagnostics_type, info != null ? info.getTypeName() : "-"));
        ((TextView) findViewById(R.id.network_diagnostics_server)).setText(
                getString(R.string.network_diagnostics_server, ServerEnvironment.host, SystemSettings.getLastGkIp()));
    }

    /**
     * Returns false for every message, so none is treated as handled here.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
