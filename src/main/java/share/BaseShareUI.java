/*
 * Activity screen that shows two ShareGridView grids, share targets and functions, and hands the
 * prepared shareContent to a tapped item's ShareAction. onPreInitView reads the share type, and
 * onInitView wires the grids, the title and the cancel button; both hooks come from BaseActivity.
 * The screen closes on a touch that no child view consumes, on the cancel button, or after a
 * system share. Every close slides the screen out with push_down_out.
 */
package share;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import share.model.MiniProgramShare;
import share.model.ShareItem;

import java.util.ArrayList;
import java.util.List;

public class BaseShareUI extends BaseActivity implements AdapterView.OnItemClickListener, ShareGridView.OnItemClickListener {
    private int shareType = 0;
    private boolean active = false;
    private ShareGridView shareAdapter;
    private ShareGridView funcAdapter;
    private RecyclerView shareRecycler;
    private RecyclerView funcRecycler;
    private List<ShareItem> shareTargets;
    protected String title = "";
    protected String content = "";
    protected String url = "";
    protected String imagePath = "";
    protected MiniProgramShare shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_base_share);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // No messages are handled here, so false is returned for each one.
        return false;
    }

    @Override
    protected void onPreInitView() {
        this.shareType = this.getShareType();
        this.shareTargets = new ArrayList();
    }

    @Override
    protected void onInitView() {
        this.setupRecyclers(this.shareType);
        TextView title = (TextView)this.$(R.id.view_title);
        title.setText(R.string.share_to);
        this.$(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseShareUI.this.finish();
            }
        });
    }

    private void setupRecyclers(int shareType) {
        this.shareRecycler = (RecyclerView)this.findViewById(R.id.recyclerview_share);
        this.funcRecycler = (RecyclerView)this.findViewById(R.id.recyclerview_func);
        this.shareRecycler.setVisibility(View.VISIBLE);
        this.funcRecycler.setVisibility(View.VISIBLE);
        this.funcAdapter = new ShareGridView(this);
        this.shareAdapter = new ShareGridView(this);
        // Each adapter attaches to its own RecyclerView and reports clicks to this activity's
        // onItemClick(int, ShareItem).
        this.funcAdapter.attachRecyclerView(this.funcRecycler);
        this.shareAdapter.attachRecyclerView(this.shareRecycler);
        this.shareAdapter.setOnItemClickListener(this);
        this.funcAdapter.setOnItemClickListener(this);
    }

    /**
     * Subclasses can override this to choose another type; the base returns 1.
     */
    protected int getShareType() {
        return 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN. Activity.onTouchEvent only receives touches that no view
        // handled, so such a press closes the screen.
        if (event.getAction() == 0) {
            this.finish();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onItemClick(int position, ShareItem shareItem) {
        // Nothing happens unless shareContent has been filled and the item has an action; the null
        // callback keeps the action's existing target.
        if (this.shareContent != null && shareItem != null && shareItem.getShareAction() != null) {
            shareItem.getShareAction().share(this.shareContent, null);
            // Only the system chooser ends this screen; other actions leave it open.
            if (shareItem.getShareAction() instanceof ShareAction.SystemShareAction) {
                this.finish();
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // 0 means no enter animation for the screen underneath, while this one slides out with
        // push_down_out.
        this.overridePendingTransition(0, R.anim.push_down_out);
    }
}
