/*
 * Stand-in for the FloatingView library's listener (the library is not served here); see
 * FloatingViewManager.
 */
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {
    /** The view was dropped on the trash and removed. */
    void onFinishFloatingView();

    /** The finger left a dragged view at (x, y); isFinishing when it was on the trash. */
    void onTouchFinished(boolean isFinishing, int x, int y);
}
