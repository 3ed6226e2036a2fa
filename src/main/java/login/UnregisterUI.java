/*
 * Hosts the unregister flow's fragments in unregister_container, starting with
 * UnregisterIntroduceUI. It also routes the back key to the fragment back stack and passes
 * activity results to the account verification fragment.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.torvedor.music.R;

import common.ui.BaseActivity;

/**
 * 账号注销窗口，这里仅作流程跳转使用，界面在Fragment中处理
 *
 */
public class UnregisterUI extends BaseActivity {

    /**
     * Opens this activity from any context with an explicit intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UnregisterUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_unregister);
    }

    @Override
    protected void onInitView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.unregister_container, new UnregisterIntroduceUI(),
                UnregisterIntroduceUI.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the back stack has entries, back pops one step of the flow and is consumed; with
        // none, as on the introduction screen, the superclass handles it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tag matches the one UnregisterIntroduceUI uses when adding the account verification
        // fragment; results that arrive while that fragment is absent are not forwarded.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("UnregisterAccountVerifyUI");
        if (fragment != null) { // 传递给注销帐号验证界面
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
