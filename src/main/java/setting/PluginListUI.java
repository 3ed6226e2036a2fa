/*
 * Shows a plugin list in which one row opens the device settings screen and another launches the
 * background selector; the screen handles no messages of its own.
 */
package setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import message.BackgroundSelectorUI;

public class PluginListUI extends BaseActivity {

    /**
     * Empty, so registerMessages in onCreate subscribes to nothing and handleMessage never has a
     * case to match.
     */
    private int[] messageIds = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_plugin_list);
        this.registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT,
                HeaderMode.NONE);
        this.getHeader().getTitleView().setText(R.string.plugin_list_title);


        this.findViewById(R.id.layout_devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PluginListUI.this, DevicesSettingUI.class));
            }
        });
        // openBackgroundSelector ignores the clicked view and launches the selector with this
        // activity as the context.
        this.findViewById(R.id.single_chat_background).setOnClickListener(view -> openBackgroundSelector(view));
    }

    private void openBackgroundSelector(View view) {
        BackgroundSelectorUI.launch(this);
    }

    @Override
    protected void onInitData() {
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
        }
        return false;
    }
}
