/*
 * Opens a full-screen dialog holding a ViewPager with one PhotoDraweeView per key; each page is
 * built when the pager asks for it and filled by the provider's loadImage. Only one dialog is
 * kept: showing again first dismisses the current one, and back or host destruction closes it
 * through dismiss. The optional show listener hears true right after the dialog shows and false
 * from the dialog's dismiss listener.
 */
package preview.fresco;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;

import java.util.ArrayList;

import preview.PreviewCallbacks;
import preview.PreviewProvider;

/**
 * Shows a screen's images full screen, one page each, in a PhotoDraweeView that the screen's
 * provider loads. A tap goes to the provider's click handling and otherwise closes the preview; a
 * long press goes to it too.
 */
public class FrescoPreviewer implements PreviewCallbacks {
    private final PreviewProvider provider;
    /**
     * Null when nothing is showing; dismiss clears it in both of its branches.
     */
    private Dialog dialog;
    private OnShowListener onShowListener;

    public FrescoPreviewer(PreviewProvider provider) {
        this.provider = provider;
    }

    public void setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
    }

    @Override
    public void showPreview(View view, final Bitmap bitmap, int index, final ArrayList<String> keys) {
        Activity activity = provider.getActivity();
        // Returns early for a finishing activity or no keys, so an empty list never reaches the
        // adapter and keys.size() - 1 never goes negative.
        if (activity == null || activity.isFinishing() || keys == null || keys.isEmpty()) {
            return;
        }
        // Closes any earlier dialog first so only one preview is open at a time.
        dismiss();
        // Clamps index into range: with 3 keys, 5 becomes 2 and -1 becomes 0.
        final int startIndex = Math.max(0, Math.min(index, keys.size() - 1));
        ViewPager pager = new ViewPager(activity);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return keys.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final String key = keys.get(position);
                PhotoDraweeView imageView = new PhotoDraweeView(container.getContext());
                // The passed bitmap goes only on the start page and is shown before loadImage is
                // called on the same view.
                if (position == startIndex && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                // Each page captures its own key, so taps report the image they were made on.
                imageView.setOnClickListener(v -> onClick(key));
                imageView.setOnLongClickListener(v -> onLongClick(key));
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The onReady callback is an empty lambda, so nothing here waits for or reacts to
                // the load finishing.
                provider.loadImage(key, imageView, () -> { });
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page the pager dropped; the pager can rebuild it later through
                // instantiateItem, which loads the image again.
                container.removeView((View) object);
            }
        });
        // Called after the adapter is set so the clamped index lies within getCount.
        pager.setCurrentItem(startIndex);

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(pager);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Registered before show so any dismissal, by this class or by the dialog itself, reports
        // false to the listener.
        dialog.setOnDismissListener(d -> notifyShown(false));
        dialog.show();
        notifyShown(true);
    }

    private void onClick(String key) {
        ClickProvider clicks = provider.getClickProvider();
        // A null ClickProvider or a false return closes the preview; only a true return keeps it
        // open.
        if (clicks == null || !clicks.onImageClick(key)) {
            dismiss();
        }
    }

    private boolean onLongClick(String key) {
        ClickProvider clicks = provider.getClickProvider();
        // Returns false without a provider, so the long press counts as unhandled and nothing is
        // dismissed.
        return clicks != null && clicks.onImageLongClick(key);
    }

    private void notifyShown(boolean shown) {
        if (onShowListener != null) {
            onShowListener.onShow(shown);
        }
    }

    /**
     * Clears the field even when the dialog was not showing, so a stale dialog is never reused;
     * returns true only when one was actually closed.
     */
    private boolean dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            return true;
        }
        dialog = null;
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // The result tells the host whether the back press was taken by closing the preview.
        return dismiss();
    }
}
