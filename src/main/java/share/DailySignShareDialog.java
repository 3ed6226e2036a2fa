/*
 * Dialog fragment that shows a sign-in card image above a row of share targets and forwards taps
 * to its ShareDialogBase. The caller sets the activity, share items, image URL and share action
 * before the dialog starts. The activity comes first because setShareItems builds the adapter from
 * it. While its view exists, a DismissHandler is registered with MessageProxy for message
 * 40090023, so that message closes the dialog; the dismiss overrides and onDestroyView unregister
 * it. onStart closes the dialog at once while SignInManager.sIsSignRewardWaiting is set; otherwise
 * it styles the window and binds the list and the image.
 */
package share;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.signin.manager.SignInManager;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.widget.dialog.YWDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import share.dialog.ShareDialog;
import share.dialog.ShareDialogBase;
import share.model.ShareItem;

public class DailySignShareDialog extends YWDialogFragment implements ShareDialog, ShareGridView.OnItemClickListener {
    private ShareDialogBase shareAction;
    private ShareGridView shareAdapter;
    protected View rootView;
    private RecyclingImageView cardImage;
    private String imageUrl;
    private BaseActivity activity;

    public DailySignShareDialog() {
    }

    @Override
    public void setShareItems(List<ShareItem> shareItems) {
        // A null list is treated as empty, which still creates the adapter so the list can be
        // bound later.
        if (shareItems == null) {
            shareItems = new ArrayList<>();
        }

        if (this.shareAdapter == null) {
            // Built lazily from activity, so setActivity must run before this; later calls add
            // items to the same adapter.
            this.shareAdapter = new ShareGridView(this.activity);
        }

        this.shareAdapter.addItems(shareItems);
    }

    @Override
    public void setFuncItems(List<ShareItem> shareItems) {
    }

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 2 is DialogFragment.STYLE_NO_FRAME, combined here with the DialogNoBorder theme.
        this.setStyle(2, R.style.DialogNoBorder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.handler = new DailySignShareDialog.DismissHandler(this);
        MessageProxy.register(40090023, this.handler);
        this.rootView = inflater.inflate(R.layout.daily_sign_share, container, false);
        this.rootView.findViewById(R.id.daily_sign_card_close).setOnClickListener(this::onCardCloseClick);
        this.cardImage = (RecyclingImageView)this.rootView.findViewById(R.id.daily_sign_card);
        return this.rootView;
    }

    private void onCardCloseClick(View v) {
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE.
        this.getDialog().requestWindowFeature(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pending sign-in reward comes first, so the card closes before it is styled or bound.
        if (SignInManager.sIsSignRewardWaiting) {
            this.dismissAllowingStateLoss();
        } else {
            this.setCancelable(true);
            Window window = this.getDialog().getWindow();
            this.setCancelable(this.isCancelable());
            // The fragment stays cancelable, but the dialog itself ignores the back key and
            // touches outside it; the close button or the registered message close it.
            this.getDialog().setCancelable(false);
            this.getDialog().setCanceledOnTouchOutside(false);
            if (window != null) {
                // Colour 0 is fully transparent, so the layout supplies the visible background. A
                // width of -1 is MATCH_PARENT, and gravity 17 is Gravity.CENTER.
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = -1;
                lp.gravity = 17;
                lp.dimAmount = 0.2F;
                window.setWindowAnimations(R.style.share_dialog_anim);
                window.setAttributes(lp);
            }

            this.setupShareList();
        }
    }

    private void setupShareList() {
        // Runs on every start. The image loads only when a share RecyclerView is found in the
        // layout.
        if (this.rootView != null) {
            RecyclerView shareRecyclerView = (RecyclerView)this.rootView.findViewById(R.id.recyclerview_share);
            if (shareRecyclerView != null) {
                shareRecyclerView.setVisibility(View.VISIBLE);
                // Without a setShareItems call there is no adapter, so the list stays empty but
                // the card still loads.
                if (this.shareAdapter != null) {
                    this.shareAdapter.attachRecyclerView(shareRecyclerView);
                    this.shareAdapter.setOnItemClickListener(this);
                }

                this.loadCardImage();
            }
        }
    }

    private void loadCardImage() {
        try {
            // The same failure drawable is shown while loading and on error.
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(false);
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            ImageOptions options = builder.build();
            this.cardImage.setController(FrescoHelper.convertOption(this.cardImage, Uri.parse(this.imageUrl), options).build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(int position, ShareItem item) {
        // Forwards the tap and keeps the dialog open.
        this.shareAction.onShareItemClick(item);
    }

    @Override
    public void setShareAction(ShareDialogBase action) {
        this.shareAction = action;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only this path tells shareAction that the dialog closed. dismissAllowingStateLoss as
        // overridden here, which the close button and the message use, does not tell it.
        this.shareAction.onDialogDismiss();
        if (this.handler != null) {
            MessageProxy.unregister(40090023, this.handler);
        }

    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        if (this.handler != null) {
            MessageProxy.unregister(40090023, this.handler);
        }

    }

    @Override
    public void onDestroyView() {
        if (this.handler != null) {
            MessageProxy.unregister(40090023, this.handler);
            this.handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the caller act each time the dialog returns to the foreground.
        if (this.resumeListener != null) {
            this.resumeListener.onResumed(this);
        }

    }

    static class DismissHandler extends Handler {
        WeakReference<DailySignShareDialog> dialogRef;

        public DismissHandler(DailySignShareDialog dialog) {
            this.dialogRef = new WeakReference(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what check ignores other messages. The weak reference lets a closed fragment be
            // collected even while it is still registered.
            if (msg.what == 40090023 && this.dialogRef.get() != null) {
                this.dialogRef.get().dismissAllowingStateLoss();
            }

        }
    }

    public interface ResumeListener {
        void onResumed(DailySignShareDialog dailySignShareDialog);
    }

    private DailySignShareDialog.ResumeListener resumeListener;

    public void setResumeListener(DailySignShareDialog.ResumeListener listener) {
        this.resumeListener = listener;
    }
}
