/*
 * Dim-styled dialog that lists the visitor privileges for a master id. Its single button opens the
 * coin purchase screen and then closes the dialog.
 */
package privilege.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.widget.BaseDialog;

import privilege.adapter.VisitorItemAdapter;
import privilege.adapter.VisitorItemFactory;

import shop.BuyCoinActUI;

/**
 * 访客权限dialog
 */

public class VisitorPermissionDialog extends BaseDialog {
    public VisitorPermissionDialog(Context context, int masterId) {
        super(context, R.style.DimDialogStyle);
        setContentView(R.layout.dialog_visitor_permission);
        LinearLayout root = findViewById(R.id.container);
        Button button = findViewById(R.id.bt);
        button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                BuyCoinActUI.start(getContext());
                dismiss();
            }
        });
        // Rows are added synchronously here, so the list is fully built before the constructor
        // returns.
        new VisitorItemAdapter(context, root, VisitorItemFactory.buildVisitorItems(context, masterId));
    }
}
