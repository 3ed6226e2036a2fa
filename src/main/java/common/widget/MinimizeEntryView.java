/*
 * Shows a floating, draggable entry with two looks: a circle with a turning avatar, or a wider
 * panel with text and a close button. Only the look picked by setCircleMode gets the touch
 * listener, the rotation and the size used for placement. The entry is placed by calling layout()
 * directly, with its bounds kept in lastLeft/Top/Right/Bottom. After moves these bounds are copied
 * into MinimizeEntryHelper's shared EntryState, where initLocation reads them back, and they are
 * reapplied after every layout pass. Dragging clamps the entry inside the parent and release snaps
 * it to the nearer side; delNum pushes it up out of a bottom area and addNum returns it by the
 * recorded offset.
 */
package common.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.display.ScreenHelper;
import common.cache.MinimizeEntryHelper;

/**
 * 最小化入口
 */
public class MinimizeEntryView extends RelativeLayout {
    private View rootLayout;

    /**
     * Touch-down point relative to the dragged entry, used as the anchor for every move step.
     */
    private int downX, downY;
    private int touchSlop;
    /**
     * Touch-down point in screen coordinates, used only to decide whether the finger has passed
     * touchSlop.
     */
    private float rawDownX, rawDownY;

    private View circleLayout;
    private RecyclingImageView avatarImage;
    private RecyclingImageView circleAvatarImage;
    private TextView entryText;
    private ImageView closeButton;

    /**
     * Manual bounds of the active look in this view's coordinates; -1 means no manual position,
     * and applyLastLayout then leaves the entry where the layout rules put it.
     */
    private int lastLeft = -1;
    private int lastTop = -1;
    private int lastRight = -1;
    private int lastBottom = -1;
    private GestureDetector gestureDetector;
    /**
     * Set once a gesture passes touchSlop; on release it decides between a click with a plain snap
     * and a snap with animation.
     */
    private boolean moved = false;

    private boolean circleMode = true;
    /**
     * Pixels that the last delNum pushed the entry upward; applyAddNum moves it back down by this
     * amount and then clears it to 0.
     */
    private int offsetY;
    private ObjectAnimator rotateAnimator;
    /**
     * setCircleMode calls initGesture on every switch, so this flag keeps the global layout
     * listener from being registered more than once.
     */
    private boolean layoutListenerAdded = false;

    public MinimizeEntryView(Context context) {
        super(context);
        initViews(context);
    }

