// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a plain dialog whose content is inflated on
// setContentView and kept without a parent until the dialog is shown, so that callers may place it elsewhere.
package cn.velmeria.lmkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class TorvedorDialogBase extends Dialog {
    protected Context mContext;
    private View contentView;

    public TorvedorDialogBase(Context context) {
        super(context);
        mContext = context;
    }

    public TorvedorDialogBase(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    public void setContentView(int layoutResID) {
        contentView = LayoutInflater.from(mContext).inflate(layoutResID, null);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
    }

    /** The content's root view. */
    public View getView() {
        return contentView;
    }

    /** The content's close control: the view with the id android.R.id.closeButton, if the layout has one. */
    public View getExitView() {
        return contentView == null ? null : contentView.findViewById(android.R.id.closeButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView != null) {
            super.setContentView(contentView);
            View exit = getExitView();
            if (exit != null) {
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }
}
