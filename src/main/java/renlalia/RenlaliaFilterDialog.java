/*
 * Bottom-anchored, full-width dialog where the user picks one of three filter types or cancels.
 * The tapped view is mapped to a type number and stored through RenlaliaFilter.setFilterType. Only
 * a real change resets the loaders and broadcasts a message. Every click, including cancel, then
 * dismisses the dialog.
 */
package renlalia;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.BaseMessageDialog;

import renlalia.manager.RenlaliaFilter;
import renlalia.manager.RenlaliaManager;

public class RenlaliaFilterDialog extends BaseMessageDialog implements View.OnClickListener {

    private TextView allView;
    private View maleView;
    private View femaleView;
    private View cancelView;

    public RenlaliaFilterDialog(BaseActivity activity) {
        super(activity, R.style.DimDialogStyle);
        setContentView(R.layout.ui_renlalia_filter_dialog);
        // The dialog's window is given bottom gravity and layout params, so it sits at the bottom,
        // spans the screen width and is only as tall as its content.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void setupViews() {
        // Only allView is cast to TextView; the other three are used only as click targets, so
        // plain View is enough.
        allView = (TextView) findViewById(R.id.renlalia_filter_all);
        maleView = findViewById(R.id.renlalia_filter_male);
        femaleView = findViewById(R.id.renlalia_filter_female);
        cancelView = findViewById(R.id.renlalia_filter_cancel);

        allView.setOnClickListener(this);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // -1 means nothing was chosen. The cancel view, or any other id, leaves it at -1, so no
        // type is stored and the dialog just closes. For example, tapping the female view sets
        // type 6, which setFilterType compares with the stored type.
        int type = -1;
        switch (v.getId()) {
            case R.id.renlalia_filter_all:
                type = 0;
                break;
            case R.id.renlalia_filter_male:
                // 5 and 6 must match the values RenlaliaUI.refreshFilterIcon checks.
                type = 5;
                break;
            case R.id.renlalia_filter_female:
                type = 6;
                break;
            default:
                break;
        }
        boolean filterChanged;
        if (type != -1) {
            filterChanged = RenlaliaFilter.setFilterType(type);
            // Only a real change resets every list's load time and broadcasts 40160009, which
            // makes RenlaliaUI redraw its filter icon.
            if (filterChanged) {
                RenlaliaManager.resetAll();
                MessageProxy.sendEmptyMessage(40160009);
            }
        }
        dismiss();
    }

}
