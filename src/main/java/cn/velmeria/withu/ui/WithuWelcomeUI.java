/*
 * Shows a welcome screen whose title is today's date, with the year, month and day numbers in
 * gold, above a heart image. On the first visit only, onCreate opens WithuRankHelpUI. updateUI
 * does nothing until message 40030020 arrives with arg1 of 0. Then mHasData, read from settings in
 * onInitData, chooses between two paths: a repeating heart animation with a clickable heart, or a
 * fixed title plus a refresh of room list 1. Leaving through finish() posts 40030021 via
 * MessageProxy.
 */
package cn.velmeria.withu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.manager.RoomEntry;
import chatroom.core.model.RoomPage;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;
import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.Calendar;
import java.util.Random;

public class WithuWelcomeUI extends BaseActivity implements View.OnClickListener {

	ImageButton mHelp;
	TextView mTitle;
	ImageView mBeatingHeart;
	Animation mBeatingHeartAnimation;
	TextView mWelcomeTip;
	/**
	 * Copied in onInitData from the setting that WithuUI sets when its friend list is non-empty.
	 */
	boolean mHasData = false;
	/**
	 * Set only by a 40030020 message with arg1 of 0; until then, updateUI returns without doing
	 * anything.
	 */
	boolean mNewDataResponsed = false;
	
	private int[] mMsg = new int[] {
			40030020,
			40030022,
			40030032
	};

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, WithuWelcomeUI.class);
		context.startActivity(intent);
	}

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 40030020:
			if(msg.arg1 == 0)
			{
				mNewDataResponsed = true;
				updateUI();
			}
			break;
		case 40030022:
			playHeartBeating();
			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerMessages(mMsg);
		setContentView(R.layout.ui_accompany_welcome);

		// On the first visit the help screen opens over this one with no transition, and the flag
		// is cleared so later visits skip it.
		if (UserSettings.isProfileAccompanyFirst()) {
			WithuRankHelpUI.startActivity(this);
			overridePendingTransition(0, 0);
			UserSettings.setProfileAccompanyFirst(false);
		}
	}

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleTextView().setText(getText(R.string.profile_accompany));
		mHelp = (ImageButton) findViewById(R.id.accompany_rank_help_btn);
		mHelp.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.accompany_welcome_title);
		mWelcomeTip = (TextView) findViewById(R.id.welcome_tip);
		mBeatingHeart = (ImageView) findViewById(R.id.accompany_welcome_heart);
	}

	@Override
	protected void onInitData() {
		Calendar calendar = Calendar.getInstance();
		String year = String.valueOf(calendar.get(Calendar.YEAR)) + "";
		// Calendar.MONTH counts from 0, so March yields 2 and the +1 makes it 3.
		String month = (calendar.get(Calendar.MONTH) + 1) + "";
		String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
		
		// Each number gets a gold span over its whole length and is followed by its unit text;
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended unit text out of the gold span.
		SpannableStringBuilder ssb = new SpannableStringBuilder(year);
		ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.sign_in_gold)), 0, year.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(getText(R.string.profile_accompany_year));
		
		SpannableString ss = new SpannableString(month);
		ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.sign_in_gold)), 0, month.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss);
		ssb.append(getText(R.string.profile_accompany_mon));
		
		ss = new SpannableString(day);
		ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.sign_in_gold)), 0, day.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss);
		ssb.append(getText(R.string.profile_accompany_day));
		
		mTitle.setText(ssb);
		
		mHasData = UserSettings.isProfileAccompanyHasOldData();
	}
	
	private void updateUI()
	{
		if(!mNewDataResponsed)
			return;
		
		if(mHasData)
		{
			playHeartBeating();
			mWelcomeTip.setText(R.string.profile_accompany_welcome_tip_has_data);
			mBeatingHeart.setOnClickListener(this);
		}
		else
		{
			// Without old data, the date title is replaced by a fixed string. Room list 1 is
			// refreshed only when the master id is positive, the device is connected and no
			// refresh of that list is already running.
			mTitle.setText(R.string.profile_accompany_welcome_title);
			
			if(MasterManager.getMasterId() > 0
					&& NetworkHelper.isConnected(this))
			{
				if(RoomListCenter.isRefreshing(1)){
					return ;
				}
				RoomListCenter.refreshRoomList(1, true, true);
			}
		}
	}
	
	/**
	 * 显示轻跳动画
	 */
	private void playHeartBeating() {
		// Keeps at most one 40030022 queued; when it is delivered, handleMessage calls this method
		// again, so the larger beat repeats every 1.5 seconds.
		if (getHandler().hasMessages(40030022)) {
			getHandler().removeMessages(40030022);
		}
		
		getHandler().sendEmptyMessageDelayed(40030022, 1500);
		
		mBeatingHeartAnimation = AnimationUtils.loadAnimation(this, R.anim.profile_accompany_heart_beating);
		
		mBeatingHeart.startAnimation(mBeatingHeartAnimation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accompany_rank_help_btn:
			WithuRankHelpUI.startActivity(this);
			overridePendingTransition(0, 0);
			break;
		// The heart only gets this listener when updateUI found old data. super.finish() calls
		// BaseActivity's finish directly and skips this class's override, so 40030021 is not
		// posted on this path.
		case R.id.accompany_welcome_heart:
			Vibrator vibrator = (Vibrator) AppUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200);
			super.finish();
			break;
		}
	}
	
	private void gotoRoom()
	{
		RoomPage roomPage = RoomListCenter.getRoomPage(1);
		if(roomPage.getCount() > 0)
		{
			try
			{
				RoomInfo roomInfo = null;
				int nextInt = (new Random()).nextInt(3);
				
				if(nextInt >= 0 && nextInt < roomPage.getCount())
					roomInfo = roomPage.getRoom(nextInt);
				else
					roomInfo = roomPage.getRoom(0);
					
				if(roomInfo != null)
				{
					RoomEntry.enterRoom(this, new RoomEnterRequest(roomInfo, 12));
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void finish()
	{
		// Posts 40030021 after finishing, for receivers outside this activity.
		super.finish();
		MessageProxy.sendEmptyMessage(40030021);
	}
}
