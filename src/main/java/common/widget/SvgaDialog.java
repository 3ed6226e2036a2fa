/*
 * Shows a full-screen dialog that plays an SVGA animation from a URL, with an optional pair of
 * avatars on top. Each show() displays the window and then asks SvgaAnimManager to load the
 * animation. The loaded drawable is set on the view and started on the UI thread. The callback
 * passed to the view is read when playback starts, so setCallback must be called before show().
 */
package common.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGADrawable;
import com.torvedor.music.R;

import chatroom.core.manager.RoomHelper;

import common.avatar.OrnamentAvatarLoader;
import common.svga.SvgaAnimManager;
import common.svga.SvgaCallback;

public class SvgaDialog extends BaseDialog {

    private SVGAImageView svgaView;

    private RelativeLayout avatarLayout;

    private RecyclingImageView avatarAView;

    private RecyclingImageView avatarBView;

    private String svgaUrl;

    private SvgaCallback callback;

    public SvgaDialog(Context context, String url) {
        super(context, R.style.RecommendDialogStyle);
        if (VersionHelper.hasKitKat()) {
            // On KitKat and later, this flag lets the content draw under the status bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.dialog_full_screen_play_svga);
        // Touches outside the content do not close the dialog.
        setCanceledOnTouchOutside(false);
        svgaView = (SVGAImageView) findViewById(R.id.svga_image);
        avatarLayout = (RelativeLayout) findViewById(R.id.avatar_layout);
        avatarAView = findViewById(R.id.avatar_a);
        avatarBView = findViewById(R.id.avatar_b);
        this.svgaUrl = url;
    }


    private void playSvga() {
        // Plays the animation once per load.
        svgaView.setLoops(1);
        svgaView.setCallback(callback);
        SvgaAnimManager.getInstance().loadAnimation(svgaUrl, new SvgaAnimManager.AnimCallback() {

            @Override
            public void onLoaded(SVGADrawable item) {
                // The load may finish on another thread, so the view update is posted to the UI
                // thread.
                Dispatcher.runOnUiThread(() -> showSvga(item));
            }

            private void showSvga(SVGADrawable item) {
                svgaView.setImageDrawable(item);
                svgaView.b();
            }

            // A failed load does nothing, and the animation view stays empty.
            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Makes the avatar area visible and loads both avatars by user id with the room avatar
     * options.
     */
    public void showAvatars(int aId, int bId) {
        avatarLayout.setVisibility(View.VISIBLE);
        OrnamentAvatarLoader.loadAvatarWithOptions(aId, avatarAView, RoomHelper.getAvatarOptions());
        OrnamentAvatarLoader.loadAvatarWithOptions(bId, avatarBView, RoomHelper.getAvatarOptions());
    }

    public void setAvatarVisible(boolean isVisible) {
        avatarLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setCallback(SvgaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        super.show();
        // The animation is loaded and played again on every show(), after the window is up.
        playSvga();
    }
}
