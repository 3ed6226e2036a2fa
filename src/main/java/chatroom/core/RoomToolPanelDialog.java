/*
 * Shows the room's tools in a bottom-anchored dialog as ViewPager pages of four-column grids,
 * eight tools per page, with a page indicator when there is more than one page. The constructor
 * sets up the window, builds the pages, and only then registers a weak-reference handler with
 * MessageProxy; either registered message closes the dialog. Which tools appear depends on the
 * room type and on whether the current user owns the room. dismiss unregisters the handler and
 * every page adapter, then closes the window only while the activity is running.
 */
package chatroom.core;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import chatroom.core.adapter.RoomToolAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomTools;
import chatroom.core.widget.RoomToolPanelViewPager;
import chatroom.core.widget.YWViewPagerIndicatorLayout;
import chatroom.expression.adapter.ViewPagerAdapter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.widget.BaseDialog;
import common.widget.WrapHeightGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间工具面板
 */
public class RoomToolPanelDialog extends BaseDialog {
	/**
	 * Used to build each page adapter and, in dismiss, to check that the activity is still running
	 * before closing.
	 */
	private BaseActivity activity;
	/**
	 * One grid per page. dismiss walks this list to unregister each page's adapter.
	 */
	private List<GridView> pageGrids;

	private RoomToolAdapter gridAdapter;
	private RoomToolPanelViewPager toolPager;
	private YWViewPagerIndicatorLayout indicatorLayout;

	private Handler handler;

	private int[] messageIds = {
			40120094,
			40120016
	};

	/**
	 * The weak reference stops the handler registered with MessageProxy from keeping the dialog
	 * reachable; messages that arrive after the dialog is collected are dropped.
	 */
	private static class MessageHandler extends Handler {
		WeakReference<RoomToolPanelDialog> dialog;

		MessageHandler(RoomToolPanelDialog dialog) {
			this.dialog = new WeakReference<>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			RoomToolPanelDialog dlg = dialog.get();
			if (dlg != null) {
				dlg.onRoomMessage(msg);
			}
		}
	}

	public RoomToolPanelDialog(BaseActivity activity) {
		// The content view is set first because configureWindow and initViews look up views and
		// the window from it.
		super(activity, R.style.NoDimDialogStyle);
		setContentView(R.layout.custom_chat_room_tools_panel);
		this.activity = activity;
		handler = new MessageHandler(this);
		configureWindow();
		initViews();
		// Registration comes last, after populatePages has filled pageGrids, which dismiss
		// iterates when a message arrives.
		MessageProxy.register(messageIds, handler);
	}

	public void onRoomMessage(Message msg) {
		switch (msg.what) {
			case 40120094:
			case 40120016:
				dismiss();
				break;
		}
	}

	/**
	 * Full width, height wrapped to content, pinned to the bottom; a touch outside cancels, and
	 * cancelling a Dialog goes through dismiss.
	 */
	private void configureWindow() {
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}

	private void initViews() {
		indicatorLayout = findViewById(R.id.room_tool_indicator);
		findViewById(R.id.root_view).setOnClickListener(this::onRootClick);
		toolPager = findViewById(R.id.chat_room_tool_view_pager);
		toolPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// Keeps the indicator dot in step with the page swiped to.
				indicatorLayout.setSelectedIndex(index);
			}
		});
		populatePages();
	}

	private void onRootClick(View v) {
		dismiss();
	}

	private void populatePages() {
		pageGrids = new ArrayList<>();
		// Used only when the room is neither a party room nor a solo room; those two branches pass
		// the owner id to RoomTools instead.
		boolean isOwner = MasterManager.getMasterId() == ChatRoomManager.getRoomData().getOwnerId();
		List toolItems;
		if (ChatRoomManager.isPartyRoom()) {
			toolItems = RoomTools.getAudienceToolItems(ChatRoomManager.getRoomData().getOwnerId());
		} else if (ChatRoomManager.isSoloRoom()) {
			toolItems = RoomTools.getMinimalToolItems(ChatRoomManager.getRoomData().getOwnerId());
		} else if (isOwner) {
			toolItems = RoomTools.getHostToolItems();
		} else {
			toolItems = RoomTools.getSimpleToolItems();
		}
		// Ceiling of size/8 pages: 8 tools give 1 page, 9 give 2, and a single page hides the
		// indicator.
		int pageCount = (int) Math.ceil(1.0 * toolItems.size() / 8);
		if (pageCount == 1) {
			indicatorLayout.setVisibility(View.GONE);
		} else {
			indicatorLayout.setVisibility(View.VISIBLE);
			// Indicator starts with page 0 selected, matching the pager's first page.
			indicatorLayout.setup(R.drawable.icon_room_viewpager_indicator_selected, R.drawable.icon_room_viewpager_indicator_unselected, pageCount, 0);
		}
		for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
			GridView gridView = new WrapHeightGridView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 10, 0);
			lp.gravity = Gravity.CENTER_VERTICAL;
			gridView.setLayoutParams(lp);
			gridView.setSelector(R.color.full_transparent);
			gridView.setHorizontalSpacing(5);
			gridView.setVerticalSpacing(5);
			gridView.setNumColumns(4);
			pageGrids.add(gridView);

			List pageToolItems = new ArrayList<>();
			// Slices eight items per page and clamps the end to the list size: with 11 tools, page
			// 1 spans indices 8 to 10, giving 3 tools.
			int pageStart = pageIndex * 8;
			int pageEnd = pageStart + 8;
			if (pageEnd > toolItems.size()) {
				pageEnd = toolItems.size();
			}
			for (int i = pageStart; i < pageEnd; ++i) {
				pageToolItems.add(toolItems.get(i));
			}
			// After the loop, gridAdapter refers to the last page's adapter. dismiss() unregisters
			// the adapter of every page.
			gridAdapter = new RoomToolAdapter(activity, pageToolItems);
			gridView.setAdapter(gridAdapter);
		}
		toolPager.setAdapter(new ViewPagerAdapter<>(pageGrids));
	}

	@Override
	public void dismiss() {
		// Unregistering happens before the running check, so the handler and adapters are released
		// even when the window is left open. The cast holds because populatePages gives every grid
		// a RoomToolAdapter.
		MessageProxy.unregister(messageIds, handler);
		for (GridView grid : pageGrids) {
			((RoomToolAdapter) grid.getAdapter()).unregisterMessages();
		}
		if (ActivityHelper.isActivityRunning(activity)) {
			super.dismiss();
		}
	}
}