    public MinimizeEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MinimizeEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Ends with setCircleMode(true), which also builds the touch handling and rotateAnimator, so
     * rotateAnimator is non-null once construction ends.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_minimize_entry, this);
        rootLayout = findViewById(R.id.minimize_entry_root);
        avatarImage = findViewById(R.id.minimize_entry_avatar);
        entryText = findViewById(R.id.minimize_entry_text);
        closeButton = findViewById(R.id.minimize_entry_close);
        circleLayout = findViewById(R.id.minimize_entry_circle);
        circleAvatarImage = findViewById(R.id.minimize_entry_circle_avatar);

        setCircleMode(true);
    }

    /**
     * Switching looks rebinds the touch listener to the newly shown layout and rebuilds the
     * animator around its avatar, keeping the rotation running if it already was.
     */
    public void setCircleMode(boolean isCircle) {
        circleMode = isCircle;
        if (isCircle) {
            rootLayout.setVisibility(View.GONE);
            circleLayout.setVisibility(View.VISIBLE);
        } else {
            circleLayout.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
        }
        initGesture();
        createRotateAnimator();
    }

    public boolean isCircleMode() {
        return circleMode;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initGesture() {
        gestureDetector = new android.view.GestureDetector(getContext(), new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        final MinimizeEntryView mWeakReference = MinimizeEntryView.this;
        if (!layoutListenerAdded) {
            layoutListenerAdded = true;
            // A parent layout pass puts the child back at its RelativeLayout rule position, so
            // after every pass the manual bounds are laid out again; without this a drag would be
            // undone by the next relayout.
            getViewTreeObserver().addOnGlobalLayoutListener(() -> mWeakReference.applyLastLayout());
        }
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        getEntryWidgetLay().setOnTouchListener(touchListener);
    }

    private void applyLastLayout() {
        // Applies only when all four bounds are set, that is, not after resetPosition.
        if (lastLeft != -1 && lastTop != -1 && lastRight != -1 && lastBottom != -1) {
            getEntryWidgetLay().layout(lastLeft, lastTop, lastRight, lastBottom);
        }
    }

    private void snapToEdge(View v) {
        snapToSide(v, true);
    }

    // Moves the entry to the nearer horizontal edge of the screen, optionally with a spring animation.
    private void snapToSide(View v, boolean disappear) {
        int mWidth = v.getWidth();
        int maxWidth = ScreenHelper.getScreenWidth();
        int splitVal = maxWidth / 2;
        // Picks the side by the entry's centre. Example: screen 1080, width 120, lastLeft 500
        // gives centre 560 ≥ 540, so the bounds become 960..1080; with lastLeft 400 the centre is
        // 460 and the bounds become 0..120.
        int location = lastLeft + mWidth / 2;
        AppLogger.d("MinimizeEntryView leave2Outside location:" + location + ",splitVal:" + splitVal);

        if (location >= splitVal) {
            lastRight = maxWidth;
            lastLeft = lastRight - mWidth;
        } else {
            lastLeft = 0;
            lastRight = mWidth;
        }

        saveLocation();
        v.layout(lastLeft, lastTop, lastRight, lastBottom);
        // The drag-release path passes true; a tap snaps without this block.
        if (disappear) {
            android.support.a.d_2 animation = new android.support.a.d_2(v, android.support.a.b_2.a, 0.0F);
            animation.c().a(1500.0F);
            animation.c().b(0.75F);
            animation.a(4000.0F);
            animation.a();
        }
    }

    public void refreshLocation() {
        initLocation(false);
    }

    /**
     * Restores bounds from the shared EntryState; when hidden, when there is no state, or when the
     * state equals the bounds already held, nothing is laid out.
     */
    public void initLocation(boolean anim) {
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (MinimizeEntryHelper.getEntryState() != null) {
            int left = MinimizeEntryHelper.getEntryState().getType();
            int right = MinimizeEntryHelper.getEntryState().getRoomId();
            int top = MinimizeEntryHelper.getEntryState().getOwnerId();
            int bottom = MinimizeEntryHelper.getEntryState().getGameId();
            if (lastLeft == left && lastRight == right && lastTop == top && lastBottom == bottom) {
                return;
            }

            lastLeft = left;
            lastRight = right;
            lastTop = top;
            lastBottom = bottom;

            AppLogger.d("MinimizeEntryView initLocation l:" + lastLeft + ",r:" + lastRight + ",t:" + lastTop + ",b:" + lastBottom);
            // With anim the layout call is posted, so it runs after the current pass instead of
            // inside it.
            if (anim) {
                final MinimizeEntryView mWeakReference = MinimizeEntryView.this;
                getEntryWidgetLay().post(() -> mWeakReference.layoutEntry(left, top, right, bottom));
            } else {
                getEntryWidgetLay().layout(lastLeft, lastTop, lastRight, lastBottom);
            }
        }
    }

    private void layoutEntry(int left, int top, int right, int bottom) {
        getEntryWidgetLay().layout(left, top, right, bottom);
    }

    /**
     * Creates the shared state on first save, then writes the four current bounds into it.
     */
    private void saveLocation() {
        if (MinimizeEntryHelper.getEntryState() == null) {
            MinimizeEntryHelper.setEntryState(new MinimizeEntryHelper.EntryState());
        }
        MinimizeEntryHelper.getEntryState().set(lastLeft, lastRight, lastTop, lastBottom);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding with GONE stops the rotation and forgets the position, so the next showing starts
        // again from the layout rules.
        if (visibility == View.GONE) {
            cancelRotation();
            resetPosition();
        }
    }

    /**
     * Clears the shared state, puts the entry back under the bottom-right rules, and sets the
     * bounds to -1 so applyLastLayout stops overriding that placement.
     */
    private void resetPosition() {
        MinimizeEntryHelper.setEntryState((MinimizeEntryHelper.EntryState) null);
        LayoutParams lay = (LayoutParams) getEntryWidgetLay().getLayoutParams();
        lay.addRule(ALIGN_PARENT_BOTTOM);
        lay.addRule(ALIGN_PARENT_RIGHT);
        getEntryWidgetLay().setLayoutParams(lay);
        getEntryWidgetLay().setOnTouchListener(touchListener);

        lastLeft = -1;
        lastRight = -1;
        lastTop = -1;
        lastBottom = -1;
        offsetY = 0;
    }

    public void setText(String text) {
        // Null or empty text is ignored and the previous text stays.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        entryText.setText(text);
    }

    /**
     * Rebuilds the animator for the avatar of the current look, cancelling the old one first. It
     * turns 0 to 360 degrees linearly, once every 8000 ms, without end, and restarts only if the
     * old one was running.
     */
    private void createRotateAnimator() {
        boolean wasRunning = rotateAnimator != null && rotateAnimator.isRunning();
        cancelRotation();
        avatarImage.clearAnimation();
        circleAvatarImage.clearAnimation();
        // The anonymous property's setter writes each animated value to the image's rotation.
        rotateAnimator = ObjectAnimator.ofFloat(getMinimizeEntryAvatar(), new com.transitionseverywhere.a.a_2<RecyclingImageView>() {
            @Override
            public void a(RecyclingImageView object, float value) {
                object.setRotation(value);
            }
        }, 0.0F, 360.0F);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setDuration(8000);
        if (wasRunning) {
            rotateAnimator.start();
        }
    }

    /** An active entry turns while it shows; an inactive one stands still. */
    public void setActive(boolean active) {
        if (active && getVisibility() == VISIBLE)
            startRotation();
        else
            cancelRotation();
    }

    public void startRotation() {
        // Does not restart an animator that is already running, so repeated calls keep the current
        // angle.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    public void cancelRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * Returns the circle layout or the panel according to circleMode; every placement and listener
     * call goes through this.
     */
    public View getEntryWidgetLay() {
        return circleMode ? circleLayout : rootLayout;
    }

    public RecyclingImageView getMinimizeEntryAvatar() {
        return circleMode ? circleAvatarImage : avatarImage;
    }

    public void setCloseClickListener(OnClickListener clickListener) {
        closeButton.setOnClickListener(clickListener);
    }

    public void setEntryClickListener(OnClickListener clickListener) {
        // Attaches to whichever look is active at call time.
        getEntryWidgetLay().setOnClickListener(clickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling here stops the endless animator once the view leaves the window.
        cancelRotation();
    }

    /**
     * Keeps the entry inside this view vertically: a top at or above 0 pins it to 0..height, and a
     * bottom at or below this view's bottom pins it there, then the result is saved.
     */
    private void clampBounds(View v) {
        int v_height = v.getHeight();

        int max_bottom = getBottom();
        AppLogger.d("MinimizeEntryView max_bottom:" + max_bottom + ",mLastBottom:" + lastBottom + ",mLastTop:" + lastTop + ",v_height:" + v_height);

        if (lastTop <= 0) {
            lastTop = 0;
            lastBottom = v_height;
        }

        if (lastBottom >= max_bottom) {
            // This view's bottom is 0 before it is laid out, so bottom pinning is skipped then.
            if (max_bottom > 0) {
                lastBottom = max_bottom;
                lastTop = lastBottom - v_height;
            }
        }

        AppLogger.d("MinimizeEntryView processOverUi l:" + lastLeft + ",r:" + lastRight + ",t:" + lastTop + ",b:" + lastBottom);
        saveLocation();
    }

    /**
     * Posted so the change runs after pending layout work, when the entry has a height.
     */
    public void addNum(int val) {
        MinimizeEntryView mWeakReference = MinimizeEntryView.this;
        post(() -> mWeakReference.applyAddNum(val));
    }

    private void applyAddNum(int val) {
        AppLogger.d("EntryWidget addNum val :" + val);
        AppLogger.d("EntryWidget addNum mLastTop: " + lastTop + ", mLastBottom: " + lastBottom + ",height:" + getEntryWidgetLay().getHeight());

        // Without a manual position there is nothing to move.
        if (lastTop == -1 || lastBottom == -1) {
            return;
        }

        AppLogger.d("EntryWidget delNum mOffsetY :" + offsetY);
        // Undoes the last delNum. Example: offsetY 100 and bottom 1400 with height 120 give bounds
        // 1380..1500.
        if (offsetY > 0) {
            lastBottom += offsetY;
            int height = getEntryWidgetLay().getHeight();
            lastTop = lastBottom - height;
            offsetY = 0;
        }

        clampBounds(getEntryWidgetLay());
        getEntryWidgetLay().layout(lastLeft, lastTop, lastRight, lastBottom);
    }

    /**
     * Posted for the same reason as addNum; maxBottom is the lowest allowed bottom edge while the
     * area below is taken.
     */
    public void delNum(int val, int maxBottom) {
        MinimizeEntryView mWeakReference = MinimizeEntryView.this;
        post(() -> mWeakReference.applyDelNum(val, maxBottom));
    }

    private void applyDelNum(int val, int maxBottom) {
        AppLogger.d("EntryWidget delNum val :" + val);
        AppLogger.d("EntryWidget delNum mLastTop: " + lastTop + ", mLastBottom: " + lastBottom);

        if (lastTop == -1 || lastBottom == -1) {
            return;
        }

        // Clears the old offset first, so an entry already above maxBottom ends with offsetY 0 and
        // addNum will not move it.
        offsetY = 0;
        if (lastBottom < maxBottom) {
            return;
        }

        int mRealBottom = lastBottom;
        // Example: bounds 1380..1500, val 200, maxBottom 1400 first give 1180..1300; that bottom
        // is above 1400, so the bounds become 1280..1400 and offsetY becomes 1500−1400 = 100.
        lastTop -= val;
        lastBottom -= val;

        if (lastBottom < maxBottom) {
            lastBottom = maxBottom;
            int height = getEntryWidgetLay().getHeight();
            lastTop = lastBottom - height;

        }

        offsetY = mRealBottom - lastBottom;

        clampBounds(getEntryWidgetLay());
        getEntryWidgetLay().layout(lastLeft, lastTop, lastRight, lastBottom);

    }

    // Drags the entry within the parent bounds; a tap performs a click and snaps it to the nearer side.
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // These coordinates are relative to v, and v follows the finger, so the difference
            // from downX/downY is the step since the last event. Example: down at x=40 and a move
            // at x=55 shift v right by 15, after which the finger again sits near x=40 in v.
            int xPosition = (int) event.getX();
            int yPosition = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Stops the parent from taking the drag as its own gesture, for example a
                    // scroll.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    float moveX = event.getRawX();
                    float moveY = event.getRawY();
                    float mDisX = Math.abs(moveX - rawDownX);
                    float mDisY = Math.abs(moveY - rawDownY);
                    if (mDisX > touchSlop || mDisY > touchSlop) {
                        moved = true;
                    }
                    AppLogger.d("MinimizeEntryView onTouchEvent"
                            + " mDisX:" + mDisX
                            + ",mDisY:" + mDisY
                            + ",mSlop:" + touchSlop
                            + ",isMoved:" + moved);

                    int mXMoveDistance = xPosition - downX;
                    int mYMoveDistance = yPosition - downY;
                    lastLeft = v.getLeft() + mXMoveDistance;
                    lastTop = v.getTop() + mYMoveDistance;
                    lastRight = v.getRight() + mXMoveDistance;
                    lastBottom = v.getBottom() + mYMoveDistance;

                    // Horizontal limit is the root view's right edge and vertical limit is this
                    // view's bottom; each side is pinned while the width and height are kept.
                    int max_right = v.getRootView().getRight();
                    int max_bottom = getBottom();
                    int v_width = v.getWidth();
                    int v_height = v.getHeight();

                    if (lastLeft <= 0) {
                        lastLeft = 0;
                        lastRight = v_width;
                    }

                    if (lastTop <= 0) {
                        lastTop = 0;
                        lastBottom = v_height;
                    }

                    if (lastRight >= max_right) {
                        lastRight = max_right;
                        lastLeft = lastRight - v_width;
                    }

                    if (lastBottom >= max_bottom) {
                        lastBottom = max_bottom;
                        lastTop = lastBottom - v_height;
                    }

                    v.layout(lastLeft, lastTop, lastRight, lastBottom);
                    AppLogger.d("MinimizeEntryView onTouchEvent l:" + lastLeft + ",r:" + lastRight + ",t:" + lastTop + ",b:" + lastBottom);
                    // Saved on every step, so the shared state always holds the latest drag
                    // position.
                    saveLocation();
                    break;
                case MotionEvent.ACTION_DOWN:
                    downX = xPosition;
                    downY = yPosition;
                    moved = false;
                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release inside touchSlop counts as a tap: the click fires, and the current
                    // bounds are captured because no move step set them.
                    if (!moved) {
                        v.performClick();
                        lastLeft = v.getLeft();
                        lastTop = v.getTop();
                        lastBottom = v.getBottom();
                        lastRight = v.getRight();

                        snapToSide(v, false);
                    } else {
                        // A dragged drop clears offsetY, so a later addNum does not pull the entry
                        // back to its old place.
                        offsetY = 0;
                        snapToEdge(v);
                    }

                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Every event is consumed, so clicks on the entry arrive only through performClick
            // above.
            return true;
        }
    };
}
