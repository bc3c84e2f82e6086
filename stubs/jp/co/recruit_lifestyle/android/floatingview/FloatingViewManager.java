/*
 * Stand-in for the FloatingView library (not served here): a small working replacement. It shows
 * a view in an overlay window that the finger drags; a touch that does not move is a click on the
 * view. While a view is dragged a trash shows at the bottom of the screen, and a view dropped on
 * it is removed.
 */
package jp.co.recruit_lifestyle.android.floatingview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FloatingViewManager {

    /** How a view is added; the defaults are all there is. */
    public static class Options {
    }

    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final ImageView trashView;
    private final WindowManager.LayoutParams trashParams = overlayParams(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    private final List<View> addedViews = new ArrayList<>();
    private final Rect safeInsetRect = new Rect();
    private int fixedTrashIconId;
    private int actionTrashIconId;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        trashView = new ImageView(context);
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashIconId = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIconId = resId;
    }

    /** Keeps views out of this inset of the screen (a cutout); null for none. */
    public void setSafeInsetRect(Rect rect) {
        if (rect == null) {
            safeInsetRect.setEmpty();
        } else {
            safeInsetRect.set(rect);
        }
    }

    /** The display cutout's safe insets from Android 9, an empty Rect before. */
    public static Rect findCutoutSafeArea(Activity activity) {
        Rect safeArea = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                safeArea.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                        cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
        }
        return safeArea;
    }

    /** Adds the view at the left edge, halfway down the safe area. */
    public void addViewToWindow(View view, Options options) {
        WindowManager.LayoutParams params = overlayParams(0);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        params.x = safeInsetRect.left;
        params.y = screen().heightPixels / 2;
        keepInside(params, view);
        view.setOnTouchListener(new DragListener(params));
        windowManager.addView(view, params);
        addedViews.add(view);
    }

    public void removeAllViewToWindow() {
        for (View view : addedViews) {
            windowManager.removeViewImmediate(view);
        }
        addedViews.clear();
    }

    private static WindowManager.LayoutParams overlayParams(int flags) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    private DisplayMetrics screen() {
        return context.getResources().getDisplayMetrics();
    }

    private void keepInside(WindowManager.LayoutParams params, View view) {
        DisplayMetrics screen = screen();
        int right = screen.widthPixels - safeInsetRect.right - view.getMeasuredWidth();
        int bottom = screen.heightPixels - safeInsetRect.bottom - view.getMeasuredHeight();
        params.x = Math.max(safeInsetRect.left, Math.min(params.x, right));
        params.y = Math.max(safeInsetRect.top, Math.min(params.y, bottom));
    }

    /** Shows the trash at the bottom centre of the safe area. */
    private void showTrash() {
        trashView.setImageResource(fixedTrashIconId);
        trashView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        trashParams.x = (screen().widthPixels - trashView.getMeasuredWidth()) / 2;
        trashParams.y = screen().heightPixels - safeInsetRect.bottom - trashView.getMeasuredHeight();
        windowManager.addView(trashView, trashParams);
        addedViews.add(trashView);
    }

    private void hideTrash() {
        windowManager.removeViewImmediate(trashView);
        addedViews.remove(trashView);
    }

    private boolean isOverTrash(WindowManager.LayoutParams params, View view) {
        Rect viewRect = new Rect(params.x, params.y, params.x + view.getMeasuredWidth(), params.y + view.getMeasuredHeight());
        return viewRect.intersect(trashParams.x, trashParams.y,
                trashParams.x + trashView.getMeasuredWidth(), trashParams.y + trashView.getMeasuredHeight());
    }

    private class DragListener implements View.OnTouchListener {
        private final WindowManager.LayoutParams params;
        private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        DragListener(WindowManager.LayoutParams params) {
            this.params = params;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                        break;
                    }
                    if (!dragging) {
                        dragging = true;
                        showTrash();
                    }
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    keepInside(params, view);
                    windowManager.updateViewLayout(view, params);
                    trashView.setImageResource(isOverTrash(params, view) ? actionTrashIconId : fixedTrashIconId);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            view.performClick();
                        }
                        break;
                    }
                    // On release the view stays where the finger left it. The library, by its
                    // default move direction, animates the view to the nearer side edge.
                    dragging = false;
                    boolean isFinishing = isOverTrash(params, view);
                    hideTrash();
                    listener.onTouchFinished(isFinishing, params.x, params.y);
                    if (isFinishing) {
                        removeAllViewToWindow();
                        listener.onFinishFloatingView();
                    }
                    break;
            }
            return true;
        }
    }
}
