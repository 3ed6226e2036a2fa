// Stand-in for the maker's utility kit (cn.velmeria.lmkit): view helpers (units, finding views, positions,
// view stubs, resources by name), done with Android's own view APIs.
package cn.velmeria.lmkit.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

public final class ViewHelper {
    private ViewHelper() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Sets the text, cut with an ellipsis at the end to the given width in dp. */
    public static void setEllipsize(TextView textView, CharSequence text, float widthDp) {
        if (text == null) {
            textView.setText(null);
            return;
        }
        float width = dp2px(textView.getContext(), widthDp);
        textView.setText(TextUtils.ellipsize(text, textView.getPaint(), width, TextUtils.TruncateAt.END));
    }

    public static Point getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /** The view's bounds on the screen. */
    public static RectF getViewBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static Rect getLocalVisibleRect(View view) {
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        return rect;
    }

    /** 1 when x lies left of the rect, 3 when right of it, else 0. */
    public static int checkOutOfBoundsX(Rect rect, int x) {
        if (x < rect.left) {
            return 1;
        }
        return x > rect.right ? 3 : 0;
    }

    /** 2 when y lies above the rect, 4 when below it, else 0. */
    public static int checkOutOfBoundsY(Rect rect, int y) {
        if (y < rect.top) {
            return 2;
        }
        return y > rect.bottom ? 4 : 0;
    }

    /** The id of the drawable of that name in the app's package, or 0. */
    public static int getDrawableIdWithName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Drawable getDrawable(int resId) {
        Context context = appContext();
        return context == null || resId == 0 ? null : context.getResources().getDrawable(resId);
    }

    public static ColorStateList getColorStateList(Resources resources, int resId) {
        return resources.getColorStateList(resId);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getDefaultDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDefaulDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The height that the soft keyboard covers at the bottom of the activity's window, or 0. */
    public static int getKeyBoardHeight(Context context) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(0, metrics.heightPixels - visible.bottom);
    }

    /** A stub that is still in the tree is inflated; null means that it was inflated already. */
    public static View inflateViewStubIfNeed(ViewStub stub) {
        return stub == null ? null : stub.inflate();
    }

    /** True when the stub was inflated already (it is no longer found in the tree). */
    public static boolean checkViewStub(ViewStub stub) {
        return stub == null;
    }

    public static void setViewVisibility(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void disableOverScrollMode(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** Measures the view at most as wide as the parent, with any height. */
    public static void measureView(ViewGroup parent, View view) {
        int width = parent.getMeasuredWidth();
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /** Lays the (not attached) view out at the screen's width and draws it into a bitmap. */
    public static Bitmap createBitmapFromLayout(Context context, View view) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The running application, asked of the framework's ActivityThread. */
    static Context appContext() {
        try {
            Class<?> thread = Class.forName("android.app.ActivityThread");
            return (Application) thread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
