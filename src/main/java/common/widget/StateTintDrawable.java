/*
 * Wraps another drawable and passes through its drawing, sizes, padding, alpha, bounds and
 * opacity. It relays the wrapped drawable's invalidate and schedule callbacks outward as if they
 * came from this wrapper. Callers register pairs of state set and color filter. On every state
 * change, onStateChange finds the first registered set that matches the new state, sets its filter
 * on the wrapped drawable (null when none matches), and then passes the state down.
 */
package common.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

/**
 * StateTintDrawable wraps another drawable and applies a color filter
 * that depends on the current view state.
 */
public class StateTintDrawable extends Drawable implements Drawable.Callback {

    private Drawable drawable;
    private StateColorFilters colorFilters;


    public StateTintDrawable(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("drawable cannot be null.");
        }

        this.colorFilters = new StateColorFilters();
        this.drawable = drawable;
        // Makes this wrapper the wrapped drawable's callback, so its redraw requests arrive here
        // and are sent on to the host view.
        this.drawable.setCallback(this);
    }

    public void setStateTint(int[] stateSet, int color) {
        // SRC_ATOP colors only the drawable's non-transparent pixels, so the shape stays the same
        // and only its color changes.
        setStateColorFilter(stateSet, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * The first matching set wins, so specific sets must be added before general ones, for example
     * {pressed} before StateSet.WILD_CARD. A new filter takes effect on the next state change.
     */
    public void setStateColorFilter(int[] stateSet, ColorFilter colorFilter) {
        colorFilters.addStateFilter(stateSet, colorFilter);
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public boolean getPadding(Rect padding) {
        return drawable.getPadding(padding);
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return drawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return drawable.getMinimumWidth();
    }

    @Override
    public int getChangingConfigurations() {
        return drawable.getChangingConfigurations();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // A filter set here is replaced by the one chosen in the next onStateChange.
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The filter is replaced on every state change, and cleared to null when no set matches.
        ColorFilter filter = findFilter(state);
        drawable.setColorFilter(filter);
        return drawable.setState(state);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Requests from any drawable other than the wrapped one are ignored.
        if (who == drawable && getCallback() != null) {
            getCallback().invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (who == drawable && getCallback() != null) {
            getCallback().scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (who == drawable && getCallback() != null) {
            getCallback().unscheduleDrawable(this, what);
        }
    }

    private ColorFilter findFilter(int[] states) {
        if (states == null) {
            return null;
        }

        // indexOfState returns -1 when nothing matches, and getFilter turns that into null.
        int index = colorFilters.indexOfState(states);
        return colorFilters.getFilter(index);
    }


    /**
     * Two parallel arrays: entry i pairs stateSets[i] with filters[i], and size counts the
     * entries. Capacity starts at 5 and grows by 10, so the sixth add, at position 5, grows both
     * arrays to 15. Entries are never removed; a duplicate set is appended, but the earlier one
     * still wins lookups.
     */
    private static class StateColorFilters {
        int[][] stateSets;
        ColorFilter[] filters;
        int size;

        StateColorFilters() {
            stateSets = new int[5][];
            filters = new ColorFilter[5];
        }

        int addStateFilter(int[] stateSet, ColorFilter filter) {
            final int pos = addFilter(filter);

            // The caller's array is stored, not copied.
            stateSets[pos] = stateSet;
            return pos;
        }

        public final int addFilter(ColorFilter entry) {
            final int pos = getSize();
            final int n = filters.length;

            if (pos >= n) {
                grow(pos, pos + 10);
            }

            filters[pos] = entry;

            size++;
            return pos;
        }

        private void grow(int oldSize, int newSize) {
            ColorFilter[] a = new ColorFilter[newSize];
            // Copies the first oldSize entries of both arrays, so the two stay the same length.
            System.arraycopy(filters, 0, a, 0, oldSize);

            filters = a;

            int[][] b = new int[newSize][];
            System.arraycopy(stateSets, 0, b, 0, oldSize);

            stateSets = b;
        }

        int indexOfState(int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            final int N = getSize();
            for (int i = 0; i < N; i++) {
                // Checks the sets in the order they were added. An empty set, such as
                // StateSet.WILD_CARD, matches any state.
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }

            return -1;
        }

        public final int getSize() {
            return size;
        }

        public ColorFilter getFilter(int index) {
            // Bounds are checked against capacity rather than size, but unused slots hold null, so
            // those indexes still return null.
            if (index >= 0 && index < filters.length) {
                return filters[index];
            }

            return null;
        }
    }

    @Override
    public boolean isStateful() {
        // Always true, so views pass their drawable state to this drawable.
        return true;
    }
}
