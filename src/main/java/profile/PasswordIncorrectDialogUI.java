/*
 * Small activity that shows the password-error layout and closes when its confirm button is
 * tapped. start opens it from any Context, and handleMessage returns false for every message.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.torvedor.music.R;

import common.ui.BaseActivity;

public class PasswordIncorrectDialogUI extends BaseActivity implements View.OnClickListener {

    private Button confirmButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_password_error);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // common_know is the only click target, and onClick finishes the activity on it.
        confirmButton = (Button) findViewById(R.id.common_know);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_know:
                finish();
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PasswordIncorrectDialogUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
