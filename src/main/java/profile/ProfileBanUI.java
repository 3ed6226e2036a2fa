/*
 * Shows a screen with a back icon and a fixed title over a static layout; it registers no
 * messages, and handleMessage returns false. start opens it with no extras.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class ProfileBanUI extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_profile_ban);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.profile_other_profile);
    }

    public static void start(Context context){
        context.startActivity(new Intent(context, ProfileBanUI.class));
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }
}
