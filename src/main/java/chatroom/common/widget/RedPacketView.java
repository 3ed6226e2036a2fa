/*
 * Shows a room red-packet widget that is either counting down or ready to claim. The host sets the
 * total wait with setTotalTime, then feeds the remaining seconds through setCurrentTime.
 * setCurrentTime formats the seconds as mm:ss and fills the progress bar with the elapsed time.
 * setGainAble switches between the countdown look and the enabled, shaking icon. setTotalTime must
 * be called before setCurrentTime so that the bar's maximum and the elapsed calculation use the
 * same total.
 */
package chatroom.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.torvedor.music.R;

/*
 * 房间抢红包控件
 * */
public class RedPacketView extends RelativeLayout {
    private ProgressBar progressBar;
    private TextView timeText;
    private ImageView packetIcon;

    private int totalTime;
    private int currentTime;

    private boolean gainAble;
    private boolean ready = false;

    public RedPacketView(Context context) {
        super(context);
        initViews();
    }

    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates the layout into this view itself (attach is true), so the lookups below search
        // the inflated children. Every constructor calls this method.
        LayoutInflater.from(getContext()).inflate(R.layout.red_packet, this, true);
        progressBar = (ProgressBar) findViewById(R.id.red_packet_bar);
        timeText = (TextView) findViewById(R.id.red_packet_text);
        packetIcon = (ImageView) findViewById(R.id.packet_icon);
    }

    public void setGainAble(boolean gainAble) {
        this.gainAble = gainAble;
        // The claimable state hides the countdown text and bar and starts the shake animation. The
        // other branch shows the countdown again with the disabled icon.
        if (this.gainAble){
            progressBar.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            packetIcon.setImageResource(R.drawable.red_packet_enable);
            Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.red_packet_shaker);
            packetIcon.startAnimation(shakeAnimation);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            packetIcon.setImageResource(R.drawable.red_packet_disable);
        }
    }

    /*
    * 设置抢红包总时间
    * */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        this.progressBar.setMax(totalTime);
    }

    public boolean isGainAble() {
        return this.gainAble;
    }

    /*
    * 设置抢红包时间
    * */
    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
        // For example, 125 seconds gives minutes 2 and seconds 5. Prefixing "0" and keeping the
        // last two characters turns these into "02" and "05", so the text reads 02:05. Minutes of
        // 100 or more keep only their last two digits, so 100 becomes "00".
        int minutes = currentTime / 60;
        int seconds = currentTime % 60;
        String minStr = "0" + minutes;
        minStr = minStr.substring(minStr.length() - 2);
        String secondStr = "0" + seconds;
        secondStr = secondStr.substring(secondStr.length() - 2);
        setTimeText(minStr + ":" + secondStr);
        // The bar shows elapsed time: with a total of 180 and 125 seconds remaining, it is set to
        // 55 of 180.
        progressBar.setProgress(totalTime - currentTime);
    }

    private void setTimeText(final String text) {
        // On the UI thread the text is set at once. In every case the same text is also posted to
        // the view's message queue, which is how calls from other threads reach the TextView.
        if (Dispatcher.isOnUiThread()) {
            this.timeText.setText(text);
        }
        post(new Runnable() {
            @Override
            public void run() {
                timeText.setText(text);
            }
        });
    }
}
