/*
 * Shows a counter that moves one step per handler message, down when order is 0 and up otherwise,
 * formatted according to formatType. Once a 40700001 message reaches the handler, onTimerMessage
 * calls tick and reposts the message one second later until stopped. tick moves currentDuration,
 * reports it to the current-value listener, and stops the timer, firing onReachMax, at zero or at
 * maxDuration. TimerHandler holds the view weakly, and detaching stops the timer and unregisters
 * the handler from MessageProxy.
 */
package common.widget;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * 支持倒计时的TextView，结束触发onReachMax回调，支持秒的格式化显示
 */

public class HandlerTimerText extends AppCompatTextView {
	private int maxDuration;
	private int currentDuration;
	/**
	 * The flag is only ever set to true in this class, so a stopped timer does not resume.
	 */
	private boolean stopped;
	private TimerHandler handler;
	private OnReachMaxListener reachMaxListener;
	private OnGetCurrentListener currentListener;
	private int formatType;
	/**
	 * Set only by setFormat, which must run before formatDuration for types 1, 3 and 4.
	 */
	private DecimalFormat format;
	private String prefix = "";
	private String suffix = "";
	private int order = 0;

	private int[] messageTypes;

	public int getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	public void setCurrentDuration(int currentDuration){
		this.currentDuration = currentDuration;
		// The text updates at once, without waiting for the next tick.
		setText(formatDuration(this.currentDuration));
	}
	
	public int getCurrentDuration(){
		return this.currentDuration;
	}

	private static class TimerHandler extends Handler {
		/**
		 * A weak reference keeps queued delayed messages from holding the view; messages that
		 * arrive after it is collected are dropped.
		 */
		private WeakReference<HandlerTimerText> owner;

		@Override
		public void handleMessage(Message msg) {
			HandlerTimerText ref = owner.get();
			if(ref != null){
				ref.onTimerMessage(msg);
			}
		}
	}
	/** 倒计时显示格式 */
	public int getFormat() {
		return formatType;
	}

	public void setFormat(int formatType) {
		this.formatType = formatType;
		// Types 3 and 4 pad to two digits; the others add a double quote mark, so 5 becomes 05".
		if(this.formatType == 4 || this.formatType == 3){
			format = new DecimalFormat("00");
		}else{
			format = new DecimalFormat("00\"");
		}
	}

	public void onTimerMessage(Message message) {
		// A message already queued when the timer stops is ignored and not reposted.
		if(message.what == 40700001 && !stopped){
			tick();
			handler.sendEmptyMessageDelayed(40700001, 1000);
		}
	}

	private void tick() {
		// order 为 0 时倒序计时，否则正序
		if(order == 0)
			currentDuration--;
		else currentDuration++;
		// The listener sees the value before clamping, so a countdown from 0 reports -1.
		notifyCurrent(currentDuration,maxDuration);

		if(currentDuration < 0)
			currentDuration = 0;
		if(currentDuration == 0) {
			stopTimer();
			if(order == 0) {
				if (reachMaxListener != null)
					reachMaxListener.onReachMax(currentDuration);
			}
		}
		// With maxDuration 0, a countdown reaching 0 fires onReachMax once, from the check above. A
		// countdown starting at or above maxDuration fires on its first tick.
		else if (currentDuration >= maxDuration) {
			if(reachMaxListener != null)
				reachMaxListener.onReachMax(currentDuration);
			stopTimer();
		}

		String durationStr = formatDuration(currentDuration);
		AppLogger.d("TimerText time chg: " + durationStr);
		setText(durationStr);
	}
	private void notifyCurrent(int current,int max) {
		if(currentListener != null)
			currentListener.onCurrentDuration(current, max);

	}
	
	public void stopTimer(){
		this.stopped = true;
	}
	
	public int getOrder(){
		return order;
	}
	
	public void setOrder(int order){
		this.order = order;
	}

	/**
	 * 获取时长文本
	 */
	public String formatDuration(int duration) {
		if (formatType == 1) {
			if(duration<0){
				return format.format(duration);
			}
			int min = duration/60;
			if(min>0){
				// Type 1 example: 125 gives 2 minutes and 5 seconds, shown as 2'05".
				return  min+"'"+format.format(duration - min * 60);
			}else{
				return format.format(duration);
			}
		} else if (formatType == 2) {
			// Types 2 and 5 and the default branch read the currentDuration field, not the
			// argument.
			return String.format("%ss", currentDuration);
		}else if (formatType == 3) {
			String formatString = formatClock(duration);
			return TextUtils.concat(prefix,formatString,suffix).toString();
		}else if (formatType == 4) {
			String formatString = formatClockFull(duration);
			return TextUtils.concat(prefix ,formatString ,suffix).toString();
		}else if(formatType == 5){
			String value = String.valueOf(currentDuration);
			return TextUtils.concat(prefix, value, suffix).toString();
		}
		else{
			return String.valueOf(currentDuration);
		}
	}
	// 格式化时长文本
		private String formatClock(int duration) {
			// Hours appear only when nonzero: 59 gives 00:59 and 3725 gives 01:02:05.
			int hour = duration / 3600;
			duration -= hour * 3600;
			int min = duration / 60;
			int sec = duration - min * 60;
			StringBuffer buffer = new StringBuffer();
			if (hour>0){
				buffer.append(format.format(hour));
				buffer.append(":");
			}
			buffer.append(format.format(min));
			buffer.append(":");
			buffer.append(format.format(sec));
			return buffer.toString();
		}
	private String formatClockFull(int duration) {
		int hour = duration / 3600;
		duration -= hour * 3600;
		int min = duration / 60;
		int sec = duration - min * 60;
		StringBuffer buffer = new StringBuffer();
		// Hours are always shown: 59 gives 00:00:59.
		buffer.append(format.format(hour));
		buffer.append(":");
		buffer.append(format.format(min));
		buffer.append(":");
		buffer.append(format.format(sec));
		return buffer.toString();
	}

	public void setOnReachMax(OnReachMaxListener l){
		this.reachMaxListener = l;
	}
	
	public void setOnGetCurrentListener(OnGetCurrentListener l) {
		this.currentListener = l;
	}

	protected HandlerTimerText() {
		super(null);
		// The handler binds to the constructing thread's Looper, and its owner is set before any
		// message can reach it.
		handler = new TimerHandler();
		handler.owner = new WeakReference<HandlerTimerText>(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTimer();
		// Stopping first ensures that a message already queued is ignored after detaching.
		MessageProxy.unregister(messageTypes, handler);
	}

	public interface OnReachMaxListener{
		public void onReachMax(int maxDuration);
	}
	public interface OnGetCurrentListener{
		public void onCurrentDuration(int current,int max);
	}
}
