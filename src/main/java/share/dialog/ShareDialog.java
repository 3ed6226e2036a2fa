package share.dialog;

import android.support.v4.app.FragmentManager;

import common.ui.BaseActivity;

import java.util.List;

import share.model.ShareItem;

/** The sheet that a ShareDialogBase shows: a row of share targets and a row of other functions. */
public interface ShareDialog {

    void setActivity(BaseActivity activity);

    void setShareAction(ShareDialogBase action);

    void setShareItems(List<ShareItem> shareItems);

    void setFuncItems(List<ShareItem> funcItems);

    void show(FragmentManager manager, String tag);

    void dismissAllowingStateLoss();
}
