/*
 * Shows a count of seconds as text and updates it once per second. When order is 0 it counts down
 * from maxDuration to zero; otherwise it counts up from zero to maxDuration. startTimer runs a
 * java.util.Timer whose task posts each tick to the view's handler, so the count, the listeners
 * and setText are handled on the UI thread. Each tick changes currentDuration and reports it to
 * the duration listener. At the end value it stops and calls the reach-max listener, then renders
 * the value through formatDuration in the style chosen by setFormat.
 */
package common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.velmeria.lmkit.debug.AppLogger;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class TimerText extends AppCompatTextView {

    private int currentDuration;        // 单位：秒
    /**
     * The default is one hour. It is the starting value of a countdown and the end value of a
     * count-up.
     */
    private int maxDuration = 60 * 60;  // 单位：秒
    protected Timer timer;

    /**
     * The pattern pads to at least two digits and adds a literal double-quote mark, so 5 renders
     * as 05". setFormat swaps it for a plain two-digit pattern for styles 3 and 4.
     */
    private DecimalFormat format = new DecimalFormat("00\"");
    /**
     * Selects the branch taken in formatDuration. Change it only through setFormat, so that the
     * digit pattern above matches the style.
     */
    private int formatType = 1;
    private String prefix = "";
    private String suffix = "";

    /**
     * 0 means count down from maxDuration; any other value counts up from zero.
     */
    private int order = 0;

    private OnReachMaxListener reachMaxListener;

    private OnDurationChangeListener currentListener ;

    public Timer getTimer() {
        return timer;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * Shows the new value at once but does not start or restart the timer. A running timer
     * continues from this value on its next tick.
     */
    public void setCurrentDuration(int mCurrentTime) {
        this.currentDuration = mCurrentTime;
        setText(formatDuration(currentDuration));
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public int getFormat(){
        return formatType;
    }

    public TimerText(Context context) {
        super(context);
    }

    public TimerText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置显示格式：
     * 1.mm′ss″
     * 2.秒数s
     */
    public void setFormat(int format) {
        formatType = format;
        if(formatType == 3||formatType == 4){
            this.format=new DecimalFormat("00");
        }else{
            this.format = new DecimalFormat("00\"");
        }
    }

    public void startTimer() {
        // Cancelling first keeps at most one timer ticking for this view. The timer field is null
        // afterwards, so each call creates a fresh Timer.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        // Captured so that ticks already posted by a timer that was cancelled or replaced can
        // recognise themselves and do nothing.
        final Timer owner = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. When there is no handler, as when the view is not
                // attached, the tick is dropped instead of changing the count off the UI thread.
                if(getHandler() == null || timer == null){
                    return;
                }
                getHandler().post(() -> tick());
            }

            private void tick(){
                // Compares against the owning timer rather than against null. If the timer is
                // restarted between posting and running, the old task cannot advance the count a
                // second time.
                if (timer != owner) {
                    return;
                }
                if (order == 0) {
                    currentDuration--;
                } else {
                    currentDuration++;
                }

                // The listener sees the value before clamping. A countdown started at 0 therefore
                // reports -1 once, and the display is then held at 0.
                dispatchCurrentDuration(currentDuration, maxDuration);  //回调当前倒计时 / 计时

                if (currentDuration < 0) {
                    currentDuration = 0;
                }
                // A countdown ends here: the timer stops and the reach-max listener receives 0. A
                // count-up only grows, so it ends in the check below instead.
                if (currentDuration == 0) {
                    stopTimer();
                    if (order == 0 && reachMaxListener != null) {
                        reachMaxListener.onReachMaxDuration(currentDuration);
                    }
                }
                // A count-up ends once the value reaches maxDuration. For example, with
                // maxDuration 3 the third tick after a reset gives 3, calls the listener with 3
                // and stops.
                if (currentDuration >= maxDuration) {
                    if (reachMaxListener != null)
                        reachMaxListener.onReachMaxDuration(currentDuration);
                    stopTimer();
                }
                String time = formatDuration(currentDuration);
                AppLogger.d("TimerText time chg: " + time);
                setText(time);
            }
        }, 1000L, 1000L);
    }

    /** 回调当前倒计时 / 计时 */
    public void dispatchCurrentDuration(int current, int max){
        if(currentListener != null){
            currentListener.onDurationChanged(current, max);
        }
    }

    /**
     * 重置倒计时/计时时间，并且开始
     */
    public void resetAndStart() {
        // Unlike reset, this keeps the duration listener and does not refresh the text. The old
        // text stays until the first tick one second later, which already shows the value after
        // one step.
        if (order == 0) {
            currentDuration = maxDuration;
        } else {
            currentDuration = 0;
        }
        startTimer();
    }

    /**
     * 关闭定时器
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 重置倒计时/计时时间,
     * method:{@link #startTimer()}
     */
    public void reset() {
        // Also drops the duration listener, so callers that want updates after a reset must set it
        // again.
        clearCurrentListener();
        stopTimer();
        if (order == 0) {
            currentDuration = maxDuration;
        } else {
            currentDuration = 0;
        }
        setText(formatDuration(currentDuration));
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String formatDuration(int duration){
        // Examples: style 1 gives 125 as 2'05" and 45 as 45". Style 3 gives 3725 as 01:02:05 and
        // 125 as 02:05. Style 4 gives 125 as 00:02:05. Only styles 3, 4 and 5 add the prefix and
        // suffix.
        if(formatType == 1){
            // Negative values skip the minute split, so -5 renders as -05".
            if (duration < 0) {
                return format.format(duration);
            }else {
                int minute = duration / 60;
                if(minute > 0){
                    return minute + "'" + format.format(duration % 60);
                }else {
                    return format.format(duration);
                }
            }
        }else if(formatType == 2){
            return String.format("%ss", currentDuration);
        }else if(formatType ==3){
            String fromat = formatWithHours(duration);
            return  TextUtils.concat(prefix, fromat, suffix).toString();
        }else if(formatType == 4){
            String fromat = formatAlwaysHours(duration);
            return  TextUtils.concat(prefix, fromat, suffix).toString();
        }else if(formatType == 5){
            String fromat=String.valueOf(currentDuration);
            return  TextUtils.concat(prefix, fromat, suffix).toString();
        }else if(formatType == 6){
            return formatMinutesSeconds(currentDuration);
        }else {
            return String.valueOf(currentDuration);
        }
    }

    /**秒数 固定mm:ss*/
    private String formatMinutesSeconds(int duration){
        // Minutes are not folded into hours, so 3725 seconds gives 62:05.
        int minute = duration / 60;
        int second = duration % 60;
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return  decimalFormat.format(minute) + ":" + decimalFormat.format(second);
    }

    /**秒数 hh:mm:ss，不够的不补零*/
    private String formatWithHours(int duration) {
        // Splits the seconds by subtraction, for example 3725 into 1 hour, 2 minutes and 5
        // seconds. Each part is padded by the two-digit pattern that setFormat(3) installs.
        int hour = duration / 3600;
        duration = duration - hour * 3600;
        int minute = duration / 60;
        duration = duration - minute * 60;
        int second = duration;
        StringBuffer jobtimer = new StringBuffer();
        if (hour > 0) {
            jobtimer.append(format.format(hour));
            jobtimer.append(":");
        }
        jobtimer.append(format.format(minute));
        jobtimer.append(":");
        jobtimer.append(format.format(second));
        return jobtimer.toString();
    }

    /**秒数 固定hh:mm:ss，小时为0也显示*/
    private String formatAlwaysHours(int duration) {
        int hour = duration / 3600;
        duration = duration - hour * 3600;
        int minute = duration / 60;
        duration = duration - minute * 60;
        int second = duration;
        StringBuffer jobtimer = new StringBuffer();
        // Hours are padded even when zero, so 59 gives 00:00:59.
        jobtimer.append(format.format(hour));
        jobtimer.append(":");
        jobtimer.append(format.format(minute));
        jobtimer.append(":");
        jobtimer.append(format.format(second));
        return jobtimer.toString();
    }

    /** 前后缀*/
    public void setAffixes(String prefix,String suffix) {
        // Only styles 3, 4 and 5 use these. The shown text is not refreshed until the next call to
        // formatDuration.
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public void setOnReachMax(OnReachMaxListener listener) {
        this.reachMaxListener = listener;
    }

    public void setOnGetCurrentListener(OnDurationChangeListener listener) {
        this.currentListener = listener;
    }

    public void clearCurrentListener(){
        if (currentListener != null) {
            currentListener = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the view leaves the window. The count stays where it was and
        // resumes only when startTimer is called again.
        stopTimer();
    }

    public interface OnReachMaxListener {
        void onReachMaxDuration(int maxDuration);
    }

    public interface OnDurationChangeListener {
        void onDurationChanged(int currentDuration, int maxDuration);
    }
}
