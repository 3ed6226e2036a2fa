package share.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import share.ActivityResultListener;
import share.DefaultShareDialog;
import share.ShareAction;
import share.ShareCallback;
import share.model.MiniProgramShare;
import share.model.ShareItem;

/**
 * A share sheet and what it shares. Subclasses give the targets and may prepare the content before
 * a target shares it. Each step has several names that subclasses override; each default hands on
 * to the next name, so a subclass overrides whichever one it uses:
 * main targets buildShareItems, getTargetList, createMainItems; other functions buildExtraItems,
 * getFallbackTargets, createExtraItems; before sharing (false stops the share) handleItemClick,
 * performShare, onPrepareShare, onShareItemSelected; after sharing onItemShared, shareToTarget,
 * onShareClick, logShare. Share results arrive through onShareResult, also as message 40040005.
 */
public abstract class ShareDialogBase implements ShareCallback {

    private final BaseActivity activity;
    private final MiniProgramShare shareData = new MiniProgramShare();
    protected List<ShareItem> shareItems = new ArrayList<>();
    protected List<ShareItem> funcItems = new ArrayList<>();
    private int[] excludedIds = new int[0];
    private int dialogWidth;
    private ShareDialog dialog;
    private ShareAction currentAction;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ShareDialogBase.this.handleMessage(msg);
        }
    };

    public ShareDialogBase(BaseActivity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public BaseActivity getHostActivity() {
        return activity;
    }

    public MiniProgramShare getShareContent() {
        return shareData;
    }

    public MiniProgramShare getBuilder() {
        return shareData;
    }

    public MiniProgramShare getShareData() {
        return shareData;
    }

    /** Targets whose type is in the list are left out of the sheet. */
    public void setExcludedIds(int[] ids) {
        this.excludedIds = ids != null ? ids : new int[0];
    }

    public void setDialogWidth(int dialogWidth) {
        this.dialogWidth = dialogWidth;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    // the steps that subclasses override

    /** Fills the share content before the targets are built. */
    public void initShareData() {
    }

    protected List<ShareItem> buildShareItems(ShareBuilder builder) {
        return getTargetList(builder);
    }

    protected List<ShareItem> getTargetList(ShareBuilder builder) {
        return createMainItems(builder);
    }

    protected List<ShareItem> createMainItems(ShareBuilder builder) {
        return null;
    }

    protected List<ShareItem> buildExtraItems(ShareBuilder builder) {
        return getFallbackTargets(builder);
    }

    protected List<ShareItem> getFallbackTargets(ShareBuilder builder) {
        return createExtraItems(builder);
    }

    protected List<ShareItem> createExtraItems(ShareBuilder builder) {
        return null;
    }

    protected boolean handleItemClick(ShareItem item, MiniProgramShare content) {
        return performShare(item, content);
    }

    protected boolean performShare(ShareItem item, MiniProgramShare content) {
        return onPrepareShare(item, content);
    }

    protected boolean onPrepareShare(ShareItem item, MiniProgramShare content) {
        return onShareItemSelected(item, content);
    }

    protected boolean onShareItemSelected(ShareItem item, MiniProgramShare content) {
        return true;
    }

    protected void onItemShared(ShareItem item) {
        shareToTarget(item);
    }

    protected void shareToTarget(ShareItem item) {
        onShareClick(item);
    }

    protected void onShareClick(ShareItem item) {
        logShare(item);
    }

    protected void logShare(ShareItem item) {
    }

    protected ShareDialog createDialog() {
        return new DefaultShareDialog();
    }

    // items and the sheet

    private List<ShareItem> filter(List<ShareItem> items) {
        List<ShareItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (ShareItem item : items) {
            boolean excluded = false;
            for (int id : excludedIds) {
                excluded |= item.getType() == id;
            }
            if (!excluded) {
                result.add(item);
            }
        }
        return result;
    }

    /** Builds both rows of targets into shareItems and funcItems. */
    protected void buildItems() {
        shareItems = filter(buildShareItems(new ShareBuilder(activity)));
        funcItems = filter(buildExtraItems(new ShareBuilder(activity)));
    }

    /** Called by the sheet when its views exist: fills the content and hands it both rows. */
    public void loadItems() {
        initShareData();
        buildItems();
        if (dialog != null) {
            dialog.setShareItems(shareItems);
            dialog.setFuncItems(funcItems);
        }
    }

    public void show() {
        dialog = createDialog();
        dialog.setActivity(activity);
        dialog.setShareAction(this);
        MessageProxy.register(40040005, handler);
        dialog.show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public void onDialogDismiss() {
        MessageProxy.unregister(40040005, handler);
    }

    // sharing

    /** A tap on a target: prepares the content, then shares it unless a step stopped it. */
    public void onShareItemClick(ShareItem item) {
        if (item == null) {
            return;
        }
        if (handleItemClick(item, shareData)) {
            doShare(item);
        }
    }

    public void share(ShareItem item) {
        onShareItemClick(item);
    }

    public void shareTo(ShareItem item) {
        onShareItemClick(item);
    }

    /** Shares the content through the target's action, then runs the after-share step. */
    protected void doShare(ShareItem item) {
        ShareAction action = item.getShareAction();
        if (action != null) {
            currentAction = action;
            action.share(shareData, this);
        }
        onItemShared(item);
    }

    /** Shares through the target on the UI thread, for content prepared on another thread. */
    protected void markShared(final ShareItem item) {
        Dispatcher.runOnUiThread(() -> doShare(item));
    }

    public void handleMessage(Message msg) {
        if (msg.what == 40040005) {
            onShareResult(msg.arg2, msg.arg1, msg.obj);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentAction instanceof ActivityResultListener) {
            ((ActivityResultListener) currentAction).onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A share finished: id is the target's type, resultCode 0 success. */
    public void onShareResult(int id, int resultCode, Object data) {
    }

    @Override
    public void onResult(int id, int resultCode, Object data) {
        onShareResult(id, resultCode, data);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError() {
    }
}
