/*
 * Inflates the reminder layout and exposes its checkbox, so the caller can read or set its state
 * and attach listeners.
 */
package cn.velmeria.signin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torvedor.music.R;

/**
 * 每日签到提醒视图
 */
public class SignInRemindView extends LinearLayout {
    private CheckBox mSwitch;

    public SignInRemindView(Context context) {
        this(context, null);
    }

    public SignInRemindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_sign_in_remind, this);
        initViews();
    }

    /**
     * 初始化自定义视图
     */
    private void initViews() {

        mSwitch = (CheckBox) findViewById(R.id.setting_sign_in_checkbox);
    }

    /**
     * Returns the checkbox looked up during construction, or null if the layout has no view with
     * that id.
     */
    public CheckBox getSwitchChekBox(){
        return mSwitch;
    }
}
