/*
 * Shows a full-screen guide overlay as a dialog that closes when the user taps its root view.
 * onCreate inflates the layout, then hides the navigation bar in sticky immersive mode on KitKat
 * and later, then stretches the window to match the parent, and last wires the tap that dismisses
 * it.
 */
package cn.velmeria.withu.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.velmeria.lmkit.device.VersionHelper;

import com.torvedor.music.R;

import common.widget.BaseDialog;

public class WithuGuideDialog extends BaseDialog {

    public WithuGuideDialog(Context context) {
        super(context, R.style.NoDimDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withu_guide_layout);

        // The immersive flags exist only from API 19, so older versions skip them and keep the
        // navigation bar.
        if (VersionHelper.hasKitKat()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                                                           | View.SYSTEM_UI_FLAG_LAYOUT_STABLE     //稳定布局 防止系统栏的隐藏和重现部分覆盖页面
                                                           | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);//沉浸式全屏
        }

        // Stretching the window attributes after setContentView makes the overlay cover the whole
        // screen instead of keeping the dialog's default size.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        findViewById(R.id.withu_guide_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
