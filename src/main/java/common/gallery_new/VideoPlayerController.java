/*
 * A video controller view that inflates its own layout and shows or hides a thumbnail, a progress
 * spinner and a play button as the base controller reports numeric playback states. getThumbView
 * hands out the thumbnail view so callers can load a cover image into it. onReset brings the
 * thumbnail and play button back and stops progress updates.
 */
package common.gallery_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import moment.video.BaseVideoController;

public class VideoPlayerController extends BaseVideoController {
    private Context context;
    private RecyclingImageView thumbView;
    private ProgressBar progressBar;
    private ImageView playButton;
    public VideoPlayerController(Context context) {
        super(context);
        this.context=context;
        initViews();
    }

    private void initViews() {
        // With attachToRoot true this view becomes the parent, so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.photo_view_video_player_controller,this,true);
        thumbView=(RecyclingImageView)findViewById(R.id.dynamic_video_image);
        progressBar=(ProgressBar)findViewById(R.id.dynamic_video_progressbar);
        playButton=(ImageView)findViewById(R.id.dynamic_video_play);
    }

    public ImageView getThumbView(){
        return thumbView;
    }

    @Override
    protected void onStateChanged(int state) {
            // Each state code only changes visibility; codes without a case, and views that a case
            // does not touch, keep their current visibility. For example, state 7 shows the
            // thumbnail and the play button but leaves the progress bar as it was.
            switch (state) {
                case 3:
                    // INVISIBLE keeps the play button's space in the layout, while GONE removes
                    // the thumbnail and progress bar from it.
                    playButton.setVisibility(INVISIBLE);
                    thumbView.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    break;
                case 1:
                    playButton.setVisibility(INVISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    break;
                case 4:
                    progressBar.setVisibility(GONE);
                    playButton.setVisibility(VISIBLE);
                    break;
                case 5:
                    progressBar.setVisibility(VISIBLE);
                    break;
                case 6:
                    progressBar.setVisibility(VISIBLE);
                    break;
                case 7:
                    thumbView.setVisibility(VISIBLE);
                    playButton.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
    }

    @Override
    protected void onReset() {
        playButton.setVisibility(VISIBLE);
        thumbView.setVisibility(VISIBLE);
        // stopProgressUpdate is inherited from BaseVideoController.
        stopProgressUpdate();
    }

    @Override
    protected void hideControls() {

    }

    @Override
    public void setImage(int resId) {

    }

    @Override
    public void setLenght(long lenght) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    protected void onProgressChanged(long position, int percent) {

    }

    @Override
    protected void onBufferingUpdate(int percent) {

    }

    @Override
    protected void onPlayModeChanged(int mode) {

    }

    @Override
    protected void showControls() {

    }

    @Override
    protected void startProgressUpdate() {

    }

    @Override
    protected void releaseControls() {

    }


}
