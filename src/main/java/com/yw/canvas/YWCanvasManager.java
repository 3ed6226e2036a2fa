/*
 * Keeps a shared drawing board in sync between a local YWCanvasView and a GCP network client, as
 * one singleton. Local strokes arrive through OnDrawLine and are sent out; remote strokes arrive
 * through onMemberDrawLine and are drawn at once. Both kinds are stored per user in YWUserGraph
 * and in a display map plus ordered ID list. Undo and clear remove entries from those stores, and
 * updateCanvasView then redraws everything in order. mLineLock guards the map and list,
 * mCanvasViewLock guards the view reference. initManager opens the client once; startGraffiti
 * binds a view and joins a channel, and stopGraffiti unbinds and leaves.
 */
package com.yw.canvas;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;

import com.prilerex.manager.GcpCallbackInterface;
import com.prilerex.manager.GcpInterface;
import com.prilerex.manager.GcpListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class YWCanvasManager implements GcpListener, YWCanvasViewCallback {

    private final static String TAG = "YWCanvas";

    private static final YWCanvasManager instance = new YWCanvasManager();

    private YWCanvasManager() {}

    public static YWCanvasManager getInstance() {
		return instance;
	}

    // CanvasView 锁
    private Object mCanvasViewLock = new Object();

	/**
	 * Outgoing calls go through sGcpInterface. Server events arrive on sCallbackInterface, which
	 * initManager points at this manager.
	 */
	private GcpInterface sGcpInterface = new GcpInterface();
	private GcpCallbackInterface sCallbackInterface = new GcpCallbackInterface();

    // GCP 是否已经完成初始化
	private boolean mInited = false;

	// 线段锁
    private Object mLineLock = new Object();

    // 当前线宽
    private int mCurrentLineWidthType = YWLineWidthType_None;

    // 记录当前玩法的用户 ID
    private int mUserID;

	// CanvasView
    private WeakReference<YWCanvasView> mCanvasView = null;

    // 回调监听
	private WeakReference<YWCanvasManagerListener> cbListener = null;

    // 存储用户展示数据
	private SparseArray<YWUserGraph> sUserGraphList = new SparseArray<>(0); // 用户画线结构体数组

    // 存储所画线段
    private ArrayList<Long> mOrderedIDList = new ArrayList<>(); // 存储屏幕上所有线段 ID ，按顺序
    /**
     * Holds the YWLineEx objects taken from the user graphs, keyed by line ID. An ID can stay in
     * mOrderedIDList after its entry is removed here, until updateCanvasView prunes it.
     */
    private LongSparseArray<YWLineEx> mLines = new LongSparseArray<>(0); // 存储屏幕上所有线段的点集合 ID-点集合

	// 线宽类型
    public static final int YWLineWidthType_None = 0; // 没有
    /**
     * getLineWidth maps these types to pixel widths: Thin 6, Common 12, Wide 25, VeryWide 50. None
     * and unknown types get 12.
     */
    public static final int YWLineWidthType_Thin = 1; // 细
    public static final int YWLineWidthType_Common = 2; // 中
    public static final int YWLineWidthType_Wide = 3; // 粗
    public static final int YWLineWidthType_VeryWide = 4; // 特粗

	/**
	 * 初始化 YWCanvasManager
	 * @param domain
	 * @param port
	 * @param accessToken
	 */
	public void initManager(String domain, int port, String accessToken) {
		// Later calls return without reopening the client, since mInited is never reset in this
		// class.
		if (mInited){
            return;
        }

		sCallbackInterface.setCallBackListener(this);
        sGcpInterface.openClient(sCallbackInterface, domain, port, null, accessToken);

		mInited = true;
	}

	/**
	 * 设置画板监听回调
	 * @param listener
	 */
	public void setListener(YWCanvasManagerListener listener) {
		// Held weakly, so once the listener is collected, every callback to it is skipped.
		cbListener= new WeakReference<>(listener) ;
	}

	/**
	 * 设置是否可画线
	 * @param enableDraw
	 */
	public void enableDraw(boolean enableDraw) {
		synchronized (mCanvasViewLock) {
			if (mCanvasView != null && mCanvasView.get() != null)
				mCanvasView.get().setEnableDraw(enableDraw);
		}
	}
	
	/************************** YWCanvasView 回调 **************/

	/**
	 * 画线回调
	 */
	@Override
	public void OnDrawLine(long lineID, int seq, int color, float width, ArrayList<PointF> pointList) {
        // 推送线段元素数据，高 8 位为线宽类型
        int newColor = ((mCurrentLineWidthType << 24) & 0xFF000000) | (color & 0x00FFFFFF);

        // The top byte of the sent color is replaced by the width type. Example: type 3 with color
        // 0xFF112233 becomes 0x03112233, which onMemberDrawLine splits back into width type 3 and
        // RGB 0x112233.
        sGcpInterface.DrawLine(lineID, seq, newColor, pointList);

        // 插入自己的画图数据
        YWUserGraph userGraph = sUserGraphList.get(mUserID);
        // Each user's graph is created on their first stroke and then reused.
        if (userGraph == null) {
            userGraph = new YWUserGraph(mUserID);
            sUserGraphList.put(mUserID, userGraph);
        }

        // The local graph stores the unpacked color and the real width, not the packed value that
        // was sent.
        userGraph.addLine(lineID, seq, color, width, pointList);

        synchronized (mLineLock) {
            // 插入需显示的线段数据
            YWLineEx line = userGraph.getLine(lineID);

            // A line ID is added to the display stores only once. Later segments of the same
            // stroke add nothing, so each stroke keeps the position of its first segment.
            if (mLines.get(lineID) == null && line != null) {
                mLines.put(lineID, line);
                mOrderedIDList.add(lineID);
            }
        }
	}

	/**
	 * 请求刷新画布回调
	 */
	@Override
	public void OnGetDrawData() {
        // The view asks for data, and the reply is a full redraw from the display stores.
        updateCanvasView(); // 刷新画布
	}

	/*****************************  GCP 回调 *****************/

	/**
	 * Graffiti 初始化回调
	 * @param returnCode
	 * @param channelID
	 */
	@Override
	public void onStartGraffiti(int returnCode, String channelID) {
		// Joining a channel wipes all user graphs, the display stores and the view before the
		// listener hears the result.
		sUserGraphList.clear();
        synchronized (mLineLock) {
            mLines.clear();
            mOrderedIDList.clear();
        }

		synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null)
                mCanvasView.get().clear();
        }

		Log.d(TAG, "Join channel " + channelID + " result is " + returnCode);

        if (cbListener != null && cbListener.get() != null)
            cbListener.get().onStartGraffiti(returnCode, channelID);
	}

	/**
	 * 收到其它成员画线数据通知
	 * @param memberID
	 * @param lineID
	 * @param seq
	 * @param color
	 * @param pointList
	 */
	@Override
	public void onMemberDrawLine(int memberID, long lineID, int seq, int color, ArrayList<PointF> pointList) {
		// Messages with no points are dropped before any graph is created.
		if (pointList.size() == 0)
			return;

        // ---- 插入画图数据 ----
        ArrayList<PointF> pPointList = (ArrayList<PointF>) pointList.clone();

        // pointList was shallow-cloned above, so the stored list is separate from the caller's,
        // but its PointF objects are shared.
        YWUserGraph userGraph = sUserGraphList.get(memberID);
        if (userGraph == null) {
            userGraph = new YWUserGraph(memberID);
            sUserGraphList.put(memberID, userGraph);
        }

        // 解析参数
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = (color & 0x000000FF) >> 0;
        // Example: 0x03112233 gives r 0x11, g 0x22, b 0x33, drawn as an opaque color.
        int lColor = Color.rgb(r, g, b);

        // The signed shift is fine here because width types are at most 4, so the top byte never
        // has its high bit set.
        int wMode = (color & 0xFF000000) >> 24;
        float lWidth = getLineWidth(wMode);

        // 插入新线段的数据
        synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null) {
                // addLine runs only while a view is bound, and the line is drawn only when addLine
                // reports a change.
                if (userGraph.addLine(lineID, seq, lColor, lWidth, pPointList))
                    mCanvasView.get().drawLine(lineID, lColor, lWidth, pPointList);
            }
        }

        // 插入需显示的线段数据
        synchronized (mLineLock) {
            YWLineEx line = userGraph.getLine(lineID);

            if (mLines.get(lineID) == null && line != null) {
                mLines.put(lineID, line);
                mOrderedIDList.add(lineID);
            }
        }
	}

	/**
	 * 其它成员撤销画线消息回调
	 * 
	 * @param memberID
	 * @param lineID
	 */
	@Override
	public void onMemberUndo(int memberID, long lineID) {
		// 若当前 userGraph 内存在予动作成员匹配的画图数据，则删除匹配的画图数据
		YWUserGraph userGraph = sUserGraphList.get(memberID);
		// An undo from a member with no stored graph is ignored.
		if (userGraph == null) {
			return;
		}

        // Only the map entry is removed; the stale ID in mOrderedIDList is dropped on the next
        // updateCanvasView.
        synchronized (mLineLock) {
            // 移除待显示数据
            mLines.remove(lineID);
        }

        // The view is redrawn only when the member's graph actually removed the line.
        if (userGraph.undoLine(lineID))
            updateCanvasView();
	}

	/**
	 * 成员清空画布消息，memberID 为 0 时清空全部
	 * @param memberID
	 */
	@Override
	public void onMemberClearCanvas(int memberID) {
		Log.d(TAG, "member clear canvas");
		if (memberID == 0) {
			/* 清空画布数据 */
			sUserGraphList.clear();
            // Clearing everything resets the data stores first, then the view, then notifies the
            // listener.
            synchronized (mLineLock) {
                mLines.clear();
                mOrderedIDList.clear();
            }
			
			// 清空画布
			synchronized (mCanvasViewLock) {
                if (mCanvasView != null && mCanvasView.get() != null)
                    mCanvasView.get().clear();
            }

            if (cbListener != null && cbListener.get() != null)
                cbListener.get().onMemberClearCanvas();
            
        } else {
			YWUserGraph userGraph = sUserGraphList.get(memberID);
            if (userGraph == null) {
                return;
            }

			// 移除该成员对应图形数据
			ArrayList<Long> lineIDList = userGraph.getLineIDs();
            // The member's IDs are removed from both the ordered list and the map under one lock,
            // so the two stay consistent for updateCanvasView.
            synchronized (mLineLock) {
                mOrderedIDList.removeAll(lineIDList);
                for (int i = 0; i < lineIDList.size(); i++) {
                    mLines.remove(lineIDList.get(i));
                }
            }

			// 更新画布界面
            if (userGraph.clearAllLine())
                updateCanvasView();
		}
	}

	/**
	 * GCP 失去连接
	 */
	@Override
	public void onServerDisconnected() {
        // A lost connection clears the view and every store, then tells the listener.
        synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null)
                mCanvasView.get().clear();
        }

		sUserGraphList.clear();
        synchronized (mLineLock) {
            mLines.clear();
            mOrderedIDList.clear();
        }
		
		Log.d(TAG, "TDS disconnected");
		if (cbListener != null && cbListener.get() != null)
			cbListener.get().onServerDisconnected();
	}

	/*********************************  对外提供的画板接口 ************************/

	/**
	 * 设置线条颜色
	 * 
	 * @param color
	 */
	public void setLineColor(int color) {
		synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null) {
                mCanvasView.get().setLineColor(color);
            }
        }
	}

	/**
	 * 设置线条宽度类型
	 * 
	 * @param lineWidthType
	 */
	public void setLineWidth(int lineWidthType) {
	    // The width type is stored even without a view, so OnDrawLine can still pack it into the
	    // sent color.
	    mCurrentLineWidthType = lineWidthType;

		synchronized (mCanvasViewLock) {
			if (mCanvasView != null && mCanvasView.get() != null) {
			    float lineWidth = getLineWidth(lineWidthType);
				mCanvasView.get().setLineWidth(lineWidth);
			}
		}
	}

	/**
	 * 开启新游戏
	 * 
	 * @param canvasView
	 *            画板View
	 * @param masterID
	 *            用户ID
	 * @param channelID
	 *            频道ID
	 * @param accessToken
     *            验证方式
	 * @param mode
	 *            玩法
	 * @return 成功 true, 失败 false
	 */
	@SuppressLint("NewApi")
	public boolean startGraffiti(YWCanvasView canvasView, int masterID, String channelID, String accessToken, int mode) {
		// Rejected when there is no view, the access token is empty or mode is 0; nothing is
		// changed in that case.
		if (canvasView == null || accessToken.isEmpty() || mode == 0) {
			Log.d(TAG, "startGraffiti fail, param error");
			return false;
		}

		mUserID = masterID;

		// 将画板与画板代理绑定
		synchronized (mCanvasViewLock) {
			mCanvasView = new WeakReference<>(canvasView);
            if (mCanvasView != null && mCanvasView.get() != null) {
                mCanvasView.get().setCallback(this);
                mCanvasView.get().setLineIDBase(masterID);
                // The view's timer is started here and stopped in stopGraffiti.
                mCanvasView.get().startTimer();
            }
        }

		// Local data is cleared before joining, so strokes from an earlier session don't stay on
		// screen.
		sUserGraphList.clear();
        synchronized (mLineLock) {
            mLines.clear();
            mOrderedIDList.clear();
        }

		Log.d(TAG, "Start graffiti channelID = " + channelID);

		// 进入频道
        return sGcpInterface.StartGraffiti(masterID, accessToken, mode, channelID);
	}

  	/**
  	 * 结束玩法
  	 * @return 成功 true, 失败 false
  	 */
  	public boolean stopGraffiti() {
		Log.d(TAG, "Stop Graffiti");

		sUserGraphList.clear();
        synchronized (mLineLock) {
            mLines.clear();
            mOrderedIDList.clear();
        }

        // 解绑 canvasView
        synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null) {
                mCanvasView.get().stopTimer();
                mCanvasView.get().clear();
                // With the reference dropped, view calls in the callbacks are skipped until
                // startGraffiti binds a view again.
                mCanvasView = null;
            }
        }
		
        // 离开频道
        return sGcpInterface.StopGraffiti();
	}

	// ====================== 撤销，清空操作 =========================

	/**
	 * 清空自己的画图
	 * @return 成功， true, 失败 false
	 */
    public boolean clearSelfGraph() {
		// Only sends the request; local stroke data is removed in onMemberClearCanvas, not here.
		return sGcpInterface.ClearCanvas(mUserID);
	}

	/**
	 * 清空他人的画图
	 * @param targetMasterID
	 * @return 成功， true, 失败 false
	 */
	public boolean clearOtherGraph(int targetMasterID) {
        return sGcpInterface.ClearCanvas(targetMasterID);
    }

    /**
     * 清空画布
     *
     * @return 成功， true, 失败 false
     */
    public boolean clearCanvas() {
        // Target 0 stands for the whole canvas, matching the memberID 0 case in
        // onMemberClearCanvas.
        return sGcpInterface.ClearCanvas(0);
    }

	/**
	 * 撤销自己最后一笔
	 * @return 成功， true, 失败 false
	 */
	public boolean undoSelfLastLine() {
        YWUserGraph userGraph = sUserGraphList.get(mUserID);
		if (userGraph == null) {
			return false;
		}

		// A returned ID of 0 counts as nothing undone: there is no local removal or redraw, but
		// the undo request is still sent.
		Long lineID = userGraph.undoLaseLine();
		if (lineID != 0) {
			// 移除待显示数据
			synchronized (mLineLock) {
				mLines.remove(lineID);
			}

            updateCanvasView();
		}

		return sGcpInterface.UndoLastline(mUserID);
	}

	/**
	 * 撤销他人最后一笔
	 * @return 成功， true, 失败 false
	 */
    public boolean undoOtherLastLine(int targetMasterID) {
		// Only sends the request; local changes follow in onMemberUndo.
		return sGcpInterface.UndoLastline(targetMasterID);
	}

	// 刷新画布
	private void updateCanvasView() {
        // 更新画布界面
        ArrayList<YWLineEx> lineList = new ArrayList<>();

        synchronized (mLineLock) {
            for (int i = 0; i < mOrderedIDList.size(); i++) {
                Long lineID = mOrderedIDList.get(i);

                YWLineEx line = mLines.get(lineID);
                if (line != null) {
                    lineList.add(line);
                } else {
                    mOrderedIDList.remove(i);
                    i--;
                }
            }
        }

        synchronized (mCanvasViewLock) {
            if (mCanvasView != null && mCanvasView.get() != null) {
                // Every refresh is a full redraw: the view is cleared, then all lines are drawn in
                // stroke order. An empty list leaves it blank.
                mCanvasView.get().clear();
                if (lineList.size() != 0)
                    mCanvasView.get().drawLines(lineList);
            }
        }
	}

	// 返回当前线宽值
	private float getLineWidth(int lineWidthType) {
	    // The 12-pixel default covers None and any unknown type.
	    float width = 12.0f;

	    switch (lineWidthType) {
            case YWLineWidthType_Thin:
                width = 6.0f;
                break;

            case YWLineWidthType_Common:
                width = 12.0f;
                break;

            case YWLineWidthType_Wide:
                width = 25.0f;
                break;

            case YWLineWidthType_VeryWide:
                width = 50.0f;
                break;
        }

        return width;
    }
}
