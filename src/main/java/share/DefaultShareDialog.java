/*
 * Bottom-sheet dialog fragment with two grids, share targets and functions, filled through
 * setShareItems and setFuncItems and driven by a ShareDialogBase. onViewCreated asks the action to
 * load items. onStart styles the window, binds both grids and sets up the title and cancel button.
 * Tapping an item forwards it to the action and closes the dialog; the background, the cancel
 * button and touches outside the window also close it. setActivity must come before the item
 * setters, and both setters must have run before onStart, because the adapters are created in
 * them.
 */
package share;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.widget.dialog.YWDialogFragment;

import java.util.ArrayList;
import java.util.List;

import share.dialog.ShareDialog;
import share.dialog.ShareDialogBase;
import share.model.ShareItem;

public class DefaultShareDialog extends YWDialogFragment implements ShareDialog, ShareGridView.OnItemClickListener {
    private ShareDialogBase shareAction;
    private ShareGridView funcAdapter;
    private RecyclerView funcList;
    private RecyclerView shareList;
    private ShareGridView shareAdapter;
    protected View rootView;
    private Activity activity;

    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setShareItems(List<ShareItem> shareItems) {
        // Null becomes an empty list, so the adapter still exists when setupLists runs.
        if (shareItems == null) {
            shareItems = new ArrayList();
        }

        if (this.shareAdapter == null) {
            // Created from activity on first use; later calls add items to it.
            this.shareAdapter = new ShareGridView(this.activity);
        }

        this.shareAdapter.addItems(shareItems);
    }

    @Override
    public void setFuncItems(List<ShareItem> shareItems) {
        if (shareItems == null) {
            shareItems = new ArrayList();
        }

        if (this.funcAdapter == null) {
            this.funcAdapter = new ShareGridView(this.activity);
        }

        this.funcAdapter.addItems(shareItems);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 2 is DialogFragment.STYLE_NO_FRAME.
        this.setStyle(2, R.style.DialogNoBorder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.ui_base_share, container, false);
        // A click on the root, outside the content view, closes the dialog.
        this.rootView.setOnClickListener(this::onBackgroundClick);
        this.rootView.findViewById(R.id.content).setOnClickListener((v) -> {
            onNoOpClick(v);
        });
        return this.rootView;
    }

    private void onBackgroundClick(View v) {
        this.dismissAllowingStateLoss();
    }

    // Swallows clicks on the content so they do not reach the dismissing background.
    private static void onNoOpClick(View v) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE. loadItems runs once the view exists, so
        // shareAction must be set by then.
        this.getDialog().requestWindowFeature(1);
        this.shareAction.loadItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.setCancelable(true);
        Window window = this.getDialog().getWindow();
        this.setCancelable(this.isCancelable());
        // Unlike the sign-in card dialog, this one is cancelled by touches outside it.
        this.getDialog().setCanceledOnTouchOutside(true);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            // -1 is MATCH_PARENT and gravity 80 is Gravity.BOTTOM, so the panel spans the full
            // width at the bottom of the screen.
            lp.width = -1;
            lp.gravity = 80;
            lp.dimAmount = 0.2F;
            window.setWindowAnimations(R.style.share_dialog_anim);
            window.setAttributes(lp);
        }

        this.setupLists();
        TextView title = (TextView)this.rootView.findViewById(R.id.view_title);
        title.setText(R.string.share_to);
        this.rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultShareDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    private void setupLists() {
        this.shareList = (RecyclerView)this.rootView.findViewById(R.id.recyclerview_share);
        this.funcList = (RecyclerView)this.rootView.findViewById(R.id.recyclerview_func);
        this.shareList.setVisibility(View.VISIBLE);
        this.funcList.setVisibility(View.VISIBLE);
        this.funcAdapter.attachRecyclerView(this.funcList);
        this.shareAdapter.attachRecyclerView(this.shareList);
        this.funcAdapter.setOnItemClickListener(this);
        this.shareAdapter.setOnItemClickListener(this);
        // The divider between the grids is hidden when either grid is empty, for example when
        // there are share targets but no functions.
        if (this.funcAdapter.getItems().size() == 0 || this.shareAdapter.getItems().size() == 0) {
            this.rootView.findViewById(R.id.line1).setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(int position, ShareItem item) {
        this.shareAction.onShareItemClick(item);
        // Closes after every tap, whatever the action did.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void setShareAction(ShareDialogBase action) {
        this.shareAction = action;
    }
}
